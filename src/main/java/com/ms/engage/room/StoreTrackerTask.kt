package com.ms.engage.room

import android.content.Context
import com.ms.engage.model.TrackerModel

/**
 * Store TrackerModel list into Room DB, replacing the stored ones.
 */
internal class StoreTrackerTask(
    private val context: Context,
    private val trackers: ArrayList<TrackerModel>
) {
    fun execute() {
        // Replaces every stored tracker; exceptions are not caught here and reach the caller.
        MARecentDatabase.getRoomDb(context).trackerDao().deleteAll()
        MARecentDatabase.getRoomDb(context).trackerDao().insertAll(trackers)
    }
}
