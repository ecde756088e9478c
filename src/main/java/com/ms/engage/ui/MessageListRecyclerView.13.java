package com.ms.engage.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.R.ViewIds;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Adapter for a conversation's message rows; also receives file download, file upload and
 * image-availability callbacks.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

	private boolean	audioPlaying;

	private int				animationState;
	int selectedIndex ;
	protected MConversation			chat;
	/**
	 * Starts with capacity 1 and grows in steps of 100 elements.
	 */
	protected Vector				messageList				= new Vector<Object>(1, 100);

	Drawable						placeholderDrawable		= null;
	Handler handler;
	EmptyRecyclerView mRecyclerView;
	protected Context context;
	protected String					sdcard_docs_downloaded_path;

	/**
	 * Static, so timer ids stay distinct across every adapter instance.
	 */
	public static int 				timerCounter;

	private LinearLayoutManager layoutManager;

	private ArrayList toBeDeletedMessages;

	interface EffectAnimationListener {
		void playEffectAnimation(String effect);
	}

	public class RightChatItemHolder extends RecyclerView.ViewHolder {
		TextView messageText, timeText, bottomText, ackCountText;
		LinearLayout ackVisibilityLayout,ackNoteLayout,ackLayout, failVisibilityLayout;
		ImageView acknowledgeImage;
		CheckBox checkBox;
		CardView bubbleLayout;
		LinearLayout  importantNotesLayout;
		View rootView;
		TextView replayButton,ackTimeText;
		public RightChatItemHolder(View itemView) {
			super(itemView);
			rootView= itemView;
			messageText= itemView.findViewById(ViewIds.right_msg_txt);
			timeText= itemView.findViewById(ViewIds.right_time_txt);
			bottomText= itemView.findViewById(ViewIds.right_txt_bottom);
			ackCountText= itemView.findViewById(ViewIds.right_ack_count_text);
			ackVisibilityLayout= itemView.findViewById(ViewIds.right_ack_visibility_layout);
			ImageView failImg=itemView.findViewById(ViewIds.right_fail_msg);
			ackNoteLayout=itemView.findViewById(ViewIds.right_lyt_ack_note);
			ackLayout=itemView.findViewById(ViewIds.right_ack_layout);
			failVisibilityLayout=itemView.findViewById(ViewIds.right_fail_visibility_layout);
			acknowledgeImage=itemView.findViewById(ViewIds.right_acknowledge);
			checkBox=itemView.findViewById(ViewIds.right_chat_check);
			bubbleLayout=itemView.findViewById(ViewIds.right_bubble_main_layout);
			importantNotesLayout= itemView.findViewById(ViewIds.right_chat_important_notes);
			ackTimeText=(TextView) itemView.findViewById(ViewIds.right_ack_time);
			replayButton=itemView.findViewById(ViewIds.replay_right_btn);
			Drawable drawable = AppCompatResources.getDrawable(itemView.getContext(),R.drawable.ic_replay_black_18dp);
			// SRC_ATOP tints only the icon's opaque pixels with the theme color.
			drawable.setColorFilter(new PorterDuffColorFilter(itemView.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
			replayButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}

	public class IntegrationItemHolder extends RecyclerView.ViewHolder {
		LinearLayout bubbleLayout;
		TextView timeText;
		TextView messageText;
		SimpleDraweeView profileImage;
		LinearLayout innerLayout;
		ImageView arrowImage;
		TextView senderNameText;
		CheckBox checkBox;
		View rootView;
		CardView bubbleInnerLayout;
		public IntegrationItemHolder(View itemView){
			super(itemView);
			rootView=itemView;
			bubbleLayout=  itemView.findViewById(ViewIds.chat_bubble_integration);
			timeText=  itemView.findViewById(ViewIds.time_txt);
			messageText=  itemView.findViewById(ViewIds.msg_txt);
			profileImage=  itemView.findViewById(ViewIds.profile_image);
			innerLayout=  itemView.findViewById(ViewIds.integration_inner_layout);
			arrowImage=  itemView.findViewById(ViewIds.arrow_img);
			senderNameText=  itemView.findViewById(ViewIds.sender_name_txt);
			checkBox=  itemView.findViewById(ViewIds.integration_check);
			bubbleInnerLayout=  itemView.findViewById(ViewIds.integration_bubble_inner_layout);

		}
	}

	public class SystemItemHolder extends RecyclerView.ViewHolder {
		RelativeLayout infoLayout;
		TextView timeText;
		TextView messageText;
		CheckBox selectCheckBox;
		View rootView;
		public SystemItemHolder(View itemView){
			super(itemView);
			infoLayout= itemView.findViewById(ViewIds.chat_system_msg_info_main);
			timeText= itemView.findViewById(ViewIds.time_txt);
			messageText= itemView.findViewById(ViewIds.system_msg_txt);
			selectCheckBox= itemView.findViewById(ViewIds.system_check);
			rootView=itemView;
		}
	}

	/**
	 * Counts down a self-deleting message and shows the time left in textView. The view may be
	 * recycled, so each tick and finish first checks that this timer still owns it.
	 */
	private class MessageCountDownTimer extends CountDownTimer {
		int timerId;
		EngageMMessage message;
		TextView textView;
		View view;
		int position=0;

		public MessageCountDownTimer(long timeInMillis, long secs, TextView textView, EngageMMessage message, View view, int position) {
			super(timeInMillis, secs);
			this.textView = textView;
			// A new id per timer lets a newer timer on the same text view take over from an older
			// one.
			timerId = ++timerCounter;
			// The tag marks this timer as the text view's current owner; older timers see a
			// different id and stop acting.
			this.textView.setTag(this);
			this.message = message;
			this.view = view;
			this.position = position;
		}

		@Override
		public void onFinish() {
			// Only the timer currently bound to the text view may act
			if (textView.getTag() == null || ((MessageCountDownTimer) textView.getTag()).timerId != timerId)
				return;

			// The message has expired, so it is dropped from the pending-deletion list before the
			// handler is told.
			if (toBeDeletedMessages.contains(message)) {
				toBeDeletedMessages.remove(message);
				sendHandlerMessage();
			}

			// Clearing the tag makes any later tick or finish on this view return early.
			textView.setTag(null);
			message.countDownTime = 0;
			message.isDeleted = true;
			chat.convers.remove(message.id);
			MAConversationCache.getInstance().cleanMessageFromDB(((MModel) chat).id, ((MModel) message).id);

			// Fetched at finish time so the visible range reflects the current scroll position.
			layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

			int firstPosition = layoutManager.findFirstVisibleItemPosition();
			int lastPosition = layoutManager.findLastVisibleItemPosition();

			// Only a row that is on screen gets the fade-out. Otherwise the message is removed at
			// once and the whole list refreshes.
			if (view != null && firstPosition <= position && lastPosition >= position ) {
				Animation animation = AnimationUtils.loadAnimation(context,R.anim.fade_out);
				animation.setDuration(1000);
				// The removal runs after the animation's 1000 ms duration, so the fade finishes
				// before the row disappears.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						animationState = position;
						try {
							chat.convers.remove(message);
							messageList.remove(message);
							view.setVisibility(View.GONE);
							resetAllAudioFlag();
							notifyItemRemoved(animationState);
							messageList.remove(message);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}, animation.getDuration());
				view.startAnimation(animation);
			}else{
				animationState = position;
				chat.convers.remove(message);
				messageList.remove(message);
				notifyDataSetChangedSafely();
			}

			try {
				// Deleting the downloaded attachment is best effort; any failure, including a
				// message with no file, is ignored.
				File file= FileUtility.getFile(context,sdcard_docs_downloaded_path, message.mfile.name);
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
			}



				SQLiteDatabase db = null ;
				try {
					db = new DBManager(context).getWritableDatabase();
					MAMessagesTable.deleteRecord(db, ((MModel) message.conv).id, message.id);
					chat.convers.remove(((MModel) message).id);
				} catch (Exception exp) {
					exp.printStackTrace();
				}finally {
					if(db != null){
					db.close();
					}
				}
		}

		@Override
		public void onTick(long millis) {
			if (textView.getTag() == null || ((MessageCountDownTimer) textView.getTag()).timerId != timerId)
				return;
			long secs = millis/1000;
			// Shows minutes and seconds; for example, 125000 ms gives 125 s, shown as "02:05".
			textView.setText(String.format("%02d:%02d", secs/60, secs%60));
			// Keeps the remaining milliseconds on the message.
			message.countDownTime = millis;
		}
	}
}
