package com.ms.engage.room

import android.content.Context
import com.ms.engage.model.CourseCategoryModel

/**
 * Store course categories into Room DB, replacing the stored ones.
 */
internal class StoreCourseCategoryTask(
    private val categoryMap: java.util.HashMap<String, ArrayList<CourseCategoryModel?>>,
    private val context: Context
) {
    fun execute() {
        android.util.Log.w("storeCourseCategory", "storeCourseCategoryModel size :: " + categoryMap.size)
        try {
            val roomDb = MARecentDatabase.getRoomDb(context)
            val courseCategoryModelDao = roomDb.courseCategoryModelDaoDao()
            roomDb.runInTransaction(Runnable {
                // Every stored category is removed first, so after a full run the table holds only
                // this map's contents.
                courseCategoryModelDao.deleteAll()
                // Each model takes the map key as its type
                for ((type, courseCategoryModels) in categoryMap) {
                    for (courseCategoryModel in courseCategoryModels) {
                        // A null model throws here and ends the run; the transaction is rolled back
                        // and the exception is logged below.
                        courseCategoryModel!!.type = type
                        courseCategoryModelDao.insert(courseCategoryModel)
                    }
                }
            })
        } catch (e: Exception) {
            android.util.Log.e("storeCourseCategory", "storeCourseCategoryModel failed", e)
        }
    }
}
