/*
 * Room access to the DirectMessage table: read every row, insert one or many with conflicting rows
 * replaced, delete a single row, or clear everything.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.Cache.DirectMessage

@Dao
interface DirectMessageModelDao {

    @Query("SELECT * FROM DirectMessage")
    fun getAll(): MutableList<DirectMessage>

    /**
     * Returns the SQLite rowid of the row that was written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: DirectMessage): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<DirectMessage>)

    @Delete
    fun delete(user: DirectMessage)

    @Query("DELETE FROM DirectMessage")
    fun deleteAll()

}
