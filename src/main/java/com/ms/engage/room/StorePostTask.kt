/*
 * Inserts each post into Room one at a time after copying its id into postID and tagging
 * postDBType with the type, logging the result of every insert.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.Post

/**
 * Store posts into Room DB.
 */
internal class StorePostTask(
    private val context: Context,
    private val posts: ArrayList<Post>,
    private val type: String
) {
    fun execute() {
        val dao = MARecentDatabase.getRoomDb(context).postModelDao()
        for (post in posts) {
            post.postID = post.id
            // Append the type tag once
            if (!post.postDBType.contains(type)) {
                post.postDBType = post.postDBType + type + "|"
            }
            android.util.Log.d("storePost", "" + dao.insert(post))
        }
    }
}
