package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;
import ms.imfusion.model.MConversation;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener,IHttpListener
{
	protected static final String TAG;
	protected Vector messageList = new Vector(1, 100);
	protected Context context = null;
	protected MConversation chat = null;
	protected Handler handler = null;
	protected String sdcard_docs_temp_path;
	protected String sdcard_docs_downloaded_path;
	
	protected IFileDownloadListener fileDownloadListener;
	protected IFileUploadListener fileUploadListener;
	ArrayList selectedMessages;
	MediaPlayer mediaPlayer;

	/**
	 * Sizes the bubble from the natural widths of the message text and the time label. When the
	 * text is no wider than the time, the ack/note row wraps its content; otherwise it fills the
	 * parent. Audio attachments with a non-zero messageAckType always get a 220dp preview and wave
	 * view.
	 */
	private void adjustMessageWidth(View bubbleLayout, EngageMMessage msg, View view )
	{
		TextView tvMssage = view.findViewById(R.id.msg_txt);
		TextView timetv = view.findViewById(R.id.txt_bottom);
		timetv.setTextSize(10);
		tvMssage.setTextSize(14);
		bindMessageText(msg,tvMssage);
		// Text size and text are set first because measure(0, 0) uses them. Passing 0 is
		// MeasureSpec.UNSPECIFIED, so the widths are the unconstrained single-line widths, not the
		// widths the parent would allow.
		tvMssage.measure(0, 0);
		timetv.measure(0, 0);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvMssage.getLayoutParams();
		// measured widths including paddings (and margins for the message text)
		float tvViewLength = tvMssage.getMeasuredWidth() + tvMssage.getPaddingLeft() + tvMssage.getPaddingRight() + layoutParams.leftMargin + layoutParams.rightMargin;
		float timeViewLength = timetv.getMeasuredWidth() + timetv.getPaddingLeft() + timetv.getPaddingRight();

		// Worked example: text 60px including margins and time 80px takes this branch. An inner
		// layout of 100px is then at least 80, so msg_txt_layout becomes MATCH_PARENT.
		if(tvViewLength  <= timeViewLength )
		{
			bubbleLayout.findViewById(R.id.lyt_ack_note).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			MFile msgFile=msg.mfile;
			if (msgFile != null && msgFile.contentType != null && msgFile.contentType.contains("audio") && msg.messageAckType != 0) {
				bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				bubbleLayout.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context, 220);
				bubbleLayout.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context, 220);
				return;
			}
			if (msg.bubbleUIFileType == 2) {
				// Only this branch makes inner_layout visible before measuring it.
				view.findViewById(R.id.inner_layout).setVisibility(View.VISIBLE);
				LinearLayout innerLayout = view.findViewById(R.id.inner_layout);
				innerLayout.measure(-2, -2);
				float virtualLayoutWidth = innerLayout.getMeasuredWidth() + innerLayout.getPaddingLeft() + innerLayout.getPaddingRight();
				// Zero means inner_layout measured as empty. In this branch that falls back to
				// MATCH_PARENT, but in the wider-text branches below it falls back to
				// WRAP_CONTENT.
				if (virtualLayoutWidth != 0) {
					// Here the inner layout is compared with the time width, because time is the
					// wider label. The branches below compare it with the text width.
					if (virtualLayoutWidth >= timeViewLength) {
						bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					} else {
						bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
				} else {
					bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
			} else {
				bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}
		else
		{
			bubbleLayout.findViewById(R.id.lyt_ack_note).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

			MFile mFile = msg.mfile;
			if(mFile!=null)
			{
				if (mFile.contentType!=null && mFile.contentType.contains("audio") && msg.messageAckType != 0)
				{
					bubbleLayout.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context, 220);
					bubbleLayout.findViewById(R.id.waveView).getLayoutParams().width =  UiUtility.dpToPx(context, 220);
					bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    return;

				} else if (msg.bubbleUIFileType == 2) {
                    LinearLayout innerLayout = view.findViewById(R.id.inner_layout);
                    innerLayout.measure(-2, -2);
                    float virtualLayoutWidth = innerLayout.getMeasuredWidth() + innerLayout.getPaddingLeft() + innerLayout.getPaddingRight();
                    if (virtualLayoutWidth != 0)
                    {
                        if (virtualLayoutWidth >= tvViewLength)
                        {
                            bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        else
                        {
                            bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                    }
                    else
                    {
                        bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }else {
					bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					return;
				}
			}
			else
            {
                if (msg.bubbleUIFileType == 2)
                {
                    LinearLayout innerLayout = view.findViewById(R.id.inner_layout);
                    innerLayout.measure(-2, -2);
                    float virtualLayoutWidth = innerLayout.getMeasuredWidth() + innerLayout.getPaddingLeft() + innerLayout.getPaddingRight();
                    if (virtualLayoutWidth != 0)
                    {
                        if (virtualLayoutWidth >= tvViewLength)
                        {
                            bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        else
                        {
                            bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                    }
                    else
                    {
                        bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
                else
                {
                    bubbleLayout.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                }
            }
		}
	}

    ImageView audioPlayButton;
    int bubbleType;
    EngageMMessage currentMessage;
    private WaveFormView waveFormView;
    private View contentView;
    private DefaultTrackSelector trackSelector;
    Timer playbackTimer;
    private DataSource.Factory dataSourceFactory;
    CustomImageView attachmentImageView;
    Rect visibleRect;
    EngageMMessage pendingMessage;
    int pendingPosition;

	/**
	 * The sender label appears only in group chats and is hidden when chat is null. Messages from
	 * Engage.felixId show the "you" string and override any colorTable colour. For other senders
	 * only the text up to the first space is shown, so "Ana Lopez" becomes "Ana". fromUserName
	 * must be non-null for non-own messages, since length() is called on it.
	 */
	private void showSenderName(View bubbleLayout, EngageMMessage msg)
	{
		if (chat != null) {
			if (chat.isGroup) {
				TextView tv =  bubbleLayout.findViewById(R.id.sender_name_txt);
				tv.setVisibility(View.VISIBLE);
				MAConversationCache.getInstance();
				if(MAConversationCache.colorTable.containsKey(msg.sender)) {
					MAConversationCache.getInstance();
					tv.setTextColor(((Integer) MAConversationCache.colorTable.get(msg.sender)).intValue());
				}
				else
				{
					tv.setTextColor(context.getResources().getColor(R.color.blue_about));
				}
				if (msg.sender != null && (msg.sender.equals(Engage.felixId))) {
					tv.setText(context.getString(R.string.you_txt));
					tv.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
				}
				else if (msg.fromUserName.length() > 0) {

					String userName = msg.fromUserName;
					String splitted = null;
					int i = userName.indexOf(" ");
					if (i != -1)
						splitted = userName.substring(0, i);
					else
						splitted = userName;
					
					tv.setText(splitted);
				}
				else {
					tv.setText(context.getResources().getString(android.R.string.unknownName));
				}
			}
			else
				bubbleLayout.findViewById(R.id.sender_name_txt).setVisibility(View.GONE);
		}
		else
			bubbleLayout.findViewById(R.id.sender_name_txt).setVisibility(View.GONE);

	}

	private void setTimeText(View bubbleLayout, long messageTime)
	{
		TextView timetv = bubbleLayout.findViewById(R.id.time_txt);
		timetv.setText(TimeUtility.formatMessegeTime(messageTime));
	}

	private void showFileInfo(EngageMMessage msg, View bubbleLayout)
	{
		try
		{
			// Video, image and audio files have their own previews, so the generic file row is
			// hidden for them. A null contentType falls through to the generic row.
			if(msg.mfile.contentType !=null && msg.mfile.contentType.startsWith("video"))
			{
				bubbleLayout.findViewById(R.id.file_layout).setVisibility(View.GONE);
				return;
			}
			else if(msg.mfile.contentType !=null && msg.mfile.contentType.startsWith("image"))
			{
				bubbleLayout.findViewById(R.id.file_layout).setVisibility(View.GONE);
				return;
			}
			else if(msg.mfile.contentType !=null && msg.mfile.contentType.startsWith("audio"))
			{
				bubbleLayout.findViewById(R.id.file_layout).setVisibility(View.GONE);
				return;
			}
			bubbleLayout.findViewById(R.id.file_layout).setVisibility(View.VISIBLE);
			bubbleLayout.findViewById(R.id.file_name_txt).setVisibility(View.VISIBLE);
			String fileSize = FileUtility.getFileSize(msg.mfile.size);
			((TextView)(bubbleLayout.findViewById(R.id.file_name_txt))).setText(msg.mfile.name);
			// A null size string hides the size label instead of showing "()".
			if (fileSize != null)
			{
				((TextView)(bubbleLayout.findViewById(R.id.file_size_txt))).setText("(" + fileSize + ")");
				bubbleLayout.findViewById(R.id.file_size_txt).setVisibility(View.VISIBLE);
			}
			else
			{
				bubbleLayout.findViewById(R.id.file_size_txt).setVisibility(View.GONE);
			}
		}
		catch(Exception e){}
	}

    private void playAudioMessage(View bubbleLayout, EngageMMessage nextMessage, int i) {
		// The message, view and bubble type are kept in fields so that later playback callbacks
		// act on this bubble.
		currentMessage=nextMessage;
		contentView = bubbleLayout;

		waveFormView = bubbleLayout.findViewById(R.id.waveView);
		waveFormView.setVisibility(View.VISIBLE);
		attachmentImageView = contentView.findViewById(R.id.attachment_preview);
		waveFormView.setVisibility(View.VISIBLE);
		attachmentImageView.setVisibility(View.GONE);

		audioPlayButton=contentView.findViewById(R.id.audio_play_btn);
        bubbleType=i;

        try {
            File playerFile = new File(nextMessage.mfile.localStorageDownloadedPath);
            // The downloaded file is decrypted first, and playback uses the returned path rather
            // than the stored one.
            File decFile=new File(FileUtility.dycripFile(playerFile,context));
            decFile.exists();
            Uri mUri=null;
            if (Build.VERSION.SDK_INT > 23) {
                mUri = Utility.getFileProvider(context,decFile);
			} else {
                mUri = Uri.fromFile(decFile);
            }

			// Any running playback timer is stopped before a new track starts.
			if(playbackTimer!= null)
			{
				playbackTimer.purge();
				playbackTimer.cancel();
			}
			if (mediaPlayer==null) {
				mediaPlayer=new MediaPlayer();
            }else {
				// The previous player is released before a new one is created, so only one
				// MediaPlayer holds audio resources at a time.
				mediaPlayer.release();
				mediaPlayer=null;
                mediaPlayer=new MediaPlayer();
            }

			mediaPlayer.setDataSource(context,mUri);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.start();

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.seekTo(currentMessage.playtime);
					link(mp);
				}});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudioPlay(false);
				}
			});



        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    @Override
	public void ImageAvailableFor(ModelDataHolder avail, Drawable img)
	{
		// Only holders of type -1 are handled here.
		if(avail==null || avail.type!= -1)
			return;
		MAColleaguesCache.getInstance();
		if(MAColleaguesCache.colleaguesList!= null && MAColleaguesCache.getInstance().colleaguesList.size() > 0)
		{
			// When the colleague cache is non-empty and an id is given, the method returns here
			// even if no colleague matches, so otherAssociatedId is not checked.
			if(avail.id!= null)
			{
				MAColleaguesCache.getInstance();
				EngageUser usr = MAColleaguesCache.getInstance().getColleague(avail.id);
				if(usr !=null)
				{
					usr.profileImage = img;
					
					// The current user's own object is kept in step with the cached copy.
					if(usr.id.equals(Engage.felixId))
					{
						if(Engage.myUser != null)
						{
							Engage.myUser.profileImage = img;
						}
					}

					this.notifyDataSetChanged();
				}
				return;
			}
		}
			
		if(avail.otherAssociatedId!= null)
		{
			MAConversationCache.getInstance();
			MConversation chat = (MConversation) MAConversationCache.getInstance().master.get(avail.otherAssociatedId);
			
			
			// Only one-to-one conversations hold a profile image.
			if(chat!= null && !(chat.isGroup))
			{
				((SingleUserConversation)chat).profileImage = img;

				this.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void OnDownloadCancel()
	{
		Log.d(TAG, "OnDownloadCancel() BEGIN");
		refreshMessageList();
		Log.d(TAG, "OnDownloadCancel() END");
	}
	
	@Override
	public void OnDownloadFailure(String errorcode)
	{
		Log.d(TAG, "OnDownloadFailure() BEGIN");
		
		// "1003" is matched exactly and "3" ignoring case. Every other code only refreshes the
		// list. A null errorcode throws here.
		if(errorcode.equals("1003"))
		{
			Message m = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
			handler.sendMessage(m);
		}
		else if(errorcode.equalsIgnoreCase("3"))
		{
			Message m = handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception));
			handler.sendMessage(m);
		}
		refreshMessageList();
		Log.d(TAG, "OnDownloadFailure() END");
	}
	
	@Override
	public void OnDownloadSuccess()
	{
		Log.d(TAG, "OnDownloadSuccess() BEGIN");
		refreshMessageList();
		Log.d(TAG, "OnDownloadSuccess() END");
	}
	
	//IFileUploadListener methods
	@Override
	public void OnUploadCancel()
	{
		Log.d(TAG, "OnUploadCancel(): BEGIN");
		refreshMessageList();
		Log.d(TAG, "OnUploadCancel(): END");
	}
	
	@Override
	public void OnUploadFailure(String errorcode)
	{
		Log.d(TAG, "OnUploadFailure(): BEGIN");
		refreshMessageList();
		Log.d(TAG, "OnUploadFailure(): END");
	}
	@Override
	public void OnUploadStarted(Object requester, Object obj)
	{
		// requester must be a ThreadTask whose transaction extraInfo is the EngageMMessage, and
		// obj must be an Integer view id. The message keeps the task and view id so the bubble can
		// be tied to the upload.
		ThreadTask task = (ThreadTask) requester;
		EngageMMessage msg = (EngageMMessage)task.threadModel.getTransaction().extraInfo;
		int viewid = ((Integer) obj).intValue();
		msg.mfile.fileUploadStatus = 1;
		msg.viewId = viewid;
		msg.task = task;
		refreshMessageList();
	}
	@Override
	public void OnUploadSuccess(Object obj)
	{
		Log.d(TAG, "OnUploadSuccess(): BEGIN");
		// No list refresh happens on success.
		Log.d(TAG, "OnUploadSuccess(): END");
	}


	protected DownloadTransaction getDownloadFileTransaction(EngageMMessage msg, SoftReference adapter, boolean fileInfo)
	{
		// Directory order is the temp path, then the downloaded path. Only the fifth flag varies,
		// carrying fileInfo.
		String[] dirPaths = { sdcard_docs_temp_path, sdcard_docs_downloaded_path };
		boolean[] flags = { false, false, true, false, fileInfo };
		// The adapter is passed as a SoftReference, so the download does not hold it strongly.
		Object[] downloadInfo = new Object[] { msg, adapter};

		DownloadTransaction transaction = new DownloadTransaction(284, dirPaths, fileDownloadListener, downloadInfo, flags);
		return transaction;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	public IFileUploadListener getAdapterContext() 
	{
		return fileUploadListener;
	}

	public void clearToBeDeleteMessage() {
		selectedMessages.clear();
	}

	public void addToBeDeleteMessage(EngageMMessage mMessage) {
		selectedMessages.add(mMessage);
	}

	/**
	 * Returns the live list, so clearToBeDeleteMessage also empties what callers hold.
	 */
	public ArrayList getToBeDeleteMessage() {
		return selectedMessages;
	}

}
