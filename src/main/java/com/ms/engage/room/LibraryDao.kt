/*
 * Room access to cached LibraryModel rows: read all, insert or replace one (returning its rowid)
 * or many, delete one by key, and clear all.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.model.LibraryModel

@Dao
interface LibraryDao {

    /**
     * Returns an empty list, not null, when the table has no rows.
     */
    @Query("SELECT * FROM LibraryModel")
    fun getAll(): MutableList<LibraryModel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: LibraryModel): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<LibraryModel>)

    @Delete
    fun delete(user: LibraryModel)

    @Query("DELETE FROM LibraryModel")
    fun deleteAll()

}
