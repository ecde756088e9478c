/*
 * A status entry flagged as a header, built from a name only.
 */
package com.ms.engage.model

data class CustomStatusHeaderModel(val name1: String) : CustomStatusModel(name1) {
    var isHeader = true
}
