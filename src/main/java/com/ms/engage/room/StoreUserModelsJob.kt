/*
 * Replaces the whole stored user table with the given users by deleting every row and then
 * inserting the list; any exception is printed and swallowed.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.Cache.EngageUser
import java.util.ArrayList
import java.util.Vector

class StoreUserModelsJob (private val users: Vector<Any>, private val context: Context){
    suspend operator fun invoke() {
        Log.w("storeUserModel", "storeUserModel size :: " + users.size)
        try {
            val dao = MARecentDatabase.getRoomDb(context).engageUserModelDao()
            // Deleting first means that only this batch remains in the table afterwards.
            dao.deleteAll()
            dao.insertAll(ArrayList(users) as ArrayList<EngageUser>)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
