/*
 * Room type converters that turn section lists and course lists into Gson JSON strings and back,
 * with a null column read as an empty list.
 */
package com.ms.engage.model

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LearnTypeConverter {
    @TypeConverter
    fun restoreLearnModel(myObjects: ArrayList<LearnSectionModel>): String {
        val gson = Gson()
        return gson.toJson(myObjects)
    }

    @TypeConverter
    fun storedLearnModel(data: String?): ArrayList<LearnSectionModel> {
        val gson = Gson()
        return if (data == null) {
             ArrayList()
        } else {
            gson.fromJson<ArrayList<LearnSectionModel>>(data, object : TypeToken<ArrayList<LearnSectionModel>>() {
            }.type)
        }
    }

    @TypeConverter
    fun restoreCourses(courses: ArrayList<Any>): String = Gson().toJson(courses)

    @TypeConverter
    fun storedCourses(data: String?): ArrayList<Any> =
        if (data == null) ArrayList() else Gson().fromJson(data, object : TypeToken<ArrayList<Any>>() {}.type)
}
