/*
 * Shows and edits the metadata of one document (its description, hashtags and typed subfields),
 * held in the shared Cache.tempFileMetaData. onCreate reads the document id, fills the title area
 * from DocsCache and requests the metadata. cacheModified turns the load or save result into a
 * handler message, and handleUI snapshots the loaded data into localDocCopy before renderMetadata
 * draws the read-only list. The pencil button switches to showEditor, which builds editable rows
 * bound to the same subfield objects; the save button reads those rows back, checks required
 * fields, builds a JSON-like string and sends it. A failed save, or a discard, restores
 * Cache.tempFileMetaData from localDocCopy, which handleUI refreshes after each successful load
 * and after a save that returns a success message.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.KeyValue
import com.ms.engage.Cache.MFile
import com.ms.engage.R
import com.ms.engage.communication.JsonEncoder
import com.ms.engage.model.FileSubfieldModel
import com.ms.engage.model.HashtagModel
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan
import java.lang.ref.WeakReference
import java.util.ArrayList
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Acts as its own click and cache listener: instance.get() is cast to View.OnClickListener and
 * ICacheModifiedListener when passed to the toolbar, dialogs and requests, so onClick and
 * cacheModified below receive those callbacks.
 */
class DocMetadataView : EngageBaseActivity() {

    /**
     * Weak self-reference assigned in onCreate before init runs. Nearly every view and request
     * call goes through instance.get(), and as a lateinit it throws if read before that
     * assignment.
     */
    lateinit var instance: WeakReference<DocMetadataView>
    /**
     * Looked up in DocsCache.masterDocsList by docID in init; when no entry exists, init finishes
     * the activity.
     */
    var doc: AdvancedDocument? = null
    /**
     * Snapshot of the last loaded or saved metadata, holding its own FileSubfieldModel copies so
     * editor changes to the cached subfields do not reach it. It is assigned only in handleUI, so
     * restoring from it needs a completed load first.
     */
    private lateinit var localDocCopy: MFile
    /**
     * True while the editable rows are shown; back and home use it to choose between leaving edit
     * mode and finishing.
     */
    private var editMode = false
    /**
     * Set by watcher and by opening the hashtag picker, cleared by renderMetadata; when true,
     * leaving edit mode asks for confirmation first.
     */
    var isDirty = false
    /**
     * Taken from the intent's docId extra: an empty string when that extra is absent, and still
     * null when the intent has no extras at all.
     */
    var docID: String? = null
    /**
     * Created in init; its action buttons are swapped whenever the mode changes, and onClick tells
     * the text buttons apart by the string ids passed to setLastActionTextBtn.
     */
    lateinit var headerBar: MAToolBar
    /**
     * Kept in a field so the button listeners set in showDiscardDialog can dismiss it.
     */
    private lateinit var alertDialog: AppCompatDialog
    /**
     * Shared by every editable row. showEditor attaches it after each row's setText, so prefilling
     * the editor does not mark it dirty.
     */
    internal var watcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            isDirty = true
        }
    }


    /**
     * Asks whether to drop unsaved edits. Confirming rebuilds Cache.tempFileMetaData from
     * localDocCopy with fresh FileSubfieldModel copies, so the snapshot stays untouched for a
     * later discard, and redraws in view mode; declining only closes the dialog and keeps the
     * editor open.
     */
    private fun showDiscardDialog() {
        val type = R.string.str_cancel_edit_text
        alertDialog = UiUtility.getDialogBox(instance.get() as Activity?, instance.get() as View.OnClickListener?, R.string.discard, type)
        alertDialog.findViewById<View>(R.id.signout_yes_btn_id)!!.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
                // Cleared before the redraw so a later back press finishes the activity instead of
                // offering the discard again.
                editMode = false
                // The hashtags, subfields, view-only subfields and canEdit are copied over
                // explicitly after the copy constructor, so the restored working copy carries the
                // snapshot's lists and edit permission.
                Cache.tempFileMetaData = MFile(localDocCopy)
                Cache.tempFileMetaData.hashtagList.addAll(localDocCopy.hashtagList)
                for (fileSubfieldModel in localDocCopy.subfields as ArrayList<FileSubfieldModel>) {
                    Cache.tempFileMetaData.subfields.add(FileSubfieldModel(fileSubfieldModel))
                }
                Cache.tempFileMetaData.viewOnlySubFields.addAll(localDocCopy.viewOnlySubFields)
                Cache.tempFileMetaData.canEdit = localDocCopy.canEdit
                renderMetadata()
            }

        })
        alertDialog.setOnDismissListener(DocMetadataDismissListener)
        alertDialog.findViewById<View>(R.id.signout_no_btn_id)!!.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Builds listContainer as editable rows, or, without loaded metadata, shows the spinner and
     * requests it. The rows come in a fixed order: description tagged "description", hashtags
     * tagged "hashTagView", then one row per subfield tagged with its FileSubfieldModel. onClick
     * later finds the rows by these tags to read the edits back.
     */
    @SuppressLint("InflateParams")
    private fun showEditor() {
        if (Cache.tempFileMetaData == null) {
            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.scrollView).visibility = View.GONE
            RequestUtility.sendDocMetaDataDetailsRequest(docID, "Y", instance.get() as ICacheModifiedListener?)
        } else {
            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.emptyView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.listContainer).requestFocus()
            findViewById<LinearLayout>(R.id.listContainer).removeAllViews()
            var linearLayout = LayoutInflater.from(instance.get() as Context?).inflate(R.layout.metadata_desc_layout, null)
            linearLayout.findViewById<TextView>(R.id.title).text = getString(R.string.add_description)
            linearLayout.findViewById<TextInputEditText>(R.id.value).setText(Cache.tempFileMetaData.description)
            linearLayout.findViewById<TextInputEditText>(R.id.value).isEnabled = true
            linearLayout.tag = "description"
            findViewById<LinearLayout>(R.id.listContainer).addView(linearLayout)
            // Places the cursor after the existing description text.
            linearLayout.findViewById<TextInputEditText>(R.id.value).setSelection(linearLayout.findViewById<TextInputEditText>(R.id.value).length())
            linearLayout.findViewById<TextInputEditText>(R.id.value).addTextChangedListener(watcher)
            linearLayout = LayoutInflater.from(instance.get() as Context?).inflate(R.layout.metadata_hashtag_layout, null)
            bindHashtags(linearLayout)
            // Unlike renderMetadata, the editor adds the hashtag row even when the list is empty,
            // with an arrow that opens the picker.
            linearLayout.findViewById<TextView>(R.id.hashtag_text).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow_grey, 0)
            linearLayout.tag = "hashTagView"
            linearLayout.findViewById<TextView>(R.id.hashtag_text).setOnClickListener(null)
            findViewById<LinearLayout>(R.id.listContainer).addView(linearLayout)
            // Opening the picker hides the list and title, shows SelectHastagFragment in
            // fragment_container and puts a save button keyed by R.string.str_hashtags on the
            // toolbar, which onClick handles apart from the metadata save. commitNow runs the
            // transaction at once, so findFragmentByTag in onClick can find the fragment. isDirty
            // is set even if no hashtag ends up changed.
            linearLayout.findViewById<TextView>(R.id.hashtag_text).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    findViewById<NestedScrollView>(R.id.scrollView).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.doc_title_layout).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE
                    val selectHashtagFragment = SelectHastagFragment()
                    headerBar.removeAllActionViews()
                    headerBar.setActivityName(getString(R.string.str_hashtags), instance.get(), true)
                    headerBar.setLastActionTextBtn(R.string.str_hashtags, getString(R.string.save_txt), instance.get() as View.OnClickListener?)
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_container,selectHashtagFragment,"SelectHastagFragment").commitNow()
                    isDirty = true
                }

            })
            // Date, select and multi_select rows are made clickable but not focusable, so a tap
            // opens a picker instead of the keyboard; text and all other types are typed into.
            if (Cache.tempFileMetaData.subfields.isNotEmpty()) {
                for (fileSubfieldModel in Cache.tempFileMetaData.subfields as ArrayList<FileSubfieldModel>) {
                    linearLayout = LayoutInflater.from(instance.get() as Context?).inflate(R.layout.metadata_desc_layout, null)
                    if (linearLayout != null) {
                        var name: String
                        // A required subfield gets a red asterisk after the colon, e.g. name
                        // "Owner" gives "Owner: <span ...> *</span>"; both branches build the same
                        // HTML and differ only in the fromHtml overload used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            linearLayout.findViewById<TextView>(R.id.title).text = KUtility.fromHtml(
                                fileSubfieldModel!!.name + ":" + if (fileSubfieldModel!!.required) " <span style=\"color:red;\"> *</span>" else "", 0)
                        } else {
                            linearLayout.findViewById<TextView>(R.id.title).text = KUtility.fromHtml(
                                fileSubfieldModel!!.name + ":" + if (fileSubfieldModel!!.required) " <span style=\"color:red;\"> *</span>" else "")
                        }
                        if (fileSubfieldModel!!.type == "date") {
                            linearLayout.findViewById<TextInputEditText>(R.id.value).isEnabled = true
                            linearLayout.findViewById<TextInputEditText>(R.id.value).isClickable = true
                            linearLayout.findViewById<TextInputEditText>(R.id.value).isFocusable = false
                            linearLayout.findViewById<TextInputEditText>(R.id.value).background = null
                            linearLayout.findViewById<TextAwesome>(R.id.icon).visibility = View.VISIBLE
                            linearLayout.findViewById<TextInputEditText>(R.id.value).hint = getString(R.string.select_str)
                            linearLayout.findViewById<TextInputEditText>(R.id.value).isFocusableInTouchMode = false
                            val dateClickListener = DateFieldClickListener(fileSubfieldModel!!, linearLayout, this)
                            linearLayout.findViewById<TextInputEditText>(R.id.value).setOnClickListener(dateClickListener)
                            name = ""
                            // A value of at most ten characters gets three zeros appended before
                            // formatting and keeps them in the model, e.g. "1234567890" becomes
                            // "1234567890000"; onClick divides a 13-character value by 1000 on
                            // save. A value that does not parse as a Long, such as "abc" (stored
                            // as "abc000"), is shown as it stands.
                            if ((fileSubfieldModel!!.userSelectedValue != null) && !fileSubfieldModel!!.userSelectedValue.isEmpty()) {
                                if (fileSubfieldModel!!.userSelectedValue.length <= 10) {
                                    fileSubfieldModel!!.userSelectedValue = fileSubfieldModel!!.userSelectedValue + "000"
                                }
                                name = try {
                                    TimeUtility.formatTimeOfFeedToString(fileSubfieldModel!!.userSelectedValue.toLong(), "")
                                } catch (e: NumberFormatException) {
                                    fileSubfieldModel!!.userSelectedValue
                                }
                            }
                            linearLayout.findViewById<TextInputEditText>(R.id.value).setText(name)
                            linearLayout.findViewById<TextInputEditText>(R.id.value).addTextChangedListener(watcher)
                        } else if (fileSubfieldModel!!.type == "select") {
                            linearLayout.findViewById<TextInputEditText>(R.id.value).isEnabled = true
                            linearLayout.findViewById<TextInputEditText>(R.id.value).isClickable = true
                            linearLayout.findViewById<TextInputEditText>(R.id.value).hint = getString(R.string.select_str)
                            linearLayout.findViewById<TextInputEditText>(R.id.value).background = null
                            linearLayout.findViewById<TextInputEditText>(R.id.value).isFocusable = false
                            linearLayout.findViewById<TextInputEditText>(R.id.value).isFocusableInTouchMode = false
                            linearLayout.findViewById<TextInputEditText>(R.id.value).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow_grey, 0)
                            linearLayout.findViewById<TextInputEditText>(R.id.value).setText(fileSubfieldModel!!.userSelectedValue)
                            linearLayout.findViewById<TextInputEditText>(R.id.value).addTextChangedListener(watcher)
                            // The option values are gathered in the same order as options, so an
                            // index into selectOptions matches options[i].
                            val selectOptions = ArrayList<String?>()
                            for (keyValue in fileSubfieldModel!!.options as ArrayList<KeyValue>) {
                                selectOptions.add(keyValue!!.value)
                            }
                            linearLayout.findViewById<TextInputEditText>(R.id.value).setOnClickListener(SingleChoiceDialogListener(fileSubfieldModel!!, selectOptions, linearLayout, this))
                            // Rebuilds the selected option keys from the displayed text. A key is
                            // added when its option value equals userSelectedValue,
                            // and only if it is not already present, so redrawing does not
                            // duplicate keys.
                            for (i in fileSubfieldModel!!.options.indices) {
                                if (fileSubfieldModel!!.userSelectedValue == (fileSubfieldModel!!.options[i] as KeyValue).value && !fileSubfieldModel!!.userSelectedOptions.contains((fileSubfieldModel!!.options[i] as KeyValue).key)) {
                                    fileSubfieldModel!!.userSelectedOptions.add((fileSubfieldModel!!.options[i] as KeyValue).key)
                                }
                            }
                        } else if (fileSubfieldModel!!.type == "multi_select") {
                            linearLayout.findViewById<TextInputEditText>(R.id.value).isEnabled = true
                            linearLayout.findViewById<TextInputEditText>(R.id.value).isClickable = true
                            linearLayout.findViewById<TextInputEditText>(R.id.value).isFocusable = false
                            linearLayout.findViewById<TextInputEditText>(R.id.value).background = null
                            linearLayout.findViewById<TextInputEditText>(R.id.value).hint = getString(R.string.select_str)
                            linearLayout.findViewById<TextInputEditText>(R.id.value).isFocusableInTouchMode = false
                            linearLayout.findViewById<TextInputEditText>(R.id.value).setText(fileSubfieldModel!!.userSelectedValue)
                            linearLayout.findViewById<TextInputEditText>(R.id.value).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow_grey, 0)
                            linearLayout.findViewById<TextInputEditText>(R.id.value).addTextChangedListener(watcher)
                            // Option values are gathered in options order, as for select.
                            val options = ArrayList<String?>()
                            for (keyValue in fileSubfieldModel!!.options as ArrayList<KeyValue>) {
                                options.add(keyValue!!.value)
                            }
                            linearLayout.findViewById<TextInputEditText>(R.id.value).setOnClickListener(MultiChoiceDialogListener(fileSubfieldModel!!, options, linearLayout, this))
                            for (i in fileSubfieldModel!!.options.indices) {
                                if (fileSubfieldModel!!.userSelectedValue.contains((fileSubfieldModel!!.options[i] as KeyValue).value) && !fileSubfieldModel!!.userSelectedOptions.contains((fileSubfieldModel!!.options[i] as KeyValue).key)) {
                                    fileSubfieldModel!!.userSelectedOptions.add((fileSubfieldModel!!.options[i] as KeyValue).key)
                                }
                            }
                        } else if (fileSubfieldModel!!.type == "text") {
                                linearLayout.findViewById<TextInputEditText>(R.id.value).isEnabled = true
                                linearLayout.findViewById<TextInputEditText>(R.id.value).setSingleLine()
                                linearLayout.findViewById<TextInputEditText>(R.id.value).hint = getString(R.string.enter_text_here)
                                linearLayout.findViewById<TextInputEditText>(R.id.value).setText(fileSubfieldModel!!.userSelectedValue)
                            // The model value is replaced right away by the trimmed text, so " ab
                            // " becomes "ab" even if the user never edits the row.
                            fileSubfieldModel!!.userSelectedValue = linearLayout.findViewById<AppCompatEditText>(R.id.value).text.toString().trim()
                                linearLayout.findViewById<TextInputEditText>(R.id.value).addTextChangedListener(watcher)
                            } else {
                                // Any type other than date, select, multi_select and text is shown
                                // as multi-line input of at least three lines.
                                linearLayout.findViewById<TextInputEditText>(R.id.value).isEnabled = true
                                linearLayout.findViewById<TextInputEditText>(R.id.value).minLines = 3
                                linearLayout.findViewById<TextInputEditText>(R.id.value).hint = getString(R.string.enter_text_here)
                                linearLayout.findViewById<TextInputEditText>(R.id.value).setText(fileSubfieldModel!!.userSelectedValue)
                            fileSubfieldModel!!.userSelectedValue = linearLayout.findViewById<AppCompatEditText>(R.id.value).text.toString().trim()
                                linearLayout.findViewById<TextInputEditText>(R.id.value).addTextChangedListener(watcher)
                            }
                        // The model object itself is the tag; findViewWithTag compares tags with
                        // equals, which lets onClick find this row from the subfield.
                        linearLayout.setTag(fileSubfieldModel)
                        findViewById<LinearLayout>(R.id.listContainer).addView(linearLayout)
                        }
                    }
                }
            }
        }
    /**
     * Returns from the hashtag picker to the metadata list and redraws the read-only rows, then
     * either opens the editor with a Save button or shows the pencil. renderMetadata runs in both
     * modes and clears isDirty; in edit mode showEditor then replaces the rows it drew.
     */
    private fun updateEditMode(mode: Boolean) {
        editMode = mode
        findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.doc_title_layout).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fragment_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.listContainer).removeAllViews()
        headerBar.setActivityName(getString(R.string.str_metadata), instance.get(), true)
        renderMetadata()
        if(editMode){
            headerBar.removeAllActionViews()
            headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), instance.get() as View.OnClickListener?)
            showEditor()
        }else {
            headerBar.removeAllActionViews()
            headerBar.setTextAwesomeButtonAction(R.drawable.edit_profile1, R.string.far_fa_pencil_alt, instance.get() as View.OnClickListener?)
        }
    }

    /**
     * Turns Cache.tempFileMetaData.hashtagList into one styled text of rounded chips, black text
     * on each hashtag's own color, and sets it on the row's hashtag_text; an empty list sets empty
     * text.
     */
    private fun bindHashtags(linearLayout: View) {

        val partsStringBuilder = RoundedCornersBackgroundSpan.Builder(this)
            .setTextPadding(10F)
            .setCornersRadius(12F)
            .setTextAlignment(0)
            .setPartsSpacing(20F)

        if (Cache.tempFileMetaData.hashtagList.isNotEmpty()) {
            for (hashtagModel in Cache.tempFileMetaData.hashtagList as ArrayList<HashtagModel>) {
                val text = '\u0000'.toString() + hashtagModel.name + " "
                val part = SpannableString(text)
                part.setSpan(ForegroundColorSpan(Color.BLACK), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The color is read as hex without a leading #, so "00FF00" becomes "#00FF00";
                // Color.parseColor throws IllegalArgumentException for a value it cannot parse,
                // and nothing here catches it.
                partsStringBuilder.addTextPart(part, Color.parseColor("#" + hashtagModel.color))
            }
            linearLayout.findViewById<TextView>(R.id.hashtag_text).text = partsStringBuilder.build()
        }else{
            linearLayout.findViewById<TextView>(R.id.hashtag_text).text = ""
        }
    }

    /**
     * Draws the read-only list, or requests the data first when nothing is loaded. A part gets a
     * row only when it has content: the description, the hashtags, then editable and view-only
     * subfields whose userSelectedValue is not empty. If nothing qualifies, the empty view and its
     * message are shown. It also resets isDirty and offers the pencil only when canEdit is true.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun renderMetadata() {
        if (Cache.tempFileMetaData == null) {
            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.scrollView).visibility = View.GONE
            RequestUtility.sendDocMetaDataDetailsRequest(docID, "Y", instance.get() as ICacheModifiedListener?)
        } else {
            headerBar.removeAllActionViews()
            if (Cache.tempFileMetaData.canEdit) {
                headerBar.setTextAwesomeButtonAction(R.drawable.edit_profile1, R.string.far_fa_pencil_alt, instance.get() as View.OnClickListener?)
            }
            var isEmpty = true
            isDirty = false
            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.listContainer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.listContainer).removeAllViews()
            findViewById<LinearLayout>(R.id.listContainer).requestFocus()
            var linearLayout: View
            if (Cache.tempFileMetaData.description.isNotEmpty()) {
                linearLayout = LayoutInflater.from(instance.get() as Context?).inflate(R.layout.metadata_desc_layout, null)
                val title = getString(R.string.docs_description) + ":"
                linearLayout.findViewById<TextView>(R.id.title).text = title;
                linearLayout.findViewById<TextInputEditText>(R.id.value).setText(Cache.tempFileMetaData.description)
                linearLayout.findViewById<TextInputEditText>(R.id.value).isEnabled = false;
                linearLayout.findViewById<TextInputEditText>(R.id.value).background = null;
                linearLayout.tag = "description"
                findViewById<LinearLayout>(R.id.listContainer).addView(linearLayout)
                isEmpty = false
            }
            // Inflated on every redraw but added only when there are hashtags.
            linearLayout = LayoutInflater.from(instance.get() as Context?).inflate(R.layout.metadata_hashtag_layout, null)
            if (Cache.tempFileMetaData.hashtagList.isNotEmpty()) {
                bindHashtags(linearLayout)
                linearLayout.tag = "hashTagView"
                linearLayout.findViewById<TextView>(R.id.hashtag_text).setOnClickListener(null)
                findViewById<LinearLayout>(R.id.listContainer).addView(linearLayout)
                isEmpty = false
            }
            if (Cache.tempFileMetaData.subfields.isNotEmpty()) {
                for (fileSubfieldModel in Cache.tempFileMetaData.subfields as ArrayList<FileSubfieldModel>) {
                    if (fileSubfieldModel != null && fileSubfieldModel!!.userSelectedValue.isNotEmpty()) {
                        linearLayout = LayoutInflater.from(instance.get() as Context?).inflate(R.layout.metadata_desc_layout, null)
                        val title = fileSubfieldModel!!.name + ":"
                        linearLayout.findViewById<TextView>(R.id.title).text = title;
                        if (fileSubfieldModel!!.type == "date") {
                            linearLayout.findViewById<TextAwesome>(R.id.icon).visibility = View.VISIBLE
                            linearLayout.findViewById<TextInputEditText>(R.id.value).background = null
                            linearLayout.findViewById<TextInputEditText>(R.id.value).compoundDrawablePadding = 20
                            linearLayout.findViewById<TextInputEditText>(R.id.value).setPadding(10, 10, 0, 10)
                            // A stored value of "0" leaves the date row blank but still adds it;
                            // other values get the same ten-character padding as in showEditor,
                            // and on any parse failure the raw value is shown.
                            if(fileSubfieldModel!!.userSelectedValue != "0"){
                                if (fileSubfieldModel!!.userSelectedValue.length <= 10) {
                                    fileSubfieldModel!!.userSelectedValue = fileSubfieldModel!!.userSelectedValue + "000"
                                }
                                try {
                                    linearLayout.findViewById<TextInputEditText>(R.id.value).setText(TimeUtility.formatTimeOfFeedToString(fileSubfieldModel!!.userSelectedValue!!.toLong(), ""))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    linearLayout.findViewById<TextInputEditText>(R.id.value).setText(fileSubfieldModel!!.userSelectedValue)
                                }
                            }
                        } else {
                            // Non-date values go through Utility.linkifyHtml with Linkify.ALL, and
                            // LinkMovementMethod makes links in them tappable.
                            linearLayout.findViewById<TextInputEditText>(R.id.value).background = null;
                            linearLayout.findViewById<TextInputEditText>(R.id.value).setMovementMethod(LinkMovementMethod.getInstance());
                            linearLayout.findViewById<TextInputEditText>(R.id.value).setLinksClickable(true)
                            linearLayout.findViewById<TextInputEditText>(R.id.value).setText(Utility.linkifyHtml(fileSubfieldModel!!.userSelectedValue.toString(), Linkify.ALL))
                        }
                        // The editable subfields are disabled in this view so their values cannot
                        // be changed.
                        linearLayout.findViewById<TextInputEditText>(R.id.value).isEnabled = false;
                        linearLayout.tag = fileSubfieldModel
                        findViewById<LinearLayout>(R.id.listContainer).addView(linearLayout)
                        isEmpty = false
                    }
                }
            }
            // View-only subfields are drawn only here: showEditor leaves them out and the save in
            // onClick never reads them.
            if (Cache.tempFileMetaData.viewOnlySubFields.isNotEmpty()) {
                for (fileSubfieldModel in Cache.tempFileMetaData.viewOnlySubFields as ArrayList<FileSubfieldModel>) {
                    if (fileSubfieldModel != null && fileSubfieldModel!!.userSelectedValue.isNotEmpty()) {
                        linearLayout = LayoutInflater.from(instance.get() as Context?).inflate(R.layout.metadata_desc_layout, null)
                        val title = fileSubfieldModel!!.name + ":"
                        linearLayout.findViewById<TextView>(R.id.title).text = title;
                        linearLayout.findViewById<TextInputEditText>(R.id.value).background = null;
                        linearLayout.findViewById<TextInputEditText>(R.id.value).setMovementMethod(LinkMovementMethod.getInstance());
                        linearLayout.findViewById<TextInputEditText>(R.id.value).setLinksClickable(true)
                        linearLayout.findViewById<TextInputEditText>(R.id.value).setText(Utility.linkifyHtml(fileSubfieldModel!!.userSelectedValue.toString(), Linkify.ALL))
                        linearLayout.tag = fileSubfieldModel
                        findViewById<LinearLayout>(R.id.listContainer).addView(linearLayout)
                        isEmpty = false
                    }
                }
            }
            if(isEmpty){
                findViewById<RelativeLayout>(R.id.emptyView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.emptyTxt).text = getString(R.string.str_empty_meta_data)
            }
        }
    }

    // Request 86 loads the metadata, 87 saves it; arg2 is 3 on success and 4 on failure.
    override fun cacheModified(transaction: MTransaction): MResponse {
        // Clears the loader and the global in-progress flag before the base class handles the
        // response. Only when the base class leaves it unhandled are results for 86 and 87 posted
        // to mHandler with what 1 and the request type in arg1, for handleUI to act on.
        headerBar.hideProgressLoaderInUI()
        Cache.requestInProgress = false
        val response = super.cacheModified(transaction)
        val requestType: Int = transaction.requestType
        if (!response.isHandled) {
            if (response.isError) {
                if ((requestType == 86) || (requestType == 87)) {
                    // The error string travels in obj, and handleUI shows it as a long toast.
                    val msg: Message = mHandler.obtainMessage(1, requestType, 4, response.errorString)
                    mHandler.sendMessage(msg)
                }
            } else {
                if (requestType == 86) {
                    val msg: Message = mHandler.obtainMessage(1, requestType, 3)
                    mHandler.sendMessage(msg)
                }
                if (requestType == 87) {
                    // A save result carries the server's success_msg in obj, or null when that key
                    // is absent; handleUI leaves edit mode only when it is present.
                    var message: String? = null
                    val result = response.response
                    if (result.containsKey("success_msg")) {
                        message = result["success_msg"] as String
                    }
                    val msg: Message = mHandler.obtainMessage(1, requestType, 3, message)
                    mHandler.sendMessage(msg)
                }
            }
        }
        return response
    }

    /**
     * Acts on the messages cacheModified posts with what 1; any other message goes to the base
     * class.
     */
    override fun handleUI(msg: Message) {
        if (msg.what == 1) {
            if (msg.arg1 == 86) {
                if (msg.arg2 == 4) {
                    MAToast.makeText(instance.get() as Context?, msg.obj as String, Toast.LENGTH_LONG)
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                } else {
                    // A successful load takes the snapshot: lists go into new ArrayLists and each
                    // subfield is copied, so later edits to the cached subfields leave
                    // localDocCopy as loaded.
                    localDocCopy = MFile(Cache.tempFileMetaData)
                    localDocCopy.hashtagList = ArrayList(Cache.tempFileMetaData.hashtagList)
                    localDocCopy.subfields = ArrayList(Cache.tempFileMetaData.subfields)
                    // The new subfields list is cleared so the loop below refills it with per-item
                    // copies instead of the shared objects.
                    localDocCopy.subfields.clear()
                    localDocCopy.viewOnlySubFields.clear()
                    for (fileSubfieldModel in Cache.tempFileMetaData.subfields as ArrayList<FileSubfieldModel>) {
                        localDocCopy.subfields.add(FileSubfieldModel(fileSubfieldModel))
                    }
                    for (fileSubfieldModel in Cache.tempFileMetaData.viewOnlySubFields as ArrayList<FileSubfieldModel>) {
                        localDocCopy.viewOnlySubFields.add(FileSubfieldModel(fileSubfieldModel))
                    }
                    localDocCopy.canEdit = Cache.tempFileMetaData.canEdit
                    renderMetadata()
                }
            }
            if (msg.arg1 == 87) {
                if (msg.arg2 == 4) {
                    MAToast.makeText(instance.get() as Context?, msg.obj as String, Toast.LENGTH_LONG)
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                    // A failed save restores the working copy from the snapshot as
                    // showDiscardDialog does, dropping the edits that were sent, and returns to
                    // view mode.
                    Cache.tempFileMetaData = MFile(localDocCopy)
                    Cache.tempFileMetaData.hashtagList.addAll(localDocCopy.hashtagList)
                    for (fileSubfieldModel in localDocCopy.subfields as ArrayList<FileSubfieldModel>) {
                        Cache.tempFileMetaData.subfields.add(FileSubfieldModel(fileSubfieldModel))
                    }
                    Cache.tempFileMetaData.viewOnlySubFields.addAll(localDocCopy.viewOnlySubFields)
                    Cache.tempFileMetaData.canEdit = localDocCopy.canEdit
                    updateEditMode(false)
                } else {
                    // Only a save that returned a success message refreshes the snapshot.
                    // updateEditMode runs first and redraws from Cache.tempFileMetaData, which
                    // already holds the saved values.
                    if (msg.obj != null) {
                        MAToast.makeText(this, msg.obj as String, Toast.LENGTH_SHORT)
                        updateEditMode(false)
                        localDocCopy = MFile(Cache.tempFileMetaData)
                        localDocCopy.hashtagList.addAll(Cache.tempFileMetaData.hashtagList)
                        localDocCopy.subfields = ArrayList(Cache.tempFileMetaData.subfields)
                        localDocCopy.subfields.clear()
                        for (fileSubfieldModel in Cache.tempFileMetaData.subfields as ArrayList<FileSubfieldModel>) {
                            localDocCopy.subfields.add(FileSubfieldModel(fileSubfieldModel))
                        }
                        localDocCopy.viewOnlySubFields.addAll(Cache.tempFileMetaData.viewOnlySubFields)
                        localDocCopy.canEdit = Cache.tempFileMetaData.canEdit
                    }
                }
            }
        } else {
            super.handleUI(msg)
        }
    }

    /**
     * Sets up the toolbar, resolves docID and doc from the intent and DocsCache, and fills the
     * title area with the name, the parent name and a preview image or type icon. An unknown doc
     * finishes the activity; onCreate sends the load request after init returns either way.
     */
    fun init(){
        headerBar = MAToolBar(instance.get() as AppCompatActivity?, findViewById<View>(R.id.toolbar) as Toolbar)
        headerBar.setActivityName(getString(R.string.str_metadata), instance.get() as AppCompatActivity?, true)
        if ((intent != null) && (intent.extras != null)) {
            val extras = intent.extras
            docID = extras!!.getString("docId", "")
            doc = DocsCache.masterDocsList[docID]
            if (doc != null) {
                findViewById<RelativeLayout>(R.id.doc_title_layout).visibility = View.VISIBLE
                (findViewById<View>(R.id.file_name_view) as TextView).text = doc!!.name
                // The parent name falls back to the document's own name when its parent is not in
                // masterDocsList.
                val parentDocFile: AdvancedDocument = if (DocsCache.masterDocsList[doc!!.parentDocID] != null) DocsCache.masterDocsList[doc!!.parentDocID]!! else doc!!
                (findViewById<View>(R.id.file_parent_name_view) as TextView).text = parentDocFile.name
                val previewUrl: String?
                if (doc!!.isFolder){
                    findViewById<SimpleDraweeView>(R.id.profile_img).setImageURI("")
                    (findViewById<SimpleDraweeView>(R.id.profile_img).hierarchy as GenericDraweeHierarchy).setPlaceholderImage(R.drawable.folder_icon)
                }else {
                    findViewById<SimpleDraweeView>(R.id.profile_img).setImageURI("")
                    // The tag gets the preview URL as it was before spaces are encoded.
                    findViewById<ImageView>(R.id.profile_img).tag = (doc as MFile).docPreviewUrl;
                    // Spaces are replaced with %20 and written back into the cached MFile, e.g. "a
                    // b.png" becomes "a%20b.png"; a null URL gives an empty previewUrl.
                    previewUrl = if ((doc as MFile).docPreviewUrl != null) {
                        (doc as MFile).docPreviewUrl = (doc as MFile).docPreviewUrl.replace(" ".toRegex(), "%20")
                        (doc as MFile).docPreviewUrl
                    } else {
                        ""
                    }
                    // When images may not be shown, only the icon for the file extension is set.
                    if (!Utility.canShowImage(TimeUtility.getContext())) {
                        (findViewById<SimpleDraweeView>(R.id.profile_img).hierarchy as GenericDraweeHierarchy).setPlaceholderImage(FileUtility.getImageForExtension(doc?.name))
                        findViewById<SimpleDraweeView>(R.id.profile_img).setImageURI("")
                    } else {
                        // A preview loads only for a non-empty URL with an image extension, using
                        // the extension icon as the placeholder. Both the success and the failure
                        // paths return, which skips the icon choice below.
                        if(!previewUrl.isNullOrEmpty() && FileUtility.isImageExtension(doc?.name)) {
                            try {
                                val id = FileUtility.getImageForExtension(doc?.name)
                                (findViewById<SimpleDraweeView>(R.id.profile_img).hierarchy as GenericDraweeHierarchy).setPlaceholderImage(ContextCompat.getDrawable(TimeUtility.getContext(), id))
                                val urlReplaced: String = previewUrl.replace(" ".toRegex(), "%20")
                                findViewById<SimpleDraweeView>(R.id.profile_img).setImageURI(urlReplaced)
                                return
                            } catch (e: Exception) {
                                (findViewById<SimpleDraweeView>(R.id.profile_img).hierarchy as GenericDraweeHierarchy).setPlaceholderImage(ContextCompat.getDrawable(TimeUtility.getContext(), FileUtility.getImageForExtension(doc?.name)))
                                findViewById<SimpleDraweeView>(R.id.profile_img).setImageURI("")
                                return
                            }
                        }
                        // Otherwise the icon comes from the extension. A generic d_file icon
                        // becomes d_video when contentType starts with "video", and any extension
                        // FileUtility.isVideo accepts also gets d_video. For example, an unknown
                        // extension with contentType "video/mp4" shows the video icon.
                        val extension = FileUtility.getExtentionOfFile(doc?.name)
                        var drawable = FileUtility.getImageForExtension(doc?.name)
                        var isVideoType = false
                        if (drawable == R.drawable.d_file) {
                            val contentType = (doc as MFile).contentType
                            if (contentType != null && contentType.startsWith("video")) {
                                isVideoType = true
                                drawable = R.drawable.d_video
                            }
                        }
                        if (!isVideoType && FileUtility.isVideo(extension)) {
                            drawable = R.drawable.d_video
                        }
                        (findViewById<SimpleDraweeView>(R.id.profile_img).hierarchy as GenericDraweeHierarchy).setPlaceholderImage(drawable)
                        findViewById<SimpleDraweeView>(R.id.profile_img).setImageURI("")
                    }
                }
            } else {
                // No cached document has this id, so the activity closes right away.
                isActivityPerformed = true
                finish()
            }
        }
    }
    /**
     * instance must be set and the layout inflated before init, because init reads views and calls
     * instance.get(). The metadata request then goes out, and its result returns through
     * cacheModified.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.doc_metadata_view)
        init()
        RequestUtility.sendDocMetaDataDetailsRequest(docID, "Y", instance.get() as ICacheModifiedListener?)
    }

    /**
     * Routes the toolbar buttons: image_action_btn is the pencil and enters edit mode, action_btn
     * is the text button whose tag marks it as either the hashtag picker's save or the metadata
     * save, and every other view goes to the base class.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.image_action_btn) {
            headerBar.removeAllActionViews()
            headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), instance.get() as View.OnClickListener?)
            editMode = true
            showEditor()
        } else if (v!!.id == R.id.action_btn) {
            // Hashtag save copies the picker's selection into the working copy only when that
            // selection is not null. It then redraws the row found by "hashTagView" and returns to
            // the editor with the metadata Save button; nothing is sent to the server at this
            // step.
            if(v?.tag == R.string.str_hashtags) {
                    val selectHastagFragment = supportFragmentManager.findFragmentByTag("SelectHastagFragment")
                    if(selectHastagFragment is SelectHastagFragment){
                        if(selectHastagFragment.selectedHashtagsRecieved != null) {
                            Cache.tempFileMetaData.hashtagList.clear()
                            Cache.tempFileMetaData.hashtagList.addAll(selectHastagFragment.selectedHashtagsRecieved)
                        }
                    }
                    val linearLayout  = findViewById<LinearLayout>(R.id.listContainer).findViewWithTag<View>("hashTagView")
                    bindHashtags(linearLayout)
                    findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.doc_title_layout).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.fragment_container).visibility = View.GONE
                    headerBar.setActivityName(getString(R.string.str_metadata), instance.get(), true)
                    headerBar.removeAllActionViews()
                    headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), instance.get() as View.OnClickListener?)
            }else if (v!!.tag == R.string.save_txt) {
                // Reads text and multi_line values back from their rows. A date value of exactly
                // 13 characters is divided by 1000, e.g. "1234567890000" becomes "1234567890",
                // which undoes the padding added for display.
                for (fileSubfieldModel in Cache.tempFileMetaData.subfields as ArrayList<FileSubfieldModel>) {
                    if (fileSubfieldModel != null) {
                        var linearLayout: View?
                        if (fileSubfieldModel.type == "text" || fileSubfieldModel.type == "multi_line") {
                            linearLayout = findViewById<LinearLayout>(R.id.listContainer).findViewWithTag<View>(fileSubfieldModel)
                            if (linearLayout != null) {
                                fileSubfieldModel.userSelectedValue = linearLayout.findViewById<AppCompatEditText>(R.id.value).text.toString().trim()
                            }
                        }
                        if (fileSubfieldModel.type == "date") {
                            if (fileSubfieldModel.userSelectedValue.length == 13) {
                                fileSubfieldModel.userSelectedValue = (fileSubfieldModel.userSelectedValue!!.toLong() / 1000).toString()
                            }
                        }
                    }
                }
                // The description is read from the row tagged "description", which showEditor adds
                // in every case.
                var linearLayout: View = findViewById<LinearLayout>(R.id.listContainer).findViewWithTag<View>("description")
                Cache.tempFileMetaData.description = linearLayout.findViewById<AppCompatEditText>(R.id.value).text.toString().trim()
                Utility.hideKeyboard(instance.get() as Activity?)
                // Only the first required subfield with an empty userSelectedValue is reported,
                // and the save stops there. For select and multi_select fields, emptiness is
                // judged by that value, not by the selected keys.
                var isItemEmpty = true
                for (fileSubfieldModel in Cache.tempFileMetaData.subfields as ArrayList<FileSubfieldModel>) {
                    if(fileSubfieldModel != null && fileSubfieldModel.required && (fileSubfieldModel.userSelectedValue == ""  )){
                        UiUtility.showAlertDialog(instance.get() as Activity?, String.format(getString(R.string.is_mandetory), fileSubfieldModel.name), "")
                        isItemEmpty = false
                        break
                    }
                }
                if (isItemEmpty) {
                    val description = Cache.tempFileMetaData.description
                    // Builds the payload by hand as one object inside an array, keyed by subfield
                    // id. Plain values are quoted after Utility.encodeTags. Select and
                    // multi_select values are their selected option keys, passed through
                    // JsonEncoder.getRequiredArrayStringValues and appended unquoted, and they are
                    // skipped when no key is selected.
                    val metaData = StringBuilder("[{")
                    if (Cache.tempFileMetaData.subfields.isNotEmpty()) {
                        for (fileSubfieldModel in Cache.tempFileMetaData.subfields as ArrayList<FileSubfieldModel>) {
                            if (fileSubfieldModel != null) {
                                if (fileSubfieldModel!!.type != "multi_select" && fileSubfieldModel!!.type != "select") {
                                    // Whether a comma follows depends on the subfield's position
                                    // in the list, found with indexOf, not on whether any later
                                    // entry gets written.
                                    if(Cache.tempFileMetaData.subfields.indexOf(fileSubfieldModel) != Cache.tempFileMetaData.subfields.size - 1) {
                                        metaData.append("\"" + fileSubfieldModel.id + "\":\"" + Utility.encodeTags(fileSubfieldModel.userSelectedValue) + "\",")
                                    } else {
                                        metaData.append("\"" + fileSubfieldModel.id + "\":\"" + Utility.encodeTags(fileSubfieldModel!!.userSelectedValue) + "\"")
                                    }
                                } else {
                                    if (!fileSubfieldModel.userSelectedOptions.isEmpty()) {
                                        // Keys are joined in list order, with the comma placement
                                        // decided by indexOf, e.g. keys k1 and k2 give "k1,k2".
                                        var values = ""
                                        for (`val` in fileSubfieldModel.userSelectedOptions) {
                                            values += `val`
                                            if (fileSubfieldModel.userSelectedOptions.indexOf(`val`) != fileSubfieldModel.userSelectedOptions.size - 1) {
                                                values += ","
                                            }
                                        }
                                        values = JsonEncoder.getRequiredArrayStringValues(values, ",")
                                        if(Cache.tempFileMetaData.subfields.indexOf(fileSubfieldModel) != Cache.tempFileMetaData.subfields.size - 1) {
                                            metaData.append("\"" + fileSubfieldModel.id + "\":" + values + ",")
                                        }else{
                                            metaData.append("\"" + fileSubfieldModel.id + "\":" + values)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Drops the trailing comma left when the last subfield was a skipped
                    // selection: a text field a="x" followed by a select with no keys gives
                    // "[{"a":"x"," and then "[{"a":"x"}]". With no subfields the result is "[{}]".
                    if (metaData.endsWith(",")) {
                        metaData.setLength(metaData.length - 1)
                    }
                    metaData.append("}]")
                    // TextUtils.join writes each HashtagModel through its toString, separated by
                    // commas.
                    val hashTags = TextUtils.join(",", Cache.tempFileMetaData.hashtagList)
                    // The loader shown here is hidden in cacheModified when the save result
                    // arrives.
                    headerBar.showProgressLoaderInUI()
                    RequestUtility.sendSaveMetaDataRequest(docID, this, description, hashTags, metaData.toString())
                }
            }
        }else {
            super.onClick(v)
        }
    }

    /**
     * Back goes out one level at a time: from the hashtag picker to the editor, from a clean
     * editor to view mode, from a dirty editor to the discard dialog, and from view mode out of
     * the activity. The back key is always consumed, while every other key returns false without
     * reaching the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving the picker this way does not copy its current selection into the working
            // copy; hashtags already saved from it stay.
            if(findViewById<FrameLayout>(R.id.fragment_container).visibility == View.VISIBLE) {
                findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.doc_title_layout).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fragment_container).visibility = View.GONE
                headerBar.removeAllActionViews()
                headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), instance.get() as View.OnClickListener?)
            } else if (editMode) {
                if (isDirty){
                    showDiscardDialog()
                } else {
                    updateEditMode(false)
                    editMode = false
                }
            } else {
                isActivityPerformed = true
                finish()
            }
            return true
        }
        return false
    }

    /**
     * The toolbar's home arrow follows the same steps as the back key in onKeyDown.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if(findViewById<FrameLayout>(R.id.fragment_container).visibility == View.VISIBLE) {
                findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.doc_title_layout).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fragment_container).visibility = View.GONE
                headerBar.removeAllActionViews()
                headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), instance.get() as View.OnClickListener?)
            }else if (editMode){
                if (isDirty){
                    showDiscardDialog()
                } else {
                    updateEditMode(false)
                    editMode = false
                }
            }
            else {
                isActivityPerformed = true
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
