/*
 * Binds a flat list of media categories to checkbox rows. Each row is indented by its level and
 * checked when its categoryId is in selectedFilter. Tapping a row flips its checkbox and notifies
 * mediaItemClickListener with the position and category. The adapter itself only reads
 * selectedFilter and never changes it.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.utils.UiUtility

class MediaCategoryAdapter(
    val context: Context,
    private var categoryList: ArrayList<MediaCategoryModel>,
    var selectedFilter: ArrayList<String>,
    var mediaItemClickListener: OnMediaItemClickListener?
) : RecyclerView.Adapter<MediaCategoryAdapter.ItemViewHolder>() {

    /**
     * Indents grow by 15dp per level: 10, 25, 40, 55 and 70dp, converted to pixels once at
     * construction. Levels above 3, and negative levels, all use the 70dp indent.
     */
    private var level0Padding = UiUtility.dpToPx(context, 10f)
    private var level1Padding = UiUtility.dpToPx(context, 25f)
    private var level2Padding = UiUtility.dpToPx(context, 40f)
    private var level3Padding = UiUtility.dpToPx(context, 55f)
    private var level4Padding = UiUtility.dpToPx(context, 70f)
    private var verticalPadding = UiUtility.dpToPx(context, 4f)


    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val category = categoryList[position]
        holder.itemView.findViewById<TextView>(R.id.categoryTitle).text = category.categoryName

        val level = category.level
        val indentPx = when (level) {
            0 -> level0Padding
            1 -> level1Padding
            2 -> level2Padding
            3 -> level3Padding
            else -> level4Padding
        }


        // Padding and checked state are set on every bind, because recycled rows keep the previous
        // item's values. The right padding is always the level-0 value.
        holder.itemView.setPadding(indentPx, verticalPadding, level0Padding, verticalPadding)
        val checkBox = holder.itemView.findViewById<CheckBox>(R.id.checkbox)
        checkBox.isChecked = selectedFilter.contains(category.categoryId)

        // Tapping anywhere on the row toggles the box. When no listener is set, the toggle is the
        // only effect.
        holder.itemView.setOnClickListener {
            holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked =
                !holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked
            if (mediaItemClickListener != null) {
                mediaItemClickListener!!.mediaItemClick(
                    position, category,
                    !holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.media_category_list_item, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Caches no child views, so onBindViewHolder looks them up with findViewById on each bind.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
