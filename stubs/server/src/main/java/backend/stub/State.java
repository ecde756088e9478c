/*
 * Backend stand-in: the in-memory state (one domain, its users, sessions, conversations and their members,
 * messages, presence, custom statuses, notification settings, uploads, reminders), seeded from seed.json, and its
 * JSON views of users, conversations, messages and members in the form that the app's JsonDecoder reads. Callers hold the State's monitor (synchronized (state)) while reading or changing it.
 */
package backend.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class State {

    public static final class User {
        public int id;
        public String name, email, password, mention, title = "", aboutMe = "", mobile = "", userType;
        public int presence = 2;              // 1 online, 2 offline, 3 on mobile, 4 busy
        public String presenceStr = "Offline";
        public String customStatus = "";
        public Map<String, Object> statusModel; // the last custom status set through api/v2/custom_status
        public final List<Map<String, Object>> recentStatuses = new ArrayList<>();
        public long activeAt;
        public boolean firstLogin;
        public boolean active = true;
        public String photoUploadId;          // profile picture (an upload) or null
        public final Map<String, Object> notifSettings = new LinkedHashMap<>();
    }

    public static final class Session {
        public String id;
        public int userId;
        public String deviceId = "", deviceToken = "";
    }

    public static final class Msg {
        public long id;
        public String clientId = "", convId, body = "", type = "chat", subType = "", ackType = "", anim = "";
        public String attachmentId = "";
        public int from;
        public long createdAt;
        public boolean ackRequired, deleted;
        public final Set<Integer> deliveredTo = new HashSet<>();
        public final Set<Integer> readBy = new HashSet<>();
        public final Set<Integer> acked = new HashSet<>();
        public final Map<Integer, Long> ackedAt = new HashMap<>();   // user id -> when the app posted the ack (ms)
    }

    public static final class Conv {
        public String id, name = "", imageUrl = "";
        public boolean group, defaultTeam;
        public int creatorId;
        public final LinkedHashMap<Integer, String> members = new LinkedHashMap<>(); // user id -> "A" admin | "M" member
        public final Map<Integer, Long> lastRead = new HashMap<>();                 // user id -> last read message id
        public final Map<Integer, String> muteEnd = new HashMap<>();                // user id -> mute end text
        public String imPermission = "", otherMemberInvite = "Y", canViewMember = "B", importantMsgSender = "B";
        public long createdAt, updatedAt;
        public final List<Msg> msgs = new ArrayList<>();
    }

    public static final class Upload {
        public String id, fileName, contentType;
        public byte[] data;
        public int ownerId;
    }

    // ---- tasks (TasksRoutes): the tasks of the teams, as TaskCache.cacheAdvancedTask reads them ----
    public static final class Task {
        public String id, convId, name = "", notes = "", due = "unspecified", dueOn = "", bucket = "Pending_Tasks", status = "New";
        public int creatorId, assigneeId;
        public long createdAt;
    }

    public final List<Task> tasks = new ArrayList<>();
    private int nextTaskId = 500;

    /** A new pending task of a team (conv id), made by a user and assigned to that user. */
    public Task addTask(String convId, int creator, String name) {
        Task t = new Task();
        t.id = String.valueOf(++nextTaskId);
        t.convId = convId;
        t.name = name;
        t.creatorId = t.assigneeId = creator;
        t.createdAt = System.currentTimeMillis();
        tasks.add(t);
        return t;
    }

    // ---- to-dos (TodosRoutes): each user's own to-dos, in the four sections of ToDoItem.Priority ----
    public static final class ToDo {
        public String id, title;
        public int ownerId, priority, position;
        public boolean completed;
        public long lastActiveAt;
    }

    public final List<ToDo> todos = new ArrayList<>();
    private int nextToDoId = 900;

    /** A new pending to-do of owner in section priority, last in it. */
    public ToDo addToDo(int owner, String title, int priority) {
        ToDo t = new ToDo();
        t.id = String.valueOf(++nextToDoId);
        t.ownerId = owner;
        t.title = title;
        t.priority = priority;
        for (ToDo o : todos) if (o.ownerId == owner && o.priority == priority) t.position = Math.max(t.position, o.position + 1);
        t.lastActiveAt = System.currentTimeMillis();
        todos.add(t);
        return t;
    }

    // ---- team lists (TeamListsRoutes): the kind of a team conversation (1 project, 2 group, 3 department) ----
    public final Map<String, Integer> teamKinds = new HashMap<>();
    /** A team's landing page as its admin set it ("wall", "pages"; none: the default), and the modules its admin turned off ("wall", "chat"...). */
    public final Map<String, String> teamLandingPages = new HashMap<>();
    public final Map<String, Set<String>> teamModulesOff = new HashMap<>();

    /** A new team of a kind (1 project, 2 group, 3 department), made by creator, with the other members. */
    public Conv addTeam(String name, int kind, int creator, List<Integer> others) {
        Conv c = newConv(true, creator, others);
        c.name = name;
        teamKinds.put(c.id, kind);
        return c;
    }

    /** The team walls (TeamListsRoutes' wall block): the team each posted team feed went to, by feed id. */
    public final Map<String, String> teamFeeds = new LinkedHashMap<>();

    public FeedPost addTeamFeed(String team, User from, String text) {
        FeedPost f = addFeedPost(from, text);
        teamFeeds.put(f.id, team);
        return f;
    }

    // ---- feeds (FeedRoutes): posted feeds, their comments and likes ----
    public static final class FeedPost {
        public String id, body = "", feedType = "ALL";
        public int from;
        public long createdAt;
        public final List<FeedComment> comments = new ArrayList<>();
        public final Set<Integer> likedBy = new HashSet<>();
        public final Set<Integer> watchedBy = new HashSet<>(); // its poster and commenters
        public final Set<Integer> readBy = new HashSet<>(); // who marked it read (feeds/mark_as_read.json)
        public final List<String> attachments = new ArrayList<>(); // the upload ids posted with it
    }

    public static final class FeedComment {
        public String id, body = "";
        public int from;
        public long createdAt;
    }

    // polls (FeedRoutes' poll block): a poll feed's choices (by index, as the app votes them) and rules, by the
    // feed's id; each vote is a comment of the feed, its choice kept by the comment's id, its voter under each choice
    public static final class Poll {
        public final List<String> choices = new ArrayList<>();
        public boolean customLabels, multipleVotes, comments = true, closed;
        public String closeTime = "", visibility = "", notify = "";
        public final Map<String, String> voteOf = new HashMap<>();              // vote comment id -> its choices ("1", "0,2")
        public final Map<Integer, Set<Integer>> voters = new LinkedHashMap<>(); // choice index -> the users who chose it
    }

    public final Map<String, Poll> polls = new HashMap<>();

    public final Map<String, FeedPost> feeds = new LinkedHashMap<>();
    public int lastFeedItemId; // feed and comment ids: small numbers (the app parses them as int)
    // hashtags (FeedRoutes): the tags (names of the feeds' #tags) each user follows
    public final Map<Integer, Set<String>> followedTags = new HashMap<>();
    // feed settings (FeedRoutes): each user's saved feed tabs (save_settings.json's feed_tab_config and feeds_tab_order)
    // comment order (save_comment_order.json's comments_order) and unread feeds' place (save_unread_feed_appearence.json's)
    public final Map<Integer, Map<String, String>> feedSettings = new HashMap<>();
    public int whatsNewFeedsAsked; // GET feeds/whats_new.json requests served

    public String domainName = "acme", domainDisplayName = "Acme", emailDomain = "", domainPlan = "F";
    public int minPasswordLength = 6;
    /** Where the app reaches this server: host and HTTPS port, and the real-time socket port. */
    public String host = "127.0.0.1";
    public int httpsPort, socketPort;
    Push push; // the real-time channel (it sets this): the routes push to users' sockets through it

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<String, Conv> convs = new LinkedHashMap<>();
    /** History pages answered so far (a chat with no messages asks twice as it opens). */
    public int historyServed;
    public final Map<String, Upload> uploads = new HashMap<>();
    private int nextUserId = 100, nextConvId = 1000, nextUploadId = 1;

    // people (PeopleRoutes): the server's OfficeChat version the conversations answer names (oc_version;
    // null sends none, an older server), which picks the v3 custom status screens
    public String ocVersion;
    // direct messages (PeopleRoutes): feed posts sent to some users, by id; their recipients by the post's id
    public final Map<String, FeedPost> directMessages = new LinkedHashMap<>();
    public final Map<String, List<Integer>> directMessageTo = new HashMap<>();
    // stories (PeopleRoutes): a celebration post on a user's wall, by its id: the user whose wall holds it, and
    // the stories shared to it (their ids from lastFeedItemId)
    public final Map<String, Integer> storyWallOf = new HashMap<>();
    public final Map<String, List<FeedComment>> stories = new HashMap<>();

    public FeedPost addDirectMessage(User from, User to, String body) {
        FeedPost f = new FeedPost();
        f.id = String.valueOf(++lastFeedItemId);
        f.from = from.id;
        f.body = body;
        f.createdAt = System.currentTimeMillis();
        directMessages.put(f.id, f);
        directMessageTo.put(f.id, List.of(to.id));
        return f;
    }

    // engagement (EngagementRoutes): ideas, quizzes and office locations, in the keys the app's handlers read
    public final Map<String, Map<String, Object>> ideas = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> ideaCampaigns = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> quizzes = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> officeLocations = new LinkedHashMap<>();

    public Map<String, Object> addIdea(User creator, String title, String description) {
        Map<String, Object> idea = Json.obj("id", String.valueOf(500 + ideas.size()), "title", title, "description", description,
                "stripped_description", description, "status", "", "creator_id", String.valueOf(creator.id), "creator_name", creator.name,
                "created_at", System.currentTimeMillis(), "upvote_count", 0, "downvote_count", 0, "comment_count", 0,
                "mobile_url", baseUrl() + "/ideas/" + (500 + ideas.size()));
        ideas.put((String) idea.get("id"), idea);
        return idea;
    }

    public Map<String, Object> addIdeaCampaign(User creator, String title) {
        String id = String.valueOf(400 + ideaCampaigns.size());
        ideaCampaigns.put(id, Json.obj("id", id, "title", title, "stripped_description", "", "status", "Open", "creator_id",
                String.valueOf(creator.id), "creator_name", creator.name, "created_at", System.currentTimeMillis()));
        return ideaCampaigns.get(id);
    }

    /** A quiz (or survey: both are kept here) with one question of the given answers; players are the users who took it. */
    public Map<String, Object> addQuiz(String title, String question, List<String> answers, List<User> players) {
        String id = String.valueOf(600 + quizzes.size());
        List<Object> taken = new ArrayList<>();
        for (User u : players) taken.add(userJson(u));
        Map<String, Object> quiz = Json.obj("id", id, "title", title, "description", "", "total_questions", 1, "answered_count", 0,
                "questions", List.of(Json.obj("id", id + "1", "name", question, "type", 1, "is_mandatory", true, "answers", answers)),
                "players", taken);
        quizzes.put(id, quiz);
        return quiz;
    }

    /** The answers given to quiz and survey questions, by "quizId/questionId/userId". */
    public final Map<String, List<String>> quizAnswers = new HashMap<>();

    public Map<String, Object> addOfficeLocation(String name, String address) {
        String id = String.valueOf(700 + officeLocations.size());
        List<Object> fields = List.of(Json.obj("key", "name", "label", "Name", "value", name, "type", "text", "visibility", "both"),
                Json.obj("key", "address", "label", "Address", "value", address, "type", "text", "visibility", "both"));
        officeLocations.put(id, Json.obj("id", id, "link", baseUrl() + "/locations/" + id, "fields", fields, "details", fields));
        return officeLocations.get(id);
    }

    // the intranet's pages (EngagementRoutes' intranet.json), CompanyInfoActivity's root
    public final List<Map<String, Object>> intranetPages = new ArrayList<>();

    public Map<String, Object> addIntranetPage(String name) {
        Map<String, Object> page = Json.obj("id", String.valueOf(900 + intranetPages.size()), "name", name, "short_name", name,
                "position", String.valueOf(intranetPages.size() + 1), "is_system", false, "has_sub_pages", false,
                "is_news_page", false, "non_member_page_access", true, "page_type", "C",
                "mobile_url", baseUrl() + "/site_pages/" + (900 + intranetPages.size()));
        intranetPages.add(page);
        return page;
    }

    // company news, recognitions and questions (EngagementRoutes' posts/get_post_feeds.json, v2/recognitions/
    // get_award_feeds.json, feeds/get_questions.json): feeds of State.feeds, by id (news: their title)
    public final Map<String, String> newsPosts = new LinkedHashMap<>();
    public final java.util.Set<String> recognitions = new java.util.LinkedHashSet<>(), questions = new java.util.LinkedHashSet<>();

    public FeedPost addNewsPost(User from, String title, String text) {
        FeedPost f = addFeedPost(from, text);
        newsPosts.put(f.id, title);
        return f;
    }

    public FeedPost addRecognition(User from, String text) {
        FeedPost f = addFeedPost(from, text);
        recognitions.add(f.id);
        return f;
    }

    public FeedPost addQuestion(User from, String text) {
        FeedPost f = addFeedPost(from, text);
        questions.add(f.id);
        return f;
    }

    FeedPost addFeedPost(User from, String text) {
        FeedPost f = new FeedPost();
        f.id = String.valueOf(++lastFeedItemId);
        f.createdAt = System.currentTimeMillis();
        f.from = from.id;
        f.body = text;
        feeds.put(f.id, f);
        return f;
    }

    // media gallery (EngagementRoutes' media block): items in the keys HttpResponseHandler.handleMediaGallery reads
    public final Map<String, Map<String, Object>> media = new LinkedHashMap<>();

    /** A gallery item (type Image, Video, Audio, PDF, ...) of a team when conversationId is not null. */
    public Map<String, Object> addMedia(String name, String type, String conversationId) {
        String id = String.valueOf(800 + media.size());
        String url = baseUrl() + "/media/" + id + "/" + name;
        media.put(id, Json.obj("id", id, "name", name, "title", name, "type", type, "content_type", "", "preview_url", url,
                "large_preview_url", url, "download_url", url, "view_count", "0", "aspect_ratio", "1", "is_pinned", false,
                "conversation_id", conversationId, "updated_at", System.currentTimeMillis()));
        return media.get(id);
    }

    private long lastMsgId;

    // ---- learning, trackers and the library (LearnRoutes answers from these, in the keys
    // the app's LearnDecoder reads) ----
    public final Map<String, Map<String, Object>> courses = new LinkedHashMap<>(), trackers = new LinkedHashMap<>(),
            libraries = new LinkedHashMap<>();
    private int nextLearnId = 500;

    /** A course of Ann's learning with these chapters (each a chapter of its own id); put "team_id" to make it a team's. */
    public Map<String, Object> addCourse(String name, String... chapters) {
        String id = String.valueOf(++nextLearnId);
        List<Object> list = new ArrayList<>();
        for (String t : chapters) list.add(Json.obj("id", String.valueOf(++nextLearnId), "title", t, "progress", "0", "chapter_type", "page"));
        Map<String, Object> c = Json.obj("id", id, "name", name, "description", "", "stage", -1, "course_type", "course", "chapters", list);
        courses.put(id, c);
        return c;
    }

    /** A curriculum of Ann's learning with one step (stepName) holding these courses (addCourse). */
    public Map<String, Object> addCurriculum(String name, String stepName, Map<?, ?>... stepCourses) {
        Map<String, Object> c = addCourse(name);
        List<Object> ids = new ArrayList<>();
        for (Map<?, ?> course : stepCourses) ids.add(course.get("id"));
        c.put("is_curriculum", true);
        c.put("steps", new ArrayList<>(List.of(Json.obj("id", String.valueOf(++nextLearnId), "name", stepName, "description", "",
                "take_any_count", 0, "is_sequential", false, "is_disabled", false, "is_completed", false, "course_ids", ids))));
        return c;
    }

    /** Bob's question on a course (no answers yet), counted in the course's total_questions. */
    @SuppressWarnings("unchecked")
    public void addQuestion(Map<String, Object> course, String text) {
        List<Object> list = (List<Object>) course.computeIfAbsent("questions", k -> new ArrayList<>());
        list.add(Json.obj("id", String.valueOf(++nextLearnId), "comment", text, "created_at", System.currentTimeMillis(),
                "author_id", "", "author_name", "Bob", "answers_count", 0, "answers", new ArrayList<>()));
        course.put("total_questions", list.size());
    }

    /** A tracker, of a team when conversationId is not empty. */
    public Map<String, Object> addTracker(String name, String conversationId) {
        String id = String.valueOf(++nextLearnId);
        Map<String, Object> t = Json.obj("id", id, "name", name, "last_submission_date", "0", "is_pinned", false,
                "color_code", "", "icon", "", "conversation_id", conversationId, "conversation_name", "");
        trackers.put(id, t);
        return t;
    }

    /** Ann's submission to a tracker (listed by the tracker view of the tracker's id). */
    @SuppressWarnings("unchecked")
    public void addSubmission(Map<String, Object> tracker) {
        ((List<Object>) tracker.computeIfAbsent("submissions", k -> new ArrayList<>()))
                .add(Json.obj("id", String.valueOf(++nextLearnId), "created_at", System.currentTimeMillis()));
    }

    /** A library with one category holding these items: a name is a plain link, a tracker (addTracker) its tracker view. */
    public Map<String, Object> addLibrary(String name, String category, Object... items) {
        String id = String.valueOf(++nextLearnId);
        List<Object> list = new ArrayList<>();
        for (Object i : items)
            list.add(i instanceof Map ? Json.obj("id", String.valueOf(++nextLearnId), "name", ((Map<?, ?>) i).get("name"), "description", "",
                    "type", "TrackerView", "link_id", ((Map<?, ?>) i).get("id")) : Json.obj("id", String.valueOf(++nextLearnId), "name", i, "description", "", "type", "Link"));
        Map<String, Object> l = Json.obj("id", id, "name", name, "icon_property", "",
                "categories", new ArrayList<>(List.of(Json.obj("id", String.valueOf(++nextLearnId), "name", category, "items", list))));
        libraries.put(id, l);
        return l;
    }

    /** Loads seed.json: system property backend.stub.seed (a file), else the seed.json beside this class. */
    public static State seeded() throws IOException {
        String path = System.getProperty("backend.stub.seed");
        String text;
        if (path != null && !path.isBlank()) {
            text = Files.readString(Path.of(path), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = State.class.getResourceAsStream("seed.json")) {
                if (in == null) throw new IOException("seed.json missing from the class path");
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        State s = new State();
        s.load(Json.parse(text));
        return s;
    }

    @SuppressWarnings("unchecked")
    private void load(Object seed) {
        Object d = Json.get(seed, "domain");
        if (Json.str(d, "name") != null) domainName = Json.str(d, "name");
        if (Json.str(d, "display_name") != null) domainDisplayName = Json.str(d, "display_name");
        if (Json.str(d, "email_domain") != null) emailDomain = Json.str(d, "email_domain");
        if (Json.str(d, "plan") != null) domainPlan = Json.str(d, "plan");
        if (Json.get(d, "min_password_length") instanceof Number) minPasswordLength = ((Number) Json.get(d, "min_password_length")).intValue();
        long now = System.currentTimeMillis();
        for (Object o : (List<Object>) Json.get(seed, "users")) {
            User u = new User();
            u.id = Json.get(o, "id") instanceof Number ? ((Number) Json.get(o, "id")).intValue() : ++nextUserId;
            nextUserId = Math.max(nextUserId, u.id);
            u.name = Json.str(o, "name");
            u.email = Json.str(o, "email");
            u.password = Json.str(o, "password");
            u.mention = Json.str(o, "user_mention") != null ? Json.str(o, "user_mention") : u.email.substring(0, u.email.indexOf('@'));
            if (Json.str(o, "title") != null) u.title = Json.str(o, "title");
            if (Json.str(o, "about_me") != null) u.aboutMe = Json.str(o, "about_me");
            if (Json.str(o, "mobile") != null) u.mobile = Json.str(o, "mobile");
            u.userType = Json.str(o, "user_type") != null ? Json.str(o, "user_type") : "A";
            u.firstLogin = Boolean.TRUE.equals(Json.get(o, "first_login"));
            u.activeAt = now;
            users.put(u.id, u);
        }
        Object teams = Json.get(seed, "teams");
        if (teams instanceof List) {
            for (Object t : (List<Object>) teams) {
                List<Integer> ids = new ArrayList<>();
                for (Object m : (List<Object>) Json.get(t, "members")) ids.add(((Number) m).intValue());
                Conv c = newConv(true, ids.get(0), ids);
                c.name = Json.str(t, "name");
                c.defaultTeam = Boolean.TRUE.equals(Json.get(t, "default"));
            }
        }
        if (Json.get(seed, "reminders") instanceof List) {
            for (Object o : (List<Object>) Json.get(seed, "reminders")) {
                Reminder r = new Reminder();
                r.id = ((Number) Json.get(o, "id")).intValue();
                r.userId = ((Number) Json.get(o, "user")).intValue();
                r.note = Json.str(o, "short_note");
                r.date = Json.str(o, "date");
                r.color = Json.str(o, "color");
                r.source = Json.str(o, "source");
                reminders.add(r);
            }
        }
    }

    // ---- notifications (BaseUiRoutes): each user's notifications (the activity list), newest last ----
    public static final class Notice {
        public String id, text = "", feedId = "", type = ""; // feedId: the feed it names; type: its kind (e.g. JR)
        public int from, to;
        public long at;
        public boolean read;
    }

    public final List<Notice> notices = new ArrayList<>();

    /** A reminder of the reminders widget (BaseUiRoutes), seed.json's "reminders": date as yyyy-MM-dd'T'HH:mm. */
    public static final class Reminder {
        public int id, userId;
        public String note = "", date = "", color = "", source = "";
    }

    public final List<Reminder> reminders = new ArrayList<>();
    /** Each member's notification choice for a team ("team id:user id" to 0 everything .. 3 admin items; NotificationSetting). */
    public final Map<String, String> teamNotify = new HashMap<>();

    // ---- docs and wikis (DocsRoutes): the wikis, documents, notes and posts of the domain ----
    public static final class Item {
        public String id, title, body = "", folderId = "", uploadId; // folderId: a document's folder, a team wiki's team; uploadId: a document's contents
        public int ownerId;
        public long updatedAt;
    }

    public final List<Item> wikis = new ArrayList<>(), docs = new ArrayList<>(), notes = new ArrayList<>(), posts = new ArrayList<>();
    public final Map<String, Item> postFeeds = new HashMap<>(); // a written post's feed (FeedRoutes.writePost), by feed id -> the post
    private int nextItemId = 5000;

    public final Map<String, List<FeedComment>> docComments = new HashMap<>(); // document id -> its comments, oldest first

    /** Adds a comment of from on the document docId. */
    public FeedComment addDocComment(String docId, int from, String body) {
        FeedComment c = new FeedComment();
        c.id = String.valueOf(++lastFeedItemId);
        c.from = from;
        c.body = body;
        c.createdAt = System.currentTimeMillis();
        docComments.computeIfAbsent(docId, k -> new ArrayList<>()).add(c);
        return c;
    }

    /** Adds a comment of from on the feed f, as its comment request leaves it. */
    public FeedComment addFeedComment(FeedPost f, int from, String body) {
        FeedComment c = new FeedComment();
        c.id = String.valueOf(++lastFeedItemId);
        c.from = from;
        c.body = body;
        c.createdAt = System.currentTimeMillis();
        f.comments.add(c);
        return c;
    }

    /** A team's documents folder (the documents whose folderId it is). */
    public String teamFolder(Conv c) {
        return "9" + c.id;
    }

    /** Adds a wiki, document (title its file name, body its text) or note of owner to one of the lists above. */
    public Item addItem(List<Item> to, int owner, String title, String body) {
        Item i = new Item();
        i.id = String.valueOf(++nextItemId);
        i.title = title;
        i.body = body == null ? "" : body;
        i.ownerId = owner;
        i.updatedAt = System.currentTimeMillis();
        to.add(i);
        return i;
    }

    // ---- look-ups and changes ----

    public User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    public User user(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Session newSession(User u) {
        Session s = new Session();
        s.id = UUID.randomUUID().toString().replace("-", "");
        s.userId = u.id;
        sessions.put(s.id, s);
        return s;
    }

    public User addUser(String name, String email) {
        User u = new User();
        u.id = ++nextUserId;
        u.name = name;
        u.email = email;
        u.mention = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        u.password = UUID.randomUUID().toString().substring(0, 8);
        u.userType = "A";
        u.firstLogin = true;
        users.put(u.id, u);
        return u;
    }

    public Conv newConv(boolean group, int creator, List<Integer> memberIds) {
        Conv c = new Conv();
        c.id = String.valueOf(++nextConvId);
        c.group = group;
        c.creatorId = creator;
        c.createdAt = c.updatedAt = System.currentTimeMillis();
        c.members.put(creator, group ? "A" : "M");
        for (Integer id : memberIds) if (users.containsKey(id)) c.members.putIfAbsent(id, "M");
        convs.put(c.id, c);
        return c;
    }

    /** The one-to-one conversation of two users, made when there is none. */
    public Conv chatOf(int a, int b) {
        for (Conv c : convs.values())
            if (!c.group && c.members.size() == 2 && c.members.containsKey(a) && c.members.containsKey(b)) return c;
        return newConv(false, a, List.of(b));
    }

    public Conv conv(String id) {
        return id == null ? null : convs.get(id.trim());
    }

    /** A new message id: numeric, increasing, near the epoch time in ms (the app parses it as a long). */
    public long nextMsgId() {
        lastMsgId = Math.max(lastMsgId + 1, System.currentTimeMillis());
        return lastMsgId;
    }

    public Msg addMsg(Conv c, int from, String body) {
        Msg m = new Msg();
        m.id = nextMsgId();
        m.createdAt = m.id;
        m.convId = c.id;
        m.from = from;
        m.body = body == null ? "" : body;
        m.type = c.group ? "groupchat" : "chat";
        c.msgs.add(m);
        c.updatedAt = m.createdAt;
        c.lastRead.put(from, m.id);
        return m;
    }

    public Msg msg(String id) {
        if (id == null || id.isBlank()) return null;
        for (Conv c : convs.values())
            for (Msg m : c.msgs) if (String.valueOf(m.id).equals(id.trim()) || m.clientId.equals(id.trim())) return m;
        return null;
    }

    public Upload addUpload(int owner, String fileName, String contentType, byte[] data) {
        Upload u = new Upload();
        u.id = String.valueOf(nextUploadId++);
        u.fileName = fileName;
        u.contentType = contentType;
        u.data = data;
        u.ownerId = owner;
        uploads.put(u.id, u);
        return u;
    }

    public int unread(Conv c, int userId) {
        long last = c.lastRead.getOrDefault(userId, 0L);
        int n = 0;
        for (Msg m : c.msgs) if (m.id > last && m.from != userId && !m.deleted) n++;
        return n;
    }

    public int unreadTotal(int userId) {
        int n = 0;
        for (Conv c : convs.values()) if (c.members.containsKey(userId) && unread(c, userId) > 0) n++;
        return n;
    }

    /**
     * A user's feed counts as a feed push carries them (PushHandler.setFeedCounters): privateMessageCount the direct
     * messages sent to the user, primaryCount the others' feeds the user has not marked read (every feed is primary
     * here, as the lists answer them), mentionCount and secondaryCount 0 (the mention and secondary lists hold none).
     */
    public Map<String, String> feedCounts(int userId) {
        int dms = 0, primary = 0;
        for (FeedPost f : directMessages.values()) if (directMessageTo.get(f.id).contains(userId)) dms++;
        for (FeedPost f : feeds.values()) if (f.from != userId && !f.readBy.contains(userId)) primary++;
        Map<String, String> out = new LinkedHashMap<>();
        out.put("privateMessageCount", String.valueOf(dms));
        out.put("mentionCount", "0");
        out.put("primaryCount", String.valueOf(primary));
        out.put("secondaryCount", "0");
        return out;
    }

    public String baseUrl() {
        return "https://" + host + ":" + httpsPort;
    }

    /** The domain URL the app types and gets back from the domain check ("sub.host": here host:port). */
    public String domainUrl() {
        return host + ":" + httpsPort;
    }

    public String uploadUrl(Upload u) {
        return baseUrl() + "/media/" + u.id + "/" + u.fileName;
    }

    // ---- JSON views ----

    public Map<String, Object> userJson(User u) {
        Map<String, Object> m = Json.obj(
                "id", u.id, "name", u.name, "email", u.email,
                "photo", photo(u), "image_url", photo(u), "has_default_photo", u.photoUploadId == null ? "true" : "false",
                "user_type", u.active ? u.userType : "N", "user_mention", u.mention, "human_mention", u.name,
                "title", u.title, "about_me", u.aboutMe,
                "presence_option_id", u.presence, "presence_string", u.presenceStr,
                "custom_status", u.customStatus, "active_at", u.activeAt,
                "following_me", "true", "is_following", "true",
                "phone_numbers", Json.obj("phone_number", List.of(Json.obj("location", "WORK", "landline_number", "",
                        "mobile_number", u.mobile, "fax", ""))),
                "email_addresses", Json.obj("email_address", List.of(Json.obj("address", u.email, "location", "WORK"))));
        if (u.statusModel != null) m.put("user_status", u.statusModel);
        return m;
    }

    public String photo(User u) {
        Upload p = u.photoUploadId == null ? null : uploads.get(u.photoUploadId);
        return p == null ? "" : uploadUrl(p);
    }

    public Map<String, Object> memberJson(User u, Conv c) {
        Map<String, Object> m = userJson(u);
        m.put("member_type", "A".equals(c.members.get(u.id)) ? "A" : "M");
        // the roles TeamMembersListScreen reads: C creator, G group admin, B member
        m.put("user_role", c.creatorId == u.id ? "C" : "A".equals(c.members.get(u.id)) ? "G" : "B");
        return m;
    }

    public Map<String, Object> convJson(Conv c, int viewer) {
        User other = null;
        if (!c.group) for (Integer id : c.members.keySet()) if (id != viewer) other = users.get(id);
        int unread = unread(c, viewer);
        int important = 0;
        for (Msg m : c.msgs) if (m.ackRequired && !m.deleted) important++;
        Msg last = null;
        for (int k = c.msgs.size() - 1; k >= 0 && last == null; k--) if (!c.msgs.get(k).deleted) last = c.msgs.get(k);
        boolean admin = "A".equals(c.members.get(viewer));
        Map<String, Object> m = Json.obj(
                "id", c.id, "name", c.group ? c.name : (other != null ? other.name : ""),
                "is_group", c.group, "other_user_id", other != null ? String.valueOf(other.id) : "",
                "creator_id", String.valueOf(c.creatorId),
                "image_url", c.group ? c.imageUrl : (other != null ? photo(other) : ""),
                "has_default_photo", c.group ? c.imageUrl.isEmpty() : (other == null || other.photoUploadId == null),
                "is_unread", unread > 0, "unread_count", unread,
                "is_mute", c.muteEnd.containsKey(viewer), "mute_end_time", c.muteEnd.getOrDefault(viewer, ""),
                "im_permission", c.imPermission, "important_msg_sender", c.importantMsgSender,
                "can_view_member", c.canViewMember, "has_important_message", important > 0 ? 1 : 0,
                "important_messages_count", important, "member_count", c.members.size() - 1,
                "can_invite_members", admin || "Y".equals(c.otherMemberInvite), "is_default_team", c.defaultTeam,
                "team_type", c.group && !c.defaultTeam ? 4 : -1, "is_team_admin", c.group && admin, // a group chat is an ad hoc group (Utility.isAdhocGroup); the domain's team is a team
                "created_at", c.createdAt, "updated_at", String.valueOf(c.updatedAt), "last_active_at", c.updatedAt);
        if (last != null) m.put("last_message", msgJson(last, viewer));
        if (c.defaultTeam) { m.put("folder_id", teamFolder(c)); m.put("IFE", "Y"); } // docs-wikis-ui: the team's documents folder, Files on
        return m;
    }

    public Map<String, Object> msgJson(Msg m, int viewer) {
        User from = users.get(m.from);
        Map<String, Object> j = Json.obj(
                "id", String.valueOf(m.id), "client_id", m.clientId, "from", String.valueOf(m.from),
                "from_name", from != null ? from.name : "", "from_image", from != null ? photo(from) : "",
                "conversation_id", m.convId, "body", m.deleted ? "" : m.body, "created_at", m.createdAt,
                "type", m.type, "msg_sub_type", m.subType, "ack_type", m.ackType,
                "is_acked", m.acked.contains(viewer), "ack_count", m.acked.size(), "is_deleted", m.deleted,
                "anim", m.anim);
        if (m.from == viewer) {
            Conv c = convs.get(m.convId);
            int others = c == null ? 0 : c.members.size() - 1;
            String st = "S";
            if (others > 0 && countOthers(m.readBy, m.from) >= others) st = "R";
            else if (others > 0 && countOthers(m.deliveredTo, m.from) >= others) st = "D";
            j.put("status", st);
        }
        Upload u = m.attachmentId.isEmpty() ? null : uploads.get(m.attachmentId);
        if (u != null) j.put("attachments", List.of(attachmentJson(u)));
        return j;
    }

    private static int countOthers(Set<Integer> ids, int from) {
        int n = 0;
        for (Integer i : ids) if (i != from) n++;
        return n;
    }

    public Map<String, Object> attachmentJson(Upload u) {
        return Json.obj("id", u.id, "fileName", u.fileName, "contentType", u.contentType, "mlink", uploadUrl(u),
                "previewURL2", u.contentType.startsWith("image/") ? uploadUrl(u) : "", "size", String.valueOf(u.data.length),
                "shortUrl", uploadUrl(u));
    }
}
