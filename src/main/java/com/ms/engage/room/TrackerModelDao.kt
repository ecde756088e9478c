/*
 * Room data access for tracker records with only a bulk insert, a read of all rows and a delete of
 * all rows.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.ms.engage.model.TrackerModel
import java.util.ArrayList

@Dao
interface TrackerModelDao {
    @Query("DELETE FROM TrackerModel")
    fun deleteAll()

    @Query("SELECT * FROM TrackerModel")
    fun getAll(): List<TrackerModel>

    @Insert
    fun insertAll(users: ArrayList<TrackerModel>)
}
