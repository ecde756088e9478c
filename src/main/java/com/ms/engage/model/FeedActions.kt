/*
 * Holds one feed action's type, status, recognition, reward points, colleagues, team, core values
 * and note permission details in a mutable data class.
 */
package com.ms.engage.model

data class FeedActions(
    var actionType: String,
    var createdAt: String,
    var status: String,
    var statusDate:String,
    var posibleAction: ArrayList<Any>,
    var categoryName: String,
    var isTeam: Boolean,
    var message: String,
    var totalRewardPoints: String,
    var recognitionName: String,
    var colleagues: HashMap<Any, Any>,
    var team: HashMap<Any, Any>,
    var rewardPointDeducted: String,
    var coreValues: ArrayList<Any>,
    var currentPermission: String = "",
    var owner_id: String = "",
    var note_id: String = "",
    var note_title: String = "",
    var isLinkShare: Boolean
) {
    /**
     * Builds an instance from the action type alone, with every other field empty or false.
     */
    constructor(actionType: String) : this(actionType,
        "",
        "",
        "",
        ArrayList(),
        "",
        false,
        "",
        "",
        "",
        HashMap(),
        hashMapOf(),
        "",
        ArrayList(), "","", "", "", false)
    /**
     * These four are declared in the body, so the generated equals, hashCode and toString ignore
     * them, and copy resets them to these defaults.
     */
    var isStoryPublished: Boolean = false
    var translatedAwardGreetingName: String = ""
    var awardGreetingName: String = ""
    var translatedCategoryName: String = ""
}
