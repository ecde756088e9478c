/*
 * Click listener that does nothing; its constructor ignores the document passed in.
 */
package com.ms.engage.ui;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    NoOpClickListener(UploadImportedDocument document) {
    }

    @Override
    public void onClick(View view) {
    }
}
