/*
 * Deletes stored feeds through the Room DAO, then sets the greetings, recognition, hashtag and
 * question feed flags in Cache to false.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.Cache

fun ClearFeeds(context: Context) {
    MARecentDatabase.getRoomDb(context).feedModelDao().deleteAll()
    Cache.greetingsForceRefresh = false
    Cache.recognitionFeedRequestResponse = false
    Cache.hashtagsForceRefresh = false
    Cache.allQuestionsFeedRequestResponse = false
    Cache.answeredQuestionsFeedRequestResponse = false
    Cache.unansweredQuestionsFeedRequestResponse = false
    Cache.pinnedQuestionsFeedRequestResponse = false
}
