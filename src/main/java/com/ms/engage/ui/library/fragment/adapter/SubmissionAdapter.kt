/*
 * Lists tracker submissions by their formatted creation date and can append one footer row that
 * asks for more data. When isFooter is true, the item count is one past the data size, and that
 * extra position maps to FOOTER_ITEM. Attaching the footer to the window calls onLoadMore, so
 * reaching the end of the list triggers the next load. The footer appears only after the owner
 * sets isFooter and notifies the adapter.
 */
package com.ms.engage.ui.library.fragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R
import com.ms.engage.model.TrackerSubmission
import com.ms.engage.utils.TimeUtility
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.ArrayList

class SubmissionAdapter(dataList: ArrayList<*>, context: Context,private val onLoadMoreListener:OnLoadMoreListener, listener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var dataList : ArrayList<*>
    var context : Context = context
    var listener: View.OnClickListener = listener
    var isFooter: Boolean = false
    override fun getItemCount(): Int {
        // Example: with 10 submissions and isFooter true, the count is 11 and position 10 is the
        // footer. With isFooter false, position 10 never exists.
        return if (isFooter) {
            dataList.size + 1
        } else {
            dataList.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < dataList.size) VIEW_ITEM else FOOTER_ITEM
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        // Footer rows need no binding here, because their text is set once when the holder is
        // created.
        if(vh.itemViewType == VIEW_ITEM) {
            val holder = vh as SubmissionItem
            val model : TrackerSubmission = dataList.get(position) as TrackerSubmission
            holder.itemView.findViewById<TextView>(R.id.submissionDate).text = TimeUtility.formatTimeOfByUserDate(model.created_at)
            holder.itemView.findViewById<RelativeLayout>(R.id.item_info).tag = model
            holder.itemView.findViewById<RelativeLayout>(R.id.item_info).setOnClickListener(listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == FOOTER_ITEM) {
            val view =
                LayoutInflater.from(context).inflate(
                    R.layout.old_feeds_footer_layout,
                    parent, false
                )
            return FooterHolder(view)
        }
        val view =
            LayoutInflater.from(context).inflate(
                R.layout.submission_item,
                parent, false
            )
        return SubmissionItem(view)
    }

    inner class SubmissionItem(it: View) : RecyclerView.ViewHolder(it) {

    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // This runs on every attach, so a footer that scrolls out and back in requests another
        // load each time.
        if (holder is FooterHolder) {
            onLoadMoreListener.onLoadMore()
        }
    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetch_more)
        }
    }

    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }

    init {
        this.dataList = dataList
    }
}
