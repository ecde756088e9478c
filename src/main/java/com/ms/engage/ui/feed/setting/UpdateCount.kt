package com.ms.engage.ui.feed.setting

/**
 * The tab configuration screen as its pages see it: a row moved between the primary and the
 * secondary tab changes the counts in the tab headers and leaves changes to save.
 */
interface UpdateCount {
    fun updatedHeaderCount()

    fun setDirty(isDirty: Boolean)

    fun isDirty(): Boolean
}
