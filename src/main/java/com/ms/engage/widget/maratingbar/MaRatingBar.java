/*
 * A rating bar that falls back to five stars in half-star steps when the layout leaves
 * android:numStars or android:stepSize unset, and whose listener hears only the changes the user
 * makes.
 */
package com.ms.engage.widget.maratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatRatingBar;

/** A star rating bar of five stars in halves, telling its listener each change the user makes. */
public class MaRatingBar extends AppCompatRatingBar {

    public interface OnRatingChangeListener {
        void onRatingChanged(MaRatingBar ratingBar, float rating);
    }

    public MaRatingBar(Context context) {
        this(context, null);
    }

    public MaRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.ratingBarStyle);
    }

    public MaRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each attribute is checked separately, so a layout may set one and still get the default
        // for the other; with no attributes both defaults apply.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numStars") == null)
            setNumStars(5);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "stepSize") == null)
            setStepSize(0.5f);
    }

    public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
        // Wraps the platform listener: passing null removes it, and changes made in code (fromUser
        // false) are not forwarded; this is the MaRatingBar itself.
        setOnRatingBarChangeListener(listener == null ? null : (RatingBar bar, float rating, boolean fromUser) -> {
            if (fromUser)
                listener.onRatingChanged(this, rating);
        });
    }
}
