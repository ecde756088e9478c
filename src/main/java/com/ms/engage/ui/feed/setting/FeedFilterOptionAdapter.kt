/*
 * Shows each FeedOrderItem as a named switch. Items with isEnable false are drawn dimmed and can't
 * be clicked. For enabled items, toggling writes the new state straight into the item and calls
 * onDirty.setDirty. The caller therefore reads its own feedOrderList to get the result.
 */
package com.ms.engage.ui.feed.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import kotlinx.android.synthetic.main.feed_order_item.view.*

class FeedFilterOptionAdapter(var context: Context, var feedOrderList: ArrayList<FeedOrderItem>, var onDirty: OnDirty) :
        RecyclerView.Adapter<FeedFilterOptionAdapter.ItemView>() {
    override fun getItemCount(): Int {
        return feedOrderList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemView {
        val view = LayoutInflater.from(context).inflate(R.layout.feed_order_item, parent, false)
        return ItemView(view)
    }

    override fun onBindViewHolder(view: ItemView, index: Int) {
        val feedOrderItem = feedOrderList[index]
        view.itemView.name.text = feedOrderItem.name
        // Cleared before isChecked is set, so the listener left on a recycled row can't fire and
        // change or dirty another item.
        view.itemView.swtich.setOnCheckedChangeListener(null)
        view.itemView.swtich.isChecked = feedOrderItem.isActive
        if (feedOrderItem.isEnable) {
            view.itemView.swtich.alpha = 1f
            view.itemView.swtich.isClickable = true
            view.itemView.swtich.setOnCheckedChangeListener { _, b ->
                feedOrderItem.isActive = b
                onDirty.setDirty()
            }
        } else {
            // No listener is attached here, so isActive keeps its given value.
            view.itemView.swtich.alpha = 0.5f
            view.itemView.swtich.isClickable = false
        }
    }

    inner class ItemView(it: View) : RecyclerView.ViewHolder(it)

}
