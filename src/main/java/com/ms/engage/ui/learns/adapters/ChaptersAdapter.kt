/*
 * Binds chapter entries to RecyclerView rows that show a 1-based number, the title and a status
 * icon, and reports a row tap to an optional listener with the chapter id. A chapter whose
 * progress is "completed" shows the completed icon. Any other chapter shows the status icon
 * instead, with its glyph, font and colours taken from the chapter's iconProperty string through
 * TextDrawable and Utility.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.ChaptersModel
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.TextDrawable
import java.util.ArrayList

class ChaptersAdapter(
    var context: Context?,
    var chapterList: ArrayList<Any>,
    private var chapterClickListener: ChapterClickListener?
) : RecyclerView.Adapter<ChaptersAdapter.ItemViewHolder>() {

    @SuppressLint("SetTextI18n", "DefaultLocale")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The list is typed Any, so every item must be a ChaptersModel or this cast throws a
        // ClassCastException.
        val chaptersModel = chapterList[position] as ChaptersModel
        // Numbering is 1-based: the row at position 0 reads "1.".
        holder.itemView.findViewById<TextView>(R.id.chapterNo).text = "${position + 1}."
        holder.itemView.findViewById<TextView>(R.id.chapterName).text = chaptersModel.title
        // Only the exact lowercase string "completed" counts as done; any other value, including
        // an empty one, takes the status-icon branch.
        if (chaptersModel.progress == "completed") {
            holder.itemView.findViewById<com.ms.engage.widget.TextAwesome>(R.id.chapter_completed_icon)
                .show()
            holder.itemView.findViewById<com.ms.engage.widget.TextAwesome>(R.id.chapter_status_icon)
                .hide()
        } else {
            holder.itemView.findViewById<com.ms.engage.widget.TextAwesome>(R.id.chapter_completed_icon)
                .hide()
            holder.itemView.findViewById<com.ms.engage.widget.TextAwesome>(R.id.chapter_status_icon)
                .show()
            // With an empty iconProperty, the status icon keeps whatever the layout or an earlier
            // bind left on it.
            if (chaptersModel.iconProperty.isNotEmpty()) {
                // A colon marks the three-part form; without one, the whole string is used as a
                // string resource name for the glyph.
                if (chaptersModel.iconProperty.contains(":")) {
                    try {
                        // iconProperty holds "icon:textColor:backgroundColor"
                        val splitType = chaptersModel.iconProperty.split(":").toTypedArray()
                        val iconCode: String
                        val iconColor: String
                        val iconBgColor: String
                        iconCode = splitType[0]
                        iconColor = splitType[1]
                        iconBgColor = splitType[2]

                        // For "book:#ffffff:#3366cc" the background becomes #3366cc, the text
                        // white, and "book" picks both the font and the glyph resource; fewer than
                        // three parts or an unparseable colour throws, and the empty catch lets
                        // the row still bind.
                        holder.itemView.findViewById<TextAwesome>(R.id.chapter_status_icon)
                            .setBackgroundColor(Color.parseColor(iconBgColor))
                        holder.itemView.findViewById<TextAwesome>(R.id.chapter_status_icon)
                            .setTextColor(Color.parseColor(iconColor))
                        holder.itemView.findViewById<TextAwesome>(R.id.chapter_status_icon)
                            .typeface = TextDrawable.getFont(context, iconCode)
                        holder.itemView.findViewById<TextAwesome>(R.id.chapter_status_icon).text =
                            Utility.getStringResourceByName(
                                context, iconCode
                            )
                    } catch (_: Exception) {
                    }
                } else {
                    holder.itemView.findViewById<TextAwesome>(R.id.chapter_status_icon).text =
                        Utility.getStringResourceByName(
                            context, chaptersModel.iconProperty
                        )
                }
            }
        }
        // The listener may be null, in which case taps do nothing; the id comes from the model
        // captured at bind time.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                chapterClickListener?.chapterClicked(chaptersModel.id)
            }
        })
    }


    /**
     * Passing false leaves attaching the inflated row to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.chapters_list_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return chapterList.size
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
