/*
 * Deletes stored direct messages through the Room DAO and leaves in-memory caches untouched.
 */
package com.ms.engage.room

import android.content.Context

fun ClearDirectMessages(context: Context) {
    MARecentDatabase.getRoomDb(context).directMessageModelDao().deleteAll()
}
