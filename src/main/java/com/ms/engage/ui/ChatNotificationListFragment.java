package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;

import ms.imfusion.collection.MModelVector;

/**
 * The chat half of NotificationCombinationScreen: the unread conversations
 * (MAConversationCache.unreadConvList). While the unread-conversations request is out
 * (setReqSend(true)) an empty list shows the loader, afterwards the empty label.
 */
public class ChatNotificationListFragment extends Fragment {

    private boolean isReqSend;
    private ChatNotificationsRecyclerAdapter adapter;

    public void setReqSend(boolean reqSend) {
        isReqSend = reqSend;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_notification_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((RecyclerView) view.findViewById(R.id.chatNotificationsList)).setLayoutManager(new LinearLayoutManager(getContext()));
        buildList();
    }

    /** Shows the unread conversations, or the loader / empty label when there are none. */
    public void buildList() {
        View root = getView();
        if (root == null)
            return;
        RecyclerView list = root.findViewById(R.id.chatNotificationsList);
        TextView emptyLabel = root.findViewById(R.id.chatEmptyLabel);
        View progress = root.findViewById(R.id.chatProgressBar);
        MModelVector conversations = MAConversationCache.unreadConvList;
        if (conversations == null || conversations.isEmpty()) {
            list.setVisibility(View.GONE);
            progress.setVisibility(isReqSend ? View.VISIBLE : View.GONE);
            emptyLabel.setVisibility(isReqSend ? View.GONE : View.VISIBLE);
            return;
        }
        if (adapter == null) {
            adapter = new ChatNotificationsRecyclerAdapter(getActivity(), getContext(), new MModelVector(conversations), null, null);
            list.setAdapter(adapter);
        } else {
            adapter.setData(new MModelVector(conversations));
            adapter.notifyDataSetChanged();
        }
        list.setVisibility(View.VISIBLE);
        emptyLabel.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
    }
}
