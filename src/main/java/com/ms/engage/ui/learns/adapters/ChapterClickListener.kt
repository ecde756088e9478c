package com.ms.engage.ui.learns.adapters

/**
 * Told when a chapter row of ChaptersAdapter is tapped, with the chapter's id.
 */
interface ChapterClickListener {
    fun chapterClicked(chapterId: String)
}
