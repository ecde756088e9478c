package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.LearnSectionModel

/**
 * Told when "view all" of a learning section is tapped, to show every course of that section.
 */
interface OnViewAllCourse {
    fun onViewAllClick(model: LearnSectionModel)
}
