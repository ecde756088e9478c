/*
 * Carries one extra location field, whose value may be of any type or null.
 */
package com.ms.engage.model

data class LocationExtraInfoModel(

    var key: String,
    var label: String,
    var isArray: Boolean = false,
    var value: Any?,
    var type: String,
    var visibilityInfo: String)
