/*
 * Lists filter categories, and each row shows the filter's name and a summary of its selections in
 * selectedHashMap. Row taps pass that row's FilterCategoryModel to mediaFilterListener. The map is
 * read only at bind time, so rows change only after the adapter is notified.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R

class MediaFilterAdapter(
    var context: Context,
    var listdata: ArrayList<FilterCategoryModel>,
    var selectedHashMap: HashMap<String, ArrayList<String>>,
    var projectId: String?,
    var mediaFilterListener: MediaFilterListener,

    ) : RecyclerView.Adapter<MediaFilterAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return listdata.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filterModel = listdata[position]
        // Looked up by filterId; for example, an entry with three ids formats "3" into
        // str_filter_selected, while a missing or empty entry shows str_any.
        val integerMutableList = selectedHashMap[filterModel.filterId]
        if (!integerMutableList.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.selectedCategory).text = String.format(
                context.getString(R.string.str_filter_selected),
                integerMutableList.size.toString()
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.selectedCategory).text =
                context.getString(R.string.str_any)
        }

        holder.itemView.findViewById<TextView>(R.id.categoryName).text = filterModel.filterName
        // Set again on every bind, so a recycled row reports the model for its current position.
        holder.itemView.setOnClickListener(View.OnClickListener {
            mediaFilterListener.filterClickListener(filterModel)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating recycler view item.
        val itemView: View = LayoutInflater.from(context)
            .inflate(
                R.layout.media_filter_item,
                parent, false
            )
        return ViewHolder(itemView)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)


}
