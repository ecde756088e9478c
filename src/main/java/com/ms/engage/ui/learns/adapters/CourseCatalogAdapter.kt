/*
 * Shows a list of learning courses in a RecyclerView, with an optional last row that asks for more
 * items when it appears. The rows come from `datalist`. `dataListOriginal` is an unfiltered
 * snapshot that `init` and `setListData` refresh, and `CourseCatalogFilter` searches it by name,
 * then swaps the matches into `datalist` on the UI thread. `onBindViewHolder` chooses a thumbnail
 * in this order: a remote image loaded through Fresco, then an icon glyph described by
 * `iconProperty`, then a default glyph. It then fills the status, date, progress, duration and
 * credit labels, and skips most of them when `fromCategory` is set. Fresco image callbacks call
 * `updateViewSize`, so each drawee takes the shape of the image it currently shows.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.ViewAnimationHelper.setLowResResource
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.isShowing
import com.ms.engage.utils.show
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.Locale

/**
 * The constructor list becomes the displayed list itself, without a copy; the `init` block copies
 * its elements into `dataListOriginal` so that filtering never shrinks the searchable set.
 */
class CourseCatalogAdapter(datalist: ArrayList<LearnModel>, context: Context, moreListener: OnLoadMoreListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the rows on screen; any position below `datalist.size` is a course row.
     * `setListData` and `publishResults` both replace the reference.
     */
    var datalist: ArrayList<LearnModel> = datalist
    var context: Context = context
    /**
     * When true, binding hides the progress, mandatory, elective, due, past-due, assigned,
     * completed and category views, and keeps only the thumbnail, name, type label, duration and
     * credits.
     */
    var fromCategory: Boolean = false
    private var loadMoreListener: OnLoadMoreListener? = moreListener
    /**
     * Only the filter reads this list. It holds the same elements as `datalist` had when it was
     * last set, kept in a separate list object.
     */
    var dataListOriginal = ArrayList<LearnModel>() // unfiltered copy of datalist

    /**
     * Adds one extra row after the data. Inside this class only `publishResults` changes it,
     * setting it to false when a search finds nothing.
     */
    var isFooter = true

    private var filter: CourseCatalogFilter? = null
    /**
     * Creates the filter on first use and returns that same instance afterwards, so `count` and
     * `oldConstraint` carry over between searches.
     */
    fun getFilter(): Filter? {

        if (filter == null) {
            filter = CourseCatalogFilter()
        }

        return filter
    }


    /**
     * Uses the `[a, b]` text form of `ArrayList.toString` and strips the brackets; for example
     * ["Safety","HR"] becomes "Safety, HR". Any bracket inside a name is removed too.
     */
    private fun joinNames(list: ArrayList<*>): String {
        return list.toString().replace("[", "").replace("]", "")
    }

    init {
        dataListOriginal.clear()
        dataListOriginal.addAll(datalist)
    }


    /**
     * With 3 courses and the footer on, this returns 4 and position 3 is the footer; with the
     * footer off it returns 3.
     */
    override fun getItemCount(): Int {
        return if (isFooter) datalist.size + 1 else datalist.size
    }

    /**
     * Positions at or beyond the data size map to the footer type, and `onCreateViewHolder`
     * inflates a different layout for that type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < datalist.size) VIEW_ITEM else FOOTER_ITEM
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders fall through without binding; their text is set once, in `FooterHolder`'s
        // `init`.
        if (holder is CourseCatalogViewHolder) {
            val course = datalist[position]
            val view = holder.itemView.findViewById<TextView>(R.id.learnLabel)
            view?.text = course.name
            // The image view and the placeholder are always explicitly swapped in each branch
            // because recycled rows keep whichever one was visible for their previous course.
            if (course.imageUrl.isNotEmpty()) {
                val placeView = holder.itemView.findViewById<TextView>(R.id.placeHolder)
                placeView.hide()
                val imageView = holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
                imageView.show()
                // Both the low-resolution intermediate image and the final image resize the view,
                // so the aspect ratio follows whatever image is currently displayed.
                val draweeControllerListener = object : BaseControllerListener<ImageInfo?>() {
                    override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
                        super.onFinalImageSet(id, imageInfo, animatable)
                        val illustrationImage =
                            holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
                        updateViewSize(illustrationImage, imageInfo)
                    }

                    override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {
                        super.onIntermediateImageSet(id, imageInfo)
                        val illustrationImage =
                            holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
                        updateViewSize(illustrationImage, imageInfo)
                    }
                }
                val draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                // `setLowResResource` supplies `placeholder_1` as the low-res stage, and the cast
                // assumes it returns the pipeline builder it was given. Passing the recycled
                // view's old controller lets Fresco reuse it, and `setRetainImageOnFailure` keeps
                // the last shown image if the load fails.
                val localDraweeController =
                    (setLowResResource(context, R.drawable.placeholder_1, draweeControllerBuilder) as PipelineDraweeControllerBuilder)
                        .setImageRequest(ImageRequest.fromUri(course.imageUrl))
                        .setOldController(
                            holder.itemView.findViewById<SimpleDraweeView>(
                                R.id.image
                            ).controller
                        )
                        .setAutoPlayAnimations(true).setRetainImageOnFailure(true)
                        .setControllerListener(draweeControllerListener).build()
                if (localDraweeController != null) {
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
                        .controller = localDraweeController
                }
            } else if (course.iconProperty.isNotEmpty()) {
                // `iconProperty` is split on ':' into icon color, background color and icon name,
                // e.g. "#ffffff:#336699:name". Fewer than three parts or an unparsable color
                // throws, and the exception is swallowed, so styling can stop part way through.
                try {
                    val iconProperty = course.iconProperty.split(":").toTypedArray()
                    val iconColor = iconProperty[0]
                    val bgColor = iconProperty[1]
                    val iconName = iconProperty[2]
                    holder.itemView.findViewById<TextView>(R.id.placeHolder)
                        .setBackgroundColor(Color.parseColor(bgColor))
                    holder.itemView.findViewById<TextView>(R.id.placeHolder)
                        .setTextColor(Color.parseColor(iconColor))
                    holder.itemView.findViewById<TextView>(R.id.placeHolder).typeface =
                        TextDrawable.getFont(
                            context,
                            iconName
                        )
                    holder.itemView.findViewById<TextView>(R.id.placeHolder).text =
                        Utility.getStringResourceByName(
                            context,
                            iconName
                        )
                } catch (e: Exception) {
                }


                // The placeholder is shown even when the styling above failed.
                val imageView = holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
                imageView.hide()
                val placeView =
                    holder.itemView.findViewById<TextView>(R.id.placeHolder)
                placeView.show()
            } else {
                // A course with no image URL and no icon description gets the default background
                // color, white text and the `far_fa_image` glyph.
                try {
                    holder.itemView.findViewById<TextView>(R.id.placeHolder)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.course_bg_default
                            )
                        )
                    holder.itemView.findViewById<TextView>(R.id.placeHolder)
                        .setTextColor(ContextCompat.getColor(context, R.color.white))
                    holder.itemView.findViewById<TextView>(R.id.placeHolder).text =
                        context.getString(R.string.far_fa_image)
                } catch (e: Exception) {
                }


                val imageView = holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
                imageView.hide()
                val placeView =
                    holder.itemView.findViewById<TextView>(R.id.placeHolder)
                placeView.show()
            }

            // In category listings the user-specific status labels are hidden, and none of the
            // branches below run.
            if (fromCategory) {
                holder.itemView.findViewById<RelativeLayout>(R.id.rlProgressBarResume).hide()
                holder.itemView.findViewById<TextView>(R.id.mandatoryLabel).hide()
                holder.itemView.findViewById<TextView>(R.id.electiveLabel).hide()
                holder.itemView.findViewById<TextView>(R.id.dueDays).hide()
                holder.itemView.findViewById<TextView>(R.id.pastDue).hide()
                holder.itemView.findViewById<TextView>(R.id.assignedOn).hide()
                holder.itemView.findViewById<TextView>(R.id.completedOn).hide()
                holder.itemView.findViewById<TextView>(R.id.categoryName).hide()
            } else {

                // With several categories only the first name is shown, followed by a "more"
                // count. For ["A","B","C"], "A" is followed by `str_count_more` formatted with
                // "2".
                if (!course.categoryNames.isEmpty()) {
                    if (course.categoryNames.size > 1) {
                        val catNames = joinNames(ArrayList(course.categoryNames.subList(0, 1)))
                        holder.itemView.findViewById<TextView>(
                            R.id.categoryName
                        )?.text = buildString {
                                append(catNames)
                                append(
                                    String.format(
                                        context.getString(R.string.str_count_more),
                                        (course.categoryNames.size - 1).toString()
                                    )
                                )
                            }
                    } else {
                        val catNames = joinNames(course.categoryNames)
                        holder.itemView.findViewById<TextView>(R.id.categoryName)?.text =
                            catNames
                    }
                    holder.itemView.findViewById<TextView>(R.id.categoryName)?.show()
                } else {
                    holder.itemView.findViewById<TextView>(R.id.categoryName)?.hide()
                }
                // Each label is shown or hidden on every bind, never left as is, because the view
                // may still hold state from another course.
                if (!course.isMandatory) {
                    holder.itemView.findViewById<TextView>(R.id.mandatoryLabel).hide()

                } else {

                    holder.itemView.findViewById<TextView>(R.id.mandatoryLabel).show()

                }
                if (!course.isElective) {
                    holder.itemView.findViewById<TextView>(R.id.electiveLabel).hide()
                } else {
                    holder.itemView.findViewById<TextView>(R.id.electiveLabel).show()
                }
                // A due-in text takes precedence and hides the past-due label. Otherwise
                // `pastDueDate` must be a numeric string, since it is parsed with `toLong` before
                // `TimeUtility` formats it.
                if (course.dueIn.isNotEmpty()) {
                    holder.itemView.findViewById<TextView>(R.id.dueDays).text = course.dueIn
                    holder.itemView.findViewById<TextView>(R.id.dueDays).show()
                    holder.itemView.findViewById<TextView>(R.id.pastDue).hide()
                } else {
                    holder.itemView.findViewById<TextView>(R.id.dueDays).hide()
                    if (course.pastDueDate.isNotEmpty()) {
                        holder.itemView.findViewById<TextView>(R.id.pastDue).text =
                            String.format(
                                context.getString(R.string.str_past_due_date),
                                TimeUtility.formatTimeOfByUserDate(course.pastDueDate.toLong())
                            )
                        holder.itemView.findViewById<TextView>(R.id.pastDue).show()
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.pastDue).hide()
                    }
                }

                // Stage 1 never shows the assigned date; any other stage shows it only when
                // `assignedOn` is non-empty, again parsed with `toLong`.
                if (course.stage != 1) {
                    if (course.assignedOn.isNotEmpty()) {
                        holder.itemView.findViewById<TextView>(R.id.assignedOn).text =
                            String.format(
                                context.getString(R.string.str_assigned_on_date),
                                TimeUtility.formatTimeOfByUserDate(course.assignedOn.toLong())
                            )
                        holder.itemView.findViewById<TextView>(R.id.assignedOn).show()
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.assignedOn).hide()
                    }
                } else {
                    holder.itemView.findViewById<TextView>(R.id.assignedOn).hide()
                }
                // This runs after the due block on purpose: a completion date hides the due and
                // past-due labels even if they were just shown.
                if (course.completedOn.isNotEmpty()) {
                    holder.itemView.findViewById<TextView>(R.id.completedOn).text =
                        String.format(
                            context.getString(R.string.str_completed_on_date),
                            TimeUtility.formatTimeOfByUserDate(course.completedOn.toLong())
                        )
                    holder.itemView.findViewById<TextView>(R.id.completedOn).show()
                    holder.itemView.findViewById<TextView>(R.id.dueDays).hide()
                    holder.itemView.findViewById<TextView>(R.id.pastDue).hide()
                } else {
                    holder.itemView.findViewById<TextView>(R.id.completedOn).hide()
                }

                // The resume progress bar appears only for a course that is not a curriculum, has
                // a course type other than "scorm", is at stage 0 and does not have `isInstructor`
                // set.
                if (course.isCurriculum) {
                    holder.itemView.findViewById<RelativeLayout>(R.id.rlProgressBarResume)
                        .hide()
                } else {
                    if (course.courseType != "scorm" && course.stage == 0 && !course.isInstructor) {
                        holder.itemView.findViewById<RelativeLayout>(R.id.rlProgressBarResume)
                            .show()
                        val progressBar =
                            holder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar)
                        progressBar.setProgress(course.courseProgress)
                    } else {
                        holder.itemView.findViewById<RelativeLayout>(R.id.rlProgressBarResume)
                            .hide()
                    }
                }

            }
            // The type label is shown for every course, whether or not `fromCategory` is set,
            // before the separator checks below read its state.
            holder.itemView.findViewById<TextView>(R.id.selfLearning).show()


            // Label text and color come from `ConfigurationCache`. `Color.parseColor` throws on a
            // string it cannot parse, and no try block wraps these calls.
            if (course.isCurriculum) {
                holder.itemView.findViewById<TextView>(R.id.selfLearning).text =
                    ConfigurationCache.lmsCurriculumLabel
                holder.itemView.findViewById<TextView>(R.id.selfLearning).setTextColor(
                    Color.parseColor(
                        ConfigurationCache.lmsCurriculumLabelColor
                    )
                )
            } else {
                holder.itemView.findViewById<TextView>(R.id.selfLearning).text =
                    ConfigurationCache.lmsSelfPacedLearningLabel
                holder.itemView.findViewById<TextView>(R.id.selfLearning).setTextColor(
                    Color.parseColor(
                        ConfigurationCache.lmsSelfPacedLearningLabelColor
                    )
                )
            }


            // "0h 00m" is treated the same as an empty duration, and the duration block is hidden.
            if (course.estimatedDuration.isNotEmpty() && course.estimatedDuration != "0h 00m") {
                holder.itemView.findViewById<TextView>(R.id.estimatedTimeText).text =
                    course.estimatedDuration
                holder.itemView.findViewById<LinearLayout>(R.id.llEstimatedTime).show()
                // The separator before the duration appears only if the type label to its left is
                // showing.
                if (holder.itemView.findViewById<TextView>(R.id.selfLearning).isShowing()) {
                    holder.itemView.findViewById<View>(R.id.estimatedVertical).show()
                } else {
                    holder.itemView.findViewById<View>(R.id.estimatedVertical).hide()
                }
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.llEstimatedTime).hide()
            }

            // A credits value of "0" is hidden like an empty one. Its separator appears if either
            // the type label or the duration block is showing.
            if (course.credits.isNotEmpty() && course.credits != "0") {
                holder.itemView.findViewById<TextView>(R.id.creditsCount).text = String.format(
                    context.getString(R.string.str_credits_count),
                    course.credits
                )
                holder.itemView.findViewById<LinearLayout>(R.id.llCredits).show()
                if (holder.itemView.findViewById<TextView>(R.id.selfLearning)
                        .isShowing() || holder.itemView.findViewById<LinearLayout>(R.id.llEstimatedTime).isShowing()
                ) {
                    holder.itemView.findViewById<View>(R.id.creditsVertical).show()
                } else {
                    holder.itemView.findViewById<View>(R.id.creditsVertical).hide()
                }
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.llCredits).hide()
            }

            // The listener captures this bind's `course`, and rebinding a recycled row replaces
            // it, so a click always opens the course currently shown.
            holder.itemView.setOnClickListener {
                KUtility.openCourseDetail(course, context)
            }
        }
    }

    /**
     * `VIEW_ITEM` inflates the course card; any other type inflates the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        if (viewType == VIEW_ITEM) {
            val view = LayoutInflater.from(context).inflate(R.layout.learn_lms_child, parent, false)
            vh = CourseCatalogViewHolder(view)
        } else {
            val v = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            vh = FooterHolder(v)
        }
        return vh
    }

    /**
     * Replaces both the visible list and the snapshot, which drops any filtered view. It does not
     * change `isFooter`.
     */
    fun setListData(listData: ArrayList<LearnModel>) {
        datalist = listData
        dataListOriginal.clear()
        dataListOriginal.addAll(datalist)
        notifyDataSetChanged()
    }

    /**
     * Each time the footer row attaches, for example when it scrolls into view again, `onLoadMore`
     * is called. A null listener simply does nothing.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            if (null != loadMoreListener) {
                loadMoreListener!!.onLoadMore()
            }
            return
        }
    }

    /**
     * The holder keeps no view references; every lookup happens in `onBindViewHolder` through
     * `findViewById`.
     */
    internal inner class CourseCatalogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    @SuppressLint("SetTextI18n")
    internal inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val courseLabel = itemView.findViewById<TextView>(R.id.old_feeds_id)
            courseLabel.text = context.getString(R.string.fetch_more) + " " + ConfigurationCache.lmsCourseLabelPlural
        }
    }

    /**
     * Filters against `dataListOriginal` and publishes the result into `datalist`.
     */
    inner class CourseCatalogFilter : Filter() {
        /**
         * The number of rows in the last published result.
         */
        var count: Int = 0
        /**
         * Updated after every publish; nothing in this class reads it.
         */
        var oldConstraint: CharSequence? = ""

        /**
         * Trimmed bounds only decide whether to filter at all; the match itself uses the whole
         * lowercased constraint, including any surrounding spaces.
         */
        override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
            // NOTE: this function is *always* called from a background thread, and
            // not the UI thread.
            var constraint = constraint
            constraint = constraint.toString().lowercase(
                Locale.getDefault()
            )
            val results: Filter.FilterResults = Filter.FilterResults()
            val newList: ArrayList<LearnModel> = ArrayList()
            var start = 0
            // Trace for "  ab ": `start` moves from 0 to 2 on the first non-space character, `end`
            // then moves from 4 to 3 and stops at 'b', which gives "ab".
            var end = constraint.length - 1
            var startedAnyNonSpace = false

            // find the bounds of the constraint without surrounding whitespace
            while (start <= end) {
                // Before the first non-space character is found the loop tests the front
                // character; afterwards it tests the back character. Any code of 32 or lower
                // counts as whitespace.
                val candidate = if (!startedAnyNonSpace) {
                    constraint[start].code <= 32
                } else {
                    constraint[end].code <= 32
                }

                if (!startedAnyNonSpace) {
                    if (!candidate) {
                        startedAnyNonSpace = true
                    } else {
                        start++
                    }
                } else {
                    if (!candidate) {
                        break
                    }
                    end--
                }
            }

            // Empty or whitespace-only input returns a copy of every original course; otherwise
            // only the matching courses are kept.
            if (!TextUtils.isEmpty(constraint.subSequence(start, end + 1).toString())) {
                if (!dataListOriginal.isEmpty()) {
                    for (i in 0..<dataListOriginal.size) {
                        val listModel: LearnModel = dataListOriginal[i]
                        // This is a substring match on the lowercased name; lowercasing twice
                        // gives the same result as lowercasing once.
                        if (listModel.name.lowercase(Locale.getDefault()).lowercase(Locale.getDefault()).contains(constraint)) {
                            newList.add(listModel)
                        }
                    }
                }
                results.values = newList
                results.count = newList.size
            } else {
                // A new list is returned so that `datalist` never becomes the same object as
                // `dataListOriginal`, which later filtering still reads.
                newList.addAll(dataListOriginal)
                results.values = newList
                results.count = dataListOriginal.size
            }
            return results
        }

        /**
         * Null values leave the rows unchanged, but the adapter is still notified and the
         * constraint is still recorded.
         */
        override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
            // NOTE: this function is *always* called from the UI thread.
            if (results.values != null) {
                // This is an unchecked cast; it relies on `performFiltering` always storing an
                // `ArrayList<LearnModel>`.
                datalist = results.values as ArrayList<LearnModel>
                count = results.count
                // With no matches the footer is removed, so an empty search cannot trigger
                // `onLoadMore`. A later non-empty result does not turn it back on.
                if (count == 0) {
                    isFooter = false
                }
            }
            // notify your adapter that the data set has changed.
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

    /**
     * The aspect ratio is width divided by height; a 400×200 image gives 2.0. Images at least 100
     * pixels on both sides are stretched to fill with FIT_XY, while smaller ones, e.g. 80×80, use
     * CENTER_INSIDE so they are not enlarged. Null info leaves the view untouched.
     */
    internal fun updateViewSize(drawView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            drawView.aspectRatio =
                imageInfo.getWidth().toFloat() / imageInfo.getHeight()
            if (imageInfo.getWidth() >= 100 && imageInfo.getHeight() >= 100) {
                val hierarchy = drawView.hierarchy as GenericDraweeHierarchy
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
            } else {
                val hierarchy = drawView.hierarchy as GenericDraweeHierarchy
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
            }
        }
    }

    companion object {
        /**
         * `getItemViewType` returns these values and `onCreateViewHolder` switches on them; the
         * two must stay distinct.
         */
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }
}
