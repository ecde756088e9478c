/*
 * Deletes stored notes through the Room DAO, empties the all, pinned and master note lists in
 * Cache, and sets three force-refresh flags to false.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.Cache

fun ClearNotes(context: Context) {
    MARecentDatabase.getRoomDb(context).noteDao().deleteAll()
    Cache.allNotes.clear()
    Cache.pinnedNotes.clear()
    Cache.masterNotes.clear()
    Cache.allNotesForceRefresh = false
    Cache.pinnedNotesForceRefresh = false
    Cache.myNotesForceRefresh = false
}
