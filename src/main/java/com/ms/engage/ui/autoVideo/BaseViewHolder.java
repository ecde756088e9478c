/*
 * Defines the RecyclerView holder contract for the auto-video lists: each holder keeps its hosting
 * Activity and binds any model object at a given adapter position.
 */
package com.ms.engage.ui.autoVideo;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public Activity context;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public final void setContext(Activity context) {
        this.context = context;
    }

    public abstract void onBind(BaseViewHolder baseViewHolder, Object object, int position);
}
