package com.ms.engage.ui;

import android.view.View;
import android.widget.CheckBox;

import com.ms.engage.R;

/**
 * A tap anywhere on the "notify about the new version" row flips its checkbox.
 */
class NewVersionClickListener implements View.OnClickListener {
    final AttachmentPreviewActivity activity;

    NewVersionClickListener(AttachmentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkbox = activity.findViewById(R.id.notify_checkbox);
        checkbox.setChecked(!checkbox.isChecked());
    }
}
