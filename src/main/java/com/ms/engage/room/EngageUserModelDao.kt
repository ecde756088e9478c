/*
 * Room access to cached EngageUser rows: read all, insert or replace one or a list, and empty the
 * table.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.Cache.EngageUser

@Dao
interface EngageUserModelDao {

    @Query("SELECT * FROM EngageUser")
    fun getAll(): MutableList<EngageUser>

    /**
     * A row whose primary key already exists is replaced, not duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<EngageUser>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: EngageUser)

    @Query("DELETE FROM EngageUser")
    fun deleteAll()

}
