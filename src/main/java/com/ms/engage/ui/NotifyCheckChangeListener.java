package com.ms.engage.ui;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.ms.engage.R;

/**
 * The caption of a new file version can be typed only while "notify" is checked: it becomes the
 * message sent with the notification.
 */
class NotifyCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final AttachmentPreviewActivity activity;

    NotifyCheckChangeListener(AttachmentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EditText caption = activity.findViewById(R.id.caption);
        caption.setEnabled(isChecked);
        if (isChecked)
            caption.requestFocus();
    }
}
