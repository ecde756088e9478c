/*
 * Routes a view click to one of two static handlers by dispatchId, casting target and extra to the
 * types that handler expects.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import com.ms.engage.model.CompanyInfoModel;

public final class DispatchClickListener implements View.OnClickListener {
    public final int dispatchId;
    public final Object target;
    public final Object extra;

    public DispatchClickListener(Object target, Object node, int id) {
        this.dispatchId = id;
        this.target = target;
        this.extra = node;
    }

    @Override
    public final void onClick(View v) {
        switch (dispatchId) {
            case 0 -> CompanyInfoViewHolder.onExpandClick((CompanyInfoViewHolder) target, (CompanyInfoModel) extra, v);
            // Any id other than 0 reaches the approval request, so target must then be a
            // ShareScreen and extra a Dialog.
            default -> ShareScreen.sendApprovalRequest((ShareScreen) target, (Dialog) extra, v);
        }
    }
}
