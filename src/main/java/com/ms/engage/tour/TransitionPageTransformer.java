/*
 * Animates ViewPager pages with one of five effects, chosen by the transformType given to the
 * constructor. The pager calls transformPage for each page with its offset from the current page:
 * 0 is centred, and -1 or 1 is one page width to either side. Each case turns that offset into
 * rotation, translation, scale and alpha.
 */
package com.ms.engage.tour;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

class TransitionPageTransformer implements ViewPager.PageTransformer {

    private final int transformType;

    TransitionPageTransformer(int transformType) {
        this.transformType = transformType;
    }

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // transformType counts from 1 (Rotate), so the cases are transformType - 1; an unmatched
        // value leaves the page untouched.
        switch (transformType - 1) {

            case 0: // Rotate
                view.setRotationY(position * -30.0f);
                break;

            case 1:
                if (position > 0 && position < 1) {
                    // For a page coming in from the right at position 0.4, scale is 0.75 +
                    // 0.6*0.25 = 0.9 and alpha is 0.6. Translating by -pageWidth*position cancels
                    // the pager's slide, so the page grows and fades in place.
                    float scaleFactor = .75f + (1 - Math.abs(position)) * .25f;
                    view.setTranslationX(pageWidth * -position);
                    view.setAlpha(1 - position);
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                } else {
                    // Pages outside the range are shown unchanged
                    view.setAlpha(1.0f);
                    view.setTranslationX(0.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                }
                break;

            case 2:
                if (position >= -1 && position <= 1) {
                    // Scale shrinks with distance but never below 0.85, and alpha maps that 0.85–1
                    // scale range onto 0.5–1. At position 0.5, scale is 0.85 and alpha is 0.5. At
                    // position 0, both are 1.
                    float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
                    float vMargin = view.getHeight()  * (1 - scaleFactor) / 2;
                    float hMargin = view.getWidth()  * (1 - scaleFactor) / 2;
                    if (position < 0)
                        view.setTranslationX(hMargin - vMargin / 2);
                    else
                        view.setTranslationX(-hMargin + vMargin / 2);

                    view.setAlpha(0.5f + (scaleFactor - 0.85f) / (1 - 0.85f) * .5f);
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                } else {
                    // Pages outside the range are shown unchanged
                    view.setAlpha(1.0f);
                    view.setTranslationX(0.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                }
                break;

            case 3:
                if (position > -1 && position < 0) {
                    // For a page leaving to the left at position -0.4, scale is 0.85 + 0.6*0.15 =
                    // 0.94 and alpha is 0.6. The translation pins the page in place while the next
                    // page slides over it.
                    float scaleFactor = 0.85f + Math.abs(Math.abs(position) - 1) * (1 - 0.85f);
                    float alphaFactor = Math.max(0.35f, 1 - Math.abs(position));
                    float translation = pageWidth * -position;
                    view.setTranslationX(translation > -view.getWidth() ? translation : 0.0f);
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                    view.setAlpha(alphaFactor);
                } else {
                    // Pages outside the range are shown unchanged
                    view.setAlpha(1.0f);
                    view.setTranslationX(0.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                }
                break;

            case 4: // Fade
                // Pages a full width or more away are hidden and made unclickable. Only the
                // exactly centred page is made clickable again.
                if (position <= -1.0f || position >= 1.0f) {
                    view.setAlpha(0.0f);
                    view.setClickable(false);
                } else if (position == 0.0f) {
                    view.setAlpha(1.0f);
                    view.setClickable(true);
                } else {
                    view.setAlpha(1.0f - Math.abs(position));
                }
                break;
        }
    }
}
