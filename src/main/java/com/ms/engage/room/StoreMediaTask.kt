/*
 * Replaces the stored media gallery items with the given list, deleting all rows before inserting
 * the new ones.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.model.MediaGalleryItem

/**
 * Store MediaModel list into Room DB, replacing the stored ones.
 */
internal class StoreMediaTask(
    private val context: Context,
    private val medias: ArrayList<MediaGalleryItem>
) {
    fun execute() {
        try {
            MARecentDatabase.getRoomDb(context).mediaDao().deleteAll()
            MARecentDatabase.getRoomDb(context).mediaDao().insertAll(medias)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
