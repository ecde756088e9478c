package com.ms.engage.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page turn effect of the image viewer. FLOW turns each page about its vertical axis as it
 * leaves or enters, by up to 30 degrees.
 */
class ReaderViewPagerTransformer implements ViewPager.PageTransformer {

    enum TransformType {
        FLOW
    }

    private final TransformType transformType;

    ReaderViewPagerTransformer(TransformType transformType) {
        this.transformType = transformType;
    }

    @Override
    public void transformPage(View page, float position) {
        if (transformType == TransformType.FLOW)
            page.setRotationY(position * -30f);
    }
}
