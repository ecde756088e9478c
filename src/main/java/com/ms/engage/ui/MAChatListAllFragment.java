/*
 * Chat list fragment that shows all conversations. It sets the filter label to the "All" string,
 * clears the text filter and reloads on resume, and reloads again when a result with request code
 * 1001 returns. Loading first shows the sorted cached list. It then picks a fetch, failure, sent
 * or empty state from the shared inbox request status before the base class finishes.
 */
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

public class MAChatListAllFragment extends MAChatListBaseFragment {
    public static final int DEFAULT_HEADER;

    static {
        DEFAULT_HEADER = 0;
    }

    public MAChatListAllFragment() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1001) {
            showMessages();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        currentFilter = getString(R.string.all);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            if (messangerFilterEdittext != null) {
                messangerFilterEdittext.setText("");
            }
            // The header index is one past DEFAULT_HEADER, so it is 1 while the constant is 0.
            currentHeader = DEFAULT_HEADER + 1;
            showMessages();
        }
    }

    @Override
    protected void showMessages() {
        MModelVector tempVector = getSortedReadTempList();
        // The adapter is replaced only when the cache holds at least one conversation, so an empty
        // result keeps the previous adapter.
        if (tempVector != null && tempVector.size() > 0) {
            setUpListAdapter(tempVector);
        }

        Log.d("MAChatListAll", "Cache.inboxRequestResponse" + Cache.inboxRequestResponse);

        // Status -1 hides the empty label, refreshes any rows already shown and sends a
        // conversations request with this fragment as listener. Status 3 calls the failure handler
        // with a click listener bound to this fragment. Status 1 calls the request-sent handler.
        // Status 2 shows the empty state only when nothing is cached.
        if (Cache.inboxRequestResponse == -1) {
            root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
            if (tempVector != null && tempVector.size() != 0) {
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            handleInvalidRequest(tempVector);
            RequestUtility.sendOCGetConversationsRequest((ICacheModifiedListener) _instance.get(), 0, getApplicationContext(), "0",
                    Cache.responseHandler);
        } else if (Cache.inboxRequestResponse == 3) {
            handleRequestFailure(tempVector, new SwitchClickListener4(this, 4));
        } else if (Cache.inboxRequestResponse == 1) {
            handleRequestSent(tempVector);

        } else if (Cache.inboxRequestResponse == 2) {
            if (tempVector == null || tempVector.size() == 0) {
                handleEmptyConvList();
            }
        }
        super.showMessages();
    }
}
