/*
 * Drives the compose screen's overlay views from a bottom sheet's movement. While the sheet
 * slides, the dim layer is shown with an alpha that the screen computes from the offset. On full
 * expansion the talk overlap view is shown and the screen is told through onSheetExpanded. On
 * hiding, the special-menu icon and title are restyled by the screen's pending-update flag, and
 * both overlay views are hidden again; other sheet states are ignored.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.R;

class ComposeBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    /**
     * Screen whose views and flags every callback reads; the callback keeps no state of its own.
     */
    final MAComposeScreen screen;

    ComposeBottomSheetCallback(MAComposeScreen rootView){
        this.screen = rootView;
    }
    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        screen.findViewById(R.id.dim_layout).setVisibility(View.VISIBLE);
        // The offset is multiplied by ten before the alpha lookup, so a sheet only 0.05 of the way
        // open already passes 0.5.
        screen.findViewById(R.id.dim_layout).setAlpha(screen.getAlphaForSlideOffset(slideOffset * 10));
        Log.d("MAComposeScreen", "onSlide: "+screen.getAlphaForSlideOffset(slideOffset *10));
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_EXPANDED: {
                screen.findViewById(R.id.oc_overlap_for_talk).setVisibility(View.VISIBLE);
                screen.onSheetExpanded();
                Log.d("MAComposeScreen", "onStateChanged: Expanded");
                break;
            }
            case BottomSheetBehavior.STATE_HIDDEN: {
                Log.d("MAComposeScreen", "onStateChanged: Hidden");
                // With a pending update the icon gets its selected drawable, the theme colour tint
                // and a selected title; otherwise the plain drawable returns and the tint is
                // cleared with null.
                if(screen.hasPendingUpdate){
                    screen.specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment_selected);
                    ImageViewCompat.setImageTintList(screen.specialMenuIcon, ColorStateList.valueOf(ContextCompat.getColor((Context) screen._instance.get(), R.color.theme_color)));
                    screen.specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);
                }else{
                    screen.specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
                    ImageViewCompat.setImageTintList(screen.specialMenuIcon, null);
                    screen.specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
                }
                screen.findViewById(R.id.dim_layout).setVisibility(View.GONE);
                screen.findViewById(R.id.oc_overlap_for_talk).setVisibility(View.GONE);

                break;
            }
        }
    }
}
