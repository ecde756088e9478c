/*
 * Deletes stored media through the Room DAO, then empties Cache.mainMediaGalleryItems.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.Cache

fun ClearMedia(context: Context) {
    MARecentDatabase.getRoomDb(context).mediaDao().deleteAll()
    Cache.mainMediaGalleryItems.clear()
}
