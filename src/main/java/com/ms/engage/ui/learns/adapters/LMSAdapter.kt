/*
 * Feeds an expandable RecyclerView with course sections as parent rows (LearnSectionModel) and
 * courses as child rows (LearnModel). The constructor and setListData load the items into one
 * shared list and hand it to the base adapter through setData, with header and footer rows turned
 * off. Section rows show the name with a count and, for larger sections, a view-all link that
 * reports back through OnViewAllCourse. Course rows are filled field by field: image or icon
 * placeholder, badges, category, dates, learning type, progress, duration and credits. Because row
 * views are reused, every branch sets both the shown and the hidden state of each view.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.ViewAnimationHelper
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.isShowing
import com.ms.engage.utils.show
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder

/**
 * The base adapter is built with an empty list; the real items reach it only through setData in
 * init or in setListData.
 */
class LMSAdapter(
    data: ArrayList<*>,
    context: Context,
    private var onViewAllCourse: OnViewAllCourse?
) : ExpandableRecyclerAdapter<LMSAdapter.SectionViewHolder, LMSAdapter.LearningViewHolder>(ArrayList<ParentListItem?>()) {

    /**
     * Used to inflate the row layouts, to read strings and colors, and to open course details.
     */
    var context: Context = context
    /**
     * The same list instance is passed to setData in init, then cleared and refilled by
     * setListData rather than replaced.
     */
    var dataList: ArrayList<ParentListItem?> = ArrayList()
    /**
     * Holds the course whose row was last long-pressed. The listener returns false, so the long
     * press is not consumed and default long-click handling, such as a context menu, still runs
     * after the model is recorded.
     */
    var selectedModel: LearnModel? = null

    /**
     * Header and footer rows are disabled before any data is set, which matches the empty header
     * and footer hooks further down.
     */
    init {
        setFooter(false)
        setHeader(false)

        // The cast is unchecked because of generic erasure, so elements are not verified here; a
        // wrong element type only fails later, where an item is cast to LearnSectionModel or
        // LearnModel.
        dataList.addAll(data as Collection<ParentListItem?>)
        setData(dataList)
    }

    /**
     * Requires a non-null holder and a LearnModel item; any other item type throws
     * ClassCastException at the cast below.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindChildViewHolder(childViewHolder: LearningViewHolder?, position: Int,
                                       childListItem: Any?) {
        val learnModel = childListItem as LearnModel

        val courseName = childViewHolder!!.itemView.findViewById<TextView>(R.id.learnLabel)
        courseName.text = learnModel.name

        // An image URL takes priority over the icon property, and the text placeholder is hidden
        // so only the image shows.
        if (learnModel.imageUrl.isNotEmpty()) {
            val placeHolder = childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder)
            hide(placeHolder)

            val image = childViewHolder.itemView.findViewById<SimpleDraweeView>(R.id.image)
            show(image)

            // Resizing runs on the intermediate image as well as on the final one, so the view's
            // aspect ratio follows each image as it arrives.
            val controllerListener = object : BaseControllerListener<Any?>() {
                override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
                    super.onFinalImageSet(id, imageInfo, animatable)

                    val view = childViewHolder.itemView.findViewById<View>(R.id.image) as SimpleDraweeView
                    updateViewSize(view, imageInfo as ImageInfo?)
                }

                override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
                    super.onIntermediateImageSet(id, imageInfo)

                    val view = childViewHolder.itemView.findViewById<View>(R.id.image) as SimpleDraweeView
                    updateViewSize(view, imageInfo as ImageInfo?)
                }
            }

            // The builder comes back with a low-resolution placeholder already set and is cast so
            // that pipeline-specific options can be chained.
            val builder = ViewAnimationHelper.setLowResResource(context, R.drawable.placeholder_1,
                    Fresco.newDraweeControllerBuilder()) as PipelineDraweeControllerBuilder
            // Passing the view's current controller as the old controller lets Fresco reuse it
            // when the row is recycled. Retain-on-failure keeps the last image shown if the new
            // load fails.
            val controller = builder
                    .setImageRequest(ImageRequest.fromUri(learnModel.imageUrl))
                    .setOldController(childViewHolder.itemView.findViewById<SimpleDraweeView>(R.id.image).controller)
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .setControllerListener(controllerListener)
                    .build()
            if (controller != null) {
                childViewHolder.itemView.findViewById<SimpleDraweeView>(R.id.image).controller = controller
            }
        } else if (learnModel.iconProperty.isNotEmpty()) {
            try {
                // Icon property format: "textColor:backgroundColor:iconName"
                val iconPatterns = learnModel.iconProperty.split(":").toTypedArray()
                val txtcolor = iconPatterns[0]
                val bgcolor = iconPatterns[1]
                val iconName = iconPatterns[2]
                // Styling is applied step by step, so a failure part way through falls back to
                // the default placeholder styling.
                childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder).setBackgroundColor(Color.parseColor(bgcolor))
                childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder).setTextColor(Color.parseColor(txtcolor))
                childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder).typeface =
                        TextDrawable.getFont(context, iconName)
                childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder).text = Utility.getStringResourceByName(context, iconName)
            } catch (e: Exception) {
                // Malformed icon property: show the default placeholder
                childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder).setBackgroundColor(ContextCompat.getColor(context, R.color.course_bg_default))
                childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder).setTextColor(ContextCompat.getColor(context, R.color.white))
                childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder).text = context.getString(R.string.far_fa_image)
            }

            // Once the placeholder is styled, the image view is hidden so a previously bound image
            // does not stay visible.
            val image = childViewHolder.itemView.findViewById<SimpleDraweeView>(R.id.image)
            hide(image)

            val placeHolder = childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder)
            show(placeHolder)
        } else {
            // With neither an image nor an icon property, the row shows the default image glyph on
            // the default course background.
            try {
                childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder).setBackgroundColor(ContextCompat.getColor(context, R.color.course_bg_default))
                childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder).setTextColor(ContextCompat.getColor(context, R.color.white))
                childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder).text = context.getString(R.string.far_fa_image)
            } catch (e: Exception) {
                // Keep the placeholder unstyled if resources cannot be applied
            }

            val image = childViewHolder.itemView.findViewById<SimpleDraweeView>(R.id.image)
            hide(image)

            val placeHolder = childViewHolder.itemView.findViewById<TextView>(R.id.placeHolder)
            show(placeHolder)
        }

        // The mandatory and elective badges are set independently, so a course can show both or
        // neither.
        if (!learnModel.isMandatory) {
            val mandatoryLabel = childViewHolder.itemView.findViewById<TextView>(R.id.mandatoryLabel)
            hide(mandatoryLabel)
        } else {
            val mandatoryLabel = childViewHolder.itemView.findViewById<TextView>(R.id.mandatoryLabel)
            show(mandatoryLabel)
        }

        if (!learnModel.isElective) {
            val electiveLabel = childViewHolder.itemView.findViewById<TextView>(R.id.electiveLabel)
            hide(electiveLabel)
        } else {
            val electiveLabel = childViewHolder.itemView.findViewById<TextView>(R.id.electiveLabel)
            show(electiveLabel)
        }
        val categoryNames = learnModel.categoryNames
        if (categoryNames.isNotEmpty()) {
            // Only the first category is shown, followed by a count of the rest; for ["A", "B",
            // "C"] the text is "A" plus str_count_more formatted with "2".
            if (categoryNames.size > 1) {
                val subList = ArrayList(categoryNames.subList(0, 1))
                val formatString = joinCategoryNames(subList)
                val categoryName = childViewHolder.itemView.findViewById<TextView>(R.id.categoryName)
                // findViewById returns null when the inflated layout has no such view, so every
                // category update is guarded.
                if (categoryName != null) {
                    categoryName.text = formatString + context.getString(R.string.str_count_more).format(
                            (categoryNames.size - 1).toString())
                }
            } else {
                val formatString = joinCategoryNames(categoryNames)
                val categoryName = childViewHolder.itemView.findViewById<TextView>(R.id.categoryName)
                if (categoryName != null) {
                    categoryName.text = formatString
                }
            }
            val categoryName = childViewHolder.itemView.findViewById<TextView>(R.id.categoryName)
            if (categoryName != null) {
                show(categoryName)
            }
        } else {
            val categoryName = childViewHolder.itemView.findViewById<TextView>(R.id.categoryName)
            if (categoryName != null) {
                hide(categoryName)
            }
        }

        // A due-in text takes priority; the past-due date is considered only when dueIn is empty.
        if (learnModel.dueIn.isNotEmpty()) {
            val button = childViewHolder.itemView.findViewById<TextView>(R.id.dueDays)
            button.text = learnModel.dueIn

            val dueDays = childViewHolder.itemView.findViewById<TextView>(R.id.dueDays)
            show(dueDays)

            val pastDue = childViewHolder.itemView.findViewById<TextView>(R.id.pastDue)
            hide(pastDue)
        } else {
            val dueDays = childViewHolder.itemView.findViewById<TextView>(R.id.dueDays)
            hide(dueDays)

            if (learnModel.pastDueDate.isNotEmpty()) {
                val pastDue = childViewHolder.itemView.findViewById<TextView>(R.id.pastDue)
                // pastDueDate must hold a numeric string, because toLong throws
                // NumberFormatException otherwise and nothing here catches it.
                pastDue.text = context.getString(R.string.str_past_due_date).format(TimeUtility.formatTimeOfByUserDate(learnModel.pastDueDate.toLong()))

                val pastDueIndicator = childViewHolder.itemView.findViewById<TextView>(R.id.pastDue)
                show(pastDueIndicator)
            } else {
                val pastDue = childViewHolder.itemView.findViewById<TextView>(R.id.pastDue)
                hide(pastDue)
            }
        }
        // The assigned-on date is shown for every stage except 1, and only when a value exists; it
        // must also parse as a number.
        if (learnModel.stage != 1 && learnModel.assignedOn.isNotEmpty()) {
            val assignedOnText = childViewHolder.itemView.findViewById<TextView>(R.id.assignedOn)
            assignedOnText.text = context.getString(R.string.str_assigned_on_date).format(TimeUtility.formatTimeOfByUserDate(learnModel.assignedOn.toLong()))
            val assignedOnView = childViewHolder.itemView.findViewById<TextView>(R.id.assignedOn)
            show(assignedOnView)
        } else {
            val assignedOnView = childViewHolder.itemView.findViewById<TextView>(R.id.assignedOn)
            hide(assignedOnView)
        }
        // A completion date overrides the due state: it hides dueDays and pastDue even if the
        // block above showed them, so this block must run after that one.
        if (learnModel.completedOn.isNotEmpty()) {
            val completedOnView = childViewHolder.itemView.findViewById<TextView>(R.id.completedOn)
            completedOnView.text = context.getString(R.string.str_completed_on_date).format(TimeUtility.formatTimeOfByUserDate(learnModel.completedOn.toLong()))

            val completedOnView1 = childViewHolder.itemView.findViewById<TextView>(R.id.completedOn)
            show(completedOnView1)

            val dueDays = childViewHolder.itemView.findViewById<TextView>(R.id.dueDays)
            hide(dueDays)

            val pastDue = childViewHolder.itemView.findViewById<TextView>(R.id.pastDue)
            hide(pastDue)
        } else {
            val completedOnView = childViewHolder.itemView.findViewById<TextView>(R.id.completedOn)
            hide(completedOnView)
        }

        // The learning-type label is shown on every row. Its text and color come from
        // ConfigurationCache, and an invalid color string there makes parseColor throw.
        val selfLearning = childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning)
        show(selfLearning)

        if (learnModel.isCurriculum) {
            val selfLearningView = childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning)
            selfLearningView.text = ConfigurationCache.lmsCurriculumLabel

            val selfLearning1 = childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning)
            selfLearning1.setTextColor(Color.parseColor(ConfigurationCache.lmsCurriculumLabelColor))

            // Curriculum courses never show the resume progress bar.
            val progressBarResume = childViewHolder.itemView.findViewById<RelativeLayout>(R.id.rlProgressBarResume)
            hide(progressBarResume)
        } else {
            val selfLearningView = childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning)
            selfLearningView.text = ConfigurationCache.lmsSelfPacedLearningLabel

            val selfLearning1 = childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning)
            selfLearning1.setTextColor(Color.parseColor(ConfigurationCache.lmsSelfPacedLearningLabelColor))

            // The progress bar appears only for non-SCORM courses at stage 0 where the user is not
            // the instructor; courseProgress is written straight into the bar.
            if (learnModel.courseType == "scorm" || learnModel.stage != 0 || learnModel.isInstructor) {
                val progressBarResume = childViewHolder.itemView.findViewById<RelativeLayout>(R.id.rlProgressBarResume)
                hide(progressBarResume)
            } else {
                val progressBarResume = childViewHolder.itemView.findViewById<RelativeLayout>(R.id.rlProgressBarResume)
                show(progressBarResume)

                val value = childViewHolder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar)
                value.progress = learnModel.courseProgress
            }
        }

        val estimatedDuration = learnModel.estimatedDuration
        // "0h 00m" is treated the same as an empty duration, so zero-length courses show no time
        // block.
        if (estimatedDuration.isNotEmpty() && estimatedDuration != "0h 00m") {
            val estimatedTimeText = childViewHolder.itemView.findViewById<TextView>(R.id.estimatedTimeText)
            estimatedTimeText.text = estimatedDuration
            val llEstimatedTime = childViewHolder.itemView.findViewById<LinearLayout>(R.id.llEstimatedTime)
            show(llEstimatedTime)

            val selfLearning2 = childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning)
            // The separator before the duration is drawn only when the label to its left is
            // visible, which is why the label's visibility is set earlier.
            if (isShowing(selfLearning2)) {
                val estimatedVertical = childViewHolder.itemView.findViewById<View>(R.id.estimatedVertical)
                show(estimatedVertical)
            } else {
                val estimatedVertical = childViewHolder.itemView.findViewById<View>(R.id.estimatedVertical)
                hide(estimatedVertical)
            }
        } else {
            val llEstimatedTime = childViewHolder.itemView.findViewById<LinearLayout>(R.id.llEstimatedTime)
            hide(llEstimatedTime)
        }

        val credits = learnModel.credits
        // A credit value of "0" counts as no credits. The separator depends on the label or the
        // duration block being visible, so it relies on llEstimatedTime having been updated just
        // above.
        if (credits.isNotEmpty() && credits != "0") {
            val creditsCount = childViewHolder.itemView.findViewById<TextView>(R.id.creditsCount)
            creditsCount.text = context.getString(R.string.str_credits_count).format(credits)

            val llCredits = childViewHolder.itemView.findViewById<LinearLayout>(R.id.llCredits)
            show(llCredits)

            val selfLearning1 = childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning)
            if (isShowing(selfLearning1) || isShowing(childViewHolder.itemView.findViewById<LinearLayout>(R.id.llEstimatedTime))) {
                val creditsVertical = childViewHolder.itemView.findViewById<View>(R.id.creditsVertical)
                show(creditsVertical)
            } else {
                val creditsVertical = childViewHolder.itemView.findViewById<View>(R.id.creditsVertical)
                hide(creditsVertical)
            }
        } else {
            val llCredits = childViewHolder.itemView.findViewById<LinearLayout>(R.id.llCredits)
            hide(llCredits)
        }

        // A new listener is attached on each bind so it captures this row's course; onViewRecycled
        // removes it again.
        childViewHolder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                selectedModel = learnModel
                return false
            }
        })

        // A tap opens the course detail for the course bound to this row; the listener is replaced
        // on each bind.
        childViewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                KUtility.openCourseDetail(learnModel, context)
            }
        })
    }

    /**
     * Nothing to bind, since header rows are disabled in init.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {}

    /**
     * Nothing to bind, since footer rows are disabled in init.
     */
    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {}

    /**
     * For a count of 5 the label reads "Name (5)" and view-all is shown. A count of 0 hides both
     * the label and the link, and a count from 1 to 3 shows only the label.
     */
    override fun onBindParentViewHolder(parentViewHolder: SectionViewHolder?, position: Int, parentListItem: ParentListItem?) {
        val section = parentListItem as LearnSectionModel
        val count = section.count

        val sectionName = "${section.name} ($count)"

        val sectionLabel = parentViewHolder!!.itemView.findViewById<TextView>(R.id.sectionLabel)
        sectionLabel.text = sectionName

        if (count == 0) {
            val sectionLabelHide = parentViewHolder.itemView.findViewById<TextView>(R.id.sectionLabel)
            hide(sectionLabelHide)
            val viewAllHide = parentViewHolder.itemView.findViewById<TextView>(R.id.viewAll)
            hide(viewAllHide)
        } else if (count > 3) {
            val sectionLabelShow = parentViewHolder.itemView.findViewById<TextView>(R.id.sectionLabel)
            show(sectionLabelShow)
            val viewAllShow = parentViewHolder.itemView.findViewById<TextView>(R.id.viewAll)
            show(viewAllShow)
            // The click listener is attached only in this branch; in the other branches the link
            // is hidden, so any earlier listener cannot be tapped.
            parentViewHolder.itemView.findViewById<TextView>(R.id.viewAll).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Hands the whole section to the callback, which can then show every course in
                    // it.
                    onViewAllCourse!!.onViewAllClick(section)
                }
            })
        } else {
            val sectionLabelShow = parentViewHolder.itemView.findViewById<TextView>(R.id.sectionLabel)
            show(sectionLabelShow)
            val viewAllHide = parentViewHolder.itemView.findViewById<TextView>(R.id.viewAll)
            hide(viewAllHide)
        }

        // Removes any click listener from the section row itself, so a reused row keeps no earlier
        // handler.
        parentViewHolder.itemView.setOnClickListener(null)
    }

    /**
     * Returns null, in line with the footer being disabled in init.
     */
    override fun onCreateFooterHolder(holder: ViewGroup?): RecyclerView.ViewHolder? = null

    /**
     * Returns null, in line with the header being disabled in init.
     */
    override fun onCreateHeaderHolder(holder: ViewGroup?): RecyclerView.ViewHolder? = null

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup?): LearningViewHolder {
        // The layout is inflated with attachToRoot false because the RecyclerView attaches row
        // views itself.
        val inflate = LayoutInflater.from(context)
                .inflate(R.layout.learn_lms_child, childViewGroup, false)
        return LearningViewHolder(inflate)
    }

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup?): SectionViewHolder {
        val inflate = LayoutInflater.from(context)
                .inflate(R.layout.section_lms_header, parentViewGroup, false)
        return SectionViewHolder(inflate)
    }

    /**
     * Has no fields of its own; the bind methods look up each view by id every time they run.
     */
    inner class LearningViewHolder internal constructor(itemView: View) : ChildViewHolder(itemView)

    /**
     * Has no fields of its own; the section bind looks up the label and link by id each time.
     */
    inner class SectionViewHolder internal constructor(itemView: View) : ParentViewHolder(itemView)

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        /**
         * Clears the long-click listener before the view is reused, so a recycled row cannot
         * record the previous course as selectedModel.
         */
        holder.itemView.setOnLongClickListener(null)
        super.onViewRecycled(holder)
    }

    /**
     * Sets the aspect ratio to width over height, so a 200×100 image gives 2.0. If either side is
     * under 100 pixels, the image is centered without stretching; otherwise it fills the view. A
     * null info leaves the view unchanged.
     */
    internal fun updateViewSize(drawView: SimpleDraweeView, info: ImageInfo?) {
        if (info != null) {
            drawView.setAspectRatio(info.width.toFloat() / info.height)
            if (info.width < 100 || info.height < 100) {
                val hierarchy = drawView.hierarchy as GenericDraweeHierarchy //To center the icon for lower size icons
                hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
            } else {
                val hierarchy = drawView.hierarchy as GenericDraweeHierarchy
                hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
            }
        }
    }

    /**
     * Relies on the list's toString form: ["A", "B"] becomes "[A, B]", and removing the brackets
     * leaves "A, B". Brackets inside the names themselves are removed as well.
     */
    private fun joinCategoryNames(arrayList: ArrayList<*>): String {
        return arrayList.toString()
                .replace("[", "")
                .replace("]", "")
    }

    /**
     * Refills the shared list in place, gives it to the base adapter again, and then notifies a
     * full data change so every row is rebound.
     */
    fun setListData(listData: ArrayList<*>) {
        dataList.clear()
        dataList.addAll(listData as Collection<ParentListItem?>)
        setData(dataList)
        notifyDataSetChanged()
    }
}
