/*
 * Shows a list of Post items as wiki rows in a RecyclerView, with an optional extra footer row at
 * the end that asks for more items and a name filter. The constructor and setData copy the posts
 * into wikiList, which is what gets shown, and into preSearchList, which is the full set the
 * filter searches. PostFilter builds a new list from preSearchList and swaps it in as wikiList.
 * onBindViewHolder fills post rows, and when it binds the footer it uses the scroll position to
 * either hide the footer or call onLoadMore. isFooter, selectedPosition and the dp paddings are
 * shared by binding, filtering and the holders.
 */
package com.ms.engage.ui.wikis

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.FacebookSdk
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.Locale

class WikiAdapter(list: ArrayList<Post>, var context: Context, var listener: View.OnClickListener, var onLoadMoreListener: OnLoadMoreListener, private var wikiRecycler: EmptyRecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Rows now on screen. A filter replaces this reference with its result list, so it can differ
     * from preSearchList.
     */
    var wikiList = ArrayList<Post>()

    /**
     * -1 marks no row; a post row whose position equals this value gets the active arrow image.
     */
    private var selectedPosition = -1
    private var postFilter: PostFilter? = null

    val selectedPost = HashMap<Any, Any>()
    /**
     * Unfiltered posts that every filter pass searches; only the constructor and setData refill
     * it.
     */
    var preSearchList: ArrayList<Post> = ArrayList()
    /**
     * Pixel paddings filled in by each PostHolder init, so they stay 0 until the first post holder
     * exists.
     */
    var dp10 = 0
    var dp5 = 0
    var dp2 = 0

    /**
     * Compared with Constants.ALL_WIKIS_ID when binding and with "0" in init.
     */
    var wikisId: String? = "0"

    /**
     * When true, getItemCount adds one row at index wikiList.size, which becomes the footer.
     */
    var isFooter = false
    fun setLoading(loading: Boolean) {

    }

    /**
     * Created on first use, then the same filter is reused.
     */
    override fun getFilter(): Filter {
        if (postFilter == null) {
            postFilter = PostFilter()
        }
        return postFilter!!
    }

    inner class PostFilter : Filter() {
        internal var oldConstraint: CharSequence = ""
        /**
         * Last result count; it is kept when results carry no values, and it decides isFooter in
         * publishResults.
         */
        internal var count = 0

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            var constraint = constraint
            constraint = constraint?.toString()?.lowercase(Locale.getDefault()) ?: ""
            val oReturn = FilterResults()

            val results = ArrayList<Post>()

            // Moves st forward past leading characters <= ' ' and then end back past trailing
            // ones. For example, "  ab " gives st = 2 and end = 3, so finalConstraint is "ab".
            var st = 0
            var end = constraint.length - 1

            // Skip whitespace at both ends to test whether the query is blank
            var trimmed = false
            while (st <= end) {
                val nosJoin: Boolean = if (trimmed == false) {
                    constraint[st] <= ' '
                } else {
                    constraint[end] <= ' '
                }
                if (trimmed == false) {
                    if (nosJoin == false) {
                        trimmed = true
                    } else {
                        st++
                    }
                } else {
                    if (nosJoin == false) {
                        break
                    }
                    end--
                }
            }
            val finalConstraint = constraint.subSequence(st, end + 1).toString()

            // A blank query restores the whole preSearchList.
            if (TextUtils.isEmpty(finalConstraint)) {
                var c = 0
                val size = preSearchList.size
                while (c < size) {
                    results.add(preSearchList[c])
                    c++
                }
                oReturn.values = results
                oReturn.count = results.size
            } else {
                if (preSearchList.isNotEmpty()) {
                    var c = 0
                    val size = preSearchList.size
                    var post: Post
                    while (c < size) {
                        post = preSearchList[c]

                        // A post matches when any space-separated word of its lowercased name
                        // contains the query, or the whole name does. The break adds each post
                        // only once, e.g. "team handbook" with "hand" is added at the word
                        // "handbook".
                        val stringToEdit = post.name.lowercase(Locale.getDefault())
                        val na = stringToEdit.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        for (s in na) {

                            if (s.startsWith(finalConstraint, ignoreCase = true) || s.equals(finalConstraint, ignoreCase = true) || s.contains(finalConstraint, ignoreCase = true) || stringToEdit.contains(finalConstraint)) {
                                results.add(post)
                                break
                            }
                        }
                        c++
                    }
                }

                oReturn.values = results
                oReturn.count = results.size
            }
            return oReturn
        }

        /**
         * Runs on the main thread. The footer shows only when at least 20 rows are listed and
         * count is not 0: 25 matches show it, 19 do not.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            val values = results.values
            if (values != null) {
                wikiList = results.values as ArrayList<Post>
                count = results.count
            }
            isFooter = !(count == 0 || wikiList.size < 20)
            notifyDataSetChanged()
            oldConstraint = constraint
        }

    }

    /**
     * Valid only below wikiList.size; the footer position has no Post.
     */
    fun getItem(position: Int): Post {
        return wikiList[position]
    }

    /**
     * Ids are positions, so the same post gets a new id after filtering.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        var size = wikiList.size
        if (isFooter) size += 1
        return size
    }

    /**
     * Position wikiList.size exists only when isFooter added the extra row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == wikiList.size) Footer else Item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val layoutInflater = LayoutInflater.from(context)
        if (viewType == Item) {
            val v = layoutInflater.inflate(R.layout.posts_item, parent, false)
            viewHolder = PostHolder(v)
        } else {
            val viewFooter = layoutInflater.inflate(R.layout.old_feeds_footer_layout, parent, false)
            viewHolder = FooterHolder(viewFooter)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolderType = holder.itemViewType
        if (viewHolderType == Item) {
            // Holders are recycled, so each branch sets visibility and images again for the post
            // it binds.
            val viewHolder = holder as PostHolder
            val post = wikiList.get(position)
            viewHolder.itemView.findViewById<TextView>(R.id.post_title).text = post.name
            if (post.updatedAt != null) {
                // updatedAt is parsed with toLong, so it must hold a number.
                val timeText = context.getString(R.string.str_modified) + " " + TimeUtility.formatActiveAtTime(post.updatedAt!!.toLong(), false)
                viewHolder.itemView.findViewById<TextView>(R.id.post_created_at).text = timeText
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.post_created_at).text = ""
            }

            // Posts of type 5 get the arrow image, no click listener on the action button and no
            // time or sub-wiki count. The icon depends on whether the all-wikis id is shown: with
            // that id they get the sub-wiki image, otherwise the folder glyph.
            if (post.type == 5) {
                if (wikisId.equals(Constants.ALL_WIKIS_ID, ignoreCase = true)) {
                    viewHolder.itemView.findViewById<View>(R.id.wiki_logo).visibility = View.VISIBLE
                    (viewHolder.itemView.findViewById<View>(R.id.wiki_logo) as ImageView).setImageResource(R.drawable.sub_wiki_icon)
                    viewHolder.itemView.findViewById<TextAwesome>(R.id.folder_img).visibility = View.GONE
                } else {
                    viewHolder.itemView.findViewById<View>(R.id.wiki_logo).visibility = View.INVISIBLE
                    viewHolder.itemView.findViewById<TextAwesome>(R.id.folder_img).visibility = View.VISIBLE
                    // With the boolean resource flag set, the glyph is only tinted with the theme
                    // color; otherwise its text is set to the briefcase glyph.
                    if (context.resources.getBoolean(R.bool.isYMCAApp)) {
                        viewHolder.itemView.findViewById<TextAwesome>(R.id.folder_img).setTextColor(ContextCompat.getColor(context, R.color.theme_color))
                    } else {
                        viewHolder.itemView.findViewById<TextAwesome>(R.id.folder_img).setText(R.string.fa_briefcase)
                    }
                }
                viewHolder.itemView.findViewById<ImageView>(R.id.more_action_wiki).setOnClickListener(null)
                viewHolder.itemView.findViewById<ImageView>(R.id.more_action_wiki).setImageResource(R.drawable.right_drawer_arrow)
                viewHolder.itemView.findViewById<TextView>(R.id.post_created_at).visibility = View.GONE
                viewHolder.itemView.findViewById<TextView>(R.id.sub_wiki_count).visibility = View.GONE
                viewHolder.itemView.findViewById<TextView>(R.id.dot_txt).visibility = View.GONE

                viewHolder.itemView.findViewById<TextView>(R.id.post_title).setPadding(0, dp10, 0, 0)
                viewHolder.itemView.findViewById<ImageView>(R.id.more_action_wiki).setPadding(dp5, dp5, 0, dp5)
            } else {
                viewHolder.itemView.findViewById<View>(R.id.wiki_logo).visibility = View.VISIBLE
                (viewHolder.itemView.findViewById<View>(R.id.wiki_logo) as ImageView).setImageResource(R.drawable.wikis_icon)
                viewHolder.itemView.findViewById<TextAwesome>(R.id.folder_img).visibility = View.INVISIBLE
                viewHolder.itemView.findViewById<ImageView>(R.id.more_action_wiki).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(R.id.post_created_at).visibility = View.VISIBLE

                viewHolder.itemView.findViewById<TextView>(R.id.post_title).setPadding(0, 0, 0, dp2)

                viewHolder.itemView.findViewById<ImageView>(R.id.more_action_wiki).setOnClickListener(listener)
                viewHolder.itemView.findViewById<ImageView>(R.id.more_action_wiki).setPadding(dp2, dp2, dp2, dp2)
                // The tag lets the shared listener tell which row's action button was tapped; the
                // selection highlight compares the same position.
                viewHolder.itemView.findViewById<ImageView>(R.id.more_action_wiki).tag = position
                if (selectedPosition == position) {
                    viewHolder.itemView.findViewById<ImageView>(R.id.more_action_wiki).setImageResource(R.drawable.down_arrow_active)
                } else {
                    viewHolder.itemView.findViewById<ImageView>(R.id.more_action_wiki).setImageResource(R.drawable.down_arrow)
                }

                viewHolder.itemView.findViewById<CheckBox>(R.id.checkBox).visibility = View.GONE
                viewHolder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = false

                // One child uses the singular string, e.g. 3 children show "3 " plus the plural
                // string.
                if (post.children_count == 0) {
                    viewHolder.itemView.findViewById<TextView>(R.id.sub_wiki_count).visibility = View.GONE
                    viewHolder.itemView.findViewById<TextView>(R.id.dot_txt).visibility = View.GONE
                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.sub_wiki_count).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.dot_txt).visibility = View.VISIBLE
                    val subWiki = if (post.children_count == 1) {
                        context.getString(R.string.subwiki)
                    } else {
                        context.getString(R.string.subwikis)
                    }
                    val text = post.children_count.toString() + " " + subWiki
                    viewHolder.itemView.findViewById<TextView>(R.id.sub_wiki_count).text = text
                }
            }
            // The container carries the Post itself, so the shared listener can read it from the
            // tapped view.
            viewHolder.itemView.findViewById<RelativeLayout>(R.id.post_container).tag = post
            viewHolder.itemView.findViewById<RelativeLayout>(R.id.post_container).setOnClickListener(listener)
        } else {
            // Footer binding. The no-argument Handler uses the current thread's looper, and this
            // runs on the main thread.
            val layoutManager = wikiRecycler.layoutManager as LinearLayoutManager
            if (wikiList.size == 0)
                return
            // If the last fully visible post is at the end of the list, there is nothing more to
            // fetch from here. The footer is dropped, and the refresh is posted 200 ms later so
            // that RecyclerView is not notified while it is still binding.
            if (layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= wikiList.size) {
                isFooter = false
                val handler = Handler()
                handler.postDelayed({ notifyDataSetChanged() }, 200)
            } else if (layoutManager.findLastVisibleItemPosition() + 1 == position) {
                onLoadMoreListener.onLoadMore()
            }
        }
    }

    /**
     * The listener and background are set once per holder. The paddings shared by the adapter are
     * then worked out again from the application context.
     */
    inner class PostHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.more_action_wiki).setOnClickListener(listener)
            itemView.findViewById<RelativeLayout>(R.id.post_container).setBackgroundResource(R.drawable.custom_selector)
            dp10 = UiUtility.dpToPx(FacebookSdk.getApplicationContext(), 10f)
            dp5 = UiUtility.dpToPx(FacebookSdk.getApplicationContext(), 8f)
            dp2 = UiUtility.dpToPx(FacebookSdk.getApplicationContext(), 2f)
        }
    }

    /**
     * A null list is ignored. Otherwise the shown list and the search source are both refilled,
     * and 20 or more posts turn the footer on.
     */
    fun setData(modifiedData: ArrayList<Post>?) {
        if (modifiedData != null) {
            wikiList.clear()
            wikiList.addAll(modifiedData)
            isFooter = wikiList.size >= 20
            preSearchList.clear()
            preSearchList.addAll(wikiList)
        }
    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetch_older_wikis)
        }
    }

    /**
     * True shows the footer row. Nothing is notified, so the caller must refresh the list.
     */
    fun setNoFooter(footer: Boolean) {
        this.isFooter = footer
    }

    /**
     * Does not rebind rows; the new arrow images appear only after the caller notifies the
     * adapter.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    /**
     * View types returned by getItemViewType: Item for posts, Footer for the extra last row.
     */
    companion object {
        const val Item = 1
        const val Footer = 2
    }

    /**
     * Property initializers run before this block, so wikisId is still "0" here and isFooter
     * always starts as false.
     */
    init {
        wikiList.clear()
        wikiList.addAll(list)
        isFooter = !(wikisId.equals("0", ignoreCase = true) || wikiList.size <= 0)
        preSearchList.clear()
        preSearchList.addAll(wikiList)
    }
}
