package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

@SuppressLint({"InflateParams", "ClickableViewAccessibility", "ApplySharedPref"})
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier,
		IHttpResponseListener,
		ITypingTimeoutListener, IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier,
		IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener,
		IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener,
		MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener,
		OnComposeActionTouch {
	private static final String TAG = "MAComposeScreen";
	// Negative marker sent as both args of a what-2 message to mHandler, so that handler can tell
	// this request apart.
	private static final int UPDATE_RSB_ICONS = -182;
	private static final int UPDATE_ATTACH_PROGRESS = -197;
	EmptyRecyclerView messageRecyclerView;
	protected MessageListRecyclerView adapter;
	private TypingIndicatorHandler typingIndicatorHandler;
	View specialMenuView;
	ImageView specialMenuIcon;
	private File recordingFile;
	private Chronometer recordingTimer;
	// Cast to Context or Activity wherever it is read.
	protected WeakReference _instance;
	private String lastDraftText;
	private ChatCustomEditText messageEditText;
	private String attachmentName;
	private String attachmentPath;
	private String attachmentTitle;
	private String attachmentDescription;
	protected boolean isFromInfo;
	protected LinearLayoutManager linearLayoutManager;
	protected EngageUser colleague;
	public String clPresenceString;
	public byte clPresence;
	// A value of 0 or -1 makes attachment results 2 and 6 scroll toward the end before sending.
	private int lastScrollPosition;
	private int ackCounter;
	private MACustomMultiAutoCompleteTextView recipientsTextView;
	private boolean isBackPressed;
	private File capturedFile;
	private ActionMode.Callback actionModeCallback;
	// Holds the EngageUser objects picked in request 1, in the order they were returned.
	private ArrayList pendingList;
	private SpecialMessageAdapter specialMessageAdapter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult() BEGIN");

		if (requestCode == 1023) {

			if (resultCode == 0) {
				findViewById(R.ViewIds.ack_status_visibility_icon).setVisibility(View.VISIBLE);
				registerForContextMenu(findViewById(R.ViewIds.ack_status_visibility_icon));
				// ackCounter records which of the two results came back: 1 for result 0, 2 for
				// result 1.
				ackCounter = 1;
				if (typingIndicatorHandler != null)
					typingIndicatorHandler.setAck(true);
				isFromInfo = true;
			} else if (resultCode == 1) {
				findViewById(R.ViewIds.ack_status_visibility_icon).setVisibility(View.VISIBLE);
				registerForContextMenu(findViewById(R.ViewIds.ack_status_visibility_icon));
				ackCounter = 2;
				if (typingIndicatorHandler != null)
					typingIndicatorHandler.setAck(true);
				isFromInfo = true;
			}
		} else if (requestCode == 1024) {
			Message msg = mHandler.obtainMessage(2, UPDATE_ATTACH_PROGRESS, UPDATE_ATTACH_PROGRESS);
			mHandler.sendMessage(msg);
		}

		if (requestCode == 1000) {
			if (resultCode == 10) {
				if (data != null && data.getExtras().getString("error") != null)
					Utility.showHeaderToast((Context) _instance.get(), data.getExtras().getString("error"), 0);
				setupChatList();
			} else {
				scrollAfterLayout();
			}
		}

		// This is keyed on resultCode alone, whatever the request was. The effect rides in
		// lastDraftText only for this one send and is reset afterwards, so later messages do not
		// carry it.
		if (resultCode == 3001 && data != null) {
			lastDraftText = data.getStringExtra("selectedEffect");
			sendChatMessage2(messageEditText.getText().toString().trim(), false);
			lastDraftText = "";
		}

		// -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED.
		if (resultCode == -1) {
			switch (requestCode) {
				case 0:
				case 3:
				case 5:
				case 7: {
					messageEditText.setText("");
					Log.d(TAG, "onActivityResult() data " + data);
					if (data != null) {
						ArrayList<CustomGalleryItem> capturedGalleryItemsList = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
						ackCounter = 0;
						for (int i = 0; i < capturedGalleryItemsList.size(); i++) {
							sendAttachment3(capturedGalleryItemsList.get(i));
						}
					}
					break;
				}
				case 700: {
					if (data != null && data.getExtras().containsKey("convID")) {
						String conversationId = (String) data.getExtras().get("convID");
						MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
						Intent intent = getComposeIntent((Context) _instance.get());
						intent.putExtra("isNewConversation", false);
						intent.putExtra("fromInfo", false);
						if (!conversation.isGroup) {
							MModel colleagueUser = null;
							for (int i = 0; i < conversation.members.size(); i++) {
								// A one-to-one conversation opens with the first member whose id
								// differs from the signed-in user.
								if (((MMember) conversation.members.get(i)) != null && ((MMember) conversation.members.get(i)).user != null && ((MMember) conversation.members.get(i)).user.id != null && Engage.myUser != null && !((MMember) conversation.members.get(i)).user.id.equals(Engage.myUser.id)) {
									colleagueUser = (EngageUser) ((MMember) conversation.members.get(i)).user;
									break;
								}
							}
							intent.putExtra("colleague_felix_id", colleagueUser.id);
							intent.putExtra("conv_id", conversation.id);
						} else {
							intent.putExtra("conv_id", conversation.id);
							if (!conversation.isDataStale) {
								intent.putExtra("SCROLL_TO_END", true);
							}
						}
						intent.putExtra("SCROLL_TO_END", true);
						isActivityPerformed = true;
						startActivity(intent);
					}
					break;
				}
				case 2: {
					Log.d(TAG, "onActivityResult() data " + data);
					messageEditText.setText("");
					if (data != null) {
						ArrayList<CustomGalleryItem> capturedGalleryItemsList = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
						ackCounter = 0;
						isBackPressed = true;
						linearLayoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
						if (lastScrollPosition == 0 || lastScrollPosition == -1) {
							if (messageRecyclerView != null && (adapter.getItemCount() - 1) < 0) {
								messageRecyclerView.smoothScrollToPosition(adapter.getItemCount());
							}
						}

						for (int i = 0; i < capturedGalleryItemsList.size(); i++) {
							sendAttachment3(capturedGalleryItemsList.get(i));
						}
					}
					break;
				}
				case 6: {
					Log.d(TAG, "onActivityResult() data " + data);
					messageEditText.setText("");
					if (data != null && adapter != null) {
						ArrayList<CustomGalleryItem> capturedGalleryItemsList = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
						ackCounter = 0;
						linearLayoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
						if (lastScrollPosition == 0 || lastScrollPosition == -1) {
							linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
						}

						for (int i = 0; i < capturedGalleryItemsList.size(); i++) {
							sendAttachment3(capturedGalleryItemsList.get(i));
						}
						isBackPressed = true;
					}
					break;
				}

				case 1: {

					if (data != null && data.getStringArrayListExtra("data") != null) {
						ArrayList<String> selectedContacts = data.getStringArrayListExtra("data");
						pendingList = new ArrayList<>();
						recipientsTextView.setText("");

						for (int i = 0; i < selectedContacts.size(); i++) {
							EngageUser user = MAColleaguesCache.getColleague(selectedContacts.get(i));
							pendingList.add(user);
						}

						EngageUser user = null;
						// Each name is appended with a trailing space and the cursor is moved to
						// the end before addChip, so every chip follows the name just added.
						for (int i = 0, size = pendingList.size(); i < size; i++) {
							user = (EngageUser) pendingList.get(i);
							SpannableStringBuilder dummyString = new SpannableStringBuilder(recipientsTextView.getText());
							dummyString.append(user.name).append(" ");
							recipientsTextView.setText(dummyString, MultiAutoCompleteTextView.BufferType.SPANNABLE);
							recipientsTextView.setCursorVisible(true);
							recipientsTextView.resetFlags();
							recipientsTextView.setSelection(recipientsTextView.getText().toString().length());
							recipientsTextView.addChip("", user);
							user = null;
						}
					}
					break;
				}

				case 4: {// Record Video
					if (capturedFile != null) {
						// The camera may leave the target file empty; copy the last captured video into it
						if (capturedFile.length() == 0) {
							try {
								String lastImagePath = FileUtility.getLastCapturedVideoPath((Activity) _instance.get());
								if (lastImagePath.length() != 0) {
									Uri srcUri = null;
									if (Build.VERSION.SDK_INT > 23) {
										srcUri = Utility.getFileProvider((Context) _instance.get(), new File(lastImagePath));
									} else {
										srcUri = Uri.fromFile(new File(lastImagePath));
									}
									AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(srcUri, "r");
									FileInputStream fis = videoAsset.createInputStream();
									FileOutputStream fos = new FileOutputStream(capturedFile);

									// Copies in 1024-byte chunks until read reports no more data.
									byte[] buf = new byte[1024];
									int len;

									while ((len = fis.read(buf)) > 0) {
										fos.write(buf, 0, len);
									}

									fis.close();
									fos.close();
									videoAsset.close();

									Uri tempUri = null;
									if (Build.VERSION.SDK_INT > 23) {
										tempUri = Utility.getFileProvider((Context) _instance.get(), new File(lastImagePath));
									} else {
										tempUri = Uri.fromFile(new File(lastImagePath));
									}
									// Removes the source video once it has been copied, so it is
									// not kept twice.
									getContentResolver().delete(tempUri, null, null);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						attachmentName = capturedFile.getName();
						attachmentPath = capturedFile.getPath();

						attachmentTitle = androidx.appcompat.widget.c.c(android.support.v4.media.g.a(""));
						// The description is the file size in bytes as text, e.g. a 52428-byte
						// video gives "52428".
						attachmentDescription = android.support.v4.media.g.a("").append(capturedFile.length()).toString();
						cancelUploadTransaction();
					}
					break;
				}
				case 8: {
					Log.d(TAG, "onActivityResult() data " + data);
					if (data != null && data.getExtras() != null && data.getExtras().containsKey("captured_list")) {
						messageEditText.setText("");

						if (data.getExtras().containsKey("captured_list")) {
							ArrayList<CustomGalleryItem> capturedGalleryItemsList = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
							ackCounter = 0;
							for (int i = 0; i < capturedGalleryItemsList.size(); i++) {
								sendAttachment3(capturedGalleryItemsList.get(i));
							}
						}
					}
					break;
				}
				case 10: {
					if (data != null) {
						isBackPressed = true;
						messageRecyclerView.post(new ScreenActionRunnable(this, 0));
						ArrayList<CustomGalleryItem> capturedGalleryItemsList = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
						ackCounter = 0;
						// Only the first returned item is used. Its path is sent as the message
						// body with the flag true, and it is added to the recent GIFs along with
						// its small URL.
						sendChatMessage2(capturedGalleryItemsList.get(0).sdcardPath, true);
						Utility.addGifUrlToRecent((Context) _instance.get(), capturedGalleryItemsList.get(0).sdcardPath, capturedGalleryItemsList.get(0).gifSmallUrl);
					}
					break;
				}
				case 100: {
					isFromInfo = true;
					// -1 and null mean no presence was stored. The screen refreshes only when the
					// stored presence no longer matches the colleague's.
					if (colleague != null && (clPresence != -1 || clPresenceString != null) && (clPresence != colleague.presence || !clPresenceString.equals(colleague.presenceStr))) {
						updatePresenceInfo();
					}
					scrollAfterLayout();
					break;
				}
				case 300: {
					Message msg = mHandler.obtainMessage(2, UPDATE_RSB_ICONS, UPDATE_RSB_ICONS);
					mHandler.sendMessage(msg);
					break;
				}
			}
		} else if (resultCode == 0) {
			switch (requestCode) {
				case 2:
				case 4:
				case 6:
					clearUnsentAttachment();
					break;

				case 100: {
					if (colleague != null && (clPresence != -1 || clPresenceString != null) && (clPresence != colleague.presence || clPresenceString.equals(colleague.presenceStr))) {
						updatePresenceInfo();
					}
					break;
				}

				// Cancelling the special-message screen resets the menu icon, its tint and its
				// selected state, and refreshes the list.
				case 3001:
					onSpecialMenuItemRemoved();
					specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
					ImageViewCompat.setImageTintList(specialMenuIcon, null);
					specialMenuView.findViewById(R.ViewIds.title_special_menu).setSelected(false);
					if (specialMessageAdapter != null) {
						specialMessageAdapter.refreshList();
					}
					break;
			}
		} else if (resultCode == 1015) {
			if (requestCode == 1) {
				isActivityPerformed = !isTaskRoot();
				Utility.hideKeyboard((Activity) _instance.get());
			}
			finishWithResult(1015);
		} else if (resultCode == 1020) {
			setResult(1020);
			finish();
		} else {
			if (requestCode == 1) {
				if (colleague != null && (clPresence != -1 || clPresenceString != null) && (clPresence != colleague.presence || clPresenceString.equals(colleague.presenceStr))) {
					updatePresenceInfo();
				}
				scrollAfterLayout();
			}
		}
		// super runs after all handling, so the base activity sees every result as well.
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult() END");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
