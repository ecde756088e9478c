package com.ms.engage.ui;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final ToDoRecyclerAdapterNew adapter;

    public PopupDismissListener(ToDoRecyclerAdapterNew toDoRecyclerAdapterNew) {
        this.adapter = toDoRecyclerAdapterNew;
    }

    @Override
    public final void onDismiss() {
        ToDoRecyclerAdapterNew toDoRecyclerAdapterNew = this.adapter;
        if (toDoRecyclerAdapterNew.pw != null) {
            toDoRecyclerAdapterNew.pw.dismiss();
            // Clearing pw leaves the adapter holding no popup, and the null check makes any later
            // callback do nothing.
            toDoRecyclerAdapterNew.pw = null;
        }
    }
}
