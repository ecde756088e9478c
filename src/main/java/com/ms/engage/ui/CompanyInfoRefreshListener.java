/*
 * Handles a pull-to-refresh on the company info screen: with a network it requests fresh company
 * info and passes the activity as the cache listener, and without one it stops the refresh spinner
 * at once.
 */
package com.ms.engage.ui;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

class CompanyInfoRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final CompanyInfoActivity requestInvoice;

    CompanyInfoRefreshListener(CompanyInfoActivity ActivityRequestInvoice) {
        requestInvoice = ActivityRequestInvoice;
    }

    @Override
    public void onRefresh() {
        if (Utility.isNetworkAvailable((Context) requestInvoice.activityRef3.get())) {
            // When projectId2 is set, a new CompanyInfoModel built from getParentIdForRequest() is
            // passed in place of currentModel, though the request id still comes from
            // currentModel.
            RequestUtility.sendCompanyInfoRequest(((MModel) requestInvoice.currentModel).id, requestInvoice.projectId2, (ICacheModifiedListener) requestInvoice.activityRef3.get(), requestInvoice.projectId2 != null ? new CompanyInfoModel(requestInvoice.getParentIdForRequest()) : requestInvoice.currentModel, requestInvoice.isTemp, false);
        } else {
            requestInvoice.swipeRefreshLayout.setRefreshing(false);
        }
    }
}
