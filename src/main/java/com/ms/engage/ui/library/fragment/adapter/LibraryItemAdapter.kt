/*
 * Shows library items in a RecyclerView, each with an optional icon, an HTML title and
 * description, and an overflow menu, followed by an optional footer row that asks for more data
 * when it comes on screen. The visible rows come from dataList, while libItemListData holds a copy
 * taken only in init that the name filter searches. When the filter publishes, it replaces
 * dataList and refreshes the whole list. Menu actions copy an item's link, open its tracker
 * submissions, or replay a tap on the row through the shared click listener.
 */
package com.ms.engage.ui.library.fragment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.model.LibraryItemModel
import com.ms.engage.ui.learns.adapters.MenuUtils
import com.ms.engage.ui.library.TrackerSubmissionScreen
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

class LibraryItemAdapter(
    var dataList: ArrayList<LibraryItemModel>,
    var context: Context,
    var listener: View.OnClickListener,
    private var iconPropertyEnable: Boolean,
    private val onLoadMoreListener: OnLoadMoreListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnCreateContextMenuListener {
    /**
     * View type codes; getItemViewType returns FOOTER_ITEM for any position past the data rows.
     */
    companion object{
        const val VIEW_ITEM:Int=1
        const val FOOTER_ITEM:Int=2
    }
    private var privateFilter : LibraryFilter?=null
    /**
     * When true, getItemCount reports one extra row for the load-more footer.
     */
    var isFooter = false
    /**
     * The initial value is always replaced in init by 27dp converted to pixels for the current
     * display.
     */
    var fontSize = 25.0
    var photoShape: Int
    /**
     * The filter searches this unfiltered copy, so filtering never loses items; it is filled only
     * in init, from the list passed to the constructor.
     */
    var libItemListData: ArrayList<LibraryItemModel>

    /**
     * The copy is a separate list, so later reassignments of dataList by the filter do not change
     * it.
     */
    init {
        fontSize = UiUtility.dpToPx(context, 27.0f).toDouble()
        photoShape = Utility.getPhotoShape(context)
        libItemListData = ArrayList()
        libItemListData.clear()
        libItemListData.addAll(dataList)
    }

    /**
     * Creates one filter and reuses it, so its oldConstraint and count survive between filter
     * calls.
     */
    fun getFilter() : Filter? {
        if (privateFilter == null) {
            privateFilter = LibraryFilter()
        }
        return privateFilter
    }

    /**
     * With 5 items and isFooter set, this returns 6; position 5 then maps to FOOTER_ITEM.
     */
    override fun getItemCount(): Int {
        return if (isFooter) dataList.size + 1 else dataList.size
    }
    override fun getItemViewType(position: Int): Int {
        return if (position < dataList.size) {
            VIEW_ITEM
        } else FOOTER_ITEM
    }

    /**
     * Only item rows are bound here; the footer's text is set once when its holder is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == VIEW_ITEM) {
            val obj = holder as LibraryItem
            val hashpMap = dataList[position]
            // Every branch sets the icon's visibility or image explicitly, because recycled rows
            // keep whatever state the previous item left.
            if (iconPropertyEnable) {
                obj.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).show()
                if (hashpMap.iconProperty.isNotEmpty()) {
                    try {
                        // The icon property is read as colour, colon, icon text: "#3366FF:abc"
                        // gives colour "#3366FF" and text "abc". A value with no colon or an
                        // unparseable colour throws, and the catch below handles it.
                        val arrayIcon = hashpMap.iconProperty.split(":").toTypedArray()
                        val color = arrayIcon[0]
                        val icon = arrayIcon[1]

                        obj.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
                            .setImageDrawable(
                                TextDrawable.createDrawable(
                                    context, icon, fontSize, Color.parseColor(color), 150,
                                    Color.parseColor("#FFFFFF"), photoShape, true
                                )
                            )

                    } catch (e: Exception) {
                        // A malformed icon property clears the icon
                        obj.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
                            .setImageDrawable(null)
                    }
                } else {
                    // Without an icon property, the image is loaded from the item's URL.
                    obj.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
                        .setImageURI(hashpMap.imageUrl)
                }
            } else {
                obj.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).hide()
            }

            // Tagging the container with the model lets the shared click listener find which item
            // was tapped.
            obj.itemView.findViewById<RelativeLayout>(R.id.itemContainer).tag = hashpMap

            obj.itemView.findViewById<TextView>(R.id.title).text =KUtility.fromHtml(hashpMap.name)
            // An empty description hides the view; otherwise it is shown again in case a recycled
            // row had hidden it.
            if (hashpMap.description.isEmpty()) {
                obj.itemView.findViewById<TextView>(R.id.description).hide()
            } else {
                obj.itemView.findViewById<TextView>(R.id.description).text =  KUtility.fromHtml(hashpMap.description)
                obj.itemView.findViewById<TextView>(R.id.description).show()
            }
            obj.itemView.findViewById<RelativeLayout>(R.id.itemContainer)
                .setOnClickListener(listener)
            // The overflow icon appears only for items that have a link or are of tracker type.
            if (hashpMap.mLink.isEmpty() && "TrackerView" != hashpMap.type) {
                obj.itemView.findViewById<TextView>(R.id.rightIcon).hide()
            } else {
                obj.itemView.findViewById<TextView>(R.id.rightIcon).show()
                obj.itemView.findViewById<TextView>(R.id.rightIcon)
                    .setOnClickListener {
                        // A fresh popup is built on each tap, so the menu's visibility changes
                        // never carry over between items.
                        val popup = PopupMenu(it.context, it,Gravity.END)
                        popup.menuInflater.inflate(R.menu.todo_details_menu, popup.menu)
                        // The delete_todo entry is reused as the get-link action, retitled, and
                        // hidden when the item has no link.
                        val menu1 = popup.menu.findItem(R.id.delete_todo)
                        if (hashpMap.mLink.isNotEmpty()) {
                            menu1.setTitle(R.string.str_get_link)
                            menu1.isVisible = true
                        } else {
                            menu1.isVisible = false
                        }
                        // Tracker items also reveal the submissions entry and the openFrom entry.
                        if ("TrackerView" == hashpMap.type) {
                            val menuItem =
                                popup.menu.findItem(R.id.viewUrSubmissions)
                            menuItem.isVisible = true
                            MenuUtils.setItemVisible(
                                popup.menu,
                                R.id.openFrom,
                                "openFrom",
                                true
                            )
                        }
                        // The row container is passed in so the openFrom action can replay a tap
                        // on it.
                        popup.setOnMenuItemClickListener(
                            MyMenuItemClickListener(
                                context,
                                hashpMap,
                                obj.itemView.findViewById(R.id.itemContainer)
                            )
                        )
                        popup.show()

                    }

            }
        }

    }


    /**
     * Sets the footer label once at creation; onBindViewHolder does nothing for footer rows.
     */
    inner class FooterHolder(it: View) : RecyclerView.ViewHolder(it) {
        init {
            it.findViewById<TextView>(R.id.old_feeds_id).text =
                context.getString(R.string.fetch_more)
        }
    }

    /**
     * Handles the overflow menu choices for one item, using the model and row captured when the
     * popup was built.
     */
    inner class MyMenuItemClickListener(
        private val context: Context,
        private val model: LibraryItemModel,
        private val itemContainer: RelativeLayout
    ) : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                // Copies the link to the clipboard and builds the confirmation toast only when the
                // copy reports success.
                R.id.delete_todo -> if (model.mLink.isNotEmpty()) {
                    val status: Boolean = Utility.copytext(model.mLink, context)
                    if (status)
                        MAToast.makeText(
                            context,
                            context.getString(R.string.copy_to_clipboard),
                            Toast.LENGTH_SHORT
                        )

                }

                // Opens the submissions screen, passing the item's linkID as "link_id".
                R.id.viewUrSubmissions -> {
                    val intent = Intent(context, TrackerSubmissionScreen::class.java)
                    intent.putExtra("link_id", model.linkID)
                    context.startActivity(intent)
                }

                // Triggers the same click listener as tapping the row itself.
                R.id.openFrom -> {
                    itemContainer.performClick()
                }
            }
            return false
        }

    }

    /**
     * Adds a single get-link entry whose item id is the clicked view's id; v must not be null
     * here.
     */
    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        menu?.run {
            menu.add(0, v!!.id, 0, context.getString(R.string.str_get_link))
        }
    }

    /**
     * Makes the description visible and sets the overflow glyph once per holder; binding then
     * hides the description where needed.
     */
    inner class LibraryItem(it: View) : RecyclerView.ViewHolder(it) {
        init {
            it.findViewById<TextView>(R.id.description).show()
            it.findViewById<TextView>(R.id.rightIcon).setText(R.string.far_fa_ellipsis_v)
        }
    }
    /**
     * The footer and item rows use different layouts, chosen by the code from getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == FOOTER_ITEM) {
            val fullLayoutView: View =
                LayoutInflater.from(this.context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            FooterHolder(
                it = fullLayoutView
            )
        } else {
            LibraryItem(
                it = LayoutInflater.from(context).inflate(R.layout.library_item, parent, false)
            )
        }
    }
    /**
     * Each time the footer is attached, onLoadMore fires, including when it scrolls out of view
     * and back in.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            onLoadMoreListener.onLoadMore()
        }
    }

    /**
     * Matches the lowercased, trimmed query as a substring of each item's lowercased name.
     */
    inner class LibraryFilter: Filter() {
        /**
         * Both fields are only recorded in publishResults; nothing in the adapter reads them.
         */
        var oldConstraint: CharSequence? = ""
        var count: Int = 0

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {

            val filterString = constraint.toString().lowercase(Locale.getDefault())
            val results = FilterResults()
            val interestNames = java.util.ArrayList<LibraryItemModel>()
            // Trims characters at or below a space from both ends. For "  ab ", start moves to 2
            // and end to 3, giving "ab". A query of only spaces leaves start past end, so the
            // pattern becomes empty.
            var start = 0
            var end = filterString.length - 1
            var foundSpace = false

            while (start <= end) {
                val currentChar = if (!foundSpace) filterString[start] else filterString[end]

                if (currentChar.code <= ' '.code) {
                    if (!foundSpace) {
                        start++
                    } else {
                        end--
                    }
                } else {
                    if (!foundSpace) {
                        foundSpace = true
                    } else {
                        break
                    }
                }
            }

            // Trimmed filter text
            val filterPattern = filterString.subSequence(start, end + 1).toString()

            // An empty pattern returns every stored item.
            if (!TextUtils.isEmpty(filterPattern)) {
                if (libItemListData.isNotEmpty()) {
                    val mList = libItemListData.size
                    for (i in 0 until mList) {
                        val item = libItemListData[i]
                        if (item.name.lowercase(Locale.getDefault()).contains(filterPattern.lowercase(Locale.getDefault()))){
                            interestNames.add(item)
                        }
                    }
                }
                results.values = interestNames
                results.count = interestNames.size
            } else {
                // A new list is returned even when nothing is filtered out, so dataList never
                // shares the same list object as libItemListData.
                interestNames.addAll(libItemListData)
                results.values = interestNames
                results.count = libItemListData.size
            }

            return results
        }

        /**
         * Filter calls this on the UI thread after performFiltering finishes on a worker thread;
         * the result becomes the displayed list and every row is redrawn.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                val filterList = results.values as ArrayList<LibraryItemModel>
                dataList = filterList
                count = results.count
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }

    }

}
