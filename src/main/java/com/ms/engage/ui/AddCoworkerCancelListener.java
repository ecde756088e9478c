/*
 * Click handler that closes the given dialog and then has the add-coworker screen submit its
 * selection, so the button it is attached to both dismisses and commits.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

    class AddCoworkerCancelListener implements View.OnClickListener {
        final AddCoworkerScreen screen;
        final AlertDialog dialog;

        AddCoworkerCancelListener(AddCoworkerScreen addCoworkerScreen, AlertDialog alertDialog) {
            this.screen = addCoworkerScreen;
            dialog = alertDialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            screen.submitSelection();
        }
    }
