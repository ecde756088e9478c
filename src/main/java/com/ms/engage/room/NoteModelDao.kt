/*
 * Room data access for stored notes: read all rows, delete one row or all of them, and insert with
 * replace-on-conflict.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.model.NoteModel
import java.util.ArrayList

@Dao
interface NoteModelDao {
    @Delete
    fun delete(user: NoteModel)

    @Query("DELETE FROM NoteModel")
    fun deleteAll()

    @Query("SELECT * FROM NoteModel")
    fun getAll(): List<NoteModel>

    /**
     * REPLACE overwrites an existing row with the same key instead of failing, and the returned
     * Long is the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: NoteModel):Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<NoteModel>)
}
