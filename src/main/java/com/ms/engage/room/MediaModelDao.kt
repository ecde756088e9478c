/*
 * Room data access for cached media gallery items: bulk insert, read everything, or delete one
 * row, all rows or the rows of one type.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.ms.engage.model.MediaGalleryItem
import java.util.ArrayList

@Dao
interface MediaModelDao {
    @Delete
    fun delete(user: MediaGalleryItem)

    @Query("DELETE FROM MediaGalleryItem")
    fun deleteAll()

    /**
     * With LIKE, the type match ignores ASCII case, and a % or _ in the argument acts as a
     * wildcard.
     */
    @Query("DELETE FROM MediaGalleryItem WHERE type LIKE :type")
    fun deleteByType(type: String)

    @Query("SELECT * FROM MediaGalleryItem")
    fun getAll(): List<MediaGalleryItem>

    @Insert
    fun insertAll(users: ArrayList<MediaGalleryItem>)
}
