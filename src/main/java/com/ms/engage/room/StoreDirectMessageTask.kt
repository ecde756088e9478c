/*
 * Inserts only the DirectMessage entries of the feed list into Room, one at a time, tagging each
 * with the type and logging the result of every insert.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.Feed

/**
 * Store direct messages into Room DB.
 */
internal class StoreDirectMessageTask(
    private val context: Context,
    private val feeds: ArrayList<Feed?>,
    private val type: String
) {
    fun execute() {
        val dao = MARecentDatabase.getRoomDb(context).directMessageModelDao()
        for (feed in feeds) {
            if (feed is DirectMessage) {
                val message = feed
                // Append the type tag once, unless the id starts with "-"
                if (!message.id.startsWith("-") && !message.feedDBType.contains(type)) {
                    message.feedDBType = message.feedDBType + type + "|"
                }
                android.util.Log.d("storeDirectMessage", "" + dao.insert(message))
            }
        }
    }
}
