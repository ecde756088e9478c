/*
 * Replaces the stored learn sections with the given list by clearing the table and then inserting
 * every entry.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.model.LearnSectionModel

/**
 * Store learn sections into Room DB, replacing the stored ones.
 */
internal class StoreLearnSectionTask(
    private val sections: ArrayList<LearnSectionModel>,
    private val context: Context
) {
    fun execute() {
        android.util.Log.w("storeLearnSectionModel", "storeLearnSectionModel size :: " + sections.size)
        try {
            val dao = MARecentDatabase.getRoomDb(context).learnSectionDao()
            // Clearing runs first so the table ends up holding only this list; exceptions from
            // either call are ignored.
            dao.deleteAll()
            dao.insertAll(sections)
        } catch (_: Exception) {
        }
    }
}
