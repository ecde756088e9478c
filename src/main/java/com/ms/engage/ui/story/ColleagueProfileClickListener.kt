/*
 * Opens a comment author's profile: a click hands the comment's fromUserId to the share-story
 * adapter.
 */
package com.ms.engage.ui.story

import android.view.View

import com.ms.engage.Cache.Comment

class ColleagueProfileClickListener(private val adapter: ShareStoryAdapter, private val comment: Comment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.showColleagueProfileView(comment.fromUserId)
    }
}
