/*
 * Binds a list of course categories into rows that show either a section label or a tappable
 * category entry with an icon and a name. Every row inflates the same layout, and onBindViewHolder
 * switches which of the two containers is visible. The icon is chosen in order: a remote image
 * loaded through Fresco if the category has one, otherwise a text drawable built from
 * iconProperty, otherwise a default glyph drawable in the app's category colours. Taps on category
 * rows go to the supplied listener.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.R
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.ui.ViewAnimationHelper
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextDrawable

class CourseCategoryAdapter(
    var context: Context, var listData: ArrayList<Any>, var onCourseCategoryListener: OnCourseCategoryListener
) : RecyclerView.Adapter<CourseCategoryAdapter.ViewHolder>() {
    /**
     * Pixel size of a 50dp icon. The literal 50 is replaced in init, and the value is used both as
     * the drawable size and, halved, as its rounding radius.
     */
    var DP_50 = 50

    init {
        DP_50 = UiUtility.dpToPx(context, 50f)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every element of listData must be a CourseCategoryModel, or this cast throws
        // ClassCastException.
        val category = listData[position] as CourseCategoryModel
        // An id of "-2" marks a section header row
        if (category.id == "-2") {
            // Both containers are set on every bind, so the row shows exactly one of them whatever
            // state the view had before.
            hide(holder.itemView.findViewById(R.id.itemContainer))
            show(holder.itemView.findViewById(R.id.sectionLabel))

            val tvSorting: TextView? = holder.itemView.findViewById(R.id.sectionLabel)
            tvSorting!!.text = category.name

        } else {
            show(holder.itemView.findViewById(R.id.itemContainer))
            hide(holder.itemView.findViewById(R.id.sectionLabel))

            // A non-empty image URL takes priority over iconProperty.
            if (category.img.isNotEmpty()) {
                // The low-res placeholder_1 shows while loading, the view's current controller is
                // passed as the old one to be reused, and the last image is kept if the load
                // fails.
                val draweeController =
                    (ViewAnimationHelper.setLowResResource(
                        context, R.drawable.placeholder_1, Fresco.newDraweeControllerBuilder()
                    ) as PipelineDraweeControllerBuilder).setImageRequest(ImageRequest.fromUri(category.img))
                        .setOldController(holder.itemView.findViewById<SimpleDraweeView>(R.id.categoryIcon).controller)
                        .setAutoPlayAnimations(true).setRetainImageOnFailure(true).build()
                if (draweeController != null) holder.itemView.findViewById<SimpleDraweeView>(R.id.categoryIcon).controller =
                    draweeController
            } else {
                if (category.iconProperty.isNotEmpty()) {
                    // Half the drawable size, e.g. DP_50 = 150 px gives a radius of 75.0.
                    val roundingRadiusValue = (DP_50.toDouble() / 2)
                    // Fewer than three parts throws IndexOutOfBoundsException, and a bad colour
                    // string makes Color.parseColor throw IllegalArgumentException. Both are
                    // swallowed, leaving the icon unchanged. For "#FFFFFF:#000000:A", "#000000"
                    // goes in the background slot and "#FFFFFF" in the last colour slot.
                    try {
                        // iconProperty is "iconColor:backgroundColor:iconText"
                        val iconParts = category.iconProperty.split(":")

                        val color1 = iconParts[0]
                        val color2 = iconParts[1]
                        val letter = iconParts[2]

                        val mDrawable = TextDrawable.createDrawable(
                            context,
                            letter,
                            roundingRadiusValue,
                            Color.parseColor(color2),
                            DP_50,
                            Color.parseColor(color1)
                        )

                        holder.itemView.findViewById<SimpleDraweeView>(R.id.categoryIcon)
                            .hierarchy.setPlaceholderImage(mDrawable)

                        // Setting an empty URI keeps a previously loaded image from showing, so
                        // the placeholder drawable appears instead.
                        holder.itemView.findViewById<SimpleDraweeView>(R.id.categoryIcon)
                            .setImageURI("")
                    } catch (ignored: Exception) {
                    }
                } else {
                    val roundingRadiusValue = (DP_50.toDouble() / 2)
                    try {

                        // Fallback when there is neither an image nor iconProperty. It also passes
                        // the photo shape from Utility, unlike the iconProperty branch.
                        val mDrawable = TextDrawable.createDrawable(
                            context,
                            context.getString(R.string.far_fa_list_alt),
                            roundingRadiusValue,
                            ContextCompat.getColor(context, R.color.course_category_bg),
                            DP_50,
                            ContextCompat.getColor(context, R.color.course_category_icon),
                            Utility.getPhotoShape(context),
                            true
                        )

                        holder.itemView.findViewById<SimpleDraweeView>(R.id.categoryIcon)
                            .hierarchy.setPlaceholderImage(mDrawable)

                        holder.itemView.findViewById<SimpleDraweeView>(R.id.categoryIcon)
                            .setImageURI("")
                    } catch (ignored: Exception) {
                    }
                }
            }

            val scrollUsersList: TextView? = holder.itemView.findViewById(R.id.categoryName)
            scrollUsersList!!.text = category.name

            // Header rows get no click handler, so only category rows notify the listener.
            holder.itemView.setOnClickListener {
                onCourseCategoryListener.onItemViewClick(category)
            }

        }
    }

    /**
     * The viewType is ignored here because headers and items share one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.course_category_list_item, parent, false)
        )
    }

    override fun getItemViewType(position: Int): Int {
        // Each position becomes its own view type, so a holder is only reused at the same
        // position.
        return position
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
