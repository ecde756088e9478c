/*
 * Clickable text span that forwards each tap to handleSpanClick on the given fragment's
 * signUpScreen.
 */
package com.ms.officechat.ui;

import android.text.style.ClickableSpan;
import android.view.View;

class SignupDomainSpan extends ClickableSpan {
    final SignupDomainFragment fragment;
    SignupDomainSpan(SignupDomainFragment fragment1) {
        fragment=fragment1;
    }

    @Override
    public void onClick(View view) {
        fragment.signUpScreen.handleSpanClick();
    }
}
