/*
 * Feeds a RecyclerView with task rows plus an optional footer row that triggers paging, and
 * filters the rows by words in their titles. The constructor copies in the first tasks, and
 * setData later replaces the whole list. The footer sits just past the last task, and attaching it
 * to the window calls the load-more listener. Filtering reads allModels and then points models at
 * the matching subset. When three or fewer tasks match a changed, non-empty query, a server search
 * is also sent with the bucket and project ID set on the adapter.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.AdvancedTask
import com.ms.engage.Cache.Task
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.ArrayList
import java.util.Locale
import java.util.Vector

internal class TaskNewAdapter(
    viewModels: MutableList<Task>?, listener: View.OnClickListener,
    internal var onLoadMoreListener: OnLoadMoreListener,
    internal var parentActivity: TaskListNewScreen
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>(), Filterable {
    /**
     * Both fields point to the same new list, so any earlier filtered subset is dropped and the
     * next filter starts from the full data.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: ArrayList<Task>) {
        this.models = data
        this.allModels = data
        notifyDataSetChanged()
    }

    /**
     * publishResults replaces this list with the filter's result; the filter itself reads from
     * allModels, so each search runs over the full list.
     */
    internal var models: MutableList<Task> = ArrayList()
    /**
     * Starts as the same list object as models, so the addAll in init fills both. Once
     * publishResults swaps models for a Vector of matches, this still holds the full list until
     * setData is called.
     */
    private var allModels: MutableList<Task> = models
    private var taskFilter: TaskFilter? = null
    private val itemClickListener: View.OnClickListener
    /**
     * Stays true when a null list is passed; init clears it only for a non-null empty list, and
     * setFooterFlag can change it later.
     */
    private var footerShown = true
    private var bucket: String = ""
    internal var projectID: String = ""
    init {
        if (viewModels != null) {
            models.addAll(viewModels)
        }
        if (viewModels != null) {
            if (viewModels.isEmpty()) {
                footerShown = false
            }
        }
        itemClickListener = listener
    }

    /**
     * Returns null for any position at or past the task count, such as the footer position.
     */
    fun getData(position: Int): Task? {
        return if (position < models!!.size) models!!.get(position) else null
    }

    override fun getFilter(): Filter {
        if (taskFilter == null) taskFilter = TaskFilter()
        return taskFilter!!
    }

    /**
     * With the footer shown, 5 tasks give 6 rows, and the footer is at position 5.
     */
    override fun getItemCount(): Int {
        return if (footerShown) models!!.size + 1 else models!!.size
    }

    /**
     * Only the position equal to the task count is the footer; every earlier position is a task
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == models!!.size) FOOTER_ITEM else TASK_ITEM
    }

    /**
     * Footer rows need no binding, while task rows require each stored Task to be an AdvancedTask
     * or the cast throws.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == TASK_ITEM) {
            (holder as TaskListViewHolder).bindData(models!!.get(position) as AdvancedTask)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        if (viewType == TASK_ITEM) {
            val layoutView = LayoutInflater.from(parent.context).inflate(
                R.layout.tasklist_new_itemview,
                parent, false
            )
            holder = TaskListViewHolder(
                layoutView, itemClickListener, parentActivity
            )
        } else {
            val layoutView = LayoutInflater.from(parent.context).inflate(
                R.layout.old_feeds_footer_layout,
                parent, false
            )
            (layoutView.findViewById<View?>(R.id.old_feeds_id) as TextView).setText(R.string.fetching_older)
            holder = FooterAwardHolder(layoutView)
        }

        return holder
    }

    /**
     * This fires each time the footer scrolls into view, so every visit to the end of the list
     * while the footer is shown asks for more items.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType == FOOTER_ITEM) {
            // Footer reached: request more items
            onLoadMoreListener.onLoadMore()
        }
    }

    fun setBucket(bucket: String) {
        this.bucket = bucket
    }

    fun setFooterFlag(showFooter: Boolean) {
        footerShown = showFooter
    }

    fun setProjectID(projectID: String) {
        this.projectID = projectID
    }

    internal inner class FooterAwardHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var footerTxt: TextView

        init {
            footerTxt = itemView.findViewById<View?>(R.id.old_feeds_id) as TextView
        }
    }

    internal inner class TaskFilter : Filter() {
        internal var count: Int = 0
        internal var oldConstraint: CharSequence? = ""

        /**
         * Lowercases the query with the default locale and trims characters at or below the space
         * code. It then keeps each task whose lowercased title has a space-separated word starting
         * with the query, so "  rep " becomes "rep" and matches "Weekly Report".
         */
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterString = constraint?.toString()?.lowercase(Locale.getDefault()) ?: ""

            val results = FilterResults()
            val filterList = Vector<Task>()
            var i = ""
            // trim leading and trailing whitespace
            run {
                var start = 0
                var end: Int = filterString.length - 1
                var startFlag = true
                // Moves start forward past whitespace, then moves end backward. For "   ", start
                // reaches 3, the substring is empty, and the copy-all branch runs.
                while (start <= end) {
                    val currentChar: Char =
                        filterString.get(if (startFlag) start else end)
                    val isSpace = currentChar.code <= ' '.code
                    if (startFlag) {
                        if (!isSpace) {
                            startFlag = false
                        } else {
                            start++
                        }
                    } else {
                        if (!isSpace) {
                            break
                        } else {
                            end--
                        }
                    }
                }
                i = filterString.subSequence(start, end + 1).toString()
            }
            if (!TextUtils.isEmpty(i)) {
                if (!allModels.isEmpty()) {
                    val size = allModels.size
                    for (x in 0 until size) {
                        val model = allModels.get(x) as AdvancedTask

                        val hay = model.title
                            .lowercase(Locale.getDefault())
                        // The break adds each task at most once, even when several of its words
                        // match.
                        for (value in hay.split(" ".toRegex())
                            .dropLastWhile { it.isEmpty() }

                            .toTypedArray()) {
                            if (value.startsWith(i) || value.equals(
                                    i,
                                    ignoreCase = true
                                )
                            ) {
                                filterList.add(model)
                                break
                            }
                        }
                    }
                }
                results.values = filterList
                results.count = filterList.size
            } else {
                // An empty query copies every model into the result.
                filterList.addAll(allModels)
                results.values = filterList
                results.count = allModels.size
            }

            return results
        }

        /**
         * If results.values is null, models and count keep their previous values, but the adapter
         * is still refreshed.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                models = results.values as Vector<Task>
                count = results.count
            }

            notifyDataSetChanged()

            // Typing "a" after an empty query sends nothing. Typing "ab" next with two matches
            // sends a search for "ab", because the old and new queries are both non-empty and
            // differ ignoring case.
            if (count <= 3) {
                if (oldConstraint != null) {
                    if (oldConstraint!!.length > 0 && constraint.length > 0) {
                        if (!oldConstraint!!.toString().equals(constraint.toString(), ignoreCase = true)
                        ) {
                            RequestUtility.searchAdvancedTaskRequest(
                                parentActivity,
                                326, bucket, 1, constraint.toString(), projectID
                            )
                        }
                    }
                }
            }
            // This is updated on every publish, even when no request is sent, so the next
            // comparison is against the query just shown.
            oldConstraint = constraint
        }
    }

    companion object {
        const val FOOTER_ITEM = 1
        const val TASK_ITEM = 2
    }
}
