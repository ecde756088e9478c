/*
 * Shows hashtags in a RecyclerView, marks those whose ids are in selectedArrayList, and can add a
 * footer row that asks for more items when it is attached. Two lists are kept: hashTagsList is
 * what is displayed, and hashTagsListData is the source that HashTagFilter searches. Filtering
 * runs through Android's Filter and replaces hashTagsList with the matches. When a changed query
 * has few local matches, a server search is sent through RequestUtility with
 * cacheModifiedListener. Incoming results go through setFilteredList, which shows them and adds
 * them to the source. Taps are reported to mediaHashtagClickListener along with the tag's checked
 * state at the time of the tap.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.cardview.widget.CardView

import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.OnLoadMoreListener

import ms.imfusion.comm.ICacheModifiedListener

import java.util.Locale

/**
 * context is the hosting fragment: its context property is used to inflate views and make
 * requests, and its getString resolves the text resources.
 */
class MediaHashtagAdapter(
    val context: MediaHashtagsFragment,
    private var hashTagsList: ArrayList<HashtagModel>,
    var selectedArrayList: ArrayList<String>,
    var cacheModifiedListener: ICacheModifiedListener,
    var mediaHashtagClickListener: OnMediaHashtagClickListener?,
    var onLoadMoreListener: OnLoadMoreListener
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }

    private var itemMarginPx =
        UiUtility.dpToPx(context.context, 50f)
    /**
     * When true, getItemCount adds one footer slot after the tags; publishResults sets it to false
     * when a filter returns no items.
     */
    var isFooter = false
    var hashTagsListData : ArrayList<HashtagModel> = ArrayList()
    /**
     * The source is copied at construction, and addToSource adds any new items to it.
     */
    init {
        hashTagsListData.addAll(hashTagsList)
    }
    private var hashTagFilter: HashTagFilter? = null

    /**
     * One filter is made on first use and kept, so its oldConstraint carries over between queries.
     */
    val filter: HashTagFilter?
        get() {
            if (hashTagFilter == null) hashTagFilter = HashTagFilter()
            return hashTagFilter
        }


    override fun getItemCount(): Int {
        // For example, 10 tags with the footer on gives 11 items, and position 10 is the footer.
        return if (isFooter)
           hashTagsList.size+1 else hashTagsList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the tag count is the footer, which matches the extra slot
        // counted in getItemCount.
        return if (position < hashTagsList.size)
            VIEW_ITEM
        else
            FOOTER_ITEM
    }

    /* Create New Views (invoked by the layout manager) */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val holder: ItemViewHolder
        // The footer reuses the old feeds footer layout, and FooterHolder sets its label.
        if (viewType == FOOTER_ITEM) {
            val view = LayoutInflater.from(
                context.context
            ).inflate(R.layout.old_feeds_footer_layout, parent, false)
            return FooterHolder(view)
        } else {
            val view = LayoutInflater.from(
                context.context
            ).inflate(R.layout.hash_tag_followed_by_me_item, parent, false)
            holder = ItemViewHolder(view)
        }

        return holder
    }

    /* Replace the contents of a view (invoked by the layout manager) */
    override fun onBindViewHolder(
        holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is ItemViewHolder) {
            val model = hashTagsList[position]

            holder.itemView.findViewById<android.widget.TextView>(R.id.tagText).text = model.name
            // model.color must be hex digits without '#'; Color.parseColor throws
            // IllegalArgumentException if the result is not a valid color.
            holder.itemView.findViewById<CardView>(R.id.cardView).setCardBackgroundColor(
                Color.parseColor("#" + model.color)
            )

            if (model.isSuper) {
                holder.itemView.findViewById<android.widget.RelativeLayout>(R.id.ivSuperTag).show()
            } else {
                holder.itemView.findViewById<android.widget.RelativeLayout>(R.id.ivSuperTag).hide()
            }

            // The ALL_SUPER_TAG entry never shows a follower count.
            if (model.id == "ALL_SUPER_TAG") {
                holder.itemView.findViewById<android.widget.TextView>(R.id.tvHashTagFollowers).hide()
            } else {
                // followers is a string: empty or "0" hides the label, "1" uses the singular
                // resource, and any other value uses the plural, so "5" formats hash_tag_followers
                // with 5.
                if (model.followers != "" && model.followers != "0") {
                    holder.itemView.findViewById<android.widget.TextView>(R.id.tvHashTagFollowers).text =
                        if (model.followers == "1") {
                            String.format(context.getString(R.string.hash_tag_follower), model.followers)
                        } else {
                            String.format(context.getString(R.string.hash_tag_followers), model.followers)
                        }

                    holder.itemView.findViewById<android.widget.TextView>(R.id.tvHashTagFollowers).show()
                } else {
                    holder.itemView.findViewById<android.widget.TextView>(R.id.tvHashTagFollowers).hide()
                }
            }

            // The check mark is rebuilt from the ids on every bind, so a recycled view cannot keep
            // another tag's state.
            if (selectedArrayList.contains(model.id)) {
                holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).show()
            } else {
                holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).hide()
            }

            // The view's tag holds the bound model, so code that has only the view can read it.
            holder.itemView.tag = model

            holder.itemView.setOnClickListener {
                // The visible check mark decides the toggle: if it is hidden, the tap selects and
                // passes false; if it is shown, the tap deselects and passes true.
                // selectedArrayList is left for the listener to update.
                if (!holder.itemView.findViewById<android.widget.TextView>(R.id.ivChecked).isShown) {
                    holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).show()
                    mediaHashtagClickListener?.mediaHashtagItemClick(position,model,false)
                } else {
                    holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).hide()
                    mediaHashtagClickListener?.mediaHashtagItemClick(position, model,true)
                }
            }
        }

    }

    inner class HashTagFilter : Filter() {
        /**
         * This is the last published query. It starts empty, so the first non-empty query counts
         * as changed.
         */
        var oldConstraint: CharSequence? = ""
        /**
         * This is the size of the last published result set.
         */
        var count : Int = 0

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
            // performFiltering runs on the Filter's worker thread, and publishResults later runs
            // on the UI thread.
            val charString = constraint.toString().lowercase(Locale.getDefault())
            val filterResults = Filter.FilterResults()
            val filterList = ArrayList<HashtagModel>()

            var value = charString
            var startIndex = 0
            var endIndex = value.length - 1
            var startIndexFound = false
            // Characters at or below space are trimmed from both ends. For "  ab ", startIndex
            // stops at 2 and endIndex at 3, which leaves "ab".
            while (startIndex <= endIndex) {
                val index = if (startIndexFound) endIndex else startIndex
                val match = value[index] <= ' '
                if (!startIndexFound) {
                    if (!match) startIndexFound = true else startIndex++
                } else {
                    if (!match) break else endIndex--
                }
            }
            // The trimmed value only decides whether the query is empty; the match below uses
            // charString.
            value = value.subSequence(startIndex, endIndex + 1).toString()

            if (!TextUtils.isEmpty(value)){
                if (hashTagsListData.isNotEmpty()) {
                    for (index in hashTagsListData.indices) {
                        val hastTagName = hashTagsListData[index]
                        // This is a case-insensitive substring match on the name, so "art" matches
                        // both "Smart" and "Artwork".
                        if (hastTagName.name.lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))) {
                            filterList.add(hastTagName)
                        }
                    }
                }
                filterResults.values = filterList
                filterResults.count = filterList.size
            }else{

                // An empty or blank query returns a copy of the whole source.
                filterList.addAll(hashTagsListData)
                filterResults.values = filterList
                filterResults.count = hashTagsListData.size
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
            if (results.values != null) {
                // The displayed list becomes the filter's new list, while hashTagsListData keeps
                // the full source.
                hashTagsList = results.values as ArrayList<HashtagModel>
                count = results.count
                if (count == 0) {
                    isFooter = false
                }
            }
            // A non-empty query with three or fewer matches sends a server search, but only if its
            // trimmed text differs from the previous query. Repeating the same query sends
            // nothing.
            if ((results.count <= 3) && oldConstraint != null && constraint.isNotEmpty()) {
                val oldStr = oldConstraint!!.trim()
                val newStr = constraint.toString().trim()
                if (oldStr != newStr) {
                    RequestUtility.sendSearchHashTagsRequest(
                        constraint.toString(),
                        cacheModifiedListener,
                        context.context
                    )
                }
            }

            notifyDataSetChanged()
            // The query is stored after the comparison, so the next call compares against it.
            oldConstraint = constraint
        }

    }

    override fun onViewAttachedToWindow(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        //when last item reached
        if (holder is FooterHolder) {
            onLoadMoreListener.onLoadMore()
        }
    }

    class ItemViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    inner class FooterHolder(it: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(it) {

        init {
            itemView.findViewById<android.widget.TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetch_more)
        }
    }

    /**
     * This returns the current filter without creating one, so it is null until filter or
     * getFilter has been called.
     */
    fun getHashTagFilter(): HashTagFilter? {
        return hashTagFilter
    }
    fun setFilter(hashTagFilter: HashTagFilter?) {
        this.hashTagFilter = hashTagFilter
    }

    /**
     * Like the filter property, this creates the filter once and then reuses it.
     */
    fun getFilter(): Filter? {
        if (hashTagFilter == null) {
            hashTagFilter = HashTagFilter()
        }
        return hashTagFilter
    }
    fun setFilteredList(filterHashTagsList: ArrayList<HashtagModel>) {
        // The displayed list is refilled in place, and the new items are merged into the source so
        // that later local filtering finds them.
        this.hashTagsList.clear()
        this.hashTagsList.addAll(filterHashTagsList)
        addToSource(filterHashTagsList)
        notifyDataSetChanged()

    }

    /**
     * Adds the items hashTagsListData does not hold yet, so later pages and search results are
     * searched too.
     */
    fun addToSource(list: List<HashtagModel>) {
        for (tag in list) {
            if (hashTagsListData.none { it.id == tag.id }) hashTagsListData.add(tag)
        }
    }
}
