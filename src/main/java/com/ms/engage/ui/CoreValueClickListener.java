/*
 * One click listener type for three uses, chosen by kind: 0 deletes a notification through
 * NotificationsRecyclerAdapter, 1 shows a to-do info popup, and any other value toggles a core
 * value's selection. The color field is the drawing color only in the toggle branch; kinds 0 and 1
 * pass it as the int argument of the target's method. The toggle keeps the ids in
 * Cache.selectedCoreValues shared across the app, repaints the tapped view to match and then tells
 * the callback.
 */
package com.ms.engage.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.CoreValue;
import com.ms.engage.utils.UiUtility;

public final class CoreValueClickListener implements View.OnClickListener {
    public final int kind;
    public final int color;
    public final Object target;

    /**
     * Fixes kind at 2, so every click from this listener runs the core-value toggle.
     */
    public CoreValueClickListener(int color, UiUtility.CoreValueCallBack coreValueCallBack) {
        this.kind = 2;
        this.color = color;
        this.target = coreValueCallBack;
    }

    /**
     * kind is taken from the argument. A value of 2 or more also reaches the toggle branch, which casts target
     * to CoreValueCallBack.
     */
    public CoreValueClickListener(RecyclerView.Adapter adapter, int color, int kind) {
        this.kind = kind;
        this.target = adapter;
        this.color = color;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                NotificationsRecyclerAdapter.deleteNotification((NotificationsRecyclerAdapter) this.target, this.color, view);
                return;
            case 1:
                ((ToDoRecyclerAdapterNew) this.target).showInfoPopup(this.color, view);
                return;
            default:
                int color = this.color;
                UiUtility.CoreValueCallBack coreValueCallBack = (UiUtility.CoreValueCallBack) this.target;
                // The tapped view's tag must be the CoreValue it shows; its id is the key stored
                // in Cache.selectedCoreValues.
                CoreValue tag = (CoreValue) view.getTag();
                if (Cache.selectedCoreValues.contains(tag.id)) {
                    // Boxing with Integer.valueOf selects remove(Object), so the id is removed by
                    // value and never read as an index if the collection is a List.
                    Cache.selectedCoreValues.remove(Integer.valueOf(tag.id));
                    view.setBackground(new ColorDrawable(Color.TRANSPARENT));
                } else {
                    // Selected views get a rounded background built from this listener's color and
                    // the theme color; deselected ones go back to transparent.
                    view.setBackground(new RoundedColorDrawable(color, ContextCompat.getColor(view.getContext(), R.color.theme_color)));
                    Cache.selectedCoreValues.add(Integer.valueOf(tag.id));
                }
                // Runs after either branch, so the callback always sees the selection after the
                // change.
                coreValueCallBack.updateCoreValues();
                return;
        }
    }
}
