/*
 * Click handler whose type picks how the single stored target is cast and what runs. The actions
 * are closing the reaction list or the core value screen, dismissing a dialog, opening the
 * learn-more screen, or toggling the to-do menu; any other type toggles a stream's mute.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.widget.exoplyer2.StreamingView;

public final class MultiTargetClickListener implements View.OnClickListener {
    public final Object target;
    public final int type;

    public MultiTargetClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                // target must be the exact class expected for its type, or the cast throws
                // ClassCastException when the click happens.
                ListMemberReactionListView listView = (ListMemberReactionListView) target;
                // Both close cases set isActivityPerformed before finish, as the other screens'
                // exit paths do.
                listView.isActivityPerformed = true;
                listView.finish();
                return;
            case 1:
                MAComposeScreen screen = (MAComposeScreen) target;
                screen.popupWindow.dismiss();
                screen.showLearnMoreScreen();
                return;
            case 2:
                AppCompatDialog dialog = (AlertDialog) target;
                dialog.dismiss();
                return;
            case 3:
                SelectCoreValueListScreen screen1 = (SelectCoreValueListScreen) target;
                screen1.isActivityPerformed = true;
                screen1.finish();
                return;
            case 4:
                ToDoListActivityOld.toggleMenuAndHideKeyboard((ToDoListActivityOld) target, view);
                return;
            default:
                StreamingView.toggleMute((StreamingView) target, view);
        }
    }
}
