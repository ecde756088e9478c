/*
 * Builds a sign-in dialog that asks for a username and password and can name the host that
 * requires them. Two text watchers record whether each field is non-empty in the shared flags
 * isUsernameEnter and isPwdEnter. The Sign In button is enabled and fully opaque only while both
 * flags are true. Pressing Sign In passes both texts to the listener, if one is set, and then
 * dismisses the dialog; Cancel only dismisses it. Create the dialog through newInstance so that
 * the "host" argument exists before onCreateDialog reads arguments.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.ms.engage.R
import com.ms.engage.widget.menudrawer.ColorDrawable

class LoginDialog
/**
 * Default Consturctor
 */
    : DialogFragment() {
    // Receives the entered credentials on Sign In; when it is null, Sign In only closes the
    // dialog.
    var listener: OnSignIn? = null
    // Set by the password watcher and read by both watchers, so the button state always reflects
    // both fields, whichever one changed last.
    var isPwdEnter: Boolean = false
    var isUsernameEnter: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        // Get the layout inflater
        val inflater = activity!!
            .layoutInflater
        val dialogView = inflater.inflate(R.layout.login_dialog_layout, null)
        // The prompt line is filled only when a host was supplied; otherwise the layout's own text
        // for that view stays.
        if (arguments!!.getString("host") != null) {
            val host = dialogView.findViewById<TextView>(R.id.host)
            host.text =
                arguments!!.getString("host") + " requires a username and password"
        }
        val cancel = dialogView.findViewById<TextView>(R.id.cancel)
        cancel.setOnClickListener { dismiss() }
        val signIn = dialogView.findViewById<TextView>(R.id.signIn)
        // Sign In starts disabled and dimmed because both fields start empty; only the watchers
        // turn it on.
        signIn.isEnabled = false
        dialogView.findViewById<TextView>(R.id.signIn).alpha = 0.5f
        val usernameText =
            dialogView.findViewById<TextInputLayout>(R.id.usernameText)
        usernameText.editText!!.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // True for any non-empty text, so a single space counts as entered.
                val value = s?.length?.let { it > 0 }
                    ?: throw NullPointerException()
                isUsernameEnter = value
                // Both flags must be true: typing "a" as a username with an empty password leaves
                // the button disabled.
                dialogView.findViewById<TextView>(R.id.signIn).isEnabled =
                    isPwdEnter and isUsernameEnter
                // Keeps the look in step with the state: 1.0 alpha when enabled, 0.5 when
                // disabled.
                if (dialogView.findViewById<TextView>(R.id.signIn).isEnabled) dialogView.findViewById<TextView>(
                    R.id.signIn
                ).alpha = 1f else dialogView.findViewById<TextView>(R.id.signIn).alpha = 0.5f
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        val pwdText = dialogView.findViewById<TextInputLayout>(R.id.pwdText)
        pwdText.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Mirrors the username watcher; clearing the password sets the flag to false and
                // disables the button again.
                val value = s?.length?.let { it > 0 }
                    ?: throw NullPointerException()
                isPwdEnter = value
                dialogView.findViewById<TextView>(R.id.signIn).isEnabled =
                    isPwdEnter and isUsernameEnter
                if (dialogView.findViewById<TextView>(R.id.signIn).isEnabled) dialogView.findViewById<TextView>(
                    R.id.signIn
                ).alpha = 1f else dialogView.findViewById<TextView>(R.id.signIn).alpha = 0.5f
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        signIn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Any error shown on either field is cleared before the values are handed on.
                dialogView.findViewById<TextInputLayout>(
                    R.id.usernameText
                ).editText!!.error = null
                dialogView.findViewById<TextInputLayout>(R.id.pwdText)
                    .editText!!.error = null
                if (listener != null)
                    // Texts are passed as typed, without trimming, username first and password
                    // second.
                    listener!!.signIn(
                        dialogView.findViewById<TextInputLayout>(
                            R.id.usernameText
                        ).editText!!.getText().toString(),
                        dialogView.findViewById<TextInputLayout>(
                            R.id.pwdText
                        )
                            .editText!!.getText().toString()
                    )
                // The dialog closes whether or not a listener received the credentials.
                dismiss()
            }
        })
        // Focus starts in the username field so typing can begin at once.
        dialogView.findViewById<TextInputLayout>(R.id.usernameText)
            .editText!!.requestFocus()
        builder.setView(dialogView)
        val dialog = builder.create()
        // The window background is replaced with a ColorDrawable built from Color.TRANSPARENT, so
        // only the inflated layout is drawn.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Asks for the soft keyboard to be shown whenever this dialog's window gets focus.
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
        return dialog
    }

    companion object {
        /**
         * Stores host under the "host" key that onCreateDialog reads; the return type is nullable,
         * but a dialog is always returned.
         */
        fun newInstance(host: String): LoginDialog? {
            val fragmentFirst = LoginDialog()
            val args = Bundle()
            args.putString("host", host)
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }
}
