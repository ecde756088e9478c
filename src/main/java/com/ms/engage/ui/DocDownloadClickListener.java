/*
 * Starts an inline download of one MFile from a docs list row. It hides the row's download label
 * and shows its progress view, then queues an InlineDownloadFile on the adapter's static taskList.
 * The task gets the adapter's activity, the adapter's file download listener and the progress view
 * to update.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.InlineDownloadFile;

public final class DocDownloadClickListener implements View.OnClickListener {
    public final NewAdvancedDocsRecyclerAdapter adapter;
    public final TextView textView;
    public final View view;
    public final MFile file;

    @Override
    public final void onClick(View view) {
        NewAdvancedDocsRecyclerAdapter newAdvancedDocsRecyclerAdapter = this.adapter;
        TextView textView = this.textView;
        View progressView = this.view;
        MFile mFile = this.file;
        // Hides the download label and shows the progress view before the task is queued.
        textView.setVisibility(View.GONE);
        // The progress view is looked up inside the passed row view, so that view must contain
        // file_update_progress_view.
        progressView.findViewById(R.id.file_update_progress_view).setVisibility(View.VISIBLE);
        // The task is only added to the shared list here. When it runs depends on whatever
        // consumes taskList.
        NewAdvancedDocsRecyclerAdapter.taskList.add(
                new InlineDownloadFile((Activity) newAdvancedDocsRecyclerAdapter.activityReference
                        .get(), newAdvancedDocsRecyclerAdapter.fileDownloadListener,
                        mFile, progressView));
        // The file is flagged as downloaded as soon as the task is queued, before any download
        // result arrives.
        mFile.isDownloaded = true;
    }

    public DocDownloadClickListener(NewAdvancedDocsRecyclerAdapter newAdvancedDocsRecyclerAdapter,
                                    TextView textView, View view, MFile mFile) {
        this.adapter = newAdvancedDocsRecyclerAdapter;
        this.textView = textView;
        this.view = view;
        this.file = mFile;
    }
}
