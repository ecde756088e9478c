package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.LearnModel

/**
 * Told when a course of a curriculum step is tapped and may be opened (CurriculumAdapter checks
 * the step and course locks first).
 */
interface OnCurricullumCourseListener {
    fun onCurricullumCourseClicked(model: LearnModel)
}
