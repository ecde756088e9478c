/*
 * Shared static values: REST paths, preference names, server codes, limits and a few app-wide
 * flags and counters. Most fields are final literals, but the non-final URLs, flags and counters
 * are process-wide mutable state that any caller can read or write. For the URLs, the order
 * matters: JSON_GET_URL must be assigned first, then setApiUrls() run, because that method only
 * reads the current JSON_GET_URL. Until then the task and idea URLs hold bare relative paths.
 * Running setApiUrls() again is harmless: each target is rebuilt from a literal, not appended to
 * its old value, so the base never doubles.
 */
package com.ms.engage.utils;

import com.ms.engage.R;

/**
 * Shared keys, codes, limits and REST paths of the library. The API base URL and the two
 * notification-settings URLs are set at login from the domain and server URL; the other URLs
 * that stand alone follow JSON_GET_URL through {@link #setApiUrls()}.
 */
public final class Constants {

    /**
     * With a private constructor and a final class, the type cannot be instantiated or subclassed;
     * every member is reached statically.
     */
    private Constants() {
    }

    // ---------------------------------------------------------------- REST
    /** "https://{domain}.{server}/api/", set at login. */
    public static String JSON_GET_URL = "";
    /**
     * setApiUrls() never touches these two, so whatever builds them from the base URL must assign
     * them itself; until then they stay relative.
     */
    public static String JSON_GET_NOTIFICATION_SETTINGS = "users/notifications/get_settings.json";
    public static String JSON_UPDATE_NOTIFICATION_SETTINGS = "users/notifications/save_settings.json";

    /**
     * These stay relative and are joined by callers; values starting with "/" follow an id
     * segment, so JSON_FEEDS + "42" + JSON_LIKE_URL gives "feeds/42/like.json".
     */
    public static final String JSON_FEEDS = "feeds/";
    public static final String JSON_COMMENT_URL = "comments/";
    public static final String JSON_LIKE_URL = "/like.json";
    public static final String JSON_UNDO_LIKE_URL = "/unlike.json";
    public static final String JSON_BOOKMARK_URL = "/unwatch.json";
    public static final String JSON_BOOKMARK_FEEDS_URL = "/watch.json";
    public static final String JSON_COMMENT_REQUEST_URL = "/comments.json";
    public static final String JSON_FEEDS_ASK_QUESTION_URL = "feeds/ask_question.json";
    public static final String JSON_FEEDS_CREATE_POLL_URL = "feeds/poll.json";
    public static final String JSON_WRITE_POST_URL = "feeds.json";
    /**
     * Both end in "?feed_id=", so the id is appended straight after:
     * "feeds/mark_as_read.json?feed_id=" + "42".
     */
    public static final String JSON_UNREAD_FEEDS_URL = "feeds/mark_as_read.json?feed_id=";
    public static final String JSON_MARK_AS_UNREAD_FEEDS_URL = "feeds/mark_as_unread.json?feed_id=";
    public static final String JSON_GET_TASK_MILESTONE_URL = "/milestones.json";

    /** Full URLs under JSON_GET_URL; refreshed by {@link #setApiUrls()}. */
    public static String JSON_ADD_TASK_URL = "tasks.json";
    /**
     * The last five task URLs share the value "tasks/" and differ only by what callers append
     * after them, such as an id and a suffix like JSON_GET_TASK_MILESTONE_URL.
     */
    public static String JSON_EDIT_TASK_URL = "tasks/";
    public static String JSON_DELETE_TASK_URL = "tasks/";
    public static String JSON_GET_TASK_URL = "tasks/";
    public static String JSON_ACTION_TASK_URL = "tasks/";
    public static String JSON_GET_TASK_FEED_URL = "tasks/";
    public static String JSON_POST_IDEA_URL = "ideas.json";

    /** Same as JSON_GET_URL, under the name some feed screens read it by. */
    public static String apiBaseUrl = "";

    /** Rebuilds the stand-alone URLs from the current JSON_GET_URL. */
    public static void setApiUrls() {
        // Strings are immutable and this copies the reference, so apiBaseUrl keeps the old base if
        // JSON_GET_URL is later reassigned without another call here.
        apiBaseUrl = JSON_GET_URL;
        JSON_ADD_TASK_URL = JSON_GET_URL + "tasks.json";
        JSON_EDIT_TASK_URL = JSON_GET_URL + "tasks/";
        JSON_DELETE_TASK_URL = JSON_GET_URL + "tasks/";
        JSON_GET_TASK_URL = JSON_GET_URL + "tasks/";
        JSON_ACTION_TASK_URL = JSON_GET_URL + "tasks/";
        JSON_GET_TASK_FEED_URL = JSON_GET_URL + "tasks/";
        JSON_POST_IDEA_URL = JSON_GET_URL + "ideas.json";
    }

    /**
     * HTTP method names as the connection API expects them; USER_AGENT is the fixed value
     * "Android".
     */
    public static final String REQUEST_TYPE_GET = "GET";
    public static final String REQUEST_TYPE_POST = "POST";
    public static final String USER_AGENT = "Android";

    /**
     * All three begin with "/", so they are joined to a host with no trailing slash; the
     * session-cookie path ends in "token=" for the caller to append the token.
     */
    public static final String OKTA_AUTH_API = "/api/v1/authn";
    public static final String OKTA_USER_API = "/api/v1/users/me";
    public static final String OKTA_GET_SESSION_COOKIE_API = "/login/sessionCookieRedirect?token=";

    // ---------------------------------------------------------------- preferences
    public static final String PULSE_PREF = "pulse_preferences";
    public static final String SETTINGS_SHARED_PREF_NAME = "settings_preferences";
    public static final String REQUEST_TIME_PREF_NAME = "request_time_preferences";
    public static final String LINKEDIN_AUTH_PREF_NAME = "linkedin_auth_preferences";
    public static final String DOMAIN_URL_PREF = "domain_url_index";
    public static final String TIME_STAMP = "time_stamp";
    public static final String COVER_IMAGE_URL = "cover_image_url";
    public static final String MY_FEEDS_PRIMARY_FILTER = "my_feeds_primary_filter";
    public static final String MY_FEEDS_SECONDARY_FILTER = "my_feeds_secondary_filter";
    public static final String PRIMARY_ONLY_FILTER = "primary_only_filter";
    public static final String SECONDARY_ONLY_FILTER = "secondary_only_filter";
    public static final String PINNED_ONLY_FILTER = "pinned_only_filter";
    public static final String MENTIONS_ONLY_FILTER = "mentions_only_filter";

    /** Passcode interval ("pin_value"): never, always, or a number of hours. */
    public static final String NEVER = "never";
    public static final String ALWAYS = "always";

    /** Notification levels ("notify_on_mobile"). */
    public static final String EVERYTHING_STR = "everything";
    public static final String IMPORTANT_STR = "important";
    public static final String NOTHING_STR = "nothing";

    /**
     * Both defaults are index 0, the first entry of their lists.
     */
    public static final int DEFAULT_MODEL_POSITION = 0;
    public static final int DEFAULT_LANDING_PAGE_INDEX = 0;

    // ---------------------------------------------------------------- languages
    public static final String LANGUAGE_DEFAULT = "en";
    /**
     * Two-letter language codes; "zh" carries no region or script part.
     */
    public static final String LANGUAGE_FRENCH = "fr";
    public static final String LANGUAGE_GERMAN = "de";
    public static final String LANGUAGE_SPANISH = "es";
    public static final String LANGUAGE_CHINESE = "zh";
    public static final String LANGUAGE_DUTCH = "nl";

    // ---------------------------------------------------------------- permissions and roles
    /** Conversation sending / important-message / member-list permissions. */
    public static final String ANY_USER = "B";
    /**
     * ANY_USER and ANY_DOMAIN_USER are both "B", and ONLY_ADMIN and ONLY_DOMAIN_ADMIN are both
     * "S", so a value from either setting compares equal to both constants; which setting it came
     * from must be known by context.
     */
    public static final String ONLY_ADMIN = "S";
    public static final String ONLY_ADMIN_GROUP_CREATOR = "G";
    /** Team creation ("adhoc_group_create_permission"). */
    public static final String ANY_DOMAIN_USER = "B";
    public static final String ONLY_DOMAIN_ADMIN = "S";

    /** Note / document roles. */
    public static final String OWNER = "owner";
    /**
     * Role values are compared as exact lowercase strings; VIEWER_NO_DOWNLOAD is a separate role,
     * not a flag on "viewer".
     */
    public static final String EDITOR = "editor";
    public static final String VIEWER = "viewer";
    public static final String VIEWER_NO_DOWNLOAD = "viewer_no_download";

    // ---------------------------------------------------------------- document activity actions
    public static final String CREATED = "created";
    /**
     * TIME ("time") sits with the action names but is not itself an action verb.
     */
    public static final String MODIFIED = "modified";
    public static final String UPLOADED = "uploaded";
    public static final String DOWNLOADED = "downloaded";
    public static final String VIEWED = "viewed";
    public static final String SHARED = "shared";
    public static final String PUBLIC_SHARED = "public_shared";
    public static final String RENAMED = "renamed";
    public static final String MOVED = "moved";
    public static final String RESTORED = "restored";
    public static final String PUBLISH = "publish";
    public static final String CHECKED_IN = "checked_in";
    public static final String CHECKED_OUT = "checked_out";
    public static final String DISCARDED_CHECKOUT = "discarded_checkout";
    public static final String PERMISSION_CHANGED = "permission_changed";
    public static final String TIME = "time";

    // ---------------------------------------------------------------- wikis, posts, feeds
    public static final String ALL_WIKIS_ID = "all_wikis";
    /**
     * Ids of the wiki list tabs; each value is a distinct lowercase string.
     */
    public static final String MY_WIKIS_ID = "my_wikis";
    public static final String RECENT_WIKI_ID = "recent_wikis";
    public static final String PINNED_WIKI_ID = "pinned_wikis";
    public static final String DRAFT_WIKIS_ID = "draft_wikis";
    /**
     * All three limits are 20. ProjectWikiFragment passes the literal 20 as page size and divisor,
     * so changing WIKIS_LIMIT alone does not change that tab's paging.
     */
    public static final int WIKIS_LIMIT = 20;
    public static final int SEARCH_COUNT_POST_WIKI = 20;
    public static final int TASK_PAGE_LIMIT = 20;

    /** Feed category codes; a feed's intCategory is the index of its category here. */
    public static final String[] STR_CATEGORY_ARRAY = {
            "RC", "D", "U", "I", "A", "E", "O", "BL", "N", "P", "M", "W",
            "V", "S", "Q", "C", "TR", "G", "R", "QZ", "SU", "GRP", "T", "STORY_COLLECTION_REQUEST"
    };
    public static final String TITLE_MARKER = "\u200b";

    /**
     * Six-digit "#RRGGBB" strings with no alpha part.
     */
    public static final String COLOR_BLACK = "#000000";
    public static final String COLOR_FEED_TEXT = "#333333";
    /**
     * The separator includes its trailing space, so "Dept" + separator + "Sales" gives "Dept:
     * Sales".
     */
    public static final String COLLEAGUE_PROFILE_SEPARATOR_CHARACTER = ": ";

    /**
     * All three are lowercase, so text compared with them must be lowercased first for "Happy
     * Birthday" to match.
     */
    public static final String HAPPY_BIRTHDAY = "happy birthday";
    public static final String CONGRATULATION = "congratulation";
    public static final String CONGRATS = "congrats";

    /** Keys of the post settings bundle. */
    public static final String ANNOUNCEMENT = "announcement";
    /**
     * Bundle keys; writer and reader must use the same constant, since a mismatched key reads back
     * as absent.
     */
    public static final String COMMENT_ENABLE = "comment_enable";
    public static final String MUST_READ = "must_read";
    public static final String MUST_READ_OPT = "must_read_opt";
    public static final String EXPIRE_ON = "expire_on";

    public static final String NOTIFY_JOIN_REQUEST = "JR";

    /**
     * Each label ends in a space, so STR_PENDING + 3 reads "Pending 3".
     */
    public static final String STR_PENDING = "Pending ";
    public static final String STR_DELEGATED = "Delegated ";
    public static final String STR_COMPLETED = "Completed ";

    /**
     * Viewer modes are plain lowercase words matched as whole strings.
     */
    public static final String PAGE_VIEWER_MODE = "page";
    public static final String WIKI_VIEWER_MODE = "wiki";
    public static final String NEWS_VIEWER_MODE = "news";
    public static final String COURSE_VIEWER_MODE = "course";

    /** Viewer platform codes. */
    public static final String PLATFORM_ANDROID_CODE = "A";
    /**
     * "I" is a prefix of "IP", so these codes need whole-value equality; a startsWith("I") test
     * would also match iPad.
     */
    public static final String PLATFORM_IPHONE_CODE = "I";
    public static final String PLATFORM_IPAD_CODE = "IP";
    public static final String PLATFORM_WEB_CODE = "W";
    public static final String PLATFORM_DESKTOP_CODE = "D";
    public static final String PLATFORM_MESSENGER_CODE = "M";
    public static final String PLATFORM_MAC_CODE = "MAC";
    public static final String PLATFORM_WINDOWSPH_CODE = "WP";
    public static final String PLATFORM_EMAIL_CODE = "E";

    // ---------------------------------------------------------------- survey / quiz question types
    public static final int DESCRIPTIVE = 2;
    /**
     * The question-type codes start at 2; no constant for 0 or 1 is defined here.
     */
    public static final int RATING_STAR = 3;
    public static final int SEEKBAR = 4;
    public static final int DATE_TYPE = 5;
    public static final int USER_LIST_TYPE = 6;
    public static final int TEAM_LIST_TYPE = 7;

    // ---------------------------------------------------------------- team modules
    /** Module actions are the string ids of their names. */
    public static final int PROJECT_ACTIONS_SUMMARY = R.string.project_action_summary;
    public static final int PROJECT_ACTIONS_WALL = R.string.project_action_wall;
    public static final int PROJECT_ACTIONS_WRITE_ON_WALL = R.string.project_action_write_on_wall;
    public static final int PROJECT_ACTIONS_MEMBERS = R.string.project_action_members;
    public static final int PROJECT_ACTIONS_GET_FILES = R.string.project_action_files;
    public static final int PROJECT_ACTIONS_GET_TASKS = R.string.project_action_tasks;
    public static final int PROJECT_ACTIONS_GET_PAGES = R.string.project_action_pages;
    public static final int PROJECT_ACTIONS_GET_WIKIS = R.string.project_action_wikis;
    public static final int PROJECT_ACTIONS_GET_POSTS = R.string.project_action_posts;
    public static final int PROJECT_ACTIONS_GET_IDEAS = R.string.project_action_ideas;
    public static final int PROJECT_ACTIONS_CHAT = R.string.project_action_chat;
    public static final int PROJECT_ACTIONS_CALENDAR = R.string.project_action_calendar;
    public static final int PROJECT_ACTIONS_MEDIA_GALLERY = R.string.project_action_media_gallery;
    public static final int PROJECT_ACTIONS_TRACKERS = R.string.project_action_trackers;
    public static final int PROJECT_ACTIONS_LEARNS = R.string.project_action_learns;
    public static final int PROJECT_ACTIONS_INVITE_MEMBER = R.string.project_action_invite_member;
    public static final int PROJECT_ACTIONS_REMOVE_MEMBER = R.string.project_action_remove_member;
    public static final int PROJECT_ACTIONS_SETTINGS = R.string.project_action_settings;

    /**
     * The default module order lists 14 modules; write-on-wall, invite, remove member and settings
     * are left out. The array reference is final, but Java still lets callers overwrite its
     * elements.
     */
    public static final int[] PROJECT_DEFAULT_MODULE_LIST = {
            PROJECT_ACTIONS_SUMMARY, PROJECT_ACTIONS_WALL, PROJECT_ACTIONS_CHAT, PROJECT_ACTIONS_MEMBERS,
            PROJECT_ACTIONS_GET_FILES, PROJECT_ACTIONS_GET_TASKS, PROJECT_ACTIONS_GET_POSTS,
            PROJECT_ACTIONS_GET_WIKIS, PROJECT_ACTIONS_GET_PAGES, PROJECT_ACTIONS_GET_IDEAS,
            PROJECT_ACTIONS_CALENDAR, PROJECT_ACTIONS_MEDIA_GALLERY, PROJECT_ACTIONS_TRACKERS,
            PROJECT_ACTIONS_LEARNS
    };

    /**
     * Landing-page values, matched as whole lowercase strings.
     */
    public static final String PROJECT_LANDING_PAGE_DEFAULT = "default";
    public static final String PROJECT_LANDING_PAGE_WALL = "wall";
    public static final String PROJECT_LANDING_PAGE_PAGES = "pages";
    public static final int TEAM_CHAT_ENABLE_COUNT = 500;

    /**
     * Both constants hold the same string "DecoGroup".
     */
    public static final String Settings_DecoGroup = "DecoGroup";
    public static final String Teams_DecoGroup = "DecoGroup";

    // ---------------------------------------------------------------- colleague profile keys
    public static final String PROFILE_SECTION_OVERVIEW = "overview";
    public static final String PROFILE_SECTION_CONTACT_DETAILS = "contact_details";
    public static final String PROFILE_SECTION_ABOUT_ME = "about_me";
    public static final String PROFILE_SECTION_PROFESSIONAL_BIO = "professional_bio";
    public static final String PROFILE_SECTION_PERSONAL_DETAILS = "personal_details";
    public static final String PROFILE_SECTION_EDUCATION = "education";
    public static final String PROFILE_SECTION_EXPERIENCE = "experience";
    public static final String PROFILE_SECTION_ADDITIONAL_INFO = "additional_info";
    public static final String PROFILE_SECTION_ADDRESS = "address";
    public static final String PROFILE_OVERVIEW = "overview";
    public static final String PROFILE_CONTACT_DETAILS = "contact_details";

    public static final String PROFILE_OVERVIEW_FIRST_NAME = "first_name";
    public static final String PROFILE_OVERVIEW_LAST_NAME = "last_name";
    public static final String PROFILE_OVERVIEW_EMAIL_ID = "email_id";
    public static final String PROFILE_OVERVIEW_WORK_EMAIL = "work_email";
    public static final String PROFILE_OVERVIEW_ALTERNATE_EMAIL = "alternate_email";
    public static final String PROFILE_OVERVIEW_PHONE_NUMBER = "phone_number";
    public static final String PROFILE_OVERVIEW_DESK_EXT = "desk_ext";
    public static final String PROFILE_OVERVIEW_MOBILE = "mobile";
    public static final String PROFILE_OVERVIEW_FAX = "fax";
    public static final String PROFILE_OVERVIEW_MANAGER = "manager";
    public static final String PROFILE_OVERVIEW_SKYPE_ID = "skype_id";
    public static final String PROFILE_OVERVIEW_LINKEDIN_ID = "linkedin_id";
    /**
     * Go by the value: this is "email_id", the same key as PROFILE_OVERVIEW_EMAIL_ID, not
     * "work_email".
     */
    public static final String PROFILE_CONTACT_DETAILS_WORK_EMAIL = "email_id";
    public static final String PROFILE_CONTACT_DETAILS_WORK_MOBILE = "work_mobile";
    public static final String PROFILE_CONTACT_DETAILS_WORK_LANDLINE = "work_landline";
    public static final String PROFILE_CONTACT_DETAILS_WORK_FAX = "work_fax";
    public static final String PROFILE_ADDRESS_PRIMARY_ADDRESS = "primary_address";
    public static final String PROFILE_ABOUT_ME_ALSO_KNOWN_AS = "aka";
    public static final String PROFILE_ABOUT_ME_EXPERTISE = "expertise";
    public static final String PROFILE_ABOUT_ME_SKILLS = "skills";
    public static final String PROFILE_ABOUT_ME_DEPARTMENTS = "departments";
    public static final String PROFILE_SUMMARY_BIO = "bio";
    public static final String PROFILE_PERSONAL_DETAILS_DOB = "dob";
    public static final String PROFILE_PERSONAL_DETAILS_GENDER = "gender";
    public static final String PROFILE_PERSONAL_DETAILS_REL_STATUS = "relationship_status";
    public static final String PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER = "significant_other";
    public static final String PROFILE_PERSONAL_DETAILS_SPOUSE_DOB = "spouse_dob";
    public static final String PROFILE_PERSONAL_DETAILS_KIDS = "kids";
    public static final String PROFILE_PERSONAL_DETAILS_LANGUAGES = "languages";
    /**
     * "address" is also the value of PROFILE_SECTION_ADDRESS, so a field and a section share this
     * key.
     */
    public static final String PROFILE_PERSONAL_DETAILS_ADRESS = "address";

    // ---------------------------------------------------------------- office locations
    public static final int LOCATION_LIMIT_SIZE = 25;
    public static final int LOCATION_LITE_LIMIT_SIZE = 25;
    public static final int LOCATION_ASSOCIATE_SIZE = 25;
    public static final String LOCATION_VISIBLITY_BOTH = "both";
    public static final String LOCATION_VISIBLITY_LIST = "list";
    public static final String LOCATION_VISIBLITY_DETAIL = "detail";
    public static final String SELECTED_LOCATION = "selected_location";
    public static final int FILTER_LOCATION = 1101;

    // ---------------------------------------------------------------- misc
    public static final int BOTTOM_NAVIGATION_COUNT = 4;
    /** Milliseconds; callers scale it. */
    public static final int MAX_DURATION_RECORD = 60 * 1000;
    /**
     * The L suffix makes the product long: 25 * 1024 * 1024 = 26,214,400 bytes.
     */
    public static final long MAX_FILE_SIZE_RECORD = 25L * 1024 * 1024;
    public static final String SYNCABLE_FILE_CARD = "vcard";

    /**
     * Intent action strings; each receiving intent filter must use exactly the same string for the
     * action to be delivered.
     */
    public static final String VIEW_FEED_REMINDER_ACTION = "com.ms.engage.VIEW_FEED_REMINDER";
    public static final String CANCEL_FEED_REMINDER_ACTION = "com.ms.engage.CANCEL_FEED_REMINDER";
    public static final String REMINDER_AFTER_15_MIN_ACTION = "com.ms.engage.REMINDER_AFTER_15_MIN";
    public static final String REMINDER_TOMORROW_ACTION = "com.ms.engage.REMINDER_TOMORROW";

    /** App-tour sequence states, as the tour's PrefsManager stores them. */
    public static final int SEQUENCE_NEVER_STARTED = 0;
    public static final int SEQUENCE_FINISHED = -1;

    /**
     * Plain mutable statics shared by the whole process, with no volatile or locking; a write is
     * seen by readers on other threads with no ordering guarantee.
     */
    public static boolean isSuspendedDialogOpen = false;
    public static boolean isLMSEnable = false;
    public static boolean showGamificationPoints = true;

    /** Negative ids for local placeholders until the server answers. */
    public static int tempId = 0;
    public static int tempCommentId = 0;
    public static int tempColleagueId = -1;
    public static int tempFileId = 0;
}
