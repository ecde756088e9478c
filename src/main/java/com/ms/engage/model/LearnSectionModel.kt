/*
 * Room entity for a learning section that doubles as an expandable-list parent; its courses are
 * stored as one JSON column through LearnTypeConverter.
 */
package com.ms.engage.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem

@Entity
data class LearnSectionModel(@PrimaryKey var keyName:String, var name: String, var count:Int): ParentListItem{

    @TypeConverters(LearnTypeConverter::class)
    var courses = ArrayList<Any>()

    // At most the first three courses are shown as children
    override fun getChildItemList(): MutableList<*> {
            // subList returns a view backed by courses, not a copy.
            return if(courses.size < 3) courses
            else courses.subList(0, 3)
    }

    override fun isInitiallyExpanded(): Boolean {
        return true
    }
}
