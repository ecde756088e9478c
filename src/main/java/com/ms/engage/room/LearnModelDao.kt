/*
 * Room access to LearnModel rows: read all, clear, and bulk insert.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.ms.engage.model.LearnModel

@Dao
interface LearnModelDao {

    @Query("SELECT * FROM LearnModel")
    fun getAll(): MutableList<LearnModel>

    @Query("DELETE FROM LearnModel")
    fun deleteAll()

    /**
     * With no conflict strategy set, Room uses ABORT, so a duplicate primary key throws and rolls
     * back the whole batch.
     */
    @Insert
    fun insertAll(users: ArrayList<LearnModel>)

}
