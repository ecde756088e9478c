package com.ms.engage.ui

/**
 * A filter of the media filter list was picked; the host opens that filter's options.
 */
interface MediaFilterListener {
    fun filterClickListener(filterCategoryModel: FilterCategoryModel)
}
