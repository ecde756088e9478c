package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;

public class MAChatListUnreadFragment extends MAChatListBaseFragment {
    public static final int DEFAULT_HEADER;

    static {
        DEFAULT_HEADER = 0;
    }

    public MAChatListUnreadFragment() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1001) {
            showUnreadMessages();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        currentFilter = getString(R.string.str_unread_only);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            if (messangerFilterEdittext != null) {
                messangerFilterEdittext.setText("");
            }
            // Gives header 0, while the all-chats fragment uses header 1.
            currentHeader = DEFAULT_HEADER;
            showUnreadMessages();
        }
    }

    @Override
    protected void showUnreadMessages() {
        // The adapter is replaced only when the sorted unread list has items. An empty list keeps
        // the previous adapter.
        MModelVector tempVector = getSortedUnreadTempList();
        if (tempVector != null && tempVector.size() > 0) {
            setUpListAdapter(tempVector);
        }

        Log.d("MAChatListUnread", "Cache.unreadInboxRequestResponse" + Cache.unreadInboxRequestResponse);

        // With -1 the empty label is hidden only when nothing is cached, then an unread
        // conversations request is sent. 3 shows failure, 1 shows the request as sent, and 2 shows
        // the empty state only when nothing is cached.
        if (Cache.unreadInboxRequestResponse == -1) {
            if (tempVector == null || tempVector.size() == 0) {
                // This method also runs from onActivityResult, so the label lookup is skipped
                // while there is no view.
                if (getView() != null) root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
            }
            handleInvalidRequest(tempVector);
            RequestUtility.sendOCGetUnreadConversationsRequest((ICacheModifiedListener) _instance.get(), 0, getApplicationContext(), "0", false,
                    Cache.responseHandler);
        } else if (Cache.unreadInboxRequestResponse == 3) {
            // Retry goes through UnreadChatClickListener with header DEFAULT_HEADER + 1, which is
            // 1.
            handleRequestFailure(tempVector, new UnreadChatClickListener(this, DEFAULT_HEADER + 1));
        } else if (Cache.unreadInboxRequestResponse == 1) {
            handleRequestSent(tempVector);

        } else if (Cache.unreadInboxRequestResponse == 2) {
            if (tempVector == null || tempVector.size() == 0) {
                handleEmptyUnreadConvList();
            }
        }

        // Runs after the state handling above, whatever the response value.
        super.showUnreadMessages();
    }
}
