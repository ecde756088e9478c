/*
 * Saves snapshots of the app's in-memory caches in a Room database and loads them back later. Most
 * store methods start a coroutine on Dispatchers.IO and pass a list to a task class. Restore
 * methods run on the calling thread: each reads a table, often sorts the rows into the static
 * lists of Cache, FeedsCache, MAColleaguesCache or RecentCache by testing a tag string with
 * contains, then clears the table, or for recent items the rows of one type. All access goes
 * through the single instance returned by getRoomDb. A restore consumes its rows, so a second
 * restore finds data only if a store ran in between.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Base64
import android.util.Log

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.Project
import com.ms.engage.Cache.RecentCache
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.model.FixedSizeQueue
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.model.LibraryModel
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.model.NoteModel
import com.ms.engage.model.TrackerModel
import com.ms.engage.room.entites.RecentModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.Utility

import java.lang.reflect.Type
import java.util.Vector

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Room builds its schema from these eleven entity classes at version 11. Raising the version needs
 * a migration or an entry in the destructive fallback list in getRoomDb. With exportSchema false,
 * Room writes no schema JSON file.
 */
@Database(
    entities = [RecentModel::class, MediaGalleryItem::class, TrackerModel::class, NoteModel::class, Feed::class, DirectMessage::class, Post::class, LibraryModel::class, LearnSectionModel::class, CourseCategoryModel::class, EngageUser::class],
    version = 11,
    exportSchema = false
)
/**
 * Room generates the concrete subclass. Callers get it only through getRoomDb, never by
 * constructing it.
 */
abstract class MARecentDatabase : RoomDatabase() {

    /**
     * The hierarchy adapter applies to every ByteArray value, so byte arrays become one base64
     * string instead of a JSON array of numbers.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(ByteArray::class.java, ByteArrayAdapter())
        .create()

    /**
     * Each abstract getter returns the DAO for one entity table, and Room supplies the
     * implementation.
     */
    abstract fun recentDao(): RecentModelDao

    abstract fun mediaDao(): MediaModelDao

    abstract fun trackerDao(): TrackerModelDao

    abstract fun noteDao(): NoteModelDao

    abstract fun feedModelDao(): FeedDao

    abstract fun directMessageModelDao(): DirectMessageModelDao

    abstract fun postModelDao(): PostDao

    abstract fun libraryModelDao(): LibraryDao

    abstract fun learnSectionDao(): LearnSectionModelDao

    abstract fun courseCategoryModelDaoDao(): CourseCategoryModelDao

    abstract fun engageUserModelDao(): EngageUserModelDao

    companion object {
        /**
         * Stays null until the first getRoomDb call and then holds the one shared instance.
         */
        var database: MARecentDatabase? = null

        /**
         * Builds the database on first use and returns the same instance afterwards. An upgrade
         * from any version from 1 to 9 drops and recreates the tables, losing stored snapshots. An
         * upgrade from 10 keeps data through MIGRATION_10_11. allowMainThreadQueries lets the
         * synchronous restore and storeRecentModel calls query on whatever thread invokes them.
         */
        fun getRoomDb(context: Context): MARecentDatabase {
            if (database == null) {
                database = Room.databaseBuilder(
                    context,
                    MARecentDatabase::class.java, "MARecentDatabase"
                )
                    .addCallback(object : RoomDatabase.Callback() {})
                    .fallbackToDestructiveMigrationFrom(1, 2, 3, 4, 5, 6, 7, 8, 9)
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_10_11)
                    .build()
            }
            // Non-null here, because the branch above assigns it when it was null.
            return database as MARecentDatabase
        }

        /**
         * Unlike the other store methods, this runs synchronously on the caller's thread. It turns
         * each queued item into a RecentModel row holding the type name and the item's Gson JSON.
         * Example: a queue of three EngageUser objects gives three ("EngageUser", json) rows
         * inserted together. Any other type string inserts an empty list.
         */
        fun storeRecentModel(
            fixedSizeQueue: FixedSizeQueue,
            type: String,
            context: Context
        ) {
            val recentList = ArrayList<RecentModel>()
            try {
                if (type == "EngageUser") {
                    for (item in fixedSizeQueue) {
                        // A failed cast here throws to the outer catch, so no EngageUser row is
                        // inserted for the whole queue.
                        val engageUser = item as EngageUser
                        val json = Utility.gson.toJson(engageUser, EngageUser::class.java)
                        recentList.add(RecentModel(type, json))
                    }
                } else if (type == "Project") {
                    for (item in fixedSizeQueue) {
                        // The cast sits outside the inner try. A wrong element ends the loop and
                        // the insert, while a toJson failure skips only that one item.
                        val project = item as Project
                        try {
                            val json = Utility.gson.toJson(project, Project::class.java)
                            recentList.add(RecentModel(type, json))
                        } catch (e: Throwable) {
                        }
                    }
                } else if (type == "MediaGalleryItem") {
                    for (item in fixedSizeQueue) {
                        val media = item as MediaGalleryItem
                        try {
                            val json =
                                Utility.gson.toJson(media, MediaGalleryItem::class.java)
                            recentList.add(RecentModel(type, json))
                        } catch (e: Throwable) {
                        }
                    }
                }
                // One batch insert for every row built above. restoreRecentModel later reads these
                // back by type and reverses the order.
                getRoomDb(context).recentDao().insertAll(recentList)
            } catch (e: Throwable) {
            }
        }

        /**
         * Fire-and-forget: it returns before anything is written, and a fresh scope is created per
         * call with no Job kept to wait on or cancel.
         */
        fun storeUserModel(list: Vector<Any>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                StoreUserModelsJob(list, context)()
            }
        }

        /**
         * The unchecked cast does not inspect elements, so an element of another type fails only
         * later, inside the task.
         */
        fun storePost(list: ArrayList<Any>, type: String, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                StorePostTask(context, list as ArrayList<Post>, type).execute()
            }
        }

        /**
         * The map is cast to String to list of CourseCategoryModel, the same shape
         * restoreCourseCategoryModel rebuilds under the "all_categories" and
         * "recommended_categories" keys.
         */
        fun storeCourseCategoryModel(maps: HashMap<String, Any>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                StoreCourseCategoryTask(maps as java.util.HashMap<String, ArrayList<CourseCategoryModel?>>, context).execute()
            }
        }

        fun storeDirectMessage(
            list: ArrayList<Any>,
            type: String,
            context: Context
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                StoreDirectMessageTask(context, list as ArrayList<Feed?>, type).execute()
            }
        }

        fun storeLearnSectionModel(list: ArrayList<Any>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                StoreLearnSectionTask(list as ArrayList<LearnSectionModel>, context).execute()
            }
        }

        fun storeFeed(list: ArrayList<Any>, type: String, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                StoreFeedTask(context, list as ArrayList<Feed>, type).execute()
            }
        }

        /**
         * Runs only when at least one of the five checked lists is empty. It then clears all
         * eleven feed lists and refills them from the table, so one empty list causes every list
         * to be replaced by stored data. If the table is empty, every list ends up empty.
         */
        fun restoreFeed(context: Context) {
            try {
                if (FeedsCache.postAll.isEmpty() || FeedsCache.hashTagsFeeds
                        .isEmpty() || FeedsCache.allGreetring.isEmpty()
                    || FeedsCache.recognitionFeedList
                        .isEmpty() || FeedsCache.allQuestions.isEmpty()
                ) {
                    val feedList = getRoomDb(context).feedModelDao().getAll()
                    val iterator: Iterator<Feed>
                    var temp: Feed
                    Log.w("restoreFeed", "restoreFeed size :: " + feedList.size)
                    FeedsCache.postAll.clear()
                    FeedsCache.postAnnouncement.clear()
                    FeedsCache.postMustRead.clear()
                    FeedsCache.postPinned.clear()

                    FeedsCache.hashTagsFeeds.clear()

                    FeedsCache.allGreetring.clear()

                    FeedsCache.recognitionFeedList.clear()

                    FeedsCache.allQuestions.clear()
                    FeedsCache.answeredQuestions.clear()
                    FeedsCache.unansweredQuestions.clear()
                    FeedsCache.pinnedQuestions.clear()

                    // One row can land in several lists, because each marker is tested separately
                    // with contains. Example: a tag holding both "POST_ALL_FEED" and
                    // "PINNED_POST_FEED" adds the feed to postAll and to postPinned.
                    iterator = feedList.iterator()
                    while (iterator.hasNext()) {
                        temp = iterator.next()
                        if (temp.feedDBType.contains("POST_ALL_FEED")) {
                            FeedsCache.postAll.add(temp)
                        }
                        if (temp.feedDBType.contains("ANNOUNCEMENT_POST_FEED")) {
                            FeedsCache.postAnnouncement.add(temp)
                        }
                        if (temp.feedDBType.contains("MUST_READ_POST_FEED")) {
                            FeedsCache.postMustRead.add(temp)
                        }
                        if (temp.feedDBType.contains("PINNED_POST_FEED")) {
                            FeedsCache.postPinned.add(temp)
                        }


                        if (temp.feedDBType.contains("HASHTAG_FEED")) {
                            FeedsCache.hashTagsFeeds.add(temp)
                        }


                        if (temp.feedDBType.contains("GREETINGS_FEED")) {
                            FeedsCache.allGreetring.add(temp)
                        }

                        if (temp.feedDBType.contains("RECOGNITION_FEED")) {
                            FeedsCache.recognitionFeedList.add(temp)
                        }

                        if (temp.feedDBType.contains("QUESTION_ALL_FEED")) {

                            FeedsCache.allQuestions.add(temp)
                        }

                        if (temp.feedDBType.contains("QUESTION_ANSWERED_FEED")) {
                            FeedsCache.answeredQuestions.add(temp)
                        }

                        if (temp.feedDBType.contains("QUESTION_UNRESPONDED_FEED")) {
                            FeedsCache.unansweredQuestions.add(temp)
                        }

                        if (temp.feedDBType.contains("QUESTION_PINNED_FEED")) {
                            FeedsCache.pinnedQuestions.add(temp)
                        }

                        // An existing master entry wins. If id 7 is already mapped, the restored
                        // object still goes into the lists, but the master map keeps its older
                        // object.
                        if (FeedsCache.getMasterFeedsList()[temp.id] == null) {
                            FeedsCache.getMasterFeedsList()[temp.id] = temp
                        }

                        // The tag is cleared after sorting, so the object kept in memory carries
                        // no storage marker.
                        temp.feedDBType = ""
                    }

                    // The rows are consumed here. A later call finds an empty table unless the
                    // feeds were stored again.
                    getRoomDb(context).feedModelDao().deleteAll()

                    // The five "request response" flags are turned off, while greetings and
                    // hashtags are marked for forced refresh.
                    Cache.greetingsForceRefresh = true
                    Cache.recognitionFeedRequestResponse = false
                    Cache.hashtagsForceRefresh = true
                    Cache.allQuestionsFeedRequestResponse = false
                    Cache.answeredQuestionsFeedRequestResponse = false
                    Cache.unansweredQuestionsFeedRequestResponse = false
                    Cache.pinnedQuestionsFeedRequestResponse = false
                }
            } catch (e: Exception) {
            }
        }


        /**
         * Has no emptiness guard, so every call clears the draft and schedule lists and the posts
         * of five wiki container entries, then refills them from the table. A container missing
         * from masterPostList is skipped by the null-aware calls, and posts tagged for it are
         * dropped from that list.
         */
        fun restorePost(context: Context) {
            try {
                val postList = getRoomDb(context).postModelDao().getAll()
                val iterator: Iterator<Post>
                var temp: Post
                Log.w("storePost", "storePost size :: " + postList.size)
                Cache.draftPost.clear()
                Cache.schedulePost.clear()
                val recentPosts = Cache.masterPostList[Constants.RECENT_WIKI_ID] as Post?
                recentPosts?.posts?.clear()
                val myWikisPosts = Cache.masterPostList[Constants.MY_WIKIS_ID] as Post?
                myWikisPosts?.posts?.clear()
                val allWikisPosts = Cache.masterPostList[Constants.ALL_WIKIS_ID] as Post?
                allWikisPosts?.posts?.clear()
                val pinnedWikiPost = Cache.masterPostList[Constants.PINNED_WIKI_ID] as Post?
                pinnedWikiPost?.posts?.clear()
                val draftWikiPost = Cache.masterPostList[Constants.DRAFT_WIKIS_ID] as Post?
                draftWikiPost?.posts?.clear()
                iterator = postList.iterator()
                while (iterator.hasNext()) {
                    temp = iterator.next()
                    // Decides which master map receives the post. Example: a tag containing
                    // "DRAFT_POST" and the recent wiki id puts the post in draftPost, the recent
                    // container and masterPostDraftList, but never in masterPostList.
                    var isDraftPost = false
                    if (temp.postDBType.contains("DRAFT_POST")) {
                        Cache.draftPost.add(temp)
                        if (Cache.masterPostDraftList[temp.id] == null) {
                            Cache.masterPostDraftList[temp.id] = temp
                        }
                        isDraftPost = true
                    }
                    if (temp.postDBType.contains("SCHEDULE_POST")) {
                        Cache.schedulePost.add(temp)
                    }

                    // Wiki membership is a substring test on the Constants ids, so a post can join
                    // several containers.
                    if (temp.postDBType.contains(Constants.RECENT_WIKI_ID)) {
                        recentPosts?.posts?.add(temp)
                    }

                    if (temp.postDBType.contains(Constants.MY_WIKIS_ID)) {
                        myWikisPosts?.posts?.add(temp)
                    }

                    if (temp.postDBType.contains(Constants.ALL_WIKIS_ID)) {
                        allWikisPosts?.posts?.add(temp)
                    }

                    if (temp.postDBType.contains(Constants.PINNED_WIKI_ID)) {
                        pinnedWikiPost?.posts?.add(temp)
                    }

                    if (temp.postDBType.contains(Constants.DRAFT_WIKIS_ID)) {
                        draftWikiPost?.posts?.add(temp)
                        if (Cache.masterPostDraftList[temp.id] == null) {
                            Cache.masterPostDraftList[temp.id] = temp
                        }
                        isDraftPost = true
                    }
                    if (!isDraftPost) {
                        if (Cache.masterPostList[temp.id] == null) {
                            Cache.masterPostList[temp.id] = temp
                        }
                    }

                    temp.postDBType = ""
                }

                getRoomDb(context).postModelDao().deleteAll()
            } catch (e: Exception) {
            }
        }

        /**
         * Appends to everyone without clearing it first and adds each user through
         * addColleaguetoMaster. Deleting the rows afterwards stops a repeat call from adding the
         * same rows again. Unlike the other restore methods, a failure here prints its stack
         * trace.
         */
        fun reStoreUserModel(context: Context) {
            try {
                val userModelDAO = getRoomDb(context).engageUserModelDao()
                val userModels = userModelDAO.getAll()
                Log.w("reStoreUserModel", "reStoreUserModel size :: " + userModels.size)
                for (userModel in userModels) {
                    MAColleaguesCache.everyone.add(userModel)
                    MAColleaguesCache.addColleaguetoMaster(userModel)
                }
                userModelDAO.deleteAll()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Clears all six direct message lists and rebuilds them from "DM_" markers tested with
         * contains. One message can appear in several lists, for example the inbox and unread
         * lists.
         */
        fun restoreDirectMessage(context: Context) {
            try {
                val feedList = getRoomDb(context).directMessageModelDao().getAll()
                val iterator: Iterator<DirectMessage>
                var temp: DirectMessage
                Log.w("restoreDirectMsg", "restoreDirectMsg size :: " + feedList.size)
                FeedsCache.unreadDirectMessagesList.clear()
                FeedsCache.directMessagesList.clear()
                FeedsCache.pinnedDirectMessagesList.clear()
                FeedsCache.draftDirectMessagesList.clear()
                FeedsCache.approvalsDirectMessagesList.clear()
                FeedsCache.archivedDirectMessagesList.clear()

                iterator = feedList.iterator()
                while (iterator.hasNext()) {
                    temp = iterator.next()

                    if (temp.feedDBType.contains("DM_INBOX")) {
                        FeedsCache.directMessagesList.add(temp)
                    }

                    if (temp.feedDBType.contains("DM_UNREAD")) {
                        FeedsCache.unreadDirectMessagesList.add(temp)
                    }

                    if (temp.feedDBType.contains("DM_PINNED")) {
                        FeedsCache.pinnedDirectMessagesList.add(temp)
                    }

                    if (temp.feedDBType.contains("DM_DRAFT")) {
                        FeedsCache.draftDirectMessagesList.add(temp)
                    }

                    if (temp.feedDBType.contains("DM_ACTION_ITEM")) {
                        FeedsCache.approvalsDirectMessagesList.add(temp)
                    }

                    if (temp.feedDBType.contains("DM_ARCHIVED")) {
                        FeedsCache.archivedDirectMessagesList.add(temp)
                    }

                    // The master map keeps any existing entry for the id, as in restoreFeed.
                    temp.feedDBType = ""
                    if (FeedsCache.getMasterFeedsList()[temp.id] == null) {
                        FeedsCache.getMasterFeedsList()[temp.id] = temp
                    }
                }

                getRoomDb(context).directMessageModelDao().deleteAll()
            } catch (e: Exception) {
            }
        }

        /**
         * Appends every stored section to myLearningList without clearing the list first, then
         * deletes the rows.
         */
        fun restoreLearnSectionModel(context: Context) {
            try {
                val list = getRoomDb(context).learnSectionDao().getAll()
                val iterator: Iterator<LearnSectionModel>
                var temp: LearnSectionModel
                Log.w("restoreLearnSection", "restoreLearnSectionModel size :: " + list.size)

                iterator = list.iterator()
                while (iterator.hasNext()) {
                    temp = iterator.next()
                    Cache.myLearningList.add(temp)
                }

                getRoomDb(context).learnSectionDao().deleteAll()
            } catch (e: Exception) {
            }
        }

        /**
         * The "all_categories" entry is always replaced by the stored rows. Recommended rows are
         * used only when present: they become the "recommended_categories" entry and are also
         * appended to the all list. Example: 5 stored all rows and 2 recommended rows leave 7 in
         * all and 2 in recommended. With none recommended, any existing recommended entry is left
         * unchanged.
         */
        fun restoreCourseCategoryModel(context: Context) {
            try {
                val courseCategoryModelDAO = getRoomDb(context).courseCategoryModelDaoDao()
                val allCategories =
                    courseCategoryModelDAO.getAll("all_categories") as MutableList<CourseCategoryModel>
                Log.w(
                    "restoreCourseCategory",
                    "restoreCourseCategory ALL_CATEGORIES vsize :: " + allCategories.size
                )
                Cache.courseCategoriesHashMap["all_categories"] = ArrayList(allCategories)

                val myCategories =
                    courseCategoryModelDAO.getAll("recommended_categories") as MutableList<CourseCategoryModel>
                Log.w(
                    "restoreCourseCategory",
                    "restoreCourseCategory  ALL_CATEGORIES size :: " + myCategories.size
                )
                if (myCategories.isNotEmpty()) {
                    Cache.courseCategoriesHashMap["recommended_categories"] =
                        ArrayList(myCategories)
                    (Cache.courseCategoriesHashMap["all_categories"] as ArrayList<CourseCategoryModel?>).addAll(
                        ArrayList(
                            myCategories
                        )
                    )
                }
                // Removes rows of every key, not only the two read above.
                courseCategoryModelDAO.deleteAll()
            } catch (e: Exception) {
            }
        }


        /**
         * Runs only when allTrackerList is empty. It rebuilds masterTracker by id, where a later
         * duplicate id overwrites an earlier one, and rebuilds pinnedTrackerList from isPinned.
         * Then it deletes the rows and sets both tracker force-refresh flags.
         */
        fun restoreTrackerModel(context: Context) {
            try {
                if (Cache.allTrackerList.isEmpty()) {
                    val trackerDao = getRoomDb(context).trackerDao()
                    val list = trackerDao.getAll()
                    Cache.allTrackerList.addAll(list)
                    val iterator: Iterator<TrackerModel>
                    var temp: TrackerModel
                    Cache.pinnedTrackerList.clear()
                    Cache.masterTracker.clear()
                    iterator = list.iterator()
                    while (iterator.hasNext()) {
                        temp = iterator.next()
                        Cache.masterTracker[temp.id] = temp
                        if (temp.isPinned) {
                            Cache.pinnedTrackerList.add(temp)
                        }
                    }
                    trackerDao.deleteAll()
                    Cache.trackerForceRefreshAll = true
                    Cache.trackerForceRefreshPinned = true
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Runs only when libraryModelList is empty. It appends all stored items in table order,
         * then clears the table.
         */
        fun restoreLibraryModel(context: Context) {
            try {
                if (Cache.libraryModelList.isEmpty()) {
                    val libraryDao = getRoomDb(context).libraryModelDao()
                    val list = libraryDao.getAll()
                    Log.w("restoreLibraryModel", "restoreLibraryModel size :: " + list.size)
                    Cache.libraryModelList.addAll(list)
                    Log.w(
                        "restoreLibraryModel",
                        "restoreLibraryModel size :: " + Cache.libraryModelList.size
                    )
                    libraryDao.deleteAll()
                }
            } catch (e: Exception) {
            }
        }


        /**
         * Runs only when mainMediaGalleryItems is empty. The list gets the restored objects, while
         * an id already in mediaGalleryMasterList has the restored item merged into the existing
         * master object. So the list and the master map can hold different objects for one id.
         */
        fun restoreMediaModel(context: Context) {
            try {
                if (Cache.mainMediaGalleryItems.isEmpty()) {
                    val mediaDao = getRoomDb(context).mediaDao()
                    val list = mediaDao.getAll()
                    Log.w("restoreMediaModel", "restoreMediaModel size :: " + list.size)
                    val mediaIterator: Iterator<MediaGalleryItem>
                    var mediaTemp: MediaGalleryItem
                    Cache.mainMediaGalleryItems.clear()
                    Cache.mainMediaGalleryItems.addAll(list)

                    mediaIterator = list.iterator()
                    var originalTemp: MediaGalleryItem?
                    while (mediaIterator.hasNext()) {
                        mediaTemp = mediaIterator.next()

                        if (Cache.mediaGalleryMasterList.containsKey(mediaTemp.id)) {
                            originalTemp = Cache.mediaGalleryMasterList[mediaTemp.id]
                            originalTemp!!.merge(mediaTemp)
                            originalTemp = Cache.mediaGalleryMasterList[mediaTemp.id]
                        } else {
                            Cache.mediaGalleryMasterList[mediaTemp.id] = mediaTemp
                        }

                    }
                    Log.w(
                        "restoreMediaModel",
                        "restoreMediaModel size :: " + Cache.mainMediaGalleryItems.size
                    )
                    mediaDao.deleteAll()
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Runs only when allNotes is empty. It rebuilds masterNotes by id and files each note by
         * substrings of its type: a type containing both "MY" and "PINNED" goes into myNotes and
         * pinnedNotes. The type is then cleared and the three note force-refresh flags are set.
         */
        fun restoreNoteModel(context: Context) {
            try {
                if (Cache.allNotes.isEmpty()) {
                    val noteDao = getRoomDb(context).noteDao()
                    val list = noteDao.getAll()
                    Log.w("restoreNoteModel", "restoreNoteModel size :: " + list.size)
                    val iterator: Iterator<NoteModel>
                    var temp: NoteModel
                    Cache.allNotes.clear()
                    Cache.pinnedNotes.clear()
                    Cache.masterNotes.clear()
                    Cache.myNotes.clear()
                    iterator = list.iterator()
                    while (iterator.hasNext()) {
                        temp = iterator.next()
                        Cache.masterNotes[temp.id] = temp
                        if (temp.type.contains("ALL")) {
                            Cache.allNotes.add(temp)
                        }
                        if (temp.type.contains("MY")) {
                            Cache.myNotes.add(temp)
                        }
                        if (temp.type.contains("PINNED")) {
                            Cache.pinnedNotes.add(temp)
                        }
                        temp.type = ""
                    }
                    noteDao.deleteAll()
                    Cache.allNotesForceRefresh = true
                    Cache.pinnedNotesForceRefresh = true
                    Cache.myNotesForceRefresh = true
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Reads the rows of one type, reverses them and appends the decoded objects to the
         * matching RecentCache list. Example: rows A, B, C come back as C, B, A. Any other type
         * decodes nothing, but its rows are still deleted at the end. A decode failure ends the
         * loop before that final delete.
         */
        fun restoreRecentModel(context: Context, type: String) {
            try {
                val list = getRoomDb(context).recentDao().getAll(type)
                val iterator: Iterator<*>
                iterator = list.reversed().iterator()
                if (type == "EngageUser") {
                    var user: EngageUser
                    var json: RecentModel
                    while (iterator.hasNext()) {
                        json = iterator.next() as RecentModel
                        user = Utility.gson.fromJson(json.json, EngageUser::class.java)
                        RecentCache.recentlyAccessedPeople.add(user)
                    }
                } else if (type == "Project") {
                    var team: Project
                    var json: RecentModel
                    while (iterator.hasNext()) {
                        json = iterator.next() as RecentModel
                        team = Utility.gson.fromJson(json.json, Project::class.java)
                        RecentCache.recentlyAccessedTeam.add(team)
                    }
                } else if (type == "MediaGalleryItem") {
                    // Media rows are deleted before decoding. The list fetched above already holds
                    // them in memory.
                    val recentDao = getRoomDb(context).recentDao()
                    recentDao.deleteByType("MediaGalleryItem")
                    var media: MediaGalleryItem
                    var json: RecentModel
                    var originalTemp: MediaGalleryItem?
                    while (iterator.hasNext()) {
                        json = iterator.next() as RecentModel
                        media =
                            Utility.gson.fromJson(json.json, MediaGalleryItem::class.java)

                        // A known id is merged into the master object, and that master object, not
                        // the decoded copy, goes into recentlyAccessedMedia.
                        if (Cache.mediaGalleryMasterList.containsKey(media.id)) {
                            originalTemp = Cache.mediaGalleryMasterList[media.id]
                            originalTemp!!.merge(media)
                            media = Cache.mediaGalleryMasterList[media.id]!!
                        } else {
                            Cache.mediaGalleryMasterList[media.id] = media
                        }

                        RecentCache.recentlyAccessedMedia.add(media)
                    }
                }
                // Deletes only rows of this type, so the other recent types stay stored.
                getRoomDb(context).recentDao().deleteByType(type)
            } catch (e: Exception) {
            }
        }

        /**
         * Each delete method below clears its store on Dispatchers.IO and returns before the clear
         * finishes.
         */
        fun deleteRecentDb(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                ClearRecent(context)
            }
        }

        /**
         * Same fire-and-forget pattern as the other store methods, with an unchecked cast of the
         * list.
         */
        fun storeLibraryModel(list: ArrayList<Any>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                StoreLibraryTask(list as ArrayList<LibraryModel>, context).execute()
            }
        }

        fun storeMediaModel(list: ArrayList<Any>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                StoreMediaTask(context, list as ArrayList<MediaGalleryItem>).execute()
            }
        }

        fun storeNoteModel(list: ArrayList<Any>, type: String, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                StoreNoteTask(context, type, list as ArrayList<NoteModel>).execute()
            }
        }

        fun storeTrackerModel(list: ArrayList<Any>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                StoreTrackerTask(context, list as ArrayList<TrackerModel>).execute()
            }
        }

        fun deleteMediaDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                ClearMedia(context)
            }
        }

        fun deleteNoteDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                ClearNotes(context)
            }
        }

        fun deletePost(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                ClearPosts(context)
            }
        }

        fun deleteDirectMessage(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                ClearDirectMessages(context)
            }
        }

        fun deletePostFeed(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                ClearFeeds(context)
            }
        }

        fun deleteCourseCategoryModel(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                ClearLearningSection(context)
            }
        }

        fun deleteLibraryDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                ClearLibrary(context)
            }
        }

        fun deleteTrackerDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                ClearTrackers(context)
            }
        }

        fun deleteEngageUserDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                ClearColleagues(context)
            }
        }


        fun deleteLearnSectionDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                ClearLearningSectionCache(context)
            }
        }
    }

    /**
     * Registered for ByteArray only, so serialize receives a ByteArray cast from Any. NO_WRAP
     * keeps the base64 text free of line breaks, and the bytes 1, 2, 3 become "AQID".
     */
    private class ByteArrayAdapter : JsonSerializer<Any?>, JsonDeserializer<Any?> {
        override fun serialize(
            paramT: Any?,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {
            return JsonPrimitive(Base64.encodeToString(paramT as ByteArray?, Base64.NO_WRAP))
        }

        /**
         * Reverses serialize by decoding the JSON string back into a new ByteArray with the same
         * NO_WRAP flag.
         */
        override fun deserialize(
            paramJsonElement: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Any {
            return Base64.decode(paramJsonElement.asString, Base64.NO_WRAP)

        }
    }
}
