/*
 * Handles clicks for two unrelated cases chosen by mode. Mode 0 forwards a poll vote to
 * BaseFeedsListFragment, and any other mode drives a docs upload menu. In the docs case, the
 * clicked view's id picks an action. A DocsListView or DocsBaseActivity host runs that action in
 * place. Any other BaseActivity host instead gets an Intent with a flag for the action and is sent
 * to a docs screen. The untyped fields are cast differently per mode, so callers must pass types
 * that match the mode.
 */
package com.ms.engage.ui.feed;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.DocsBaseActivity;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.TeamFiles;
import com.ms.engage.ui.docs.DocsListView;

public final class DocsOptionClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Mode 0: the BaseFeedsListFragment. Other modes: an AppCompatDialog to dismiss, which may be
     * null.
     */
    public final Object target;
    /**
     * Mode 0: the EditText holding the vote. Other modes: the BaseActivity hosting the menu.
     */
    public final Object activity;
    /**
     * The feed id for a vote, or the folder id that decides which docs screen opens.
     */
    public final String docId;
    /**
     * Mode 0: the Feed being voted on. Other modes: a project id String.
     */
    public final Object data;

    public DocsOptionClickListener(Object target, Object activity, String docId, Object data, int mode) {
        this.mode = mode;
        this.target = target;
        this.activity = activity;
        this.docId = docId;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                BaseFeedsListFragment.submitVote((BaseFeedsListFragment) this.target, (EditText) this.activity, this.docId, (Feed) this.data, view);
                return;
            default:
                AppCompatDialog appCompatDialog = (AppCompatDialog) this.target;
                BaseActivity baseActivity = (BaseActivity) this.activity;
                String intentDocId = this.docId;
                String projectId = (String) this.data;
                // The dialog is dismissed before any action; a null dialog is skipped.
                if (appCompatDialog != null) {
                    appCompatDialog.dismiss();
                }
                Intent intent = new Intent(baseActivity, DocsListActivity.class);
                // A null or empty id opens DocsListActivity with intentDocId "0". A non-empty id
                // such as "42" opens TeamFiles with that id and the project id, and marks the
                // launch as coming from a project action.
                if (intentDocId == null || intentDocId.isEmpty()) {
                    intentDocId = "0";
                } else {
                    intent = new Intent(baseActivity, TeamFiles.class);
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("isFromProjectAction", true);
                }
                intent.putExtra("intentDocId", intentDocId);
                intent.putExtra("isFromSharePhotoVideo", true);
                // This is set on every path of this mode, even when no activity is started below.
                baseActivity.isActivityPerformed = true;
                DocsListView docsListView = null;
                // The DocsListView type is checked before DocsBaseActivity in each branch, so its
                // handlers win if a host matches both.
                boolean isDocsListView = baseActivity instanceof DocsListView;
                if (isDocsListView) {
                    docsListView = (DocsListView) baseActivity;
                }
                DocsBaseActivity docsBaseActivity = null;
                boolean isDocsBaseActivity = baseActivity instanceof DocsBaseActivity;
                if (isDocsBaseActivity) {
                    docsBaseActivity = (DocsBaseActivity) baseActivity;
                }
                // Each option id either calls the host's handler directly or adds a flag extra for
                // other hosts. An unmatched id adds no flag, but the Intent is still started.
                if (view.getId() == R.id.take_photo_layout) {
                    if (isDocsListView) {
                        docsListView.handleTakePhotoVideo(null);
                    } else if (isDocsBaseActivity) {
                        docsBaseActivity.handleTakePhotoVideo(null);
                    } else {
                        intent.putExtra("isCamera", true);
                    }
                } else if (view.getId() == R.id.choose_file_layout) {
                    if (isDocsListView) {
                        docsListView.handlePickFromGallery(null);
                    } else if (isDocsBaseActivity) {
                        docsBaseActivity.handlePickFromGallery(null);
                    } else {
                        intent.putExtra("isCamera", false);
                    }
                } else if (view.getId() == R.id.record_audio_layout) {
                    if (isDocsListView) {
                        docsListView.handleRecordAudio(null);
                    } else if (isDocsBaseActivity) {
                        docsBaseActivity.handleRecordAudio(null);
                    } else {
                        intent.putExtra("isRecordAudio", true);
                    }
                } else if (view.getId() == R.id.choose_file_chooser) {
                    if (isDocsListView) {
                        docsListView.handleSelectFiles(null);
                    } else if (isDocsBaseActivity) {
                        docsBaseActivity.handleSelectFiles(null);
                    } else {
                        intent.putExtra("isUploadFile", true);
                    }
                } else if (view.getId() == R.id.create_folder_name) {
                    if (isDocsListView) {
                        docsListView.handleCreateAFolder();
                    } else if (isDocsBaseActivity) {
                        docsBaseActivity.handleCreateAFolder();
                    } else {
                        intent.putExtra("isCreateFolder", true);
                    }
                }
                // The Intent is started only for hosts that handled nothing in place; for docs
                // hosts it is built and then dropped.
                if (!isDocsListView && !isDocsBaseActivity) {
                    baseActivity.startActivity(intent);
                    return;
                }
                return;
        }
    }
}
