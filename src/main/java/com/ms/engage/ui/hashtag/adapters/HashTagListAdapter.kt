/*
 * Shows hashtag models in a RecyclerView, with an optional trailing "fetch more" footer row, and
 * filters them by a search string. The adapter keeps two lists: hashTagsListData, a copy of the
 * constructor list taken once in init that the filter always searches, and hashTagsList, the
 * displayed list that publishResults replaces. The footer row exists only while isFooter is true,
 * and attaching it to the window asks the load-more listener for more data. Tapping an item
 * refreshes every row and then passes the clicked view, tagged with its model, to the click
 * listener.
 */
package com.ms.engage.ui.hashtag.adapters

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.hashtag.fragment.HashTagsDetailsFragment
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.OnLoadMoreListener

class HashTagListAdapter(context: HashTagsDetailsFragment, hashTagsList: ArrayList<HashtagModel>, onClickListener: View.OnClickListener, onLoadMoreListener: OnLoadMoreListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val fragment: HashTagsDetailsFragment = context
    private var hashTagsList: ArrayList<HashtagModel> = hashTagsList
    /**
     * Unfiltered source for searching, filled once in init; later changes to the displayed list
     * are not reflected here.
     */
    private lateinit var hashTagsListData: ArrayList<HashtagModel>
    lateinit var onClickListener: View.OnClickListener
    lateinit var onLoadMoreListener: OnLoadMoreListener
    private var footerVisible = false
    val context: HashTagsDetailsFragment
        get() {
            return fragment
        }

    override fun getItemCount(): Int {
        // With 10 tags and the footer visible the count is 11, and position 10 is the footer.
        return if (footerVisible) hashTagsList.size + 1 else hashTagsList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the list size is the footer, so the footer can only be the last
        // row.
        return if (position < hashTagsList.size) VIEW_ITEM else FOOTER_ITEM
    }

    var isFooter: Boolean
        get() = footerVisible
        set(status) {
            footerVisible = status
        }

    private var paddingPx = 50

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            val model = hashTagsList[position]
            val tagText:TextView = holder.itemView.findViewById(R.id.tagText)
            tagText.text = model.name
            val cardView:CardView = holder.itemView.findViewById(R.id.cardView)
            // The stored color has no leading "#"; Color.parseColor throws
            // IllegalArgumentException when the joined string is not a valid color.
            cardView.setCardBackgroundColor(Color.parseColor("#"+model.color))
            if (model.isSuper) holder.itemView.findViewById<RelativeLayout>(R.id.ivSuperTag).show() else holder.itemView.findViewById<RelativeLayout>(R.id.ivSuperTag).hide()

            // The "ALL_SUPER_TAG" entry never shows a follower count.
            if (model.id == "ALL_SUPER_TAG"){
                holder.itemView.findViewById<TextView>(R.id.tvHashTagFollowers).hide()
            }else {
                // Followers are compared as strings: "0" hides the label, "1" picks the singular
                // string, and any other value picks the plural one, each formatted with the count.
                if (model.followers == "0") {
                    holder.itemView.findViewById<TextView>(R.id.tvHashTagFollowers).hide()
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvHashTagFollowers).text = if (model.followers =="1") fragment.getString(R.string.hash_tag_follower).format(model.followers) else fragment.getString(R.string.hash_tag_followers).format(model.followers)
                    holder.itemView.findViewById<TextView>(R.id.tvHashTagFollowers).show()
                }
            }
            // The checkmark follows the fragment's selectedHashTag, so only the matching row shows
            // it after a rebind.
            if (fragment.selectedHashTag == model.id) {
                holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).show()
            } else {
                holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).hide()
            }
            // The tag lets the outer click listener read the tapped model from the view it
            // receives.
            holder.itemView.tag = model
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The checkmark shows at once, then notifyDataSetChanged rebinds every row,
                    // where it again depends on selectedHashTag; the outer listener runs last.
                    holder.itemView.findViewById<TextAwesome>(R.id.ivChecked).show()
                    notifyDataSetChanged()
                    onClickListener.onClick(v)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == FOOTER_ITEM) {
            viewHolder = FooterHolder(LayoutInflater.from(fragment.context).inflate(R.layout.old_feeds_footer_layout, parent, false))
        } else {
            viewHolder = ItemViewHolder(LayoutInflater.from(fragment.context).inflate(R.layout.hash_tag_followed_by_me_item, parent, false))
        }
        return viewHolder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            // Runs each time the footer is attached, so scrolling it out and back into view
            // requests another page.
            onLoadMoreListener.onLoadMore()
        }
    }

    inner class FooterHolder(it: View): RecyclerView.ViewHolder(it) {
        init {
            val oldfeed_id = it.findViewById<TextView>(R.id.old_feeds_id)
            // context here is the fragment, so the label uses the fragment's resources.
            oldfeed_id.text = context.getString(R.string.fetch_more)
        }
    }

    class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    private var hashTagFilter: HashTagFilter? = null

    // Lazily creates the filter used to search the hash tags
    val filter: Filter?
        get() {
            // Created once and reused, so count and oldConstraint carry over between searches.
            if (hashTagFilter == null) hashTagFilter = HashTagFilter()
            return hashTagFilter
        }
    inner class HashTagFilter : Filter() {
        var count = 0
        var oldConstraint: CharSequence? = ""

        @SuppressLint("DefaultLocale")
        protected override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterString = constraint.toString().toLowerCase()
            val results = FilterResults()
            val models: MutableList<HashtagModel> = ArrayList()
            // The loop trims characters at or below ' ': stpos moves past leading ones, then len
            // moves back past trailing ones. For "  ab " stpos ends at 2 and len at 3, giving
            // "ab"; an all-blank input leaves stpos past len and an empty result.
            var len = filterString.length - 1
            var stpos = 0
            var startAlphaDigit = false
            // Trim leading and trailing white space characters.
            while (stpos <= len) {
                val str = filterString[if (!startAlphaDigit) stpos else len]
                if (!startAlphaDigit) {
                    // Checking first occurrence of white space character.
                    if (str > ' ') startAlphaDigit = true else stpos++
                } else {
                    // Checking last occurrence of white space character.
                    if (str > ' ') break
                    len--
                }
            }
            val toSearch = filterString.subSequence(stpos, len + 1).toString()
            // check against found model names
            if (!TextUtils.isEmpty(toSearch)) {
                if (hashTagsListData.isNotEmpty()) {
                    hashTagsListData.forEach {
                        // Case-insensitive substring match on the name, lowercased in the default
                        // locale like the query.
                        if(it.name.toLowerCase().contains(toSearch))
                            models.add(it)
                    }
                }
                results.values = models
                results.count = models.size
            } else {
                models.addAll(hashTagsListData)
                results.values = models
                results.count = hashTagsListData.size
            }
            return results
        }

        protected override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                // Replaces the displayed list with the filter's new ArrayList; the cast holds
                // because performFiltering always builds an ArrayList.
                hashTagsList = results.values as ArrayList<HashtagModel>
                count = results.count
                // With no matches the footer is hidden, so an empty result does not trigger load
                // more.
                if (count == 0) isFooter = false
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }

    }

    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }

    init {
        this.hashTagsList = hashTagsList
        this.onClickListener = onClickListener
        this.onLoadMoreListener = onLoadMoreListener
        // Turns the 50 dp default into pixels for the fragment's display.
        paddingPx = UiUtility.dpToPx(context.context, paddingPx.toFloat())
        // A separate copy keeps the search source unchanged when publishResults swaps the
        // displayed list.
        hashTagsListData = ArrayList()
        hashTagsListData.addAll(hashTagsList)
    }
}
