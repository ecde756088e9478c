/*
 * Routes a dialog button or list click to one of two handlers chosen by the type code, passing the
 * clicked index along. The stored target is cast to whatever class that handler expects.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

// Shared DialogInterface.OnClickListener for two call sites, selected by type
public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public DialogClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Type 0 needs a ColleagueProfileView.MoreOptionsClickListener target and dismisses the
        // dialog itself. Any other type needs a PreferencesFragment and leaves dismissal to
        // onLogoutConfirmed, which receives the dialog.
        switch (type) {
            case 0: {
                ColleagueProfileView.callPhone(((ColleagueProfileView.MoreOptionsClickListener) target).profileView, which);
                dialog.dismiss();
                break;
            }
            default: {
                PreferencesFragment.onLogoutConfirmed(((PreferencesFragment) target), dialog, which);
                break;
            }
        }
    }
}
