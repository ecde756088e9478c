/*
 * Holds one chapter's id, title, progress, type and icon setting, all as strings.
 */
package com.ms.engage.model

data class ChaptersModel(
    var id: String,
    var title: String,
    var progress: String,
    var chapterType: String,
    var iconProperty:String,
)
