/*
 * Holds one mention entry: its names, image URL, attached object, and photo, guest and title-view
 * flags.
 */
package com.ms.engage.mentions

data class MentionModel(
    var name: String = "",
    var hasDefaultPhoto: Boolean = false,
    var isGuestUser: Boolean = false,
    var imageUrl: String?,
    var obj: Any?,
    var isTitleView: Boolean,
    var mentionName: String?
)
