/*
 * Shows a list of notes in a RecyclerView, with an optional extra footer row at the end that asks
 * for more notes when it comes into view. Each note row shows its title, when it was last updated
 * and by whom, its watch state, a share icon and a copy-link action. Tapped views carry the note
 * and its position so the shared click listener can act on them. A title search reads from
 * listMain, the full set, and writes its matches into list. Item counts and row binding use only
 * list, so filtering changes what is shown without losing the full set.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.NoteModel
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

class NotesRecyclerAdapter(
    list: ArrayList<NoteModel>,
    context: Activity,
    onLoadMoreListener: OnLoadMoreListener,
    private val contextMenuListener: View.OnCreateContextMenuListener,
    val clickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * The rows being shown; the filter replaces it with its matches, and setData replaces it
     * directly.
     */
    var list: ArrayList<NoteModel> = list
    var context: Activity = context
    var onLoadMoreListener: OnLoadMoreListener = onLoadMoreListener
    /**
     * Unfiltered source for the filter, filled from the constructor list in init, so narrowing
     * list never shrinks it.
     */
    var listMain = ArrayList<NoteModel>()
    private var filter: NotesFilter? = null
    /**
     * Row whose three-dot icon uses the active arrow; -1 matches no row.
     */
    var selectedPosition: Int = -1
    /**
     * When true, one footer row is added after the notes.
     */
    var isFooter: Boolean = true

    init {
        listMain.addAll(list)
    }

    companion object {
        const val MAIN_ITEM = 1

        const val FOOTER_ITEM = 2
    }

    /**
     * Tags the view with a map of "pos" and "note" so the single clickListener can tell which row
     * and note was tapped; the three-dot icon carries the same keys.
     */
    private fun bindTaggedClick(view: View, data: NoteModel, position: Int) {
        view.visibility = View.VISIBLE
        val map = hashMapOf<String, Any>("pos" to position,"note" to data)
        view.tag = map
        view.setOnClickListener(clickListener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Example: 5 notes with the footer on gives 6 rows, and position 5 is the footer.
     */
    override fun getItemCount(): Int {
        return if (isFooter) {
            list.size + 1
        } else {
            list.size
        }
    }

    /**
     * Only position list.size is the footer, and that position exists only while isFooter is true.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == list.size) {
            FOOTER_ITEM
        } else {
            MAIN_ITEM
        }
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        if(baseHolder.itemViewType == MAIN_ITEM) {
            @Suppress("NAME_SHADOWING") val baseHolder = baseHolder as ViewHolder
            // This local shadows the list field and holds the one note for this row.
            val list = list[position]
            baseHolder.itemView.apply {
                // The watch label follows the note's pinned flag, showing the unwatch text for
                // pinned notes.
                if (list.pinned) {
                    findViewById<RelativeLayout>(R.id.pin_it).findViewById<ImageView>(R.id.pin_it_img).setImageDrawable(ContextCompat.getDrawable(this@NotesRecyclerAdapter.context, R.drawable.feed_pinit_icon))
                    findViewById<RelativeLayout>(R.id.pin_it).findViewById<TextView>(R.id.pin_it_label)
                        .text = this@NotesRecyclerAdapter.context.resources.getString(R.string.str_dm_unwatch_it)
                } else {
                    findViewById<RelativeLayout>(R.id.pin_it).findViewById<ImageView>(R.id.pin_it_img).setImageDrawable(ContextCompat.getDrawable(this@NotesRecyclerAdapter.context, R.drawable.feed_pinit_icon))
                    findViewById<RelativeLayout>(R.id.pin_it).findViewById<TextView>(R.id.pin_it_label)
                        .text = this@NotesRecyclerAdapter.context.resources.getString(R.string.str_watch)
                }
                findViewById<TextView>(R.id.title).text = list.title
                contentDescription = position.toString()
                // If the last editor's id equals Engage.felixId, the name is replaced by the "you"
                // string; otherwise the stored user name is used.
                findViewById<TextView>(R.id.date).text = String.format(
                    this@NotesRecyclerAdapter.context.getString(R.string.per_by_owner),
                    TimeUtility.formatActiveAtTime(list.updatedAt.toLong(), false),
                    if (list.last_updated_by_user_id == Engage.felixId) this@NotesRecyclerAdapter.context.getString(R.string.you_txt) else list.last_updated_by_user_name
                )
                findViewById<View>(R.id.smContentView).tag = list
                findViewById<View>(R.id.smContentView).setOnCreateContextMenuListener(contextMenuListener)
                findViewById<ImageView>(R.id.three_dot_icon).tag = hashMapOf("note" to list, "pos" to position)
                findViewById<ImageView>(R.id.three_dot_icon).setOnClickListener(clickListener)

                // Rows are recycled, so both branches set the icon; without the else, a reused row
                // could keep the active arrow.
                if(selectedPosition==position) {
                    findViewById<ImageView>(R.id.three_dot_icon).setImageResource(R.drawable.down_arrow_active)
                }
                else{
                    findViewById<ImageView>(R.id.three_dot_icon).setImageResource(R.drawable.down_arrow)
                }

                // Opens the note's details with its id and request code 1000, and marks a
                // BaseActivity host as having started an activity first.
                findViewById<View>(R.id.smContentView).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent(this@NotesRecyclerAdapter.context, NotesDetailsViewKt::class.java)
                        intent.putExtra("noteId", list.id)
                        if (this@NotesRecyclerAdapter.context is BaseActivity) {
                            (this@NotesRecyclerAdapter.context as BaseActivity).isActivityPerformed = true
                        }
                        this@NotesRecyclerAdapter.context.startActivityForResult(intent, 1000)
                    }
                })

                baseHolder.itemView.tag = list

                // The icon shows if any one of the three sharing flags is set.
                findViewById<TextAwesome>(R.id.shareIcon).visibility = if(list.isShare || list.isLinkSharingOn || list.isckeditorcollab) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                val pinIt = findViewById<RelativeLayout>(R.id.pin_it)
                bindTaggedClick(pinIt, list, position)
                // The copy-link action is shown and wired only when link sharing is on; otherwise
                // it is hidden so a recycled row cannot keep it.
                if (list.isLinkSharingOn) {
                    val copyIt = findViewById<RelativeLayout>(R.id.copy_link)
                    bindTaggedClick(copyIt, list, position)
                    show()
                }
                else{
                    val copyIt = findViewById<RelativeLayout>(R.id.copy_link)
                    copyIt.hide()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == MAIN_ITEM) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.notes_item_basic, parent, false)
            ViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            FooterHolder(view)

        }

    }

    /**
     * Fires each time the footer is attached, so scrolling it in and out can call onLoadMore more
     * than once.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            onLoadMoreListener.onLoadMore()
        }
    }

    class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).setText(R.string.fetch_older_notes)
        }
    }



    /**
     * Takes the caller's list as list and a copy as listMain, dropping any filter result that was
     * shown.
     */
    fun setData(list: ArrayList<NoteModel>) {
        this.list = list
        listMain = ArrayList(list)
        notifyDataSetChanged()
    }

    /**
     * Created on first use and reused afterwards, so the oldConstraint and count fields persist
     * between searches.
     */
    override fun getFilter(): NotesFilter {
        if (filter == null) filter = NotesFilter()
        return filter!!
    }

    inner class NotesFilter : Filter() {
        internal var oldConstraint: CharSequence? = ""
        internal var count: Int = 0

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint becomes empty; matching is case-insensitive because both the
            // constraint and the titles are lowercased with the default locale.
            var mConstraint = if (constraint != null) constraint.toString().lowercase(Locale.getDefault()) else ""

            // Create new results
            val results = FilterResults()
            val mesFi = ArrayList<NoteModel>()

            // Get rid of white spaces
            if (TextUtils.isEmpty(mConstraint.trim()))
            {
                mesFi.addAll(listMain)
                results.values = mesFi
                results.count = mesFi.size
            }
            else {
                if (listMain.isNotEmpty()) {
                    // Refers to listMain itself, not a copy.
                    val allNotes: ArrayList<NoteModel> =
                        listMain
                    for (message in allNotes) {
                        // Example: the title "Team Plan" and the query "plan" give "team plan",
                        // which contains "plan", so the note is kept.
                        val strMsg = message.title.lowercase(Locale.getDefault())
                        // The typed text is matched literally as a substring of the title
                        val condition = Regex("(.*)" + Regex.escape(mConstraint) + "(.*)")
                        val matcher = condition.matches(strMsg)
                        if (matcher) {
                            mesFi.add(message)
                        }
                    }
                }
                results.values = mesFi
                results.count = mesFi.size
            }
            // Return results
            return results
        }

        /**
         * Android calls this on the main thread after performFiltering; it swaps in the matches,
         * records their count and the query, and redraws all rows.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            @Suppress("UNCHECKED_CAST")
            if(results.values!=null)
            {
                list = results.values as ArrayList<NoteModel>
                count = results.count
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

}
