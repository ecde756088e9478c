/*
 * Enables the notification's send button and switches it to its active background while the text
 * holds at least one non-whitespace character; otherwise it disables the button and shows the
 * disabled background.
 */
package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ms.engage.R;

class SendButtonTextWatcher implements TextWatcher {
    final CustomNotification notification;

    SendButtonTextWatcher(CustomNotification notification) {
        this.notification = notification;
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String inputValue = s.toString();
        // Text of only spaces trims to length 0, so the button stays disabled.
        if (inputValue.trim().length() > 0) {
            notification.sendButton.setEnabled(true);
            notification.sendButton.setBackgroundResource(R.drawable.custom_chat_send_button);
        } else {
            notification.sendButton.setEnabled(false);
            notification.sendButton.setBackgroundResource(R.drawable.custom_chat_send_disable_button);
        }
    }

}
