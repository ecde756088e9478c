/*
 * Binds clicks to one UploadImportedDocument; the clicked view plays no part, so the same listener
 * can serve several views.
 */
package com.ms.engage.ui;

import android.view.View;

class UploadDocumentClickListener implements View.OnClickListener {

    final UploadImportedDocument document;

    UploadDocumentClickListener(UploadImportedDocument document) {
        this.document = document;
    }

    /**
     * Every click goes to UploadImportedDocument.openColleagueSelection for this document.
     */
    @Override
    public void onClick(View v) {
        UploadImportedDocument.openColleagueSelection(document);
    }

}
