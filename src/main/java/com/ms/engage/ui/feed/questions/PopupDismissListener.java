/*
 * Popup dismiss callback that clears the activity's filter popup reference after dismissing it, so
 * a later dismissal finds null and does nothing.
 */
package com.ms.engage.ui.feed.questions;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final QuestionsActivity activity;

    public PopupDismissListener(QuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        if(activity.filterPopup != null)
        {
            activity.filterPopup.dismiss();
            activity.filterPopup = null;
        }
    }
}
