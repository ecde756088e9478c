/*
 * Runs once a bottom-menu animation ends: it clears the drawer selection and opens the screen for
 * the grid item it was built with, hosted by the adapter's activity. Only onAnimationEnd does
 * work, and Android calls it after a cancel too, so a cancelled animation still navigates.
 */
package com.ms.engage.ui;

import android.animation.Animator;
import android.util.Log;

import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import ms.imfusion.model.BaseGridModel;

class BottomMenuAnimatorListener implements Animator.AnimatorListener {
    final BottomMenuAdapter adapter;
    final BaseGridModel model;


    BottomMenuAnimatorListener(BottomMenuAdapter adapter, BaseGridModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        MenuDrawer.setSelectedIndex(-1);
        // The adapter's activity is cast to BaseActivity, so an adapter must be created with one.
        Utility.callActivity(model, (BaseActivity) adapter.activity);
        Log.d("TIME_CHECK", "Bottom callActivity -- END " + System.currentTimeMillis());
    }
}
