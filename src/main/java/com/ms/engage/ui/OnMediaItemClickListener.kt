package com.ms.engage.ui

/**
 * A category row of a media or post category list was ticked or unticked.
 */
interface OnMediaItemClickListener {
    fun mediaItemClick(position: Int, model: MediaCategoryModel, isChecked: Boolean)
}
