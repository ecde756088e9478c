/*
 * Does the same as ClearLearningSection: deletes stored learning sections, then empties
 * Cache.myLearningList.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.Cache

fun ClearLearningSectionCache(context: Context) {
    MARecentDatabase.getRoomDb(context).learnSectionDao().deleteAll()
    Cache.myLearningList.clear()
}
