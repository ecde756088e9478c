/*
 * Clears the Room library table and inserts the given list in its place, logging the list size
 * first.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.model.LibraryModel

/**
 * Store LibraryModel list into Room DB, replacing the stored ones.
 */
internal class StoreLibraryTask(
    private val libraries: ArrayList<LibraryModel>,
    private val context: Context
) {
    fun execute() {
        android.util.Log.w("storeLibraryModel", "storeLibraryModel size :: " + libraries.size)
        try {
            // Each step fetches the database again; an exception from either step prints its stack
            // trace and ends the run.
            MARecentDatabase.getRoomDb(context).libraryModelDao().deleteAll()
            MARecentDatabase.getRoomDb(context).libraryModelDao().insertAll(libraries)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
