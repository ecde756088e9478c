/*
 * Draws chapters as a vertical step list, where each row has a circle image, the chapter title and
 * a progress bar that serves as the connector to the next step. The first row is always drawn as
 * done with a full bar, whatever its progress. The last row hides its bar. Rows in between are
 * marked done with a full bar only when their progress is "completed". Because every position gets
 * its own view type, a holder is reused only for the same position while the list stays unchanged.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.ChaptersModel
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import java.util.ArrayList

class ChaptersProgressAdapter(
    var context: Context,
    var chapterList: ArrayList<Any>
) : RecyclerView.Adapter<ChaptersProgressAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Doubles the bar's drawn height so the connector looks thicker; this is set on every
        // bind.
        holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).scaleY = 2f
        // Every item must be a ChaptersModel, or this cast throws.
        val chaptersModel = chapterList[position] as ChaptersModel
        holder.itemView.findViewById<TextView>(R.id.chapterName).text = chaptersModel.title

        // This check runs before the last-row check, so a one-chapter list gets the first-row
        // look: a done circle with its bar shown.
        if (position == 0) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.stepImage)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.step_done_circle
                    )
                )
            // The first step's connector is always full, even when chapter 0 is not completed.
            holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).progress = 100
            holder.itemView.findViewById<TextView>(R.id.chapterName).setTextColor(
                ContextCompat.getColor(context, R.color.lms_chapter_progress_color)
            )
            holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).show()
        } else if (position == chapterList.size - 1) {

            // The last step has no following step, so its connector is hidden and only the circle
            // and title colour follow its progress.
            holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).hide()
            if (chaptersModel.progress == "completed") {
                holder.itemView.findViewById<AppCompatImageView>(R.id.stepImage)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.step_done_circle
                        )
                    )
                holder.itemView.findViewById<TextView>(R.id.chapterName).setTextColor(
                    ContextCompat.getColor(context, R.color.lms_chapter_progress_color)
                )
            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.stepImage)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.step_undone_circle
                        )
                    )
                holder.itemView.findViewById<TextView>(R.id.chapterName).setTextColor(
                    ContextCompat.getColor(context, R.color.black)
                )
            }
        } else {
            // For three chapters with progress [completed, completed, other], rows 0 and 1 get
            // done circles and full bars, and row 2 gets an undone circle, black text and no bar.
            if (chaptersModel.progress == "completed") {
                holder.itemView.findViewById<AppCompatImageView>(R.id.stepImage)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.step_done_circle
                        )
                    )
                // A non-completed middle row leaves the bar at the progress value from its layout,
                // since it is not set there.
                holder.itemView.findViewById<ProgressBar>(R.id.stepProgress).progress = 100
                holder.itemView.findViewById<TextView>(R.id.chapterName).setTextColor(
                    ContextCompat.getColor(context, R.color.lms_chapter_progress_color)
                )
            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.stepImage)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.step_undone_circle
                        )
                    )
                holder.itemView.findViewById<TextView>(R.id.chapterName).setTextColor(
                    ContextCompat.getColor(context, R.color.black)
                )
            }
        }
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView pools holders per
     * position and never rebinds one position's holder to another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {

        // All positions inflate the same layout; only the view type number differs.
        val view = LayoutInflater.from(context).inflate(R.layout.step_list_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return chapterList.size
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
