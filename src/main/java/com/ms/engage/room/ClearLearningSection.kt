/*
 * Deletes stored learning sections through the Room DAO, then empties Cache.myLearningList.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.Cache

fun ClearLearningSection(context: Context) {
    MARecentDatabase.getRoomDb(context).learnSectionDao().deleteAll()
    Cache.myLearningList.clear()
}
