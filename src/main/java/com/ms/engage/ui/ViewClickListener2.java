/*
 * Single view click listener that dispatches by type code to one of three static handlers. It
 * casts the stored target and two arguments to the types each handler takes, and passes the
 * clicked view last in every case.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.Cache.EngageMMessage;

import ms.imfusion.model.BaseGridModel;

public final class ViewClickListener2 implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object argument1;
    public final Object argument2;

    public ViewClickListener2(Object target, Object argument1, Object argument2, int type) {
        this.type = type;
        this.target = target;
        this.argument1 = argument1;
        this.argument2 = argument2;
    }
    
    @Override
    public final void onClick(View view) {
        // Type 0 uses only argument1, as an EditText, and type 1 needs an EngageMMessage and a
        // Dialog. Any other code goes to toggleSubMenu with a View and a BaseGridModel. A mismatch
        // throws ClassCastException at click time.
        switch (type) {
            case 0: {
                FeedDetailsView.onEditTextViewClick(((FeedDetailsView) target), (EditText) argument1, view);
                break;
	        }
            case 1: {
                MAComposeScreen.onResendMessageClick(((MAComposeScreen) target), (EngageMMessage) argument1, (Dialog) argument2, view);
                break;
            }
            default: {
                SlideMenuAdapter.toggleSubMenu(((SlideMenuAdapter) target), (View)argument1, (BaseGridModel)argument2, view);
                break;
            }
        }
    }
}
