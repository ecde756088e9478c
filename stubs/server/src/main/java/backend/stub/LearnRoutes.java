/*
 * Backend stand-in: learning, trackers and the library. Paths as RequestUtility builds them
 * (getMyLearning 593, getTeamLearning 599, getCourseDetail 600 / 624 lite, getAllTracker 575, getPinnedTracker 576,
 * getTeamTracker 577, getLibraryList 646, getLibraryItemsList 647,
 * getAllMySubmissionsList 648, getCourseCategories 595, getCourseCatalog 594, getAllCertificates 651, getTrackerDetails 578,
 * pinUnpinCourse 602, getCurriculumContent 659 / 660 lite, getAllQuestion 603, pinUnpinTracker 579) and a tracker's page; answers
 * under "data" in the keys the app's LearnDecoder reads, from State's courses, trackers and libraries. A course
 * is in the catalog under its "category_id" / "category_name" (put by the test), and one with "completed_at"
 * (seconds) carries a certificate. A curriculum (State.addCurriculum) holds "steps" naming its courses' ids; pinned
 * courses are listed again in my learning's "my_pinned_courses" section.
 */
package backend.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LearnRoutes {

    private LearnRoutes() {
    }

    static void register(Api api, State st) {
        api.add("GET", "/api/v2/learn/my_learning\\.json", true, r -> myLearning(st, null));
        api.add("GET", "/api/v2/learn/teams/([^/]+)/courses\\.json", true, r -> myLearning(st, r.m[1]));
        api.add("GET", "/api/v2/learn/courses/([^/]+)\\.json", true, r -> course(st, r.m[1]));
        api.add("GET", "/api/v2/trackers\\.json", true, r -> trackers(st, r));
        api.add("GET", "/api/users/libraries/get_libraries\\.json", true, r -> libraries(st));
        api.add("GET", "/api/users/libraries/([^/]+)/categories/([^/]+)/library_items/get_library_items\\.json", true,
                r -> libraryItems(st, r));
        api.add("GET", "/api/v2/tracker_views/([^/]+)/get_submissions\\.json", true, r -> submissions(st, r));
        api.add("GET", "/api/v2/learn/course_categories\\.json", true, r -> categories(st));
        api.add("GET", "/api/v2/learn/course_catalog\\.json", true, r -> catalog(st, r));
        api.add("GET", "/api/v2/learn/certificates\\.json", true, r -> certificates(st, r));
        api.add("GET", "/api/v2/trackers/([^/]+)\\.json", true, r -> tracker(st, r.m[1]));
        api.add("GET", "/mobile/v2/trackers/([^/?]+)", true, r -> trackerPage(st, r.m[1]));
        api.add("POST", "/api/v2/learn/my_learning/pin_unpin_course\\.json", true, r -> pinCourse(st, r.f("course_id")));
        api.add("GET", "/api/v2/learn/courses/([^/]+)/curriculum_details\\.json", true, r -> curriculum(st, r.m[1]));
        api.add("GET", "/api/v2/learn/courses/([^/]+)/course_questions\\.json", true, r -> questions(st, r));
        api.add("PUT", "/api/v2/trackers/([^/]+)/(pin|unpin)\\.json", true, r -> pinTracker(st, r.m[1], "pin".equals(r.m[2])));
    }

    /** Pins or unpins a tracker (the path says which). */
    private static Api.Resp pinTracker(State st, String id, boolean pin) {
        synchronized (st) {
            Map<String, Object> t = st.trackers.get(id);
            if (t == null) return Api.error(404, "NOT_FOUND", "No such tracker");
            t.put("is_pinned", pin);
            return Api.ok(Json.obj("tracker_id", id, "is_pinned", pin));
        }
    }

    /** Page 1 of a course's questions (State.addQuestion) holds them all; later pages are empty. */
    private static Api.Resp questions(State st, Api.Req r) {
        synchronized (st) {
            Map<String, Object> c = st.courses.get(r.m[1]);
            if (c == null) return Api.error(404, "NOT_FOUND", "No such course");
            Object list = "1".equals(r.query.getOrDefault("page", "1")) ? c.getOrDefault("questions", List.of()) : List.of();
            return Api.ok(Json.obj("questions", list));
        }
    }

    /** Toggles the course's pin (the request names only the course); answers the new state. */
    private static Api.Resp pinCourse(State st, String id) {
        synchronized (st) {
            Map<String, Object> c = st.courses.get(id);
            if (c == null) return Api.error(404, "NOT_FOUND", "No such course");
            c.put("is_pinned", !Boolean.TRUE.equals(c.get("is_pinned")));
            return Api.ok(Json.obj("course_id", id, "is_pinned", c.get("is_pinned")));
        }
    }

    /** A curriculum's steps, each with its courses in their list form. */
    @SuppressWarnings("unchecked")
    private static Api.Resp curriculum(State st, String id) {
        synchronized (st) {
            Map<String, Object> c = st.courses.get(id);
            if (c == null || c.get("steps") == null) return Api.error(404, "NOT_FOUND", "No such curriculum");
            List<Object> steps = new ArrayList<>();
            for (Object s : (List<Object>) c.get("steps")) {
                Map<String, Object> step = new LinkedHashMap<>((Map<String, Object>) s);
                List<Object> list = new ArrayList<>();
                for (Object courseId : (List<Object>) step.remove("course_ids")) {
                    Map<String, Object> row = new LinkedHashMap<>(st.courses.get(courseId));
                    row.remove("chapters");
                    list.add(row);
                }
                step.put("courses", list);
                steps.add(step);
            }
            return Api.ok(Json.obj("is_sequential", false, "steps", steps));
        }
    }

    /** One tracker (getTrackerDetails 578), in the row form of the tracker list. */
    private static Api.Resp tracker(State st, String id) {
        synchronized (st) {
            Map<String, Object> t = st.trackers.get(id);
            if (t == null) return Api.error(404, "NOT_FOUND", "No such tracker");
            Map<String, Object> row = new LinkedHashMap<>(t);
            row.remove("submissions");
            row.put("mlink", st.baseUrl() + "/mobile/v2/trackers/" + id);
            return Api.ok(Json.obj("tracker", row));
        }
    }

    /** A tracker's page (its mlink above, TrackerDetailsWebView's web view): its name and its submissions' count. */
    @SuppressWarnings("unchecked")
    private static Api.Resp trackerPage(State st, String id) {
        synchronized (st) {
            Map<String, Object> t = st.trackers.get(id);
            if (t == null) return Api.error(404, "NOT_FOUND", "No such tracker");
            int n = t.get("submissions") == null ? 0 : ((List<Object>) t.get("submissions")).size();
            return Api.Resp.html("<html><head><title>" + t.get("name") + "</title></head><body><h1>" + t.get("name") + "</h1><p>"
                    + n + (n == 1 ? " submission" : " submissions") + "</p></body></html>");
        }
    }

    /** all_categories: the categories of the courses, in course order; no recommended ones. */
    private static Api.Resp categories(State st) {
        Map<Object, Object> all = new LinkedHashMap<>();
        synchronized (st) {
            for (Map<String, Object> c : st.courses.values())
                if (c.get("category_id") != null)
                    all.putIfAbsent(c.get("category_id"), Json.obj("id", c.get("category_id"), "name", c.get("category_name"), "img", "", "icon_property", ""));
        }
        return Api.ok(Json.obj("recommended_categories", List.of(), "all_categories", new ArrayList<>(all.values())));
    }

    /** Page 1 of the courses of the category (uncategorized=true: of none); later pages are empty. */
    private static Api.Resp catalog(State st, Api.Req r) {
        List<Object> list = new ArrayList<>();
        boolean uncategorized = "true".equals(r.query.get("uncategorized"));
        String category = r.query.get("category");
        synchronized (st) {
            if ("1".equals(r.query.getOrDefault("page", "1")))
                for (Map<String, Object> c : st.courses.values()) {
                    if (uncategorized ? c.get("category_id") != null : category != null && !category.equals(c.get("category_id"))) continue;
                    Map<String, Object> row = new LinkedHashMap<>(c);
                    row.remove("chapters");
                    list.add(row);
                }
        }
        return Api.ok(Json.obj("courses", list));
    }

    /** A certificate for every completed course (status 0, no expiry); the expiring_soon and expired filters find none. */
    private static Api.Resp certificates(State st, Api.Req r) {
        List<Object> list = new ArrayList<>();
        String status = r.query.getOrDefault("status", "all");
        synchronized (st) {
            if ("all".equals(status))
                for (Map<String, Object> c : st.courses.values())
                    if (c.get("completed_at") != null)
                        list.add(Json.obj("certificate_id", "cert-" + c.get("id"), "certificate_name", c.get("name"), "attachment_id", "",
                                "file_name", "", "preview_url", "", "download_url", "", "course_id", c.get("id"), "course_name", c.get("name"),
                                "obtained_at", String.valueOf(c.get("completed_at")), "validity", "No Expiry", "expiring_text", "", "certificate_status", 0));
        }
        return Api.ok(Json.obj("certificates", list));
    }

    /** Submissions to the tracker of that id (a library item's link_id), from offset 0; a later offset gets none. */
    @SuppressWarnings("unchecked")
    private static Api.Resp submissions(State st, Api.Req r) {
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            Map<String, Object> t = st.trackers.get(r.m[1]);
            if (t != null && t.get("submissions") != null && "0".equals(r.query.getOrDefault("offset", "0")))
                for (Object s : (List<Object>) t.get("submissions")) {
                    Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) s);
                    row.put("mlink", st.baseUrl() + "/user/v2/tracker/data?id=" + r.m[1] + "&entry_id=" + row.get("id"));
                    list.add(row);
                }
        }
        return Api.ok(Json.obj("submissions", list));
    }

    /** One section, "my_courses", holding every course (of the team, when team is not null) in its list form (no description, no chapters). */
    private static Api.Resp myLearning(State st, String team) {
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            for (Map<String, Object> c : st.courses.values()) {
                if (team != null && !team.equals(c.get("team_id"))) continue;
                Map<String, Object> row = new LinkedHashMap<>(c);
                row.remove("description");
                row.remove("chapters");
                list.add(row);
            }
        }
        Map<String, Object> section = Json.obj("key_name", "my_courses", "name", "My courses", "count", list.size(), "courses", list);
        List<Object> sections = new ArrayList<>(List.of(section));
        List<Object> pinned = new ArrayList<>();
        for (Object c : list) if (Boolean.TRUE.equals(Json.get(c, "is_pinned"))) pinned.add(c);
        if (team == null && !pinned.isEmpty())
            sections.add(0, Json.obj("key_name", "my_pinned_courses", "name", "Pinned", "count", pinned.size(), "courses", pinned));
        return Api.ok(Json.obj("sections", sections, "assigned_count", list.size(), "ongoing_count", 0, "completed_count", 0));
    }

    private static Api.Resp course(State st, String id) {
        synchronized (st) {
            Map<String, Object> c = st.courses.get(id);
            if (c == null) return Api.error(404, "NOT_FOUND", "No such course");
            return Api.ok(Json.obj("course", c));
        }
    }

    /** filter=pinned: the pinned ones; conversation_id: a team's; pages after the first are empty. */
    private static Api.Resp trackers(State st, Api.Req r) {
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            if (!"1".equals(r.query.getOrDefault("page", "1")))
                return Api.ok(Json.obj("trackers", list));
            String team = r.query.get("conversation_id");
            boolean pinned = "pinned".equals(r.query.get("filter"));
            for (Map<String, Object> t : st.trackers.values()) {
                if (team != null && !team.equals(t.get("conversation_id"))) continue;
                if (pinned && !Boolean.TRUE.equals(t.get("is_pinned"))) continue;
                Map<String, Object> row = new LinkedHashMap<>(t);
                row.put("mlink", st.baseUrl() + "/mobile/v2/trackers/" + t.get("id"));
                list.add(row);
            }
        }
        return Api.ok(Json.obj("trackers", list));
    }

    @SuppressWarnings("unchecked")
    private static Api.Resp libraries(State st) {
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            for (Map<String, Object> l : st.libraries.values()) {
                Map<String, Object> row = new LinkedHashMap<>(l);
                List<Object> cats = new ArrayList<>();
                for (Object c : (List<Object>) l.get("categories"))
                    cats.add(Json.obj("id", Json.get(c, "id"), "name", Json.get(c, "name")));
                row.put("categories", cats);
                list.add(row);
            }
        }
        return Api.ok(Json.obj("libraries", list));
    }

    /** A category's items from offset 0; a later offset gets none. */
    @SuppressWarnings("unchecked")
    private static Api.Resp libraryItems(State st, Api.Req r) {
        List<Object> list = new ArrayList<>();
        synchronized (st) {
            Map<String, Object> l = st.libraries.get(r.m[1]);
            if (l != null && "0".equals(r.query.getOrDefault("offset", "0")))
                for (Object c : (List<Object>) l.get("categories"))
                    if (r.m[2].equals(Json.get(c, "id"))) list.addAll((List<Object>) Json.get(c, "items"));
        }
        return Api.ok(Json.obj("library_items", list));
    }
}
