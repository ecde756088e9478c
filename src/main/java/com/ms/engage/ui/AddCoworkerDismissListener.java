/*
 * Click handler that only dismisses the given dialog; the screen passed to the constructor is not
 * kept.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

    class AddCoworkerDismissListener implements View.OnClickListener {
        final AlertDialog dialog;

        AddCoworkerDismissListener(AddCoworkerScreen addCoworkerScreen, AlertDialog alertDialog) {
            dialog = alertDialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }
