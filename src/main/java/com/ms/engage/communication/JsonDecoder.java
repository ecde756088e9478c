package com.ms.engage.communication;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.Reminder;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.EngageApp;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.NoteModel;
import com.ms.engage.ui.MessageAckMembersList;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.protocol.MJsonDecoder;

/**
 * Decodes the JSON body of an HTTP answer into the map the response handlers read
 * (MTransaction.mResponse.response). The body is {"ms_response": {...}}; the map is the object
 * under "ms_response". For the request types whose handlers expect model objects, the lists and
 * objects of the answer are turned into EngageUser, Project, MConversation,
 * EngageMMessage and MMember. When the third argument is the transaction, the error fields of
 * its MResponse are set from "error", "CO" and "server_error_msg".
 */
public class JsonDecoder extends MJsonDecoder {

    private static final String TAG = "JsonDecoder";

    public static MJsonDecoder getInstance() {
        if (!(_instance instanceof JsonDecoder))
            _instance = new JsonDecoder();
        return _instance;
    }

    public JsonDecoder() {
    }

    @Override
    public HashMap decode(InputStream is, int length, Object o) throws IOException, JSONException {
        HashMap map = new HashMap();
        ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : 1024);
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1)
            out.write(buf, 0, n);
        String body = out.toString("UTF-8").trim();
        if (body.startsWith("{")) {
            JsonReader reader = new JsonReader(new StringReader(body));
            reader.setLenient(true);
            readJsonObject(map, reader);
        }
        if (map.get("ms_response") instanceof HashMap)
            map = (HashMap) map.get("ms_response");

        if (o instanceof MTransaction) {
            MTransaction transaction = (MTransaction) o;
            buildModels(transaction.requestType, map);
            LearnDecoder.decode(transaction, map); // learning, trackers, library
            if (transaction.requestType == 184 || transaction.requestType == 389)
                buildRecentWikis(transaction, map);
            else if (transaction.requestType == 528 || transaction.requestType == 529 || transaction.requestType == 532
                    || transaction.requestType == 538)
                buildNotes(transaction, map);
            else if (transaction.requestType == 277 || transaction.requestType == 278)
                buildFolder(transaction, map);
            else if (transaction.requestType == 124)
                buildFile(transaction, map);
            else if (transaction.requestType == 614 || transaction.requestType == 615)
                buildHashTags(transaction, map);
            else if (transaction.requestType == 122 || transaction.requestType == 131)
                buildFeedLikersAndComments(transaction, map); // feeds
            else if (transaction.requestType == 162 || transaction.requestType == 163 || transaction.requestType == 169
                    || transaction.requestType == 452 || transaction.requestType == 453 || transaction.requestType == 454)
                buildToDos(transaction, map);
            else if (transaction.requestType == 486 || transaction.requestType == 487)
                buildPosts(transaction, map);
            else if (transaction.requestType == 370)
                buildDocumentComments(transaction, map);
            else if (transaction.requestType == 176 || transaction.requestType == 182 || transaction.requestType == 175
                    || transaction.requestType == 181)
                buildTeamPosts(transaction, map);
            else if (transaction.requestType == 574)
                buildStories(transaction, map); // a feed's stories
            else if (transaction.requestType == 400 || transaction.requestType == 401 || transaction.requestType == 402
                    || transaction.requestType == 498 || transaction.requestType == 590 || transaction.requestType == 591)
                buildTeamWall(transaction, map); // a team's wall
            else if (transaction.requestType == 409)
                buildReminders(map);
            if (transaction.mResponse != null)
                applyErrors(transaction.mResponse, map);
        }
        return map;
    }

    /**
     * Reads one JSON object from the reader into target: objects become HashMaps, arrays
     * ArrayLists, numbers Integer (or Long, or Double), booleans Boolean.
     */
    public void readJsonObject(HashMap target, JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                target.put(name, readValue(reader));
            }
            reader.endObject();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "readJsonObject() " + e);
        }
    }

    private Object readValue(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        switch (token) {
            case BEGIN_OBJECT: {
                HashMap map = new HashMap();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    map.put(name, readValue(reader));
                }
                reader.endObject();
                return map;
            }
            case BEGIN_ARRAY: {
                ArrayList list = new ArrayList();
                reader.beginArray();
                while (reader.hasNext())
                    list.add(readValue(reader));
                reader.endArray();
                return list;
            }
            case BOOLEAN:
                return reader.nextBoolean();
            case NUMBER: {
                String text = reader.nextString();
                if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                    long value = Long.parseLong(text);
                    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
                        return (int) value;
                    return value;
                }
                return Double.parseDouble(text);
            }
            case NULL:
                reader.nextNull();
                return null;
            default:
                return reader.nextString();
        }
    }

    /**
     * Sets isError, errorString and code from the answer.
     */
    public static void applyErrors(MResponse mResponse, HashMap map) {
        HashMap error = map.get("error") instanceof HashMap ? (HashMap) map.get("error") : null;
        Object co = map.get("CO");
        Object serverError = map.get("server_error_msg");
        if (error == null && co == null && serverError == null)
            return;
        mResponse.isError = true;
        if (mResponse.errorString == null || mResponse.errorString.isEmpty()) {
            if (error != null && error.get("message") != null)
                mResponse.errorString = String.valueOf(error.get("message"));
            else if (serverError != null)
                mResponse.errorString = String.valueOf(serverError);
            else if (error != null && error.get("status") != null)
                mResponse.errorString = String.valueOf(error.get("status"));
            else if (co != null)
                mResponse.errorString = String.valueOf(co);
        }
        if (co != null)
            mResponse.code = String.valueOf(co);
        else if (error != null && error.get("error_code") != null)
            mResponse.code = String.valueOf(error.get("error_code"));
        else if (error != null && error.get("status") != null)
            mResponse.code = String.valueOf(error.get("status"));
    }

    /**
     * Turns the parts of the answer that the handlers of requestType read as model objects into
     * those objects.
     */
    protected void buildModels(int requestType, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        switch (requestType) {
            case 263:
            case 275:
                if (data != null && data.get("conversations") instanceof ArrayList)
                    data.put("conversations", toConversations((ArrayList) data.get("conversations"), false));
                break;
            case 256:
            case 289:
            case 423:
            case 424: {
                HashMap userData = map.get("user_data") instanceof HashMap ? (HashMap) map.get("user_data") : null;
                if (userData != null && userData.get("users") instanceof ArrayList)
                    userData.put("users", toUsers((ArrayList) userData.get("users")));
                HashMap teamData = map.get("team_data") instanceof HashMap ? (HashMap) map.get("team_data") : null;
                if (teamData != null && teamData.get("conversations") instanceof ArrayList)
                    teamData.put("conversations", toConversations((ArrayList) teamData.get("conversations"), true));
                break;
            }
            case 51:
            case 354: // the people directory's Everyone list, first page and more (sendEveryoneRequest)
            case 355:
                if (data != null && data.get("users") instanceof ArrayList)
                    data.put("users", toUsers((ArrayList) data.get("users")));
                break;
            case 258:
            case 445:
                if (data != null && data.get("CHAT_MESSAGE_LIST") instanceof ArrayList) {
                    ArrayList messages = new ArrayList();
                    for (Object item : (ArrayList) data.get("CHAT_MESSAGE_LIST"))
                        if (item instanceof HashMap)
                            messages.add(toMessage((HashMap) item));
                    data.put("CHAT_MESSAGE_LIST", messages);
                }
                break;
            case 41: // direct messages (getDirectMessageRequest; 49 the pull-to-refresh) into the list the inbox of DirectMessagesListView shows
            case 49:
                if (data != null && data.get("feeds") instanceof ArrayList) {
                    if (requestType == 49)
                        FeedsCache.directMessagesList.clear();
                    for (Object item : (ArrayList) data.get("feeds"))
                        if (item instanceof HashMap)
                            FeedsCache.getInstance().addDirectMessage(new DirectMessage((HashMap) item));
                    FeedsCache.directMessagesParsed = true;
                }
                break;
            case 280: // the acknowledgement report: MessageAckMembersList reads two lists of AckModel
                if (data != null)
                    for (String key : new String[] {"acknowledge_users", "not_acknowledge_users"})
                        data.put(key, toAckModels(data.get(key) instanceof ArrayList ? (ArrayList) data.get(key) : new ArrayList()));
                break;
            case 279:
                if (data != null && data.get("conversation_msg") instanceof HashMap)
                    data.put("conversation_msg", toMessage((HashMap) data.get("conversation_msg")));
                break;
            case 261:
            case 335:
                if (data != null && data.get("conversation") instanceof HashMap)
                    data.put("conversation", toConversation((HashMap) data.get("conversation"), false));
                break;
            case 267:
            case 268:
            case 273:
            case 112: // a page of a team's members (ProjectMembersScreen)
                if (data != null) {
                    if (data.get("members") instanceof ArrayList)
                        data.put("members", toMembers((ArrayList) data.get("members")));
                    if (data.get("updated_members_list") instanceof ArrayList)
                        data.put("updated_members_list", toMembers((ArrayList) data.get("updated_members_list")));
                }
                break;
            case 103: // a task created, edited, acted on, fetched; the task lists (AdvanceTaskView's request types)
            case 104:
            case 106:
            case 107:
            case 141: case 142: case 147: case 148: case 152: case 153:
            case 154: case 155: case 156: case 158: case 159: case 160:
                if (data != null && data.get("task") != null)
                    data.put("task", toTasks(requestType, data.get("task")));
                break;
            case 24: // lists of teams (my teams: teams.json; all of a kind: get_all_teams.json), as TeamBaseView casts data.teams
            case 428:
            case 518:
            case 519:
                if (data != null && data.get("teams") instanceof ArrayList) {
                    ArrayList teams = new ArrayList();
                    for (Object item : (ArrayList) data.get("teams"))
                        if (item instanceof HashMap) {
                            Project team = (Project) toConversation((HashMap) item, true);
                            team.isMyGroup = bool((HashMap) item, "is_my_group", false);
                            teams.add(team);
                        }
                    data.put("teams", teams);
                }
                break;
            case 121: // a team's details (sendTeamDetailsRequest): data is the team; as a Project with its module
                // switches under data.project, which HttpResponseHandler.handleTeamDetails merges into the cached team
                if (data != null)
                    data.put("project", toTeamDetails(data));
                break;
            case 394: // the players of a quiz or survey (QuizPlayerList reads EngageUsers from Cache.quizPlayerList)
                if (data != null && data.get("players") instanceof ArrayList)
                    data.put("players", toUsers((ArrayList) data.get("players")));
                break;
            case 395: // a quiz (or survey, 398) to play, or a quiz's results (397): QuizActivity / SurveyActivity read
            case 397: // data.quizdata as a QuizSurveyModel
            case 398:
                if (data != null && data.get("quizdata") instanceof HashMap)
                    data.put("quizdata", toQuiz((HashMap) data.get("quizdata")));
                break;
            case 330: // the intranet's pages (CompanyInfoActivity's root, intranet.json): handleIntranetPagesResponse reads
                // data.intranet_pages as CompanyInfoModels, in the fields CompanyInfoTable keeps of a page
                if (data != null && data.get("intranet_pages") instanceof ArrayList) {
                    ArrayList pages = new ArrayList();
                    for (Object item : (ArrayList) data.get("intranet_pages"))
                        if (item instanceof HashMap) {
                            HashMap m = (HashMap) item;
                            com.ms.engage.model.CompanyInfoModel page = new com.ms.engage.model.CompanyInfoModel(String.valueOf(m.get("id")),
                                    (String) m.get("name"), String.valueOf(m.get("position")), "true".equals(String.valueOf(m.get("non_member_page_access"))),
                                    "true".equals(String.valueOf(m.get("is_system"))), "true".equals(String.valueOf(m.get("has_sub_pages"))),
                                    "true".equals(String.valueOf(m.get("is_news_page"))), (String) m.get("mobile_url"), (String) m.get("short_name"));
                            page.pageType = (String) m.get("page_type");
                            page.tileName = (String) m.get("tile_name");
                            pages.add(page);
                        }
                    data.put("intranet_pages", pages);
                }
                break;
            case 324: // company news (CompanyNewsScreen, posts/get_post_feeds.json): into FeedsCache.companyNewsFeedsList,
                // with the post's title, plain text and update time that CompanyPostAdapter shows
                if (data != null && data.get("feeds") instanceof ArrayList)
                    for (Object item : (ArrayList) data.get("feeds"))
                        if (item instanceof HashMap) {
                            HashMap m = (HashMap) item;
                            Feed feed = new Feed(m);
                            feed.companyNewsHeader = (String) m.get("title");
                            feed.strippedDesc = (String) m.get("stripped_description");
                            feed.updatedAt = String.valueOf(m.get("updated_at") != null ? m.get("updated_at") : m.get("SB"));
                            FeedsCache.getInstance().addCompanyNewsFeed(feed);
                        }
                break;
            case 73: // all questions (sendAllQuestionRequest, 74 a later page): into FeedsCache.allQuestions, which the
            case 74: // questions tab lists; data.FEED_LIST the page, by which QuestionsFeedListViewFragment tells the end
            case 479: // recognitions (sendRecognitionFeedRequest, 480 a later page) alike, into FeedsCache.recognitionFeedList
            case 480:
                if (data != null) {
                    ArrayList page = new ArrayList();
                    if (data.get("feeds") instanceof ArrayList)
                        for (Object item : (ArrayList) data.get("feeds"))
                            if (item instanceof HashMap) {
                                Feed feed = new Feed((HashMap) item);
                                if (requestType == 479 || requestType == 480)
                                    FeedsCache.getInstance().addRecognitionsFeed(feed);
                                else
                                    FeedsCache.getInstance().addAllQuestionsFeed(feed);
                                page.add(FeedsCache.getInstance().getFeed(feed.id));
                            }
                    data.put("FEED_LIST", page);
                }
                break;
            case 2:
            case 304:
            case 305:
            case 309:
            case 310:
            case 136:
            case 609: // a hashtag's feeds (sendHashTagsRequest), also into the list HashTagFeedFragment shows
            case 610:
            case 341: // all feeds (sendNotificationsFeedRequest), also into NotificationFeedList's list, in the answer's order
            case 43: // watched feeds (sendWatchedFeedRequest), also into WatchedFeedList's (all, or the marked_as tag's)
            case 200: // feeds (a list, one feed, the posted feed), each in the keys Feed(HashMap) reads, into the cache the feed screens read
                if (data != null) {
                    if (data.get("hash_tag") instanceof HashMap) { // the tag of a hashtag's feeds: HashTagsActivity's header card
                        HashtagModel tag = toHashTag((HashMap) data.get("hash_tag"));
                        Cache.masterOfHashTags.put(tag.id, tag);
                    }
                    ArrayList feeds = data.get("feeds") instanceof ArrayList ? (ArrayList) data.get("feeds") : new ArrayList();
                    if (data.get("feed") instanceof HashMap)
                        feeds.add(data.get("feed"));
                    for (Object item : feeds)
                        if (item instanceof HashMap) {
                            Feed feed = new Feed((HashMap) item);
                            feed.statusType = "Y".equals(((HashMap) item).get("isPrimary")) ? 1 : 2; // as PushHandler reads isPrimary
                            FeedsCache.getInstance().addFeed(feed);
                            if (requestType == 609 || requestType == 610) FeedsCache.getInstance().addHashTagsFeed(feed);
                            Feed held = FeedsCache.getInstance().getFeed(feed.feedId);
                            if (requestType == 341 && !FeedsCache.notifiationFeedsList.contains(held)) FeedsCache.notifiationFeedsList.add(held);
                            if (requestType == 43) FeedsCache.getInstance().addWatchedFeed(held);
                        }
                    if (requestType == 341) Cache.whatsnewFeedRequestResponse = true; // NotificationFeedList: the answer is in
                }
                break;
            case 20: // a colleague's wall (sendColleagueWallRequest; 58 a later page, colleaguesOlderMessagesRequest):
            case 58: // data.feeds into FeedsCache.colleaguesFeedsList, which ColleagueWallFragment lists, a first page replacing
                // it; a feed with recipients (TU) an AppMessage, as ResponseDecoder makes it; data.FEED_LIST the page (58's end check)
                if (data != null) {
                    if (requestType == 20)
                        FeedsCache.colleaguesFeedsList.clear();
                    ArrayList page = new ArrayList();
                    if (data.get("feeds") instanceof ArrayList)
                        for (Object item : (ArrayList) data.get("feeds"))
                            if (item instanceof HashMap) {
                                HashMap m = (HashMap) item;
                                Feed feed = m.containsKey("TU") ? new AppMessage(m) : new Feed(m);
                                readStories(feed, m);
                                FeedsCache.getInstance().addColleaguesFeed(feed);
                                page.add(FeedsCache.getInstance().getFeed(feed.id));
                            }
                    data.put("FEED_LIST", page);
                }
                break;
            case 339: // feed search (SearchFeedsList.sendSearchRequest): data.FEED_LIST as the Feeds it lists
                if (data != null && data.get("FEED_LIST") instanceof ArrayList) {
                    ArrayList found = new ArrayList();
                    for (Object item : (ArrayList) data.get("FEED_LIST"))
                        if (item instanceof HashMap) found.add(new Feed((HashMap) item));
                    data.put("FEED_LIST", found);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The tasks of a task answer go into TaskCache (cacheAdvancedTask) and stand in the answer as their
     * AdvancedTask (the screens cast data.task to it); the tasks of a team's list also go into that list's
     * bucket of TaskCache.projectTempTaskList (7 pending, 8 delegated, 9 completed), the one its fragment shows.
     */
    private Object toTasks(int requestType, Object tasks) {
        if (tasks instanceof HashMap) {
            TaskCache.cacheAdvancedTask((HashMap) tasks);
            return TaskCache.master.get(String.valueOf(((HashMap) tasks).get("id")));
        }
        if (!(tasks instanceof ArrayList))
            return tasks;
        int bucket = requestType == 154 || requestType == 158 ? 7 : requestType == 156 || requestType == 160 ? 8
                : requestType == 155 || requestType == 159 ? 9 : -1;
        ArrayList list = new ArrayList();
        for (Object item : (ArrayList) tasks) {
            AdvancedTask task = item instanceof HashMap ? (AdvancedTask) toTasks(requestType, item) : null;
            if (task == null)
                continue;
            list.add(task);
            Vector cached = bucket > 0 ? (Vector) TaskCache.projectTempTaskList.get(bucket) : null;
            if (cached != null && !cached.contains(task))
                cached.add(task);
        }
        return list;
    }

    /**
     * Feeds. A feed's likers (122, sendLikeMembersRequest) go through Cache.setLikeMembers into
     * Cache.likeList (data.liked_list, LikeMembersListView) or, asked with a reaction type, each of data's
     * lists (liked_list, superlike_list, ...) through setLikeMembersAll into Cache.allLikeList (the reactions
     * pages, keyed by those names). A feed's comments (131,
     * sendOlderCommentsRequest) become extraInfo {comments: Comments, totalCommentCount, serverCommentsSize},
     * which PostCommentListView and FeedDetailsView read.
     */
    private void buildFeedLikersAndComments(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        if (data == null)
            return;
        if (transaction.requestType == 122) {
            boolean typed = transaction.url != null && transaction.url.contains("type=");
            if (!typed && data.get("liked_list") instanceof ArrayList)
                Cache.setLikeMembers((ArrayList) data.get("liked_list"));
            else
                for (Object list : data.keySet()) // liked_list, superlike_list, haha_list, ... (ListMemberReactionListView's pages)
                    if (data.get(list) instanceof ArrayList)
                        Cache.allLikeList.put(String.valueOf(list), Cache.setLikeMembersAll((ArrayList) data.get(list)));
            return;
        }
        ArrayList comments = new ArrayList();
        if (data.get("comments") instanceof ArrayList)
            for (Object item : (ArrayList) data.get("comments"))
                if (item instanceof HashMap)
                    comments.add(new Comment((HashMap) item));
        HashMap info = new HashMap();
        info.put("comments", comments);
        info.put("totalCommentCount", data.get("total_count") instanceof Integer ? (Integer) data.get("total_count") : comments.size());
        info.put("serverCommentsSize", info.get("totalCommentCount")); // FeedDetailsView's reading of the same answer
        transaction.extraInfo = info;
    }

    /**
     * The recent wikis (request 184, data.wikis): each wiki a Post of type 3 under the recent root
     * post (Cache.recentWikis, named by the transaction's extraInfo), the first page replacing what
     * was there; extraInfo becomes the count, which RecentWikiFragment reads (0: no more wikis).
     * A team's wikis (389, PostView's) go the same way under the team's root (Cache.masterPostListProject).
     */
    private void buildRecentWikis(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        if (data == null || !(data.get("wikis") instanceof ArrayList))
            return;
        boolean team = transaction.requestType == 389;
        Post root = (Post) (team ? Cache.masterPostListProject : Cache.masterPostList).get(String.valueOf(transaction.extraInfo));
        ArrayList list = (ArrayList) data.get("wikis");
        if (root != null) {
            String[] params = transaction.requestParam;
            if (params == null || params.length == 0 || "0".equals(params[0]))
                root.posts.clear();
            for (Object item : list) {
                if (item instanceof HashMap) {
                    Post wiki = new Post((HashMap) item, 3);
                    wiki.children_count = (int) num((HashMap) item, "children_count", 0);
                    wiki.parentId = root.id;
                    if (team)
                        Cache.getInstance().addWikisProject(wiki);
                    else
                        Cache.masterPostList.put(wiki.id, wiki);
                    root.posts.add(wiki);
                }
            }
        }
        Cache.isRecentWikiParse |= !team;
        transaction.extraInfo = list.size();
    }

    /**
     * Hashtags of a category (getHashTagCategories; extraInfo the category: FOLLOW, SUPER, POPULAR;
     * data.hash_tags): into Cache.masterOfHashTags and Cache.hashTagCatList under the category, which
     * HashTagsDetailsFragment lists, the first page (614) replacing it; extraInfo becomes whether the page
     * was empty, the zero-result flag HashTagFilter reads.
     */
    private void buildHashTags(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        if (data == null || !(data.get("hash_tags") instanceof ArrayList))
            return;
        ArrayList list = (ArrayList) data.get("hash_tags");
        ArrayList target = Cache.hashTagCatList.get(transaction.extraInfo) instanceof ArrayList
                ? (ArrayList) Cache.hashTagCatList.get(transaction.extraInfo) : new ArrayList();
        if (transaction.requestType == 614)
            target.clear();
        for (Object item : list) {
            if (!(item instanceof HashMap))
                continue;
            HashtagModel tag = toHashTag((HashMap) item);
            Cache.masterOfHashTags.put(tag.id, tag);
            target.add(tag);
        }
        Cache.hashTagCatList.put(transaction.extraInfo, target);
        transaction.extraInfo = list.isEmpty();
    }

    /**
     * The posts list (486 the first page, 487 later ones; data.FEED_LIST, each post in the keys
     * Feed(HashMap) reads and its title under "title", the companyNewsHeader the post rows and the
     * post's page show) goes into FeedsCache.postAll, which AllPostFragment shows; a first page
     * replaces it. The list then counts as parsed, so the tab does not ask again.
     */
    private void buildPosts(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        if (data == null || !(data.get("FEED_LIST") instanceof ArrayList))
            return;
        if (transaction.requestType == 486)
            FeedsCache.getInstance().deleteFeeds(null, 486);
        ArrayList feeds = new ArrayList();
        for (Object item : (ArrayList) data.get("FEED_LIST")) {
            if (!(item instanceof HashMap))
                continue;
            Feed feed = new Feed((HashMap) item);
            feed.companyNewsHeader = str((HashMap) item, "title", "");
            FeedsCache.getInstance().addAllPostFeed(feed);
            feeds.add(feed);
        }
        data.put("FEED_LIST", feeds);
        FeedsCache.isAllPostParse = true;
    }

    /**
     * A document's comments (370, a page of them; data.comments in the keys Comment(HashMap) reads and
     * data.total_count): a first page replaces Cache.tempCommentList, the others add to it, and the
     * extraInfo becomes what DocumentCommentListView reads: the page's comments and the total count.
     */
    private void buildDocumentComments(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        if (data == null || !(data.get("comments") instanceof ArrayList))
            return;
        String[] params = transaction.requestParam;
        if (params == null || params.length == 0 || "1".equals(params[0]))
            Cache.tempCommentList.clear();
        ArrayList page = new ArrayList();
        for (Object item : (ArrayList) data.get("comments")) {
            if (!(item instanceof HashMap))
                continue;
            Comment comment = new Comment((HashMap) item);
            page.add(comment);
            if (!Cache.tempCommentList.contains(comment))
                Cache.tempCommentList.add(comment);
        }
        HashMap result = new HashMap();
        result.put("comments", page);
        result.put("totalCommentCount", (int) num(data, "total_count", page.size()));
        transaction.extraInfo = result;
    }

    /**
     * A team's posts (176 the first page, 182 later ones; data.posts in the keys Post(HashMap, type)
     * reads, type 2 a post) go into the team's posts (the extraInfo names the team), which PostView
     * lists for the team; a first page replaces them. A team's wikis (175 the first page, 181 later ones;
     * data.wikis, type 3 a wiki) go likewise into the team's wikis, which PostViewOld lists.
     */
    private void buildTeamPosts(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        Project team = MATeamsCache.getProject(String.valueOf(transaction.extraInfo));
        boolean wikis = transaction.requestType == 175 || transaction.requestType == 181;
        if (data == null || team == null || !(data.get(wikis ? "wikis" : "posts") instanceof ArrayList))
            return;
        if (team.posts == null)
            team.posts = new ArrayList();
        if (team.wikis == null)
            team.wikis = new ArrayList();
        ArrayList list = wikis ? team.wikis : team.posts;
        if (transaction.requestType == 176 || transaction.requestType == 175)
            list.clear();
        for (Object item : (ArrayList) data.get(wikis ? "wikis" : "posts"))
            if (item instanceof HashMap) {
                Post post = new Post((HashMap) item, wikis ? 3 : 2);
                Cache.masterPostList.put(post.id, post);
                list.add(post);
            }
    }

    /**
     * A feed's stories (the keys are the field names of Feed and AppMessage): isAutomationFeed,
     * hasStories, storyCount, storyMembers (users, FeedDetailsView's avatars), and an AppMessage's storyUsersList
     * (users, the feed row's avatars) and toUserNameList (the names of those celebrated, the story screen's title).
     */
    private void readStories(Feed feed, HashMap m) {
        feed.isAutomationFeed = bool(m, "isAutomationFeed", false);
        feed.hasStories = bool(m, "hasStories", false);
        feed.storyCount = str(m, "storyCount", "");
        if (m.get("storyMembers") instanceof ArrayList)
            feed.storyMembers = toUsers((ArrayList) m.get("storyMembers"));
        if (feed instanceof AppMessage && m.get("storyUsersList") instanceof ArrayList)
            ((AppMessage) feed).storyUsersList = toUsers((ArrayList) m.get("storyUsersList"));
        if (feed instanceof AppMessage && m.get("toUserNameList") instanceof ArrayList) // ShareStoriesActivity's title
            for (Object name : (ArrayList) m.get("toUserNameList"))
                ((AppMessage) feed).toUserNameList.add(String.valueOf(name));
    }

    /**
     * A feed's stories (574, getAllStoryRequest: a page of 10 from the extraInfo's offset; data.comments, each
     * a story in the keys Comment(HashMap) reads) go into Cache.masterStory under the extraInfo's feedId, which
     * ShareStoriesActivity lists; a first page (offset 0) replaces them. The extraInfo becomes whether the end
     * was reached (a page short of 10), which ShareStoriesActivity reads.
     */
    private void buildStories(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        if (data == null || !(transaction.extraInfo instanceof HashMap))
            return;
        HashMap info = (HashMap) transaction.extraInfo;
        String feedId = String.valueOf(info.get("feedId"));
        ArrayList<Comment> stories = Cache.masterStory.get(feedId);
        if (stories == null || Integer.valueOf(0).equals(info.get("offset"))) {
            stories = new ArrayList<>();
            Cache.masterStory.put(feedId, stories);
        }
        ArrayList page = data.get("comments") instanceof ArrayList ? (ArrayList) data.get("comments") : new ArrayList();
        for (Object item : page)
            if (item instanceof HashMap) {
                Comment story = new Comment((HashMap) item);
                if (!stories.contains(story))
                    stories.add(story);
            }
        transaction.extraInfo = page.size() < 10;
    }

    /**
     * The reminders widget's reminders (409): the answer's reminders (in the keys the widget's own fetch reads) and
     * reminder_setting.is_notification_on_mobile, as ReminderWidgetFetchJobIntentService.processResult reads them:
     * data.reminders (Reminder) and data.is_notification_on_mobile.
     */
    private void buildReminders(HashMap map) {
        if (!(map.get("reminders") instanceof ArrayList))
            return;
        ArrayList reminders = new ArrayList();
        for (Object item : (ArrayList) map.get("reminders"))
            if (item instanceof HashMap) {
                HashMap r = (HashMap) item;
                reminders.add(new Reminder(str(r, "reminder_id", ""), str(r, "color", ""), str(r, "source", ""), str(r, "link", ""),
                        str(r, "source_text", ""), str(r, "short_note", ""), str(r, "source_id", ""), str(r, "icon", ""),
                        str(r, "date", ""), str(r, "start_time", ""), str(r, "end_time", ""), str(r, "dayOfMonth", ""),
                        str(r, "source_feed_id", ""), str(r, "actual_source", "")));
            }
        HashMap setting = map.get("reminder_setting") instanceof HashMap ? (HashMap) map.get("reminder_setting") : new HashMap();
        HashMap data = new HashMap();
        data.put("reminders", reminders);
        data.put("is_notification_on_mobile", Boolean.TRUE.equals(setting.get("is_notification_on_mobile")));
        map.put("data", data);
    }

    private HashtagModel toHashTag(HashMap m) {
        HashtagModel tag = new HashtagModel(String.valueOf(m.get("id")), String.valueOf(m.get("name")),
                String.valueOf(m.get("color")), String.valueOf(m.get("description")), "Y".equals(m.get("is_super")),
                false, "", String.valueOf(m.get("followers")));
        tag.isFollowed = "Y".equals(m.get("is_followed"));
        tag.isDetailsAvailable = true; // followers and follow state came with it
        return tag;
    }

    /**
     * Notes: a list (528 all notes, 529 mine; data.notes) goes into Cache.masterNotes and the tab's
     * list, page 1 (the extraInfo) replacing it, and extraInfo becomes the count the tab reads (0: no
     * more); one note (532, data.note) is merged into Cache.masterNotes, and so is a new one (538), whose data.note
     * EngageBaseActivity reads as a NoteModel.
     */
    private void buildNotes(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        boolean one = transaction.requestType == 532 || transaction.requestType == 538;
        if (data != null && one && data.get("note") instanceof HashMap) {
            NoteModel note = toNote((HashMap) data.get("note"));
            NoteModel cached = (NoteModel) Cache.masterNotes.get(note.getId());
            if (cached != null)
                cached.merge(note);
            else
                Cache.masterNotes.put(note.getId(), note);
            data.put("note", Cache.masterNotes.get(note.getId()));
        }
        if (data == null || one || !(data.get("notes") instanceof ArrayList))
            return;
        ArrayList target = transaction.requestType == 528 ? Cache.allNotes : Cache.myNotes;
        ArrayList list = (ArrayList) data.get("notes");
        if ("1".equals(String.valueOf(transaction.extraInfo)))
            target.clear();
        for (Object item : list) {
            if (item instanceof HashMap) {
                NoteModel note = toNote((HashMap) item);
                Cache.masterNotes.put(note.getId(), note);
                target.add(note);
            }
        }
        transaction.extraInfo = list.size();
    }

    private NoteModel toNote(HashMap m) {
        NoteModel note = new NoteModel(str(m, "id", ""), str(m, "title", ""), bool(m, "pinned", false), str(m, "mlink", ""),
                str(m, "updated_at", "0"), str(m, "last_updated_by_user_id", ""), str(m, "last_updated_by_user_name", ""),
                str(m, "user_role", ""), bool(m, "is_share", false), str(m, "shareable_type", ""), bool(m, "isckeditorcollab", false));
        note.setLinkSharingOn(bool(m, "is_link_sharing_on", false));
        return note;
    }

    /**
     * A folder's contents (277 the root, 278 a folder; data.folders and data.files in the short keys
     * MFolder(HashMap) and MFile(HashMap) read) into DocsCache.masterDocsList and the folder named by
     * the extraInfo, the first page replacing what it held; the folder is then loaded (status 2).
     */
    private void buildFolder(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        Object parent = DocsCache.masterDocsList.get(String.valueOf(transaction.extraInfo));
        if (data != null && parent == null && transaction.requestType == 278) {
            // a folder not yet cached, such as a team's folder asked for by its id (sendDocFolderRequestWithTeamID):
            // its screens look it up in masterDocsList under that id once the answer is in
            MFolder folder = new MFolder(String.valueOf(transaction.extraInfo), "", "");
            folder.isFolder = true;
            DocsCache.masterDocsList.put(folder.id, folder);
            parent = folder;
        }
        if (data == null || !(parent instanceof MFolder))
            return;
        MFolder folder = (MFolder) parent;
        String[] params = transaction.requestParam;
        if (params == null || params.length == 0 || "1".equals(params[0])) {
            folder.folders.clear();
            folder.files.clear();
        }
        if (data.get("folders") instanceof ArrayList)
            for (Object item : (ArrayList) data.get("folders"))
                if (item instanceof HashMap) {
                    MFolder sub = new MFolder((HashMap) item);
                    sub.isFolder = true;
                    sub.parentDocID = folder.id;
                    DocsCache.masterDocsList.put(sub.id, sub);
                    folder.folders.add(sub);
                }
        if (data.get("files") instanceof ArrayList)
            for (Object item : (ArrayList) data.get("files"))
                if (item instanceof HashMap) {
                    MFile file = new MFile((HashMap) item);
                    file.parentDocID = folder.id;
                    DocsCache.masterDocsList.put(file.id, file);
                    folder.files.add(file);
                }
        folder.requestStatus = 2;
    }

    /**
     * One file's details (124, RequestUtility.sendDocDetailsRequest; the extraInfo is its id): data.file,
     * in the short keys MFile(HashMap) reads, into DocsCache.masterDocsList, where AttachmentDownloadView
     * looks it up by that id.
     */
    private void buildFile(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        if (data != null && data.get("file") instanceof HashMap)
            DocsCache.masterDocsList.put(String.valueOf(transaction.extraInfo), new MFile((HashMap) data.get("file")));
    }

    /**
     * To-dos: the sections of an answer (data.todo_sections) become ToDosCache's priorities
     * (another user's for 453/454); the pending list (162; 453 another user's) and the completed one (169;
     * 454) fill the lists the to-do tabs show; the to-do made by a create (163, data.todo) gives its id to the
     * one the screen added (extraInfo); the users who share their to-dos with me (452, data.users) go into
     * ToDosCache.shareUser. Keys: the backend stand-in's TodosRoutes.
     */
    private void buildToDos(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        if (data == null)
            return;
        int requestType = transaction.requestType;
        boolean other = requestType == 453 || requestType == 454;
        if (data.get("todo_sections") instanceof ArrayList) {
            java.util.LinkedHashMap master = new java.util.LinkedHashMap();
            ArrayList sections = new ArrayList();
            for (Object item : (ArrayList) data.get("todo_sections"))
                if (item instanceof HashMap) {
                    ToDoItem.Priority section = toToDoSection((HashMap) item);
                    master.put(section.priority, section);
                    sections.add(section);
                }
            if (other) {
                ToDosCache.toDoPriorityMasterOther = master;
                ToDosCache.toDoPriorityOther = sections;
            } else {
                ToDosCache.toDoPriorityMaster = master;
                ToDosCache.toDoPriority = sections;
            }
        }
        if (requestType == 452) {
            if (data.get("users") instanceof ArrayList) {
                ToDosCache.shareUser.clear();
                ToDosCache.shareUser.addAll(toUsers((ArrayList) data.get("users")));
            }
            return;
        }
        if (requestType == 163) {
            if (transaction.extraInfo instanceof ToDoItem && data.get("todo") instanceof HashMap) {
                ToDoItem added = (ToDoItem) transaction.extraInfo, made = toToDo((HashMap) data.get("todo"));
                ToDosCache.masterToDos.remove(added.id);
                added.id = made.id;
                added.position = made.position;
                added.underProcessing = false;
                ToDosCache.masterToDos.put(added.id, added);
            }
            return;
        }
        ArrayList todos = new ArrayList();
        if (data.get("todos") instanceof ArrayList)
            for (Object item : (ArrayList) data.get("todos"))
                if (item instanceof HashMap)
                    todos.add(toToDo((HashMap) item));
        if (requestType == 162) {
            ToDosCache.setPendingToDoList(todos);
            ToDosCache.isPendingFetched = true;
        } else if (requestType == 169) {
            ToDosCache.setcompletedToDoList(todos);
            ToDosCache.isCompletedFetched = true;
        } else if (requestType == 453) {
            ToDosCache.addPendingTodoForOther(todos);
        } else {
            ToDosCache.addCompletedTodoForOther(todos);
        }
    }

    private ToDoItem toToDo(HashMap m) {
        ToDoItem todo = new ToDoItem(str(m, "id", ""), str(m, "description", ""), (int) num(m, "priority", 0),
                (int) num(m, "position", 0), num(m, "last_active_at", 0), bool(m, "is_completed", false),
                bool(m, "is_restrict", false), str(m, "category", ""), str(m, "status", ""), num(m, "due_date", 0),
                str(m, "due_date_readable", ""), str(m, "due_date_color", ""));
        todo.isClickable = bool(m, "is_clickable", false);
        return todo;
    }

    private ToDoItem.Priority toToDoSection(HashMap m) {
        ToDoItem.Priority section = new ToDoItem.Priority((int) num(m, "priority", 0));
        section.id = str(m, "id", "");
        section.name = str(m, "priority_name", "");
        section.description = str(m, "description", "");
        section.color = str(m, "color", "#9e9e9e");
        section.shareType = str(m, "share_with", "0");
        section.is_enable = bool(m, "is_enable", true);
        section.is_readonly = bool(m, "is_readonly", false);
        section.is_restrict = bool(m, "is_restrict", false);
        section.shareUsersList = m.get("share_users") instanceof ArrayList ? toUsers((ArrayList) m.get("share_users")) : new ArrayList();
        return section;
    }

    private static String str(HashMap m, String key, String def) {
        Object v = m.get(key);
        return v == null ? def : String.valueOf(v);
    }

    private static boolean bool(HashMap m, String key, boolean def) {
        Object v = m.get(key);
        if (v == null)
            return def;
        String s = String.valueOf(v);
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equals("1");
    }

    private static long num(HashMap m, String key, long def) {
        Object v = m.get(key);
        if (v instanceof Number)
            return ((Number) v).longValue();
        try {
            return v == null ? def : Long.parseLong(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The sections of a full profile (the user answer's full_profile list) as the profile screens
     * and EditProfileScreen read them (EngageUser.fullProfile): each section {key, label, fields}
     * a ProfileData in answer order, each field {key, label, value, mandatory, type, editable,
     * options, sub_fields} a KeyValue in its other list. Sections without fields (the older answer
     * that MAColleaguesCache reads) give none.
     */
    public static ArrayList toProfileData(ArrayList sections) {
        ArrayList profile = new ArrayList();
        for (Object item : sections) {
            if (!(item instanceof HashMap) || !(((HashMap) item).get("fields") instanceof ArrayList))
                continue;
            HashMap section = (HashMap) item;
            ProfileData data = new ProfileData();
            data.key = str(section, "key", "");
            data.label = str(section, "label", "");
            data.position = profile.size();
            data.other = toProfileFields((ArrayList) section.get("fields"));
            profile.add(data);
        }
        return profile;
    }

    private static ArrayList toProfileFields(ArrayList fields) {
        ArrayList list = new ArrayList();
        for (Object item : fields)
            if (item instanceof HashMap) {
                HashMap f = (HashMap) item;
                list.add(new KeyValue(str(f, "key", ""), str(f, "label", ""), str(f, "value", ""), bool(f, "mandatory", false),
                        str(f, "type", "text"), bool(f, "editable", true), str(f, "options", ""),
                        f.get("sub_fields") instanceof ArrayList ? toProfileFields((ArrayList) f.get("sub_fields")) : new ArrayList()));
            }
        return list;
    }

    private ArrayList toUsers(ArrayList list) {
        ArrayList<EngageUser> users = new ArrayList<>();
        for (Object item : list)
            if (item instanceof HashMap)
                users.add(toUser((HashMap) item));
        return users;
    }

    /**
     * A user object, merged the way the login answer's own user is.
     */
    protected EngageUser toUser(HashMap map) {
        EngageUser user = new EngageUser(str(map, "id", ""), str(map, "name", ""));
        Context context = EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null
                ? EngageApp.baseAppIntsance.get().getApplicationContext() : null;
        MAColleaguesCache.mergeColleagueModel(map, str(map, "presence_string", ""), user, context);
        return user;
    }

    private ArrayList toAckModels(ArrayList list) {
        ArrayList<MessageAckMembersList.AckModel> models = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof HashMap) {
                HashMap map = (HashMap) item;
                String name = str(map, "name", "");
                models.add(new MessageAckMembersList.AckModel(str(map, "id", ""), str(map, "image_url", ""),
                        name.isEmpty() ? " " : name.substring(0, 1).toUpperCase(), name, num(map, "updated_at", 0)));
            }
        }
        return models;
    }

    private ArrayList toMembers(ArrayList list) {
        ArrayList<MMember> members = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof HashMap) {
                HashMap map = (HashMap) item;
                EngageUser user = toUser(map);
                user.userRole = str(map, "user_role", str(map, "member_type", ""));
                members.add(new MMember(str(map, "id", ""), user, 0, 0, "", (byte) 0,
                        "A".equalsIgnoreCase(str(map, "member_type", "")), user.presence));
            }
        }
        return members;
    }

    /**
     * A team's wall (sendTeamWall...Request: 400 primary, 401 secondary, 402 mentions, 498 pinned, 590 my feeds,
     * 591 unread; requestParam[4] the team, extraInfo the offset): data.feeds, each in the keys Feed(HashMap)
     * reads, into Project.masterTeamFeedsList (as PushHandler keeps a team's feeds) and the team's list of that
     * view, which its ProjectWall...Fragment shows (the first page replaces it); data.FEED_LIST the page, by
     * which the wall tells the end (setFooterText).
     */
    private void buildTeamWall(MTransaction transaction, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        if (data == null)
            return;
        String teamId = transaction.requestParam != null && transaction.requestParam.length > 4 ? transaction.requestParam[4] : null;
        Project team = MATeamsCache.getProject(teamId);
        if (team == null && MATeamsCache.tempProject != null && MATeamsCache.tempProject.id.equals(teamId))
            team = MATeamsCache.tempProject; // a team opened from a link
        int type = transaction.requestType;
        ArrayList<Feed> list = team == null ? null : type == 400 ? team.primaryTeamfeeds : type == 401 ? team.secondaryTeamfeeds
                : type == 402 ? team.mentionTeamfeeds : type == 498 ? team.pinnedTeamFeeds : type == 590 ? team.myFeedsTeamfeeds : team.unreadTeamFeeds;
        if (list != null && Integer.valueOf(0).equals(transaction.extraInfo))
            list.clear();
        ArrayList page = new ArrayList();
        if (data.get("feeds") instanceof ArrayList)
            for (Object item : (ArrayList) data.get("feeds"))
                if (item instanceof HashMap) {
                    Feed feed = new Feed((HashMap) item);
                    Feed held = Project.masterTeamFeedsList.get(feed.id);
                    if (held != null)
                        held.merge(feed);
                    else
                        Project.masterTeamFeedsList.put(feed.id, held = feed);
                    if (list != null && !list.contains(held))
                        list.add(held);
                    page.add(held);
                }
        data.put("FEED_LIST", page);
    }

    /**
     * A team's details (121): the team as toConversation reads it, the flags in the keys Project(HashMap) names
     * (IE member, IZ private, IGE guests, ITE tasks, IFE files, IS secret, IOR opportunity, DK description), and
     * the other module switches Cache.buildProjectActionList reads (is_..._enabled, "Y"/"N" or true/false, the
     * wall on unless told), the landing page (Constants.PROJECT_LANDING_PAGE_*) and whether it is archived.
     */
    private Project toTeamDetails(HashMap m) {
        Project team = (Project) toConversation(m, true);
        team.isMyGroup = bool(m, "IE", false);
        team.isPrivate = bool(m, "IZ", false);
        team.isGuestEnabled = bool(m, "IGE", false);
        team.isTaskEnabled = bool(m, "ITE", false);
        team.isSecret = bool(m, "IS", false);
        team.isOpportunity = bool(m, "IOR", false);
        team.description = str(m, "DK", null);
        team.isWallEnabled = bool(m, "is_wall_enabled", true);
        team.isMemberEnabled = bool(m, "is_member_enabled", false);
        team.isChatEnabled = bool(m, "is_chat_enabled", false);
        team.isPostEnabled = bool(m, "is_post_enabled", false);
        team.isWikiEnabled = bool(m, "is_wiki_enabled", false);
        team.isPageEnabled = bool(m, "is_page_enabled", false);
        team.isIdeaEnabled = bool(m, "is_idea_enabled", false);
        team.isCalendarEnabled = bool(m, "is_calendar_enabled", false);
        team.isArchived = bool(m, "is_archived", false);
        team.landingPage = str(m, "landing_page", null);
        return team;
    }

    private ArrayList toConversations(ArrayList list, boolean groups) {
        ArrayList<MConversation> conversations = new ArrayList<>();
        for (Object item : list)
            if (item instanceof HashMap)
                conversations.add(toConversation((HashMap) item, groups));
        return conversations;
    }

    /**
     * A conversation object; a group becomes a Project.
     */
    protected MConversation toConversation(HashMap map, boolean group) {
        String id = str(map, "id", "");
        String name = str(map, "name", "");
        boolean isGroup = bool(map, "is_group", group);
        MConversation conv = isGroup ? new Project(id, name) : new MConversation(id, name, (int) num(map, "unread_count", 0));
        conv.isGroup = isGroup;
        conv.noOfNewMsgs = (int) num(map, "unread_count", 0);
        conv.otherUserID = str(map, "other_user_id", "");
        conv.creatorID = str(map, "creator_id", "");
        conv.profileImageUrl = str(map, "image_url", "");
        conv.hasDefaultPhoto = bool(map, "has_default_photo", false);
        conv.isUnread = bool(map, "is_unread", conv.noOfNewMsgs > 0);
        conv.isMute = bool(map, "is_mute", false);
        conv.muteEndTime = str(map, "mute_end_time", "");
        conv.imPermission = str(map, "im_permission", "");
        conv.importantMsgPermission = str(map, "important_msg_sender", conv.importantMsgPermission);
        conv.canViewMember = str(map, "can_view_member", conv.canViewMember);
        conv.hasImportantMessage = (int) num(map, "has_important_message", -1);
        conv.importantMessageCount = (int) num(map, "important_messages_count", -1);
        conv.memberTotalCount = (int) num(map, "member_count", 0);
        conv.canInviteMembers = bool(map, "can_invite_members", true);
        conv.isDefaultTeam = bool(map, "is_default_team", false);
        conv.teamType = (int) num(map, "team_type", -1);
        conv.isTeamAdmin = bool(map, "is_team_admin", false);
        conv.createdAt = num(map, "created_at", 0);
        conv.updatedTime = str(map, "updated_at", "");
        conv.setLastActiveAt(num(map, "last_active_at", conv.createdAt));
        // a team's documents: its folder (ProjectsTable's folder_id, which the team's Files opens) and,
        // as Project(HashMap) reads it, whether the Files module is on ("IFE")
        conv.folderID = str(map, "folder_id", null);
        if (conv instanceof Project)
            ((Project) conv).isFileEnabled = "Y".equals(map.get("IFE"));
        if (map.get("last_message") instanceof HashMap) {
            EngageMMessage last = toMessage((HashMap) map.get("last_message"));
            last.conv = conv;
            conv.lastMessage = last;
        }
        return conv;
    }

    /**
     * A message object.
     */
    protected EngageMMessage toMessage(HashMap map) {
        long created = num(map, "created_at", 0);
        String body = str(map, "body", "");
        EngageMMessage message = new EngageMMessage(str(map, "from", ""), str(map, "id", ""),
                body.getBytes(), (byte) 0, (byte) 1, created, str(map, "from_name", ""));
        message.senderImageUrl = str(map, "from_image", "");
        message.isDeleted = bool(map, "is_deleted", false);
        message.haveIAcked = bool(map, "is_acked", false);
        message.messageAckCount = (int) num(map, "ack_count", 0);
        message.anim = str(map, "anim", "");
        String ackType = str(map, "ack_type", "");
        message.messageAckType = ackType.equalsIgnoreCase("T") ? 1 : ackType.equalsIgnoreCase("S") ? 2
                : ackType.equalsIgnoreCase("D") ? 3 : ackType.equalsIgnoreCase("R") ? 5 : 0;
        String status = str(map, "status", "");
        message.ackStatus = status.equalsIgnoreCase("R") ? 3
                : (status.equalsIgnoreCase("D") || status.equalsIgnoreCase("S")) ? 2 : 0;
        // an attachment's file, in the keys a pushed message's attachment has
        if (map.get("attachments") instanceof ArrayList && !((ArrayList) map.get("attachments")).isEmpty())
            com.ms.engage.Cache.MAConversationCache.addAttachment(message, (HashMap) ((ArrayList) map.get("attachments")).get(0), map);
        // the bubble the list draws and the actions offered (mine 7, others' 6, ...), as a pushed message gets them
        com.ms.engage.utils.UiUtility.setAttachmentBubbleType(message);
        com.ms.engage.utils.UiUtility.setNormalMessageBubbleType(message);
        return message;
    }

    /**
     * A quiz (quizdata of the play answer) with its questions.
     */
    protected com.ms.engage.model.QuizSurveyModel toQuiz(HashMap map) {
        com.ms.engage.model.QuizSurveyModel quiz = new com.ms.engage.model.QuizSurveyModel(str(map, "id", ""));
        quiz.quizTitle = str(map, "title", "");
        quiz.quizDesc = str(map, "description", "");
        quiz.successMsg = str(map, "success_message", "");
        quiz.failureMsg = str(map, "failure_message", "");
        quiz.isAnonymousQuizSurvey = bool(map, "is_anonymous", false);
        quiz.isCompleted = bool(map, "is_completed", false);
        quiz.showResult = bool(map, "show_result", true);
        quiz.passingPercentage = (int) num(map, "passing_percentage", 0);
        quiz.quizEndTime = num(map, "end_time", 0);
        quiz.totalQuestionAnswered = (int) num(map, "answered_count", 0);
        quiz.passingCriteria = bool(map, "passing_criteria", false); // the results' (397) score
        quiz.myPercentage = (int) num(map, "my_percentage", 0);
        if (map.get("questions") instanceof ArrayList)
            for (Object item : (ArrayList) map.get("questions"))
                if (item instanceof HashMap) {
                    HashMap q = (HashMap) item;
                    com.ms.engage.model.QuestionsModel question = new com.ms.engage.model.QuestionsModel(str(q, "id", ""),
                            str(q, "name", ""), (int) num(q, "type", 0));
                    question.isMandatory = bool(q, "is_mandatory", true);
                    if (q.get("answers") instanceof ArrayList)
                        for (Object answer : (ArrayList) q.get("answers"))
                            question.answerList.add(String.valueOf(answer));
                    // the results (397): the user's answers and the right ones, each with the line count QuestionsAdapter measures
                    question.isCorrect = bool(q, "is_correct", false);
                    if (q.get("your_answers") instanceof ArrayList)
                        for (Object answer : (ArrayList) q.get("your_answers")) {
                            question.yourAnswerList.add(String.valueOf(answer));
                            question.yourAnswerMaxSize.add(0);
                        }
                    if (q.get("correct_answers") instanceof ArrayList)
                        for (Object answer : (ArrayList) q.get("correct_answers")) {
                            question.correctAnswer.add(String.valueOf(answer));
                            question.correctAnswerMaxSize.add(0);
                        }
                    quiz.questions.add(question);
                }
        quiz.totalQuestions = (int) num(map, "total_questions", quiz.questions.size());
        return quiz;
    }
}
