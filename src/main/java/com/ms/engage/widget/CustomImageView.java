package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The image of a chat attachment: a RoundedPhotoView that loads its picture from a URL and draws it as it is (not clipped like a profile photo). */
public class CustomImageView extends RoundedPhotoView {

    public CustomImageView(Context context) {
        super(context);
        isRounded = false;
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isRounded = false;
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isRounded = false;
    }
}
