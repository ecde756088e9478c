/*
 * On dialog dismissal, clears the docs adapter's selected row by setting the position to -1 and
 * redraws the whole list. It does nothing if the activity has no adapter yet.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DocsDismissListener implements android.content.DialogInterface.OnDismissListener {
    public final DocsBaseActivity activity;

    public DocsDismissListener(DocsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        DocsBaseActivity activity = this.activity;
        NewAdvancedDocsRecyclerAdapter adapter = activity.adapter;
        if (adapter != null) {
            adapter.setSelectedPostion(-1);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
