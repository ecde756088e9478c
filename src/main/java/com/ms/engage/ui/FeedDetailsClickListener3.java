package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

/**
 * kind picks the action on target. 0 handles a details view click, 1 dismisses a Dialog, 2
 * clears the login user id, and any other value handles a compose toolbar click.
 */
public final class FeedDetailsClickListener3 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public FeedDetailsClickListener3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FeedDetailsView.onDetailsViewClick((FeedDetailsView) this.target, view);
                return;
            case 1:
                Dialog dialog = (Dialog) this.target;
                int[] pieColors = FeedDetailsView.pieColors;
                dialog.dismiss();
                return;
            case 2:
                LoginView.clearUserIdField((LoginView) this.target, view);
                return;
            default:
                MAComposeScreen.onToolbarClick((MAComposeScreen) this.target, view);
                return;
        }
    }
}
