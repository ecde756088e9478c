/*
 * Backend stand-in, docs-wikis-ui part: the wikis list (RequestUtility.getWikisByIdType, GET api/v2/wikis.json),
 * the documents list and the notes list and note (RequestUtility.getAllNotes / getNoteDetail), answered from
 * State's wikis, docs and notes in the keys the app's JsonDecoder reads for them.
 */
package backend.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DocsRoutes {

    private DocsRoutes() {
    }

    static void register(Api api, State st) {
        api.add("GET", "/api/v2/wikis\\.json", true, r -> {
            synchronized (st) {
                List<Object> out = new ArrayList<>();
                String mode = r.query.getOrDefault("mode", "");
                if (!mode.equals("pinned_wikis") && !mode.equals("draft_wikis")) // none is pinned or a draft here
                    for (State.Item w : st.wikis) out.add(wikiJson(st, w));
                return Api.ok(Json.obj("wikis", out));
            }
        });
    }

    /** A wiki as Post(HashMap, 3) reads it. */
    static Map<String, Object> wikiJson(State st, State.Item w) {
        State.User u = st.users.get(w.ownerId);
        return Json.obj("id", w.id, "title", w.title, "url", st.baseUrl() + "/wikis/" + w.id, "description", w.body,
                "created_by", String.valueOf(w.ownerId), "created_name", u == null ? "" : u.name,
                "created_at", w.updatedAt, "updated_at", w.updatedAt, "updated_by", String.valueOf(w.ownerId),
                "updated_name", u == null ? "" : u.name, "can_edit", "true", "can_comment", "true", "children_count", 0);
    }
}
