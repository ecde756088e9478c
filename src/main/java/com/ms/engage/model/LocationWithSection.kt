/*
 * Pairs a section label with a mutable list of entries of any type.
 */
package com.ms.engage.model

data class LocationWithSection(
    var label: String,
    var subFileds: ArrayList<Any>
)
