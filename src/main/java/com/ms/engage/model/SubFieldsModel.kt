/*
 * Holds a sub-field's id, name, single value and list of values.
 */
package com.ms.engage.model

import java.util.ArrayList

data class SubFieldsModel(
        var id: String,
        var name: String,
        var value: String, var values: ArrayList<*>) {
        var isArray: Boolean = false
        init {
                // Computed only at construction, so later changes to values leave it unchanged.
                this.isArray = values.isNotEmpty()
        }
}
