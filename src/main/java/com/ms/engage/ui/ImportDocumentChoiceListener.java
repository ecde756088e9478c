/*
 * Handles the choice made on an ImportDocument screen's import dialog. The chosen position is
 * stored on the document. If nothing was captured, an error toast is shown and the screen
 * finishes. Otherwise position 0 opens ShareScreen to post an update and position 1 opens it to
 * send a direct message, both with the captured items and the drop-down hidden; any other position
 * only dismisses the dialog.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

/**
 * Listener class to pick the import option on
 * selecting an item on choice dialog
 */
class ImportDocumentChoiceListener implements DialogInterface.OnClickListener {

    //reference to import document
    final ImportDocument document;


    //initialize the reference of import document
    ImportDocumentChoiceListener  (ImportDocument document)
    {
        this.document = document;
    }



    @Override
    public void onClick(DialogInterface dialog, int position) {
        dialog.dismiss();

        // Stored before the null check, so it is set on every path, including the error path.
        document.itemCount = position;

        // A null capturedItems list is reported as the storage card not being mounted, followed by
        // the import error text.
        if (document.capturedItems == null) {
            MAToast.makeText(
                    (Context) document.weakActivity.get(), document
                            .getString(R.string.sdcard_not_mounted_str)
                            + " "
                            + document
                            .getString(R.string.error_importing),
                    Toast.LENGTH_LONG);
            document.finish();
        }else {
            if (document.itemCount == 0) {
                Intent sendIntent = new Intent((Context) document.weakActivity.get(),
                        ShareScreen.class);
                sendIntent.putExtra("FILTER_STRING",
                        document.getString(R.string.share_an_update));
                sendIntent.putExtra("capturedList", document.capturedItems);
                sendIntent.putExtra("hideDropDown", true);
                // Both branches launch ShareScreen with request code 101 and then finish the
                // document screen at once; isActivityPerformed is set between the two calls.
                document.startActivityForResult(sendIntent, 101);
                document.isActivityPerformed = true;
                document.finish();
            } else if (document.itemCount == 1) {
                Intent sendIntent = new Intent((Context) document.weakActivity.get(),
                        ShareScreen.class);
                sendIntent.putExtra("FILTER_STRING",
                        document.getString(R.string.send_direct_messages));
                // Apart from the filter title, the isDirectMessage extra is the only difference
                // from the option 0 intent.
                sendIntent.putExtra("isDirectMessage", true);
                sendIntent.putExtra("capturedList", document.capturedItems);
                sendIntent.putExtra("hideDropDown", true);
                document.startActivityForResult(sendIntent, 101);
                document.isActivityPerformed = true;
                document.finish();
            }
        }
    }
}
