/*
 * Room access to cached course categories: read all rows or only those whose type matches a
 * pattern, insert or replace one or many, and clear the table.
 */
package com.ms.engage.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ms.engage.model.CourseCategoryModel

@Dao
interface CourseCategoryModelDao {

    @Query("SELECT * FROM CourseCategoryModel")
    fun getAll(): MutableList<CourseCategoryModel>

    /**
     * SQLite LIKE ignores ASCII case, and when typeC has no % or _ wildcard it works as an
     * equality test.
     */
    @Query("SELECT * FROM CourseCategoryModel where type LIKE :typeC")
    fun getAll(typeC: String): MutableList<CourseCategoryModel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<CourseCategoryModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: CourseCategoryModel)

    @Query("DELETE FROM CourseCategoryModel")
    fun deleteAll()

}
