/*
 * Describes a user status as emoji plus name, with do-not-disturb, clear-after, auto-response and
 * suggestion settings that the init block copies in.
 */
package com.ms.engage.model

open class CustomStatusModel(var id: String, name: String, emoji: String, isDND: Boolean, clearAfter: Int, autoResponseMsg: String, isSuggestion: Boolean) {
    var name: String
    val emoji: String
    val isDND: Boolean
    val clearAfter: Int
    val autoResponseMsg: String
    var statusExpireTime: Long = 0
    var isSuggestion: Boolean
    var isVisible: Boolean = false

    /**
     * Header-style constructor: only the name is set, so emoji stays empty and isValidStatus
     * returns false.
     */
    constructor(name1: String) : this("", name1, "", false, 0, "", false)

    /**
     * Emoji "X" and name "Busy" give "X Busy".
     */
    val displayStatus: String
        get() = "$emoji $name"

    fun isValidStatus(): Boolean {
        return emoji.isNotEmpty()
    }

    init {
        this.name = name
        this.emoji = emoji
        this.isDND = isDND
        this.clearAfter = clearAfter
        this.autoResponseMsg = autoResponseMsg
        this.isSuggestion = isSuggestion
    }
}
