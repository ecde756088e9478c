/*
 * Handles the confirm button of a docs delete dialog. It closes the dialog, shows a progress
 * indicator and sends a delete request for the selected entry, with the activity acting as the
 * cache listener for the result.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;

import ms.imfusion.comm.ICacheModifiedListener;

class DeleteFolderFileClickListener implements View.OnClickListener {
    final DocsBaseActivity activity;

    final boolean deleteFolder;

    DeleteFolderFileClickListener(DocsBaseActivity activity, boolean deleteFolder) {
        this.activity = activity;
        this.deleteFolder = deleteFolder;
    }

    @Override
    public void onClick(View v) {
        activity.deleteDialog.dismiss();
        ProgressDialogHandler.show((FragmentActivity) activity._instance.get(), activity.getString(R.string.processing_str), true, false, "1");
        // Copies the selected keys to an array and sends only the first one, so the selection must
        // hold at least one key or the indexing fails.
        String[] tempStringArray = DocsCache.tempSelection.keySet().toArray(new String[DocsCache.tempSelection.keySet().size()]);
        RequestUtility.sendDeleteFolderFileRequest((ICacheModifiedListener) activity._instance.get(), tempStringArray[0], deleteFolder);
    }
}
