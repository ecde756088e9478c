/*
 * Renames a group conversation. callOnCreate loads the conversation from the cache by its id and
 * fills the name field. saveDetails checks the new name and sends the rename request. The answer
 * arrives in cacheModified, which posts a handler message; handleUI then either closes the screen
 * or shows the error. callOnCreate runs right away when the push service is already running, or
 * else from onServiceStartCompleted, and it must run before any save because it sets nameEdit and
 * conversation.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.invitecontacts.SelectColleaguesScreen;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/**
 * Edits the name of a group conversation, opened from the group settings screen with the
 * conversation id in the "convId" extra. Save sends the rename request (262); the answer updates
 * the cached conversation and closes the screen.
 */
public class MAEditConvDetailsActivity extends EngageBaseActivity {
    private WeakReference activityRef;
    private MAToolBar toolBar;
    private EditText nameEdit;
    /**
     * Stays null when the "convId" extra is missing or the id is not in the cache; saveDetails
     * then does nothing.
     */
    protected MConversation conversation;
    protected String convId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MAEditConvDetails", "onCreate() BEGIN");
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference(this);
        setContentView(R.layout.edit_conv_details_layout);
        // Without a running push service, setup waits for onServiceStartCompleted.
        if (PushService.isRunning) {
            callOnCreate();
        }
        Log.d("MAEditConvDetails", "onCreate() END");
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        // Completes the setup that onCreate skipped while the push service was not running.
        callOnCreate();
    }

    private void callOnCreate() {
        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
        Utility.setOCHeaderBar(toolBar, getString(R.string.str_edit_conv_details), (AppCompatActivity) activityRef.get());
        // The activity itself is the save button's listener, and onClick routes action_btn to
        // saveDetails.
        toolBar.setLastActionTextBtn(R.string.save, getString(R.string.save), (View.OnClickListener) activityRef.get());

        convId = getIntent().getStringExtra("convId");
        conversation = convId != null ? MAConversationCache.getInstance().getConversation(convId) : null;
        nameEdit = findViewById(R.id.edit_name_txt);
        // A conversation with no name shows an empty field instead of failing.
        String name = conversation != null && conversation.name != null ? conversation.name : "";
        nameEdit.setText(name);
        nameEdit.setSelection(name.length());
        Utility.setEmojiFilter(nameEdit);
        // Done triggers a save. Returning true consumes every editor action, not only Done.
        nameEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveDetails();
            }
            return true;
        });
    }

    @Override
    public void onClick(View v) {
        isActivityPerformed = true;
        if (v.getId() == R.id.action_btn) {
            saveDetails();
        } else {
            super.onClick(v);
        }
    }

    /** Sends the rename when the name is non-blank and differs from the current one. */
    private void saveDetails() {
        if (conversation == null) {
            return;
        }
        // Surrounding spaces are trimmed, so "  Team  " is compared and sent as "Team".
        String newName = nameEdit.getText().toString().trim();
        if (newName.length() == 0) {
            Utility.showHeaderToast((Context) activityRef.get(), getString(R.string.str_enter_conv_name), Toast.LENGTH_SHORT);
            return;
        }
        // An unchanged name closes the screen without sending a request.
        if (newName.equals(conversation.name)) {
            handleBackKey();
            return;
        }
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            Utility.hideKeyboard((Activity) activityRef.get());
            // The progress dialog stays up until handleUI receives the answer for request 262.
            showProgressDialog();
            RequestUtility.sendOCRenameConversationRequest((ICacheModifiedListener) activityRef.get(), (Context) activityRef.get(),
                    conversation, newName, getIHttpTransactionListener());
        } else {
            handleNoNetworkMessage("");
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Only unhandled transactions of type 262 are posted. The message holds what 1, arg1 262,
        // arg2 3 on success or 4 on error, and the error text as obj, so handleUI runs on the
        // handler's thread.
        if (!response.isHandled && transaction.requestType == 262) {
            Message message = mHandler.obtainMessage(1, 262, response.isError ? 4 : 3, response.errorString);
            mHandler.sendMessage(message);
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        // The base handling runs first for every message, including this screen's.
        super.handleUI(msg);
        if (msg.what == 1 && msg.arg1 == 262) {
            if (progressDialog_new != null) {
                progressDialog_new.cancel();
            }
            // On success the screen closes. On failure the error text is shown only if it is
            // non-blank; otherwise the progress dialog is just dismissed.
            if (msg.arg2 == 3) {
                handleBackKey();
            } else if (msg.obj != null && msg.obj.toString().trim().length() > 0) {
                Utility.showHeaderToast((Context) activityRef.get(), msg.obj.toString(), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After finishing, super still receives the item.
            handleBackKey();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen through handleBackKey and is consumed, so the default
        // handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackKey() {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition((Activity) activityRef.get());
    }

    /**
     * Both intents take the activity held by the weak reference as their context and carry no
     * extras.
     */
    protected Intent getGalleryIntent() {
        return new Intent((Context) activityRef.get(), CustomGalleryActivity.class);
    }

    protected Intent getSelectColleaguesScreenIntent() {
        return new Intent((Context) activityRef.get(), SelectColleaguesScreen.class);
    }
}
