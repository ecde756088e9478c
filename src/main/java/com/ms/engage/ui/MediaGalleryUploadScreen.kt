/*
 * Runs a screen where the user picks, captures or records media, uploads each item in the
 * background, and then posts the uploaded attachment ids to a project or to a general gallery. The
 * picker results arrive in onActivityResult, which drops oversized files, queues each remaining
 * item with MAUploadModelQManager and shows it in a two-column grid. Upload callbacks refresh the
 * grid and recompute whether Done is enabled, using the ids gathered in attachmentIds. Pressing
 * Done sends one request, and cacheModified and handleUI turn its type 352 outcome into a toast
 * and, on success, closing the screen.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.GridLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.Cache.MFile
import com.ms.engage.Cache.MediaCaption
import com.ms.engage.R
import com.ms.engage.model.Transaction
import com.ms.engage.upload.MAUploadModel
import com.ms.engage.upload.MAUploadModelQManager
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.recycler.EmptyRecyclerView

import java.lang.ref.WeakReference
import java.util.ArrayList

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class MediaGalleryUploadScreen : EngageBaseActivity() {
    var headerBar: MAToolBar? = null
    /**
     * Created lazily on the first successful pick result; the upload callbacks dereference it with
     * !!, so they assume it already exists.
     */
    internal var attachmentAdapter: UploadMediaAdapter? = null
    private var uploadModel: MAUploadModel? = null
    private var projectId: String? = null
    /**
     * Assigned only when leaving with pending attachments, just before its buttons are wired and
     * it is shown.
     */
    internal lateinit var alertDialog: AppCompatDialog
    /**
     * Set first in onCreate, even before super.onCreate, because nearly every listener, dialog and
     * toolbar call casts instance.get() to the needed type.
     */
    lateinit var instance: WeakReference<MediaGalleryUploadScreen>
    var attachmentList = ArrayList<CustomGalleryItem>()
    /**
     * Comma-separated server ids of finished uploads with a trailing comma, e.g. "11,12,". Rebuilt
     * from scratch on each call to updateDoneButtonState.
     */
    private var attachmentIds = ""
    /**
     * Holds one empty string per finished upload and is passed as both name lists of the Done
     * request.
     */
    private var attachmentNames = ArrayList<String>()
    companion object {
        // Tag shared by the progress dialog's show in onClick and its dismiss in cacheModified.
        const val DIALOG_CHOICE_PROCESSING = "1"
        // Request code shared by the camera, gallery and audio pickers, so onActivityResult
        // handles all three results the same way.
        const val SELECT_MEDIA_FILE = 8
    }

    /**
     * Gives "N" when projectId is null or empty and "C:<id>" otherwise, e.g. projectId "42" gives
     * "C:42".
     */
    private fun buildProjectKey() : String = if(projectId.isNullOrEmpty()) "N" else "C:${projectId}"
    /**
     * Walks the attachments in order and stops at the first one whose status is not 1. In that
     * case it returns before touching the button, so Done keeps its current state and the ids
     * collected so far stay partial. Done is enabled only when every item has status 1, and it is
     * disabled when the list is empty.
     */
    fun updateDoneButtonState() {
        var found = false
        attachmentIds = ""
        attachmentNames = ArrayList()
        for (item in attachmentList) {
            if (item.attachmemt.status == 1) {
                attachmentIds += item.attachmemt.id + ","
                attachmentNames.add("")
                found = true
            } else {
                return
            }
        }
        if (found) {
            val rightButton: TextView = headerBar!!.getActionBtnTextByTag(R.string.done)
            rightButton.isEnabled = true
        } else {
            disableDoneButton()
        }
    }
    /**
     * With nothing picked the screen closes at once. Otherwise a discard-confirmation dialog is
     * shown, whose yes and no buttons get the discard and cancel listeners.
     */
    private fun handleBack() {
        if (attachmentList.isEmpty()) {
            isActivityPerformed = true
            finish()
        } else {
            alertDialog = UiUtility.getDialogBox(
                instance.get() as Activity?,
                instance.get() as View.OnClickListener,
                R.string.discard,
                R.string.str_cancel_edit_text
            )
            alertDialog.findViewById<View>(R.id.signout_yes_btn_id)!!.setOnClickListener(
                AlertDismissFinishListener(this)
            )
            alertDialog.findViewById<View>(R.id.signout_no_btn_id)!!.setOnClickListener(
                UploadDiscardCancelClickListener(this)
            )
            alertDialog.show()
        }
    }

    /**
     * Overwrites uploadModel on every call. It stores the transaction id on the item's tag, so the
     * item can later be matched to its queued model, and then hands the model to the shared upload
     * queue.
     */
    private fun queueUpload(finalUploadItem: CustomGalleryItem, id: Int) {
        uploadModel =
            MAUploadModel(null, finalUploadItem, "" + id, "MEDIA_GALLERY", projectId)
        finalUploadItem.tag = id
        MAUploadModelQManager.getInstance().addModelToQueue(uploadModel)
    }

    /**
     * Gives the list a two-column grid. No adapter is attached here; onActivityResult attaches it
     * after the first pick.
     */
    fun init() {
        val recyclerView = findViewById<EmptyRecyclerView>(R.id.uploadList)
        val gl = GridLayoutManager(instance.get(), 2)
        recyclerView.layoutManager = gl
    }

    private fun disableDoneButton() {
        val rightButton: TextView = headerBar!!.getActionBtnTextByTag(R.string.done)
        rightButton.isEnabled = false
    }

    /**
     * Unlike the other upload callbacks, this one also recomputes the Done button, because a
     * handled upload can change an item's status.
     */
    override fun onUploadFileHandled(requestModel: Any?, serverResponse: Any?) {
        attachmentAdapter!!.notifyDataSetChanged()
        updateDoneButtonState()
    }

    override fun OnUploadStarted(requestModel: Any?, caption: Any?) {
        attachmentAdapter!!.notifyDataSetChanged()
    }

    override fun OnUploadSuccess(transaction: Any?) {
        attachmentAdapter!!.notifyDataSetChanged()
    }

    override fun OnUploadCancel() {
        attachmentAdapter!!.notifyDataSetChanged()
    }

    override fun OnUploadFailure(transaction: String?) {
        attachmentAdapter!!.notifyDataSetChanged()
    }
    /**
     * Builds the toolbar with a plus button and a Done button that starts disabled. It then reads
     * projectID and launches at most one picker. The extras are tested in a fixed order: isCamera,
     * then isVideo, then isGallery, then isRecordAudio.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upload_media)


        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById(R.id.toolbar))
        headerBar!!.setActivityName(this.getString(R.string.str_upload_media), instance.get() as AppCompatActivity, true)
        headerBar!!.setTextAwesomeButtonAction(R.string.far_fa_plus_circle, R.string.far_fa_plus_circle, instance.get() as View.OnClickListener)
        headerBar!!.setLastActionTextBtn(R.string.done, this.getString(R.string.done), instance.get() as View.OnClickListener)
        disableDoneButton()

        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            // Read before any picker starts, so the project key used by queued uploads and by Done
            // reflects this value.
            if (extras!!.containsKey("projectID")) {
                projectId = extras.get("projectID") as String?
            }
            if (extras.containsKey("isCamera")) {
                handleTakePhotoVideo(true)
            } else if (extras.containsKey("isVideo")) {
                handleTakePhotoVideo(false)
            } else if (extras.containsKey("isGallery")) {
                handlePickFromGallery()
            } else if (extras.containsKey("isRecordAudio")) {
                handleRecordAudio()
            }
        }
        init()

    }
    /**
     * The back key goes through the same discard check as the toolbar's home button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                handleBack()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * A cancelled or failed pick, or a result without captured_list, closes the screen only when
     * nothing has been picked yet. Otherwise the user goes back to the items already listed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                SELECT_MEDIA_FILE -> {
                    if (data!!.hasExtra("captured_list")) {
                        // Done stays disabled while the newly picked items are being queued, until
                        // upload callbacks re-enable it.
                        disableDoneButton()
                        val selected = data.getSerializableExtra("captured_list")
                        val selectedItems = selected as ArrayList<CustomGalleryItem>
                        Log.d("captured_list", selectedItems.size.toString())
                        val tempItems = ArrayList<CustomGalleryItem>()
                        if (selectedItems.isNotEmpty()) {
                            var isOneFileExceedingSize = false
                            var fileNames = ""
                            for (file in selectedItems) {
                                // files over the 200 size limit are collected and left out of the upload
                                if (FileUtility.checkForFileSize(file.fileSize, 200)) {
                                    fileNames += file.fileName + ","
                                    isOneFileExceedingSize = true
                                    tempItems.add(file)
                                }
                            }

                            // The trailing comma is cut from the name list, e.g. "a.mp4,b.mp4,"
                            // becomes "a.mp4,b.mp4", followed by the formatted size error.
                            if (isOneFileExceedingSize) {
                                mHandler.obtainMessage(
                                    -1, 1, 1,
                                    (fileNames.substring(
                                        0,
                                        fileNames.length - 1
                                    ) + " " + String.format(
                                        this.getString(R.string.error_in_uploading_video_file),
                                        "200"
                                    ))
                                ).apply { mHandler.sendMessage(this) }
                            }
                            // Oversized files were only collected above, so they are removed here
                            // before queueing.
                            selectedItems.removeAll(tempItems)
                        }

                        // One project key array is shared by every item queued from this result.
                        val arr2 = arrayOf<String>(buildProjectKey())
                        // Each item gets a fresh caption and temp file keyed by its file name. It
                        // is then queued under the id of a new Transaction, so every item has its
                        // own tag.
                        for (item in selectedItems) {
                            item.attachmemt = MediaCaption("", item.fileName, null, null)
                            item.uploadedTempFile = MFile("", item.fileName)
                            val arraylist = ArrayList<String>()
                            queueUpload(item, Transaction(1, arr2, arraylist).id)
                        }
                        attachmentList.addAll(selectedItems)
                        // The first result creates and attaches the adapter. Later results pass
                        // the whole list again to setData.
                        if (attachmentAdapter == null) {
                            attachmentAdapter =
                                UploadMediaAdapter(instance.get()!!.baseContext, attachmentList, instance.get() as View.OnClickListener)
                            val uploadList = findViewById<EmptyRecyclerView>(R.id.uploadList)
                            uploadList.adapter = attachmentAdapter
                        } else {
                            attachmentAdapter?.setData(attachmentList)
                        }
                        // If every picked file was too large, the list can still be empty here,
                        // and the screen closes.
                        if (attachmentList.isEmpty()) {
                            isActivityPerformed = true
                            finish()
                        }
                    } else if (attachmentList.isEmpty()) {
                        isActivityPerformed = true
                        finish()
                    }
                }
            }
        } else if (attachmentList.isEmpty()) {
            isActivityPerformed = true
            finish()
        }
    }

    public override fun onClick(v: View?) {

        if(v == null) throw  NullPointerException()
        when (v.id) {
            R.id.action_btn -> {

                // Both action buttons share an id, so the tag tells Done apart from other text
                // buttons.
                if ((v.tag) == R.string.done) {
                    ProgressDialogHandler.show(
                        instance.get(),
                        this.getString(R.string.processing_str),
                        true,
                        false,
                        DIALOG_CHOICE_PROCESSING
                    )
                    // The reply comes back through cacheModified, because this activity is passed
                    // as the cache listener.
                    RequestUtility.sendUploadFilesRequest(
                        buildProjectKey(),
                        attachmentIds,
                        attachmentNames,
                        attachmentNames,
                        instance.get() as ICacheModifiedListener?
                    )
                }
            }
            R.id.image_action_btn -> {

                if ((v.tag) == R.string.far_fa_plus_circle) {
                    UiUtility.showAddMediaDialog(instance.get() as BaseActivity?, projectId)
                }
            }
            // Asks for confirmation before removing an attachment. The tapped view and the dialog
            // are handed to the remove listener so it can find the item and close the dialog.
            R.id.pinned_view -> {

                var msg = (this.getString(R.string.delete_alert_are_you_sure_you)
                        + " " + this.getString(R.string.str_one_attachment))
                msg = "$msg?"
                val deleteAlertDialog = UiUtility.getDialogBox(
                    instance.get() as Activity?,
                    instance.get() as View.OnClickListener,
                    this.getString(R.string.str_delete),
                    msg
                )
                deleteAlertDialog.setTitle(R.string.str_delete)
                deleteAlertDialog.findViewById<View>(R.id.signout_yes_btn_id)!!.setOnClickListener(
                    AttachmentRemoveClickListener(this, v , deleteAlertDialog)
                )
                deleteAlertDialog.findViewById<View>(R.id.signout_no_btn_id)!!.setOnClickListener(
                    DeleteDialogCancelClickListener(deleteAlertDialog)
                )
                deleteAlertDialog.setCancelable(true)
                deleteAlertDialog.show()
            }
            // Queues the item stored on the tapped view again under a new transaction id. It then
            // refreshes the grid and the Done state.
            R.id.views_count_view -> {
                val ids = arrayOf<String>(
                    buildProjectKey()
                )
                val nullValues = ArrayList<String>()
                val transaction = Transaction(1, ids, nullValues)
                val attachment  = v.tag as CustomGalleryItem

                queueUpload(
                    attachment,
                    transaction.id
                )
                attachmentAdapter?.notifyDataSetChanged()
                updateDoneButtonState()
            }
            else -> {
                super.onClick(v)
            }
        }
    }

    /**
     * Empty convId and isChat false put the recorder in its non-chat mode, and fromMediaUpload
     * marks the result as coming back to this screen.
     */
    fun handleRecordAudio() {
        val i = Intent(
            this, AudioRecordingForAttachment::class.java
        )
        i.putExtra("convId", "")
        i.putExtra("isChat", false)
        i.putExtra("fromMediaUpload", true)
        isActivityPerformed = true
        startActivityForResult(i, SELECT_MEDIA_FILE)
    }

    /**
     * The same CameraActivity serves both photo and video; isCamera picks the mode, and it
     * defaults to false.
     */
    fun handleTakePhotoVideo(isCamera: Boolean = false) {
        val i = Intent(
            this,
            CameraActivity::class.java
        )
        i.putExtra("fromMediaUpload", true)
        i.putExtra("isCamera", isCamera)
        isActivityPerformed = true
        startActivityForResult(i, SELECT_MEDIA_FILE)
    }

    fun handlePickFromGallery() {

        // When external storage is not mounted, nothing is launched and the screen stays open,
        // even with an empty list.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, ignoreCase = true)) {
            val i = Intent(this, CustomGalleryActivity::class.java)
            i.putExtra("mediaType", "gallery")
            i.putExtra("isChat", false)
            i.putExtra("fromMediaUpload", true)
            // Starts the gallery with an empty preselection, so the gallery starts with nothing
            // preselected.
            i.putExtra("selected_list", arrayListOf<CustomGalleryItem>())
            isActivityPerformed = true
            startActivityForResult(i, SELECT_MEDIA_FILE)
        }
    }

    /**
     * Dismisses the processing dialog for every transaction. It only posts UI messages for request
     * type 352: what 1 with arg2 4 carries the error text, and arg2 3 marks success.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val mResponse = super.cacheModified(transaction)
        val requestType = transaction.requestType
        ProgressDialogHandler.dismiss(instance.get(), DIALOG_CHOICE_PROCESSING)
        if (mResponse.isHandled) {
        } else if (mResponse.isError) {
            val error = mResponse.errorString
            if (requestType == 352) {
                mHandler.obtainMessage(
                    1,
                    requestType,
                    4,
                    error
                ).apply { mHandler.sendMessage(this) }
            }
        } else {
            if (requestType == 352) {
                mHandler.obtainMessage(
                    1,
                    requestType,
                    3
                ).apply { mHandler.sendMessage(this) }
                // Set only on success, so that the media gallery is fetched again when it is next
                // shown.
                Cache.mediaGalleryForceRefresh = true
            }
        }
        return mResponse
    }

    /**
     * Only what 1 is handled here. Type 352 messages are handled in place and other request types
     * go to the base class.
     */
    override fun handleUI(msg: Message) {
        when (msg.what) {
            1 -> {
                if (msg.arg1 == 352) {
                    if (msg.arg2 == 4) {
                        // Display Error
                        val message = msg.obj as String
                        // Whitespace-only errors are treated as empty and produce no toast. The
                        // untrimmed message is what gets shown.
                        val trimmedMessage = message.trim { it <= ' ' }
                        if (trimmedMessage.isNotEmpty()) {
                            MAToast.makeText(instance.get(), message, Toast.LENGTH_SHORT)
                        }
                    } else if (msg.arg2 == 3) {
                        // Added Successfully
                        isActivityPerformed = true
                        finish()
                        MAToast.makeText(instance.get(), "Media Uploaded Successfully", Toast.LENGTH_SHORT)
                    }
                } else {
                    super.handleUI(msg)
                }
            }
        }
    }
}
