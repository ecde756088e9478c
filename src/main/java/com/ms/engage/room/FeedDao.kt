/*
 * Room access to cached Feed rows: read all, insert or replace one or many, delete one, or clear
 * the table.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.Cache.Feed

@Dao
interface FeedDao {

    @Query("SELECT * FROM Feed")
    fun getAll(): MutableList<Feed>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: Feed): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<Feed>)

    /**
     * Room finds the row to delete by its primary key alone, so other field values do not matter.
     */
    @Delete
    fun delete(user: Feed)

    @Query("DELETE FROM Feed")
    fun deleteAll()

}
