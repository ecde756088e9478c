/*
 * Deletes stored trackers through the Room DAO, empties the all, pinned and master tracker lists
 * in Cache, and sets both force-refresh flags to false.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.Cache

fun ClearTrackers(context: Context) {
    MARecentDatabase.getRoomDb(context).trackerDao().deleteAll()
    Cache.allTrackerList.clear()
    Cache.pinnedTrackerList.clear()
    Cache.masterTracker.clear()
    Cache.trackerForceRefreshAll = false
    Cache.trackerForceRefreshPinned = false
}
