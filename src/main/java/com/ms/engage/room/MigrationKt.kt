/*
 * Schema step from version 10 to 11 that adds a nullable text column, remainingUserCount, to both
 * the DirectMessage and Feed tables.
 */
@file:JvmName("MigrationKt")

package com.ms.engage.room

import android.util.Log
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_10_11 = object : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Log.w("Migration11","migrate: BEGIN")
        // Each ALTER has its own try, so a failure on one table, such as a column that already
        // exists, still lets the other table's change run.
        try { database.execSQL("ALTER TABLE DirectMessage  ADD COLUMN remainingUserCount TEXT") } catch (e: Exception) { e.printStackTrace() }
        try { database.execSQL("ALTER TABLE Feed  ADD COLUMN remainingUserCount TEXT") } catch (e: Exception) { e.printStackTrace() }
        Log.w("Migration11","migrate: END")
    }
}
