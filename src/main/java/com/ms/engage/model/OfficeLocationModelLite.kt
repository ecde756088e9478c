/*
 * Pairs an office location's id with its name in a mutable data class.
 */
package com.ms.engage.model

data class OfficeLocationModelLite(
    var id: String,
    var name: String)
