/*
 * Carries a prerequisite's id, name and link as a mutable value object.
 */
package com.ms.engage.model

data class PreRequisiteModel(
    var id: String,
    var name: String,
    var mlink: String)
