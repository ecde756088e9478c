/*
 * Runnable that marks the AccountMangerForGoogle activity as performed, dismisses its progress
 * dialog tagged "10", and finishes it.
 */
package com.ms.engage.invitecontacts;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.ui.ProgressDialogHandler;

class ProgressDismissRunnable implements Runnable {
    final AccountMangerForGoogle accountManager;

    ProgressDismissRunnable(AccountMangerForGoogle googlePlusSignInActivity) {
        this.accountManager = googlePlusSignInActivity;
    }

    public void run() {
        this.accountManager.isActivityPerformed = true;
        ProgressDialogHandler.dismiss((FragmentActivity) this.accountManager.instanceReference.get(), "10");
        this.accountManager.finish();
    }
}
