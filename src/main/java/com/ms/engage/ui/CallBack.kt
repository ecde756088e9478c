package com.ms.engage.ui

/**
 * Receives the text of a search box once typing has settled (see [EditTextDebounce]).
 */
interface CallBack {
    fun search(searchKey: String)
}
