/*
 * Binds a RecyclerView of category names, where each row shows a name and a checkbox that reflects
 * whether the name is in Cache.selectedHashTagCategories. Tapping a row toggles that membership
 * and the checkbox together. The selection therefore lives in the shared cache set rather than in
 * the adapter, and it survives row recycling and rebinding.
 */
package com.ms.engage.ui.hashtag.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.hide

class HashTagCategoryAdapter(
    val context: Context,
    private var categoryList: ArrayList<String>
) : RecyclerView.Adapter<HashTagCategoryAdapter.ItemViewHolder>() {

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The child-count view in the shared row layout is hidden for every category.
        holder.itemView.findViewById<TextView>(R.id.childCount).hide()

        val titleName: TextView = holder.itemView.findViewById(R.id.list_view_item_text)
        titleName.text = categoryList[position]

        val chkbox: CheckBox = holder.itemView.findViewById(R.id.list_view_item_checkbox)
        // Recomputed on every bind because recycled rows keep the previous row's checkbox state.
        chkbox.isChecked = Cache.selectedHashTagCategories.contains(categoryList[position])

        holder.itemView.setOnClickListener {
            val name = categoryList[position]
            val chk = holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox)

            // A checked row leaves the set, and an unchecked row is added. For example, tapping an
            // unchecked "Sales" adds it and checks the box, and a second tap removes it.
            if (chk.isChecked) {
                if (Cache.selectedHashTagCategories.contains(name)) {
                    Cache.selectedHashTagCategories.remove(name)
                    val chk = holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox)
                    chk.isChecked = false
                }
            } else {
                Cache.selectedHashTagCategories.add(name)
                val chk = holder.itemView.findViewById<CheckBox>(R.id.list_view_item_checkbox)
                chk.isChecked = true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.categorylistitem, parent, false)
        return ItemViewHolder(view)
    }
}
