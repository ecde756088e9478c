/*
 * Backend stand-in, team lists (issue 18): the lists of teams the groups, departments and projects screens
 * ask for (RequestUtility sendGroupsRequest 24: GET teams.json, my teams; sendAllGroupsRequest 24 /
 * sendAllGroupsRequestNew 519: GET teams/get_all_teams.json?conv_sub_type=groups|depts|projects&..., all
 * teams of a kind). The teams come under data.teams (TeamBaseView casts it to a list of Project), each a
 * conversation in State.convJson's keys with team_type the kind (1 project, 2 group, 3 department, as
 * MATeamsCache sorts them) and is_my_group whether I am a member (Project.isMyGroup). Also a page of a team's
 * members (sendTeamMembersRequest 112: GET groups|projects|departments/{id}/members.json?limit=..&offset=..),
 * data.members in State.memberJson's keys, with "error_code" "200" at the top, which ProjectMembersScreen checks.
 */
package backend.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TeamListsRoutes {

    private TeamListsRoutes() {
    }

    static void register(Api api, State st) {
        api.add("GET", "/api/teams\\.json", true, r -> list(st, r, null));
        api.add("GET", "/api/teams/get_all_teams\\.json", true, r -> list(st, r, r.query.getOrDefault("conv_sub_type", "")));
        api.add("GET", "/api/(?:groups|projects|departments)/([^/]+)/members\\.json", true, r -> members(st, r, r.m[1]));
    }

    /** My teams (kind null) or all teams of a kind ("groups", "depts", "projects"). */
    private static Api.Resp list(State st, Api.Req r, String kind) {
        int wanted = kind == null ? 0 : "groups".equalsIgnoreCase(kind) ? 2 : "depts".equalsIgnoreCase(kind) ? 3 : "projects".equalsIgnoreCase(kind) ? 1 : -1;
        synchronized (st) {
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : st.teamKinds.entrySet()) {
                State.Conv c = st.conv(e.getKey());
                if (c == null) continue;
                boolean mine = c.members.containsKey(r.me.id);
                if (wanted == 0 ? !mine : e.getValue() != wanted) continue;
                Map<String, Object> team = st.convJson(c, r.me.id);
                team.put("team_type", e.getValue());
                team.put("is_my_group", mine);
                out.add(team);
            }
            return Api.ok(Json.obj("teams", out));
        }
    }

    private static Api.Resp members(State st, Api.Req r, String team) {
        synchronized (st) {
            State.Conv c = st.conv(team);
            if (c == null || !c.members.containsKey(r.me.id)) return Api.error(200, "NOT_MEMBER", "You are not a member of this team.");
            int offset = 0, limit = 500;
            try {
                offset = Integer.parseInt(r.query.getOrDefault("offset", "0"));
                limit = Integer.parseInt(r.query.getOrDefault("limit", "500"));
            } catch (NumberFormatException ignored) {
            }
            List<Object> out = new ArrayList<>();
            int k = 0;
            for (Integer id : c.members.keySet())
                if (k++ >= offset && out.size() < limit) out.add(st.memberJson(st.users.get(id), c));
            return Api.Resp.json(Json.obj("error_code", "200", "data", Json.obj("members", out)));
        }
    }
}
