package com.ms.engage.ui.feed.setting

/**
 * Told by a settings list that the user changed one of its rows, so the screen saves on exit.
 */
interface OnDirty {
    fun setDirty()
}
