package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToast;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.model.MConversation;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener {

	protected static final String TAG;

	MediaPlayer mediaPlayer;
	ListView listView;
	protected Activity activity;
	protected MConversation chat;
	private LayoutTransition layoutTransition;
	public View currentView;
	Timer playbackTimer;
	protected Context context;
	protected Handler handler;

	/**
	 * This field is static, so every adapter shares one player. Releasing it here stops playback
	 * started from any instance.
	 */
	private static SimpleExoPlayer exoPlayer = null;
	EngageMMessage currentMessage2;
	int selectedPosition;

	int bubbleType;
	protected ICacheModifiedListener cacheListener;

	Rect visibleRect;

	/**
	 * Returns how much of the current view is visible, in percent.
	 */
	public int getVisibilityPercents() {
		// A new Rect is made on every call, so no earlier result can leak into this one.
		visibleRect = new Rect();
		currentView.getLocalVisibleRect(visibleRect);
		final int height = currentView.getHeight();
		if (visibleRect.top > 0) {
			// The top edge is clipped here. With a height of 200 and a visible top of 50, the
			// result is (200 - 50) * 100 / 200 = 75.
			return (height - visibleRect.top) * 100 / height;
		} else if (visibleRect.bottom > 0 && visibleRect.bottom < height) {
			// The bottom edge is clipped here. With a height of 200 and a visible bottom of 120,
			// the result is 120 * 100 / 200 = 60.
			return visibleRect.bottom * 100 / height;
		}
		return 100;
	}

	@Override
	public MResponse gotResponse(final HashMap map) {
		// Only a map with a "200" key is handled. The body under that key is taken as the URL to
		// play.
		if (map.containsKey("200")) {
			String responseCode = new StringBuilder("").append(map.get("response_code")).toString();
			Log.d("Streaming got response", "Response from server--" + responseCode);
			String status = FileUtility.getStatus(responseCode);
			Log.d("StreamingViewOld", "info " + responseCode);
			if (status.equals("304")) {
				FileUtility.getJSONValue(responseCode, "info");
			} else {
				final String body = new StringBuilder("").append(map.get("200")).toString();
				if (body == null || body.length() == 0) {
					if (currentMessage2 != null) {
						currentMessage2.isPlaying = 0;
					}
					notifyDataSetChanged();
				} else {
					// Any existing player is released before a new one is prepared, so that at
					// most one player is alive.
					if (exoPlayer != null) {
						exoPlayer.release();
						exoPlayer = null;
					}

					SimpleExoPlayerView playerView = ((SimpleExoPlayerView) currentView.findViewById(R.id.player_view));
					// Preparing is posted to the view's queue. currentView is read again inside
					// the Runnable because it may have changed or been cleared before it runs.
					playerView.post(new Runnable() {
						@Override
						public void run() {
							if (currentView != null) {
								SimpleExoPlayerView playerView1 = ((SimpleExoPlayerView) currentView.findViewById(R.id.player_view));
								preparePlayer(playerView1, body, currentMessage2,true, currentView, true);
							}
						}
					});
				}

			}
		}
		return null;
	}

	protected void handleDownloadCancelFlow(final View view) {
		if(view.getTag() != null && view.getTag() instanceof EngageMMessage) {
			final EngageMMessage engageMessage = (EngageMMessage) view.getTag();
			TransactionQManager.getInstance().removeDownloadMessage(engageMessage);
		}
	}

	protected void handleDownloadFlow(final View view) {
		if ((view instanceof ImageView || view instanceof LinearLayout) && view.getTag() != null
				&& view.getTag() instanceof EngageMMessage) {
				// Transcript mode is turned off so that notifyDataSetChanged does not scroll the
				// list to the bottom. The first visible row is also saved in the compose screen's
				// index.
				this.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				if (this.listView != null) {
					((MAComposeScreen) this.activity).index = this.listView.getFirstVisiblePosition();
				}
				final EngageMMessage engageMessage = (EngageMMessage) view.getTag();
				if (Utility.isBoxStorageEnabled(context)) {
					if ((engageMessage.mfile) != null) {
						Intent intent = new Intent(context, MAWebView.class);
						String url = new StringBuilder("https://")
								.append(Engage.domain).append(".")
								.append(Engage.url).append("/mobile/files/box_viewer?file_id=")
								.append(engageMessage.mfile.id).toString();
						intent.putExtra("url", url);
						intent.putExtra("title", engageMessage.mfile.name);
						if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
							((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						MAToast.makeText(context, context.getResources()
								.getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
					}
				} else if (Utility.canStream(engageMessage.mfile)) {
					// A stream with no preview URL is not played. It is flagged so the row can
					// show its video-conversion state instead.
					if (engageMessage.mfile.docPreviewUrl != null && engageMessage.mfile.docPreviewUrl.length() != 0) {
						resetAllAudioFlag();
						selectedPosition = 2;
						Log.e("play start", "set");
						engageMessage.isPlaying = 1;
					} else {
						engageMessage.isVideoConversionShow = true;
					}
					notifyDataSetChanged();
				} else {
					final MFile file;
					// The entry in the master docs cache is reused so that download state is
					// shared. A message's own MFile is stored there when it is missing.
					MFile mfile = (MFile) DocsCache.masterDocsList.get(engageMessage.mfile.id);
					if (mfile == null) {
						mfile = engageMessage.mfile;
						DocsCache.masterDocsList.put(mfile.id, mfile);
					}
					file = mfile;
					if (file.contentType.startsWith("image")) {
						// Only an image that is already downloaded and has a view path opens
						// directly. All other images fall through and are queued for download.
						if (!(file.localStorageViewPath == null || file.localStorageViewPath.length() <= 0)) {
							if (file.isDownloaded) {
								if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
									((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
								FileUtility.openAttachmentWithFileFormat(file.localStorageViewPath, FileUtility.getExtentionOfFile(file.name), context, 0, null, file.contentType);
								return;
							}
						}
					}
					if (file.contentType != null && file.contentType.contains("audio")) {
						listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
						// Audio without a downloaded path is queued for download. A play tap only
						// takes effect once the file is on disk.
						if (file.localStorageDownloadedPath == null || file.localStorageDownloadedPath.isEmpty()) {
							if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
								((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
							final DownloadTransaction downloadTransaction = getDownloadFileTransaction(engageMessage,null,false);
							TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, this.chat);
						} else if (engageMessage.isPlaying == 1) {
							// The current position is read before the flags are reset and playback
							// stops, so a later resume can start from playtime.
							int time = 0;
							if (mediaPlayer != null) {
								time = mediaPlayer.getCurrentPosition();
							}
							// Resetting all flags first leaves the tapped message as the only one
							// marked with isPlaying.
							resetAllAudioFlag();
							engageMessage.isPlaying = 2;
							engageMessage.playtime = time;
							stopAudioPlay(true);
						} else if (engageMessage.isPlaying == 2) {
							engageMessage.isPlaying = 1;
						} else {
							resetAllAudioFlag();
							engageMessage.isPlaying = 1;
						}
						notifyDataSetChanged();
					} else {
						if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
							((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
						final DownloadTransaction downloadTransaction = getDownloadFileTransaction(engageMessage,null,false);
						TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, this.chat);
					}
				}
		}
	}

	protected void openGifImage(final Context context, final EngageMMessage engageMessage) {
		final Intent intent = ((MAComposeScreen) this.activity).getGifViewerIntent(this.context);
		intent.putExtra("name", "");
		intent.putExtra("image_url", engageMessage.toString());
		intent.putExtra("fromChat", true);
		if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
			((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
		this.context.startActivity(intent);
	}

	protected void handleUploadCancelFlow(final View view) {
		if(view.getTag() != null && view.getTag() instanceof EngageMMessage) {
			final EngageMMessage engageMessage = (EngageMMessage) view.getTag();
			TransactionQManager.getInstance().removeMessage(engageMessage);
		}
	}

	public void link(MediaPlayer mediaPlayer1) {
		// The Visualizer is bound to this player's audio session, so it only captures this
		// player's output.
		Visualizer visualizer = new Visualizer(mediaPlayer1.getAudioSessionId());
		visualizer.setScalingMode(Visualizer.SCALING_MODE_AS_PLAYED);
		// Android only allows setCaptureSize while the Visualizer is disabled, so it is switched
		// off first and back on afterwards.
		visualizer.setEnabled(false);
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
		visualizer.setEnabled(true);
		playbackTimer = new Timer();
		// This samples every 100 ms with no initial delay and keeps running until playbackTimer is
		// cancelled.
		playbackTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				byte[] bytes = new byte[Visualizer.getMaxCaptureRate()];
				visualizer.getFft(bytes);
				// The magnitude uses bytes 0 and 3 only, and is scaled by 150. For example, bytes
				// 3 and 4 give sqrt(9 + 16) = 5, which becomes 750.
				float dataitem = (float) Math.sqrt(Math.pow(bytes[0], 2) + Math.pow(bytes[3], 2));
				dataitem = 150 * dataitem;
				Message msg = new Message();
				msg.obj = dataitem;
				audioProgressHandler.sendMessage(msg);
			}
		}, 0, 100);
	}

	/**
	 * When Download id started this method is called.
	 */
	@Override
	public void onDownloadStarted(final Object taskObject, final Object viewId) {
		Log.d(TAG, "onDownloadStarted() BEGIN");

		// extraInfo must be an Object[] with the EngageMMessage at index 0. The task is kept on
		// the message.
		ThreadTask threadTask = (ThreadTask) taskObject;

		Object[] extraInfo1 = (Object[]) threadTask.threadModel.getTransaction().extraInfo;

		final EngageMMessage engageMessage = (EngageMMessage) extraInfo1[0];
		// fileDownloadStatus values used here are: 1 started, 2 success, 3 failure, 4 cancel and 5
		// opened.
		engageMessage.mfile.fileDownloadStatus = 1;
		engageMessage.viewId = (int) viewId;
		engageMessage.task = threadTask;
		this.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		sendHandlerMessage();
		Log.d(TAG, "onDownloadStarted() END");
	}

	/**
	 * When filedownload is handled this method is triggered
	 */
	@Override
	public void onFileHandled(Object extraInfo, final String httpStatusCode) {

		Log.d(TAG, "onFileHandled()  BEGIN");
		Object[] extraInfo1 = (Object[]) extraInfo;
		final EngageMMessage engageMessage = (EngageMMessage) extraInfo1[0];
		Log.d(TAG, "onFileHandled() engageMessage: " + engageMessage);
		if (httpStatusCode != null) {
			try {
				// A code that is not numeric is logged, and the rows are still refreshed below.
				int status = Integer.parseInt(httpStatusCode);
				if (status == 2) { // success
					Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
					engageMessage.mfile.fileDownloadStatus = 2;
					// Index 1 may hold a SoftReference to the row's image. The tag is set again so
					// that later taps resolve to this message.
					if (extraInfo1[1] != null) {
						SoftReference<CustomImageView> imageViewReference = (SoftReference<CustomImageView>) extraInfo1[1];
						if (imageViewReference != null && imageViewReference.get() != null) {
							CustomImageView imageView = imageViewReference.get();
							if (engageMessage.mfile != null) {
								imageView.setImageDrawable(engageMessage.mfile.previewImage);
							}
							imageView.setTag(engageMessage);
						}
					}

					if (engageMessage.conv != null) {
						if (engageMessage.conv.isGroup) {
							AnalyticsUtility.sendEventOnScreen("a_team_conversation","attachment","server_response_success","attachment_download_success");
						} else {
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation","attachment","server_response_success","attachment_download_success");
						}
					}

				}
				// Codes 1, 3 and 1003 all count as failure. Only 1003 (malformed URL) and 3 (SSL)
				// send a message to the handler.
				if (status == 3 || status == 1 || status == 1003) { // failure
					Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as failure ");
					engageMessage.mfile.fileDownloadStatus = 3;

					if (engageMessage.conv != null) {
						if (engageMessage.conv.isGroup) {
							AnalyticsUtility.sendEventOnScreen("a_team_conversation","attachment","server_response_failure","attachment_download_failure");
						} else {
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation","attachment","server_response_failure","attachment_download_failure");
						}
					}

					if (httpStatusCode.equals("1003")) {
						Message msg = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
						handler.sendMessage(msg);
					}
					else if(httpStatusCode.equalsIgnoreCase("3")) {
						Message msg = handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception));
						handler.sendMessage(msg);
					}
				}
				if (status == 4) { // cancel
					Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as cancel");
					engageMessage.mfile.fileDownloadStatus = 4;

				}
				if (status == 5) { // file opened
					Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as fileOpened");
					engageMessage.mfile.fileDownloadStatus = 5;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		sendHandlerMessage();

	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {

		// On failure fall back from the preview stream to videoUrl, then to the mobile URL
		if (selectedPosition == 2) {
			selectedPosition = 3;
			if (exoPlayer != null) {
				exoPlayer.release();
				exoPlayer = null;
			}
			if (currentMessage2 != null && currentMessage2.mfile != null && currentMessage2.mfile.videoUrl != null
					&& currentView != null) {
				SimpleExoPlayerView playerView = ((SimpleExoPlayerView) currentView.findViewById(R.id.player_view));
				preparePlayer(playerView, currentMessage2.mfile.videoUrl, currentMessage2, true,currentView, true);
			} else {
				if (currentMessage2 != null) {
					currentMessage2.isPlaying = 0;
				}
				notifyDataSetChanged();
			}
			Log.e(TAG, "onPlayerError: M3U8 fail to play ");
		} else if (selectedPosition == 3) {
			// At step 3, the server is asked to redirect videoMobileURL. A reply comes back
			// through gotResponse, which prepares the player with the returned body.
			selectedPosition = 4;

			if (currentMessage2 != null) {
				String msmobileURl = currentMessage2.mfile.videoMobileURL;
				if (msmobileURl != null && !msmobileURl.isEmpty()) {
					CommunicationManager comm = new CommunicationManager();
					comm.sendRequestForRedirection(currentMessage2.mfile.name,currentMessage2.mfile.contentType,msmobileURl,this);
				}
			} else {

				notifyDataSetChanged();
			}
		} else {
			// Past step 3 there is nothing left to try, so the player is released and the user is
			// told.
			MAToast.makeText(context, "Sorry, this video cannot be played", Toast.LENGTH_LONG);
			releasePlayer();
			notifyDataSetChanged();
			Log.e(TAG, "onPlayerError: fail in all case ");
		}


	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// When playback ends, the player is released and the rows are redrawn. When it is ready,
		// only the spinner is hidden.
		if (playbackState == Player.STATE_ENDED) {
			Log.d("player status change", "" + playbackState);
			releasePlayer();
			notifyDataSetChanged();
		} else if (currentView != null && playbackState == Player.STATE_READY) {
			currentView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
		}
	}

	/**
	 * When file upload is handled then this method is called
	 */
	@Override
	public void onUploadFileHandled(Object extraInfo, Object extraInfo2) {

		EngageMMessage engageMessage = (EngageMMessage) extraInfo;
		Log.d(TAG, "onUploadFileHandled() engageMessage: " + engageMessage);
		String httpStatusCode = (String) extraInfo2;

		if (engageMessage != null) {
			// Upload codes are "2" for success, "0" for failure and "3" for cancel. Any other code
			// still takes the failure path for analytics and ackStatus.
			if (httpStatusCode.equals("2")) { // success
				Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
				// When the upload status is already 3, success only sets ackStatus and the failure
				// status stays in place.
				if (engageMessage.mfile.fileUploadStatus == 3) {
					engageMessage.ackStatus = 1;
					engageMessage.mfile.fileUploadStatus = 3;
				} else {
					engageMessage.mfile.fileUploadStatus = 2;
					// On success, the timestamp is reset to the moment the upload finished.
					engageMessage.dateTime = System.currentTimeMillis();
					((MAComposeScreen) this.activity).sendFBEventForUploadFileSuccess();

					int messageAckType = engageMessage.messageAckType;
					String ackType = "";
					boolean haveIAcked = false;

					// Ack types 1, 3 and 5 map to "T", "D" and "R". Any other non-zero type marks
					// the message as acked but sends "false" and an empty ack type.
					if (messageAckType == 1) {
						ackType = "T";
						haveIAcked = true;
					} else if (messageAckType == 3) {
						ackType = "D";
						haveIAcked = true;
					} else if (messageAckType == 5) {
						ackType = "R";
						haveIAcked = true;
					}

					if(messageAckType != 0)
						engageMessage.haveIAcked = true;


					// A chat message is sent only when the message carries a non-empty body.
					if (engageMessage.data != null && engageMessage.data.length > 0) {

						// The order of this array must match the field list in the trailing
						// comment.
						String[] requestData1 = { //sessionId, conversationId, felixId, messageType, messageId, myFullName, body, haveIAcked, ackType, fileId
								Engage.sessionId,
								engageMessage.conv.id,
								Engage.felixId,
								engageMessage.conv != null && engageMessage.conv.isGroup == false ? "chat"
										: "groupchat",
								engageMessage.id,
								Engage.myFullName,
								new String(engageMessage.data),
								haveIAcked ? "true" : "false",
								ackType,
								engageMessage.mfile.id
						};

						Utility.sendChatMessage(requestData1, engageMessage,this.cacheListener);
					}


					// A type 16 message is written to the database only while the app is in the
					// background.
					if (Utility.isAppInBG(this.context) && engageMessage.type == 16) {
						Utility.addMessageToDB(engageMessage, chat.id,
								this.context);
					}

					if (engageMessage.conv != null) {
						if (engageMessage.conv.isGroup) {
							AnalyticsUtility.sendEventOnScreen("a_team_conversation","attachment","server_response_success","attachment_upload_success");
						} else {
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation","attachment","server_response_success","attachment_upload_success");
						}
					}
					notifyDataSetChanged();
				}

			} else {
				if (httpStatusCode.equals("0")) { // failure
					Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
					engageMessage.mfile.fileUploadStatus = 3;
				}
				else if (httpStatusCode.equals("3")) {
					Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
					engageMessage.mfile.fileUploadStatus = 4;
				}
				if (engageMessage.conv != null) {
					if (engageMessage.conv.isGroup) {
						AnalyticsUtility.sendEventOnScreen("a_team_conversation","attachment","server_response_failure","attachment_upload_failure");
					} else {
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation","attachment","server_response_failure","attachment_upload_failure");
					}
				}
				engageMessage.ackStatus = 1;
				sendHandlerMessage();
			}
		}
	}

}
