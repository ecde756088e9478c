/*
 * Mutable data holder; only name and the two boolean flags have defaults.
 */
package com.ms.engage.ui

data class MentionModel(var name: String = "", var hasDefaultPhoto: Boolean = false, var isGuestUser: Boolean = false, var imageUrl: String?, var obj: Any?, var isTitleView: Boolean, var mentionName: String?)
