/*
 * Room entity describing a tracker keyed by id, with its pin state, styling, link and linked
 * conversation; merge refreshes an existing instance from another.
 */
package com.ms.engage.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class TrackerModel(
    @PrimaryKey
    var id: String,
    var name: String,
    var lastSubmissionDate: String,
    var isPinned: Boolean,
    var colorCode: String,
    var iconUrl: String,
    var mLink: String,
    var conversationId: String,
    var conversationName: String
) {
    var fontType: String = "far"

    init {
        // Hyphens and spaces become underscores, e.g. "file-alt x" becomes "file_alt_x"; merge
        // copies iconUrl without reapplying this.
        this.iconUrl = iconUrl.replace("-", "_").replace(" ", "_")
    }

    /**
     * Overwrites every field except id and fontType in place and returns this.
     */
    fun merge(model: TrackerModel): TrackerModel {
        this.name = model.name
        this.lastSubmissionDate = model.lastSubmissionDate
        this.isPinned = model.isPinned
        this.colorCode = model.colorCode
        this.iconUrl = model.iconUrl
        this.mLink = model.mLink
        this.conversationId = model.conversationId
        this.conversationName = model.conversationName
        return this
    }
}
