/*
 * Room access to LearnSectionModel rows: read all, clear, and bulk insert.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.ms.engage.model.LearnSectionModel

@Dao
interface LearnSectionModelDao {

    @Query("SELECT * FROM LearnSectionModel")
    fun getAll(): MutableList<LearnSectionModel>

    @Query("DELETE FROM LearnSectionModel")
    fun deleteAll()

    /**
     * With no conflict strategy set, a duplicate primary key throws and the batch is rolled back,
     * so calling deleteAll first avoids the clash.
     */
    @Insert
    fun insertAll(users: ArrayList<LearnSectionModel>)

}
