package com.ms.engage.ui;

import android.net.Uri;
import android.view.View;

/**
 * Click listener that loads the image whose Uri is stored as the clicked view's tag
 * in ImagePageViewerActivity.
 */
class ImagePageClickListener implements View.OnClickListener{

    /** ImageLoadListener instance. */
    final ImagePageViewerActivity.ImageLoadListener owner;

    /**
     * Instantiates a new image page click listener.
     *
     * @param owner the owner
     */
    ImagePageClickListener(ImagePageViewerActivity.ImageLoadListener owner){
        this.owner=owner;
    }
    @Override
    public void onClick(View view) {
        // The clicked view's tag must hold a Uri. The bitmap is fetched for the activity held by
        // owner.outer.
        ImagePageViewerActivity.fetchBitmap(owner.outer, (Uri)view.getTag(), true);
    }

}
