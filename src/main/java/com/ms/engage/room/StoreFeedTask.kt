/*
 * Inserts each feed into Room one at a time, first tagging its feedDBType with the type, and logs
 * the result of every insert.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.Feed

/**
 * Store feeds into Room DB.
 */
internal class StoreFeedTask(
    private val context: Context,
    private val feeds: ArrayList<Feed>,
    private val type: String
) {
    fun execute() {
        val dao = MARecentDatabase.getRoomDb(context).feedModelDao()
        for (feed in feeds) {
            // Append the type tag once
            if (!feed.feedDBType.contains(type)) {
                feed.feedDBType = feed.feedDBType + type + "|"
            }
            android.util.Log.d("storeFeed", "" + dao.insert(feed))
        }
    }
}
