/*
 * Pairs an id and a name with a mutable list of untyped sub-fields.
 */
package com.ms.engage.model

data class FieldsModel(
    var id: String,
    var name: String,
    var subFields: java.util.ArrayList<Any>
)
