/*
 * Backend stand-in, team lists (issue 18): the lists of teams the groups, departments and projects screens
 * ask for (RequestUtility sendGroupsRequest 24: GET teams.json, my teams; sendAllGroupsRequest 24 /
 * sendAllGroupsRequestNew 519: GET teams/get_all_teams.json?conv_sub_type=groups|depts|projects&..., all
 * teams of a kind). The teams come under data.teams (TeamBaseView casts it to a list of Project), each a
 * conversation in State.convJson's keys with team_type the kind (1 project, 2 group, 3 department, as
 * MATeamsCache sorts them) and is_my_group whether I am a member (Project.isMyGroup).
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
}
