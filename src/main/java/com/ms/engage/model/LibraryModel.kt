/*
 * Room entity for a library; its category list is stored as one JSON column through
 * LibTypeConverter.
 */
package com.ms.engage.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity
data class LibraryModel(@PrimaryKey val id:String,val name:String, val iconProperty: String, var isIconPropertyEnable : Boolean){

    @TypeConverters(LibTypeConverter::class)
    var categoryList:ArrayList<LibraryCategoryModel> = ArrayList()

}
