/*
 * Immutable record describing one library item, its link, icon and image.
 */
package com.ms.engage.model

data class LibraryItemModel (
    val id:String,
    val name:String,
    val description : String,
    val mLink:String,
    val iconProperty: String,
    val type:String,
    val imageUrl:String,
    val linkID:String
)
