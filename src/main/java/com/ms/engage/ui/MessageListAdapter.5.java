package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.exoplyer2.EventLogger;
import java.util.Timer;
import java.util.Vector;
import ms.imfusion.model.MConversation;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener,IFileUploadListener, ImageAvailableNotifier ,Player.EventListener,IHttpListener{

    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private LayoutTransition layoutTransition;
    public View currentView;
    boolean longPressed;
    protected Handler handler;
    /**
     * Starts with capacity 1 and grows by 100 slots each time it fills. Items are read back as
     * EngageMMessage, so only those may be added.
     */
    protected Vector messageList = new Vector(1,100);
    protected Activity activity;
    protected Context context;
    protected MConversation chat;
    protected  View attachMentViewLayout=null;
    protected View.OnClickListener clickListener;
    boolean selectionMode=false;

    TextView firstItemTextView;
    /**
     * Static, so all adapter instances share one player; preparePlayer releases the previous one
     * before building a new one, so at most one created here is alive at a time.
     */
    private static SimpleExoPlayer exoPlayer;
    private DataSource.Factory dataSourceFactory;
    Timer playbackTimer;
    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;

    ListView listView;
    EngageMMessage currentMessage2;
    int selectedPosition;
    CustomImageView attachmentImageView;

    ImageView audioPlayButton;

    int bubbleType;

    /**
     * Listeners capture the message at bind time, so a click acts on the message this row showed
     * when it was bound. If the text is not laid out yet, the line count is checked after layout
     * through view.post.
     */
    private void setupClickHandlers(TextView view, final View itemview, final int position) {
            view.setTag(position);
            Layout layout1 = view.getLayout();
            if (layout1 != null) {
                final EngageMMessage message = (EngageMMessage) messageList.get(position);
                // Only text laid out on two or more lines opens the message viewer on tap. Both
                // the text and the whole row get the same handler.
                if (layout1.getLineCount() >= 2) {
                      view.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              if(selectionMode){
                                  toggleMessageSelection(MessageListAdapter.this, message);
                                  notifyDataSetChanged();
                              } else{
                                  openMessageViewer(MessageListAdapter.this,Utility.decodeTags(message.toString()),message.mfile.name);
                              }
                          }
                      });
                    itemview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(selectionMode){
                                toggleMessageSelection(MessageListAdapter.this, message);
                                notifyDataSetChanged();
                            } else{
                                openMessageViewer(MessageListAdapter.this,Utility.decodeTags(message.toString()),message.mfile.name);
                            }
                        }
                    });
                }
                else {
                    // Rows are recycled, so listeners from an earlier binding are cleared
                    // explicitly rather than left in place.
                    view.setOnClickListener(null);
                    // A single-line row reacts to clicks only in selection mode; the inner check
                    // also makes a listener that outlives selection mode do nothing.
                    if(selectionMode){
                        itemview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(selectionMode){
                                    toggleMessageSelection(MessageListAdapter.this, message);
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }else{
                        itemview.setOnClickListener(null);
                    }
                }
            } else{
                // The tag was set to position above, so this keeps row 0's text view in a field.
                // The posted check for position 0 reads the layout from whichever view was stored
                // last, not necessarily this one.
                if((Integer) view.getTag()==0){
                    firstItemTextView=view;
                }

                // The layout is not ready yet, so check the line count once the view has been laid out.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                            TextView holderTextView;
                        if(position==0) {
                            holderTextView = firstItemTextView;
                        }else{
                            holderTextView =view;
                        }
                        // The list can shrink between post and run, so the position is checked
                        // again before the lookup.
                        if(messageList.size()>0 && messageList.size()>position) {
                            final EngageMMessage message = (EngageMMessage) messageList.get(position);
                            Layout layout = holderTextView.getLayout();
                            if (layout != null && layout.getLineCount() >= 2) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (selectionMode) {
                                            toggleMessageSelection(MessageListAdapter.this, message);
                                            notifyDataSetChanged();
                                        } else {
                                            openMessageViewer(MessageListAdapter.this, Utility.decodeTags(message.toString()), message.mfile.name);
                                        }
                                    }
                                });
                                itemview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (selectionMode) {
                                            toggleMessageSelection(MessageListAdapter.this, message);
                                            notifyDataSetChanged();
                                        } else {
                                            openMessageViewer(MessageListAdapter.this, Utility.decodeTags(message.toString()), message.mfile.name);
                                        }
                                    }
                                });
                            } else {
                                view.setOnClickListener(null);
                                if (selectionMode) {
                                    itemview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (selectionMode) {
                                                toggleMessageSelection(MessageListAdapter.this, message);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } else {
                                    itemview.setOnClickListener(null);
                                }
                            }
                        }
                    }
                });
            }
    }

    private void sendHandlerMessage(){
        // Sends what 2 with arg1 and arg2 both -132. handler must be set first, or the call throws
        // a NullPointerException.
        Message msg = this.handler.obtainMessage(2, -132, -132);
        handler.sendMessage(msg);
    }

    private void preparePlayer(SimpleExoPlayerView playerView, String url, EngageMMessage message, boolean playMediaOnStart, View progressbarview, boolean forceReload){
        // Rebinding the same message without forceReload keeps the current player and its
        // position; any other message or a forced reload tears it down and starts over.
        if (message != currentMessage2 || forceReload) {

            // Must come before the new player is assigned to the static field, or the old instance
            // is lost without being released.
            releasePlayer();
            // This factory, built with true, feeds only the HLS source below; DASH,
            // SmoothStreaming and progressive sources each get a fresh factory built with false.
            dataSourceFactory= createDataSourceFactory(true);
            currentView = progressbarview;

            if(progressbarview!=null){
                progressbarview.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
            }
            currentMessage2 = message;
            Handler mainHandler = new Handler();
            // create load control
            DefaultAllocator allocator = new DefaultAllocator(false, 1024 * 64);
            // Buffering needs at least 30 s and stops at 45 s ahead; playback starts, or resumes
            // after a rebuffer, once 1.5 s is buffered. 5 s behind the playhead is kept, counted
            // from a keyframe.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(allocator)
                    .setBackBuffer(5000, true)
                    .setBufferDurationsMs(30000, 45000, 1500, 1500)
                    .createDefaultLoadControl();
            // Create the player
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
            trackSelector = new DefaultTrackSelector();
            exoPlayer = ExoPlayerFactory.newSimpleInstance(context,renderersFactory, trackSelector,loadControl,null,bandwidthMeter);
            eventLogger = new EventLogger(trackSelector);
            exoPlayer.addListener(eventLogger);
            exoPlayer.addAnalyticsListener(eventLogger);

            exoPlayer.addListener(this);
            // Bind the player to the view.
            playerView.setPlayer(exoPlayer);
            // Set before prepare, so the media starts by itself once ready only when
            // playMediaOnStart is true.
            exoPlayer.setPlayWhenReady(playMediaOnStart);
            // With a null or empty url the player is still created and bound to the view but never
            // prepared, so it stays idle.
            if(url!=null && url.length()!=0){

                // The logged media type comes from selectedPosition, not from the message being
                // prepared.
                Log.d("url is===>",url+"urlType===>"+ FeedUtils.getMediaTypeName(selectedPosition));
                Uri uri = Uri.parse(url);

                // The type comes from the URI path: .mpd gives DASH, .m3u8 HLS, a SmoothStreaming
                // manifest path SS, and anything else OTHER (progressive).
                int type = Util.inferContentType(uri);
                BaseMediaSource mediaSource;
                switch (type) {
                    case C.TYPE_DASH:
                        mediaSource = new DashMediaSource.Factory(createDataSourceFactory(false))
                                .createMediaSource(uri);
                        break;
                    case C.TYPE_SS:
                        mediaSource = new SsMediaSource.Factory(createDataSourceFactory(false))
                                .createMediaSource(uri);
                        break;
                    case C.TYPE_HLS:
                        mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(uri);
                        break;
                    case C.TYPE_OTHER:
                        mediaSource = new ProgressiveMediaSource.Factory(createDataSourceFactory(false))
                                .createMediaSource(uri);
                        break;
                    default: {
                        throw new IllegalStateException("Unsupported type: " + type);
                    }
                }
                // Both flags false, so the player keeps its position and state instead of
                // resetting them.
                exoPlayer.prepare(mediaSource, false, false);
                playerView.setDefaultArtwork(Cache.getAttachementPlaceHolder(context));
            }
        }

    }

    /**
     * The view must already have layout params; both width and height become WRAP_CONTENT.
     */
    private void wrapContent(View inView) {
        ViewGroup.LayoutParams layoutParams = inView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        inView.setLayoutParams(layoutParams);
    }

    private void bindAckStatus(final EngageMMessage message,View convertView,final int position,int height){
        View linearLayout = convertView.findViewById(R.id.ack_visibility_layout);

        // The ack row shows only for messages with an ack type other than 0, and then only if
        // someone else sent the message or its ackStatus is 2 or 3.
        if(message.messageAckType != 0 && (!message.sender.equals(Engage.felixId) || message.ackStatus == 2 || message.ackStatus == 3)){
        linearLayout.setVisibility(View.VISIBLE);

        linearLayout.setTag(message.id);
        TextView sendingTextView = (TextView) convertView.findViewById(R.id.ack_count_text);

        sendingTextView.setVisibility(View.GONE);
        // When haveIAcked is false the count text is only hidden and cleared; none of the
        // type-specific binding below runs.
        if (!message.haveIAcked) {
            convertView.findViewById(R.id.ack_count_text).setVisibility(View.GONE);
            sendingTextView.setText("");
        }else {
            ((TextView) convertView.findViewById(R.id.ack_count_text)).setTextColor(context.getResources().getColor(R.color.grey));

            // The bottom text is looked up in attachMentViewLayout, not convertView, so that field
            // must point at this row's attachment layout before the call.
            TextView bottom_Text = (TextView) attachMentViewLayout.findViewById(R.id.txt_bottom);
            TextView ack_Text = (TextView) convertView.findViewById(R.id.ack_count_text);

                // Messages from others: the ack row is not clickable. The user's own messages: the
                // row uses clickListener and shows read or ack counts.
                if(message.sender!=null && !message.sender.equals(Engage.felixId)){
                    if (message.messageAckType == 3) {
                        if(message.mfile!= null){
                            // The countdown, delete icon and "shortly" text appear only when
                            // fileDownloadStatus is 2. Otherwise only the plain auto-delete text
                            // is set.
                            if(message.mfile.fileDownloadStatus == 2) {
                                handleCountDown(sendingTextView,message,convertView,position);
                                ack_Text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_ack_delete,0,0);
                                sendingTextView.setVisibility(View.VISIBLE);
                                bottom_Text.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                                adjustMessageWidth(convertView,message,attachMentViewLayout);
                                // Audio attachments get a full-width text layout and a fixed 220
                                // dp preview and waveform.
                                if(message.mfile!=null && message.mfile.contentType!=null && message.mfile.contentType.contains("audio")) {
                                    if(message.messageAckType != 0) {
                                        convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        convertView.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context,220);
                                        convertView.findViewById(R.id.waveView).getLayoutParams().width =  UiUtility.dpToPx(context,220);
                                    }
                                }
                            }else{
                                bottom_Text.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                                adjustMessageWidth(convertView,message,attachMentViewLayout);
                            }
                        } else {
                            handleCountDown(sendingTextView, message, convertView, position);
                            ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            sendingTextView.setVisibility(View.VISIBLE);
                            bottom_Text.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                            bottom_Text.setVisibility(View.VISIBLE);
                            adjustMessageWidth(convertView,message,attachMentViewLayout);
                        }
                        ack_Text.setSelected(false);
                    } else if (message.messageAckType == 1) {
                        convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        ack_Text.setVisibility(View.GONE);
                        // Uses the name up to the first space, for example "A B" gives "A"; a name
                        // with no space is used whole. Nothing is shown when isReadShow is false
                        // or the name is empty.
                        if(message.isReadShow && message.fromUserName.length()>0) {
                            int indexOfSpace = message.fromUserName.indexOf(" ");
                            String firstName;
                            if (indexOfSpace != -1) {
                                firstName = message.fromUserName.substring(0, indexOfSpace);
                            } else {
                                firstName = message.fromUserName;
                            }
                            sendingTextView.setTag(null);
                            sendingTextView.setText(String.format(context.getString(R.string.notified_txt), firstName));
                            ack_Text.setVisibility(View.VISIBLE);
                            ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_all_read_receipt, 0, 0);
                        }
                    }
                    linearLayout.setOnClickListener(null);
                }else{
                    linearLayout.setOnClickListener(clickListener);
                    ack_Text = (TextView) convertView.findViewById(R.id.ack_count_text);
                    if (chat.isGroup) {
                        // In groups the ack text is hidden only when both the ack count and the
                        // member total are 0.
                        if (message.messageAckCount != 0 || chat.memberTotalCount != 0) {
                            ack_Text.setVisibility(View.VISIBLE);
                            if(message.messageAckType == 3) {
                                // Equal counts mean every member has read it, so "read by all"
                                // replaces the fraction.
                                if(message.messageAckCount == chat.memberTotalCount) {
                                    ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                                    ack_Text.setSelected(true);
                                    ack_Text.setText(context.getString(R.string.str_read_by_all));
                                    bottom_Text.setText(context.getString(R.string.refresh_auto_delete_txt));
                                    adjustMessageWidth(convertView,message,attachMentViewLayout);
                                    bottom_Text.setVisibility(View.VISIBLE);

                                }else{
                                    if(message.messageAckCount > 0){
                                        ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                                        ack_Text.setSelected(false);

                                        // Shows the fraction, for example 3 acks of 7 members
                                        // gives "3/7". This branch and the zero-count one differ
                                        // only in the icon.
                                        FeedUtils.appendAndShow(new StringBuilder().append(message.messageAckCount).append("/"), chat.memberTotalCount, ack_Text);
                                        bottom_Text.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                                        adjustMessageWidth(convertView,message,attachMentViewLayout);
                                    }else{
                                        ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                                        ack_Text.setSelected(false);

                                        FeedUtils.appendAndShow(new StringBuilder().append(message.messageAckCount).append("/"), chat.memberTotalCount, ack_Text);
                                        bottom_Text.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                                        adjustMessageWidth(convertView,message,attachMentViewLayout);
                                    }
                                }
                            } else if (message.messageAckType == 1) {
                                convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                                if(message.messageAckCount == chat.memberTotalCount){
                                    ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                                    ack_Text.setSelected(true);
                                    ack_Text.setText(context.getString(R.string.str_read_by_all));
                                }else{
                                    if(message.messageAckCount > 0){
                                        ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_receipt, 0, 0);
                                        ack_Text.setSelected(false);
                                        FeedUtils.appendAndShow(new StringBuilder().append(message.messageAckCount).append("/"), chat.memberTotalCount, ack_Text);
                                    }else{
                                        ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                                        ack_Text.setSelected(false);
                                        FeedUtils.appendAndShow(new StringBuilder().append(message.messageAckCount).append("/"), chat.memberTotalCount, ack_Text);
                                    }
                                }
                            } else if (message.messageAckType == 2) {
                                convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                ack_Text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_visibility, 0, 0);
                                // Fraction while counts differ, for example "<acked by>2/5", and
                                // the all-acked text once they match.
                                if (message.messageAckCount != chat.memberTotalCount) {
                                    FeedUtils.appendAndShow(new StringBuilder().append(context.getString(R.string.str_acked_by)).append(message.messageAckCount).append("/"), chat.memberTotalCount, ack_Text);
                                } else {
                                    ack_Text.setTextColor(context.getResources().getColor(R.color.green));
                                    ack_Text.setText(context.getString(R.string.str_all_acked));
                                }
                                ack_Text.setTextColor(context.getResources().getColor(R.color.grey));

                            }
                        } else {
                            ack_Text.setVisibility(View.GONE);
                        }
                    } else {
                        // One-to-one chat: the other party is named by the chat's first name when
                        // the user sent the message, otherwise as "you".
                        if(message.messageAckType == 3) {
                            ack_Text.setVisibility(View.VISIBLE);
                            ack_Text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ack_delete_selector,0,0);

                            if(message.messageAckCount != 0) {
                                ack_Text.setSelected(true);
                                ack_Text.setText(new StringBuilder().append(context.getString(R.string.str_read_by))
                                        .append(message.sender.equals(Engage.felixId)?Utility.getUserFirstName(chat.name):context.getString(R.string.you_txt)).toString());
                                bottom_Text.setText(context.getString(R.string.refresh_auto_delete_txt));
                                // Here the width is adjusted against convertView, while the group
                                // and received branches pass attachMentViewLayout.
                                adjustMessageWidth(convertView,message,convertView);
                                bottom_Text.setVisibility(View.VISIBLE);
                            }else{
                                bottom_Text.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                                adjustMessageWidth(convertView,message,convertView);
                                ack_Text.setSelected(false);
                                bottom_Text.setVisibility(View.VISIBLE);
                                // A one-to-one message has one recipient, so before any ack this
                                // reads "0/1".
                                ack_Text.setText(message.messageAckCount+"/1");
                            }
                        } else if (message.messageAckType==1) {
                            convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
                            ack_Text.setVisibility(View.VISIBLE);
                            ack_Text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ack_read_receipt_selector,0,0);

                            if(message.messageAckCount != 0) {
                                ack_Text.setSelected(true);
                                ack_Text.setText(new StringBuilder().append(context.getString(R.string.str_read_by))
                                        .append(message.sender.equals(Engage.felixId)?Utility.getUserFirstName(chat.name):context.getString(R.string.you_txt)).toString());
                            }else{
                                ack_Text.setSelected(false);
                                ack_Text.setText(message.messageAckCount+"/1");
                            }

                        } else if (message.messageAckType == 2) {
                            convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            ack_Text.setVisibility(View.VISIBLE);
                            ack_Text.setTextColor(context.getResources().getColor(R.color.grey));
                            ack_Text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ack_visibility,0,0);

                            if(message.messageAckCount != 0) {
                                ack_Text.setText(new StringBuilder().append(context.getString(R.string.str_acked_by)).append(" ")
                                        .append(message.sender.equals(Engage.felixId)?Utility.getUserFirstName(chat.name):context.getString(R.string.you_txt)).toString());
                            }else{
                                ack_Text.setText(context.getString(R.string.str_acked_by)+" "+message.messageAckCount+"/1");
                            }
                        }
                    }

                }
            }
        }else{
            // When the ack row is hidden, only ack types 0 and 1 widen the message layout to match
            // its parent.
            if (message.messageAckType == 1 || message.messageAckType == 0) {
                convertView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            linearLayout.setVisibility(View.GONE);
        }

    }

}
