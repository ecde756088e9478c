/*
 * Fragment that shows one drawable scaled to fit the page; the resource id travels in the fragment
 * arguments, which newInstance sets.
 */
package com.ms.engage.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/** A slide of the reminders intro: one full picture. */
public class ReminderIntroSlide extends Fragment {

    private static final String ARG_IMAGE = "imageResource";

    public static ReminderIntroSlide newInstance(int imageResId) {
        ReminderIntroSlide slide = new ReminderIntroSlide();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, imageResId);
        // Arguments survive the fragment being recreated by the system, unlike values passed to a
        // constructor.
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        // Without arguments the image stays empty.
        if (getArguments() != null)
            image.setImageResource(getArguments().getInt(ARG_IMAGE));
        return image;
    }
}
