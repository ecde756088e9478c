/*
 * Deletes stored posts through the Room DAO and clears no in-memory cache.
 */
package com.ms.engage.room

import android.content.Context

fun ClearPosts(context: Context) {
    MARecentDatabase.getRoomDb(context).postModelDao().deleteAll()
}
