/*
 * Stores a note as a Room entity keyed by id, with its pin state, sharing flags and last editor
 * details. merge copies most fields of another note onto this one, so an existing object can be
 * refreshed in place.
 */
package com.ms.engage.model

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.ms.engage.utils.Constants

@Entity
data class NoteModel(
        @PrimaryKey
        @NonNull
        var id: String,
        var title: String, var pinned: Boolean = false, var mLink: String,
        var updatedAt: String, var last_updated_by_user_id: String,
        var last_updated_by_user_name: String, var user_role: String,
        var isShare: Boolean = false,
        var shareableType: String, var isckeditorcollab: Boolean = false
) {
    var isLinkSharingOn = false
    var publicSharingEnable = false
    /**
     * Room does not store transient fields, so this list is never saved as a column.
     */
    @Transient
    var collaborator = ArrayList<Any>()
    var type: String = ""
    /**
     * Set once at construction from user_role, matching owner or editor and ignoring case. Later
     * role changes do not update it, so merge copies it directly.
     */
    var canShareNote = user_role.equals(Constants.OWNER, true) || user_role.equals(Constants.EDITOR, true)

    /**
     * Always returns true. type and collaborator keep their current values.
     */
    fun merge(m: NoteModel): Boolean {
        id = m.id
        title = m.title
        pinned = m.pinned
        mLink = m.mLink
        updatedAt = m.updatedAt
        last_updated_by_user_id = m.last_updated_by_user_id
        last_updated_by_user_name = m.last_updated_by_user_name
        user_role = m.user_role
        canShareNote = m.canShareNote
        isckeditorcollab = m.isckeditorcollab
        isLinkSharingOn = m.isLinkSharingOn
        isShare = m.isShare
        shareableType = m.shareableType
        publicSharingEnable = m.publicSharingEnable
        return true
    }

}
