/*
 * Deletes stored recent items through the Room DAO, then clears RecentCache.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.RecentCache

fun ClearRecent(context: Context) {
    MARecentDatabase.getRoomDb(context).recentDao().deleteAll()
    RecentCache.clear()
}
