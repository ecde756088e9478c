package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.invitecontacts.SelectColleaguesScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

/**
 * Chat compose screen. It registers itself, through _instance, as the listener for typing
 * timeouts, message acks, delivery-status polls and incoming IMs, so every such callback lands
 * here.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity
		implements ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier,IHttpResponseListener,
		ITypingTimeoutListener, IGotColleagueDetailsNotifier,
		IMsgAckUpdateNotifier,IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener,MediaRecorder.OnInfoListener, IGotConversationsListener,
		IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener,
		MessageListRecyclerView.EffectAnimationListener,ChatCustomEditText.OnRichContentInsertedListener,OnComposeActionTouch {

	protected WeakReference _instance;

	private ChatCustomEditText messageEditText;

	// for setting email ids
	private MACustomMultiAutoCompleteTextView recipientsTextView;

	private View contentRootView;

	EmptyRecyclerView messageRecyclerView;

	private LinearLayout sendButtonLayout;
	private TypingIndicatorHandler typingIndicatorHandler;
	private MenuDrawer menuDrawer;
	private LottieAnimationView lottieAnimationView;
	private Camera camera;

	private LinearLayout newMessageLayout;

	protected String convId;
	protected String colleagueFelixID;

	protected boolean isFromInfo;

	protected LinearLayoutManager linearLayoutManager;

	public EngageUser mConUser;

	protected EngageUser colleague;
	protected MessageListRecyclerView adapter;
	private boolean isClosing;


	private int lastScrollPosition;
	private boolean deleteAllEnabled;
	boolean autoPlayEnabled;

	public MConversation conv;
	/**
	 * Runs each time the screen starts. It reloads messages if needed, sends the read ack, sets up
	 * the header and input, and restarts polling and auto-play settings.
	 */
	protected void callOnStart () {

		deleteAllEnabled = false;

		MConversation con2 =    MAConversationCache.getInstance().getConversationFromMaster(convId);

		// reload messages when the cached conversation is empty, short or got messages in background
		if ( null != con2 && null != con2.convers && (con2.convers.size() == 0 ||  (( null != this.conv && this.conv.isMsgReceivedInBG)  ||
				con2.convers.size()<11)))
		{
			// The reload is started before the flag is cleared, and the flag is cleared on the
			// cached copy con2, not on this.conv.
			new LoadMessagesThread(this).start();
			con2.isMsgReceivedInBG = false;
		}

		contentRootView = findViewById(R.id.oc_conv_main_layout);

		if (null != contentRootView)
			contentRootView.getViewTreeObserver().addOnGlobalLayoutListener(	((ViewTreeObserver.OnGlobalLayoutListener)_instance.get()));

		if (null != conv)
		{
			conv.isOpen = true;

			if (conv.isUnread &&  Utility.isNetworkAvailable(getApplicationContext()))
			{
				// "0" is the sender sent for group chats or when no colleague id is known.
				String unreadFrom = "0";

				if ( !conv.isGroup && null != colleagueFelixID )
					unreadFrom = colleagueFelixID;

				// Mark the conversation stale before the full ack so it is refetched afterwards.
				conv.isDataStale =true;
				Utility.sendFullAck(unreadFrom, "", "F", "", conv.id, "");
			}
		}

		if(colleague != null) {
			renderColleagueHeader(colleague);
		} else if(this.conv != null) {
			renderConversationHeader(this.conv);
		}

		if (EngageApp.getAppType() == 6){
			initRightDrawer();
		}

		if ( null != messageEditText && null != conv)
		{
			typingIndicatorHandler.screenBackInForeground();
		}

		if (null != messageEditText)
		{
			messageEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {}

				@Override
				public void afterTextChanged(Editable s)
				{
					// Whitespace-only text counts as empty and leaves the send button unselected.
					// The tag stays "send" either way.
					if (messageEditText.getText().toString().trim().length()==0) {
						sendButtonLayout.setSelected(false);
						sendButtonLayout.setTag("send");
					
					} else {
						sendButtonLayout.setSelected(true);
						sendButtonLayout.setTag("send");
					}
				}
			});

			messageEditText.setOnClickListener(
					new ActionClickListener3(this, 2));
		}

		// for cancelling the push notification
		cancelNotification();

		Cache.setTypingTimeoutListener(((ITypingTimeoutListener) _instance.get()));

		// The recipient picker is only filled when the recipients field exists and isClosing is
		// set.
		if ( null != recipientsTextView && isClosing)
		{
			// The address book is read only when the cached list is empty, so later starts reuse
			// it.
			if(MAColleaguesCache.addressBookcolleaguesList.isEmpty())
				MAColleaguesCache.addressBookcolleaguesList = Utility.fetchContactsFromAddressBook((Context)_instance.get());

			// Copy first so the additions below do not change the cached address-book list.
			ArrayList<EngageUser> list = new ArrayList<>(MAColleaguesCache.addressBookcolleaguesList);

			// Google contacts are included by default. The order is address book, then Google,
			// then colleagues, with no duplicate removal.
			boolean valueGmailIncludePref =   SettingPreferencesUtility.INSTANCE.get(((Context)_instance.get())).getBoolean("gmail_contacts_int_pref_key",true);
			if(valueGmailIncludePref)
				list.addAll(MAColleaguesCache.googleContactsColleagueList);

			list.addAll(MAColleaguesCache.colleaguesList);

			final UserPickerAdapter adapter = new UserPickerAdapter(((Context)_instance.get()), android.R.layout.simple_list_item_1, list, R.layout.ma_contact_item_layout);
			recipientsTextView.setAdapter(adapter, list);
			recipientsTextView.updateQuickContactList();
			recipientsTextView.requestFocus();

		} else if(isFromInfo && messageEditText != null && this.conv != null){
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				messageEditText.setCursorVisible(true);
			}

		}

		Cache.setIMsgAckNotifier((IMsgAckUpdateNotifier) _instance.get());

		if(Cache.isHTTPFallback) {
			if(null != PushService.getPushService()) {
				PushService ps = PushService.getPushService();
				// Times are milliseconds. With no stored poll time, diff is about 0 and the delay
				// about 7500.
				long lastUnreadConvPollTime = PulsePreferencesUtility.INSTANCE.get(((Context)_instance.get())).getLong("last_unread_poll_time", System.currentTimeMillis() );
				long freqTime = 7500; // 7.5 sec
				long diff = System.currentTimeMillis() - lastUnreadConvPollTime;
				// Example: the last poll was 3000 ago, so the delay is 7500 - 3000 = 4500.
				long SECS = freqTime - diff;
				Log.d("MAComposeScreen", "lastUnreadConvPollTime() request for poll"+lastUnreadConvPollTime);
				Log.d("MAComposeScreen", "getDelayedTime() request for poll"+diff);
				// A diff strictly between 7500 and 10000 polls at once.
				if (diff > 7500 && diff <10000 )
					SECS = 0;
				else if (diff > 10000)
					SECS = lastUnreadConvPollTime + freqTime * 2 - System.currentTimeMillis() + freqTime;
				ps.startMessagePollStatusChecking(SECS,((IMsgDeliveryStatusPollNotifier) _instance.get()));
			}
		}


		// A failure here is swallowed so auto-play setup below still runs.
		try {
			updateImSettingsVisibility();
		}catch (Exception ex){}
		SharedPreferences sharedPreferences = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		// 0 means always, and 1 (the default) means only on Wi-Fi with a network. Other values
		// leave autoPlayEnabled unchanged. This method only ever sets it to true.
		int value = sharedPreferences.getInt("is_auto_play_video",1);
		if (value == 0) {
			autoPlayEnabled = true;
		} else if (value == 1) {
			if(NetWorkInfoUtility.isNetWorkAvailableNow(((Context)_instance.get())) &&(NetWorkInfoUtility.isWifiEnable()) )
				autoPlayEnabled = true;
		}
		if (adapter != null)
			adapter.setAutoPlay(autoPlayEnabled);

	}
	protected void cancelNotification() {
		NotificationManager mNotificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id used is the chat layout resource id.
		mNotificationManager.cancel(R.layout.chat_main_layout);
		Cache.removeNotificationFromCache(mNotificationManager,convId);
	}

	/**
	 * Settings "A" and "N" forbid self-destructing messages. Groups read the team setting,
	 * one-to-one chats the private one. With no conversation, this returns true.
	 */
	public boolean canSendSelfDestructMessage(){

		if (null != conv) {
			String chatSettings = Engage.privateChatSettings;
			if(conv.isGroup)
				chatSettings = Engage.teamChatSettings;
			switch (chatSettings){
				case "A":
				case "N":
					return false;
			}
			return true;
		}
		return true;
	}

	public boolean canSendSpecialEffectMessage(){
		return Engage.canSendSpecialMessage;
	}


	@Override
	protected IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}


	protected void dismissRightDrawer() {
		if (menuDrawer != null) {
			int drawerState = menuDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN
					|| drawerState == MenuDrawer.STATE_OPENING) {
				menuDrawer.closeMenu();
			}
		}
	}

	protected void dismissRightDrawerWithAnimation() {
		if (menuDrawer != null) {
			int drawerState = menuDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN
					|| drawerState == MenuDrawer.STATE_OPENING) {
				menuDrawer.closeMenu(true);
			}
		}
	}

	/**
	 * Any exception during dispatch is swallowed and the event is reported as not consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			ev.getX();
			ev.getY();
			View currentFocus = getCurrentFocus();

			// Dispatch first, then force the cursor visible on the initials field if it held
			// focus.
			boolean ret = super.dispatchTouchEvent(ev);
			if (currentFocus instanceof EditText) {
				int id = currentFocus.getId();

				if (id == R.id.add_initials_view) {
					((EditText) currentFocus).setCursorVisible(true);
				}
			}

			return ret;
		} catch (Exception e) {
		}

		return false;
	}

	protected void emailUser() {
		Log.d("MAComposeScreen", "emailUser() : BEGIN");

		final Intent emailIntent = new Intent(Intent.ACTION_SEND);

		// Needs mConUser to be set. The body is the sms_body text plus the app name.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mConUser.emailId });
		// set the type to 'email'
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sms_body)+" "+ Utility.getApplicationName((Context)_instance.get()));
		startActivity(emailIntent);
		UiUtility.startActivityTransition((Activity) _instance.get());
		Log.d("MAComposeScreen", "emaillUser() : END");
	}

	protected Intent getAudioRecordingIntent() {
		return new Intent(((Context) _instance.get()),AudioRecordingForAttachment.class);
	}

	protected Intent getCameraIntent() {
		return new Intent((Context) _instance.get(), CameraActivity.class);
	}

	protected Intent getComposeIntent(Context mContext) {
		return new Intent(mContext, MAComposeScreen.class);
	}

	protected Intent getFileChooserIntent() {
		return new Intent((Context) _instance.get(),
				FileChooserView.class);
	}

	protected Intent getGalleryIntent() {
		return new Intent(((Context) _instance.get()),CustomGalleryActivity.class);

	}

	protected Intent getGifImageIntent() {
		return new Intent(((Context) _instance.get()), GifListActivity.class);
	}

	protected Intent getGifViewerIntent(Context mContext) {
		return new Intent(mContext,
				ImagePageViewerActivity.class);
	}

	/**
	 * Builds a printable HTML chat history. It needs conv and adapter to be set. Names and message
	 * text are HTML-encoded, and String.valueOf makes a null show as "null".
	 */
	public String  getHtmlStringForChat() {
		Date noteTS = new Date(Calendar.getInstance().getTimeInMillis());
		// hh gives 12-hour time with a leading zero, plus an AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d, hh:mm aaa");
		StringBuilder htmlData = new StringBuilder();
		htmlData.append("<html><body>");
		htmlData.append("<div style=\"font-size:25px;color:#585858;float:left;\">");
		htmlData.append("Chat History").append(" ");
		htmlData.append(conv.isGroup?"in":"with").append(" ");
		htmlData.append(TextUtils.htmlEncode(String.valueOf(conv.name))).append("</div>");
		htmlData.append("<div style=\"clear:both;\"></div>");
		htmlData.append("<div style=\"font-size:12px;color:#585858;margin-bottom:16px\">");
		htmlData.append("Printed on").append(" ");
		htmlData.append(sdf.format(noteTS));
		htmlData.append("</div>");

		// html body
		htmlData.append("<div style=\"clear:both;\"></div>");
		for (EngageMMessage mm : adapter.messageList) {
			htmlData.append("<div style=\"font-size:12px;display:inline-block;width:83.5%;word-wrap:break-word;\">");
			htmlData.append("<span style=\"font-size:12;font-weight:bold;\">").append(TextUtils.htmlEncode(String.valueOf(mm.fromUserName))).append("</span>");
			htmlData.append(" : ");
			htmlData.append(TextUtils.htmlEncode(String.valueOf(mm)));
			htmlData.append("</div>");
			htmlData.append("<div style=\"font-size:10px;color:#595959;float:right;display:inline-block;width:15%;\">");
			htmlData.append(sdf.format(new Date(mm.dateTime)));
			htmlData.append("</div>");
			htmlData.append("<div style=\"clear:both;\"></div>");
		}
		//html end
		htmlData.append("</body></html>");

		return  htmlData.toString();
	}

	protected Intent getImportantIntent() {
		return new Intent(((Context) _instance.get()),
				ImportantMessageListScreen.class);
	}

	protected Intent getSelectColleaguesScreenIntent() {
		return new Intent(((Context) _instance.get()),
				SelectColleaguesScreen.class);
	}

	protected Intent getShareIntent() {
		return new Intent(((Context) _instance.get()),
				MAColleagueListForShare.class);
	}

	@Override
	public void gotColleagueDetails() {
		// Work is handed to mHandler so it runs on the handler's thread instead of the caller's.
		Message mMsg = mHandler.obtainMessage(2, -166, -166);
		mHandler.sendMessage(mMsg);
	}

	@Override
	public void gotConversationsList(int iSync) {
		Message mMsg = mHandler.obtainMessage(2, -164, -164, iSync);
		mHandler.sendMessage(mMsg);
	}


	/**
	 * Routes a pushed message by subType. Subtype 5 always goes to the parent, whatever its
	 * conversation. Subtypes 12, 13, 15, 18, 19 and own 11 act only for this conversation, except
	 * that 12 for another conversation starts a leave action.
	 */
	@Override
	public void gotIM(final EngageMMessage mMsg) {
		Log.d("MAComposeScreen", "gotIM() BEGIN");
		Cache.removeConvFromPushNotif(convId);

		if (mMsg.subType == 5)
		{

			super.gotIM(mMsg);

		}else if (mMsg.subType == 12)
		{
			if(mMsg.conv != null && convId!=null && mMsg.conv.id.equals(convId))
			{
				super.gotIM(mMsg);
			}else{
				mHandler.post(new LeaveConversationRunnable(this, mMsg));
			}

		}else if (mMsg.subType == 13)
		{
			if(mMsg.conv != null && convId!=null && mMsg.conv.id.equals(convId))
			{
				Message mMsg1 = mHandler.obtainMessage(2, -214, -214, mMsg);
				mHandler.sendMessage(mMsg1);
			}

		}else if (mMsg.subType == 18 || mMsg.subType == 19)
		{
			if(mMsg.conv != null && convId!=null && mMsg.conv.id.equals(convId))
			{
				adapter.setData(conv);
				Message mMsg1 = mHandler.obtainMessage(2, -213, mMsg.subType);
				mHandler.sendMessage(mMsg1);
			}

		}else if (mMsg.subType == 15)
		{
			if(mMsg.conv != null && convId!=null && mMsg.conv.id.equals(convId))
			{
				Message mMsg1 = mHandler.obtainMessage(2, -202, -202);
				mHandler.sendMessage(mMsg1);
			}

		}else 	if (mMsg.sender != null && mMsg.sender.equals(Engage.felixId)
				&& mMsg.subType == 11) {

			if(mMsg.conv != null && convId!=null && mMsg.conv.id.equals(convId)) {
				mHandler.post(new LeaveConversationRunnable2(this, mMsg));
			}

		} else{

			// ignore messages of other conversations
			if (mMsg.conv != null && (conv==null || !mMsg.conv.id.equalsIgnoreCase(conv.id)) )
			{
				Log.d("MAComposeScreen", "gotIM() END");
				return;
			}

			mHandler.post(new MAComposeActionRunnable(this, 1));

			if(adapter != null){
				messageRecyclerView.setVisibility(View.VISIBLE);
				messageRecyclerView.post(new RunnableDispatcher(this, 1));
			}

			if (null != conv)
			{
				mHandler.post(new DeferredActionRunnable2(this, 5));
			}
			if(null!=messageRecyclerView && messageRecyclerView.getLayoutManager()!=null){
				linearLayoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
				// The position and item count are captured now, before the posted runnable runs,
				// so the bottom check uses the state at arrival.
				int scrollPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
				if(messageRecyclerView.getAdapter()!=null){
					int lastPos  = messageRecyclerView.getAdapter().getItemCount();
					mHandler.post(() -> {
						int scrollPosition1 = linearLayoutManager.findLastVisibleItemPosition();
						// show the new message indicator for incoming messages while not at the bottom
						if(!mMsg.sender.equalsIgnoreCase(Engage.felixId) && (!mMsg.toString().isEmpty() || null != mMsg.mfile)) {

							if(null != _instance.get()){

								// The indicator appears only while the last item is not visible.
								if (scrollPosition1 != (adapter.getItemCount() - 1)) {

									// Animate only when it is hidden, so a burst of messages does
									// not restart the slide-up.
									if (newMessageLayout.getVisibility() == View.GONE) {
										Animation fade_in_slide_up = AnimationUtils.loadAnimation((Context) _instance.get(), R.anim.bottom_up);
										fade_in_slide_up.setDuration(700);
										newMessageLayout.startAnimation(fade_in_slide_up);
										newMessageLayout.setVisibility(View.VISIBLE);
										newMessageLayout.setOnClickListener(((View.OnClickListener) _instance.get()));
									}

								}
							}
						}

						// Example: 20 items with item 18 fully visible gives 2, so the list
						// follows the new message. Farther up, the position is kept.
						if (lastPos - scrollPosition <=2) {
							if (null != messageRecyclerView.getLayoutManager()) {
								linearLayoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();

								// Auto-scroll only when no scroll position is remembered (0 or
								// -1).
								if (linearLayoutManager != null && (lastScrollPosition == 0 || lastScrollPosition == -1)) {
									linearLayoutManager.scrollToPosition(messageRecyclerView.getAdapter().getItemCount() - 1);
								}
							}
						}
					});
				}
			}

		}

		Log.d("MAComposeScreen", "gotIM() END");
	}

}
