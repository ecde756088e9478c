/*
 * Backend stand-in: the requests of the to-do screens (RequestUtility getPendingTodoList
 * 162: GET todos/pending.json; addToDo 163: POST todos.json, JsonEncoder's todo.description and
 * todo.priority; markAsCompleteTodo 164: GET todos/{id}/mark_completed.json; unmarkAsCompleteTodo 165: GET
 * todos/{id}/undo_complete.json; getCompletedTodoList 169: GET todos/completed.json; ToDoListActivity's
 * clear 171: GET todos/clear_completed.json; ToDoDetailsActivity's edit 172: PUT and delete 173: DELETE
 * todos/{id}.json;
 * getToDoShareUserRequest 452: GET todos/get_shared_to.json). The tree fixes no answer keys; those below
 * (read by JsonDecoder.buildToDos) are taken from the request keys and ToDoItem's field names:
 *   data.todo_sections: [{id, priority, priority_name, description, color, share_with, share_users,
 *                         is_enable, is_readonly, is_restrict}]            (162, 169)
 *   data.todos:         [{id, description (the title), priority, position, is_completed, last_active_at,
 *                         due_date, due_date_readable, due_date_color, category, status, is_clickable,
 *                         is_restrict}]                                      (162 pending, 169 completed)
 *   data.todo:          one to-do, as above                                   (163)
 *   data.users:         the users who share their to-dos with me             (452)
 * ToDoDetailsActivity reads "error_code" "200" at the top of the answer of a delete (173) or edit (172).
 */
package backend.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TodosRoutes {

    private TodosRoutes() {
    }

    /** The sections of ToDoItem.Priority (NORMAL, LOW, MEDIUM, HIGH), visible to their owner only (share_with "0"). */
    private static final String[][] SECTIONS = {{"0", "General", "#9e9e9e"}, {"1", "Low", "#4caf50"},
            {"2", "Medium", "#ff9800"}, {"3", "High", "#f44336"}};

    static void register(Api api, State st) {
        api.add("GET", "/api/todos/pending\\.json", true, r -> list(st, r, false));
        api.add("GET", "/api/todos/completed\\.json", true, r -> list(st, r, true));
        api.add("POST", "/api/todos\\.json", true, r -> create(st, r));
        api.add("GET", "/api/todos/([^/]+)/mark_completed\\.json", true, r -> complete(st, r, r.m[1], true));
        api.add("GET", "/api/todos/([^/]+)/undo_complete\\.json", true, r -> complete(st, r, r.m[1], false));
        api.add("GET", "/api/todos/clear_completed\\.json", true, r -> clear(st, r));
        api.add("GET", "/api/todos/get_shared_to\\.json", true, r -> Api.ok(Json.obj("users", new ArrayList<>())));
        api.add("DELETE", "/api/todos/([^/]+)\\.json", true, r -> delete(st, r, r.m[1]));
        // the edit (172) goes as a PUT without a body (JsonEncoder has no case for it): only acknowledged
        api.add("PUT", "/api/todos/([^/]+)\\.json", true, r -> Api.Resp.json(Json.obj("error_code", "200", "data", Json.obj())));
    }

    private static Api.Resp list(State st, Api.Req r, boolean completed) {
        synchronized (st) {
            List<Object> out = new ArrayList<>();
            for (State.ToDo t : st.todos)
                if (t.ownerId == r.me.id && t.completed == completed) out.add(json(t));
            List<Object> sections = new ArrayList<>();
            for (String[] s : SECTIONS)
                sections.add(Json.obj("id", s[0], "priority", s[0], "priority_name", s[1], "description", "", "color", s[2],
                        "share_with", "0", "share_users", new ArrayList<>(), "is_enable", "true", "is_readonly", "false", "is_restrict", "false"));
            return Api.ok(Json.obj("todo_sections", sections, "todos", out));
        }
    }

    private static Api.Resp create(State st, Api.Req r) {
        String title = r.f("todo", "description");
        if (title == null || title.isBlank()) return Api.error(200, "INVALID", "Description can't be blank");
        synchronized (st) {
            int priority = 0;
            try {
                priority = Integer.parseInt(String.valueOf(r.f("todo", "priority")).trim());
            } catch (NumberFormatException ignored) {
            }
            return Api.ok(Json.obj("todo", json(st.addToDo(r.me.id, title, priority))));
        }
    }

    private static Api.Resp complete(State st, Api.Req r, String id, boolean done) {
        synchronized (st) {
            State.ToDo t = mine(st, r, id);
            if (t == null) return Api.error(200, "NOT_FOUND", "No such to-do");
            t.completed = done;
            t.lastActiveAt = System.currentTimeMillis();
            return Api.ok(Json.obj("todo", json(t)));
        }
    }

    private static Api.Resp clear(State st, Api.Req r) {
        synchronized (st) {
            st.todos.removeIf(t -> t.ownerId == r.me.id && t.completed);
            return Api.ok(Json.obj());
        }
    }

    private static Api.Resp delete(State st, Api.Req r, String id) {
        synchronized (st) {
            State.ToDo t = mine(st, r, id);
            if (t == null) return Api.error(200, "NOT_FOUND", "No such to-do");
            st.todos.remove(t);
            Map<String, Object> answer = Json.obj("error_code", "200", "data", Json.obj());
            return Api.Resp.json(answer);
        }
    }

    private static State.ToDo mine(State st, Api.Req r, String id) {
        for (State.ToDo t : st.todos)
            if (t.id.equals(id) && t.ownerId == r.me.id) return t;
        return null;
    }

    static Map<String, Object> json(State.ToDo t) {
        return Json.obj("id", t.id, "description", t.title, "priority", String.valueOf(t.priority), "position", String.valueOf(t.position),
                "is_completed", String.valueOf(t.completed), "last_active_at", String.valueOf(t.lastActiveAt), "due_date", "0",
                "due_date_readable", "", "due_date_color", "", "category", "", "status", "", "is_clickable", "false", "is_restrict", "false");
    }
}
