package com.ms.engage.ui;

import android.content.DialogInterface;

public final class MediaChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final MediaGalleryListActivity activity;

    public MediaChoiceListener(MediaGalleryListActivity mediaGalleryListActivity) {
        this.activity = mediaGalleryListActivity;
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialogInterface, int i, boolean z) {
        MediaGalleryListActivity mediaGalleryListActivity = this.activity;
        if (z) {
            mediaGalleryListActivity.selectedFilterIndices.add(Integer.valueOf(i));
        } else {
            mediaGalleryListActivity.selectedFilterIndices.remove(Integer.valueOf(i));
        }
    }
}
