/*
 * Shared base for the note-list screens hosted in NotesListViewKt. It fills a NotesRecyclerAdapter
 * from notesList and filters it by a search key. Taps on a row's buttons become pin or unpin, copy
 * link, PDF download, rename, duplicate or delete actions. onClick and onCreateContextMenu set the
 * companion's selectedNote, which the bottom sheet listeners, the link-sharing switch and the
 * context menu then read, so a row must be tapped before those handlers fire. Subclasses supply
 * setListData, setEmptyViewText and sendRequest, while handleUI takes server replies and either
 * reloads the list or hands them to the activity.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.MAMenuItem
import com.ms.engage.model.NoteModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView
import java.io.File
import java.util.Locale

abstract class BaseNotesFragment : Fragment(), 
    SwipeRefreshLayout.OnRefreshListener,
    OnLoadMoreListener, View.OnClickListener {
    /**
     * Backing list for the adapter; its size is compared with 200 to decide whether the load-more
     * footer is shown.
     */
    var notesList = ArrayList<NoteModel>()
    var bottomMenu = BottomSheetMenu()
    /**
     * Read by buildListView: when the adapter already exists, true hides the load-more footer.
     */
    var isGotEmpty = false
    /**
     * onLoadMore sets this after calling sendRequest and skips while it is true, so it has to be
     * cleared before another page can be requested.
     */
    var isReqSend = false
    var note: NoteModel? = null
    public var adapter: NotesRecyclerAdapter? = null
    /**
     * Read once in onActivityCreated; only when true does the row menu offer link sharing, rename
     * and duplicate.
     */
    private var serverVersion13_2 = false
    /**
     * Id of the most recent enqueued download; the completion receiver ignores every other id, so
     * a second download replaces the one being tracked.
     */
    var downloadID: Long = 0
    private var isDownloadReceiverRegistered = false
    /**
     * Assigned in onActivityCreated; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var parentActivity: NotesListViewKt

    companion object {
        /**
         * These codes serve as bottom sheet item codes, sheet view tags and context menu item ids
         * alike, so the listeners below can switch on one set of values.
         */
        @JvmField
        val SHARE_FEED = 1
        @JvmField
        val UNWATCH_FEED = 2
        @JvmField
        val WATCH_FEED = 3
        @JvmField
        val DOWNLOAD_PDF = 4
        @JvmField
        val LINK_SHARING = 5
        @JvmField
        val RENAME_NOTE = 6
        @JvmField
        val DUPLICATE_NOTE = 7
        @JvmField
        val DELETE_NOTE = 8

        /**
         * Lives in the companion, so it is shared by every instance of every subclass; the last
         * row tapped or long-pressed wins.
         */
        var selectedNote: NoteModel ? = null
    }

    /**
     * z is the new switch state. Turning it off drops the Get link entry and marks the note
     * unshared. Turning it on re-adds the entry only when the note has a link.
     */
    private val linkSharingListener = CompoundButton.OnCheckedChangeListener { button, z ->
        if (!z) {
            // The loop breaks right after remove, because continuing to iterate a list just
            // modified would throw ConcurrentModificationException.
            for (item in bottomMenu.menuItems as List<MAMenuItem>) {
                if (item.code == SHARE_FEED) {
                    bottomMenu.menuItems.remove(item)
                    selectedNote!!.isLinkSharingOn = false
                    break
                }
            }
            for (item in bottomMenu.menuItems as List<MAMenuItem>) {
                if (item.code == LINK_SHARING) {
                    item.showSwitch(selectedNote!!.isLinkSharingOn)
                }
            }
        } else {
            if (selectedNote!!.mLink.isNotEmpty()) {
                val menuItem1 = MAMenuItem()
                menuItem1.tittle = getString(R.string.str_get_link)
                menuItem1.code = SHARE_FEED
                // Index 2 matches the order onClick builds: watch or unwatch at 0 and the
                // link-sharing switch at 1, so Get link lands right below the switch.
                bottomMenu.menuItems.add(2, menuItem1)
                selectedNote!!.isLinkSharingOn = true
                for (menuItem in bottomMenu.menuItems as List<MAMenuItem>) {
                    if (menuItem.code == LINK_SHARING) {
                        menuItem.showSwitch(selectedNote!!.isLinkSharingOn)
                    }
                }
            }
        }
        // The request goes out for every toggle, including turning sharing on for a note whose
        // link is empty, where the menu is left unchanged.
        RequestUtility.sendNoteLinkSharing(parentActivity, z, selectedNote!!.id, selectedNote!!.isckeditorcollab)

        // The sheet is re-expanded and both the sheet and the list redrawn so the changed items
        // and the row's sharing state show at once.
        bottomMenu.setStateExpanded(true)
        bottomMenu.notifyData()
        adapter!!.notifyDataSetChanged()
    }
    
    
    /**
     * The sheet is closed and cleared before the action runs; the tapped view's tag carries one of
     * the companion codes.
     */
    private val bottomMenuClickListener = View.OnClickListener { view ->
        bottomMenu.dismiss()
        bottomMenu.hideProgress()
        bottomMenu.clearData()
        when (view.tag as Int) {
            SHARE_FEED -> copyLink()
            // Both codes act as a toggle, passing the opposite of the note's current pinned flag
            // as the new state.
            UNWATCH_FEED, WATCH_FEED -> pinOrUnpinNote(!selectedNote!!.pinned)
            DOWNLOAD_PDF -> downloadNote()
            // 542 requests a rename, 543 a duplicate of the note
            RENAME_NOTE -> UiUtility.showNoteDialog(parentActivity, selectedNote!!, 542)
            DUPLICATE_NOTE -> UiUtility.showNoteDialog(parentActivity, selectedNote!!, 543)
            DELETE_NOTE -> showDeleteDialogParent()
        }

    }

    /**
     * Fires for every finished system download; it acts only on downloadID. It opens the file only
     * when the query reports success, and closes the cursor on both paths.
     */
    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val downloadCompleteId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadID == downloadCompleteId) {
                val query = DownloadManager.Query()
                query.setFilterById(downloadID)
                val downloadManager = parentActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
                val cursor = downloadManager!!.query(query)
                // moveToFirst is false when the download entry no longer exists, which falls
                // through to the else branch.
                if (cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    val fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                    cursor.close()
                    openFile(fileUri)
                } else {
                    cursor.close()
                }
            }
        }
    }

    private fun copyLink() {
        val isCopyDoneToClipboard = Utility.copytext(selectedNote!!.mLink, parentActivity)
        if (isCopyDoneToClipboard) {
            MAToast.makeText(parentActivity, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT)
        }
    }

    /**
     * Builds the note's PDF URL, for example id 42 gives one ending in
     * v2/notes/42/generate_pdf.pdf. Without storage permission it only asks for it and enqueues
     * nothing, so the user must choose the action again.
     */
    private fun downloadNote() {
        if (Utility.isNetworkAvailable(parentActivity)) {
            val mLink = Constants.JSON_GET_URL + "v2/notes/" + selectedNote!!.id + "/generate_pdf.pdf"
            if (!PermissionUtil.checkStoragePermission(parentActivity)) {
                PermissionUtil.askStorageStatePermission(parentActivity)
            } else {
                var type: String? = null
                if (mLink.startsWith("https") || mLink.startsWith("https://")) {
                    // The extension comes from the URL path, here pdf, and is lowercased before
                    // the MIME lookup; if no type is found the URL is handed to ACTION_VIEW
                    // instead of DownloadManager.
                    val extension = MimeTypeMap.getFileExtensionFromUrl(mLink)
                    if (extension != null) {
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
                    }
                    if (type != null) {
                        val request = DownloadManager.Request(Uri.parse(mLink))
                        // Copies the WebView cookies for this URL onto the download request.
                        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(mLink))
                        // The media scanner call is deprecated from Android Q on, so it is made
                        // only on older releases.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                            request.allowScanningByMediaScanner()
                        request.setMimeType(type)
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        try {
                            // guessFileName takes the name from the content-disposition text, so a
                            // note titled Plan becomes Plan.pdf. If setting the public directory
                            // throws, the empty catch leaves the request on its default
                            // destination.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(mLink, "attachment; filename=\"" + selectedNote!!.title + ".pdf\" ", type))
                        } catch (e: Exception) {
                        }
                        request.setDescription(getString(R.string.str_download_via) + " " + Utility.getApplicationName(parentActivity) + "...")
                        MAToast.makeText(parentActivity, R.string.str_download_started, Toast.LENGTH_LONG)
                        val downloadManager = parentActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
                        if (downloadManager != null) {
                            // Keeping the id lets onDownloadComplete tell this download apart from
                            // others.
                            downloadID = downloadManager.enqueue(request)
                        }
                    } else {
                        val fileUri = Uri.parse(mLink)
                        startActivity(Intent(Intent.ACTION_VIEW, fileUri))
                    }
                }
            }
            // Registration is guarded so the receiver is added once per fragment; onDestroy undoes
            // it with the same flag. It runs whenever the network check passes, even when only
            // permission was requested.
            if (!isDownloadReceiverRegistered) {
                parentActivity.registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                isDownloadReceiverRegistered = true
            }
        }
    }

    /**
     * The confirm button gets a NoteDeleteClickListener holding this fragment and the dialog;
     * cancel only gets the dialog.
     */
    private fun showDeleteDialogParent() {
        val title = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.note).lowercase(Locale.getDefault()) + "?"
        val dialogBox = UiUtility.getDialogBox(parentActivity, parentActivity, getString(R.string.str_delete), title)
        dialogBox.setTitle(R.string.str_delete)
        val buttonPositive = dialogBox.findViewById<View>(R.id.signout_yes_btn_id)
        buttonPositive!!.setOnClickListener(NoteDeleteClickListener(this, dialogBox))
        val buttonNegative = dialogBox.findViewById<View>(R.id.signout_no_btn_id)
        buttonNegative!!.setOnClickListener(DeleteDialogCancelClickListener(dialogBox))
        dialogBox.setCancelable(true)
        dialogBox.show()
    }

    /**
     * isPinned is the new state. The cached master copy is updated first: a pinned note goes to
     * the front of Cache.pinnedNotes only when that list is non-empty, otherwise just the flag is
     * set.
     */
    private fun pinOrUnpinNote(isPinned: Boolean) {
        val note = Cache.masterNotes.get(selectedNote!!.id) as NoteModel?
        if (note != null) {
            if (isPinned) {
                note.pinned = true
                if (!Cache.pinnedNotes.isEmpty()) {
                    Cache.pinnedNotes.add(0, note)
                } else {
                    Cache.isNotePinUnpinPerformed = true
                }
            } else {
                note.pinned = false
                if (Cache.pinnedNotes.contains(note)) {
                    Cache.pinnedNotes.remove(note)
                }
            }
        }
        // The request and the list reload run even when the note is absent from Cache.masterNotes;
        // pinning reloads with setListData(false), unpinning with setListData(true).
        RequestUtility.pinUnpinNote(parentActivity, isPinned, selectedNote!!.id)
        setListData(!isPinned)
    }

    abstract fun setListData(showList: Boolean = false)

    /**
     * The adapter is created once and afterwards only given new data. Footer example: with 150
     * notes it is always off; with 250 notes on an existing adapter it is on unless isGotEmpty.
     */
    public fun buildListView() {
        if (adapter == null) {
            adapter = NotesRecyclerAdapter(
                notesList,
                parentActivity,
                this,
                this,
                this
            )

            if (notesList.size < 200) {
                // For a new adapter with 200 or more notes, isFooter keeps whatever the adapter
                // starts with.
                adapter!!.isFooter = false
            }
            val notesRecycler = requireView().findViewById<EmptyRecyclerView>(R.id.noteRecycler)
            notesRecycler.setAdapter(adapter)
        } else {
            adapter!!.isFooter = !isGotEmpty
            if (notesList.size < 200) {
                adapter!!.isFooter = false
            }
            adapter!!.setData(notesList)
        }

        val searchLayout = parentActivity.findViewById<View>(R.id.search_box_layout)
        // The search box hides only when the list is empty and no filter text is typed, so it
        // stays visible while a search matches nothing.
        searchLayout.visibility = if (notesList.isEmpty() && parentActivity.findViewById<EditText>(R.id.filter_edit_text).text.isEmpty()) View.GONE else View.VISIBLE
    }


    abstract fun setEmptyViewText()

    /**
     * Only what == 1 is handled here: it hides the header loader and branches on arg1. Other what
     * values and unlisted arg1 codes go to the activity.
     */
    open fun handleUI(message: Message) {
        if (message.what == 1) {
            parentActivity.headerBar.hideProgressLoaderInUI()
            when (message.arg1) {
                533, 534 -> {
                    if (message.arg2 == 4) {
                        setListData()
                    }
                }
                547 -> {
                    // Resets every link-sharing switch to off and removes the Get link entry,
                    // collected during the loop and removed after it so the list is not changed
                    // mid-iteration.
                    var copyLink: MAMenuItem? = null
                    val menuItems = bottomMenu.menuItems as List<MAMenuItem>
                    for (menuItem in menuItems) {
                        if (menuItem.code == LINK_SHARING) {
                            menuItem.switchState = false
                        }
                        if (menuItem.code == SHARE_FEED) {
                            copyLink = menuItem
                        }
                    }
                    if (copyLink != null)
                        bottomMenu.menuItems.remove(copyLink)
                    bottomMenu.notifyData()
                    adapter!!.notifyDataSetChanged()
                }
                
                // Renamed notes and code 544 reload the list through setListData with its default
                // argument.
                542,
                544 -> {
                    
                    setListData()
                }
                // A duplicated note is new, so the list is fetched again
                543 -> {
                    // Setting isRefreshing shows the spinner but does not call the refresh
                    // listener, so onRefresh is invoked directly.
                    val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    swipeRefresh.isRefreshing = true
                    onRefresh()
                }

                else ->  parentActivity.handleUiInParent(message)

            }
        } else {
            parentActivity.handleUiInParent(message)
        }
    }
    
    @SuppressLint("ClickableViewAccessibility")
    fun search(searchKey: String) {
        if (adapter != null) {
            // The footer returns only when clearing the search on a list of at least 200 notes.
            // Every non-empty key hides it, because isClearSearch is false in that branch.
            val isClearSearch = notesList.size >= 200 && searchKey.isEmpty()
            if (isClearSearch) {
                activity?.runOnUiThread {
                    adapter!!.isFooter = true
                }
            } else {
                adapter!!.isFooter = isClearSearch
            }
            val filter = adapter!!.filter

            // Trims characters with codes up to a space from both ends. For example, "  tax "
            // moves start to 2 and end to 4, giving "tax". An empty or all-blank key ends with
            // start past end and filters on "".
            var start = 0
            var end = searchKey.length - 1

            var startFlag = false
            while (start <= end) {
                val tempChar = searchKey[if (!startFlag) start else end].code <= ' '.code

                if (!startFlag) {
                    if (!tempChar)
                        startFlag = true
                    else
                        start++
                } else {
                    if (!tempChar) {
                        break
                    } else {
                        end--
                    }
                }
            }
            filter.filter(searchKey.subSequence(start, end + 1).toString())
        }
    }

    /**
     * Called by onLoadMore to fetch the next page.
     */
    abstract fun sendRequest()

    /**
     * The cast throws ClassCastException if the host is not NotesListViewKt; everything else in
     * this class relies on parentActivity set here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        serverVersion13_2 = Utility.isServerVersion13_2(context)
        val activity = activity
        parentActivity = activity as NotesListViewKt
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout), context)
        UiUtility.setRecyclerDecoration(requireView().findViewById(R.id.noteRecycler), R.id.emptyView, activity, requireView().findViewById(R.id.swipeRefreshLayout))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        setEmptyViewText()

        requireView().findViewById<SwipeMenuRecyclerView>(R.id.noteRecycler).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notes_fragment, container, false)
    }

    /**
     * The view's tag must be a map with a "note" NoteModel and a "pos" Int; v must not be null.
     * Copy link and pin act at once, while the three-dot icon builds the bottom sheet.
     */
    override fun onClick(v: View?) {
        val map = v!!.tag as HashMap<String, Any>
        selectedNote = map["note"] as NoteModel
        val selectedPos: Int = map["pos"] as Int

        when (v.id) {
            R.id.copy_link -> {
                copyLink()
            }
            R.id.pin_it -> {
                pinOrUnpinNote(!selectedNote!!.pinned)
            }
            R.id.three_dot_icon -> {
                // Marks the row as selected and redraws only that item.
                adapter!!.selectedPosition = selectedPos
                adapter!!.notifyItemChanged(selectedPos)
                val note = selectedNote
                val menuItems = ArrayList<MAMenuItem>()
                if (note!!.pinned) {
                    val menuItem1 = MAMenuItem()
                    menuItem1.tittle = getString(R.string.str_dm_unwatch_it)
                    menuItem1.code = UNWATCH_FEED
                    menuItems.add(menuItem1)
                } else {
                    val menuItem1 = MAMenuItem()
                    menuItem1.tittle = getString(R.string.str_watch)
                    menuItem1.code = WATCH_FEED
                    menuItems.add(menuItem1)
                }
                
                // Example: an owner on a server with version 13.2, for a pinned, shareable note
                // with sharing on and a link, gets Unwatch, Link sharing, Get link, Rename,
                // Duplicate, Download PDF and Delete, in that order.
                if (serverVersion13_2) {
                    if (note.canShareNote) {
                        val msg4 = MAMenuItem()
                        msg4.tittle = getString(R.string.str_link_sharing)
                        msg4.code = LINK_SHARING
                        msg4.showSwitch(note.isLinkSharingOn)
                        menuItems.add(msg4)
                        if (note.isLinkSharingOn) {
                            val msg1 = MAMenuItem()
                            msg1.tittle = getString(R.string.str_get_link)
                            msg1.code = SHARE_FEED
                            menuItems.add(msg1)
                        }
                        
                        
                    }
                    
                    if (note.canShareNote) {
                        val msg2 = MAMenuItem()
                        msg2.tittle = getString(R.string.str_rename)
                        msg2.code = RENAME_NOTE
                        menuItems.add(msg2)
                        val msg3 = MAMenuItem()
                        msg3.tittle = getString(R.string.str_duplicate)
                        msg3.code = DUPLICATE_NOTE
                        menuItems.add(msg3)
                    }
                }

                // Download is offered unless the role equals VIEWER_NO_DOWNLOAD, compared without
                // case, and only when the note has a link.
                if (!note.user_role.equals(Constants.VIEWER_NO_DOWNLOAD, ignoreCase = true) && note.mLink.isNotEmpty()) {
                    val msg3 = MAMenuItem()
                    msg3.tittle = getString(R.string.str_download_pdf)
                    msg3.code = DOWNLOAD_PDF
                    menuItems.add(msg3)
                }

                // Delete appears only for the OWNER role.
                if (note.user_role.equals(Constants.OWNER, ignoreCase = true)) {
                    val msg4 = MAMenuItem()
                    msg4.tittle = getString(R.string.str_delete)
                    msg4.code = DELETE_NOTE
                    menuItems.add(msg4)
                }

                bottomMenu.setNote(note)
                bottomMenu.setMenuItems(menuItems)
                bottomMenu.setStateExpanded(true)
                bottomMenu.setOnCheckedChangeListener(linkSharingListener)

                bottomMenu.show(parentActivity.supportFragmentManager, "bottom")

                bottomMenu.setListener(bottomMenuClickListener)
                bottomMenu.setDismissListener(NotesDialogDismissListener(this))
            }
        }

    }

    /**
     * Unlike onClick, this expects the view's tag to be the NoteModel itself. The order values 1
     * and 2 put Get link above the watch entry.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        if (v.tag != null) {
            selectedNote = v.tag as NoteModel
            menu.setHeaderTitle(selectedNote!!.title)
            if (selectedNote!!.mLink.isNotEmpty())
                menu.add(0, SHARE_FEED, 1, getString(R.string.str_get_link))
            if (selectedNote!!.pinned) {
                menu.add(0, UNWATCH_FEED, 2, getString(R.string.str_dm_unwatch_it))
            } else {
                menu.add(0, WATCH_FEED, 2, getString(R.string.str_watch))
            }
            
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Context menu selections are passed to every fragment, so only the activity's current
        // fragment acts on one.
        if (parentActivity.currentFragment != this) {
            return super.onContextItemSelected(item)
        }

        if (selectedNote != null) {
            when (item.itemId) {
                SHARE_FEED -> copyLink()
                
                // The context menu gives explicit target states rather than toggling the note's
                // pinned flag.
                WATCH_FEED -> pinOrUnpinNote(true)
                UNWATCH_FEED -> pinOrUnpinNote(false)
            }
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Each resume refreshes the activity's filter UI and reloads the list, but only once the view
     * exists.
     */
    override fun onResume() {
        super.onResume()
        if (view != null) {
            parentActivity.updateFilterUI()
            setListData()
        }
    }

    /**
     * fileName is the local URI reported by DownloadManager; its path is wrapped in a FileProvider
     * URI so the viewer gets read permission. Any failure, such as a file outside the provider's
     * paths or no PDF app, ends in the toast.
     */
    protected fun openFile(fileName: String) {
        try {
            val photoURI = Uri.parse(fileName)
            val modifiedFileName = photoURI.path!!
            val file = File(modifiedFileName)
            var intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(FileProvider.getUriForFile(parentActivity, getString(R.string.str_file_provider_name), file), "application/pdf")

            parentActivity.isActivityPerformed = true
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            MAToast.makeText(parentActivity, "No PDF Viewer Installed", Toast.LENGTH_LONG)
        }

    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, hence
     * the flag check.
     */
    override fun onDestroy() {
        if (isDownloadReceiverRegistered) {
            parentActivity.unregisterReceiver(onDownloadComplete)
            isDownloadReceiverRegistered = false
        }
        super.onDestroy()
    }

    /**
     * Guards against repeated scroll callbacks sending the same page request more than once.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            sendRequest()
            isReqSend = true
        }
    }

}
