/*
 * Runs a shared Android fragment for browsing the document tree held in DocsCache. It fills
 * docsList with a folder's subfolders and then its files, binds them to a
 * NewAdvancedDocsRecyclerAdapter, and pages, searches and refreshes through RequestUtility. A tap
 * on a row enters a folder, opens or downloads a file, or streams audio and video. A long press or
 * the more button builds a bottom-sheet menu whose item tags menuItemClick turns into actions.
 * Uploads start from camera, gallery, file chooser or recorder screens and return through
 * onActivityResult, which creates placeholder MFile rows and queues them with
 * MAUploadModelQManager; state is shared through docID, itemPosition, docsList and the static
 * DocsCache collections.
 */
package com.ms.engage.ui.docs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.Attachment
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.MFile
import com.ms.engage.Cache.MFolder
import com.ms.engage.Cache.ToDoItem
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IFileDownloadListener
import com.ms.engage.callback.IFileUploadListener
import com.ms.engage.callback.InlineDownloadFile
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.DownloadTransaction
import com.ms.engage.model.MAMenuItem
import com.ms.engage.model.Transaction
import com.ms.engage.storage.AdvancedDocumentsTable
import com.ms.engage.storage.DBManager
import com.ms.engage.storage.SavedDocsTables
import com.ms.engage.ui.AccessHistoryScreen
import com.ms.engage.ui.AudioRecordingForAttachment
import com.ms.engage.ui.BaseWebView
import com.ms.engage.ui.CameraActivity
import com.ms.engage.ui.CreateFileOrFolder
import com.ms.engage.ui.CustomGalleryActivity
import com.ms.engage.ui.DocMetadataView
import com.ms.engage.ui.DocsBaseActivity
import com.ms.engage.ui.DocsListActivity
import com.ms.engage.ui.DocumentCommentListView
import com.ms.engage.ui.DocumentShareScreen
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.FileChooserView
import com.ms.engage.ui.LikeMembersListView
import com.ms.engage.ui.MAWebView
import com.ms.engage.ui.NewAdvancedDocsRecyclerAdapter
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.ui.ShareDocumentLink
import com.ms.engage.ui.ToDoDetailsActivity
import com.ms.engage.upload.MAUploadModel
import com.ms.engage.upload.MAUploadModelQManager
import com.ms.engage.utils.Constants
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.exoplyer2.StreamingView
import com.ms.engage.widget.menudrawer.MenuDrawer
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.collection.MModelVector
import ms.imfusion.comm.MTransaction
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Vector

/**
 * Subclasses supply sendRequest, setListData and updateEmptyViewText. The host activity must be a
 * DocsListView, because onCreate, onCreateView and onResume all cast activity to that type without
 * a check.
 */
abstract class BaseDocsFragment : Fragment(), OnLoadMoreListener, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, IFileUploadListener {
    /**
     * Never set to true in this class. While true, the update path of buildListView hides the
     * load-more footer even when the list has DOCS_LIMIT rows or more. onRefresh resets it to
     * false.
     */
    var isGotEmpty = false
    /**
     * Guards onLoadMore so that a second page request is not sent while one is pending. onLoadMore
     * sets it after sending a request, and handleUIForSearch clears it.
     */
    var isReqSend = false
    /**
     * Created by the first buildListView call. Many methods dereference it with !!, so they must
     * not run before the list has been built once.
     */
    var docAdapter: NewAdvancedDocsRecyclerAdapter? = null
    /**
     * Switches the menu, the item-click handling and the adapter display to the offline
     * saved-documents mode. The 103 and 107 result path resets it to false.
     */
    var isSavedDocsList = false
    /**
     * Holds a weak reference to this fragment and is assigned in onCreateView.
     */
    lateinit var instance: WeakReference<BaseDocsFragment>
    /**
     * Confirmation dialog built by showDeleteDialog. Its yes and no buttons get listener objects
     * that each receive this fragment.
     */
    var deleteDialog: AppCompatDialog? = null
    /**
     * Upload-source picker shown by handleUploadNewVersionDoc. onClick dismisses it before running
     * the chosen upload action, and handleCreateAFolder and createFolder also dismiss it.
     */
    private var actionsDialog: Dialog? = null
    /**
     * Adapter position of the row whose menu is open. getDocFromUIList, removeOfflineFile and
     * handleCopyLink index docsList with it. It starts at -1, so those calls rely on
     * recyclerViewLongListener or handleItemClick having set it first.
     */
    private var itemPosition = -1
    /**
     * Last position tapped outside the saved list. cacheSearchResult forwards it as listItemPos in
     * the map it posts to the host handler.
     */
    private var listItemPosition = 0
    /**
     * Passed to CreateFileOrFolder. When true, a 103 or 107 result sets the share-flow flag again.
     * This class only ever sets it to true.
     */
    private var isFromUpload = true
    /**
     * Raised just before handleCreateAFolder chooses its error text and lowered after the dialog
     * is shown.
     */
    private var createFolderError = false
    /**
     * Reassigned from activity in onCreate, onCreateView and onResume, so it follows the current
     * host.
     */
    lateinit var parentActivity: DocsListView

    /**
     * Rows shown by the adapter: folders first, then files, as filled by setDocsForList. The
     * UploadFolderId result path also inserts a folder at index 0 directly.
     */
    var docsList: Vector<Any?> = Vector()
    /**
     * Id of the folder on screen. Besides numeric ids it can hold markers such as RECENT, PINNED,
     * SHARED, Offline Files or 0, which several methods compare as strings.
     */
    var docID = ""
    /**
     * Id of the landing folder. When docID equals it the user is at the top level, which
     * handleBack, onLoadMore, handleItemClick and isOnLandingPage check.
     */
    var baseDocID = ""

    /**
     * One sheet instance is reused for every menu. Its item list is replaced each time; no new
     * sheet is built.
     */
    private var bottomSheetMenu = BottomSheetMenu()
    /**
     * addMenuItems gives each menu row its item id, and a tap arrives here with that id as the
     * view tag. The casts to MFile are reached only for ids that addMenuItems or
     * recyclerViewLongListener add for files.
     */
    var menuItemClick: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Dismissing first means any dialog or screen the action opens does not appear on top
            // of the sheet.
            bottomSheetMenu.dismiss()
            // Nothing happens when docsList is empty, because getDocFromUIList then returns null.
            val document = getDocFromUIList() ?: return
            // The tag must be an Int. An id with no branch below is ignored after the sheet
            // closes.
            when (v.tag as Int) {
                REMOVE -> removeOfflineFile()

                LIKE -> handleLikeFile(document as MFile)

                VIEW_LIKE -> handleViewFileLikes(document as MFile)

                VIEW_FILE_ACTIVITY -> handleViewFileActivity(document as MFile)

                DELETE -> {
                    // The selection map is cleared and then holds only this document, so exactly
                    // one entry is selected when the confirmation dialog opens.
                    DocsCache.tempSelection.clear()
                    DocsCache.tempSelection[document.id] = document
                    showDeleteDialog(document.isFolder)
                }

                METADATA -> {
                    openMetaDataScreen(document)
                }

                MOVE -> {
                    // Uses the same single-entry selection as delete. For request 100,
                    // onActivityResult reads the first entry to find the source parent folder and
                    // sends all keys to the move request.
                    DocsCache.tempSelection.clear()
                    DocsCache.tempSelection[document.id] = document
                    moveSelectedMulti()
                }

                // parentActivity is passed twice, together with the processing-dialog id, the
                // document id and its current name.
                RENAME -> UiUtility.handleRenameDocument(
                    parentActivity,
                    DIALOG_CHOICE_PROCESSING,
                    document.id,
                    parentActivity,
                    document.name
                )

                ACCESS_HISTORY -> {
                    // Both ACCESS_HISTORY and SHARE send fromDoc true and the document id.
                    // makeActivityPerformed flags the host before the new screen starts.
                    val accessIntent = Intent(context, AccessHistoryScreen::class.java)
                    makeActivityPerformed()
                    accessIntent.putExtra("fromDoc", true)
                    accessIntent.putExtra("id", document.id)
                    startActivity(accessIntent)
                }

                SHARE -> {
                    val shareIntent = Intent(context, DocumentShareScreen::class.java)
                    makeActivityPerformed()
                    shareIntent.putExtra("fromDoc", true)
                    shareIntent.putExtra("id", document.id)
                    startActivity(shareIntent)
                }

                COPY_LINK -> handleCopyLink()

                PIN_UNPIN_DOC -> handlePinUnpinDoc(document)

                DOWNLOAD_FILE -> handleSaveFile()

                UPLOAD_NEW_VERSION_DOC -> handleUploadNewVersionDoc(document as MFile)

                RETRY -> retryUpload(document as MFile)

                REMOVE_UPLOAD -> removeUpload(document as MFile)
            }
        }
    }

    /**
     * Appends menu entries in display order, always starting with the link entry. The entries that
     * follow depend on isSavedDocsList, on whether dList is a folder, and on the Utility role
     * checks for dList.docRole. For files, the masterDocsList entry must exist and be an MFile,
     * because both branches cast it without a null check.
     */
    private fun addMenuItems(slist: ArrayList<MAMenuItem>, dList: AdvancedDocument) {
        var menuItem: MAMenuItem
        // True only for a file whose version number matches its master copy, compared ignoring
        // case. Share, and rename in the saved list, require it; folders leave it false.
        var recentDocTemp: Boolean
        menuItem = MAMenuItem()
        menuItem.setTittle(getString(R.string.str_get_link))
        menuItem.setItemId(COPY_LINK)
        slist.add(menuItem)
        if (!dList.isFolder) {
            val recentDoc = DocsCache.masterDocsList[dList.id] as MFile
            val file = dList as MFile
            // For example, a row at version 2 whose master entry is at version 3 gives false, so
            // share and saved-list rename are hidden. Versions 3 and 3 give true.
            recentDocTemp = recentDoc.versionNumber.equals(file.versionNumber, ignoreCase = true)
            if (Utility.canShareFileFolder(dList.docRole) && recentDocTemp) {
                menuItem = MAMenuItem()
                menuItem.setTittle(getString(R.string.str_share))
                menuItem.setItemId(SHARE)
                slist.add(menuItem)
            }
        } else {
            if (Utility.canShareFileFolder(dList.docRole)) {
                menuItem = MAMenuItem()
                menuItem.setTittle(getString(R.string.share_folder))
                menuItem.setItemId(SHARE)
                slist.add(menuItem)
            }
            recentDocTemp = false
        }
        // In the saved-documents branch, like state, like count and activity are read from dList
        // itself, not from the master copy.
        if (isSavedDocsList) {
            if (Utility.canShowAccessTrakingFolderFile(dList.docRole)) {
                menuItem = MAMenuItem()
                menuItem.setTittle(getString(R.string.get_access_model))
                menuItem.setItemId(ACCESS_HISTORY)
                slist.add(menuItem)
            }
            if (!dList.isFolder && dList is MFile) {
                // Saved-list rename needs the role and parent check and also the version match
                // computed above.
                if (Utility.canRenameFolderFile("" + dList.docRole, dList.parentDocID) && recentDocTemp) {
                    menuItem = MAMenuItem()
                    menuItem.setTittle(getString(R.string.str_rename))
                    menuItem.setItemId(RENAME)
                    slist.add(menuItem)
                }
                if (!dList.isLiked) {
                    menuItem = MAMenuItem()
                    menuItem.setTittle(getString(R.string.str_like))
                    menuItem.setItemId(LIKE)
                    slist.add(menuItem)
                }
                if (dList.likeCount > 0) {
                    menuItem = MAMenuItem()
                    menuItem.setTittle(getString(R.string.str_view_like))
                    menuItem.setItemId(VIEW_LIKE)
                    slist.add(menuItem)
                }
                if (dList.hasActivity) {
                    menuItem = MAMenuItem()
                    menuItem.setTittle(getString(R.string.str_view_comments))
                    menuItem.setItemId(VIEW_FILE_ACTIVITY)
                    slist.add(menuItem)
                }
            }
            // Remove-from-device is always added in the saved list, before the download-task check
            // that can still empty the list.
            menuItem = MAMenuItem()
            menuItem.setTittle(getString(R.string.remove_from_device))
            menuItem.setItemId(REMOVE)
            slist.add(menuItem)

            // If any download task in the adapter holds a document already marked downloaded, the
            // whole list is cleared. recyclerViewLongListener then shows no sheet, because it
            // shows one only for a non-empty list.
            for (i in docAdapter!!.taskList.indices) {
                val taskQ = docAdapter!!.taskList[i] as InlineDownloadFile
                val tempDoc = taskQ.document
                if (tempDoc.isDownloaded) {
                    slist.clear()
                    break
                }
            }
        } else {
            val downloadDoc: MFile
            // Offline download is offered only for a file when the AppManager flag and the
            // app-index lookup both pass, downloadDocuments does not yet contain it, its master
            // status is neither 0 nor 1, and its role allows download.
            if (!dList.isFolder && AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1) {
                val dDoc = DocsCache.masterDocsList[dList.id] as MFile
                val downloadDocs = DocsCache.downloadDocuments
                if (!downloadDocs.contains(dList)) {
                    if (dDoc.fileDownloadStatus != 0 && dDoc.fileDownloadStatus != 1
                        && Utility.canDownloadFolderFile(dList.docRole)
                    ) {
                        menuItem = MAMenuItem()
                        menuItem.setTittle(getString(R.string.available_offline))
                        menuItem.setItemId(DOWNLOAD_FILE)
                        slist.add(menuItem)
                    }
                }
            }
            if (Utility.canShowAccessTrakingFolderFile(dList.docRole)) {
                menuItem = MAMenuItem()
                menuItem.setTittle(getString(R.string.get_access_model))
                menuItem.setItemId(ACCESS_HISTORY)
                slist.add(menuItem)
            }
            // Outside the saved list, rename depends only on the role and the parent id, not on
            // the version match.
            if (Utility.canRenameFolderFile("" + dList.docRole, dList.parentDocID)) {
                menuItem = MAMenuItem()
                menuItem.setTittle(getString(R.string.str_rename))
                menuItem.setItemId(RENAME)
                slist.add(menuItem)
            }
            if (!dList.isFolder) {
                menuItem = MAMenuItem()
                menuItem.setTittle(getString(R.string.str_metadata))
                menuItem.setItemId(METADATA)
                slist.add(menuItem)
            }
            // Move and delete share one permission check, so they always appear together, move
            // first.
            if (Utility.canMoveDeleteFolderFile("" + dList.docRole, dList.parentDocID)) {
                menuItem = MAMenuItem()
                menuItem.setTittle(getString(R.string.str_move))
                menuItem.setItemId(MOVE)
                slist.add(menuItem)
                menuItem = MAMenuItem()
                menuItem.setTittle(getString(R.string.str_delete))
                menuItem.setItemId(DELETE)
                slist.add(menuItem)
            }
            if (!dList.isFolder) {
                // Like and comment entries here read the master copy's state, not the row
                // object's.
                downloadDoc = DocsCache.masterDocsList[dList.id] as MFile
                if (!downloadDoc.isLiked) {
                    menuItem = MAMenuItem()
                    menuItem.setTittle(getString(R.string.str_like))
                    menuItem.setItemId(LIKE)
                    slist.add(menuItem)
                }
                if (downloadDoc.likeCount > 0) {
                    menuItem = MAMenuItem()
                    menuItem.setTittle(getString(R.string.str_view_like))
                    menuItem.setItemId(VIEW_LIKE)
                    slist.add(menuItem)
                }
                if (downloadDoc.hasActivity) {
                    menuItem = MAMenuItem()
                    menuItem.setTittle(getString(R.string.str_view_comments))
                    menuItem.setItemId(VIEW_FILE_ACTIVITY)
                    slist.add(menuItem)
                }
            }
            // Upload-new-version appears only in the AllDocsFragment subclass, for files whose
            // role passes the check.
            if (!dList.isFolder && Utility.canUploadNewVersionOfFile("" + dList.docRole) && this is AllDocsFragment) {
                menuItem = MAMenuItem()
                menuItem.setTittle(getString(R.string.str_upload_new_version))
                menuItem.setItemId(UPLOAD_NEW_VERSION_DOC)
                slist.add(menuItem)
            }
            // Watch or unwatch is always the last entry. Its label follows dList.isPinned.
            menuItem = MAMenuItem()
            menuItem.setTittle(if (!dList.isPinned) getString(R.string.str_watch) else getString(R.string.str_dm_unwatch))
            menuItem.setItemId(PIN_UNPIN_DOC)
            slist.add(menuItem)
        }
    }

    private fun handlePinUnpinDoc(dList: AdvancedDocument) {
        // Sends the pin toggle for dList together with the current docID. This method itself
        // changes no list state.
        RequestUtility.sendPinDocumentRequest(this.parentActivity, dList, parentActivity, docID)
    }

    private fun handleCopyLink() {
        // If the UI list yields nothing and this is the saved list, the id at itemPosition is
        // looked up in downloadDocuments. The d!! below needs one of the two lookups to succeed.
        var d = getDocFromUIList()
        if (d == null && isSavedDocsList) {
            d = DocsCache.downloadDocuments
                .getElement((docsList[itemPosition] as AdvancedDocument).id) as AdvancedDocument?
        }
        val linkIntent = Intent(context, ShareDocumentLink::class.java)
        linkIntent.putExtra("docId", d!!.id)
        linkIntent.putExtra("docLink", d.mLink)
        makeActivityPerformed()
        startActivity(linkIntent)
    }

    private fun handleLikeFile(document: MFile) {
        RequestUtility.sendLikeFileRequest(document, parentActivity)
    }

    private fun handleSaveFile() {
        // Without storage permission the method only asks for it, so the user has to pick the
        // action again after granting.
        if (PermissionUtil.checkStoragePermission(parentActivity)) {
            val downloadDoc = getDocFromUIList()
            if (downloadDoc != null && Utility.isNetworkAvailable(context)) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, true)) {
                    // The adapter's download listener is created on first use, before it is handed
                    // to the transaction.
                    if (docAdapter!!.fileDownloadListener == null) {
                        docAdapter!!.setFileDownloadListener()
                    }
                    val file = downloadDoc as MFile
                    // isSavedOnly is set and the flags are not-open, not-metadata, offline-save.
                    // downloadOrOpenFile uses the open flag instead.
                    file.isSavedOnly = true
                    val download = createDownloadTransaction(
                        file,
                        false,
                        false,
                        true,
                        docAdapter!!.fileDownloadListener
                    )
                    TransactionQManager.getInstance().addDownloadAttToQueue(download, downloadDoc)
                } else {
                    MAToast.makeText(context, getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG)
                }
            } else {
                MAToast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG)
            }
        } else PermissionUtil.askStorageStatePermission(parentActivity)
    }

    /**
     * Shows a picker of upload sources for a new version of oldFile. Every source view is tagged
     * with oldFile.id and routed to onClick. There each handler turns a non-null tag into the
     * currentSelDocID and fromUploadNewVersion extras, which onActivityResult checks.
     */
    private fun handleUploadNewVersionDoc(oldFile: MFile) {
        actionsDialog =
            Dialog(requireContext(), R.style.customMaterialDialogNoTiitle)
        actionsDialog!!.setContentView(R.layout.app_rating_layout)
        // The rating layout is reused: its rating section is hidden, and the photo/video, chooser
        // and audio rows are shown.
        actionsDialog!!.findViewById<View>(R.id.layout_rate).visibility = View.GONE
        actionsDialog!!.findViewById<View>(R.id.take_photo_video_layout).visibility = View.VISIBLE
        actionsDialog!!.findViewById<View>(R.id.choose_file_chooser).visibility =
            View.VISIBLE
        actionsDialog!!.findViewById<View>(R.id.record_audio_layout).visibility = View.VISIBLE
        actionsDialog!!.findViewById<View>(R.id.take_photo_layout).setOnClickListener(this)
        actionsDialog!!.findViewById<View>(R.id.choose_file_layout).setOnClickListener(this)
        actionsDialog!!.findViewById<View>(R.id.choose_file_chooser).setOnClickListener(this)
        actionsDialog!!.findViewById<View>(R.id.record_audio_layout).setOnClickListener(this)
        actionsDialog!!.findViewById<View>(R.id.take_photo_layout).tag = oldFile.id
        actionsDialog!!.findViewById<View>(R.id.choose_file_layout).tag = oldFile.id
        actionsDialog!!.findViewById<View>(R.id.choose_file_chooser).tag = oldFile.id
        actionsDialog!!.findViewById<View>(R.id.record_audio_layout).tag = oldFile.id
        actionsDialog!!.setCanceledOnTouchOutside(true)
        actionsDialog!!.setOnDismissListener { dialog -> dialog.dismiss() }
        actionsDialog!!.show()
    }

    private fun handleViewFileActivity(document: MFile) {
        val actIntent = Intent(
            parentActivity,
            DocumentCommentListView::class.java
        )
        actIntent.putExtra("docId", document.id)
        makeActivityPerformed()
        startActivity(actIntent)
    }

    private fun handleViewFileLikes(document: MFile) {
        // Both like caches are emptied before the likes screen opens for this document id.
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val likeIntent = Intent(
            parentActivity,
            LikeMembersListView::class.java
        )
        likeIntent.putExtra("docId", document.id)
        makeActivityPerformed()
        startActivity(likeIntent)
    }

    /**
     * Opens the folder browser in share and move mode, starting at root id 0, with request code
     * 100. The chosen destination comes back through onActivityResult.
     */
    private fun moveSelectedMulti() {
        val folderIntent = Intent(context, DocsListActivity::class.java)
        folderIntent.putExtra("isShareFlow", true)
        folderIntent.putExtra("isMove", true)
        folderIntent.putExtra("intentDocId", "0")
        makeActivityPerformed()
        startActivityForResult(folderIntent, 100)
    }


    private fun openMetaDataScreen(document: AdvancedDocument) {
        val metaDataIntent = Intent(context, DocMetadataView::class.java)
        metaDataIntent.putExtra("docId", document.id)
        makeActivityPerformed()
        startActivity(metaDataIntent)
    }


    /**
     * Deletes an offline copy in three steps: first the saved-docs database row, then the local
     * file, then the cache entries. The document at itemPosition is looked up in masterDocsList
     * first and then in searchDocsList.
     */
    private fun removeOfflineFile() {
        val docID = (docsList[itemPosition] as AdvancedDocument).id
        var document = DocsCache.masterDocsList[docID] as MFile?
        if (document == null) {
            document = DocsCache.searchDocsList.getElement(docID) as MFile?
        }
        // The database and cache work runs under Cache.lock. The finally block closes the database
        // whether or not an exception was caught and printed.
        synchronized(Cache.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = DBManager(context).readableDatabase
                SavedDocsTables.deleteDownloadedDocument(
                    db,
                    docID
                )
                if (document != null) {
                    // downloadDocuments must hold docID here, since the cast to MFile does not
                    // accept null.
                    val mFile = DocsCache.downloadDocuments.getElement(docID) as MFile
                    // Equal versions delete the file at the master copy's path; otherwise the
                    // saved entry's own path is deleted. For example, saved version 2 against
                    // master version 2 deletes the master path, while saved 1 against master 2
                    // deletes the saved entry's path.
                    if (mFile.versionNumber == document.versionNumber) {
                        if (document.localStorageDownloadedPath != null) {
                            val file = File(document.localStorageDownloadedPath)
                            if (file.exists()) {
                                file.delete()
                            }
                        }
                    } else if (mFile.localStorageDownloadedPath != null) {
                        val file = File(mFile.localStorageDownloadedPath)
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                    // The master document leaves downloadDocuments and loses both local paths and
                    // its downloaded flag. As a result, addMenuItems can offer the offline
                    // download again.
                    DocsCache.downloadDocuments.removeElement(document)
                    document.localStorageViewPath = null
                    document.localStorageDownloadedPath = null
                    document.isDownloaded = false
                } else {
                    // When neither master nor search copy exists, only the downloadDocuments entry
                    // and its file are removed. The entry must exist because of d!!.
                    val d = DocsCache.downloadDocuments.getElement(docID) as MFile?
                    if (d!!.localStorageDownloadedPath != null) {
                        val dFile = File(d.localStorageDownloadedPath)
                        if (dFile.exists()) {
                            dFile.delete()
                        }
                    }
                    DocsCache.downloadDocuments.removeElement(d)
                }

                // In case of Offline file deletion action refresh the UI
                val message2 = parentActivity.mHandler.obtainMessage(
                    2,
                    -129,
                    -129
                )
                parentActivity.mHandler.sendMessage(message2)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            } finally {
                db?.close()
            }
        }
    }

    /**
     * The message joins the generic question and a space with either the folder confirmation text
     * or the lower-cased file string followed by a question mark.
     */
    private fun showDeleteDialog(isFolder: Boolean) {

        deleteDialog = UiUtility.getDialogBox(
            parentActivity,
            null,
            getString(R.string.str_delete),
            (getString(R.string.delete_alert_are_you_sure_you)
                    + " "
                    + (if (isFolder) getString(R.string.delete_folder_confirm_txt) else getString(
                R.string.file
            ).lowercase(
                Locale.getDefault()
            ) + "?"))
        )

        // Both button ids must exist in the dialog layout, since the !! fails otherwise. The yes
        // listener gets this fragment and the folder flag.
        val deleteView = deleteDialog!!.findViewById<View>(R.id.signout_yes_btn_id)!!
        deleteView.setOnClickListener(DeleteConfirmListener(this, isFolder))
        val cancelView = deleteDialog!!.findViewById<View>(R.id.signout_no_btn_id)!!
        cancelView.setOnClickListener(CancelDeleteListener(this))
        deleteDialog!!.show()
    }

    /**
     * Opens folder creation unless canCreateFolder reports that the role forbids it.
     * createFolderError is set to true right before the text is chosen, so the dialog shows the
     * create-folder error string.
     */
    open fun handleCreateAFolder() {
        isFromUpload = true
        actionsDialog?.dismiss()
        // canCreateFolder returns true when the folder's role is present and
        // Utility.canCreateFolder rejects it, so true here leads to the error dialog.
        if (canCreateFolder()) {
            createFolderError = true
            val project = MATeamsCache.getProject(null)
            val s: String = if (createFolderError) {
                getString(R.string.create_folder_error)
            } else {
                if (project != null && project.uploadAccess == 1) {
                    getString(R.string.upload_file_in_grp_error)
                } else {
                    getString(R.string.upload_file_error)
                }
            }
            val builder = AlertDialog.Builder(parentActivity, R.style.customMaterialDialogNoTiitle)
            builder.setMessage(s)
            builder.setPositiveButton(
                getString(R.string.ok)
            ) { dialog, _ -> dialog.dismiss() }
            val alert = builder.create()
            alert.show()
            createFolderError = false
        } else createFolder()
    }


    /**
     * Works in two modes, chosen by the bottom sheet tagged bottom. With no visible sheet, a
     * non-null document is opened or downloaded if its role allows download; otherwise the rows
     * are redrawn and a toast is shown. With the sheet visible, the menu for the selected row is
     * rebuilt from the master copy and pushed into the sheet with its spinner hidden.
     */
    fun handleFileAction(document: AdvancedDocument?) {
        val fragment =
            parentActivity.supportFragmentManager.findFragmentByTag("bottom") as DialogFragment?
        if (!(fragment != null && fragment.dialog != null && fragment.dialog!!.isShowing)) {
            if (document != null) {
                if (Utility.canDownloadFolderFile(document.docRole)) {
                    downloadOrOpenFile(document)
                } else {
                    docAdapter?.notifyDataSetChanged()
                    MAToast.makeText(context, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT)
                }
            }
            return
        }
        // The selected row's id must exist in masterDocsList, since the cast does not accept null.
        val d = DocsCache.masterDocsList[getDocFromUIList()!!.id] as AdvancedDocument
        val menuItems = ArrayList<MAMenuItem>()
        addMenuItems(menuItems, d)

        bottomSheetMenu.menuItems.clear()
        bottomSheetMenu.menuItems.addAll(menuItems)
        bottomSheetMenu.notifyData()
        bottomSheetMenu.hideProgress()
        bottomSheetMenu.setStateExpanded(true)
    }

    /**
     * Handles a row tap. A type of -1 is special: the saved list ignores it, and elsewhere it
     * starts a document search. Other types open files or enter folders. When Utility.canShowImage
     * fails, only an alert is shown.
     */
    open fun handleItemClick(position: Int, type: Int) {
        Utility.hideKeyboard(parentActivity)

        if (Utility.canShowImage(context)) {

            // In the saved list a tap downloads the file with the open flag set. It first checks
            // storage mount, then permission, then network, and skips files whose status is 0 or
            // 1.
            if (isSavedDocsList) {
                if (docAdapter!!.taskList != null) {
                    for (i in docAdapter!!.taskList.indices) {
                        val taskQ = docAdapter!!.taskList[i] as InlineDownloadFile
                        val tempDoc = taskQ.document
                        if (tempDoc.isDownloaded) {
                            break
                        }
                    }
                }
                if (type == -1) return
                try {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED,
                            true
                        )
                    ) {
                        if (PermissionUtil.checkStoragePermission(context)) {
                            if (Utility.isNetworkAvailable(context)) {
                                // The adapter item is taken as an MFile, and isSavedOnly is
                                // cleared so that this download goes through as an open request.
                                val document = docAdapter!!.getItemAt(position) as MFile
                                document.isSavedOnly = false
                                if (docAdapter!!.fileDownloadListener == null) {
                                    docAdapter!!.setFileDownloadListener()
                                }

                                if (document.fileDownloadStatus != 1 && document.fileDownloadStatus != 0) {
                                    val download = createDownloadTransaction(
                                        document, true,
                                        false, false, docAdapter!!.fileDownloadListener
                                    )
                                    TransactionQManager.getInstance()
                                        .addDownloadAttToQueue(download, document)
                                }
                            } else {
                                MAToast.makeText(
                                    context,
                                    getString(R.string.network_error),
                                    Toast.LENGTH_LONG
                                )
                            }
                        } else {
                            PermissionUtil.askStorageStatePermission(parentActivity)
                        }
                    } else {
                        MAToast.makeText(
                            requireContext(),
                            getString(R.string.sdcard_not_mounted_str),
                            Toast.LENGTH_LONG
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                listItemPosition = position
                if (type != -1) {
                    val document = docAdapter!!.getItemAt(position)
                    if (!document!!.isFolder) {
                        // Files with upload status 3 show the action menu instead of opening.
                        // itemPosition is set first because the menu reads it.
                        val uploadStatus = docAdapter!!.getUploadStatusFromMaster(document as MFile)
                        if (uploadStatus == 3) //upload_pending_status
                        {
                            itemPosition = position
                            recyclerViewLongListener(position)
                            return
                        } else {
                            // With Box storage enabled, the file opens in MAWebView. The URL is
                            // built from Engage.domain, Engage.url and the file id, and the file
                            // name becomes the title.
                            if (Utility.isBoxStorageEnabled(context)) {
                                var doc = DocsCache.masterDocsList[document.id]
                                if (doc == null) {
                                    doc = DocsCache.searchDocsList.getElement(document.id) as AdvancedDocument
                                }
                                val boxFile = doc as MFile
                                val intent = Intent(context, MAWebView::class.java)
                                val strBuilder: StringBuilder = StringBuilder()

                                strBuilder.append("https://")
                                    .append(Engage.domain)
                                    .append(".")
                                    .append(Engage.url)
                                    .append("/mobile/files/box_viewer?file_id=")
                                    .append(boxFile.id)
                                intent.putExtra("url", strBuilder.toString())
                                intent.putExtra("title", boxFile.name)
                                makeActivityPerformed()
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                parentActivity.startActivity(intent)
                                return
                            } else {
                                // When the isYard4App resource flag is set, the tap requests the
                                // document's related actions instead of downloading or opening it.
                                if (resources.getBoolean(R.bool.isYard4App)) {
                                    if (!isSavedDocsList) {
                                        RequestUtility.getDocumentRelatedActionsRequest(
                                            parentActivity,
                                            parentActivity,
                                            document
                                        )
                                        return
                                    }
                                }
                                downloadOrOpenFile(document)
                            }
                        }
                    } else {
                        // A folder tap stops any refresh spinner, makes the folder current and
                        // shows its children.
                        val temp = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        if (temp != null) temp.isRefreshing = false
                        docID = document.id
                        // updateHeader receives the master-list entry before the fallbacks, so a
                        // null skips the sort button but still runs showFilter. The list itself
                        // falls back to the search copy and then to the tapped object.
                        var f = DocsCache.masterDocsList[docID] as MFolder?
                        updateHeader(f)
                        if (f == null) {
                            f = DocsCache.searchDocsList.getElement(docID) as MFolder?
                        }
                        if (f == null) {
                            f = document as MFolder
                        }
                        setDocsForList(f.folders, f.files)
                        // isSavedDocsList is false in this branch, so the footer shows whenever
                        // there are DOCS_LIMIT or more rows; for example, 50 children show it and
                        // 49 do not.
                        if (!isSavedDocsList && docsList.size >= DOCS_LIMIT) {
                            // show footer to load more data
                            docAdapter!!.setFooter(true)
                        } else {
                            docAdapter!!.setFooter(false)
                        }
                        parentActivity.updateUI(
                            docID
                                    == baseDocID, f
                        )
                        // sortProof is false only when the folder's stored sort matches the global
                        // one. A match needs name sorting with position 1, or other sorting with
                        // position 0, and also ascending with order 0 or descending with order 1.
                        // For example, non-name ascending with position 0 and order 0 gives false,
                        // while the same folder under order 1 gives true.
                        val sortProof =
                            !(!f.isFileNameSorting && DocsCache.currentSortPos == 0 && (f.isAscSorting && DocsCache.currentSortOrder == 0 || !f.isAscSorting && DocsCache.currentSortOrder == 1) || f.isFileNameSorting && DocsCache.currentSortPos == 1 && (f.isAscSorting && DocsCache.currentSortOrder == 0 || !f.isAscSorting && DocsCache.currentSortOrder == 1))
                        if (sortProof) {
                            // requestStatus is forced to -1. Unless uploadFolders has more than
                            // one entry, the check that follows therefore sends a fresh request.
                            f.requestStatus = -1
                            if (f.uploadFolders.size > 1) {
                                val obj = DocsCache.masterDocsList[docID]
                                if (obj != null && obj.isFolder) {
                                    // When the activity has a parent, the local ProjectDetailsView
                                    // shadows parentActivity and its header bar shows the loader;
                                    // otherwise the fragment's own host shows it.
                                    if (parentActivity.parent != null) {
                                        val parentActivity: ProjectDetailsView =
                                            parentActivity.parent as ProjectDetailsView
                                        parentActivity.headerBar.showProgressLoaderInUI()
                                    } else {
                                        parentActivity.headerBar.showProgressLoaderInUI()
                                    }
                                    onRefresh()
                                }
                            } else if (f.requestStatus == -1) {
                                val progressLayout =
                                    requireView().findViewById<View>(R.id.progressLarge) as LinearLayout
                                progressLayout.visibility = View.VISIBLE
                                sendRequest()
                            } else {
                                buildListView()
                            }
                        } else if (f.requestStatus == -1) {
                            val progressLayout =
                                requireView().findViewById<View>(R.id.progressLarge) as LinearLayout
                            progressLayout.visibility = View.VISIBLE
                            sendRequest()
                        } else {
                            buildListView()
                        }
                    }
                } else {
                    // Type -1 outside the saved list posts a handler message and queues a POST
                    // transaction. The transaction carries the session id, an empty string,
                    // SEARCH_DOCS and fixed paging arguments.
                    val message1 = parentActivity.mHandler.obtainMessage(
                        2,
                        -148,
                        -148
                    )
                    parentActivity.mHandler.sendMessage(message1)
                    val args = arrayOf(
                        Engage.sessionId,
                        "",
                        SEARCH_DOCS,
                        "10",
                        "1"
                    )
                    val searchRequest = Transaction(
                        1,
                        "POST",
                        Engage.completeUrl,
                        Utility.getCookie(),
                        38,
                        args,
                        Cache.responseHandler,
                        parentActivity,
                        null,
                        0
                    )
                    TransactionQManager.getInstance().addRoRToQueue(searchRequest)
                }
            }
        } else {
            UiUtility.showAlertDialog(parentActivity, getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured))
        }
    }

    /**
     * Steps up one level and always returns true. Both the current docID and its parent must be in
     * masterDocsList, because both casts are non-null. The PinnedDocsFragment subclass always goes
     * back to PINNED.
     */
    fun handleBack(): Boolean {
        val obj = DocsCache.masterDocsList[docID] as AdvancedDocument
        docID = obj.parentDocID
        if (this is PinnedDocsFragment) docID = "PINNED"
        val f = DocsCache.masterDocsList[docID] as MFolder
        setDocsForList(f.folders, f.files)
        buildListView()
        showFilter()
        // Reaching the base folder resets the header to the landing state and removes its action
        // views; any other level shows the folder header.
        if (baseDocID == docID) {
            parentActivity.updateUI(true, null)
            parentActivity.headerBar.removeAllActionViews()
        } else {
            parentActivity.updateUI(false, f)
        }
        // The filter text is cleared and focus and keyboard are dropped, so the restored list is
        // not filtered.
        val textListenerEdit = requireView().findViewById<View>(R.id.filter_edit_text) as EditText
        textListenerEdit.setText("")
        textListenerEdit.clearFocus()
        Utility.hideKeyboard(parentActivity)
        return true
    }


    /**
     * Toggles the cursor and both focusable flags together. updateFilterUI turns them off, and the
     * first touch on the box turns them back on.
     */
    private fun updateFilterCursorVisibility(visible: Boolean) {
        val search_et = view?.findViewById<EditText>(R.id.filter_edit_text)
        search_et?.apply {
            isCursorVisible = visible
            isFocusable = visible
            isFocusableInTouchMode = visible
        }
    }

    /**
     * Sets the filter box text and builds the hint first if the box is missing. It hides the
     * cursor until the box is touched and attaches a new debounced search callback on every call.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        var search_et: EditText? = view?.findViewById(R.id.filter_edit_text)
        if (search_et == null)
            setupSearchHint()
        search_et = requireView().findViewById(R.id.filter_edit_text)
        search_et!!.setText(text)
        updateFilterCursorVisibility(false)
        search_et.setOnTouchListener(object :
            View.OnTouchListener {
            // Returning false lets the touch continue to the EditText's own handling after the
            // cursor is re-enabled.
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                updateFilterCursorVisibility(true)
                return false
            }
        })
        EditTextDebounce(
            search_et,
            SearchWithRxCallBack(this@BaseDocsFragment)
        ).init()
    }

    /**
     * onActivityCreated calls this after writing the default no-files text, so subclasses can
     * replace that text.
     */
    abstract fun updateEmptyViewText()

    override fun OnUploadStarted(mtModel: Any?, controller: Any?) {
        Log.d(TAG, "OnUploadStarted BEGIN ")
        Log.d(TAG, "OnUploadStarted END ")
    }

    override fun OnUploadCancel() {
        docAdapter?.notifyDataSetChanged()
    }

    /**
     * Posts the failure text to the host handler as obj with what -1, then redraws the rows.
     */
    override fun OnUploadFailure(message: String?) {
        val message2 = parentActivity.mHandler.obtainMessage(-1, 0, 0, message)
        parentActivity.mHandler.sendMessage(message2)
        docAdapter?.notifyDataSetChanged()
    }

    override fun OnUploadSuccess(mtModel: Any?) {
        Log.d(TAG, "OnUploadSuccess BEGIN ")
        docAdapter?.notifyDataSetChanged()
        Log.d(TAG, "OnUploadSuccess END ")
    }

    /**
     * Builds a placeholder MFile for a picked item and inserts it at index 0 of files, which is
     * the transaction's upload list. It also links the item and the file both ways and queues an
     * upload model. The caller still adds the file to the folder and to the master map.
     */
    private fun createUploadFile(
        galleryItem: CustomGalleryItem,
        transactionID: Int,
        files: MutableList<Any?>,
        isNewVersion: Boolean,
        oldVersionDocId: String
    ): MFile {
        // The placeholder takes its id string from Constants.tempFileId, plus the picked name and
        // size, the current time in milliseconds and the user's full name.
        val f = MFile(
            Constants.tempFileId.toString(),
            galleryItem.fileName,
            "",
            "" + System.currentTimeMillis(),
            galleryItem.fileSize,
            "",
            Engage.myFullName,
            "N", "",
            "USER"
        )
        f.contentType = galleryItem.type

        // Content types 4 and 6 are replaced by FileUtility.getMimeType of the file name.
        if (f.contentType != null && (f.contentType == "4" || f.contentType == "6")) {
            f.contentType = FileUtility.getMimeType(f.name)
        }
        f.uploadedBy = Utility.decodeTags(Engage.myFullName)
        f.docFeedId = ""
        f.versionNumber = "1"
        f.carrierFeedId = ""
        val contentType = f.contentType

        // Every branch produces the same file URL of the HD-converted local image. No preview is
        // set only when the content type is neither image nor video and the gallery MIME type is
        // neither as well.
        if (contentType != null) {
            if (!contentType.startsWith("image") && !contentType.startsWith("video")) {
                if (galleryItem.mimeType.startsWith("image")) {
                    f.docPreviewUrl = "file://" + Utility.convertToHDImage(galleryItem.sdcardPath)
                } else if (galleryItem.mimeType.startsWith("video")) {
                    f.docPreviewUrl = "file://" + Utility.convertToHDImage(galleryItem.sdcardPath)
                }
            } else {
                f.docPreviewUrl = "file://" + Utility.convertToHDImage(galleryItem.sdcardPath)
            }
        }
        f.isCommentEnabled = false
        f.followerCount = 0
        f.isLiked = false
        f.likeCount = 0
        f.localStorageViewPath = galleryItem.sdcardPath
        f.localStorageDownloadedPath = galleryItem.sdcardPath
        f.description = galleryItem.caption
        f.docRole = Constants.OWNER
        // New-version uploads record which document they replace. onUploadFileHandled reads
        // isNewVersion to decide how to refresh.
        if (isNewVersion) {
            f.isNewVersion = isNewVersion
            f.oldVersionDocId = oldVersionDocId
        }
        // A fresh Attachment is made from the current time, and the gallery item's tag is set to
        // the transaction id, so the queued model can be matched to its transaction.
        galleryItem.attachmemt = Attachment("" + System.currentTimeMillis(), galleryItem, "", "")
        galleryItem.uploadedTempFile = f
        // parentDocID is the current docID here, and the result handlers in onActivityResult set
        // it again after the call.
        f.parentDocID = docID

        f.hasActivity = false
        galleryItem.tag = transactionID
        files.add(0, f)
        createMAUploadModel(galleryItem, transactionID)
        return f
    }

    /**
     * Wraps the gallery item in an MAUploadModel with the transaction id as a string and type
     * File, then queues it. The method is open, so subclasses can replace the queueing.
     */
    open fun createMAUploadModel(galleryItem: CustomGalleryItem?, transactionID: Int) {
        val uploadModel = MAUploadModel(
            null,
            galleryItem,
            "" + transactionID,
            "File",
            ""
        )
        MAUploadModelQManager.getInstance().addModelToQueue(uploadModel)
    }

    /**
     * Hides the search box for the REPORTS_FOLDER_NAME marker, in any case, and for root id 0;
     * every other docID shows it.
     */
    fun showFilter() {
        if(docID.equals("REPORTS_FOLDER_NAME",ignoreCase = true) || docID == "0"){
            hide(requireView().findViewById(R.id.search_box_layout_todo))
        }else{
            show(requireView().findViewById(R.id.search_box_layout_todo))
        }
    }

    /**
     * RECENT, PINNED and Offline Files are mapped to My Drive as the upload target; any other
     * docID passes through unchanged, so 1234 stays 1234.
     */
    private fun getUploadFolderId(): String {
        var getUploadFolderID = docID
        if ("RECENT" == docID || "PINNED" == docID || "Offline Files" == docID) {
            getUploadFolderID = "My Drive"
        }
        return getUploadFolderID
    }

    /**
     * The callback object must be a CustomGalleryItem. New-version uploads rebuild the current
     * folder's rows from the master list; all others only redraw.
     */
    override fun onUploadFileHandled(mTModel: Any, o1: Any?) {
        Log.d(TAG, "onUploadFileHandled BEGIN ")
        val mUploadModel = mTModel as CustomGalleryItem
        if (mUploadModel.uploadedTempFile != null && mUploadModel.uploadedTempFile.isNewVersion) {
            val obj = DocsCache.masterDocsList[docID]
            if (obj != null) {
                val currentFolder = obj as MFolder
                setDocsForList(currentFolder.folders, currentFolder.files)
                buildListView()
            }
            // Once the upload status is 2, the file stops being marked as a new version, and its
            // own id becomes the old-version id.
            if (mUploadModel.uploadedTempFile.fileUploadStatus == 2) {
                mUploadModel.uploadedTempFile.isNewVersion = false
                mUploadModel.uploadedTempFile.oldVersionDocId = mUploadModel.uploadedTempFile.id
            }
        } else {
            docAdapter?.notifyDataSetChanged()
        }

        Log.d(TAG, "onUploadFileHandled END ")
    }

    /**
     * Packs the three flags into a four-slot array: slot 0 isOpen, slot 1 metadata-only, slot 3
     * offline save. Slot 2 stays false and both string arguments stay null. For example,
     * handleSaveFile passes false, false, true, which gives false, false, false, true.
     */
    private fun createDownloadTransaction(
        file: MFile,
        isOpen: Boolean,
        isMetaDataDownloadOnly: Boolean,
        isOfflineSaveDownloadRequest: Boolean,
        fileDownloadListener: IFileDownloadListener?
    ): DownloadTransaction {
        val args = arrayOfNulls<String>(2)
        val downloadArgs = BooleanArray(4)
        downloadArgs[0] = isOpen
        downloadArgs[1] = isMetaDataDownloadOnly
        downloadArgs[3] = isOfflineSaveDownloadRequest
        return DownloadTransaction(
            284,
            args,
            fileDownloadListener,
            file,
            downloadArgs
        )
    }

    /**
     * Launches the camera with request code 2 when isCurrentFolderDownloadable allows it. A
     * non-null tag marks a new-version upload and carries the old document id.
     */
    open fun handleTakePhotoVideo(tag: Any?) {
        if (isCurrentFolderDownloadable()) {
            val cameraIntent = Intent(parentActivity, CameraActivity::class.java)
            cameraIntent.putExtra("fromUploadFile", true)
            cameraIntent.putExtra("folderId", getUploadFolderId())
            if (tag != null) {
                cameraIntent.putExtra("currentSelDocID", "$tag")
                cameraIntent.putExtra("fromUploadNewVersion", true)
            }
            parentActivity.isActivityPerformed = true
            // When the host has a parent activity, the parent starts the screen, so the result
            // goes to the parent's onActivityResult rather than to this fragment's.
            if (parentActivity.parent == null) startActivityForResult(
                cameraIntent,
                2
            ) else parentActivity.parent
                .startActivityForResult(
                    cameraIntent,
                    2
                )
        }
    }

    /**
     * Gates all four upload launchers. It returns true for the listed marker ids, for ids found in
     * neither cache, for non-folders, and for folders with a null or empty role. Only a folder
     * with a role falls through to Utility.canDownloadFolderFile.
     */
    private fun isCurrentFolderDownloadable(): Boolean {
        if (docID.equals("PROJECT", ignoreCase = true) || docID.equals(
                "GROUP",
                ignoreCase = true
            ) || docID.equals("REPORTS_FOLDER_NAME", ignoreCase = true) || docID.equals(
                "0",
                ignoreCase = true
            ) || docID.equals("DEPARTMENT", ignoreCase = true) || docID.equals(
                "OPPORTUNITY",
                ignoreCase = true
            ) || docID.equals("0", ignoreCase = true)
        ) {
            return true
        }
        // A document missing from masterDocsList is looked up in searchDocsList. If it is in
        // neither, the method returns true at once.
        var document = DocsCache.masterDocsList[docID]
        if (document == null) {
            document =
                if (DocsCache.searchDocsList.getElement(docID) != null) DocsCache.searchDocsList
                    .getElement(docID) as AdvancedDocument else {
                    return true
                }
        }
        if (!document.isFolder) {
            return true
        }
        val selectedFolder = document as MFolder
        val canDownload = Utility.canDownloadFolderFile(selectedFolder.docRole)
        val docRole: String? = selectedFolder.docRole
        return if (docRole == null || docRole.isEmpty()) {
            true
        } else canDownload
    }

    /**
     * Opens the file chooser with request code 8. Multiple selection is allowed only for plain
     * uploads; a new-version upload with a tag limits it to one file.
     */
    open fun handleSelectFiles(tag: Any?) {
        if (isCurrentFolderDownloadable()) {
            val filePickerIntent = Intent(parentActivity, FileChooserView::class.java)

            filePickerIntent.putExtra("fromUploadFile", true)
            filePickerIntent.putExtra("folderId", getUploadFolderId())
            if (tag != null) {
                filePickerIntent.putExtra("currentSelDocID", "$tag")
                filePickerIntent.putExtra("fromUploadNewVersion", true)
                filePickerIntent.putExtra("isMultipleSelection", false)
            } else {
                filePickerIntent.putExtra("isMultipleSelection", true)
            }
            parentActivity.isActivityPerformed = true
            if (parentActivity.parent == null) startActivityForResult(
                filePickerIntent,
                8
            ) else parentActivity.parent
                .startActivityForResult(filePickerIntent, 8)
        }
    }

    /**
     * Opens the audio recorder with request code 6, with empty conversation and message values and
     * chat turned off.
     */
    open fun handleRecordAudio(tag: Any?) {
        if (isCurrentFolderDownloadable()) {
            val audioIntent = Intent(parentActivity, AudioRecordingForAttachment::class.java)
            audioIntent.putExtra("convId", "")
            audioIntent.putExtra("isChat", false)
            audioIntent.putExtra("fromUploadFile", true)
            audioIntent.putExtra("defaultMessage", "")
            audioIntent.putExtra("folderId", getUploadFolderId())
            if (tag != null) {
                audioIntent.putExtra("currentSelDocID", "$tag")
                audioIntent.putExtra("fromUploadNewVersion", true)
            }
            parentActivity.isActivityPerformed = true
            if (parentActivity.parent == null) startActivityForResult(
                audioIntent,
                6
            ) else parentActivity.parent
                .startActivityForResult(
                    audioIntent,
                    6
                )
        }
    }

    /**
     * Opens the gallery picker with request code 8, shared with the file chooser, but only when
     * external storage is mounted. If it is not mounted, nothing happens.
     */
    open fun handlePickFromGallery(tag: Any?) {
        if (isCurrentFolderDownloadable()) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, true)) {
                val galleryIntent = Intent(parentActivity, CustomGalleryActivity::class.java)
                galleryIntent.putExtra("mediatType", "gallery")
                galleryIntent.putExtra("isChat", false)
                galleryIntent.putExtra("fromUploadFile", true)
                galleryIntent.putExtra("folderId", getUploadFolderId())
                galleryIntent.putExtra(
                    "selected_list",
                    ArrayList<Any>()
                )
                if (tag != null) {
                    // New-version picks set a custom pick action in addition to the two extras
                    // that the other launchers also use.
                    galleryIntent.action = "mangoapps.ACTION_PICK"
                    galleryIntent.putExtra("currentSelDocID", "$tag")
                    galleryIntent.putExtra("fromUploadNewVersion", true)
                }
                parentActivity.isActivityPerformed = true
                if (parentActivity.parent == null) startActivityForResult(
                    galleryIntent,
                    8
                ) else parentActivity.parent
                    .startActivityForResult(
                        galleryIntent,
                        8
                    )
            }
        }
    }

    /**
     * @return true for a folder or for a file that already has a server id
     */
    open fun getDocStatus(doc: AdvancedDocument): Boolean {
        if (doc.isFolder) return true
        // For example, id 345 gives true, and -3 gives false, which leads to the retry menu. An id
        // that is not a decimal integer makes toInt throw.
        val tempID = doc.id.toInt()
        return if (tempID > 0) true else false
    }

    /**
     * @return doc user has selected from UI
     */
    open fun getDocFromUIList(): AdvancedDocument? {
        // Indexes with itemPosition without a range check, so it must point at a valid row. An
        // empty list returns null.
        if (!docsList.isEmpty()) return docsList[itemPosition] as AdvancedDocument?
        return null
    }

    /**
     * Builds and shows the action sheet for the row at recyclePostion and always returns false.
     * Any visible sheet is dismissed, the row is highlighted, and the menu comes from addMenuItems
     * for saved or server documents, or retry and remove for negative ids.
     */
    open fun recyclerViewLongListener(recyclePostion: Int): Boolean {
        itemPosition = recyclePostion
        if (parentActivity.supportFragmentManager.findFragmentByTag("bottom") != null) {
            val bottomSheetDialog =
                parentActivity.supportFragmentManager.findFragmentByTag("bottom") as DialogFragment
            if (bottomSheetDialog.dialog != null && bottomSheetDialog.dialog!!.isShowing) {
                bottomSheetDialog.dismiss()
            }
        }

        bottomSheetMenu.hideProgress()

        val document = getDocFromUIList()
        if (Utility.canShowImage(context) && document != null) {
            docAdapter!!.setSelectedPostion(recyclePostion)
            docAdapter!!.notifyItemChanged(recyclePostion)
            val menuItems = ArrayList<MAMenuItem>()
            var menuItem: MAMenuItem
            if (Utility.canShowImage(context)) {
                if (getDocStatus(document)) {
                    addMenuItems(menuItems, document)
                } else {
                    // Only negative ids get retry and remove. An id of 0 leaves the list empty, so
                    // no sheet is shown.
                    if (document.id.toInt() < 0) {
                        menuItems.clear()
                        menuItem = MAMenuItem()
                        menuItem.setTittle(getString(R.string.str_retry))
                        menuItem.setItemId(RETRY)
                        menuItems.add(menuItem)

                        menuItem = MAMenuItem()
                        menuItem.setTittle(getString(R.string.str_remove))
                        menuItem.setItemId(REMOVE_UPLOAD)
                        menuItems.add(menuItem)
                    }
                }
            }
            if (menuItems.size != 0) {
                bottomSheetMenu.setMenuItems(menuItems)
                bottomSheetMenu.setListener(menuItemClick)
                bottomSheetMenu.setDocument(document)
                bottomSheetMenu.setIsSavedDoc(isSavedDocsList)
                bottomSheetMenu.setStateExpanded(true)

                // Server documents other than My Drive, outside the saved list, request their
                // related actions while the sheet shows a spinner. Their id must parse as a Long.
                if (document.id.toLong() > 0 && !document.name.equals(
                        "My Drive",
                        ignoreCase = true
                    ) && !isSavedDocsList
                ) {
                    bottomSheetMenu.showProgress()
                    RequestUtility.getDocumentRelatedActionsRequest(
                        parentActivity, parentActivity,
                        document.id, document.isFolder
                    )
                } else {
                    bottomSheetMenu.hideProgress()
                }

                // A sheet that is already visible is dismissed and shown again, so the new items
                // appear under the same tag.
                if (bottomSheetMenu.dialog != null && bottomSheetMenu.dialog!!.isShowing) {
                    bottomSheetMenu.dialog!!.dismiss()
                    bottomSheetMenu.show(parentActivity.supportFragmentManager, "bottom")
                } else {
                    bottomSheetMenu.show(parentActivity.supportFragmentManager, "bottom")
                }
                // On dismissal the highlight is cleared by resetting the selected position to -1
                // and redrawing.
                bottomSheetMenu.setDismissListener(DialogInterface.OnDismissListener {
                    if (docAdapter != null) {
                        docAdapter!!.setSelectedPostion(-1)
                        docAdapter!!.notifyDataSetChanged()
                    }
                })
            }
        }
        return false
    }

    /**
     * Removes a failed upload from the current folder's files, the master map and the documents
     * table, then rebuilds the rows. If the current folder is not in masterDocsList, nothing
     * changes.
     */
    open fun removeUpload(file: MFile) {
        val document = DocsCache.masterDocsList[docID]
        if (document != null) {
            val folder = document as MFolder
            val size = folder.files.size
            // The loop stops at the first id match, so removing at i does not disturb the
            // remaining iteration.
            for (i in 0 until size) {
                if ((folder.files[i] as MFile).id == file.id) {
                    folder.files.removeAt(i)
                    DocsCache.masterDocsList.remove(file.id)
                    synchronized(Cache.lock) {
                        var db: SQLiteDatabase? = null
                        try {
                            db = DBManager(parentActivity.applicationContext).writableDatabase
                            AdvancedDocumentsTable.deleteDocument(db, file.id)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        } finally {
                            db?.close()
                        }
                    }
                    break
                }
            }
            setDocsForList(folder.folders, folder.files)
            buildListView()
        }
    }

    /**
     * Re-queues a failed upload under a new transaction whose userInfo holds the current docID.
     * The transaction is registered in Cache.fileUploadTransactionHashMap by its id, and a gallery
     * item is rebuilt from the file's stored fields.
     */
    open fun retryUpload(file: MFile) {
        val uploadFiles = ArrayList<Any?>()
        val userInfo = arrayOf(docID)
        val transaction = Transaction(1, userInfo, uploadFiles)
        Cache.fileUploadTransactionHashMap[transaction.id] = transaction
        uploadFiles.add(file)
        val item = CustomGalleryItem()
        item.id = "" + System.currentTimeMillis()
        item.sdcardPath = file.localStorageViewPath
        item.mimeType = file.contentType
        // updatedAt must be a numeric string, or toLong throws before anything is queued.
        item.updatedAt = file.updatedAt.toLong()
        item.fileName = file.name
        item.type = FileUtility.getExtentionOfFile(item.fileName)
        item.fileSize = "" + file.size
        item.uploadedTempFile = file
        item.attachmemt = Attachment("" + System.currentTimeMillis(), item, "", "")
        item.uploadedTempFile = file
        file.parentDocID = docID
        item.tag = transaction.id
        createMAUploadModel(item, item.tag)
        docAdapter?.notifyDataSetChanged()
    }

    /**
     * Opens a file through download or streaming. It prefers the master or search copy over the
     * given object and stops with a toast when external storage is not mounted.
     */
    private fun downloadOrOpenFile(document: AdvancedDocument) {
        var doc: AdvancedDocument = document
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, true)) {
            var item = DocsCache.masterDocsList[doc.id]
            if (item == null) {
                item = DocsCache.searchDocsList.getElement(doc.id) as AdvancedDocument?
            }
            if (item != null) {
                doc = item
            }
            if (docAdapter!!.fileDownloadListener == null) {
                docAdapter!!.setFileDownloadListener()
            }
            // Files that are not video or audio need storage permission. They are then downloaded
            // with the open flag, unless their status is 0 or 1, in which case nothing new is
            // queued.
            if (!FileUtility.isVideoFile(doc as MFile) && !FileUtility.isAudio(doc.name)) {
                if (PermissionUtil.checkStoragePermission(parentActivity)) {
                    if (doc.fileDownloadStatus != 1 && doc.fileDownloadStatus != 0) {
                        doc.isSavedOnly = false
                        val download = createDownloadTransaction(
                            doc, true,
                            false, false, docAdapter!!.fileDownloadListener
                        )
                        TransactionQManager.getInstance()
                            .addDownloadAttToQueue(download, doc)
                    }
                } else {
                    PermissionUtil.askStorageStatePermission(parentActivity)
                }
            } else {
                val mFile = doc
                val status = mFile.fileDownloadStatus
                // Media not yet downloaded is streamed. The viewer gets the document, streaming
                // and video URLs, a fixed video/mp4 content type, and isAudio when the name is
                // audio.
                if (!mFile.isDownloaded) {
                    val intent = Intent(context, StreamingView::class.java)
                    intent.putExtra("url", mFile.documentUrl)
                    intent.putExtra("streamingUrl", mFile.mobileStreamingUrl)
                    intent.putExtra(
                        "videoURL",
                        mFile.videoUrl
                    )
                    intent.putExtra("content_type", "video/mp4")
                    intent.putExtra("file_name", doc.name)
                    if (FileUtility.isAudio(doc.name)) intent.putExtra(
                        "isAudio",
                        true
                    )
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    // The streamed file moves to the front of RECENT's files. An empty RECENT list
                    // is left untouched, and a missing RECENT folder is skipped.
                    val recentFolder = DocsCache.masterDocsList["RECENT"]
                    if (recentFolder != null) {
                        val recentDocs = (recentFolder as MFolder).files

                        if (!recentDocs.isEmpty()) {
                            if (!recentDocs.contains(doc)) {
                                recentDocs.add(0, doc)
                            } else {
                                recentDocs.removeElement(doc)
                                recentDocs.add(0, doc)
                            }
                        }
                    }
                    makeActivityPerformed()
                    startActivity(intent)
                } else if (status != 1 && status != 0) {
                    val download = createDownloadTransaction(
                        doc,
                        true,
                        false,
                        false,
                        docAdapter!!.fileDownloadListener
                    )
                    TransactionQManager.getInstance().addDownloadAttToQueue(download, doc)
                }
            }
        } else {
            MAToast.makeText(
                parentActivity,
                getString(R.string.sdcard_not_mounted_str),
                Toast.LENGTH_LONG
            )
        }
    }


    /**
     * Returns true to signal that creation is not allowed: the role is non-null and
     * Utility.canCreateFolder rejects it. A null role returns false. The folder must be in
     * masterDocsList or searchDocsList, since the second cast is non-null.
     */
    open fun canCreateFolder(): Boolean {
        var folderObj = DocsCache.masterDocsList[docID] as MFolder?
        if (folderObj == null) {
            folderObj = DocsCache.searchDocsList.getElement(docID) as MFolder
        }
        val docRole: String? = folderObj.docRole
        return if (docRole != null && !Utility.canCreateFolder(docRole)) {
            true
        } else false
    }

    /**
     * Opens CreateFileOrFolder for the current docID with request code 107. The result returns
     * through the parent when one exists, as in the upload launchers.
     */
    open fun createFolder() {
        actionsDialog?.dismiss()
        val folderIntent = Intent(parentActivity, CreateFileOrFolder::class.java)
        folderIntent.putExtra("folderID", docID)
        folderIntent.putExtra("isFromUpload", isFromUpload)
        parentActivity.isActivityPerformed = true
        if (parentActivity.parent == null) startActivityForResult(
            folderIntent,
            107
        ) else parentActivity.parent
            .startActivityForResult(
                folderIntent,
                107
            )
    }

    /**
     * Does nothing for docIDs p, g, c and op in any case. Real folders that have files get the
     * sort button in place of existing header actions, and showFilter runs for every other id.
     */
    fun updateHeader(currentFolder: MFolder?) {
        if (!docID.equals("p", ignoreCase = true) && !docID.equals(
                "g",
                ignoreCase = true
            ) && !docID.equals("c", ignoreCase = true) && !docID.equals("op", ignoreCase = true)
        ) {
            // Virtual lists such as RECENT, SHARED, PINNED, AUTO_DELETE_FILES, Offline Files and
            // REPORTS_FOLDER_NAME, and a null folder, never get the sort button.
            if (!docID.equals("RECENT", ignoreCase = true) && !docID.equals(
                    "SHARED",
                    ignoreCase = true
                ) && !docID.equals("PINNED", ignoreCase = true) && !docID.equals(
                    "AUTO_DELETE_FILES",
                    ignoreCase = true
                ) && !docID.equals(
                    "Offline Files",
                    ignoreCase = true
                ) && !docID.equals("REPORTS_FOLDER_NAME", ignoreCase = true) && currentFolder != null
            ) {
                if (currentFolder.files != null && !currentFolder.files.isEmpty()) {
                    parentActivity.headerBar.removeAllActionViews()
                    val headerBar = parentActivity.headerBar
                    headerBar.setTextAwesomeButtonAction(
                        R.drawable.sort_action,
                        R.string.far_fa_exchange,
                        parentActivity
                    )
                }
            }
            showFilter()
        }
    }

    /**
     * Counts any non-empty text, including only spaces, as search mode. onLoadMore trims the text
     * before sending it.
     */
    protected open fun isInSearchMode(): Boolean {
        val filterEditText = view?.findViewById<EditText>(R.id.filter_edit_text)
        if (filterEditText != null) {
            return filterEditText.text.toString().isNotEmpty()
        }
        return false
    }

    /**
     * Creates the adapter on first use; later calls push the current docsList into it and refresh
     * it. The footer rule, the saved-list flag, the updated-time flag and the current doc id are
     * applied on both paths, and swipe refresh is re-enabled.
     */
    fun buildListView() {
        val isMango = isSavedDocsList
        // Updated times show in the saved list or whenever docID is not empty.
        val showUpdatedTime = isSavedDocsList || docID.isNotEmpty()
        if (docAdapter == null) {
            val handler = parentActivity.mHandler
            docAdapter = NewAdvancedDocsRecyclerAdapter(
                parentActivity,
                parentActivity,
                docsList,
                showUpdatedTime,
                handler,
                this,
                requireView().findViewById<View>(R.id.teamList) as EmptyRecyclerView
            )
            docAdapter!!.clickListener = this
            docAdapter!!.setFooter(docsList.size >= DOCS_LIMIT)
            docAdapter!!.setIsSavedDocsList(isMango)
            (requireView().findViewById<View>(R.id.teamList) as EmptyRecyclerView).adapter =
                docAdapter
        } else {
            docAdapter!!.setData(docsList)
            // On updates the footer also needs isGotEmpty false; for example, 50 rows with
            // isGotEmpty true show no footer.
            docAdapter!!.setFooter(docsList.size >= DOCS_LIMIT && !isGotEmpty)
            docAdapter!!.setIsSavedDocsList(isSavedDocsList)
            docAdapter!!.setShowUpdatedTime(showUpdatedTime)
            docAdapter!!.notifyDataSetChanged()
        }
        // The adapter is told the current docID on every build, after the data has been set.
        docAdapter?.setCurrentDocID(this.docID)
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isEnabled =
            true

    }

    /**
     * Stores a search response in DocsCache.searchDocsList and tells the host handler to show it.
     * A response is used only when its query still matches the filter box.
     */
    fun cacheSearchResult(transaction: MTransaction, hashMap: HashMap<*, *>, requestType: Int) {
        val searchString = (transaction.extraInfo as HashMap<*, *>)["searchString"] as String?
        if (searchString != null) {
            val filterText = requireView().findViewById<EditText>(R.id.filter_edit_text)
                .text.toString().trim { it <= ' ' }
            // A response for an older query is dropped when its searchString differs from the
            // current trimmed filter text, compared ignoring case.
            if (searchString.equals(filterText, ignoreCase = true)) {
                val searchDocID = (transaction.extraInfo as HashMap<*, *>)["searchDocID"] as String?
                if (searchDocID != null) {
                    val document = DocsCache.masterDocsList[searchDocID]
                    // Request type 379, which onLoadMore uses for later search pages, appends to
                    // the search list; any other type starts it afresh. The response is merged
                    // only when the searched folder is in the master list.
                    if (transaction.requestType != 379) {
                        DocsCache.searchDocsList.clear()
                    }
                    if (document != null) {
                        DocsCache.getInstance().handleAddFilesAndFolderstoSearchList(
                            document as MFolder,
                            hashMap,
                            DocsBaseActivity.isShareFlow
                        )
                    }
                }
                // Folders are listed before files in the search result
                val searchDocsList = DocsCache.searchDocsList
                // Folders and files keep their relative order while all folders move ahead of all
                // files.
                val folders = MModelVector()
                val files = MModelVector()
                for (item in searchDocsList) {
                    val document = item as AdvancedDocument
                    if (document.isFolder) {
                        folders.add(document)
                        continue
                    }
                    files.add(document)
                }
                searchDocsList.clear()
                searchDocsList.addAll(folders)
                searchDocsList.addAll(files)
                val map = HashMap<String, Any>()
                map["listItemPos"] = listItemPosition
                map["searchPageStr"] = ""
                // serverListSize is the number of files in the response's data map.
                // handleUIForSearch reads the same key to decide on the footer.
                if (hashMap["data"] != null) {
                    if ((hashMap["data"] as HashMap<*, *>)["files"] != null) {
                        val list = (hashMap["data"] as HashMap<*, *>)["files"] as List<*>?
                        map["serverListSize"] = list!!.size
                    }
                }
                // Posts what 1, the request type as arg1, 3 as arg2 and the map as obj to the host
                // handler.
                val message = parentActivity.mHandler.obtainMessage(1, requestType, 3, map)
                parentActivity.mHandler.sendMessage(message)
            }
        }
    }

    // handling search
    fun handleUIForSearch(failure: Boolean, p: Message) {
        // The pending-request guard is cleared first, so onLoadMore can page again whether the
        // search failed or succeeded.
        isReqSend = false
        if (failure) {
            val errMsg = p.obj as String?
            if (errMsg != null && errMsg.trim { it <= ' ' }.isNotEmpty()) {
                MAToast.makeText(
                    context,
                    errMsg,
                    Toast.LENGTH_SHORT
                )
            }
            docAdapter!!.setFooter(false)
        } else {
            val responseData = p.obj as HashMap<*, *>
            var listSize = 0
            if (responseData["serverListSize"] != null) listSize = responseData["serverListSize"] as Int
            // The footer shows only when the server count is a multiple of 5 and at least
            // DOCS_LIMIT. For example, 50 and 100 show it, while 47, 45 and 0 do not.
            if (listSize % 5 != 0) {
                docAdapter!!.setFooter(false)
            } else {
                if (listSize < DOCS_LIMIT) {
                    docAdapter!!.setFooter(false)
                } else {
                    docAdapter!!.setFooter(true)
                }
            }

            // An empty search list also hides the footer. Otherwise the adapter shows the search
            // list in place of docsList until the next buildListView.
            if (DocsCache.searchDocsList.size == 0 && docAdapter != null) {
                docAdapter!!.setFooter(false)
            } else {
                docAdapter!!.docsList = DocsCache.searchDocsList as Vector<AdvancedDocument>
            }
            docAdapter!!.notifyDataSetChanged()

        }
    }

    fun isOnLandingPage(): Boolean {
        return baseDocID == docID
    }


    /**
     * Sets the host's isActivityPerformed flag before a screen is started. The method is open, so
     * subclasses can change it.
     */
    protected open fun makeActivityPerformed() {
        parentActivity.isActivityPerformed = true
    }


    /**
     * Wires the views once the host exists: refresh colours and listener, list decoration and
     * empty view, the visible large progress, and the default no-files text. It then lets the
     * subclass adjust the empty text, builds the search hint, and resets the filter box.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val swipeRefreshLayout = requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, context)

        val recyclerView = requireView().findViewById<View>(R.id.teamList) as EmptyRecyclerView
        UiUtility.setRecyclerDecoration(recyclerView, R.id.emptyView, activity, null)
        (requireView().findViewById<View>(R.id.teamList) as EmptyRecyclerView).setEmptyView(
            requireView().findViewById<TextView>(R.id.emptyView)
        )
        swipeRefreshLayout.setOnRefreshListener(this)
        (requireView().findViewById<View>(R.id.progressLarge) as LinearLayout).visibility = View.VISIBLE

        (requireView().findViewById<View>(R.id.emptyView) as TextView).text =
            java.lang.String.format(
                getString(R.string.str_format_no_available),
                getString(R.string.str_files)
            )
        updateEmptyViewText()
        setupSearchHint()

        updateFilterUI("")
    }

    /**
     * Shows the search box and sets the quick-find hint with a search icon drawn in place of its
     * first character.
     */
    private fun setupSearchHint() {
        show(requireView().findViewById<View>(R.id.search_box_layout_todo))

        (requireView().findViewById<View>(R.id.filter_edit_text) as EditText).hint =
            getString(R.string.quick_find)
        // Three leading spaces make room for the icon. The first character is replaced by an
        // ImageSpan sized at 1.25 times the text size, so 40px text gives a 50px square icon.
        var searchHintText = "   "
        searchHintText += (requireView().findViewById<View>(R.id.filter_edit_text) as EditText).hint
        val ss = SpannableString(searchHintText)
        val searchIcon: Drawable = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)!!
        val textSize =
            ((requireView().findViewById<View>(R.id.filter_edit_text) as EditText).textSize * 1.25).toInt()

        searchIcon.setBounds(0, 0, textSize, textSize)
        ss.setSpan(ImageSpan(searchIcon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (requireView().findViewById<View>(R.id.filter_edit_text) as EditText).hint = ss
    }


    /**
     * Requests the next page, either of the search results or of the folder. Nothing is sent while
     * isReqSend is set.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            if(isInSearchMode()){
                // Search paging counts pages already held, rounds up and adds one. For example,
                // 120 results give 2, then 3 for the remainder, then 4 as the page to request.
                var pageCount = DocsCache.searchDocsList.size / DOCS_LIMIT
                if (DocsCache.searchDocsList.size % DOCS_LIMIT != 0) pageCount++
                pageCount++
                val filterText: String =
                    requireView().findViewById<EditText>(R.id.filter_edit_text).text.toString().trim { it <= ' ' }

                RequestUtility.searchAdvancedDocsRequestPage(
                    parentActivity,
                    379,
                    filterText,
                    parentActivity,
                    docID,
                    DocsBaseActivity.isShareFlow,
                    pageCount
                )

            }else{
                // Folder paging asks for rows / DOCS_LIMIT + 1, so 100 rows request page 3. At the
                // base or SHARED level, a base id of 0 sends the root request without a page
                // number.
                val pageCount = docsList.size / DOCS_LIMIT
                if (docID == baseDocID || docID.equals("SHARED", ignoreCase = true)) {
                    if (baseDocID == "0") RequestUtility.sendRootDocRequest(
                        parentActivity,
                        requireContext()
                    ) else RequestUtility.sendNewDocsDetails(
                        parentActivity,
                        docID,
                        requireContext(),
                        pageCount + 1
                    )
                } else {
                    RequestUtility.sendFolderDocRequest(docID, parentActivity, context, pageCount + 1)
                }
            }
            // Set after every request path and cleared only by handleUIForSearch in this class.
            isReqSend = true
        }
    }

    /**
     * Subclass hook that loads the current folder from the server. onRefresh and folder navigation
     * call it.
     */
    protected abstract fun sendRequest()

    /**
     * Replaces the contents of the same docsList instance with folders followed by files. A null
     * vector adds nothing.
     */
    fun setDocsForList(folders: Vector<*>?, files: Vector<*>?) {
        docsList.clear()
        if (folders != null) {
            docsList.addAll(folders)
        }
        if (files != null) {
            docsList.addAll(files)
        }
    }

    /**
     * Handles results for uploads (2, 6, 8), code 13, moves (100), 106, and upload or folder
     * creation (103, 107). Afterwards, any cancelled result other than request 103 finishes the
     * host, unless an upload result cleared showList.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult() - BEGIN DATA $data")
        var showList = true
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult() - BEGIN data $requestCode resultCode $resultCode")
        when (requestCode) {
            // camera, audio recording, gallery and file chooser uploads
            2, 6, 8 -> {
                // Only an OK result with data is processed. The share flow is switched off for the
                // upload.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    DocsBaseActivity.isShareFlow = false
                    var currentSelDocID: String?
                    docID = data.extras!!.getString("folderId", "0")
                    // docID has just been replaced by the folderId extra, defaulting to 0, and
                    // setListData reloads for that folder.
                    setListData()

                    val selectedFiles = ArrayList<CustomGalleryItem>()
                    val obj = data.getSerializableExtra("captured_list")
                    selectedFiles.addAll(obj as ArrayList<CustomGalleryItem>)
                    var currentFolder: MFolder? = null
                    val myPersonalItems = ArrayList<CustomGalleryItem>()
                    if (selectedFiles.size > 0) {
                        var errorMsg = ""
                        var fileError = false
                        for (customGalleryItem in selectedFiles) {
                            // Items for which checkForFileSize returns true with the limit 200 are
                            // collected as rejected; the rest continue.
                            val exceedsLimit = FileUtility.checkForFileSize(
                                customGalleryItem.fileSize, 200
                            )
                            if (!exceedsLimit) continue
                            errorMsg += customGalleryItem.fileName + ","
                            fileError = true
                            myPersonalItems.add(customGalleryItem)
                        }
                        if (fileError) {
                            // The trailing comma is cut, so 'a.mp4,b.mov,' becomes 'a.mp4,b.mov'.
                            // The names then come before the formatted size message, which is
                            // posted with what -1.
                            val errorField = errorMsg.substring(0, errorMsg.length - 1)
                            errorMsg = getString(R.string.error_in_uploading_video_file)
                            errorMsg =
                                java.lang.String.format(errorMsg, "200")
                            errorMsg = "$errorField $errorMsg"
                            val errorMessage =
                                parentActivity.mHandler.obtainMessage(-1, 1, 1, errorMsg)
                            parentActivity.mHandler.sendMessage(errorMessage)
                        }
                        // Rejected items are removed before any placeholder is built, so only
                        // accepted files are uploaded.
                        selectedFiles.removeAll(myPersonalItems)
                    }
                    val folderDoc = DocsCache.masterDocsList[docID]
                    parentActivity.updateUI(false, folderDoc as MFolder?)
                    // A new-version result needs the destination folder in the master list, a
                    // non-empty old document id and at least one accepted file.
                    if (data.extras!!.containsKey("fromUploadNewVersion")) {
                        currentSelDocID = data.extras!!.getString("currentSelDocID")
                        if (folderDoc != null) {
                                // Only the first accepted item is uploaded as the new version.
                                // userInfo holds the replaced id, the notify flag as true or
                                // false, and that item's caption.
                                if (currentSelDocID != null && !currentSelDocID.isEmpty() && selectedFiles.isNotEmpty()) {
                                    val uploadFiles = ArrayList<Any?>()
                                    val userInfo = arrayOfNulls<String>(3)
                                    userInfo[0] = currentSelDocID
                                    userInfo[1] = data.extras!!.getBoolean("notify_new_version")
                                        .toString() + ""
                                    userInfo[2] = selectedFiles[0].caption
                                    val transaction =
                                        Transaction(1, userInfo, uploadFiles)
                                    Cache.fileUploadTransactionHashMap[transaction.id] =
                                        transaction
                                    val mFile: MFile = createUploadFile(
                                        selectedFiles[0], transaction.id,
                                        uploadFiles, true, currentSelDocID
                                    )
                                    mFile.parentDocID = docID
                                    folderDoc.files.add(0, mFile)
                                    // The placeholder is added at the top of the folder's files
                                    // and to the master map under its temporary id.
                                    DocsCache.masterDocsList[mFile.id] = mFile
                                }
                        }
                    } else {
                        // All plain uploads share one transaction, whose userInfo holds only the
                        // destination folder id.
                        if (folderDoc != null) {
                                val uploadFiles = ArrayList<Any?>()
                                val userInfo = arrayOfNulls<String>(1)
                                userInfo[0] = docID
                                val transaction =
                                    Transaction(1, userInfo, uploadFiles)
                                Cache.fileUploadTransactionHashMap[transaction.id] =
                                    transaction

                            synchronized(Cache.lock) {
                                    var db: SQLiteDatabase? = null
                                    try {
                                        db = DBManager(parentActivity).writableDatabase
                                        // Each item is added at the front, so picking A then B
                                        // leaves B above A in the folder. Each one is also written
                                        // to the documents table.
                                        for (`in` in selectedFiles) {
                                            val f: MFile = createUploadFile(
                                                `in`, transaction.id, uploadFiles, false, ""
                                            )
                                            f.parentDocID = docID
                                            folderDoc.files.add(0, f)
                                            DocsCache.masterDocsList[f.id] = f
                                            AdvancedDocumentsTable.addFile(f, db)
                                        }
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                        // keep the files in the master list even if they could not be stored
                                        for (`in` in selectedFiles) {
                                            // Items added before the failure are recognised
                                            // through their uploadedTempFile in uploadFiles and
                                            // skipped, so no placeholder is made twice.
                                            if (uploadFiles.contains(`in`.uploadedTempFile)) continue
                                            val f: MFile = createUploadFile(
                                                `in`, transaction.id, uploadFiles, false, ""
                                            )
                                            f.parentDocID = docID
                                            folderDoc.files.add(0, f)
                                            DocsCache.masterDocsList[f.id] = f
                                        }
                                    } finally {
                                        db?.close()
                                    }
                                }
                        }
                    }
                    if (folderDoc != null) {
                            currentFolder = folderDoc
                            setDocsForList(currentFolder!!.folders, currentFolder.files)
                            buildListView()
                    }
                    // Returning here skips the cancel block at the end, so a handled upload result
                    // never finishes the host.
                    return
                }
                // A missing result or a non-OK code clears showList, which keeps the final block
                // from finishing the host.
                showList = false
            }

            13 -> {
                // An OK result posts message what 2 with both args -154 to the host handler.
                if (resultCode == Activity.RESULT_OK) {
                    val message = parentActivity.mHandler.obtainMessage(2, -154, -154)
                    parentActivity.mHandler.sendMessage(message)
                }
            }

            // move files or folders
            100 -> {
                // Code 501 does nothing here. Any code other than 501 and 555 passes 501 and the
                // same data to the host's caller and finishes the host; 555 performs the move.
                if (resultCode != 501) {
                    if (resultCode != 555) {
                        parentActivity.isActivityPerformed = true
                        parentActivity.setResult(501, data)
                        parentActivity.finish()
                    } else {
                        val newFolderId = data!!.extras!!.getString("folderId", "0")
                        // The first selection entry stands for the whole selection. Its parent id
                        // is compared with the destination, ignoring case, so a move into the same
                        // folder only shows a toast.
                        val selDoc =
                            DocsCache.tempSelection.entries.iterator().next().value as AdvancedDocument
                        Log.d(
                            TAG,
                            "sendMoveFilesRequest: " + TextUtils.join(",", DocsCache.tempSelection.keys)
                        )
                        if (!selDoc.parentDocID.equals(newFolderId, ignoreCase = true)) {
                            ProgressDialogHandler.show(
                                parentActivity,
                                getString(R.string.moving_progress), true,
                                false, DIALOG_CHOICE_PROCESSING
                            )
                            val selectedFilesIds = ArrayList<String>()
                            for (key in DocsCache.tempSelection.keys) {
                                selectedFilesIds.add(key as String)
                            }
                            // The first entry's type chooses the file or the folder move request.
                            // Every key in tempSelection is sent as an id, along with the old
                            // parent.
                            if (!selDoc.isFolder) {
                                RequestUtility.sendMoveFileRequest(parentActivity, selectedFilesIds, newFolderId, selDoc.parentDocID)
                            } else {
                                RequestUtility.sendMoveFolderRequest(
                                    parentActivity,
                                    selectedFilesIds,
                                    newFolderId,
                                    selDoc.parentDocID
                                )
                            }
                        } else {
                            MAToast.makeText(parentActivity, R.string.err_move_same_folder, Toast.LENGTH_SHORT)
                        }
                    }
                }
            }

            // Result 501 from this screen is passed on to the host's caller, and the host
            // finishes.
            106 -> {
                if (resultCode == 501) {
                    parentActivity.isActivityPerformed = true
                    parentActivity.setResult(501, data)
                    parentActivity.finish()
                }
            }

            // upload file and create folder
            103, 107 -> {
                // Both requests leave the share flow and the saved list first; isFromUpload may
                // turn the share flow back on below.
                DocsBaseActivity.isShareFlow = false
                isSavedDocsList = false
                // Request 107 enters whenever data is present, whatever the result code; request
                // 103 also needs result 102.
                if ((resultCode == 102 || requestCode == 107) && data != null) {
                    // A folderId extra simply makes that folder current. The reload at the end
                    // then shows it if it is in the master list.
                    if (data.extras!!.getString("folderId") != null) {
                        docID = data.extras!!.getString("folderId", "").toString()
                    } else if (data.extras!!.getString("UploadFolderId") != null) {
                        DocsBaseActivity.isShareFlow = true
                        val folderId = data.extras!!.getString("UploadFolderId")
                        var obj =
                            DocsCache.masterDocsList[folderId] as MFolder?
                        if (obj == null) {
                            obj = DocsCache.searchDocsList
                                .getElement(folderId) as MFolder?
                        }
                        // A known created folder, when the view is not at root 0, is inserted at
                        // the top of the current rows, and the method returns before the final
                        // cancel check.
                        if (obj != null && docID != "0") {
                            docsList.add(0, obj)
                            buildListView()
                            return
                        }
                        // At root the view moves into the new folder instead. obj must be non-null
                        // here because of the !!.
                        docID = obj!!.id
                        updateHeader(obj)
                        parentActivity.updateUI(false, obj)
                        buildListView()
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled result must still carry data. Its oldFolderId, default 0,
                    // becomes docID.
                    val oldFolderId = data!!.extras!!.getString("oldFolderId", "0")
                    docID = oldFolderId
                }
                if (isFromUpload) {
                    DocsBaseActivity.isShareFlow = true
                }

                val obj = DocsCache.masterDocsList[docID]

                if (obj != null) {
                    docID = obj.id
                    val folder = obj as MFolder
                    // Result 102 marks the folder for a fresh server request by setting its
                    // requestStatus to -1.
                    if (resultCode == 102) {
                        folder.requestStatus = -1
                    }
                    setDocsForList(folder.folders, folder.files)
                    buildListView()
                }
            }

            else -> {}
        }
        // For a cancelled result other than request 103, the host is marked cancelled and
        // finished. If it came from side navigation, the saved landing index is first restored in
        // the drawer and the active screen.
        if (resultCode == Activity.RESULT_CANCELED && requestCode != 103 && showList) {
            parentActivity.setResult(Activity.RESULT_CANCELED)
            if (parentActivity.intent.hasExtra("from_side_navigation")) {
                val selectedIndex =
                    parentActivity.mPrefs!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                MenuDrawer.setSelectedIndex(selectedIndex)
                Utility.setActiveScreenPosition(parentActivity, selectedIndex)
            }
            parentActivity.isActivityPerformed = true
            parentActivity.finish()
        }
        Log.d(TAG, "onActivityResult() - END " + DocsBaseActivity.isShareFlow)
    }

    /**
     * On every resume the host reference is refreshed and the subclass reloads its list, but only
     * while the fragment is attached.
     */
    override fun onResume() {
        super.onResume()
        if (activity != null) {
            parentActivity = activity as DocsListView
            setListData()
        }
    }

    /**
     * Called from onResume and from the upload result path, both times with the default value
     * false.
     */
    abstract fun setListData(showList: Boolean = false)

    /**
     * Records the weak self reference and the host, then inflates team_list without a parent view.
     * Views and listeners are set up later in onActivityCreated.
     */
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        instance = WeakReference(this)
        parentActivity = activity as DocsListView
        return inflater.inflate(R.layout.team_list, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentActivity = activity as DocsListView
    }


    /**
     * Clears the empty-page flag, shows the spinner, asks the subclass to reload, and resets the
     * filter box. The reset attaches a new debounce callback each time.
     */
    override fun onRefresh() {
        isGotEmpty = false
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
        sendRequest()
        updateFilterUI("")
    }

    /**
     * Routes clicks from list rows, the more button and the upload picker. v must be non-null.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.todo_list_item_id) {
            val tvDocNameToTask = v.tag
            parentActivity.isActivityPerformed = true
            val target: TextView = tvDocNameToTask as TextView
            val docID = target.tag as String
            var obj: ToDoItem? = ToDosCache.masterToDos[docID] as ToDoItem?
            if (obj == null) {
                obj = ToDosCache.masterToDosOther[docID] as ToDoItem?
            }
            if (obj != null) {
                if (obj.isClickable) {
                    val intent = Intent(parentActivity, BaseWebView::class.java)

                    val strBuilder: StringBuilder = StringBuilder()
                    strBuilder.append("https://")
                        .append(Engage.domain)
                        .append(".")
                        .append(Engage.url)
                        .append("/user/todos/")
                        .append(obj.id)
                        .append("/launch_todo.json?is_device=true")
                    Log.d("ToDoListActivityOld", "todo Clickable url: $strBuilder")
                    intent.putExtra(
                        "url",
                        strBuilder.toString()
                    )

                    intent.putExtra("headertitle", "")
                    intent.putExtra("showHeaderBar", true)
                    parentActivity.isActivityPerformed = true
                    startActivity(intent)
                } else if (!obj.underProcessing) {
                    val intent = Intent(parentActivity, ToDoDetailsActivity::class.java)
                    intent.putExtra("todo_id", obj.id)
                    startActivityForResult(intent, 700)
                }
            }
        } else if (v.id == R.id.more_action) {
            val recyclePostion = v.tag as Int
            recyclerViewLongListener(recyclePostion)
        } else if (v.id == R.id.feeds_list_item_id) {
            // The row passes its own view id as type. Android resource ids are positive, so
            // handleItemClick takes the open or navigate path rather than the -1 case.
            val recyclePostion = v.tag as Int
            val progressBar: View = v.findViewById(R.id.file_update_progress_view)
            progressBar.visibility = View.VISIBLE
            val upProView: View = v.findViewById(R.id.progress_bar_unit)
            upProView.visibility = View.GONE
            handleItemClick(recyclePostion, v.id)
            DocsCache.tempSelectionObj = null
        } else if (v.id == R.id.take_photo_layout) {
            actionsDialog?.dismiss()
            handleTakePhotoVideo(v.tag)
        } else if (v.id == R.id.create_folder_layout) {
            handleCreateAFolder()
        } else if (v.id == R.id.pick_from_gallery_layout) {
            actionsDialog?.dismiss()
            handlePickFromGallery(v.tag)
        } else if (v.id == R.id.choose_file_layout) {
            actionsDialog?.dismiss()
            handlePickFromGallery(v.tag)
        } else if (v.id == R.id.choose_file_chooser) {
            actionsDialog?.dismiss()
            handleSelectFiles(v.tag)
        } else if (v.id == R.id.record_audio_layout) {
            actionsDialog?.dismiss()
            handleRecordAudio(v.tag)
        }
    }

    /**
     * The menu action ids serve as MAMenuItem ids and as the view tags read by menuItemClick, so
     * each must be distinct. DOCS_LIMIT is the page size used for footer rules and page numbers.
     */
    companion object {

        /**
         * Sent as one of the search transaction's arguments in handleItemClick.
         */
        const val SEARCH_DOCS = "DOCU"
        const val TAG = "BaseDocsFragment"
        const val REMOVE = 200
        const val LIKE = 201
        const val VIEW_LIKE = 202
        const val VIEW_FILE_ACTIVITY = 203
        const val DELETE = 204
        const val MOVE = 205
        const val RENAME = 206
        const val ACCESS_HISTORY = 207
        const val SHARE = 208
        const val RETRY = 209
        const val REMOVE_UPLOAD = 210
        const val PIN_UNPIN_DOC = 211
        const val UPLOAD_NEW_VERSION_DOC = 212
        const val METADATA = 213
        const val DOWNLOAD_FILE = 1001
        const val COPY_LINK = 1002
        /**
         * Passed to the rename helper and to ProgressDialogHandler.show for the move progress
         * dialog.
         */
        const val DIALOG_CHOICE_PROCESSING = "1"
        /**
         * With 50 rows the list counts as full; this sets the load-more footer and the page
         * arithmetic in onLoadMore.
         */
        const val DOCS_LIMIT = 50
    }

}
