/*
 * Runs one of several click actions chosen by actionId, casting target to the type that action
 * needs. The actions toggle the menu drawer, open a date picker, close screens or dialogs, reload
 * conversations or open a share footer dialog.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.Cache.Cache;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.BaseGridModel;

public final class SwitchClickListener4 implements View.OnClickListener {
    // selects which click action this listener performs
    public final int actionId;

    /**
     * The type of target depends on actionId; a mismatched pair throws ClassCastException on
     * click.
     */
    public final Object target;

    public SwitchClickListener4(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            // Before the drawer toggles, a valid selected index sets SlideMenuAdapter.selParentID
            // to that item's modelParentID, or to "-1" for a null item.
            case 0:
                BottomMenuAdapter adapter = (BottomMenuAdapter) this.target;
                if (MenuDrawer.getSelectedIndex() > -1 && ((BaseActivity) adapter.activity).slideMenuAdapter.items.size() > MenuDrawer.getSelectedIndex()) {
                    BaseGridModel baseGridModel = (BaseGridModel) ((BaseActivity) adapter.activity).slideMenuAdapter.items.get(MenuDrawer.getSelectedIndex());
                    if (baseGridModel == null || baseGridModel.modelParentID.equals("-1")) {
                        SlideMenuAdapter.selParentID = "-1";
                    } else {
                        SlideMenuAdapter.selParentID = baseGridModel.modelParentID;
                    }
                }
                MenuDrawer menuDrawer = ((BaseActivity) adapter.activity).mMenuDrawer;
                if (menuDrawer != null) {
                    menuDrawer.toggleMenu();
                    return;
                }
                return;
            case 1:
                // Opens ColleagueProfileView's date picker and passes the clicked view along.
                ColleagueProfileView.showFromDatePicker((ColleagueProfileView)this.target, view);
                return;
            case 2:
                ColleaguesListViewOld listView = (ColleaguesListViewOld) this.target;
                String str = ColleaguesListViewOld.query;
                listView.isActivityPerformed = true;
                listView.finish();
                return;
            case 3:
                ((EditProfileScreen) this.target).discardDialog.dismiss();
                return;
            // Java matches case labels first, so although default appears before 4 to 6 it runs
            // only for ids other than 0 to 6, where target must be an AlertDialog.
            default:
                AppCompatDialog alertDialog = (AlertDialog) this.target;
                alertDialog.dismiss();
                return;
            case 4:
                MAChatListAllFragment mAChatListAllFragment = (MAChatListAllFragment) this.target;
                // Requests the conversation list from page 0, with MAChatListBaseFragment's
                // current instance as the listener, and then shows the messages.
                RequestUtility.sendOCGetConversationsRequest((ICacheModifiedListener) MAChatListBaseFragment._instance.get(), 0, mAChatListAllFragment.getApplicationContext(), "0", Cache.responseHandler);
                mAChatListAllFragment.showMessages();
                return;
            case 5:
                Dialog dialog = (Dialog) this.target;
                dialog.dismiss();
                return;
            case 6:
                // Opens ShareScreen's footer dialog for the clicked view.
                ShareScreen.showFooterDialog((ShareScreen) this.target, view);
                return;
        }
    }
}
