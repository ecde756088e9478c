/*
 * Room data access for recent entries tagged by a type string; reads and deletes filter on that
 * type, so each type is handled as its own list.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.ms.engage.room.entites.RecentModel
import java.util.ArrayList

@Dao
interface RecentModelDao {
    @Delete
    fun delete(user: RecentModel)

    @Query("DELETE FROM RecentModel")
    fun deleteAll()

    @Query("DELETE FROM RecentModel WHERE type LIKE :type")
    fun deleteByType(type: String)

    @Query("SELECT * FROM RecentModel WHERE type LIKE :type")
    fun getAll(type: String): List<RecentModel>

    /**
     * The default conflict strategy aborts on a key clash, while rows whose id is null get fresh
     * keys.
     */
    @Insert
    fun insertAll(users: ArrayList<RecentModel>)
}
