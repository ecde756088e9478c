/*
 * Holds the views of one task row and fills them from an AdvancedTask. The constructor looks up
 * the views once and gives the task container the click listener that was passed in. bindData sets
 * the title, the priority color and a row click that opens the task's details screen for a result.
 */
package com.ms.engage.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.AdvancedTask
import com.ms.engage.Cache.TaskCache
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.Utility
import ms.imfusion.model.MModel

class TaskListViewHolder(itemView: View, listener: View.OnClickListener, parentActivity: TaskListNewScreen) :
        RecyclerView.ViewHolder(itemView) {

    private val titleView: TextView?
    private val profileImageView: ImageView
    private val notesView: TextView
    private val context: Context
    internal var listener: View.OnClickListener
    internal var parentActivity: TaskListNewScreen

    init {
        this.listener = listener
        this.parentActivity = parentActivity
        context = itemView.context
        titleView = itemView.findViewById(R.id.task_title)
        profileImageView = itemView.findViewById(R.id.task_profile_img)
        notesView = itemView.findViewById(R.id.notes_txt)
        val containerView: View = itemView.findViewById<LinearLayout>(R.id.task_container)
        // Container clicks go to the passed listener, such as a fragment's onClick, which checks
        // for the task_container id.
        containerView.setOnClickListener(this.listener)
    }

    /**
     * The title is decoded from HTML and then linkified; the notes view is hidden for every task.
     */
    fun bindData(b: AdvancedTask) {
        val title = b.title
        titleView!!.text = KUtility.fromHtml(title)
        Utility.linkifyTextView(titleView, parentActivity, false, false, true, true)
        notesView.visibility = View.GONE
        // The color is element 1 of the task's entry in taskPriorityList. A null priorityID, or a
        // missing or empty entry, falls back to the color for the str_none label.
        val priorityID = b.priorityID
        if (priorityID != null) {
            val priorityMap = TaskCache.taskPriorityList[priorityID] as Array<String>?
            if (priorityMap != null && priorityMap.isNotEmpty()) {
                profileImageView.setBackgroundColor(Color.parseColor(priorityMap[1]))
            } else profileImageView.setBackgroundColor(Color.parseColor(
                    TaskCache.getTaskPriorityColor(context.getString(R.string.str_none))))
        } else profileImageView.setBackgroundColor(Color.parseColor(TaskCache.getTaskPriorityColor(context.getString(R.string.str_none))))
        // The row listener is replaced on each bind, so it captures the task now shown by this
        // reused holder.
        itemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val id: String = (b as MModel).id
                this@TaskListViewHolder.parentActivity.makeActivityPerfromed()
                val intent = Intent(this@TaskListViewHolder.parentActivity, AdvancedTaskDetails::class.java)
                intent.putExtra("task_id", "$id")
                // When the screen sits inside a parent activity, the parent starts the details
                // screen, so the result for TASK_DETAILS_REQUEST comes back to the parent.
                if (this@TaskListViewHolder.parentActivity.parent != null) {
                    this@TaskListViewHolder.parentActivity.parent.startActivityForResult(intent,
                            TASK_DETAILS_REQUEST)
                } else {
                    this@TaskListViewHolder.parentActivity.startActivityForResult(intent,
                            TASK_DETAILS_REQUEST)
                }
            }
        })
    }

    companion object {
        const val TASK_DETAILS_REQUEST = 1
    }
}
