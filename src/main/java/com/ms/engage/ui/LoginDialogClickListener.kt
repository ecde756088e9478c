/*
 * Dismisses the dialog, finishes the passcode screen, then calls PasscodeScreen.showLoginScreen
 * with that screen to open the login screen.
 */
package com.ms.engage.ui

import android.content.DialogInterface

internal class LoginDialogClickListener(private val passcodeScreen: PasscodeScreen) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        passcodeScreen.finish()
        // Show Login Screen
        PasscodeScreen.showLoginScreen(passcodeScreen)
    }
}
