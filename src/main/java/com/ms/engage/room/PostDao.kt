/*
 * Room data access for cached posts: read all rows, delete one row or all of them, and insert with
 * replace-on-conflict.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.Cache.Post
import java.util.ArrayList

@Dao
interface PostDao {
    @Delete
    fun delete(user: Post)

    @Query("DELETE FROM Post")
    fun deleteAll()

    @Query("SELECT * FROM Post")
    fun getAll(): List<Post>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: Post):Long

    /**
     * If a key in the list matches a stored row, the stored row is overwritten instead of aborting
     * the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<Post>)
}
