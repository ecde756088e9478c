/*
 * Deletes stored library items through the Room DAO, then empties Cache.libraryModelList.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.Cache

fun ClearLibrary(context: Context) {
    MARecentDatabase.getRoomDb(context).libraryModelDao().deleteAll()
    Cache.libraryModelList.clear()
}
