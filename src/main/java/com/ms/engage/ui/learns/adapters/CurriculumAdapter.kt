/*
 * Shows a curriculum as an expandable list, with each step as a parent row and the step's courses
 * as child rows. The constructor and setListData copy the steps into dataList, which is the list
 * handed to the base adapter, so both sides see the same contents. Child rows take their button
 * label from the course's stage, but the parent course in learnModel (looked up once from
 * Cache.learnMasterMap) can hide the button entirely. A button tap checks the step's and the
 * course's disable flags, then shows a dialog or passes the course to the listener. Parent rows
 * number the step and build a course-rule line and a show-more toggle for the description.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.CurriculumStepsModel
import com.ms.engage.model.LearnModel
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder

import java.util.Locale

/**
 * The base adapter starts with an empty list; init replaces it with dataList through setData.
 */
class CurriculumAdapter(courseId: String?, data: ArrayList<CurriculumStepsModel>, var context: Context, onCurricullumCourseListener: OnCurricullumCourseListener?) : ExpandableRecyclerAdapter<CurriculumAdapter.SectionViewHolder, CurriculumAdapter.LearningViewHolder>(ArrayList<ParentListItem>()) {
    /**
     * Set once in init. The click handler dereferences it with !!, so tapping an enabled course
     * with a null listener throws.
     */
    private var listener: OnCurricullumCourseListener? = null
    /**
     * Owned copy of the steps. setListData refills this same list object, so the reference given
     * to the base adapter stays valid.
     */
    var dataList: ArrayList<CurriculumStepsModel>
    var learnModel: LearnModel? = null

    init {
        this.listener = onCurricullumCourseListener
        dataList = ArrayList()
        // Stays null if courseId is not in the cache. onBindChildViewHolder uses learnModel!!, so
        // the entry must exist before any child row binds.
        learnModel = Cache.learnMasterMap[courseId] as LearnModel?
        setFooter(false)
        setHeader(false)
        dataList.addAll(data)
        super.setData(dataList)
    }

    /**
     * A message dialog with a single OK button that only dismisses it.
     */
    private fun showCourseNotCompleteDialog(message: String) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(context, R.style.customMaterialDialogNoTiitle)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(context.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        alertDialog.create().show()
    }

    // Returns the step whose course list holds the given course.
    private fun findStepForCourse(model: LearnModel): CurriculumStepsModel? {
        // The first step whose courses list contains the model (by equality) wins. The result is
        // null when no step holds it.
        var step: CurriculumStepsModel? = null
        for (model2: CurriculumStepsModel in dataList) {
            if (model2.courses.contains(model)) {
                step = dataList[dataList.indexOf(model2)]
                break
            }
        }
        return step
    }

    /**
     * The long-click listener is cleared before the view is reused, so a recycled row does not
     * keep an old handler.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder.itemView.setOnLongClickListener(null)
        super.onViewRecycled(holder)
    }

    override fun onCreateFooterHolder(holder: ViewGroup?): RecyclerView.ViewHolder? {
        return null
    }

    override fun onCreateHeaderHolder(holder: ViewGroup?): RecyclerView.ViewHolder? {
        return null
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {}
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {}

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup?): SectionViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.curriculum_header, parentViewGroup, false)
        return SectionViewHolder(view)
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup?): LearningViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.curriculum_child, childViewGroup, false)
        return LearningViewHolder(view)
    }

    /**
     * Clears and refills the shared list, then calls notifyDataSetChanged, so every row is
     * rebound.
     */
    fun setListData(listData: ArrayList<CurriculumStepsModel>) {
        dataList.clear()
        dataList.addAll(listData)
        super.setData(dataList)
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindChildViewHolder(childViewHolder: LearningViewHolder?, position: Int, childListItem: Any?) {
        // childListItem must be a LearnModel, or the cast throws.
        val courseList: LearnModel = childListItem as LearnModel
        // i becomes the course's 0-based index inside its step, matched by id. The break only
        // leaves the inner loop, so if the id appears in several steps, the last such step's index
        // is kept. If no step holds the id, i stays null and i!! below throws.
        var i: Int? = null
        for (stepsModel: CurriculumStepsModel in dataList) {
            for (course: LearnModel in stepsModel.courses as ArrayList<LearnModel>) {
                if (course.id == courseList.id) {
                    i = stepsModel.courses.indexOf(course)
                    break
                }
            }
        }

        val tvName: TextView = childViewHolder!!.itemView.findViewById(R.id.learnLabel)
        // Displays a 1-based number. For example, the third course in its step has i = 2, giving
        // "3. Name".
        tvName.text = "${(i!! + 1).toString()}. ${courseList.name}"

        if (courseList.isCourseComplete) {
            childViewHolder.itemView.findViewById<TextAwesome>(R.id.course_completed_icon).show()
        } else {
            childViewHolder.itemView.findViewById<TextAwesome>(R.id.course_completed_icon).hide()
        }

        // When the parent course's stage is -1 or 2, the whole button area is hidden. None of the
        // label, progress or colour logic below runs in that case.
        if (this.learnModel!!.stage == -1 || this.learnModel!!.stage == 2) {
            childViewHolder.itemView.findViewById<View>(R.id.viewLayout).hide()
            childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).hide()
        } else {
            val course: String

            // Branch order decides the label. Stage 0 gives resume even for an instructor.
            // Otherwise the instructor flag wins over stage 1, and stage 1 gives go-to-course with
            // the singular course label. Any other case gives start.
            if (courseList.stage == 0) {
                course = context.getString(R.string.str_resume)
            } else if (courseList.isInstructor) {
                course = context.getString(R.string.str_view_as_learner)
            } else if (courseList.stage == 1) {
                course = String.format(context.getString(R.string.str_goto_course), ConfigurationCache.lmsCourseLabelSingular)
            } else
                course = context.getString(R.string.str_start)


            childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).text = course
            childViewHolder.itemView.findViewById<View>(R.id.viewLayout).show()
            childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).show()
            // Only stage 0 can show the progress bar, and only when the course is neither scorm
            // nor instructor. It then shows courseProgress. Every other stage hides the bar.
            when (courseList.stage) {
                0 -> if (courseList.courseType == "scorm" || courseList.stage != 0 || courseList.isInstructor) {
                    childViewHolder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar).hide()
                } else {
                    childViewHolder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar).show()
                    childViewHolder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar).progress = courseList.courseProgress
                }
                1 -> childViewHolder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar).hide()
                else -> childViewHolder.itemView.findViewById<ProgressBar>(R.id.courseProgressbar).hide()
            }

            // An instructor on the parent course hides the button after the label was set above.
            if (this.learnModel!!.isInstructor) {
                childViewHolder.itemView.findViewById<View>(R.id.viewLayout).hide()
                childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).hide()
            }
            // Unlike the id match above, this lookup uses equality through contains. stepCourse!!
            // throws if no step holds the course.
            val stepCourse: CurriculumStepsModel? = this.findStepForCourse(courseList)
            // A disabled step or course only greys the text; the button stays tappable, and the
            // click handler explains why it cannot start.
            if (stepCourse!!.isStepDisable || courseList.isStepCourseDisable) {
                childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).setTextColor(ContextCompat.getColor(context, R.color.grey_about))
            } else {
                childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).setTextColor(ContextCompat.getColor(context, R.color.home_text_color))

            }
        }

        // The listener is attached even when the button is hidden. The step is looked up again at
        // tap time, so it reflects the current dataList.
        childViewHolder.itemView.findViewById<TextView>(R.id.courseStartBtn).setOnClickListener { view ->
            val model: CurriculumStepsModel = this.findStepForCourse(courseList)!!
            // A disabled step is checked before a disabled course, so its message wins when both
            // are set. Each message fills both placeholders with the lower-cased label.
            if (model.isStepDisable) {
                val mainMsg: String = String.format(context.getString(R.string.str_mandatory_step_started), ConfigurationCache.lmsStepLabel.lowercase(Locale.getDefault()), ConfigurationCache.lmsStepLabel.lowercase(Locale.getDefault()))
                showCourseNotCompleteDialog(mainMsg)
            } else if (courseList.isStepCourseDisable) {
                val mainMsg: String = String.format(context.getString(R.string.str_mandatory_course_taken), ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault()), ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault()))
                showCourseNotCompleteDialog(mainMsg)
            } else {
                listener!!.onCurricullumCourseClicked(courseList)
            }
        }

        // The badge text and colour come from ConfigurationCache. Color.parseColor throws
        // IllegalArgumentException if the configured colour string cannot be parsed.
        if (courseList.isCurriculum) {
            childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).text = ConfigurationCache.lmsCurriculumLabel
            childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).setTextColor(Color.parseColor(ConfigurationCache.lmsCurriculumLabelColor))
            childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).show()
        } else {
            childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).text = ConfigurationCache.lmsSelfPacedLearningLabel
            childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).setTextColor(Color.parseColor(ConfigurationCache.lmsSelfPacedLearningLabelColor))
            childViewHolder.itemView.findViewById<TextView>(R.id.selfLearning).show()
        }

        // The duration is hidden when it is empty or exactly "0h 00m".
        if (courseList.estimatedDuration.isNotEmpty() && courseList.estimatedDuration != "0h 00m") {
            childViewHolder.itemView.findViewById<TextView>(R.id.estimatedTimeText).text = courseList.estimatedDuration
            childViewHolder.itemView.findViewById<TextView>(R.id.estimatedTimeText).show()
        } else {
            childViewHolder.itemView.findViewById<TextView>(R.id.estimatedTimeText).hide()
        }

        if (courseList.categoryNames.isNotEmpty()) {
            // Strips the brackets from the collection's toString. For example, [Math, Art] becomes
            // "Math, Art".
            val categoryName = courseList.categoryNames.toString().replace("[", "").replace("]", "")
            val tvCategoryName = childViewHolder.itemView.findViewById<TextView>(R.id.categoryName)
            // The safe calls cope with a layout that lacks this view, where findViewById returns
            // null.
            tvCategoryName?.let { v -> v.text = categoryName }
            tvCategoryName?.show()
        } else {
            childViewHolder.itemView.findViewById<TextView>(R.id.categoryName)?.hide()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindParentViewHolder(holder: SectionViewHolder?, position: Int, parentListItem: ParentListItem?) {
        // Numbers the step by its 0-based position among steps with the same stepId, stopping at
        // the first match. If none matches, i!! throws.
        val stepGroup: CurriculumStepsModel = parentListItem as CurriculumStepsModel
        var i: Int? = null
        val iterator: Iterator<CurriculumStepsModel> = dataList.iterator()
        while (true) {
            if (iterator.hasNext()) {
                val stepsModel: CurriculumStepsModel = iterator.next()
                if (stepsModel.stepId == stepGroup.stepId) {
                    i = this.dataList.indexOf(stepsModel)
                    break
                }
            } else {
                break
            }
        }
        holder!!.itemView.findViewById<TextView>(R.id.sectionLabel).text = "${(i!! + 1).toString()}. ${stepGroup.stepName}"
        holder.itemView.findViewById<TextView>(R.id.sectionDescription).text = stepGroup.stepDesc

        if (stepGroup.isStepComplete) {
            holder.itemView.findViewById<TextAwesome>(R.id.stepCompletedIcon).show()
        } else {
            holder.itemView.findViewById<TextAwesome>(R.id.stepCompletedIcon).hide()
        }

        // Fills the second placeholder in one of three ways. With takeCourseCount 2, it gets the
        // take-any text with "2". A non-sequential step gets an empty string. A sequential step
        // gets the sequence note in parentheses.
        if (stepGroup.takeCourseCount != 0) {
            holder.itemView.findViewById<TextView>(R.id.courseLabel).text = KUtility.fromHtml(String.format(context.getString(R.string.str_courses_take_any_no), ConfigurationCache.lmsCourseLabelPlural, String.format(context.getString(R.string.str_take_any), stepGroup.takeCourseCount.toString())))
        } else if (!stepGroup.isSequential) {
            holder.itemView.findViewById<TextView>(R.id.courseLabel).text = KUtility.fromHtml(String.format(context.getString(R.string.str_courses_take_any_no), ConfigurationCache.lmsCourseLabelPlural, ""))
        } else {
            holder.itemView.findViewById<TextView>(R.id.courseLabel).text = KUtility.fromHtml(
                String.format(context.getString(R.string.str_courses_take_any_no),
                    ConfigurationCache.lmsCourseLabelPlural, "(${
                        String.format(context.getString(R.string.str_complete_steps_in_sequence),
                            ConfigurationCache.lmsCourseLabelPlural)
                    })"
                )
            )
        }

        // A new layout listener is added on every bind, given the description view and the row
        // view.
        val sectionDescription =  holder.itemView.findViewById<TextView>(R.id.sectionDescription)
        val viewTreeObserver = sectionDescription.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(ShowMoreLayoutListener(sectionDescription,holder.itemView))


        // Toggles on the current button text. If it reads show-more, the description gets
        // unlimited lines and the text becomes show-less. Otherwise the description drops back to
        // MAX_LINES and the text returns to show-more.
        holder.itemView.findViewById<TextView>(R.id.showMore).setOnClickListener { view ->
            val showMore: TextView = holder.itemView.findViewById(R.id.showMore)
            if (showMore.text == this.context.getString(R.string.show_more_arrow)) {
                holder.itemView.findViewById<TextView>(R.id.sectionDescription).maxLines = Integer.MAX_VALUE
                holder.itemView.findViewById<TextView>(R.id.showMore).setText(this.context.getString(R.string.show_less_arrow))
            } else {
                holder.itemView.findViewById<TextView>(R.id.sectionDescription).maxLines = MAX_LINES
                holder.itemView.findViewById<TextView>(R.id.showMore).setText(this.context.getString(R.string.show_more_arrow))
            }
        }

        // Clears any click listener on the row.
        holder.itemView.setOnClickListener(null)

    }

    /**
     * The holder keeps no view fields, so binding looks views up by id on each pass.
     */
    inner class LearningViewHolder(itemView: View) : ChildViewHolder(itemView)

    inner class SectionViewHolder(itemView: View) : ParentViewHolder(itemView)

    companion object {
        /**
         * Number of description lines shown when a step's description is collapsed by the
         * show-less toggle.
         */
        const val MAX_LINES = 3
    }
}
