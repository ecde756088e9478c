/*
 * Connects the chat app's own utilities, caches and processors to the hooks of the base
 * PushService, and decides how an incoming chat message is announced: an in-app toast, a system
 * notification, or only a vibration and sound. The choice rests on the settings store (toaster,
 * vibrate, sound, per-kind chat switches), on PULSE_PREF flags (logged in, minimized, first
 * login), on whether ComposeScreen is showing the same conversation, and on the user's presence.
 * On start it restores the colleague, team, conversation and status caches from the database,
 * loading only those that are empty. Raw IMs go to OCTransactionQManager and pushes go to
 * OCPushHandler. Most methods reach the running service through PushService._instance, which
 * onCreate sets.
 */
package com.ms.officechat.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.PushQHandler;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.processor.EngageHeartbeatProcessor;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.NotificationToast;
import com.ms.officechat.R;
import com.ms.officechat.breceiver.NotificationReceiver;
import com.ms.officechat.cache.ConversationCache;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.cache.TeamsCache;
import com.ms.officechat.handler.OCTransactionQManager;
import com.ms.officechat.processor.OCHearbeatProcessor;
import com.ms.officechat.processor.OCPushQProcessor;
import com.ms.officechat.processor.UnreadConvPollProcessor;
import com.ms.officechat.ui.ComposeScreen;
import com.ms.officechat.ui.OCNewHomeScreen;
import com.ms.officechat.ui.OCSetPasscodeScreen;
import com.ms.officechat.util.OCServiceUtility;
import com.ms.officechat.util.OCUtility;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

/**
 * Each override fills a hook that PushService calls. The members here share state through the
 * cache singletons, the static Engage fields and two preference files.
 */
public class OCService extends PushService {

	/**
	 * Static log tag. It stays "OCS" until onCreate replaces it with the value from
	 * Utility.getTag.
	 */
	private static String logTag2						= "OCS";
	/**
	 * Non-null only while unread-conversation polling is running.
	 * startUnreadConvPollStatusChecking creates it and stopUnreadConvPollStatusChecking clears it.
	 */
	UnreadConvPollProcessor unreadConvPollProcessor;

	@Override
	protected void setUrls() {
		Log.d(logTag2, "setUrls() BEGIN ");
		OCUtility.setURLs();
		Log.d(logTag2, "setUrls() END ");
	}

	@Override
	protected void loadCredentials(SharedPreferences settings, Context context) {
		Log.d(logTag2, "loadCredentials() BEGIN ");
		OCUtility.loadCredentials(settings, context);
		Log.d(logTag2, "loadCredentials() END ");
	}

	@Override
	protected void refresh() {
		Log.d(logTag2, "refresh() BEGIN ");
		// Passes the running service from the soft reference, with null for the other three
		// arguments.
		OCUtility.refresh(PushService._instance.get(), null, null, null);
		Log.d(logTag2, "refresh() END ");
	}

	@Override
	protected void setAlarm() {
		SharedPreferences settings = EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
		// Restores the unread conversation count from PULSE_PREF before the alarm is cancelled. It
		// is 0 when "conv_unread" was never stored.
		ConversationCache.getInstance().convUnreadCount = settings.getInt("conv_unread", 0);
		OCUtility.cancelAlarmForNotification(PushService._instance.get());
	}

	@Override
	protected void cleanUpCacheIfRequired() {
		Log.d(logTag2, "cleanUpCacheIfRequired()  ");
		// Clears every typing indicator in the conversation cache.
		ConversationCache.getInstance().cleanAllTypingStatus();
	}

	@Override
	protected void handleColleaguesPresence(MTransaction aTransaction) {
		// The transaction is not read here. Registered listeners are only told that colleague data
		// changed.
		if (colleagueDataNotfyListener != null) {
			colleagueDataNotfyListener.gotColleagueDetails();
		}
	}

	@Override
	protected EngageHeartbeatProcessor getHeartbeatProcessor() {
		// Hands the soft reference itself, not the service, to the heartbeat processor singleton.
		return OCHearbeatProcessor.getInstance(PushService._instance);
	}

	@Override
	protected void handleColleagueOfficeCardResponse(MTransaction aTransaction) {
		Log.d(logTag2, "handleColleagueOfficeCardResponse()----");
		getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("self_presence", "Offline");
		String colleagueData = "" + aTransaction.extraInfo;
		// The response must carry a "data" map. Without it the method returns and the listener is
		// not notified.
		HashMap data = (HashMap) aTransaction.mResponse.response.get("data");
		if (data == null) {
			return;
		}
		// extraInfo, turned into a String, is the key used to find the colleague in
		// MAColleaguesCache.
		EngageUser colleague = MAColleaguesCache.getColleague(colleagueData);
		if (colleague != null) {
			Log.d(logTag2, "handleColleagueOfficeCardResponse()----" + colleague);
			String conversationId = colleague.conversationId;
			if (conversationId != null) {
				// Copies the colleague's current name onto their conversation in the master cache,
				// so the conversation shows the refreshed name.
				MConversation conv = ConversationCache.getInstance().getConversationFromMaster(conversationId);
				if (conv != null) {
					conv.name = colleague.name;
					Log.d(logTag2, "handleColleagueOfficeCardResponse()----" + conv.name);
				}
			}
			// The listener is notified only when the colleague was found in the cache.
			if (colleagueDataNotfyListener != null) {
				colleagueDataNotfyListener.gotColleagueDetails();
			}
		}
	}

	@Override
	protected void initializeProcessors() {
		// The push queue processor is built first because PushQHandler.init receives it. The
		// transaction queue, the service utility and the typing-timeout processor are set up after
		// it.
		pushQProcessor = new OCPushQProcessor(getApplicationContext());
		PushQHandler.init(pushQProcessor);
		OCTransactionQManager.getInstance().init(getApplicationContext());
		OCServiceUtility.getInstance().init(getApplicationContext());
		startTypingTimeoutProcessor();
	}

	@Override
	public IHttpTransactionListener getIHttpTransactionListener() {
		// Returns the same shared response handler that startDBThread passes with its presence and
		// notification-settings requests.
		return OCCache.responseHandler;
	}

	/**
	 * Returns true only when the sender is not Engage.felixId. Subtypes UUP, UDC, DCM and VCC, a kind
	 * of chat unticked in the notification preferences, or the same conversation being open in
	 * ComposeScreen, force false. One of "from" or "userId"
	 * must be present, or the comparison below throws.
	 */
	public boolean isShowChatNotif(HashMap data) {
		// Starts false, and only the sender check can set it to true. Every later check can only
		// clear it, so a message from Engage.felixId stays false whatever follows.
		boolean isFromMe = false;
		// "from" is used first and "userId" is the fallback.
		String from = (String) data.get("from");
		if (from == null) {
			from = (String) data.get("userId");
		}
		if (!from.equals(Engage.felixId)) {
			isFromMe = true;
		}
		// The subtypes are compared ignoring case, so "uup" suppresses the notification just as
		// "UUP" does.
		if (data.containsKey("msgSubType") && (((String) data.get("msgSubType")).equalsIgnoreCase("UUP") || ((String) data.get("msgSubType")).equalsIgnoreCase("UDC")
				|| ((String) data.get("msgSubType")).equalsIgnoreCase("DCM") || ((String) data.get("msgSubType")).equalsIgnoreCase("VCC"))) {
			isFromMe = false;
		}
		// Nor for a kind of chat unticked in the notification preferences (as in PushService.showNotification).
		SharedPreferences settings = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		// Both switches default to true, so a preference never saved still notifies. Types other
		// than "chat" and "groupchat" are not affected.
		if (("chat".equalsIgnoreCase((String) data.get("type")) && !settings.getBoolean("one_o_one_val_pref", true))
				|| ("groupchat".equalsIgnoreCase((String) data.get("type")) && !settings.getBoolean("team_chats_val_pref", true))) {
			isFromMe = false;
		}
		String to = (String) data.get("to");
		// "to" is the conversation id. If that conversation is not in the master cache, the
		// open-screen check below cannot suppress the notification.
		MModel conv = ConversationCache.getInstance().getConversationFromMaster(to);
		// Suppression needs a registered pushNotfyListener, a live base activity that is a
		// ComposeScreen with a conversation, and a matching conversation id.
		if (conv != null && pushNotfyListener != null && BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null
				&& BaseActivity.getBaseInstance().get() instanceof ComposeScreen
				&& ((ComposeScreen) BaseActivity.getBaseInstance().get()).conv != null
				&& conv.id.equals(((ComposeScreen) BaseActivity.getBaseInstance().get()).conv.id)) {
			isFromMe = false;
			Log.d(logTag2, "showNotification() - currently showing this conversation");
		}
		return isFromMe;
	}

	@Override
	public void showChatNotif(EngageMMessage message) {
		Log.d(logTag2, "showChatNotif :: BEGIN ");
		SharedPreferences settings = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		boolean showToaster = settings.getBoolean("show_toaster", true);
		Log.d(logTag2, "Chat Message handled via socket and toaster setting is --- " + showToaster);
		SharedPreferences settings2 = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
		// Refreshes the static first-login flag from PULSE_PREF. While it is true, the whole body
		// is skipped and nothing is shown or forwarded to listeners.
		Engage.isFirstTimeLogin = settings2.getBoolean("first_login", false);
		
		if (!Engage.isFirstTimeLogin){
				// CLEAR_TASK and FROM_NOTIFICATION let the home screen open the conversation named
				// by conv_id. The action is set to the current time so each intent is distinct
				// from earlier ones.
				Intent intent = new Intent(PushService._instance.get(), OCNewHomeScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("unread_count", ConversationCache.getInstance().convUnreadCount);
				intent.putExtra("conv_id", ((MModel) message.conv).id);
				intent.putExtra("FROM_NOTIFICATION", true);
				intent.setAction("" + System.currentTimeMillis());
				String colleagueFelixId = null;
				// A conversation not found in TeamsCache is treated as one-to-one. The last member
				// whose id differs from Engage.felixId becomes the colleague id.
				if (TeamsCache.getInstance().getTeam(((MModel) message.conv).id) == null && message.conv != null) {
					for (int i = 0; i < message.conv.members.size(); i++) {
						if (!((MModel) ((MMember) message.conv.members.get(i)).user).id.equals(Engage.felixId)) {
							colleagueFelixId = ((MModel) ((MMember) message.conv.members.get(i)).user).id;
						}
					}
				}
				// The message bytes are decoded with the platform default charset. The result is
				// only logged.
				String body = "" + new String(message.data);
				intent.putExtra("colleague_felix_id", colleagueFelixId);
				// The millisecond clock is narrowed to int, which keeps only its low 32 bits.
				int requestCode = (int) (System.currentTimeMillis());
				PendingIntent.getActivity(PushService._instance.get(), requestCode, intent, KUtility.INSTANCE.getChatMessagePendingIntentFlag());
				Log.v(logTag2, "showChatNotif :: message :: " + Utility.decodeTags(body));
				message.sender.equals(Engage.felixId);
				boolean showNotification = true;
	
				// Suppressed when ComposeScreen is already showing this message's conversation.
				if (message.conv != null && BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null
						&& BaseActivity.getBaseInstance().get() instanceof ComposeScreen
						&& ((ComposeScreen) BaseActivity.getBaseInstance().get()).conv != null
						&& ((MModel) message.conv).id.equals(((ComposeScreen) BaseActivity.getBaseInstance().get()).conv.id)) {
					showNotification = false;
				}

				// When PULSE_PREF says the app is minimized, the notification is shown even if
				// ComposeScreen last showed this conversation.
				if (settings2.getBoolean("isMinimized", false)) {
						showNotification = true;
				}

				if (showNotification) {
					Cache.notifSoundPath = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getString("notification_sound_uri", null);
					// Subtypes other than 0 and 13 get their custom notification here. The flag is
					// then cleared so the block below does not post a second one. Example: subType
					// 5 posts once here, while subType 0 goes on to the ack and toaster checks.
					if (message.subType != 0 && message.subType != 13) {
						OCUtility.CreateCustomNotification(message, PushService._instance.get(), true, ((MModel) message.conv).id, false);
						showNotification = false;
					}
				} else {
					Log.d(logTag2, "showChatNotif :: Dont show notification");
				}

				// Since 13 is never 0, this amounts to subType == 13. Such messages are never
				// announced by the block below.
				if (message.subType != 0 && message.subType == 13) {
						showNotification = false;
				}
				// Loaded again so the sound path is current even when the first block was skipped.
				Cache.notifSoundPath = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getString("notification_sound_uri", null);
				// Only subType 0 can reach here with the flag still set, given the two clearings
				// above.
				if (showNotification) {
					// An ackStatus of 1 always gets the full notification. Otherwise the toaster
					// setting chooses between the full notification and vibration or sound alone.
					if (message.ackStatus == 1) {
						OCUtility.CreateCustomNotification(message, PushService._instance.get(), true, ((MModel) message.conv).id, false);
					} else {
						if (!showToaster) {
							vibrateOrPlaySoundOfDevice(PushService._instance.get());
						} else {
							OCUtility.CreateCustomNotification(message, PushService._instance.get(), true, ((MModel) message.conv).id, false);
						}
					}
				}
	
				// Listeners get pushType 7, the value showNotification treats as an IM.
				// gotImListener is called only when pushNotfyListener is also registered.
				if (pushNotfyListener != null) {
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("pushType", 7);
					pushNotfyListener.gotPush(dataMap);
					if (gotImListener != null) {
						gotImListener.gotIM(message);
					}
				}
				Log.d(logTag2, "showChatNotif :: END ");
		}
		Log.d(logTag2, "showChatNotif :: END ");

	}

	@Override
	public void showNotification(HashMap dataMap) {
		Log.d(logTag2, "showNotification() - start");
		// Here settings2 is the settings store and settings (below) is PULSE_PREF, the reverse of
		// how showChatNotif names them.
		SharedPreferences settings2 = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		boolean showToaster = settings2.getBoolean("show_toaster", true);
		boolean vibrate = settings2.getBoolean("notify_vibrate", true);
		boolean playSound = settings2.getBoolean("notify_play_sound", true);
		Log.d(logTag2, "Chat Message handled via socket and toaster setting is --- " + showToaster);
		String ackType = (String) dataMap.get("ack_type");

		// An ack_type of "T" forces the notification path even when the toaster is off. Otherwise
		// the vibrate-or-sound branch at the end applies.
		if (showToaster || (ackType != null && ackType.equalsIgnoreCase("T"))) {

			SharedPreferences settings = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
			boolean logged_in = settings.getBoolean("last_logged_in", true);
			boolean isMinimized = settings.getBoolean("isMinimized", false);
			boolean showNotification = true;
			boolean prefPushSettings = settings2.getBoolean("push_notification_pref", true);
			Log.d(logTag2, "showNotification() - isMinimized " + isMinimized);

			Engage.isFirstTimeLogin = settings.getBoolean("first_login", false);
			// Any one of these blocks the notification: last_logged_in (default true), push
			// notifications switched off, or first login.
			if (logged_in || !prefPushSettings || Engage.isFirstTimeLogin) {
				showNotification = false;
			}

			if (showNotification) {
				NotificationManager nm;
				nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				String alert = "";
				String notificationText = "";
				Intent pushIntent = null;
				PendingIntent contentIntent = null;
				// Stays set only when displaying the chat notification failed part way
				boolean showChatNotification = false;

				if (dataMap.size() > 0 && dataMap.containsKey("pushType")) {
					// Only pushType 7 is handled. For any other type, showChatNotification stays
					// false and nothing is posted.
					if (((Integer) dataMap.get("pushType")) == 7) {
						try {
							Log.d("OCService", "showNotification() - in IM");
							// Default prefix: decoded user name, the R.string.str_says text and a
							// colon.
							alert = Utility.decodeTags((String) dataMap.get("userName")) + " " + getString(R.string.str_says) + ": ";

							String from = (String) dataMap.get("from");
							String to = (String) dataMap.get("to");
							MConversation groupConv = TeamsCache.getInstance().getTeam(to);
							MConversation conv = ConversationCache.getInstance().getConversationFromMaster(to);
							// For a team conversation the prefix also names the team. "from" is
							// cleared so it is taken from "userId" below.
							if (groupConv != null) {
								alert = Utility.decodeTags((String) dataMap.get("userName")) + " " + getString(R.string.str_in) + " " + groupConv.name
										+ " " + getString(R.string.str_says) + ":" + " ";
								from = null;
							}
							// These subtypes carry no sender prefix at all.
							if (dataMap.containsKey("msgSubType") && (((String) dataMap.get("msgSubType")).equalsIgnoreCase("ACM") || ((String) dataMap.get("msgSubType")).equalsIgnoreCase("CRN")
									|| ((String) dataMap.get("msgSubType")).equalsIgnoreCase("LEC") || ((String) dataMap.get("msgSubType")).equalsIgnoreCase("UTP")
									|| ((String) dataMap.get("msgSubType")).equalsIgnoreCase("UDC"))) {
									alert = "";
							}

							if (from == null) {
								from = (String) dataMap.get("userId");
							}

							// When the push reports this user as the sender, the conversation's
							// colleague, if known, is used as "from" instead.
							if (from != null && from.equalsIgnoreCase(Engage.felixId)) {
								MModel colleague = MAColleaguesCache.getUserFromConvID(to);
								if (colleague != null) {
									from = colleague.id;
								}
							}
							Cache.notifSoundPath = settings2.getString("notification_sound_uri", null);

							// Chat preferences and sender rules decide first, and do-not-disturb
							// can then veto. A messageAckType of 5 or 1 overrides both, so such
							// messages are always announced. The conversation and the message must
							// be in the cache. If not, the exception below leaves the flag as it
							// was.
							showChatNotification = isShowChatNotif(dataMap);
							if (showChatNotification) {
								showChatNotification = !isMeInDNDMode();
							}

							EngageMMessage notifyMessage = ((EngageMMessage) conv.getMessageById((String) dataMap.get("msgID")));
							if (!showChatNotification) {
								showChatNotification = notifyMessage.messageAckType == 5 || notifyMessage.messageAckType == 1;
							}

							if (showChatNotification) {
								// A minimized app opens the home screen and a foreground app opens
								// ComposeScreen directly, both carrying conv_id.
								Intent intent = new Intent(PushService._instance.get(), (isMinimaized() ? OCNewHomeScreen.class : ComposeScreen.class));
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("conv_id", to);
								intent.putExtra("unread_count", ConversationCache.getInstance().convUnreadCount);
								intent.putExtra("FROM_NOTIFICATION", true);
								intent.setAction("" + System.currentTimeMillis());

								// With an attachment, the body gets the sender prefix only when an
								// acknowledgement is required.
								if (dataMap.containsKey("attachmentName")) {
									if (dataMap.containsKey("is_ack_required") && dataMap.get("is_ack_required").toString().equalsIgnoreCase("TRUE")) {
										notificationText = alert + " ";
										notificationText += (String) dataMap.get("body");
									} else {
										notificationText = "" + (String) dataMap.get("body");
									}
								} else if (dataMap.containsKey("msgSubType") && ((String) dataMap.get("msgSubType")).equalsIgnoreCase("EIM")) {
									notificationText = alert + " ";
									String messageBody = (String) dataMap.get("body");
									// An EIM body is cut at its first "<a href" when it also
									// contains "target". Example: "See this <a href=x
									// target=y>link</a>" keeps only "See this ".
									if (messageBody.contains("<a href") && messageBody.contains("target")) {
										int indexOfAt = messageBody.indexOf("<a href");
										messageBody = messageBody.substring(0, indexOfAt);
									}
									notificationText += messageBody;
								} else if (dataMap.containsKey("msgSubType") && ((String) dataMap.get("msgSubType")).equalsIgnoreCase("GIF")) {
									// GIF and AVC drop the " says:" part from the prefix and
									// append a fixed phrase in its place.
									notificationText = alert.replace(" " + getString(R.string.str_says) + ":", "") + " " + getString(R.string.str_has_sent);
								} else if (dataMap.containsKey("msgSubType") && ((String) dataMap.get("msgSubType")).equalsIgnoreCase("AVC")) {
									notificationText = alert.replace(" " + getString(R.string.str_says) + ":", "") + " " + getString(R.string.str_has_requested_avc);
								} else {
									notificationText = alert + " ";
									notificationText += (String) dataMap.get("body");
								}

								// For one-to-one chats, "from" is replaced by the last member that
								// is not this user, whatever it was set to above.
								if (groupConv == null) {
									for (int i = 0; i < conv.members.size(); i++) {
										if (!((MModel) ((MMember) conv.members.get(i)).user).id.equals(Engage.felixId)) {
											from = ((MModel) ((MMember) conv.members.get(i)).user).id;
										}
									}
								}
								notificationText = Utility.decodeTags(notificationText);
								intent.putExtra("colleague_felix_id", from);
								// Each PendingIntent gets a time-based request code.
								contentIntent = PendingIntent.getActivity(PushService._instance.get(), (int) System.currentTimeMillis(), intent, KUtility.INSTANCE.getPendingIntentFlag());
								Context context = PushService._instance.get();
								pushIntent = new Intent(context, NotificationReceiver.class);

								// Only pushes with a msgID are shown. In the foreground an in-app
								// NotificationToast is shown and the method returns at once,
								// skipping the fallback below.
								if (dataMap.containsKey("msgID")) {
									if (!isMinimaized()) {
										String isFrom = dataMap.get("from_user_name") != null ? "" + dataMap.get("from_user_name") : "" + dataMap.get("username");
										String userImage = dataMap.get("from_user_photo_medium") != null ? "" + dataMap.get("from_user_photo_medium") : "" + dataMap.get("userImage");
										if (userImage != null && isFrom != null) {
											NotificationToast.INSTANCE.makeText(notificationText, intent, userImage, isFrom, notifyMessage.messageAckType == 1, 10000, true);
										}
										return;
									}
									// In the background the cached message gets a custom
									// notification. A plain notification is used only when the
									// message is missing.
									if (notifyMessage != null) {
										OCUtility.CreateCustomNotification(notifyMessage, PushService._instance.get(), true, to, false, notificationText, false);
									} else {
										OCUtility.createNotification(PushService._instance.get(), notificationText, contentIntent, pushIntent, true);
									}
								}
								// Cleared after showing, so the fallback below runs only if an
								// exception cut this block short.
								showChatNotification = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				if (alert != null) {
					alert = alert.trim();
				}

				// Fallback: a custom notification for the cached message when possible, otherwise
				// a plain one built from whatever text and intents were prepared.
				if (showChatNotification) {
					try {
						if (dataMap.size() > 0 && dataMap.containsKey("msgID")) {
							String to = (String) dataMap.get("to");

							EngageMMessage message = (EngageMMessage) ConversationCache.getInstance().getConversationFromMaster(to).getMessageById((String) dataMap.get("msgID"));
							if (message != null) {
								OCUtility.CreateCustomNotification(message, PushService._instance.get(), true, to, false);
							} else {
								OCUtility.createNotification(PushService._instance.get(), notificationText, contentIntent, pushIntent, true);
							}
						} else {
							OCUtility.createNotification(PushService._instance.get(), notificationText, contentIntent, pushIntent, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if ((vibrate || playSound) && dataMap.size() > 0 && dataMap.containsKey("pushType") && ((Integer) dataMap.get("pushType")) == 7) {
			boolean isShowChatNotif = isShowChatNotif(dataMap);
			if (isShowChatNotif) {
				vibrateOrPlaySoundOfDevice(PushService._instance.get());
			}
		}
		Log.d(logTag2, "showNotification() - end");
	}

	@Override
	public void onCreate() {
		Log.d(logTag2, "onCreate() BEGIN ");

		super.onCreate();

		// Set after the base onCreate. Most other methods reach the service only through this
		// reference.
		PushService._instance = new SoftReference<PushService>(this);

		logTag2 = Utility.getTag(PushService._instance.get(), "OCService", "OCS");

		Log.d(logTag2, "onCreate() END ");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d(logTag2, "onStartCommand() BEGIN ");

		// Deletes the temporary folder named by a string resource on every start command, before
		// the base class handles the intent.
		File dir = new File(PushService._instance.get().getResources().getString(R.string.sdcard_temp_folder_path));

		if (dir.exists()) {
			FileUtility.deleteTempFolderRecursive(dir);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void showLoginUI() {
		try {
			// Exceptions are printed and swallowed, so a failed login screen does not stop the
			// service.
			OCUtility.showLoginScreen("OCService", BaseActivity.getBaseInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void startDBThread() {

		Log.d(logTag2, "startDBThread() BEGIN");

		SQLiteDatabase db = null;
		try {

			SharedPreferences settings = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
			// Credentials are loaded first, ahead of the cache work that relies on Engage.felixId.
			loadCredentials(settings, PushService._instance.get());

			final boolean lastLoggedIn = settings.getBoolean("last_logged_in", true);
			// Caches are restored only when last_logged_in is stored as false. A missing value
			// defaults to true and skips the restore.
			if (!lastLoggedIn) {

				// The current user comes from the colleague cache. If absent, it is created from
				// felixId and the full name and added to the master list.
				if (Engage.myUser == null) {
					Engage.myUser = MAColleaguesCache.getInstance().getColleague(Engage.felixId);
				}

				if (Engage.myUser == null) {
					Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
					MAColleaguesCache.getInstance().addColleaguetoMaster(Engage.myUser);
				}

				// Presence text defaults to "Offline" when never stored.
				String pres = settings.getString("self_presence", "Offline");
				Engage.myUser.presenceStr = pres;

				Engage.isDemo = false;

				DBManager dbManager = new DBManager(PushService._instance.get());
				db = dbManager.getReadableDatabase();

				// Each table is loaded only when its cache is empty, so a second run does not
				// duplicate entries.
				if (MAColleaguesCache.getInstance().colleaguesList.size() == 0) {
					FollowingColleaguesTable.loadToCache(db);
					Cache.sortColleaguesByName(MAColleaguesCache.getInstance().colleaguesList);
				}
				// A presence request is sent whenever colleagues exist after loading.
				if (MAColleaguesCache.getInstance().colleaguesList.size() != 0) {
					RequestUtility.sendColleaguesPresenceRequest(PushService._instance.get(), OCCache.responseHandler);
				}

				if (TeamsCache.getInstance().teamsList.size() == 0) {
					MATeamsTable.loadToCache(db);
				}

				// Conversations are reloaded when either the main list or the important list is
				// empty. inboxRequestResponse is then reset to -1.
				if (ConversationCache.getInstance().convList.size() == 0 || MAConversationCache.getInstance().importnatConvList.size() == 0) {
					MAConversationTable.loadToCache(db, getApplicationContext());
					Cache.inboxRequestResponse = -1;
				}

				if (Cache.customStatusOptions.size() == 0) {
					CustomStatusTable.loadStatusdbtoCache(db);
				}

				Log.d(logTag2, "restoreAppState() ColleaguesCache.colleaguesList " + MAColleaguesCache.getInstance().colleaguesList);
				Log.d(logTag2, "restoreAppState() ConversationCache.convList " + ConversationCache.getInstance().convList);
				Log.d(logTag2, "restoreAppState() TeamsCache.getInstance().teamsList " + TeamsCache.getInstance().teamsList);
				// Data is marked available only when colleagues exist and the conversation and
				// team lists are non-null.
				if (MAColleaguesCache.getInstance().colleaguesList != null && MAColleaguesCache.getInstance().colleaguesList.size() > 0 && ConversationCache.getInstance().convList != null
						&& TeamsCache.getInstance().teamsList != null) {
					Cache.setDataAvailable(true);
				}
			}

			// The notification-settings check runs only on API level 19 (KitKat) or newer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

				Utility.checkForNotificationSettings(PushService._instance.get(), PushService._instance.get(), OCCache.responseHandler);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure marks cached data unavailable. The finally block still closes the
			// database, and a close error is only printed.
			Cache.setDataAvailable(false);
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Log.d(logTag2, "startDBThread() END");
	}

	@Override
	protected void startThreadExecutor() {
		Log.d(logTag2, "startThreadExecutor() ");

		// Starts the executor of the transaction queue manager that initializeProcessors set up.
		OCTransactionQManager.getInstance().startThreadExecutor();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Nothing happens when push notifications are off or the ringer is silent. Vibrate mode only
	 * vibrates, outside do-not-disturb, and skips the common vibrate and sound steps after the switch.
	 */
	public void vibrateOrPlaySoundOfDevice(Context context) {

		SharedPreferences settings = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		boolean prefPushSettings = settings.getBoolean("push_notification_pref", true);
		if (prefPushSettings) {
			// Sound name defaults to R.string.str_default, and vibrate and sound both default to
			// true.
			String soundName = settings.getString("notification_sound_name", getString(R.string.str_default));
			boolean vibrate = settings.getBoolean("notify_vibrate", true);
			boolean playSound = settings.getBoolean("notify_play_sound", true);
			
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Normal ringer mode falls through to the shared steps below. Any mode other than
			// normal or vibrate returns at once.
			switch (audio.getRingerMode()) {
				case AudioManager.RINGER_MODE_NORMAL:
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					if (vibrate) {
						// presence 4 is do-not-disturb
						if (Engage.myUser != null && Engage.myUser.presence != 4) {
							Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
							v.vibrate(1000);
							// For Vibrator.vibrate(long[], int), the values alternate off and on
							// times in milliseconds starting with a delay. The -1 means the
							// pattern plays once.
							long[] pattern = { 100, 300, 150, 250, 300, 0 };
							v.vibrate(pattern, -1);
						}
					}
					return;
				default:
					return;
			}
			
			// In normal ringer mode vibration does not check presence. Only the sound below does.
			if (vibrate) {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(1000);
				long[] pattern = { 100, 300, 150, 250, 300, 0 };
				v.vibrate(pattern, -1);
			}
			
			// Sound is skipped when the chosen name equals R.string.str_none. A missing or empty
			// URI plays with null instead of a parsed Uri.
			if (!soundName.equalsIgnoreCase(context.getResources().getString(R.string.str_none)) && playSound) {
				if (Engage.myUser != null && Engage.myUser.presence != 4) {
					Cache.notifSoundPath = settings.getString("notification_sound_uri", null);
					if ((Cache.notifSoundPath == null || Cache.notifSoundPath.length() == 0)) {
						Utility.playMedia(context, null);
					} else {
						Utility.playMedia(context, Uri.parse(Cache.notifSoundPath));
					}
				}
			}
		}
	}

	@Override
	public void setConvCacheStale(boolean isStale) {
		// Only sets the flag on the conversation cache. Readers of that flag decide what a stale
		// cache means.
		ConversationCache.getInstance().isConvCacheStale = isStale;
	}

	@Override
	public void callSetpasscodescreen() {
		SharedPreferences settings = EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Committed synchronously, so the flag is stored before the passcode screen starts.
		editor.putBoolean("ENTER_PIN_SHOWN", true);
		editor.commit();

		Intent intent = new Intent(OCService.this, OCSetPasscodeScreen.class);
		// Needs a live base activity. Request code 200 routes the result to that activity's
		// onActivityResult.
		BaseActivity.baseIntsance.get().isActivityPerformed = true;
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		BaseActivity.baseIntsance.get().startActivityForResult(intent, 200);
	}

	@Override
	protected void recoverAfterCrash() {
		Log.d(logTag2, "recoverAfterCrash()  BEGIN");
		// Recovery reruns the cache restore, which loads only caches that are still empty.
		startDBThread();
		Log.d(logTag2, "recoverAfterCrash()  END");
	}

	@Override
	public void gotRawIM(String rawIM) {
		// The raw IM is queued with "-1" as its id, together with the current IM listener.
		OCTransactionQManager.getInstance().addChatRenderToQueue(new ChatRenderModel("-1", rawIM, gotImListener));
	}

	@Override
	public void gotPush(HashMap pushData) {

		Log.d(logTag2, "gotPush() - begin - " + pushData);

		// Push handling is delegated to the OCPushHandler singleton with the current refresh and
		// push listeners.
		OCPushHandler.getInstance().gotPush(pushData, getApplicationContext(), refreshListener, pushNotfyListener);

		Log.d(logTag2, "gotPush() - end");
	}

	@Override
	public void startUnreadConvPollStatusChecking() {
		Log.w(logTag2, "startUnreadConvPollStatusChecking() : BEGIN");
		// Calling this again while a processor exists does nothing. Creating the processor is the
		// whole start step.
		if (unreadConvPollProcessor == null) {
			unreadConvPollProcessor = new UnreadConvPollProcessor();
		}
		Log.w(logTag2, "startUnreadConvPollStatusChecking() : END");
	}

	@Override
	public void stopUnreadConvPollStatusChecking() {
		Log.w(logTag2, "stopUnreadConvPollStatusChecking() : BEGIN");
		// Acts only while polling runs. The stored last poll time is reset to 0 with a synchronous
		// commit.
		if (unreadConvPollProcessor != null) {
			unreadConvPollProcessor.stopUnreadConvCheckingStatus();
			unreadConvPollProcessor = null;
			SharedPreferences settings = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("last_unread_poll_time", 0L);
			editor.commit();
			Log.w(logTag2, "stopUnreadConvPollStatusChecking() : LAST_UNREAD_CONV_POLL_TIME RESET to 0");
		}
		Log.w(logTag2, "stopUnreadConvPollStatusChecking() : END");
	}
}
