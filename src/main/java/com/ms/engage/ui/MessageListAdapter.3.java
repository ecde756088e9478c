package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class MessageListAdapter extends BaseAdapter implements
        IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener {


    protected Context context;
    protected MConversation chat;
    private LayoutTransition layoutTransition;
    private View contentView;


    private String chatMode = "";

    boolean selectionMode = false;
    ArrayList selectedMessages;

    private void bindMessageText(final EngageMMessage message, TextView messageTextView) {
        String msg = message.toString();
        msg = Utility.decodeTags(msg);
        // A null decoded text, type 16 or bubbleUIFileType 3 all collapse to the empty string,
        // which hides the text view.
        msg = (msg == null || message.type == 16 || (message.bubbleUIFileType == 3)) ? "" : msg;

        if ("".equals(msg)) {
            messageTextView.setText("");
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setText(msg);
            messageTextView.setVisibility(View.VISIBLE);
        }

        // The tag carries the bound message so the click listener acts on whichever message this
        // recycled view currently shows.
        messageTextView.setTag(message);

        // Links are added after the text is set, because setting text afterwards would replace the
        // linked text.
        Linkify.addLinks(messageTextView, Linkify.ALL);
        messageTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EngageMMessage message = (EngageMMessage)v.getTag();
                // Outside selection mode a tap on the text does nothing here.
                if(selectionMode) {
                    toggleMessageSelection(MessageListAdapter.this, message);
                    notifyDataSetChanged();
                }


            }
        });

        messageTextView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                longPressed = true;

                // Returning false leaves the long press open to other handlers; the flag is what
                // suppresses the following tap.
                return false;
            }
        });

        // Swallows the touch-up that ends a long press so it does not also act as a click.
        messageTextView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ((event.getAction() == MotionEvent.ACTION_UP)
                        && longPressed) {

                    longPressed = false;

                    return true;
                }

                // Each new press clears the flag, so a leftover flag cannot swallow the release of
                // a later ordinary tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                }


                // Passing the event to the view keeps its normal click and long-click detection.
                return v.onTouchEvent(event);

            }
        });
    }


    boolean longPressed;


    CustomImageView attachmentImageView;


    static void sendAckRequest(MessageListAdapter adapter, EngageMMessage message, View scrollItem) {
        if (Utility.isNetworkAvailable(adapter.context)) {
            // Already acknowledged messages, or no network, send no request and show no progress
            // bar.
            if (!message.haveIAcked) {
                Utility.hideKeyboard(adapter.activity);
                scrollItem.findViewById(R.id.ack_progress_bar).setVisibility(View.VISIBLE);
                RequestUtility.sendGetAckMsgRequest(((MModel) adapter.chat).id, message, "", adapter.cacheListener);
            }
        }
    }

    static void postRefresh(MessageListAdapter adapter) {

        Message msg = adapter.handler.obtainMessage(2, -211, -211);
        adapter.handler.sendMessage(msg);
    }

    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((EngageApp) activity.getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    static void openMessageViewer(MessageListAdapter adapter, final String message, final String headerName) {
        Intent intent = new Intent(adapter.activity, MessageViewScreen.class);
        intent.putExtra("message", message);
        intent.putExtra("headerName", headerName);
        // The flag is set only when the base instance holder and the object it returns are both
        // non-null.
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
        adapter.activity.startActivity(intent);
        UiUtility.startActivityTransition(adapter.activity);
    }


    protected Activity activity;

    protected Handler handler;
    protected ICacheModifiedListener cacheListener;
    ListView listView;

    /**
     * One meter is shared by every adapter instance.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    MediaPlayer mediaPlayer;


    // Records the current top of each visible row so the pre-draw listener can animate rows to their new places.
    static void animateChildTops(MessageListAdapter adapter, final ListView listView,
                                 final View skip) {
        // Keyed by item id rather than position, so each row's old top can still be found after
        // positions shift; this depends on getItemId staying the same for a message.
        final HashMap<Long, Integer> itemIdTopMap = new HashMap<>();
        final int firstVisibleItem = listView.getFirstVisiblePosition();

        for (int i = 0; i < listView.getChildCount(); ++i) {
            final View child = listView.getChildAt(i);
            // The skipped view gets no entry, so it is left out of the move animation.
            if (child == skip)
                continue;

            // Child index maps to adapter position by offset: with first visible position 10, the
            // third child (i = 2) is position 12.
            final int position = firstVisibleItem + i;
            final long itemId = adapter.getItemId(position);
            final int top = child.getTop();
            itemIdTopMap.put(itemId, top);
        }

        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new MessageListPreDrawListener(adapter, observer, listView, itemIdTopMap));
    }



    // Toggles the selection of a message when the current user may act on it, then asks for a refresh.
    static void toggleMessageSelection(MessageListAdapter adapter, EngageMMessage message) {
        // In mode "A" only an admin or the chat creator can select, and only messages with
        // ackStatus 1, 2 or 3; other taps change nothing but still post the refresh.
        if (adapter.chatMode.equals("A") && (Engage.isAdmin || (adapter.chat.creatorID != null && adapter.chat.creatorID.equals(Engage.felixId)))) {
            if (message.ackStatus == 2 || message.ackStatus == 3 || message.ackStatus == 1) {
                // Selecting twice restores the earlier state: a present message is removed, an
                // absent one added.
                if (adapter.selectedMessages.contains(message)) {
                    adapter.selectedMessages.remove(message);
                } else {
                    adapter.selectedMessages.add(message);
                }
            }

        } else if (adapter.chatMode.equals("U")) {
            if (message.ackStatus == 2 || message.ackStatus == 3 || message.ackStatus == 1) {
                if (adapter.chat.isGroup && (Engage.isAdmin || (adapter.chat.creatorID != null && adapter.chat.creatorID.equals(Engage.felixId)))) {
                    if (adapter.selectedMessages.contains(message)) {
                        adapter.selectedMessages.remove(message);
                    } else {
                        adapter.selectedMessages.add(message);
                    }
                } else {
                    // Outside group admin or creator rights, only messages whose sender is the
                    // current user can be toggled.
                    if (message.sender.equals(Engage.felixId) || message.sender.equals(Engage.felixId)) {
                        if (adapter.selectedMessages.contains(message)) {
                            adapter.selectedMessages.remove(message);
                        } else {
                            adapter.selectedMessages.add(message);
                        }
                    } else {
                        // A rejected tap still posts the same refresh and transcript change before
                        // returning.
                        Message msgToDialog = adapter.handler.obtainMessage(2, -211, -211);
                        adapter.handler.sendMessage(msgToDialog);
                        adapter.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        return;
                    }
                }
            }

        }
        Message msgToDialog = adapter.handler.obtainMessage(2, -211, -211);
        adapter.handler.sendMessage(msgToDialog);
        // With transcript mode disabled, the refresh does not scroll the list to the bottom.
        adapter.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
    }



}
