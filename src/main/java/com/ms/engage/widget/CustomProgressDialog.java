package com.ms.engage.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.ms.engage.R;

/**
 * A modal, borderless progress dialog showing the given layout (a spinner, and for shares a count).
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /** Shows "current of total" in the layout's count text, if it has one. */
    public void setProgress(String current, String total) {
        TextView count = findViewById(R.id.progress_count_text);
        if (count != null)
            count.setText(getContext().getString(R.string.str_progress_count, current, total));
    }

    @Override
    public void dismiss() {
        try {
            if (isShowing())
                super.dismiss();
        } catch (IllegalArgumentException e) {
            // the window's activity is already gone
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (RuntimeException e) {
            // the activity is finishing: nothing to show on
        }
    }
}
