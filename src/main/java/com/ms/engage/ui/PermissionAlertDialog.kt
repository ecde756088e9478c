/*
 * Shows a dialog about an app permission, with a button that opens this app's system settings page
 * and a caller-supplied not-now listener. The caller sets the message, the permission type and the
 * cancel listener before the dialog starts, and onStart reads them to fill in the views. show
 * commits the dialog allowing state loss and gives up silently on IllegalStateException.
 */
package com.ms.engage.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.ms.engage.R
import com.ms.engage.widget.TextAwesome

class PermissionAlertDialog : DialogFragment() {
    /**
     * Attached to the not-now button in onStart; if cancelBtnListener was never called, that
     * button gets a null listener.
     */
    private var cancelListener: View.OnClickListener? = null
    /**
     * Chooses the icons in onStart: 1 shows camera and folder with the pulse, 2 shows the folder,
     * 3 shows the microphone and folder with the pulse, and 4 shows the phone; 0 or any other
     * value leaves all icons hidden.
     */
    private var permissionType = 0
    var message = ""
    fun cancelBtnListener(onclick: View.OnClickListener) {
        cancelListener = onclick
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Gives the window a transparent background, so the window draws nothing of its own behind
        // the inflated layout.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        return inflater.inflate(R.layout.permision_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Texts and listeners are bound in onStart, so values changed after the dialog is shown
        // take effect only on its next start.
        requireView().findViewById<AppCompatButton>(R.id.setting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Dismisses the dialog first, then opens this app's details screen in system
                // settings as a new task kept out of history and recents.
                if (dialog != null) dialog!!.dismiss()
                val activity = activity
                if (activity != null) {
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.addCategory("android.intent.category.DEFAULT")
                    intent.data = Uri.parse("package:" + activity.packageName)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    activity.startActivity(intent)
                }
            }
        })
        requireView().findViewById<TextView>(R.id.message_txt).text = message
        requireView().findViewById<AppCompatButton>(R.id.not_now).setOnClickListener(cancelListener)
        // Both icons and the pulse are hidden first, and the when below shows only the ones its
        // type needs.
        requireView().findViewById<TextAwesome>(R.id.icon1).visibility = View.GONE
        requireView().findViewById<TextAwesome>(R.id.icon2).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.pulse).visibility = View.GONE
        when (permissionType) {
            1 -> {
                requireView().findViewById<TextAwesome>(R.id.icon1).setText(R.string.fa_camera)
                requireView().findViewById<TextAwesome>(R.id.icon2).setText(R.string.fa_folder)
                requireView().findViewById<TextAwesome>(R.id.icon1).visibility = View.VISIBLE
                requireView().findViewById<TextAwesome>(R.id.icon2).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.pulse).visibility = View.VISIBLE
            }
            2 -> {
                requireView().findViewById<TextAwesome>(R.id.icon1).setText(R.string.fa_folder)
                requireView().findViewById<TextAwesome>(R.id.icon1).visibility = View.VISIBLE
            }
            3 -> {
                requireView().findViewById<TextAwesome>(R.id.icon1).setText(R.string.fa_microphone)
                requireView().findViewById<TextAwesome>(R.id.icon2).setText(R.string.fa_folder)
                requireView().findViewById<TextAwesome>(R.id.icon1).visibility = View.VISIBLE
                requireView().findViewById<TextAwesome>(R.id.icon2).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.pulse).visibility = View.VISIBLE
            }
            4 -> {
                requireView().findViewById<TextAwesome>(R.id.icon1).setText(R.string.fa_phone_square)
                requireView().findViewById<TextAwesome>(R.id.icon1).visibility = View.VISIBLE
            }
        }
    }

    fun setMessageTxt(message: String) {
        this.message = message
    }

    fun setPermissionType(permission: Int) {
        permissionType = permission
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            // commitAllowingStateLoss lets the dialog be added even after the host has saved its
            // state, where a plain commit would throw.
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (ise: IllegalStateException) {
            // The dialog is not shown if the transaction fails.
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
