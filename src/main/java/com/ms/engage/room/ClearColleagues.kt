/*
 * Deletes stored colleagues through the Room DAO, then empties the in-memory list in
 * MAColleaguesCache.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.MAColleaguesCache

fun ClearColleagues(context: Context) {
    MARecentDatabase.getRoomDb(context).engageUserModelDao().deleteAll()
    MAColleaguesCache.allColleagues.clear()
}
