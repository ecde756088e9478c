/*
 * Holds one curriculum step as an expandable parent row whose child rows are the courses list,
 * always shown expanded.
 */
package com.ms.engage.model

import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem

data class CurriculumStepsModel(var stepId: String, var stepName: String, var stepDesc: String, var takeCourseCount: Int, var isSequential: Boolean, var isStepDisable: Boolean, var isStepComplete: Boolean)
: ParentListItem {
    /**
     * Declared outside the primary constructor, so equals, hashCode and copy ignore it.
     */
    var courses = ArrayList<Any>()
    override fun getChildItemList(): List<*> {
        return courses
    }

    override fun isInitiallyExpanded(): Boolean {
        return true
    }

    constructor() : this("", "", "", 0, false, false, false)
}
