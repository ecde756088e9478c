/*
 * Category option with child options; level stays -1 until assigned.
 */
package com.ms.engage.ui

data class MediaCategoryModel(
    var categoryId: String,
    var categoryName: String,
    var optionList: ArrayList<MediaCategoryModel>?,
) {
    var level: Int = -1
}
