/*
 * Handles pull-to-refresh on the advanced task view by clearing any filter text and then starting
 * a new refresh task.
 */
package com.ms.engage.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class AdvanceTaskRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final AdvanceTaskView view;

    AdvanceTaskRefreshListener(AdvanceTaskView view) {
        this.view = view;
    }

    @Override
    public void onRefresh() {
        if (view.filterEditText != null) {
            // The watcher is detached while the text is cleared, so clearing does not run the
            // filter, and it is attached again afterwards.
            view.filterEditText.removeTextChangedListener(view.filterTextWatcher);
            view.filterEditText.setText("");
            view.filterEditText.addTextChangedListener(view.filterTextWatcher);
        }
        // A new task object is created on every refresh and stored in refreshTask, replacing the
        // one from any earlier refresh.
        view.refreshTask = view.new RefreshTaskAsync();
        view.refreshTask.execute();
    }
}
