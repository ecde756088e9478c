/*
 * Holds one filter category: its id, its name and an untyped, nullable option list.
 */
package com.ms.engage.ui

data class FilterCategoryModel (
    val filterId: String,
    val filterName: String,
    var optionList: ArrayList<*>?
)
