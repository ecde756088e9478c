/*
 * Backend stand-in: the task lists the task screens ask for (RequestUtility
 * sendAdvancedProjectTaskRequest / sendAdvancedTaskRequest / searchAdvancedTaskRequest: GET
 * [projects/{team}/]tasks/new_index.json?filter=..&limit=..&page=..[&query=..]), the create request of
 * AdvancedTaskDetails (sendCreateTaskRequest, 103: POST tasks.json, JsonEncoder's "task" keys) and one task
 * (getAdvancedTaskRequest, 107: GET tasks/{id}.json). A task is answered with the keys
 * TaskCache.cacheAdvancedTask reads, under data.task.
 */
package backend.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TasksRoutes {

    private TasksRoutes() {
    }

    static void register(Api api, State st) {
        api.add("GET", "/api/projects/([^/]+)/tasks/new_index\\.json", true, r -> list(st, r, r.m[1]));
        api.add("GET", "/api/tasks/new_index\\.json", true, r -> list(st, r, null));
        api.add("POST", "/api/tasks\\.json", true, r -> create(st, r));
        api.add("GET", "/api/tasks/([^/]+)\\.json", true, r -> one(st, r.m[1]));
    }

    /** One page of a team's tasks (or of the tasks assigned to me) in the bucket the filter names. */
    private static Api.Resp list(State st, Api.Req r, String team) {
        synchronized (st) {
            if (team != null && (st.conv(team) == null || !st.conv(team).members.containsKey(r.me.id)))
                return Api.error(200, "NOT_MEMBER", "You are not a member of this team.");
            String filter = r.query.getOrDefault("filter", "Pending_Tasks");
            String query = r.query.getOrDefault("query", "").toLowerCase();
            int limit = num(r.query.get("limit"), 20), page = Math.max(1, num(r.query.get("page"), 1));
            List<Object> out = new ArrayList<>();
            List<State.Task> all = new ArrayList<>();
            for (State.Task t : st.tasks) {
                boolean mine = team == null ? t.assigneeId == r.me.id : team.equals(t.convId);
                boolean inBucket = "Tasks_as_creator".equalsIgnoreCase(filter)
                        ? t.creatorId == r.me.id && t.assigneeId != r.me.id : filter.equalsIgnoreCase(t.bucket);
                if (mine && inBucket && t.name.toLowerCase().contains(query)) all.add(t);
            }
            for (int k = (page - 1) * limit; k < all.size() && k < page * limit; k++) out.add(json(st, all.get(k)));
            return Api.ok(Json.obj("task", out));
        }
    }

    private static Api.Resp create(State st, Api.Req r) {
        String name = r.f("task", "name");
        if (name == null || name.isBlank()) return Api.error(200, "INVALID", "Name can't be blank");
        synchronized (st) {
            String team = r.f("task", "project_id");
            if (team != null && !team.isBlank() && (st.conv(team) == null || !st.conv(team).members.containsKey(r.me.id)))
                return Api.error(200, "NOT_MEMBER", "You are not a member of this team.");
            State.Task t = st.addTask(team == null || team.isBlank() ? null : team.trim(), r.me.id, name);
            if (r.f("task", "notes") != null) t.notes = r.f("task", "notes");
            if (r.f("task", "due") != null) t.due = r.f("task", "due");
            if (r.f("task", "due_on") != null) t.dueOn = r.f("task", "due_on");
            Map<String, Object> d = Json.obj("task", json(st, t));
            d.put("transaction_id", r.f("transaction_id"));
            return Api.ok(d);
        }
    }

    private static Api.Resp one(State st, String id) {
        synchronized (st) {
            for (State.Task t : st.tasks)
                if (t.id.equals(id)) return Api.ok(Json.obj("task", json(st, t)));
            return Api.error(200, "NOT_FOUND", "No such task");
        }
    }

    /** A task with the keys TaskCache.cacheAdvancedTask reads (strings where it casts to String; due_on in epoch seconds). */
    static Map<String, Object> json(State st, State.Task t) {
        State.Conv c = t.convId == null ? null : st.conv(t.convId);
        State.User creator = st.users.get(t.creatorId), assignee = st.users.get(t.assigneeId);
        String dueOn = t.dueOn.matches("\\d+") ? t.dueOn : String.valueOf(t.createdAt / 1000);
        Map<String, Object> m = Json.obj("id", t.id, "name", t.name, "notes", t.notes,
                "visibility", c == null ? "private" : "public", "due", t.due, "due_on", dueOn, "status", t.status,
                "bucket", t.bucket, "assigned_to", String.valueOf(t.assigneeId), "creator_id", String.valueOf(t.creatorId),
                "assigned_to_name", assignee != null ? assignee.name : "", "creator_name", creator != null ? creator.name : "",
                "task_property_priority_id", "", "project_position", String.valueOf(st.tasks.indexOf(t)),
                "profile_position", String.valueOf(st.tasks.indexOf(t)),
                "created_at", String.valueOf(t.createdAt / 1000), "updated_at", String.valueOf(t.createdAt / 1000),
                "next_actions", Json.obj("action", List.of("Start", "Complete")));
        if (c != null) {
            m.put("project_id", c.id);
            m.put("conversation_name", c.name);
        }
        return m;
    }

    private static int num(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
