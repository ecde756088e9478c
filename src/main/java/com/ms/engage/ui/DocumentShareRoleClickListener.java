/*
 * Writes the role picked in a share-role list dialog into the given label, then closes the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.ms.engage.R;

class DocumentShareRoleClickListener implements DialogInterface.OnClickListener
{
    final DocumentShareScreen screen;
    final TextView view;

    DocumentShareRoleClickListener(DocumentShareScreen screen, TextView view)
    {
        this.screen = screen;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // List indexes 0 to 3 map in order to owner, editor, viewer and viewer without download;
        // any other index leaves the label unchanged, but the dialog is still dismissed.
        if (which == 0)
            view.setText(screen.getString(R.string.str_owner));
        else if (which == 1)
            view.setText(screen.getString(R.string.str_editor));
        else if (which == 2)
            view.setText(screen.getString(R.string.str_viewer));
        else if(which == 3)
            view.setText(screen.getString(R.string.str_viewer_no_download));
        dialog.dismiss();
    }
}
