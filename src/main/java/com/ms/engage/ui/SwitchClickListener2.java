/*
 * Click handler built with a base activity that type casts to the concrete screen: 0 for
 * AwardCategoryListScreen, 1 for MAComposeScreen and any other value for ShareScreen. A mismatched
 * activity throws ClassCastException on click, not at construction.
 */
package com.ms.engage.ui;

import android.view.View;

public final class SwitchClickListener2 implements View.OnClickListener {
    public final int type;
    public final Object target;

    public SwitchClickListener2(EngageBaseActivity engageBaseActivity, int type) {
        this.type = type;
        this.target = engageBaseActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                AwardCategoryListScreen.handleNavigationBack((AwardCategoryListScreen) target, view);
                return;
            case 1:
                MAComposeScreen.onCloseClick((MAComposeScreen) target, view);
                return;
            default:
                ShareScreen.onViewClicked((ShareScreen) target, view);
        }
    }
}
