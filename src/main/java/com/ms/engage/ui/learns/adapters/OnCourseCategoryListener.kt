package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.CourseCategoryModel

/**
 * Told when a course category row is tapped, to list that category's courses.
 */
interface OnCourseCategoryListener {
    fun onItemViewClick(category: CourseCategoryModel)
}
