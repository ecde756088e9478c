package com.ms.engage.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;

public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {
	protected static final String TAG;
	/**
	 * Starts with room for one message and grows by 100 slots at a time. It holds EngageMMessage
	 * items only, since getItem and the binders cast without checking.
	 */
	protected Vector messageList = new Vector(1,100);
	protected MConversation chat;
	protected Handler handler;
	protected IFileDownloadListener fileDownloadListener;
	protected String sdcard_docs_downloaded_path;
	protected String sdcard_docs_temp_path;
	boolean deleteMode = false;
	boolean ackSelectionMode = false;
	private boolean audioPlaying = false;
	private MediaPlayer mediaPlayer;
	private ArrayList toBeDeletedMessages;
	protected Activity activity;
	private ImageView playButton;
	private EngageMMessage playingMessage;
	private CustomImageView attachmentImageView;
	private SoftReference imageViewRef;
	private boolean hasHeader = false;
	Handler uiHandler;
	protected ICacheModifiedListener cacheListener;
	private RecyclerView.ViewHolder currentHolder;
	private boolean replayDisabled;
	protected  Context context;

	TextView firstMessageView;
	private LayoutInflater inflater;
	boolean isLongPressed;

	@Override
	public void OnDownloadCancel() {
		Log.d(TAG, "OnDownloadCancel() BEGIN");
		handleCancelUI();
		Log.d(TAG, "OnDownloadCancel() END");
	}

	@Override
	public void OnDownloadFailure(String errorCode) {
		Log.d(TAG, "OnDownloadFailure() BEGIN");
		// errorCode must not be null here. Only "1003" posts an extra error message; every failure
		// still refreshes the UI below.
		if(errorCode.equals("1003")) {
			Message msg = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
			handler.sendMessage(msg);
		}
		handleCancelUI();
		Log.d(TAG, "OnDownloadFailure() END");
	}

	@Override
	public void OnDownloadSuccess() {
		Log.d(TAG, "OnDownloadSuccess() BEGIN");
		handleCancelUI();
		Log.d(TAG, "OnDownloadSuccess() END");
	}

	@Override
	public void OnUploadCancel() {
		Log.d(TAG, "OnUploadCancel(): BEGIN");
		handleCancelUI();
		Log.d(TAG, "OnUploadCancel(): END");
	}

	@Override
	public void OnUploadFailure(String errorCode) {
		Log.d(TAG, "OnUploadFailure(): BEGIN");
		handleCancelUI();
		Log.d(TAG, "OnUploadFailure(): END");
	}

	@Override
	public void OnUploadStarted(Object object , Object viewCode) {
		// object must be a ThreadTask whose transaction extraInfo is the EngageMMessage being
		// uploaded, and viewCode must be an Integer, or the casts throw.
		ThreadTask threadTask = (ThreadTask) object;
		EngageMMessage message = (EngageMMessage) threadTask.threadModel.getTransaction().extraInfo;
		int key = (Integer) viewCode;
		// Marks the file as uploading and keeps the view id and task on the message itself, so any
		// later bind of that message can find them.
		message.mfile.fileUploadStatus = 1;
		message.viewId = key;
		message.task = threadTask;
		handleCancelUI();
	}
	@Override
	public void OnUploadSuccess(Object object) {
		Log.d(TAG, "OnUploadSuccess(): BEGIN");
		Log.d(TAG, "OnUploadSuccess(): END");
	}

	/**
	 * Every download and upload outcome goes through here, so they all post the same message to
	 * the handler.
	 */
	private void handleCancelUI() {
		Message message = handler.obtainMessage(2, -132, -132);
		handler.sendMessage(message);
	}

	/**
	 * With a header, row 0 is the header and each message moves down one row. For example, 3
	 * messages give 4 rows.
	 */
	@Override
	public int getItemCount() {
		if(this.hasHeader)
			return messageList.size()+1;
		else
			return messageList.size();
	}

	/**
	 * Converts an adapter position to a list index. With a header, position 1 maps to index 0, so
	 * position 0 must not be passed then.
	 */
	public EngageMMessage getItem(int position) {

		if(this.hasHeader)
			return (EngageMMessage) this.messageList.get(position-1);
		else
			return (EngageMMessage) this.messageList.get(position);
	}

	/**
	 * The running timer is kept as the text view's tag. If the tag already belongs to this
	 * message, nothing changes and that timer keeps running.
	 */
	private void handleCountDown(TextView mTextField,EngageMMessage msg,View itemView,int pos) {
		Log.d("","Countdown: mTextField.getTag() "+mTextField.getTag());
		if(mTextField.getTag() == null) {
			Log.d("","Countdown: msg.countDownTime "+msg.countDownTime);
			new MessageCountDownTimer(msg.countDownTime, 1000, mTextField,msg,itemView,pos ).start();
		} else {
			MessageCountDownTimer cdt = (MessageCountDownTimer) mTextField.getTag();
			Log.d("","else Countdown: cdt.messageDeleteType.id "+cdt.message.id+" msg.id "+msg.id);
			// The view's timer belongs to another message: stop it and resume this message's countdown
			if(cdt.message.id != msg.id) {

				//store countdownStopAt
				cdt.message.countDownStoppedAt = System.currentTimeMillis();
				Log.e("stop at for message" ,cdt.message.toString()+" value "+cdt.message.countDownStoppedAt);
				cdt.cancel();
				Log.d("","else Countdown: msg.countDownStoppedAt "+msg.countDownStoppedAt);
				if(msg.countDownStoppedAt > 0) {
					Log.d("","else Countdown: System.currentTimeMillis() "+System.currentTimeMillis());
					Log.e("calculation ",System.currentTimeMillis() - msg.countDownStoppedAt+ "  msg.countDownTime==" +msg.countDownTime+
							"  main calculation"+(System.currentTimeMillis() - msg.countDownStoppedAt -msg.countDownTime)+" message"+msg.toString());
					// Remaining time is the stored time minus the time spent unbound. For example,
					// 30000 ms stored and stopped 12000 ms ago resumes at 18000 ms.
					long cdl = msg.countDownTime - (System.currentTimeMillis() - msg.countDownStoppedAt);
					if( cdl > 0) {
						msg.countDownTime = cdl;
						new MessageCountDownTimer(msg.countDownTime, 1000, mTextField,msg,itemView,pos ).start();
					} else {
						Log.d("","else Countdown: delete ");
						// Clears the tag so the next bind of this view starts a fresh timer
						// instead of cancelling one.
						mTextField.setTag(null);
						msg.countDownTime = 0;
						msg.isDeleted = true;
						chat.convers.remove(msg);
						messageList.remove(msg);
						notifyDataSetChangedSafely();
						try {
							File file = FileUtility.getFile(context,sdcard_docs_downloaded_path,msg.mfile.name);
								if(file.exists()) {
									file.delete();
								}
						} catch(Exception e) {
						}
						DBManager dbManager = null;
						SQLiteDatabase database = null;
						try {
							dbManager = new DBManager(context);
							database = dbManager.getWritableDatabase();
							MAMessagesTable.deleteRecord(database, msg.conv.id, msg.id);
						} catch(Exception e) {
							e.printStackTrace();
						} finally {
							if(database != null)
								database.close();
						}
						chat.convers.remove(msg.id);
					}
				} else {
					new MessageCountDownTimer(msg.countDownTime, 1000, mTextField,msg,itemView,pos ).start();
				}
			}
		}
	}

	private void bindMessageText2(final EngageMMessage bean, final TextView textViewObj) {
		String msg = bean.toString();
		msg =  Utility.decodeTags(msg);
		// Messages of type 16, or with bubbleUIFileType 3, never show body text. A null decode
		// result is also treated as empty.
		if(msg == null || (bean.type == 16 || bean.bubbleUIFileType == 3)) {

			msg = "";
		}
		if (msg.length() == 0) {
			textViewObj.setText("");
			textViewObj.setVisibility(View.GONE);
		}
		else{
			if(bean.subType == 21){
				// For subType 21 the message id is read as an epoch time in milliseconds and used
				// as the call start time.
				if(isOlderThanOneHour(bean.id)){
					Date date = new Date(Long.valueOf(bean.id));
					DateFormat dateFormat = new SimpleDateFormat("MMM d, hh:mm aaa");
					String lastActiveTime = dateFormat.format(date);
					textViewObj.setText("Call Started at "+lastActiveTime);
				}else{
					textViewObj.setText(R.string.str_video_call_msg);
				}
				textViewObj.setVisibility(View.VISIBLE);
			}else if(msg.contains(("https://" + Engage.domain + "." + Engage.url).toLowerCase()+"/ss/")
					||msg.contains(("https://" + Engage.domain + "." + Engage.url).toLowerCase()+"/vc/")){
				// Screen-share and video-call links on this server's domain become a join button.
				// Only the first such span gets the bordered style.
				msg = UiUtility.changeScreenShareUrlToJoinButton(context,msg,false);
				Spanned sp = KUtility.INSTANCE.fromHtml(msg);
				textViewObj.setText(sp, TextView.BufferType.SPANNABLE);
				Spannable mySpannable = (Spannable) textViewObj.getText();
				URLSpan[] urls = mySpannable.getSpans(0, textViewObj.getText().length(), URLSpan.class);
				for (URLSpan span : urls) {
					if(span.getURL().contains("/ss/")||span.getURL().contains("/vc/")){
						int spanStart = mySpannable.getSpanStart(span);
						int spanEnd = mySpannable.getSpanEnd(span);
						mySpannable.setSpan(new Utility.BorderSpan(ContextCompat.getDrawable(context, R.drawable.black_border_bg),12,ContextCompat.getColor(activity,R.color.theme_color)),spanStart,spanEnd,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;

					}
				}
				textViewObj.setLinksClickable(true);
				textViewObj.setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				textViewObj.setText(msg);
				Linkify.addLinks(textViewObj, Linkify.ALL);
			}
			textViewObj.setVisibility(View.VISIBLE);

		}

		textViewObj.setTag(bean);
		textViewObj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EngageMMessage msg = (EngageMMessage) view.getTag();
				if (deleteMode) {
					MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, msg);
					notifyListItemChanged(msg);
				}else if (ackSelectionMode) {
					MessageListRecyclerView.toggleAckSelection(MessageListRecyclerView.this, msg);
				}
			}
		});


		textViewObj.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Returns false, so the long press is not consumed here.
				isLongPressed = true;
				return false;
			}
		});

		textViewObj.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swallows the finger-up that ends a long press, so the view does not also see a
				// click. The flag is reset on each new touch.
				if (event.getAction() == MotionEvent.ACTION_UP && isLongPressed) {
					isLongPressed = false;
					return true;
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					isLongPressed = false;
				}
				return v.onTouchEvent(event);
			}
		});
	}

	private void bindDownloadButton(EngageMMessage bean, ImageView downloadButton) {
		downloadButton.setVisibility(View.VISIBLE);
		downloadButton.setTag(bean);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				handleDownloadCancelFlow(view);

			}
		});
	}




	private void bindClickListeners(final TextView textViewObj, final View view, final int position) {
		// The position tag is only replaced by the message once a layout exists. The deferred
		// branch below relies on it still being an Integer.
		textViewObj.setTag(position);
		final Layout layout = textViewObj.getLayout();

		if (layout != null) {

			final EngageMMessage msg = (EngageMMessage) messageList.get(position);
			textViewObj.setTag(msg);
			// Text of two or more lines opens the full message screen on tap. Single-line text
			// reacts only in delete or ack selection mode.
			if(layout.getLineCount() >= 2) {
				textViewObj.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final EngageMMessage msg = (EngageMMessage) view.getTag();
						if (deleteMode) {
							MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, msg);
							notifyListItemChanged(msg);
						}else if (ackSelectionMode) {
							MessageListRecyclerView.toggleAckSelection(MessageListRecyclerView.this, msg);
						}
						else {
							openMessageViewScreen(MessageListRecyclerView.this,Utility.decodeTags(msg.toString()), msg.mfile.name);
						}
					}
				});
				view.setTag(msg);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						EngageMMessage msg = (EngageMMessage) view.getTag();
						if (deleteMode) {
							MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, msg);
							notifyListItemChanged(msg);
						} else {
							openMessageViewScreen(MessageListRecyclerView.this,Utility.decodeTags(msg.toString()), msg.mfile.name);
						}
					}
				});
			} else {
				textViewObj.setOnClickListener(null);
				if(deleteMode || ackSelectionMode) {
					view.setTag(msg);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							EngageMMessage msg = (EngageMMessage) view.getTag();
							if (deleteMode) {
								MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, msg);
								notifyListItemChanged(msg);
							}else if (ackSelectionMode) {
								MessageListRecyclerView.toggleAckSelection(MessageListRecyclerView.this, msg);
							}
						}
					});
				} else {
					view.setOnClickListener(null);
				}
			}
		} else {
			// Layout not ready yet: bind once the text view has been laid out
			if(((Integer)textViewObj.getTag()).intValue() == 0)
				firstMessageView = textViewObj;

			textViewObj.post(new Runnable() {
				public void run() {
					final TextView textV;
					if(position == 0)
						textV = firstMessageView;
					else
						textV = textViewObj;

					// The list can shrink before the posted task runs. Reading the position
					// without this check could go past the end of the list.
					if(messageList.size() > 0 && messageList.size() > position) {
						final EngageMMessage msg = (EngageMMessage) messageList.get(position);
						final Layout layout = textV.getLayout();
						if (layout != null && layout.getLineCount() >= 2) {
							textViewObj.setTag(msg);
							textViewObj.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									final EngageMMessage msg = (EngageMMessage) view.getTag();
									if (deleteMode) {
										MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, msg);
										notifyListItemChanged(msg);
									} else if (ackSelectionMode) {
										MessageListRecyclerView.toggleAckSelection(MessageListRecyclerView.this,msg);
									} else {
												openMessageViewScreen(MessageListRecyclerView.this, Utility.decodeTags(msg.toString()), msg.mfile.name);
											}
								}
							});
							view.setTag(msg);
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									EngageMMessage msg = (EngageMMessage) view.getTag();
									if (deleteMode) {
										MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this,msg);
										notifyListItemChanged(msg);
									} else if (ackSelectionMode) {
										MessageListRecyclerView.toggleAckSelection(MessageListRecyclerView.this,msg);
									}
									else {
										openMessageViewScreen(MessageListRecyclerView.this, Utility.decodeTags(msg.toString()), msg.mfile.name);
									}
								}
							});
						} else {
							textViewObj.setOnClickListener(null);
							if (deleteMode || ackSelectionMode ) {
								view.setTag(msg);
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										EngageMMessage msg = (EngageMMessage) view.getTag();
										if (deleteMode) {
											MessageListRecyclerView.toggleActionItemSelection(MessageListRecyclerView.this, msg);
											notifyListItemChanged(msg);
										}
									}
								});
							} else {
								view.setOnClickListener(null);
							}
						}
					}
				}
			});
		}
	}

	static void sendGetAckRequest(MessageListRecyclerView ma3MessageListAdapter, EngageMMessage message) {
		RequestUtility.sendGetAckMsgRequest(ma3MessageListAdapter.chat.id, message, "", ma3MessageListAdapter.cacheListener);
	}

	static void sendVideoRedirection(MessageListRecyclerView ma3MessageListAdapter, EngageMMessage message, IHttpListener iHttpListener){
		// No request is sent when videoMobileURL is null or empty, and iHttpListener is then never
		// called.
		if(message.mfile.videoMobileURL != null && !message.mfile.videoMobileURL.isEmpty()) {
			CommunicationManager communicationmanager = new CommunicationManager();
			communicationmanager.sendRequestForRedirection(message.mfile.name, message.mfile.contentType, message.mfile.videoMobileURL, iHttpListener);
		}
	}

	//ON CLICK MESSAGE VIEW SCREEN
	static void openMessageViewScreen(MessageListRecyclerView ma3MessageListAdapter, String msgText, String headerName) {
		Intent messageInfoIntent = new Intent(ma3MessageListAdapter.activity, MessageViewScreen.class);
		messageInfoIntent.putExtra("message", msgText);
		messageInfoIntent.putExtra("headerName", headerName);
		// The instance reference can be null or already cleared, so the flag is set only when the
		// activity is still held.
		if(BaseActivity.baseIntsance !=null && BaseActivity.baseIntsance.get() != null){
			BaseActivity baseActivity = (BaseActivity) BaseActivity.baseIntsance.get();
			baseActivity.isActivityPerformed = true;
		}
		ma3MessageListAdapter.activity.startActivity(messageInfoIntent);
		UiUtility.startActivityTransition(ma3MessageListAdapter.activity);
	}

	static void toggleActionItemSelection(MessageListRecyclerView ma3MessageListAdapter, EngageMMessage message) {

		// The activity must be an MAComposeScreen. Delete and ack selection share the same
		// toBeDeletedMessages list.
		if (ma3MessageListAdapter.toBeDeletedMessages.contains(message)) {
			ma3MessageListAdapter.toBeDeletedMessages.remove(message);
			((MAComposeScreen)ma3MessageListAdapter.activity).messageRemoveNotifyActionItem();
		} else {
			ma3MessageListAdapter.toBeDeletedMessages.add(message);
			((MAComposeScreen)ma3MessageListAdapter.activity).notifyActionItem(message);
		}
		ma3MessageListAdapter.sendHandlerMessage();
	}

	static void toggleAckSelection(MessageListRecyclerView ma3MessageListAdapter, EngageMMessage message) {
		// Only messages with ackStatus 1, 2 or 3 can be selected. Others are left unchanged, but
		// the row and handler are still refreshed.
		if ((message.ackStatus == 2) || (message.ackStatus == 3)
				|| (message.ackStatus == 1)) {
			if (ma3MessageListAdapter.toBeDeletedMessages.contains(message)) {
				ma3MessageListAdapter.toBeDeletedMessages.remove(message);

			} else {
				ma3MessageListAdapter.toBeDeletedMessages.add(message);
			}
		}
		ma3MessageListAdapter.notifyListItemChanged(message);
		ma3MessageListAdapter.sendHandlerMessage();
	}

	@Override
	public void ImageAvailableFor(ModelDataHolder bean, Drawable drawable) {
		// Handles only holders of type -1. A colleague in the cache comes first; otherwise the
		// image goes to a matching one-to-one conversation.
		if(bean != null && bean.type == -1) {
			if(MAColleaguesCache.getInstance().colleaguesList != null && MAColleaguesCache.getInstance().colleaguesList.size() > 0 && bean.id != null) {
				EngageUser user = MAColleaguesCache.getInstance().getColleague(bean.id);
				if(user != null) {
					user.profileImage = drawable;
					// When the colleague is the current user, the image is also copied to
					// Engage.myUser.
					if(user.id.equals(Engage.felixId)) {
						if(Engage.myUser != null){
							((EngageUser)Engage.myUser).profileImage = drawable;
						}
					}
					notifyDataSetChangedSafely();
				}
			} else if(bean.otherAssociatedId != null) {
				MConversation conversation = (MConversation) MAConversationCache.getInstance().master.get(bean.otherAssociatedId);
				if(conversation != null && !conversation.isGroup) {
					((SingleUserConversation) conversation).profileImage = drawable;
					notifyDataSetChangedSafely();
				}
			}
		}
	}

	public void activeReplayBtn() {
		replayDisabled = false;
		notifyDataSetChanged();
	}

	public void addToBeDeleteMessage(EngageMMessage message) {
		toBeDeletedMessages.add(message);
	}

	public void clearToBeDeleteMessage() {
		toBeDeletedMessages.clear();
	}

	public void disableReplayBtn() {
		replayDisabled = true;
		notifyDataSetChanged();
	}

	protected DownloadTransaction getDownloadFileTransaction(EngageMMessage message, SoftReference reference,
			boolean downloadFlag) {
		// Path order is temp first, then downloaded. downloadFlag goes in the fifth flag slot.
		String[] paths = {sdcard_docs_temp_path, sdcard_docs_downloaded_path};
		boolean[] flags = {false, false, true, false, downloadFlag};
		Object[] extraInfo = {message, reference};
		return new DownloadTransaction(284, paths, fileDownloadListener, extraInfo, flags);
	}

	public boolean getHeaderbar() {
		return hasHeader;
	}
}
