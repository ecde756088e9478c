/*
 * Backend stand-in: the wikis list (RequestUtility.getWikisByIdType, GET api/v2/wikis.json), a team's
 * wikis (getProjectPostsOrWikis, GET api/wikis.json),
 * the documents list and a document's comments, the notes list, a note and a new note (RequestUtility.getAllNotes /
 * getNoteDetail / sendNoteCURD), the posts list and a team's posts, answered from State's wikis, docs, docComments,
 * notes and posts in the keys the app's JsonDecoder reads for them; and the pages the web views load: a wiki's (wikis/{id}, its "url") and a note's.
 */
package backend.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DocsRoutes {

    private DocsRoutes() {
    }

    static void register(Api api, State st) {
        registerPosts(api, st);
        registerTeamPosts(api, st);
        api.add("GET", "/api/v2/wikis\\.json", true, r -> {
            synchronized (st) {
                List<Object> out = new ArrayList<>();
                String mode = r.query.getOrDefault("mode", "");
                String team = r.query.getOrDefault("project_id", ""); // a team's wikis: those whose folderId is the team
                if (!mode.equals("pinned_wikis") && !mode.equals("draft_wikis")) // none is pinned or a draft here
                    for (State.Item w : st.wikis)
                        if (w.folderId.equals(team) && (!mode.equals("my_wikis") || w.ownerId == r.me.id)) out.add(wikiJson(st, w));
                return Api.ok(Json.obj("wikis", out));
            }
        });
        // a new wiki (sendCreateWikiRequest 537: POST wikis.json, ms_request.wiki with title, description and
        // conversation_id, its team's id or ""): listed with the wikis (a team's under its team); answered as one wiki is
        api.add("POST", "/api/wikis\\.json", true, r -> {
            String title = r.f("wiki", "title"), team = r.f("wiki", "conversation_id");
            if (title == null || title.isBlank()) return Api.formError("INVALID_WIKI", "Please give the wiki a title.", null);
            synchronized (st) {
                State.Item w = st.addItem(st.wikis, r.me.id, title, r.f("wiki", "description"));
                w.folderId = team == null ? "" : team;
                return Api.ok(Json.obj("wiki", wikiJson(st, w)));
            }
        });
        // a team's wikis (RequestUtility.getProjectPostsOrWikis 175/181: wikis.json?conversation_id=, PostViewOld's
        // team Wikis), those whose folderId is the team, newest first, a page of them under "wikis"
        api.add("GET", "/api/wikis\\.json", true, r -> {
            synchronized (st) {
                List<Object> out = new ArrayList<>();
                for (State.Item w : teamPage(r, st.wikis)) out.add(wikiJson(st, w));
                return Api.ok(Json.obj("wikis", out));
            }
        });
        // a folder's documents (RequestUtility.sendFolderDocRequest, request 278)
        api.add("GET", "/api/folders/([^/]+)/files\\.json", true, r -> {
            synchronized (st) {
                List<Object> out = new ArrayList<>();
                for (State.Item d : st.docs) if (d.folderId.equals(r.m[1])) out.add(fileJson(st, d));
                return Api.ok(Json.obj("folders", new ArrayList<>(), "files", out, "ServerFileSize", out.size()));
            }
        });
        // a document's comments (RequestUtility.getDocumentComments, request 370): a page of them, oldest first
        api.add("GET", "/api/files/([^/]+)/comments\\.json", true, r -> {
            synchronized (st) {
                List<State.FeedComment> all = st.docComments.getOrDefault(r.m[1], new ArrayList<>());
                int limit = Integer.parseInt(r.query.getOrDefault("limit", "20")), page = Integer.parseInt(r.query.getOrDefault("page", "1"));
                List<Object> out = new ArrayList<>();
                for (int i = (page - 1) * limit; i < all.size() && out.size() < limit; i++) out.add(FeedRoutes.commentJson(st, all.get(i)));
                return Api.Resp.json(Json.obj("data", Json.obj("comments", out, "total_count", all.size()), "error_code", "200"));
            }
        });
        // notes: the lists (getAllNotes 528, getMyNotes 529), one note (getNoteDetail 532) and its page (NotesDetailsViewKt's web view)
        api.add("GET", "/api/v2/notes\\.json", true, r -> {
            synchronized (st) {
                List<Object> out = new ArrayList<>();
                boolean mine = "Created By Me".equals(r.query.get("note_filter"));
                for (State.Item n : st.notes) if (!mine || n.ownerId == r.me.id) out.add(noteJson(st, n, r.me));
                return Api.ok(Json.obj("notes", "1".equals(r.query.getOrDefault("page", "1")) ? out : new ArrayList<>()));
            }
        });
        // a new note of the caller's (538: ms_request.note.title), empty; answered as one note is
        api.add("POST", "/api/v2/notes\\.json", true, r -> {
            String title = r.f("note", "title");
            if (title == null || title.isEmpty()) return Api.error(422, "INVALID", "The note needs a title");
            synchronized (st) {
                return Api.ok(Json.obj("note", noteJson(st, st.addItem(st.notes, r.me.id, title, ""), r.me)));
            }
        });
        api.add("GET", "/api/v2/notes/([^/]+)\\.json", true, r -> {
            synchronized (st) {
                for (State.Item n : st.notes) if (n.id.equals(r.m[1])) return Api.ok(Json.obj("note", noteJson(st, n, r.me)));
                return Api.error(404, "NOT_FOUND", "No such note");
            }
        });
        // a wiki's page (its "url" above; NewReaderPostDetailActivity's web view, also for a /mlink/wiki/ link)
        api.add("GET", "/wikis/([^/?]+)", true, r -> {
            synchronized (st) {
                for (State.Item w : st.wikis)
                    if (w.id.equals(r.m[1]))
                        return Api.Resp.html("<html><head><title>" + w.title + "</title></head><body><h1>" + w.title + "</h1>" + w.body + "</body></html>");
                return Api.error(404, "NOT_FOUND", "No such wiki");
            }
        });
        api.add("GET", "/mobile/notes/([^/?]+)", true, r -> {
            synchronized (st) {
                for (State.Item n : st.notes)
                    if (n.id.equals(r.m[1])) return Api.Resp.html("<html><body><h1>" + n.title + "</h1>" + n.body + "</body></html>");
                return Api.error(404, "NOT_FOUND", "No such note");
            }
        });
    }

    /** The posts list (RequestUtility.sendAllPostRequest: 486 from offset 0, 487 later pages), newest first, ten a page. */
    static void registerPosts(Api api, State st) {
        api.add("GET", "/api/posts/get_all_posts\\.json", true, r -> {
            synchronized (st) {
                List<Object> out = new ArrayList<>();
                int offset = Integer.parseInt(r.query.getOrDefault("offset", "0"));
                for (int i = st.posts.size() - 1 - offset; i >= 0 && out.size() < 10; i--) out.add(postJson(st, st.posts.get(i)));
                return Api.ok(Json.obj("FEED_LIST", out));
            }
        });
    }

    /** A page (page, limit) of the items whose folderId is the team (conversation_id), newest first. */
    private static List<State.Item> teamPage(Api.Req r, List<State.Item> all) {
        String team = r.query.getOrDefault("conversation_id", "");
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "20")), page = Integer.parseInt(r.query.getOrDefault("page", "1"));
        List<State.Item> mine = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).folderId.equals(team)) mine.add(all.get(i));
        return mine.subList(Math.min(mine.size(), (page - 1) * limit), Math.min(mine.size(), page * limit));
    }

    /** A team's posts (RequestUtility.getProjectPostsOrWikis 176/182: posts.json?conversation_id=), those whose folderId is the team, newest first. */
    static void registerTeamPosts(Api api, State st) {
        api.add("GET", "/api/posts\\.json", true, r -> {
            synchronized (st) {
                String team = r.query.getOrDefault("conversation_id", "");
                List<Object> out = new ArrayList<>();
                for (State.Item p : teamPage(r, st.posts)) {
                    State.User u = st.users.get(p.ownerId);
                    out.add(Json.obj("id", p.id, "title", p.title, "url", st.baseUrl() + "/posts/" + p.id, "description", p.body,
                            "created_by", String.valueOf(p.ownerId), "created_name", u == null ? "" : u.name,
                            "creator_id_profile_url", u == null ? "" : st.photo(u), "created_at", String.valueOf(p.updatedAt), "updated_at", String.valueOf(p.updatedAt),
                            "conversation_id", team, "can_edit", "true", "can_comment", "true", "like_count", "0", "comment_count", "0"));
                }
                return Api.ok(Json.obj("posts", out));
            }
        });
    }

    /** A post as Feed(HashMap) reads it (category P), with its title under "title" (the decoder's companyNewsHeader). */
    static Map<String, Object> postJson(State st, State.Item p) {
        State.User u = st.users.get(p.ownerId);
        return Json.obj("HI", p.id, "HT", "", "ME", u == null ? "" : u.name, "MX", p.body, "OI", p.folderId, "ON", "",
                "FD", String.valueOf(p.ownerId), "HO", "", "PF", "web", "SB", String.valueOf(p.updatedAt), "IZ", "N", "TE", "P",
                "FTG", "", "UU", u == null ? "" : st.photo(u), "WC", "0", "LC", "0", "ILC", "N", "CNT", "0",
                "MOBILE_URL", st.baseUrl() + "/posts/" + p.id, "title", p.title);
    }

    /** A wiki as Post(HashMap, 3) reads it. */
    static Map<String, Object> wikiJson(State st, State.Item w) {
        State.User u = st.users.get(w.ownerId);
        return Json.obj("id", w.id, "title", w.title, "url", st.baseUrl() + "/wikis/" + w.id, "description", w.body,
                "stripped_description", w.body.replaceAll("<[^>]*>", ""),
                "created_by", String.valueOf(w.ownerId), "created_name", u == null ? "" : u.name,
                "created_at", w.updatedAt, "updated_at", w.updatedAt, "updated_by", String.valueOf(w.ownerId),
                "updated_name", u == null ? "" : u.name, "can_edit", "true", "can_comment", "true", "children_count", 0);
    }

    /** A document as MFile(HashMap) reads it (short keys); its contents are an upload the /media route serves. */
    static Map<String, Object> fileJson(State st, State.Item d) {
        if (d.uploadId == null) d.uploadId = st.addUpload(d.ownerId, d.title, "text/plain", d.body.getBytes(StandardCharsets.UTF_8)).id;
        State.Upload u = st.uploads.get(d.uploadId);
        State.User by = st.users.get(d.ownerId);
        String name = by == null ? "" : by.name;
        return Json.obj("IN", d.id, "FQ", d.title, "MX", "", "AU", st.uploadUrl(u), "SL", "", "SB", String.valueOf(d.updatedAt),
                "SZ", String.valueOf(u.data.length), "OU", "0", "FD", String.valueOf(d.ownerId), "CT", u.contentType, "UB", name,
                "VN", "1", "LUB", name, "IF", "N", "IC", "N", "CE", "Y", "DK", "", "FOT", "");
    }

    /** A note as the app's JsonDecoder.toNote reads it. */
    static Map<String, Object> noteJson(State st, State.Item n, State.User viewer) {
        State.User by = st.users.get(n.ownerId);
        return Json.obj("id", n.id, "title", n.title, "pinned", false, "mlink", st.baseUrl() + "/mobile/notes/" + n.id,
                "updated_at", String.valueOf(n.updatedAt), "last_updated_by_user_id", String.valueOf(n.ownerId),
                "last_updated_by_user_name", by == null ? "" : by.name, "user_role", viewer != null && viewer.id == n.ownerId ? "owner" : "viewer",
                "is_share", false, "shareable_type", "", "isckeditorcollab", false);
    }
}
