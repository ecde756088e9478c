package com.ms.engage.room

import android.content.Context
import android.util.Log
import java.util.ArrayList
import java.util.Vector

class StoreUserModelsJob (private val users: Vector<Any>, private val context: Context){
    suspend operator fun invoke() {
        Log.w("storeUserModel", "storeUserModel size :: " + users.size)
        try {
            val dao = MARecentDatabase.getDatabase(context).engageUserModelDao()
            // Clears every stored user before inserting, so the table ends up holding exactly the
            // given users.
            dao.deleteAll()
            dao.insertAll(ArrayList(users) as ArrayList<UserList>)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
