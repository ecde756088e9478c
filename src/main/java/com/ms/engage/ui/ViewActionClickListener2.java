/*
 * Serves two cases chosen by mode. Mode 0 removes a sub-field card from an education form and from
 * the fragment's parentField list. Any other mode cancels a toolbar search through
 * MAToolBar.cancelSearch. The three Object fields are cast per mode, so callers must pass the
 * types that mode expects.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.widget.MAToolBar;

public final class ViewActionClickListener2 implements View.OnClickListener {

    public final int mode;
    public final Object target;
    public final Object view;
    public final Object extra;

    public ViewActionClickListener2(Object target, View view, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.view = view;
        this.extra = extra;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                EditEucationFragment fragment = (EditEucationFragment) this.target;
                LinearLayout insertFiledsLayout = (LinearLayout) this.view;
                FrameLayout searchedTextView = (CardView) this.extra;
                String str = EditEucationFragment.TAG;
                // The fragment is marked dirty before the removal, whether or not a list entry is
                // deleted.
                fragment.isDirty = true;
                insertFiledsLayout.removeView(searchedTextView);
                // The card's tag holds its index in subFieldsList. A negative or out-of-range
                // index, or a null parentField, removes only the view; for example, index 3 with
                // three entries leaves the list alone.
                if (searchedTextView.getTag() != null) {
                    int checkedIndex = (int) searchedTextView.getTag();
                    if (checkedIndex > -1 && fragment.parentField != null && fragment.parentField.subFieldsList.size() > checkedIndex) {
                        fragment.parentField.subFieldsList.remove(checkedIndex);
                    }
                }
                break;
            }
            default:
                // Every nonzero mode reaches this branch, for example 1 or -1.
                MAToolBar.cancelSearch((MAToolBar) this.target, (EditText) this.view, (SearchBarListener) this.extra, v);
                break;
        }
    }
}
