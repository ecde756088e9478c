/*
 * Immutable record of a reference's type, subtype, title, description and URL.
 */
package com.ms.engage.model

data class MangoReferences(

    val referableType: String,
    val subtype: String,
    val title: String,
    val description: String,
    val originalUrl: String
)
