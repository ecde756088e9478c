/*
 * Backend stand-in, people part (issue 14): the profile edit of EditProfileScreen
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
