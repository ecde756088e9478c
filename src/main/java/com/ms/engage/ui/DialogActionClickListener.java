/*
 * Dispatches a dialog tap on an integer action code, casting the stored target and argument to the
 * types each code expects. Codes 0 to 2 forward to static handlers on the feed details and compose
 * screens. Code 3 runs terms-of-service or privacy-policy acceptance inline. Any other code hides
 * the keyboard and dismisses a questions feed dialog.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.ui.feed.questions.BaseQuestionsFeedListFragment;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;

import java.util.ArrayList;

public final class DialogActionClickListener implements android.view.View.OnClickListener {
    public final int actionType;
    public final Object target;
    public final Object argument;

    /**
     * The caller must pair actionType with a target and argument of matching classes, because
     * onClick casts them without checks and a mismatch throws ClassCastException at tap time.
     */
    public DialogActionClickListener(Object target, Object argument, int actionType) {
        this.actionType = actionType;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (actionType) {
            case 0:
                FeedDetailsView.onDetailsViewClick((FeedDetailsView) target, view);
                break;
            case 1:
                MAComposeScreen.onSpecialMenuRemoveConfirmed((MAComposeScreen) target, (AlertDialog) argument, view);
                break;
            case 2:
                MAComposeScreen.onRemoveSpecialMenuClick((MAComposeScreen) target, (Dialog) argument, view);
                break;
            case 3: {
                final TermAndServiceDialog dlg = (TermAndServiceDialog) target;
                View dialogView = (View) argument;
                // In the privacy-policy flow, when the stored preference says acceptance is
                // needed, the user must tick the check box in the dialog view before accepting.
                // Otherwise acceptance is recorded at once.
                if (dlg.fromPrivacyPolicy) {
                    if (dlg.prefs.getBoolean("privacy_policy_acceptance_needed", ConfigurationCache.privacyPolicyAccepted)) {
                        CheckBox c = (CheckBox) dialogView.findViewById(R.id.check);
                        if (c.isChecked()) {
                            // Sets the in-memory flag, closes the dialog, sends the accept
                            // request, and then persists the acceptance with commit, which writes
                            // synchronously.
                            ConfigurationCache.isPrivacyPolicyAccepted = true;
                            dlg.getDialog().dismiss();
                            RequestUtility.sendPrivacyPolicyAccept((BaseActivity) dlg.getActivity());
                            dlg.prefs.edit().putBoolean("is_privacy_policy_of_service_accept", true).commit();
                        } else {
                            // When the box is unticked, the dialog stays open and an alert asks
                            // the user to scroll down to accept, naming the dialog's title.
                            UiUtility.showAlertDialog(dlg.getActivity(), dlg.getString(R.string.scroll_downt_to_accept) + " " + dlg.titleText.getText(), "");
                        }
                    } else {
                        ConfigurationCache.isPrivacyPolicyAccepted = true;
                        dlg.getDialog().dismiss();
                        RequestUtility.sendPrivacyPolicyAccept((BaseActivity) dlg.getActivity());
                        dlg.prefs.edit().putBoolean("is_privacy_policy_of_service_accept", true).commit();
                    }
                } else {
                    // The terms-of-service flow mirrors the privacy branch, but it stores its own
                    // preference key and dismisses the dialog after sending the request.
                    if (dlg.prefs.getBoolean("terms_of_service_acceptance_needed", ConfigurationCache.tosAcceptanceNeeded)) {
                        CheckBox c = (CheckBox) dialogView.findViewById(R.id.check);
                        if (c.isChecked()) {
                            dlg.prefs.edit().putBoolean("terms_of_service_accept", true).commit();
                            RequestUtility.sendTOSAccept((BaseActivity) dlg.getActivity());
                            dlg.getDialog().dismiss();
                        } else {
                            UiUtility.showAlertDialog(dlg.getActivity(), dlg.getString(R.string.scroll_downt_to_accept) + " " + dlg.titleText.getText(), "");
                        }
                    } else {
                        dlg.prefs.edit().putBoolean("terms_of_service_accept", true).commit();
                        RequestUtility.sendTOSAccept((BaseActivity) dlg.getActivity());
                        dlg.getDialog().dismiss();
                    }
                }
                break;
            }
            // Any code other than 0 to 3 falls here, so the argument must be an EditText.
            default:

                BaseQuestionsFeedListFragment.hideKeyboardAndDismiss((BaseQuestionsFeedListFragment) target, (EditText) argument, view);
        }
    }
}
