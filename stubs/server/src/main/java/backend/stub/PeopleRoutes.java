/*
 * Backend stand-in: the profile edit of EditProfileScreen
 * (RequestUtility.sendUpdateProfile, 438: PUT v2/users/{id}.json, or v2/users/{id}/update_profile.json on
 * the latest servers). JsonEncoder 438 sends {"ms_request":{"full_profile":{section key:{field key:
 * {"value":..,"private":..}, ..}}}} (EditProfileFragment.getData); the app reads only success or the error text.
 * The full profile that screen edits comes with the user answer (GET users/{id}.json, 111, Api.userCard):
 * full_profile, a list of sections {key, label, fields:[{key, label, value, mandatory, type, editable, options}]}
 * that JsonDecoder.toProfileData reads into EngageUser.fullProfile; each section also carries the values of its
 * rows under their keys, as MAColleaguesCache's older reading of full_profile takes them.
 * The direct messages list (RequestUtility.getDirectMessageRequest 41, refreshDirectMessageRequest 49: GET
 * feeds/direct_messages.json) answers data.feeds, each in the keys Feed(HashMap) reads (FeedRoutes.feedJson) and
 * TU, the recipients' ids, as DirectMessage(HashMap) reads them.
 * A colleague's wall (sendColleagueWallRequest 20, colleaguesOlderMessagesRequest 58: GET
 * feeds/wall.json?wall_user_id=..) answers data.feeds: the celebration posts on that user's wall (State.storyWallOf),
 * each in FeedRoutes.feedJson's keys, with TU (the user celebrated), TE "RC", label1 (the story collection's
 * title, ShareStoriesActivity's title) and the story keys JsonDecoder.readStories reads, named after Feed's and
 * AppMessage's fields: isAutomationFeed, hasStories, storyCount, storyMembers and storyUsersList (users who
 * shared a story: id, name, photo), toUserNameList (the name of the user celebrated). Later pages (offset) are empty.
 * A post's stories (getAllStoryRequest 574: GET v2/story_collection_requests/view_all_stories.json?feed_id=..
 * &limit=..&offset=..) answer data.comments, each in FeedRoutes.commentJson's keys (Comment(HashMap)).
 */
package backend.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PeopleRoutes {

    private PeopleRoutes() {
    }

    static void register(Api api, State st) {
        api.add("PUT", "/api/v2/users/([^/]+)(?:/update_profile)?\\.json", true, r -> updateProfile(st, r));
        api.add("GET", "/api/feeds/direct_messages\\.json", true, r -> directMessages(st, r));
        api.add("GET", "/api/feeds/wall\\.json", true, r -> wall(st, r));
        api.add("GET", "/api/v2/story_collection_requests/view_all_stories\\.json", true, r -> stories(st, r));
    }

    /** The direct messages the user sent or got, newest first (the first page; later pages are empty). */
    private static Api.Resp directMessages(State st, Api.Req r) {
        synchronized (st) {
            List<Object> out = new ArrayList<>();
            List<State.FeedPost> all = new ArrayList<>(st.directMessages.values());
            if (!r.query.containsKey("offset"))
                for (int k = all.size() - 1; k >= 0; k--) {
                    State.FeedPost f = all.get(k);
                    List<Integer> to = st.directMessageTo.get(f.id);
                    if (f.from != r.me.id && !to.contains(r.me.id)) continue;
                    Map<String, Object> j = FeedRoutes.feedJson(st, f, r.me.id);
                    List<Object> ids = new ArrayList<>();
                    for (int id : to) ids.add(String.valueOf(id));
                    j.put("TU", ids);
                    out.add(j);
                }
            return Api.ok(Json.obj("feeds", out));
        }
    }

    /** The celebration posts on a user's wall with their story keys (the first page; later pages are empty). */
    private static Api.Resp wall(State st, Api.Req r) {
        synchronized (st) {
            List<Object> out = new ArrayList<>();
            String wallOf = r.query.getOrDefault("wall_user_id", "");
            if (!r.query.containsKey("offset"))
                for (Map.Entry<String, Integer> e : st.storyWallOf.entrySet()) {
                    State.FeedPost f = st.feeds.get(e.getKey());
                    if (f == null || !String.valueOf(e.getValue()).equals(wallOf)) continue;
                    List<State.FeedComment> shared = st.stories.getOrDefault(f.id, List.of());
                    List<Object> members = new ArrayList<>();
                    for (State.FeedComment c : shared) {
                        State.User u = st.users.get(c.from);
                        if (u != null) members.add(Json.obj("id", u.id, "name", u.name, "photo", st.photo(u))); // the id a number, as mergeColleagueModel reads it
                    }
                    Map<String, Object> j = FeedRoutes.feedJson(st, f, r.me.id);
                    j.put("TU", new ArrayList<>(List.of(wallOf)));
                    State.User celebrated = st.users.get(e.getValue());
                    j.put("toUserNameList", List.of(celebrated == null ? "" : celebrated.name));
                    j.put("TE", "RC");
                    j.put("label1", f.body);
                    j.put("isAutomationFeed", "Y");
                    j.put("hasStories", shared.isEmpty() ? "N" : "Y");
                    j.put("storyCount", String.valueOf(shared.size()));
                    j.put("storyMembers", members);
                    j.put("storyUsersList", members);
                    out.add(j);
                }
            return Api.ok(Json.obj("feeds", out));
        }
    }

    /** A celebration post's stories, oldest first, a page from offset. */
    private static Api.Resp stories(State st, Api.Req r) {
        synchronized (st) {
            List<State.FeedComment> all = st.stories.getOrDefault(r.query.getOrDefault("feed_id", ""), List.of());
            int offset = number(r.query.get("offset"), 0), limit = number(r.query.get("limit"), 10);
            List<Object> out = new ArrayList<>();
            for (int k = offset; k < all.size() && k < offset + limit; k++) out.add(FeedRoutes.commentJson(st, all.get(k)));
            return Api.ok(Json.obj("comments", out));
        }
    }

    private static int number(String s, int d) {
        try {
            return s == null ? d : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return d;
        }
    }

    /** The user's full profile: the overview section of the fields the user record keeps. */
    static List<Object> fullProfile(State.User u) {
        String[] name = u.name.split(" ", 2);
        Map<String, Object> overview = Json.obj("key", "overview", "label", "Overview",
                "alternate_email", u.email, "work_email", u.email, "mobile", u.mobile, // the rows the user answer's email and phone give
                "fields", List.of(field("first_name", "First Name", name[0], true), field("last_name", "Last Name", name.length > 1 ? name[1] : "", false),
                        field("title", "Title", u.title, false), field("mobile", "Mobile", u.mobile, false), field("about_me", "About Me", u.aboutMe, false)));
        return List.of(overview);
    }

    private static Map<String, Object> field(String key, String label, String value, boolean mandatory) {
        return Json.obj("key", key, "label", label, "value", value == null ? "" : value, "mandatory", mandatory, "type", "text",
                "editable", true, "options", "");
    }

    /** Takes the edited overview fields the user record keeps (name, mobile, title, about). */
    private static Api.Resp updateProfile(State st, Api.Req r) {
        synchronized (st) {
            if (!String.valueOf(r.me.id).equals(r.m[1])) return Api.error(200, "NOT_PERMITTED", "You can edit only your own profile.");
            Object sections = Json.get(r.json, "ms_request", "full_profile");
            if (!(sections instanceof Map)) return Api.error(200, "INVALID_REQUEST", "No profile fields.");
            String first = null, last = null;
            for (Object section : ((Map<?, ?>) sections).values()) {
                if (!(section instanceof Map)) continue;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) section).entrySet()) {
                    Object v = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("value") : null;
                    if (!(v instanceof String)) continue;
                    switch (String.valueOf(e.getKey())) {
                        case "first_name": first = (String) v; break;
                        case "last_name": last = (String) v; break;
                        case "mobile": r.me.mobile = (String) v; break;
                        case "title": r.me.title = (String) v; break;
                        case "about_me": r.me.aboutMe = (String) v; break;
                        default:
                    }
                }
            }
            if (first != null || last != null) {
                String[] old = r.me.name.split(" ", 2);
                r.me.name = ((first != null ? first : old[0]) + " " + (last != null ? last : old.length > 1 ? old[1] : "")).trim();
            }
            return Api.ok(st.userJson(r.me));
        }
    }
}
