/*
 * Screen for inviting guest users by entering comma-separated email entries. onCreate reads
 * teamType and projectId from the launch extras and builds a toolbar with an invite action. That
 * action checks the entries and shows a confirmation dialog with a feed-generation switch; the
 * dialog's invite button gets an ActionClickListener that carries the joined entries. inviteGuests
 * sends the request, and cacheModified finishes the screen on success or posts the error text.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.reactactivity.ActionClickListener;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class InviteGuestUserActivity extends EngageBaseActivity {
    private int teamType;

    private String projectId;

    /**
     * generateFeed starts as "N" in each new activity and FeedSwitchListener flips it;
     * inviteGuests reads whatever value it holds at send time.
     */
    String TAG4 = "InviteGuestUserActivity",
           generateFeed="N";

    private EditText emailEditText;

    MAToolBar toolbar;

    /**
     * Weak reference to the most recently created instance, replaced in each onCreate and used as
     * the Context for the toolbar, the toasts and the dialog.
     */
    public static WeakReference<InviteGuestUserActivity> _instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<>(this);
        setContentView(R.layout.activity_invite_guest_user);

        emailEditText = findViewById(R.id.et_email_ids);

        Intent intent = getIntent();
        // Without extras the screen closes at once and toolbar stays null, which is why
        // cacheModified checks toolbar before hiding the loader.
        if(intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            Toolbar headerBar = findViewById(R.id.headerBar);
            toolbar = new MAToolBar(_instance.get(), headerBar);
            toolbar.removeAllActionViews();
            toolbar.setTextButtonAction(R.string.label_invite, getString(R.string.label_invite), this);
            toolbar.setActivityName(getString(R.string.label_guest_users), _instance.get(), true);

            teamType = extras.getInt("teamType");
            projectId = extras.getString("projectId");
            Log.d(TAG4, "Team Type : " + teamType);
            Log.d(TAG4, "Project ID : " + projectId);
        }else {
            closeActivity();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.header_back_btn){
            closeActivity();
        }else if (id == R.id.action_btn) {
            Utility.hideKeyboard(this);
            String inputContent = emailEditText.getText().toString();

            if (inputContent.isEmpty()) {
                MAToast.makeText(_instance.get(), getString(R.string.str_enter_colleagues), Toast.LENGTH_SHORT);
                return;
            }

            // split drops trailing empty strings, so input made only of commas gives an empty
            // array, the loop never runs, and isValidEmails stays false.
            String[] inputList = inputContent.split(",");

            List<String> filteredList = new ArrayList<>();
            boolean isValidEmails = false;

            // The loop stops at the first invalid entry, so isValidEmails ends true only if every
            // entry passed; with two valid entries followed by an invalid one it ends false and
            // nothing is invited. Entries are trimmed, so entries typed with spaces around the
            // commas are rejoined without the spaces.
            for (String id1 : inputList) {

                isValidEmails = Utility.isValidEmail(id1.trim());

                if (!isValidEmails) {
                    break;
                }else{
                    filteredList.add(id1.trim());
                }
            }

            inputContent = TextUtils.join(",", filteredList);

            if (isValidEmails){
                int size = filteredList.size();

                View dialogView3 = LayoutInflater.from(_instance.get()).inflate(R.layout.dialog_generate_feed_setting, null);
                String inviteeSummary;
                if(size > 1) {
                    inviteeSummary = getString(R.string.str_new_members_added, "" + size);
                }else {
                    inviteeSummary = getString(R.string.str_new_member_added);
                }
                ((TextView) dialogView3.findViewById(R.id.dialog_msg_text)).setText(inviteeSummary);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_instance.get());
                dialogBuilder.setView(dialogView3);
                final AlertDialog dialog = dialogBuilder.create();
                dialog.show();

                ((TextView) dialogView3.findViewById(R.id.title)).setText(inviteeSummary);
                dialogView3.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new ViewClickListener(dialog, 0));

                dialogView3.findViewById(R.id.dialog_invite_btn).setOnClickListener(new ActionClickListener(this, dialog, inputContent, 1));

                // The switch listener only updates generateFeed; if the switch is never toggled,
                // the request goes out with the value generateFeed already holds.
                SwitchCompat feedSwitch = dialogView3.findViewById(R.id.generate_feed_switch);
                feedSwitch.setOnCheckedChangeListener(new FeedSwitchListener(this));
            }else{
                MAToast.makeText(_instance.get(), getString(R.string.str_enter_colleagues), Toast.LENGTH_SHORT);
            }
        }
    }

    private void closeActivity(){
        isActivityPerformed = true;
        finish();
    }

    /**
     * Dismisses the confirmation dialog, shows the toolbar loader, then sends the request with the
     * instance's projectId, teamType and current generateFeed.
     */
    public static void inviteGuests(InviteGuestUserActivity instance, final AlertDialog dialog, String inputContent, View view){
        dialog.dismiss();
        Log.d(instance.TAG4, "API");
        instance.toolbar.showProgressLoaderInUI();
        RequestUtility.inviteGuestUsers(instance, inputContent, instance.projectId, instance.teamType, instance.generateFeed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            isActivityPerformed = true;
            finish();
            return true;
        }else
        return super.onOptionsItemSelected(item);
    }

    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        // The loader is hidden for every request type, before the base class runs and whether or
        // not the base class handles the transaction.
        if(toolbar != null)
            toolbar.hideProgressLoaderInUI();

        MResponse resp = super.cacheModified(mTransaction);

        // Only transactions the base class left unhandled are examined. For request type 456, an
        // error with non-empty text is posted to mHandler with what -1 and arg1 -162, an error
        // without text is dropped, and success finishes the screen.
        if(!resp.isHandled) {
            switch (mTransaction.requestType) {
                case 456:
                    if (resp.isError) {
                        if (resp.errorString != null && !resp.errorString.isEmpty()) {
                            Message msg = mHandler.obtainMessage(-1, -162, 0, resp.errorString);
                            mHandler.sendMessage(msg);
                        }

                    } else {
                        isActivityPerformed = true;
                        finish();
                    }
                    break;
            }
        }
        return resp;
    }
}
