/*
 * Routes clicks from two kinds of dialog, chosen by actionType. Action 0 forwards the click to
 * FeedDetailsView.onEditDialogClick. Any other value treats the stored objects as a media upload
 * dialog, a BaseActivity and a project id. It dismisses the dialog and then either calls the
 * matching handler on the current MediaGalleryUploadScreen or starts a new one with a flag extra
 * for the tapped option.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.R;

public final class ActionClickListener2 implements View.OnClickListener {

    /**
     * The three Object slots hold different types depending on actionType, so each branch of
     * onClick casts them differently.
     */
    public final Object host;
    public final Object extra;
    public final Object target;
    public final int actionType;

    /**
     * Parameters are stored crosswise: v goes to target, dialog to host and extraText to extra.
     */
    public ActionClickListener2(Object v, Object dialog, Object extraText, int actionType) {
        this.actionType = actionType;
        this.target = v;
        this.host = dialog;
        this.extra = extraText;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionType) {
            case 0: {
                // For action 0, host must hold the EditText and extra the Dialog, the reverse of
                // what the constructor's parameter names suggest.
                FeedDetailsView.onEditDialogClick((FeedDetailsView) this.target, (EditText) this.host, (Dialog) this.extra, view);
                break;
            }
            default: {

                // A host object of the wrong type here throws ClassCastException at click time.
                AppCompatDialog mediaUploadDailog = ((AppCompatDialog) this.target);
                BaseActivity ctx = ((BaseActivity) this.host);
                String projectID = ((String) this.extra);

                if (mediaUploadDailog != null) {
                    mediaUploadDailog.dismiss();
                }

                boolean isMediaScreen = false;
                MediaGalleryUploadScreen mediaScreen = null;
                Intent intent = new Intent(ctx, MediaGalleryUploadScreen.class);
                // The flag is set on every non-zero action, whether or not a new screen is
                // started.
                ctx.isActivityPerformed = true;
                // If the host already is the upload screen, the option is handled in place and no
                // second copy of the screen is started.
                if (ctx instanceof MediaGalleryUploadScreen) {
                    isMediaScreen = true;
                    mediaScreen = (MediaGalleryUploadScreen) ctx;
                }
                // A view id matching none of the four options still starts the screen when not
                // already on it, with only projectID in the intent.
                if (view.getId() == R.id.choose_from_gallery) {
                    if (isMediaScreen) {
                        mediaScreen.handlePickFromGallery();
                    } else {
                        intent.putExtra("isGallery", true);
                    }
                } else if (view.getId() == R.id.capture_picture) {
                    if (isMediaScreen) {
                        mediaScreen.handleTakePhotoVideo(true);
                    } else {
                        intent.putExtra("isCamera", false);
                    }
                } else if (view.getId() == R.id.record_video) {
                    if (isMediaScreen) {
                        mediaScreen.handleTakePhotoVideo(false);
                    } else {
                        intent.putExtra("isVideo", true);
                    }
                } else if (view.getId() == R.id.record_audio) {
                    if (isMediaScreen) {
                        mediaScreen.handleRecordAudio();
                    } else {
                        intent.putExtra("isRecordAudio", true);
                    }
                }

                // projectID is added even when the intent goes unused because the host is already
                // the upload screen.
                intent.putExtra("projectID", projectID);
                if (!isMediaScreen)
                    ctx.startActivity(intent);
                break;
            }
        }
    }
}
