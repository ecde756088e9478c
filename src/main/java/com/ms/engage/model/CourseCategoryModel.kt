package com.ms.engage.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlin.jvm.Transient

// Data class for Course Category
@Entity
data class CourseCategoryModel(
    @PrimaryKey
    var id: String,
    var name: String,
    var img: String,
    var iconProperty: String,
    @Ignore
    var courses: ArrayList<Any>
) {
    // Course Type
    var type: String = ""

    // Transient property for Course Catalog List
    @Transient
    var courseCatalogList = ArrayList<Any>()
    /**
     * Room needs this empty constructor because the ignored courses parameter keeps it from using
     * the primary one.
     */
    constructor(
    ) : this("", "", "","",arrayListOf())
}
