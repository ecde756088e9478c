/*
 * Shows each category as a row with its name and a checkbox, hiding the count and arrow views.
 * Rows whose categoryId is in selectedFilters start checked. A tap flips the checkbox and reports
 * the row to the listener, which owns the selection list.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R
import com.ms.engage.utils.hide
import kotlinx.android.synthetic.main.categorylistitem.view.*

class MediaOtherCategoriesAdapter(
        val context: Context,
        private val categoryList: ArrayList<MediaCategoryModel>,
        var selectedFilters: ArrayList<String>,
        var mediaItemClickListener: OnMediaItemClickListener?
) : RecyclerView.Adapter<MediaOtherCategoriesAdapter.ItemViewHolder>() {


  override fun getItemCount(): Int {
    return categoryList.size
  }

  override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
    val model = categoryList[position]
    holder.itemView.list_view_item_text.text = model.categoryName
    holder.itemView.childCount.hide()
    holder.itemView.list_view_right_arrow.hide()
    // The checkbox is set in both branches because rows are recycled, and a reused row would
    // otherwise keep the previous row's state.
    if (selectedFilters.contains(model.categoryId))
      holder.itemView.list_view_item_checkbox.isChecked = true
    else
      holder.itemView.list_view_item_checkbox.isChecked = false

    holder.itemView.setOnClickListener {
      holder.itemView.list_view_item_checkbox.isChecked = !holder.itemView.list_view_item_checkbox.isChecked
      // The flag passed is the state before the tap: if an unchecked row is tapped, the box
      // becomes checked and the listener receives false.
      mediaItemClickListener?.mediaItemClick(position, model, !holder.itemView.list_view_item_checkbox.isChecked)
    }
  }


  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
    return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.categorylistitem, parent, false))
  }


  class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
