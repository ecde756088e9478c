package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

/**
 * $r8$classId picks the action on f$0. 0 handles a details view click, 1 dismisses a Dialog, 2
 * clears the login user id, and any other value handles a compose toolbar click.
 */
public final class FeedDetailsClickListener3 implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public FeedDetailsClickListener3(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                FeedDetailsView.onDetailsViewClick((FeedDetailsView) this.f$0, view);
                return;
            case 1:
                Dialog dialog = (Dialog) this.f$0;
                int[] pieColors = FeedDetailsView.pieColors;
                dialog.dismiss();
                return;
            case 2:
                LoginView.clearUserIdField((LoginView) this.f$0, view);
                return;
            default:
                MAComposeScreen.onToolbarClick((MAComposeScreen) this.f$0, view);
                return;
        }
    }
}
