/*
 * A Room database callback whose only added behaviour is logging under the tag "DB" when Room
 * reports a destructive migration.
 */
package com.ms.engage.room

import android.util.Log

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

class RoomDbCallback : RoomDatabase.Callback() {
    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        super.onDestructiveMigration(db)
        Log.d("DB", "onDestructiveMigration:")
    }
}
