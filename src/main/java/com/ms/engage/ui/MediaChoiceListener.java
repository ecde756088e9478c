/*
 * Multi-choice dialog handler that keeps the activity's selectedFilterIndices in step with the
 * dialog, adding an item's index when it is checked and removing it when it is unchecked.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class MediaChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final MediaGalleryListActivity activity;

    public MediaChoiceListener(MediaGalleryListActivity mediaGalleryListActivity) {
        this.activity = mediaGalleryListActivity;
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        MediaGalleryListActivity mediaGalleryListActivity = this.activity;
        if (isChecked) {
            // The index is boxed so add and remove work on the value itself, never on a position.
            mediaGalleryListActivity.selectedFilterIndices.add(Integer.valueOf(which));
        } else {
            mediaGalleryListActivity.selectedFilterIndices.remove(Integer.valueOf(which));
        }
    }
}
