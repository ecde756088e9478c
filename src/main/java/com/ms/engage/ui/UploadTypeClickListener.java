/*
 * Applies a choice from the upload visibility dialog: it records the chosen index, shows the
 * matching label and closes the dialog, then either opens colleague selection or hides the
 * colleague header and list.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.R;

class UploadTypeClickListener implements DialogInterface.OnClickListener {
    final UploadImportedDocument document;
    final TextView uploadTypeTextView;

    UploadTypeClickListener(UploadImportedDocument daimportedialog, TextView textview) {
        document = daimportedialog;
        uploadTypeTextView = textview;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UploadImportedDocument.setUploadType(document, which);
        // The label is read from visibilityOptions[which], so that array has to list the options
        // in the dialog's order.
        uploadTypeTextView.setText(document.visibilityOptions[which]);
        dialog.dismiss();
        // Option 1 opens the colleague picker. Any other option hides the colleague views.
        if (which == 1) {
            UploadImportedDocument.openColleagueSelection(document);
        } else {
            document.findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
            document.findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
        }
    }
}
