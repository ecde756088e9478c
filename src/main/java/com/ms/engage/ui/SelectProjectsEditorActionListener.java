package com.ms.engage.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SelectProjectsEditorActionListener implements TextView.OnEditorActionListener {
    final SelectProjects projects;

    SelectProjectsEditorActionListener(SelectProjects projects) {
        this.projects = projects;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done submits and is consumed; other editor actions keep their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            projects.submitSelection();
            return true;
        }
        return false;
    }
}
