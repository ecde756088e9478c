/*
 * Room type converters that store a library's custom status and its category list as Gson JSON
 * strings and read them back.
 */
package com.ms.engage.model

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LibTypeConverter {
    @TypeConverter
    fun restoreCustomStatusModel(myObjects: CustomStatusModel?): String? {
        val gson = Gson()
        // A null status is stored as an empty string, which storedCustomStatusMode reads back as
        // null.
        return if (myObjects == null) "" else gson.toJson(myObjects)
    }

    @TypeConverter
    fun restoreLibraryCategory(myObjects: ArrayList<LibraryCategoryModel>?): String? {
        val gson = Gson()
        return gson.toJson(myObjects)
    }

    @TypeConverter
    fun storedCustomStatusMode(data: String?): CustomStatusModel? {
        val gson = Gson()
        // Both a null and an empty column mean no status was stored.
        return if (data == null || data == "") {
            null
        } else {
            gson.fromJson(data, object : TypeToken<CustomStatusModel?>() {}.type)
        }
    }

    @TypeConverter
    fun storedLibraryCategory(data: String?): ArrayList<LibraryCategoryModel>? {
        val gson = Gson()
        // A null column yields an empty list rather than null.
        return if (data == null) {
            ArrayList()
        } else {
            gson.fromJson(data, object : TypeToken<ArrayList<LibraryCategoryModel?>?>() {}.type)
        }
    }
}
