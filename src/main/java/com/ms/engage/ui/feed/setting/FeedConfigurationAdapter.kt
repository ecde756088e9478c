/*
 * Binds configuration strings to rows, and tapping a row opens a popup menu whose one visible
 * action moves that string between the primary and secondary lists held in Cache. The action's
 * label comes from isPrimary, and the menu listener later compares the clicked title with that
 * label to choose the direction. selectedTxt carries the tapped string from the row click to the
 * menu listener and is cleared after a move. After each move the string is removed from the shown
 * list, and the listener is asked to refresh counts and mark the screen dirty.
 */
package com.ms.engage.ui.feed.setting

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.widget.FontDrawable
import kotlinx.android.synthetic.main.feed_config_item.view.*

class FeedConfigurationAdapter(
    var context: Context,
    private val configList: java.util.ArrayList<String>,
    var listener: UpdateCount?
) : RecyclerView.Adapter<FeedConfigurationAdapter.FeedConfigItem>() {
    // One icon drawable is shared by every row.
    private val drawable: FontDrawable = FontDrawable.Builder(context, '\uf111', ResourcesCompat.getFont(context, R.font.fa_regular_400))
            .setColor(ContextCompat.getColor(context, R.color.gray_holo_light))
            .setSizeDp(25)
            .build()
    private var moreOptionsPopup: PopupWindow? = null
    // True means the rows belong to the primary list, so the offered action is a move to
    // secondary.
    var isPrimary = false
    // Text of the last tapped row; an empty value makes the menu listener do nothing.
    var selectedTxt = ""

    override fun getItemCount(): Int {
        return configList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedConfigItem {
        val view = LayoutInflater.from(context).inflate(R.layout.feed_config_item, parent, false)
        return FeedConfigItem(view)
    }

    override fun onBindViewHolder(holder: FeedConfigItem, position: Int) {
        holder.itemView.name.text = configList[position]
        holder.itemView.icon.background = drawable
        holder.itemView.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                val optionButton: View = holder.itemView.icon
                val text = configList[position]
                selectedTxt = text
                val popupMenu = PopupMenu(optionButton.context, optionButton, Gravity.END)
                popupMenu.menuInflater.inflate(R.menu.todo_details_menu, popupMenu.menu)
                // The reused menu's delete_todo entry serves as the move action.
                val item = popupMenu.menu.findItem(R.id.delete_todo)
                item.isVisible = true
                if (isPrimary) item.setTitle(R.string.str_move_secondary_tab) else item.setTitle(R.string.str_move_primary_tab)
                popupMenu.setOnMenuItemClickListener(MyMenuItemClickListener())
                popupMenu.show()
            }
        })
    }

    inner class MyMenuItemClickListener : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.delete_todo -> {
                    if (selectedTxt.length > 0) {
                        // For example, on the primary list the title is str_move_secondary_tab, so
                        // the text goes to the front of secondaryConfigItems and leaves
                        // primaryConfigItems.
                        if (menuItem.title.toString() == context.getString(R.string.str_move_secondary_tab)) {
                            Cache.secondaryConfigItems.add(0, selectedTxt)
                            Cache.primaryConfigItems.remove(selectedTxt)
                            // The string no longer belongs to this list, so its row is dropped
                            // here.
                            configList.remove(selectedTxt)
                            notifyDataSetChanged()
                        } else {
                            Cache.primaryConfigItems.add(0, selectedTxt)
                            Cache.secondaryConfigItems.remove(selectedTxt)
                            configList.remove(selectedTxt)
                            notifyDataSetChanged()
                        }
                        selectedTxt = ""
                        moreOptionsPopup?.dismiss()
                        // Lets the hosting activity refresh its tab counts and record that the
                        // settings changed.
                        listener?.updatedHeaderCount()
                        listener?.setDirty(true)
                    }
                }
            }
            return false
        }
    }

    inner class FeedConfigItem(var view: View) : RecyclerView.ViewHolder(view)
}
