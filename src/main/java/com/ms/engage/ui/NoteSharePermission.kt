/*
 * Shows the sharing settings of the note held by the host ShareScreen: one row per collaborator
 * with their role, a link-sharing switch, the public share type and a copy-link button.
 * onCreateView stores the host in parentActivity, and onActivityCreated then reads and writes
 * everything through parentActivity.noteModel, so that order is required. Role and share-type
 * changes open single-choice dialogs whose listeners get this fragment and the label being edited.
 * The companion keeps one shared instance, which onDestroy clears.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.ShareUser
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome

@SuppressLint("InflateParams")
class NoteSharePermission : Fragment() {

    /**
     * Holds a single shared fragment: getObject creates one only while instance is null, and
     * onDestroy resets it so the next call builds a fresh one.
     */
    companion object{
        var instance: NoteSharePermission? = null
        const val TAG = "NoteSharePermission"
        fun getObject(): NoteSharePermission {
            if (instance == null) {
                instance = NoteSharePermission()
            }
            return instance!!
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroy; the many !! reads below assume they run
     * between those two callbacks.
     */
    var parentActivity: ShareScreen? = null

    /**
     * The link row and the public-share row are always shown or hidden together, following the
     * link-sharing switch.
     */
    private fun setShareLayoutsVisible(visible: Boolean){
        when(visible){
            true->{
                show(requireView().findViewById(R.id.linkLayout))
                show(requireView().findViewById(R.id.sharePublicLayout))
            }
            else->{
                hide(requireView().findViewById(R.id.linkLayout))
                hide(requireView().findViewById(R.id.sharePublicLayout))
            }
        }
    }

    /**
     * The tag is the ShareUser stored on the label in onActivityCreated; a role matching
     * Constants.OWNER in any letter case returns before a dialog is built.
     */
    private fun showPermissionDialog(view : TextView){

        // The owner's role cannot be changed
        if(view.tag != null){
            if((view.tag as ShareUser).roleName.equals(Constants.OWNER,true)){
                return
            }
        }

        val dialog = AlertDialog.Builder(context!!, R.style.AppCompatAlertDialogStyle)
        dialog.setTitle(getString(R.string.select_permission))
        dialog.setIcon(0)

        // Preselects the dialog item by comparing the current label with the role strings,
        // ignoring case; for example a label equal to str_editor gives index 0, and text matching
        // none of the three keeps index 1.
        var checkedItem = 1

        when{
            view.text.toString().equals(getString(R.string.str_editor),true)->checkedItem = 0
            view.text.toString().equals(getString(R.string.str_viewer),true)->checkedItem = 1
            view.text.toString().equals(getString(R.string.str_viewer_no_download),true)->checkedItem = 2
        }

        dialog.setSingleChoiceItems(
            R.array.note_permission,
            checkedItem,
            SharePermissionRoleClickListener(this,view))
            .create()
            .show()
    }

    /**
     * Same pattern as showPermissionDialog with two choices: str_edit gives 0, and str_view or any
     * other text gives 1, as the index into note_share_type.
     */
    private fun showShareableType(view : TextView){

        val dialog = AlertDialog.Builder(context!!, R.style.AppCompatAlertDialogStyle)
        dialog.setTitle(getString(R.string.sharable_type))
        dialog.setIcon(0)

        var checkedItem = 1

        when{
            view.text.toString().equals(getString(R.string.str_edit),true)->checkedItem = 0
            view.text.toString().equals(getString(R.string.str_view),true)->checkedItem = 1
        }

        dialog.setSingleChoiceItems(
            R.array.note_share_type,
            checkedItem,
            ShareableTypeClickListener(this,view))
            .create()
            .show()
    }

    /**
     * Tint and glyph follow noteModel.isLinkSharingOn, so callers must update that flag before
     * calling this.
     */
    private fun updateShareIcon(){
        if(parentActivity!!.noteModel.isLinkSharingOn){
            requireView().findViewById<TextAwesome>(R.id.shareIcon).background.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context!!, R.color.rsvp_attending_border_selected), PorterDuff.Mode.SRC_IN)
            requireView().findViewById<TextAwesome>(R.id.shareIcon).setText(R.string.far_fa_link)
        }else{
            requireView().findViewById<TextAwesome>(R.id.shareIcon).background.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context!!, R.color.grey), PorterDuff.Mode.SRC_IN)
            requireView().findViewById<TextAwesome>(R.id.shareIcon).setText(R.string.far_fa_lock_alt)
        }
    }

    /**
     * Runs after onCreateView, so parentActivity and requireView() are available; each
     * collaborator is inflated into its own row and appended to shareUserList.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Utility.hideKeyboard(parentActivity)
        for (model in parentActivity!!.noteModel.collaborator as ArrayList<ShareUser>){
            val convertView = LayoutInflater.from(context).inflate( R.layout.user_permission_note, null, false)

            val img = convertView.findViewById<SimpleDraweeView>(R.id.profile_img)
            if(model != null){
                img.visibility = View.VISIBLE
                // Photo shape 2 makes the avatar circular, reusing the hierarchy's rounding params
                // when present and creating new ones otherwise.
                if(Utility.getPhotoShape(context) == 2){

                    val circle = (img.hierarchy as GenericDraweeHierarchy).roundingParams
                    if(circle != null){
                        circle.setRoundAsCircle(true)
                        (img.hierarchy as GenericDraweeHierarchy).roundingParams = circle
                    }else{
                        val circleParams = RoundingParams()
                        circleParams.setRoundAsCircle(true)
                        (img.hierarchy as GenericDraweeHierarchy).roundingParams = circleParams
                    }
                }
                (img.hierarchy as GenericDraweeHierarchy).setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context,model.name))
                if(!Utility.isDefaultPhoto(model.photo)){
                    // Spaces in the URL are escaped, e.g. "my pic.png" becomes "my%20pic.png"; a
                    // null photo yields an empty URI.
                    img.setImageURI(model.photo?.replace(" ".toRegex(), "%20") ?: "")
                }else
                    img.setImageURI("")

                img.tag = model

            }

            val username = convertView.findViewById<TextView>(R.id.username)
            username.text = model.name

            val userPermission = convertView.findViewById<TextView>(R.id.userPermission)
            userPermission.text = KUtility.getUiNameOfRole(model.roleName,context!!)
            // The tag lets showPermissionDialog find the row's ShareUser and skip owners.
            userPermission.tag = model

            // Owner rows never get an arrow or click listener, and show str_creator_you when their
            // id matches Engage.felixId. A non-owner whose id matches Engage.felixId also gets no
            // arrow and no listener; only the remaining rows open the role dialog.
            if(model.roleName.equals(Constants.OWNER,true)){
                if(model.id.equals(Engage.felixId,true)){
                    convertView.findViewById<TextView>(R.id.userPermission).text = getString(R.string.str_creator_you)
                }
                hide(convertView.findViewById<TextView>(R.id.arrow))
            }else{
                if(model.id.equals(Engage.felixId,true)){
                    hide(convertView.findViewById<TextView>(R.id.arrow))
                }else{
                    convertView.findViewById<TextView>(R.id.userPermission).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            showPermissionDialog(view as TextView)
                        }
                    })
                }
            }

            val list = (requireView().findViewById<LinearLayout>(R.id.shareUserList))
            list.addView(convertView)
        }

        updateShareIcon()
        requireView().findViewById<TextView>(R.id.linkTxt).text = parentActivity!!.noteModel.mLink
        // The switch is set from the model before its listener is attached below, so this initial
        // value does not send a sharing request.
        requireView().findViewById<SwitchCompat>(R.id.isLinkShare).isChecked = parentActivity!!.noteModel.isLinkSharingOn
        setShareLayoutsVisible(requireView().findViewById<SwitchCompat>(R.id.isLinkShare).isChecked)

        requireView().findViewById<SwitchCompat>(R.id.isLinkShare)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            // Order matters: the rows are toggled, the request is sent, and the model flag is
            // updated before updateShareIcon reads it.
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                setShareLayoutsVisible(isChecked)
                RequestUtility.sendNoteLinkSharing(parentActivity,isChecked,parentActivity!!.noteModel!!.id,parentActivity!!.noteModel!!.isckeditorcollab)
                parentActivity!!.noteModel.isLinkSharingOn = isChecked
                updateShareIcon()
            }
        })


        requireView().findViewById<LinearLayout>(R.id.publicPermissionLayout)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // The dialog receives the publicPermission label so the chosen type can be
                    // shown on it.
                    showShareableType(requireView().findViewById<TextView>(R.id.publicPermission))
                }
            })
        // The label is the UI name of the model's shareableType at setup time.
        requireView().findViewById<TextView>(R.id.publicPermission).text = KUtility.getUINameOFShareType(parentActivity!!.noteModel.shareableType,context!!)
        requireView().findViewById<AppCompatButton>(R.id.copyLink).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The confirmation is posted to the host's handler only when copytext reports
                // success, as message what -1, args 0 and 0, with the toast text as obj.
                if (Utility.copytext(parentActivity!!.noteModel.mLink,context)){
                    parentActivity!!.mHandler.sendMessage(parentActivity!!.mHandler.obtainMessage(-1, 0, 0,getString(R.string.copy_to_clipboard)))
                }
            }

        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host must be a ShareScreen; any other activity makes this cast throw.
        parentActivity = activity as ShareScreen
        return inflater.inflate(R.layout.share_note_permission, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps a newer instance created by getObject from being cleared when
        // an older one is destroyed.
        if (instance === this) {
            instance = null
        }
        parentActivity = null
    }

}
