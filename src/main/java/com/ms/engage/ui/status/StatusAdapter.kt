/*
 * Binds custom status rows and section headers into one recycled item layout, switching its main,
 * header and delete sections on or off for each item. Status rows get an emoji, a name and a
 * subtitle built from the DND flag and Cache.clearAftersMaster. Row taps and deletions go out
 * through StatusActionListener, and a deletion also drops the item from dataList and redraws the
 * whole list.
 */
package com.ms.engage.ui.status

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.ClearAfter
import com.ms.engage.model.CustomStatusHeaderModel
import com.ms.engage.model.CustomStatusModel
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.vanniktech.emoji.EmojiTextView

import java.util.ArrayList

class StatusAdapter(var dataList: ArrayList<CustomStatusModel>, val context: Context, val listner: StatusActionListener) : RecyclerView.Adapter<StatusAdapter.StatusHolder>() {

    inner class StatusHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: StatusHolder, position: Int) {
        val customStatusModel: CustomStatusModel = dataList[position]

        // Headers and statuses share one layout, so each branch must set every section's
        // visibility and the click listener, or a recycled view keeps the state of the other kind.
        if(customStatusModel is CustomStatusHeaderModel){
            val view = holder.itemView
            view.findViewById<RelativeLayout>(R.id.main).hide()
            view.findViewById<RelativeLayout>(R.id.deleteBtn).hide()
            view.findViewById<RelativeLayout>(R.id.header).show()
            view.findViewById<TextView>(R.id.headerName).text = customStatusModel.name
            // Clears any row tap handler left over from a recycled status view, so tapping a
            // header does nothing.
            view.setOnClickListener(null)
        }else{
            val view = holder.itemView
            view.findViewById<EmojiTextView>(R.id.emojiIcon).text = customStatusModel.emoji
            view.findViewById<TextView>(R.id.statusTxt).text = customStatusModel.name
            view.findViewById<RelativeLayout>(R.id.main).show()
            view.findViewById<RelativeLayout>(R.id.header).hide()
            // Cases: DND with a loaded master gives "<DND label> - <period>", and no DND gives the
            // period alone. An empty master leaves only the DND label, or nothing at all.
            var timeStr = ""

            if (customStatusModel.isDND) {
                timeStr = context.getString(R.string.str_do_not_distrub)
            }
            // Subtitle combines the DND label with the clear-after period name
            val clearAftersMaster = Cache.clearAftersMaster
            if (clearAftersMaster.isNotEmpty()) {
                if (timeStr.isEmpty()) {
                    // The status's clearAfter value is the key used to look up the period in the
                    // master collection.
                    val clearAfter = (clearAftersMaster)[customStatusModel.clearAfter] as ClearAfter?
                    timeStr = clearAfter!!.name
                } else {
                    val clearAfter = clearAftersMaster[customStatusModel.clearAfter] as ClearAfter?
                    timeStr += " - " + clearAfter!!.name
                }
            }
            view.findViewById<TextView>(R.id.time).text = timeStr

            // Suggested statuses cannot be deleted, so their button stays hidden.
            if (customStatusModel.isSuggestion) {
                view.findViewById<RelativeLayout>(R.id.deleteBtn).hide()
            } else {
                view.findViewById<RelativeLayout>(R.id.deleteBtn).show()
                view.findViewById<RelativeLayout>(R.id.deleteBtn).setOnClickListener {
                    // Removes the item locally first and redraws all rows, then hands the listener
                    // the position the row had when it was bound.
                    dataList.remove(customStatusModel)
                    notifyDataSetChanged()
                    listner.deleteStatus(customStatusModel, position)
                }
            }

            // Set again on every bind, so a reused view reports the item it now shows.
            holder.itemView.setOnClickListener {
                listner.handleClick(customStatusModel)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusHolder {
        return StatusHolder(
            LayoutInflater.from(context).inflate(R.layout.status_basic_list_item, parent, false)
        )
    }
}
