/*
 * Shows media gallery search results in a RecyclerView and filters them by name. The adapter keeps
 * two lists: mainDataList is the search source, a combined snapshot of the cached gallery items
 * and the recently accessed media taken at construction, and dataList holds the rows currently on
 * screen. MediaGalleryFilter narrows mainDataList, swaps the result into dataList and asks the
 * activity for a server search when a new query finds nothing locally. Each bound row wires a tap
 * that opens, streams or downloads the item, plus an overflow menu whose choices go to
 * MyMenuItemClickListener.
 */
package com.ms.engage.ui.mediagallery.search

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.ui.AccessHistoryScreen
import com.ms.engage.ui.AttachmentDownloadView
import com.ms.engage.ui.DocumentShareScreen
import com.ms.engage.ui.ImagePageViewerActivity
import com.ms.engage.ui.MediaGalleryListActivity
import com.ms.engage.ui.PostCommentListView
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.exoplyer2.StreamingView

import java.io.File
import java.util.Locale

/**
 * Adapter whose displayed rows come from dataList, which the filter replaces wholesale on each
 * search; activity is used to start screens and reach its handler, project id and server search.
 */
class MediaSearchAdapter(
    var context: Context,
    var activity: MediaGalleryListActivity,
    var dataList: ArrayList<MediaGalleryItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Created on first getFilter call and reused, so its oldConstraint and count survive between
     * searches.
     */
    private var filter: MediaGalleryFilter? = null
    /**
     * Search source for the filter; it is filled once in init, so later changes to the caches do
     * not show up in searches until a new adapter is built.
     */
    var mainDataList: ArrayList<MediaGalleryItem> = ArrayList()
    /**
     * Index into dataList used by removeAndNotify; it must be set to a valid row before that call.
     */
    var currPosition: Int = -1

    /**
     * The list is cleared first so it holds only the union, not anything added earlier.
     */
    init {
        mainDataList.clear()
        // Both cache collections are copied into new ArrayLists before KUtility.union combines
        // them, so the union works on copies rather than the live cache lists.
        mainDataList.addAll(KUtility.union(ArrayList(Cache.mainMediaGalleryItems as ArrayList<MediaGalleryItem>),
            ArrayList(RecentCache.recentlyAccessedMedia as Collection<MediaGalleryItem>)
        ))
    }

    /**
     * Lazily builds the single MediaGalleryFilter instance; the non-null assertion holds because
     * the field is set just above when it was null.
     */
    override fun getFilter(): Filter {
        if(filter == null){
            filter = MediaGalleryFilter()
        }
        return filter!!
    }

    /**
     * Counts only the filtered rows, not mainDataList.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Binds one search row; every visibility toggle below sets both states because row views are
     * recycled and would otherwise keep the previous item's badges.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is MediaView) {
            val mediaItem= dataList[position]
            holder.itemView.findViewById<TextView>(R.id.name).text = mediaItem.name

            // The subtitle joins the modified time and the size string, for example "Modified:
            // <formatted time>, 2 MB"; updatedAt must parse as a number for toLong to succeed.
            val createdItem: String =
                context.getString(R.string.str_modified) + ": " + TimeUtility.formatTimeForColleagueDateFilter(
                    mediaItem.updatedAt.toLong()
                ) + ", " + mediaItem.size
            holder.itemView.findViewById<TextView>(R.id.timeSize).text = createdItem
            processView(holder.itemView.findViewById(R.id.media_image_fixed), mediaItem)

            // Type badge: Video shows only the play icon, Presentation gets an orange "PPT" label,
            // PDF a red "PDF" label, and any other type shows neither.
            if (mediaItem.type.equals("Video", ignoreCase = true)) {
                holder.itemView.findViewById<TextView>(R.id.play_image).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.fileType).visibility = View.GONE
            } else {
                if (mediaItem!!.type.equals("Presentation", ignoreCase = true) || mediaItem.type.equals(
                        "PDF",
                        ignoreCase = true
                    )) {
                    holder.itemView.findViewById<TextView>(R.id.play_image).visibility = View.GONE

                    holder.itemView.findViewById<TextView>(R.id.fileType).visibility = View.VISIBLE
                    if (mediaItem.type.equals("Presentation", ignoreCase = true)) {
                        holder.itemView.findViewById<TextView>(R.id.fileType)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.wave_orange_color
                                )
                            )
                        holder.itemView.findViewById<TextView>(R.id.fileType).text = "PPT"
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.fileType)
                            .setBackgroundColor(ContextCompat.getColor(context, R.color.red))
                        holder.itemView.findViewById<TextView>(R.id.fileType).text = "PDF"
                    }
                } else {
                    holder.itemView.findViewById<TextView>(R.id.play_image).visibility = View.GONE

                    holder.itemView.findViewById<TextView>(R.id.fileType).visibility = View.GONE
                }
            }
            // The overflow menu is built fresh on each tap, then trimmed to what applies to this
            // item.
            holder.itemView.findViewById<TextView>(R.id.more_action_menu)
                .setOnClickListener { view ->
                    val menu: PopupMenu = PopupMenu(view.context, view)
                    val inflater: MenuInflater = menu.getMenuInflater()
                    inflater.inflate(R.menu.media_list_menu, menu.getMenu())
                    // A pinned item keeps the same pin_it action but shows the unwatch title, so
                    // the one entry toggles the state.
                    if(mediaItem.isPinned){
                        menu.getMenu().findItem(R.id.pin_it).setTitle(R.string.str_unwatch)
                    }
                    // Delete is removed only when a creator is known and differs from
                    // Engage.felixId; a null creatorID keeps delete in the menu.
                    if(mediaItem.creatorID != null){
                        if(mediaItem.creatorID != Engage.felixId){
                            menu.getMenu().removeItem(R.id.delete)
                        }
                    }
                    // Comments need a feed to open, so the entry is removed when feedID is null or
                    // empty.
                    if(mediaItem.feedID != null){
                        if((mediaItem.feedID.length == 0)){
                            menu.getMenu().removeItem(R.id.comments)
                        }
                    }else{
                        menu.getMenu().removeItem(R.id.comments)
                    }
                    // The info entry is dropped when there are no card attributes to list in its
                    // dialog.
                    if(mediaItem.cardAttributes.isNullOrEmpty()){
                        menu.getMenu().removeItem(R.id.info)
                    }
                    // The listener captures the position and item from this bind, so it acts on
                    // the row as it was when bound.
                    menu.setOnMenuItemClickListener(MyMenuItemClickListener(position, mediaItem))
                    menu.show()
                }
            // A tap records the item in the recently accessed cache first, then picks a viewer by
            // type: Image opens the page viewer, Video or Audio opens the streaming screen, and
            // anything else is opened as a file.
            holder.itemView.setOnClickListener {
                if (mediaItem != null) {
                    RecentCache.recentlyAccessedMedia.add(mediaItem)
                    if (mediaItem.type.equals("Image", ignoreCase = true)) {
                        val intent =
                            Intent(
                                activity,
                                ImagePageViewerActivity::class.java
                            )
                        intent.putExtra("fromMediaGallery", true)
                        intent.putExtra("mediaItemID", mediaItem.id)
                        activity.makeActivityPerfromed()
                        activity.startActivity(intent)
                }
                    else if(mediaItem.type.equals("Video", ignoreCase = true) || mediaItem.type.equals("Audio", ignoreCase = true)){
                        val intent = Intent(activity, StreamingView::class.java)
                        intent.putExtra("fromMediaGallery", true)
                        intent.putExtra("mediaItemID", mediaItem.id)
                        // Audio and video share the streaming screen; only the isAudio flag tells
                        // them apart.
                        if(mediaItem.type.equals("Audio", ignoreCase = true)){
                            intent.putExtra("isAudio", true)
                        }
                        intent.putExtra("url", mediaItem.downloadUrl)
                        intent.putExtra("content_type", mediaItem.contentType)
                        intent.putExtra("file_name", mediaItem.name)
                        activity.makeActivityPerfromed()
                        activity.startActivity(intent)
                    }else{
                        try {
                            // Adds an extension from the type when the name has no dot, for
                            // example name "notes" with type "DOCX" becomes "notes.docx";
                            // "report.pdf" is left unchanged.
                            val fileName = mediaItem.name + (if(mediaItem.name.contains(".")) "" else ("." + mediaItem.type.lowercase(Locale.getDefault())))
                            val urlAttachment =  mediaItem.downloadUrl
                            val fileId =   mediaItem.id
                            // A null or blank URL shows a toast and ends the tap, since neither
                            // the download nor the open path can use it.
                            if (urlAttachment == null
                                || urlAttachment.trim { it <= ' ' }.length == 0) {
                                MAToast.makeText(activity, "Attachment URL is not valid", Toast.LENGTH_SHORT)
                                return@setOnClickListener
                            }
                            // A local copy counts only if it exists and the item is not flagged as
                            // a new version, so a newer upload is downloaded again instead of
                            // opening the stale file.
                            mediaItem.isDownloaded = FileUtility.isFileExistsLocally(
                                    activity,
                                    fileName
                                ) && !mediaItem.isNewVersion
                            if (!mediaItem.isDownloaded) {
                                val downloadIntent = Intent(
                                    activity,
                                    AttachmentDownloadView::class.java
                                )
                                downloadIntent.putExtra("doc_id", fileId)
                                downloadIntent.putExtra("FROM_LINK", true)
                                activity.startActivity(downloadIntent)
                            } else {
                                // The temp folder under the docs path is emptied before the stored
                                // file is opened.
                                FileUtility.deleteTempFolderRecursive(
                                    File(
                                        activity.resources
                                            .getString(R.string.sdcard_docs_temp_path) + "/temp"
                                    )
                                )
                                activity.mHandler.post(OpenFileToastRunnable(this))
                                FileUtility.openAttachmentFromStore(
                                    fileId,
                                    fileName,
                                    urlAttachment,
                                    activity,
                                    activity.mHandler,
                                    mediaItem.contentType
                                )
                            }
                        }catch (e:Exception){e.printStackTrace()}
                    }
                }
            }

            // The pinned marker follows isPinned on every bind, so a pin change shows after the
            // row is rebound.
            if(mediaItem.isPinned){
                holder.itemView.findViewById<TextView>(R.id.pinned_view).visibility = View.VISIBLE
            }else{
                holder.itemView.findViewById<TextView>(R.id.pinned_view).visibility = View.GONE
            }
        }
    }

    /**
     * All rows use one layout, so viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.media_search_item, parent, false)
        return MediaView(v)
    }

    class MediaView(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    }

    /**
     * With a large preview, Fresco loads previewUrl as a low-resolution placeholder (added only
     * when fromUri yields a request) and then largePreviewUrl, reusing the old controller and
     * keeping the last image if loading fails.
     */
    fun processView(image: SimpleDraweeView?, item: MediaGalleryItem) {
        if(image != null){
            if(item.largePreviewUrl == null || item.largePreviewUrl.isEmpty()){
                image.setImageURI("")
            }else{
                val builder = Fresco.newDraweeControllerBuilder()
                ImageRequest.fromUri(item.previewUrl)?.let { builder.setLowResImageRequest(it) }
                val controller = builder
                    .setImageRequest(ImageRequest.fromUri(item.largePreviewUrl))
                    .setOldController(image.controller)
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .build()
                if (controller != null) {
                    image.controller = controller
                }
            }
        }
    }


    @SuppressLint("DefaultLocale")
    inner class MediaGalleryFilter : Filter() {
        /**
         * Size of the last published result; publishResults keeps the old value when a result
         * carries no list.
         */
        var count = 0
        /**
         * Previous query, starting empty so the first non-empty query with no matches triggers a
         * server search.
         */
        var oldConstraint: CharSequence? = ""
        /**
         * An empty or whitespace-only query returns all of mainDataList; otherwise names are
         * matched by lowercase substring, for example "Rep " becomes "rep" and matches "Q3
         * Report.pdf".
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterString = constraint.toString().lowercase(Locale.getDefault())

            val results = FilterResults()

            val filterKeyValueList: ArrayList<MediaGalleryItem> = ArrayList<MediaGalleryItem>()
            var value = ""

            val filterableString: String = filterString.trim { it <= ' ' }
            if (TextUtils.isEmpty(filterableString)) {
                filterKeyValueList.addAll(mainDataList)
                results.values = filterKeyValueList
                results.count = mainDataList.size
            } else {
                // Each pass builds a new list, so publishResults hands the adapter a fresh list
                // instead of mainDataList itself.
                if (!mainDataList.isEmpty()) {
                    for (i in mainDataList.indices) {
                        val leaveData: MediaGalleryItem = mainDataList[i]

                        val name = leaveData.name.lowercase(Locale.getDefault())
                        // matched against the trimmed query
                        value = filterableString.lowercase(Locale.getDefault())

                        if (name.contains(value)) {
                            filterKeyValueList.add(leaveData)
                        }
                    }
                }
                results.values = filterKeyValueList
                results.count = filterKeyValueList.size
            }
            return results
        }

        /**
         * Replaces dataList and redraws all rows, then falls back to the server only when nothing
         * matched locally.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                dataList = results.values as ArrayList<MediaGalleryItem>
                count = results.count
            }
            notifyDataSetChanged()
            // The server is asked only when the query is new: "abc" followed by "ABC " counts as
            // the same query after trimming and case folding, so no second request is made.
            if (count == 0 && oldConstraint != null && constraint.isNotEmpty()) {
                if (oldConstraint.toString().trim()
                        .equals(constraint.toString().trim(), ignoreCase = true).not() ) {
                    (activity as MediaGalleryListActivity).searchOnServer(constraint.toString().trim());
                }
            }
            oldConstraint = constraint
        }
    }

    /**
     * Sets the view's ratio from the decoded image, for example 1600 by 900 gives about 1.78.
     */
    internal fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if(imageInfo != null) {
            draweeView.setAspectRatio(
                imageInfo.width.toFloat() / imageInfo.height
            )
        }
    }

    /**
     * Handles the overflow menu choices for one item; every branch returns false.
     */
    inner class MyMenuItemClickListener(val position: Int, private val currItem: MediaGalleryItem) : PopupMenu.OnMenuItemClickListener {
        /**
         * Lets code that only receives this listener reach the enclosing adapter.
         */
        val mediaSearchAdapter: MediaSearchAdapter get() = this@MediaSearchAdapter

        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            when(menuItem.getItemId()){
                // The pin request goes to the server and the row at the captured position is
                // rebound at once.
                R.id.pin_it -> {
                    RequestUtility.sendPinGalleryItemRequest(activity, currItem, activity)
                    notifyItemChanged(position)
                }
                R.id.copy_link -> {
                    // Copies only a non-empty link, and the toast appears only when the copy call
                    // reports success.
                    if(currItem.mlink != null && currItem.mlink.isNotEmpty()){
                        if(Utility.copytext(currItem.mlink, activity)){
                            MAToast.makeText(activity,
                                context.getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT
                            )
                        }
                    }
                }
                R.id.share -> {
                    val documentListIntent = Intent(activity, DocumentShareScreen::class.java)
                    documentListIntent.putExtra("fromMediaGallery", true)
                    documentListIntent.putExtra("id", currItem.id)
                    activity.isActivityPerformed = true
                    activity.startActivity(documentListIntent)
                }
                // Comments open only for items with a feed, since the entry is removed otherwise
                // when the menu is built.
                R.id.comments -> {
                    val intent = Intent(activity, PostCommentListView::class.java)
                    intent.putExtra("feedId", currItem.feedID)
                    intent.putExtra("title", currItem.name)
                    intent.putExtra("isPostRefreshed",true)
                    intent.putExtra("projectId", activity.projectId)
                    activity.isActivityPerformed = true
                    activity.startActivity(intent)
                }
                // Builds one key and value row per attribute with a non-empty value; the dialog is
                // shown only when attributes exist, so an empty map shows nothing.
                R.id.info -> {
                    val builder = AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                    val inflater = LayoutInflater.from(context)
                    val dialogView  = inflater.inflate(R.layout.media_gallery_info_layout,null)
                    builder.setView(dialogView)
                    val materialDialog = builder.create()
                    materialDialog.setTitle(R.string.info_str)
                    if(!currItem.cardAttributes.isNullOrEmpty()){
                        for ((key, value) in currItem.cardAttributes.entries) {
                            if(value != null && value.isNotEmpty()){
                                val itemView = inflater.inflate(R.layout.media_info_item_layout,null)
                                itemView.findViewById<TextView>(R.id.key).text = key
                                itemView.findViewById<TextView>(R.id.value).text = value
                                dialogView.findViewById<LinearLayout>(R.id.keyvalue_layout).addView(itemView)
                            }
                        }
                        materialDialog.show()
                    }
                }
                R.id.access_history -> {
                    val historyListIntent = Intent(activity, AccessHistoryScreen::class.java)
                    historyListIntent.putExtra("fromMediaGallery", true)
                    historyListIntent.putExtra("id", currItem.id)
                    activity.isActivityPerformed = true
                    activity.startActivity(historyListIntent)
                }
                // Deletion waits for confirmation; the positive button hands this listener and the
                // item to DeleteMediaItemListener, and tapping outside or "no" just closes the
                // dialog.
                R.id.delete -> {
                    val builder = AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                    builder.setTitle(R.string.str_delete)
                    builder.setMessage(R.string.delete_alert_are_you_sure_you)
                    builder.setPositiveButton(context.getString(R.string.ok), DeleteMediaItemListener(this, currItem))
                    builder.setNegativeButton(context.getString(android.R.string.no)) { dialog, _ -> dialog.dismiss() }
                    builder.setCancelable(true)

                    val materialDialog = builder.create()
                    materialDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    materialDialog!!.setCanceledOnTouchOutside(true)
                    materialDialog!!.show()
                }
            }
            return false
        }

    }

    /**
     * Removes the row at currPosition from the displayed list, animates only that row away, then
     * drops the same item from the gallery cache; mainDataList is left as it is.
     */
    fun removeAndNotify(){
       val itemToRemove =  dataList.removeAt(currPosition)
        notifyItemRemoved(currPosition)
        Cache.removeMediaGallaryItem(itemToRemove)
    }

}
