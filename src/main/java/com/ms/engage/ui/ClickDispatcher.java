/*
 * Routes a view click to one of four screen handlers, chosen by the integer kind given at
 * construction, with target cast to the type that handler expects. Kinds 0, 1 and 2 have their own
 * cases and every other value falls to the web view handler, so kind and target must match or the
 * cast throws ClassCastException.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

/**
 * {@link View.OnClickListener} that forwards the click to the handler of the given target
 * selected by {@link #kind}.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object target, int convertedFrom) {
        kind = convertedFrom;
        this.target = target;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: AttachmentRecyclerAdapter.toggleMuteOnClick((AttachmentRecyclerAdapter.AttachmentViewHolder) target, view); break;
            case 1: {
                MAGroupSettingsScreen s = (MAGroupSettingsScreen) target;
                // Copies the group's email address to the clipboard and shows a short toast only
                // when the copy reports success.
                if(Utility.copytext(s.project.emailID,(Context)s._instance.get())) {
                    MAToast.makeText((Context) s._instance.get(),s.getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
                }
                break;
            }
            case 2: ShareScreen.toggleRichText((ShareScreen) target, view); break;
            default: SingleSignOnWebView.clearPasswordField((SingleSignOnWebView) target, view); break;
        }

    }
}
