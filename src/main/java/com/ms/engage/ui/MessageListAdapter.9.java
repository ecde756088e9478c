package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.exoplyer2.EventLogger;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener {

 	private LayoutTransition layoutTransition;
 	Timer playbackTimer;
 	EngageMMessage currentMessage;
 	MediaPlayer mediaPlayer;
 	int bubbleType;
 	ImageView audioPlayButton;
 	CustomImageView attachmentImageView;
 	private WaveFormView waveFormView;
	public static int timerCounter;

	@Override
	public void onFileOpened(){

	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		// no-op
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		// no-op
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		// no-op
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {
		// no-op
	}

	private static SimpleExoPlayer exoPlayer;
	private DefaultTrackSelector trackSelector;
	private EventLogger eventLogger;

	public void redirectToWeb(EngageMMessage m) {
		Intent i = new Intent(context, MAWebView.class);
		i.putExtra("url", m.integrationMessage.integrationUrl);
		i.putExtra("title", m.integrationMessage.externalUserName);
		i.putExtra("isRefresh", false);
		context.startActivity(i);
		// The flag is set only if the base activity instance is still referenced.
		if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
			((BaseActivity)BaseActivity.baseIntsance.get()).isActivityPerformed=true;
	}
	/**
	 * exoPlayer is static, so this releases the player for every adapter instance. It also clears
	 * the playing flag of the message that was using it.
	 */
	public void releasePlayer() {
		if (exoPlayer != null) {
			exoPlayer.release();
			exoPlayer = null;
			trackSelector = null;
			eventLogger = null;
		}
		if (currentMessage2 != null){
			Log.e("engage message", currentMessage2.toString());
			currentMessage2.isPlaying = 0;
			currentMessage2 = null;
		}
	}

	EngageMMessage currentMessage2;
	protected Vector messageList = new Vector(1, 100);
	protected Context context;
	protected int[] layouts;
	protected MConversation chat;
	boolean selectionMode = false;
	ListView listView;
	protected View.OnClickListener clickListener;
	protected Activity activity;
	protected Handler handler;
	protected IFileDownloadListener fileDownloadListener;
	protected IFileUploadListener fileUploadListener;
	protected ICacheModifiedListener cacheListener;
	protected LayoutInflater inflater;
	private SoftReference notifierRef = null;
	public HashMap ackRequestedMap;
	protected String sdcard_docs_downloaded_path;
	protected int ATTACHMENT_IMAGE_MAX_WIDTH;
	ArrayList selectedMessages;
	String chatMode="";

	public MessageListAdapter(ListView listview, Context cntx, MConversation chat, int[] layouts, View.OnClickListener clickListener, Activity activity, Handler handler) {


		this.chat = chat;
        // messageList holds its own copy of the conversation's elements. Later changes to
        // chat.convers show up only after setData.
        this.messageList.addAll(chat.convers);

		this.context = cntx;
		this.layouts = layouts;
		this.listView = listview;

		this.clickListener = clickListener;
		this.activity = activity;
		this.handler = handler;

		this.fileDownloadListener = this;
		this.fileUploadListener = this;
		// The activity must implement ICacheModifiedListener, or this cast throws.
		this.cacheListener = (ICacheModifiedListener) activity;

		inflater = LayoutInflater.from(cntx);
		// A non-null activity must be an MAComposeScreen. Its pending video attachments are
		// cleared for the new adapter.
		if(this.activity != null)
			((MAComposeScreen)this.activity).videoAttchmentsList.clear();

		notifierRef = new SoftReference(this);
		ackRequestedMap = new HashMap();
	}

	public void clean() {

	}

	protected void resetAllAudioFlag() {
		Log.d("Reset audio flag", "true");

		// Every element must be an EngageMMessage, or this cast throws.
		for(MMessage mMessage : (Vector<MMessage>) messageList){
			EngageMMessage engageMMessage = (EngageMMessage) mMessage;
			engageMMessage.isPlaying = 0;
			engageMMessage.playtime = 0;
		}

		releasePlayer();
	}

	public void setAckBottomMessage(View rowView,EngageMMessage msg,View view,int position){
		String msgTxt=Utility.decodeTags(msg.toString());
		TextView txtBottom=(TextView)view.findViewById(R.id.txt_bottom);
		TextView msgTextTxt=(TextView)view.findViewById(R.id.msg_txt);
		View separator=(View)view.findViewById(R.id.separator);
		// The "recipients" footer applies only when the user has acked a non-zero ack type on
		// someone else's message. Type 3 shows the footer. Types 1 and 2 stretch the text to full
		// width.
		if(msg.haveIAcked && msg.messageAckType != 0 && !(msg.sender.equals(Engage.felixId))) {
			msgTextTxt.setMaxLines(2);
			if(msg.messageAckType == 3){
				txtBottom.setVisibility(View.VISIBLE);
				txtBottom.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
				adjustMessageWidth(rowView,msg,view);
				// The separator shows only when there is decoded text and the type is not 16.
				if(msgTxt != null && msgTxt.length() != 0 && msg.type != 16)
					separator.setVisibility(View.VISIBLE);
				else
					separator.setVisibility(View.GONE);
			}else if(msg.messageAckType == 1){
				rowView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LayoutParams.MATCH_PARENT;
				txtBottom.setVisibility(View.GONE);
				separator.setVisibility(View.GONE);
			}else if(msg.messageAckType == 2){
				rowView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LayoutParams.MATCH_PARENT;
				txtBottom.setVisibility(View.GONE);
				separator.setVisibility(View.GONE);
			}
		}else if((msg.messageAckType == 3)){
			txtBottom.setVisibility(View.VISIBLE);
			txtBottom.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
			adjustMessageWidth(rowView,msg,view);
			msgTextTxt.setMaxLines(2);
			if(msgTxt != null && msgTxt.length() != 0 && msg.type != 16)
				separator.setVisibility(View.VISIBLE);
			else
				separator.setVisibility(View.GONE);
		}else{
			txtBottom.setVisibility(View.GONE);
			msgTextTxt.setMaxLines(3);
			separator.setVisibility(View.GONE);
		}
	}
	public void setData(MConversation chat) {
		resetAllAudioFlag();
		releasePlayer();
		this.chat  = null;
		this.chat  = chat;
		if (this.messageList == null) {
			this.messageList = new Vector();
		}
		messageList.clear();
		messageList.addAll(chat.convers);
		notifyDataSetChanged();
	}


	public void setIsDeleted(boolean select) {
		selectionMode = select;
	}

	protected void showEnterInitailsDialog(final View view, final EngageMMessage m){
		if(!m.haveIAcked) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.enter_initials_view_dialog_layout);
			dialog.setCanceledOnTouchOutside(true);

			final EditText etInitialsView = (EditText)dialog.findViewById(R.id.add_initials_view);
			etInitialsView.setHint(R.string.str_enter_initials);
			// Filters run in array order. Non-letters are removed first, then the rest is
			// upper-cased, then it is cut to 2 chars. For example, typing "a1b" yields "AB".
			etInitialsView.setFilters(new InputFilter[] {
					new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							boolean keepOriginal = true;
							StringBuilder sb = new StringBuilder(end - start);
							for (int i = start; i < end; i++) {
								char c = source.charAt(i);
								if (isCharAllowed(c))
									sb.append(c);
								else
									keepOriginal = false;}
							// Returning null tells the framework to accept the input unchanged.
							if (keepOriginal)
								return null;
							else {
								if (source instanceof Spanned) {
									SpannableString sp = new SpannableString(sb);
									TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
									return sp;
								} else {
									return sb;
								}
							}
						}

						private boolean isCharAllowed(char c) {
							return Character.isLetter(c);
						}
					}, new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)
			});
			final TextView txtSenderName = (TextView)dialog.findViewById(R.id.sender_name_txt);
			EngageUser senderUser = null;
			if(MAConversationCache.getInstance().colorTable.containsKey(m.sender))
				txtSenderName.setTextColor((Integer)(MAConversationCache.getInstance().colorTable.get(m.sender)));
			else
				txtSenderName.setTextColor(context.getResources().getColor(R.color.blue_about));
			// This must come after the colour-table lookup, because it overrides that colour for
			// the user's own messages.
			if(m.sender != null && m.sender.equals(Engage.felixId)){
				txtSenderName.setText(context.getString(R.string.you_txt));
				txtSenderName.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
			}else if(m.fromUserName.length() > 0){
				int spaceIndex = m.fromUserName.indexOf(" ");
				txtSenderName.setText((spaceIndex != -1) ? m.fromUserName.substring(0, spaceIndex) : m.fromUserName);
			}else
				txtSenderName.setText(context.getResources().getString(android.R.string.unknownName));

			if(m.sender != null){
				if(m.sender.equals(Engage.felixId)){
					senderUser = Engage.myUser;
				}
				else{
					senderUser = MAColleaguesCache.getInstance().getColleague(m.sender);
				}
			}
			final SimpleDraweeView profileImage = (SimpleDraweeView) dialog.findViewById(R.id.profile_image);
			profileImage.setVisibility(View.VISIBLE);
			if(senderUser != null) {
				profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context,senderUser));
				if(senderUser.hasDefaultPhoto) {
					profileImage.setImageURI(Uri.EMPTY);
				}else if (senderUser.imageUrl != null){
					profileImage.setImageURI(senderUser.imageUrl.replaceAll(" ", "%20"));
				}else{
					profileImage.setImageURI(Uri.EMPTY);
				}
			} else {
				// An unknown sender is added to the master colleague cache, so later lookups find
				// it.
				EngageUser tempUser  = new EngageUser(m.sender, m.fromUserName);
				MAColleaguesCache.getInstance().addColleaguetoMaster(tempUser);
				profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context,tempUser));
				if(m.senderImageUrl!=null) {
					tempUser.imageUrl = m.senderImageUrl;
					if (Utility.isDefaultPhoto(m.senderImageUrl))
						profileImage.setImageURI(Uri.EMPTY);
					else
						profileImage.setImageURI(Uri.parse(m.senderImageUrl = m.senderImageUrl.replaceAll(" ", "%20")));
				}else{
					profileImage.setImageURI(Uri.EMPTY);
				}
			}
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();
			// The listener is attached after show(). Whenever the field gains focus, the soft
			// keyboard is forced visible.
			etInitialsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);;
					}
				}
			});
			etInitialsView.addTextChangedListener(new InitialsTextWatcher(etInitialsView, view, m, dialog));
		}
	}

	@Override
	public EngageMMessage getItem(int position) {
		return (EngageMMessage) this.messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever rows are added or removed.
		return position;
	}

	/**
	 * When notReleaseMsg is true, currentMessage keeps its isPlaying flag. Only the views and
	 * player are reset.
	 */
	public void stopAudioPlay(boolean notReleaseMsg){
		if(waveFormView != null) {
			waveFormView.setVisibility(View.INVISIBLE);
			waveFormView = null;
		}
		// Right-hand bubbles use the white play icon. Others use grey, and their wave is tinted
		// orange below.
		if(audioPlayButton != null)
			if(bubbleType == R.id.right_chat_bubble)
				audioPlayButton.setImageResource(R.drawable.play_white);
			else
				audioPlayButton.setImageResource(R.drawable.play_grey);
		if(attachmentImageView != null) {
			if (bubbleType == R.id.right_chat_bubble){
				attachmentImageView.setImageResource(R.drawable.small_wave);
				attachmentImageView.clearColorFilter();
			}else{
				attachmentImageView.setImageResource(R.drawable.small_wave);
				attachmentImageView.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
			}
			attachmentImageView.setVisibility(View.VISIBLE);
			attachmentImageView = null;
		}
		// stop and reset run only while playing, but release always runs.
		if(mediaPlayer != null){
			if( mediaPlayer.isPlaying() ) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(playbackTimer != null) {
			playbackTimer.purge();
			playbackTimer.cancel();
		}
		if(!notReleaseMsg)
			if(currentMessage != null)
				currentMessage.isPlaying = 0;
			
	}
	
	/**
	 * Group chats use the team settings. All other chats use the private settings.
	 */
	public void updateSettings(){
		if(chat.isGroup)
			chatMode = Engage.teamChatSettings;
		else
			chatMode = Engage.privateChatSettings;
		
	}
	
	/**
	 * This always returns true.
	 */
	public boolean isDownloadMapEmpty(){
		boolean isEmpty = true;
		return isEmpty;
	}

	@Override
	public void ImageAvailableFor(final ModelDataHolder holder, String localUrl) {

		// Only holders of type -100 are handled. They map to document previews in DocsCache.
		if(holder != null && holder.type == -100){
			MFile file = (MFile) DocsCache.masterDocsList.get(holder.id);
			if(file != null && localUrl != null){
				int size = ATTACHMENT_IMAGE_MAX_WIDTH;
				// The image is decoded and then scaled to an ATTACHMENT_IMAGE_MAX_WIDTH square.
				// The decoded bitmap is recycled once the scaled copy is made.
				Bitmap bm = FileUtility.decodeFile(localUrl, size, size);
				if(bm != null){
					Bitmap tempBm =	FileUtility.createScaledBitmap(bm, size, size);
					file.previewImage = new BitmapDrawable(context.getResources(), tempBm);
					bm.recycle();
					notifyDataSetChanged();
				}
			}
		}
	}
	private class MessageCountDownTimer extends CountDownTimer {
		TextView textView;
		int timerId;
		int position = 0;
		EngageMMessage message;
		View view;
		public MessageCountDownTimer(long startTime, long interval, TextView tv, EngageMMessage message,View view,int position) {
			super(startTime, interval);
			this.textView = tv;
			// The static counter is shared by every adapter, so each new timer gets a higher id
			// than any earlier one.
			timerId = ++timerCounter;
			tv.setTag(this);
			this.message = message;
			this.view = view;
			this.position = position;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Rows are recycled, so a TextView can be re-tagged by a newer timer. Only the timer
			// whose id matches the current tag writes to the view. Older timers keep ticking but
			// do nothing.
			if(textView.getTag()!=null &&((MessageCountDownTimer)textView.getTag()).timerId==timerId) {
				// For example, 125000 ms left gives 2 min and 5 s, shown as "02:05". Minutes are
				// not capped at 59, so 3700000 ms shows "61:40".
				long mins = millisUntilFinished/1000/60;
				long sec = (millisUntilFinished/1000)%60;
				textView.setText(String.format("%02d:%02d",mins,sec));
				message.countDownTime = millisUntilFinished;
			}
		}

		@Override
		public void onFinish() {

			// The same ownership check applies here, so a superseded timer never deletes the
			// message.
			if(textView.getTag()!=null && ((MessageCountDownTimer)textView.getTag()).timerId==timerId) {
				// The message is dropped from the selection before it is deleted, so the selection
				// never holds a message that is gone.
				if (selectedMessages.contains(message)) {
					selectedMessages.remove(message);
					postRefresh(MessageListAdapter.this);
				}
				textView.setTag(null);
				message.countDownTime = 0;
				message.isDeleted = true;
				// The message is removed from the conversation, then from the cache's storage,
				// then from the messages table below.
				chat.convers.remove(message.id);
				MAConversationCache.getInstance().cleanMessageFromDB(((MModel) chat).id, message.id);

				int pos_first = listView.getFirstVisiblePosition();
				int pos_last = listView.getLastVisiblePosition();

				// The fade runs only when the row is on screen. Otherwise the list refreshes at
				// once and scrolls to the message's old index.
				if (view != null && pos_first <= position && pos_last >= position) {
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
					anim.setDuration(500);

					// refresh the list and animate the remaining rows once the fade-out has finished
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run(){
							notifyDataSetChanged();
							try{
								animateChildTops(MessageListAdapter.this, listView, view);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}, anim.getDuration());

					view.startAnimation(anim);

				} else {
					notifyDataSetChanged();

					int index = 0;
					// When indexOf returns -1, index stays 0 and the list scrolls to the top.
					int deletedMessageIndex = chat.indexOf(message);
					if (deletedMessageIndex > -1)
						index = deletedMessageIndex;
					if (index > messageList.size())
						index = messageList.size() - 1;
					listView.setSelection(index);
				}
				// Any failure here, including a message without a file, is swallowed so the
				// database delete below still runs.
				try {
					File f = FileUtility.getFile(context, sdcard_docs_downloaded_path, message.mfile.name);
					if (f.exists()) {
						f.delete();
					}
				} catch (Exception ex) {

				}
				// The database is closed in finally, even when deleteRecord throws.
				SQLiteDatabase db = null;
				try {
					DBManager dbManager = new DBManager(context);
					db = dbManager.getWritableDatabase();
					MAMessagesTable.deleteRecord(db, ((MModel) message.conv).id, message.id);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (db != null)
						db.close();
				}
			}
		}
	}
	
}
