/*
 * Lists cached conversations and rebuilds the adapter from MAConversationCache's static lists on
 * resume, on a conversation-list callback, and on the requests and pushes handleUI accepts. Pull
 * to refresh sends either the all-conversations or the unread-conversations request, chosen by the
 * messenger_filter preference, with OCCache.responseHandler as handler. The answers come back
 * through the home screen's mHandler, and handleUI either reloads the list or passes them to the
 * home screen. A long press opens a dialog to mute for a chosen time or to unmute, and its
 * listener objects are given this fragment.
 */
package com.ms.officechat.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.FeedUtils;
import com.ms.engage.ui.MoreOptionsAdapter;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.officechat.R;
import com.ms.officechat.cache.ConversationCache;
import com.ms.officechat.cache.OCCache;

import java.util.Vector;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * The chats tab of the home screen: the conversations of the cache, newest first, or only the
 * unread ones when the "messenger_filter" preference says so. A tap opens the conversation, a long
 * press offers mute or unmute. Like the other tabs it posts its UI work to the home screen's
 * mHandler and gets it back through handleUI.
 */
public class OCChatListView extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        IGotConversationsListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public static final String TAG = "OCChatListView";

    /**
     * Cast from the hosting activity in onCreateView, so this fragment must sit in
     * OCNewHomeScreen; it serves as context, request listener and handler owner.
     */
    OCNewHomeScreen homeScreen;
    /**
     * The current mute or unmute dialog, replaced each time showMuteDialog runs.
     */
    Dialog dialog;
    private View rootLayout;
    private ListView chatListView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null before the first load and after onDestroyView; refreshAdapter checks for this.
     */
    private MessengerListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView() BEGIN");
        homeScreen = (OCNewHomeScreen) super.getActivity();
        rootLayout = inflater.inflate(R.layout.oc_chat_list_view, container, false);
        chatListView = rootLayout.findViewById(R.id.chat_list);
        chatListView.setOnItemClickListener(this);
        chatListView.setOnItemLongClickListener(this);
        refreshLayout = rootLayout.findViewById(R.id.chat_list_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColorForOfficechat(refreshLayout, homeScreen);
        rootLayout.findViewById(R.id.new_chat_btn).setOnClickListener(this);
        Log.d(TAG, "onCreateView() END");
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a running push service, the home screen is not registered for incoming messages
        // and push notices.
        if (PushService.getPushService() != null) {
            PushService.getPushService().setGotIMListener(homeScreen);
            PushService.getPushService().registerPushNotifier(homeScreen);
        }
        // Registered only while resumed, and onPause unregisters it, so the list reloads on these
        // callbacks only while this tab is in front.
        Cache.registerGotConversationsListener(this);
        homeScreen.updateHeaderBarName();
        loadConversations();
    }

    @Override
    public void onPause() {
        Cache.unregisterGotConversationsListener();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    private boolean isUnreadFilter() {
        // Compares the stored label with the localized unread-only string, ignoring case; without
        // the preference the default is the "all" label, so the full list shows.
        return PulsePreferencesUtility.INSTANCE.get(homeScreen).getString("messenger_filter", getString(R.string.all))
                .equalsIgnoreCase(getString(R.string.str_unread_only));
    }

    /** Rebuilds the rows from the conversation cache. */
    private void loadConversations() {
        // Returns early when the view has not been created yet.
        if (rootLayout == null)
            return;
        // Its return value is unused; only what getInstance does before the static lists are read
        // matters here.
        ConversationCache.getInstance();
        // A new Vector on each load, so the adapter holds the list contents as they are at this
        // moment.
        Vector conversations = new Vector();
        if (isUnreadFilter()) {
            conversations.addAll(MAConversationCache.unreadImportnatConvList); // conversations with important messages come first
            conversations.addAll(MAConversationCache.unreadConvList);
        } else {
            conversations.addAll(MAConversationCache.importnatConvList);
            conversations.addAll(MAConversationCache.convList);
        }
        // The spinner shows when nothing is cached and inboxRequestResponse is 1, and the empty
        // text shows when nothing is cached otherwise; with two cached chats, neither shows.
        boolean waiting = conversations.isEmpty() && Cache.inboxRequestResponse == 1;
        rootLayout.findViewById(R.id.progress_large).setVisibility(waiting ? View.VISIBLE : View.GONE);
        rootLayout.findViewById(R.id.chat_list_empty_txt).setVisibility(!waiting && conversations.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = new MessengerListAdapter(homeScreen, conversations);
        chatListView.setAdapter(adapter);
        // Each reload ends the pull-to-refresh spinner, whatever the request's result was.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Static so objects holding the fragment can redraw rows after changing a conversation; once
     * the view is destroyed, the null adapter makes this do nothing.
     */
    static void refreshAdapter(OCChatListView view) {
        if (view.adapter != null)
            view.adapter.notifyDataSetChanged();
    }

    /** Position is the row of the mute options: 30 minutes, 1 hour, 8 hours, a day, a week, until unmuted. */
    void handleMuteConversation(int position, MConversation conversation) {
        String muteStartTime = "";
        String muteForTime = "";
        long muteUntilTime = 0;
        // Milliseconds for the first five options, for example position 2 gives 28,800,000.
        // Position 5 (until unmuted) matches none, leaving empty start and duration strings and an
        // end time of 0.
        long[] durations = {30 * 60 * 1000L, 60 * 60 * 1000L, 8 * 60 * 60 * 1000L, 24 * 60 * 60 * 1000L, 7 * 24 * 60 * 60 * 1000L};
        if (position >= 0 && position < durations.length) {
            muteStartTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            muteUntilTime = System.currentTimeMillis() + durations[position];
            muteForTime = FeedUtils.formatMuteTime(durations[position]);
        }
        // Offline, nothing changes locally and no request is sent.
        if (!Utility.isNetworkAvailable(homeScreen))
            return;
        // The conversation is marked muted and the rows redrawn before any answer arrives, so the
        // list shows the change at once.
        conversation.isMute = true;
        conversation.muteEndTime = "" + muteUntilTime;
        refreshAdapter(this);
        RequestUtility.sendMuteConversationRequest(((MModel) conversation).id, muteStartTime, muteForTime,
                "" + TimeUtility.getTimeZoneOffset(), homeScreen, Cache.responseHandler);
    }

    private void showMuteDialog(MConversation conversation) {
        // Built with the unmute texts, then each branch sets the title, message and buttons for
        // its own case.
        dialog = UiUtility.getDialogBox(homeScreen, null, R.string.str_unmute, R.string.str_unmute_notif_title);
        TextView message = dialog.findViewById(R.id.message_txt);
        if (conversation.isMute) {
            ((TextView) dialog.findViewById(R.id.title)).setText(R.string.str_unmute);
            message.setText(R.string.str_unmute_notif_title);
            dialog.findViewById(R.id.signout_btn_layout).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.seperator_line1).setVisibility(View.GONE);
            ((Button) dialog.findViewById(R.id.signout_yes_btn_id)).setText(R.string.unmute);
            ((Button) dialog.findViewById(R.id.signout_no_btn_id)).setText(R.string.cancel_txt);
            dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new OCChatListUnmuteClickListener(this, conversation));
            dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new OCChatListCancelClickListener(this));
        } else {
            ((TextView) dialog.findViewById(R.id.title)).setText(R.string.str_mute_notif_title);
            message.setVisibility(View.GONE);
            MoreOptionsAdapter options = new MoreOptionsAdapter(homeScreen, new int[]{R.string.str_for_30_mins, R.string.str_for_1_hour,
                    R.string.str_for_8_hours, R.string.str_for_a_day, R.string.str_for_a_week, R.string.str_until_unmuted}, -1, true);
            ListView listView = new ListView(homeScreen);
            listView.setAdapter(options);
            listView.setOnItemClickListener(new OCChatListMuteItemClickListener(this, conversation));
            ((ViewGroup) dialog.findViewById(R.id.delete_txt_layout)).addView(listView, 2);
            dialog.findViewById(R.id.signout_btn_layout).setVisibility(View.GONE);
            dialog.findViewById(R.id.seperator_line1).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.title).setOnClickListener(new OCChatListClickListener(this));
        }
        dialog.setOnDismissListener(new OCChatListDismissListener(this));
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's conversation comes from the Vector built in the last load.
        MConversation conversation = (MConversation) parent.getItemAtPosition(position);
        if (conversation == null)
            return;
        homeScreen.isActivityPerformed = true;
        Intent intent = new Intent(homeScreen, ComposeScreen.class);
        intent.putExtra("conv_id", ((MModel) conversation).id);
        intent.putExtra("isNewConversation", false);
        intent.putExtra("fromInfo", false);
        // Started from the home screen, so the result reaches its onActivityResult, which forwards
        // it to the current tab.
        homeScreen.startActivityForResult(intent, OCTeamsListScreen.MESSAGES_SCREEN_REQUEST_CODE);
        UiUtility.startActivityTransition(homeScreen);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MConversation conversation = (MConversation) parent.getItemAtPosition(position);
        if (conversation != null)
            showMuteDialog(conversation);
        // The long press is consumed only when a conversation was found, so no click follows it.
        return conversation != null;
    }

    /** The new chat button opens the chip "to" field. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_chat_btn) {
            homeScreen.isActivityPerformed = true;
            startActivity(new Intent(homeScreen, OCConversationScreen.class));
            UiUtility.startActivityTransition(homeScreen);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh spinner stops in loadConversations once handleUI sees the answer and
        // reloads.
        if (isUnreadFilter()) {
            RequestUtility.sendOCGetUnreadConversationsRequest(homeScreen, 0, homeScreen.getApplicationContext(), "0", false, OCCache.responseHandler);
        } else {
            RequestUtility.sendOCGetConversationsRequest(homeScreen, 0, homeScreen.getApplicationContext(), "0", OCCache.responseHandler);
        }
    }

    @Override
    public void gotConversationsList(int code) {
        // Sent as what 2 with arg1 -165, which handleUI's reload list includes; the code travels
        // as obj.
        if (homeScreen != null)
            homeScreen.mHandler.sendMessage(homeScreen.mHandler.obtainMessage(2, -165, -165, code));
    }

    public void handleUI(Message msg) {
        // Request answers: only the four conversation request types reload, and an error answer
        // (arg2 4) with non-blank text first shows that text as a toast.
        if (msg.what == 1) {
            switch (msg.arg1) {
                case 263:
                case 275:
                case 286:
                case 287:
                    if (msg.arg2 == 4 && msg.obj instanceof String && ((String) msg.obj).trim().length() > 0)
                        MAToast.makeText(homeScreen, (String) msg.obj, Toast.LENGTH_SHORT);
                    loadConversations();
                    break;
                default:
                    break;
            }
        } else if (msg.what == 2) {
            // Pushes and callbacks: the listed arg1 values reload the list, and any other value
            // goes to the home screen's own handling.
            switch (msg.arg1) {
                case 1:
                case 8:
                case -130:
                case -165:
                case -166:
                    loadConversations();
                    break;
                default:
                    homeScreen.handleUIinParent(msg);
                    break;
            }
        }
    }
}
