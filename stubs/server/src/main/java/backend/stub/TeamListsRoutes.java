/*
 * Backend stand-in: the lists of teams the groups, departments and projects screens
 * ask for (RequestUtility sendGroupsRequest 24: GET teams.json, my teams; sendAllGroupsRequest 24 /
 * sendAllGroupsRequestNew 519: GET teams/get_all_teams.json?conv_sub_type=groups|depts|projects&..., all
 * teams of a kind). The teams come under data.teams (TeamBaseView casts it to a list of Project), each a
 * conversation in State.convJson's keys with team_type the kind (1 project, 2 group, 3 department, as
 * MATeamsCache sorts them) and is_my_group whether I am a member (Project.isMyGroup). Also a page of a team's
 * members (sendTeamMembersRequest 112: GET groups|projects|departments/{id}/members.json?limit=..&offset=..),
 * data.members in State.memberJson's keys, with "error_code" "200" at the top, which ProjectMembersScreen checks.
 * Also a team's kind, module switches and landing page in its details (Api.teamDetails calls details; 121) and a team's wall
 * (the sendTeamWall... requests 400/401/402/498/590/591) from the feeds posted to it (State.teamFeeds).
 */
package backend.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TeamListsRoutes {

    private TeamListsRoutes() {
    }

    static void register(Api api, State st) {
        api.add("GET", "/api/teams\\.json", true, r -> list(st, r, null));
        api.add("GET", "/api/teams/get_all_teams\\.json", true, r -> list(st, r, r.query.getOrDefault("conv_sub_type", "")));
        api.add("GET", "/api/(?:groups|projects|departments)/([^/]+)/members\\.json", true, r -> members(st, r, r.m[1]));
        api.add("GET", "/api/(?:groups|projects|departments)/([^/]+)/wall(?:/(pinned|mentions|my_feeds|unread))?\\.json", true, r -> wall(st, r));
    }

    /**
     * A team's details (sendTeamDetailsRequest 121, Api.teamDetails' answer d): the team's kind (team_type as in
     * the lists) and, in the keys JsonDecoder.toTeamDetails reads, whether I am a member (IE) and its module
     * switches: every module on here (tasks ITE, files IFE, members, chat, posts, wikis, pages, ideas, calendar) but
     * those its admin turned off (State.teamModulesOff), and its landing page (landing_page) where its admin set one.
     */
    static void details(State st, State.Conv c, int me, Map<String, Object> d) {
        Integer kind = st.teamKinds.get(c.id);
        if (kind != null) d.put("team_type", kind);
        d.put("IE", c.members.containsKey(me) ? "Y" : "N");
        d.put("IZ", "N");
        d.put("ITE", "Y");
        d.put("IFE", "Y");
        for (String module : new String[] {"wall", "member", "chat", "post", "wiki", "page", "idea", "calendar"})
            d.put("is_" + module + "_enabled", st.teamModulesOff.getOrDefault(c.id, Set.of()).contains(module) ? "N" : "Y");
        if (st.teamLandingPages.containsKey(c.id)) d.put("landing_page", st.teamLandingPages.get(c.id));
    }

    /**
     * A team's wall (sendTeamWallPrimaryStatusTypeRequest 400 / Secondary 401: wall.json?feed_status_type=P|S;
     * Mention 402, Pinned 498, MyFeeds 590, Unread 591: wall/mentions|pinned|my_feeds|unread.json; ?offset=N a
     * later page): the feeds posted to the team (State.teamFeeds), newest first, under data.feeds in
     * FeedRoutes.feedJson's keys, as the other feed lists. All are primary and unread here; pinned and mentions
     * hold none; my feeds are mine.
     */
    private static Api.Resp wall(State st, Api.Req r) {
        synchronized (st) {
            State.Conv c = st.conv(r.m[1]);
            if (c == null || !c.members.containsKey(r.me.id)) return Api.error(200, "NOT_MEMBER", "You are not a member of this team.");
            String view = r.m.length > 2 && r.m[2] != null ? r.m[2] : "";
            List<Object> out = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, String> e : st.teamFeeds.entrySet()) if (e.getValue().equals(c.id)) ids.add(e.getKey());
            int offset = r.query.containsKey("offset") ? Integer.parseInt(r.query.get("offset")) : 0;
            for (int k = ids.size() - 1 - offset; k >= 0; k--) {
                State.FeedPost f = st.feeds.get(ids.get(k));
                if (f == null || "S".equals(r.query.get("feed_status_type")) || view.equals("pinned") || view.equals("mentions")
                        || (view.equals("my_feeds") && f.from != r.me.id)) continue;
                out.add(FeedRoutes.feedJson(st, f, r.me.id));
            }
            return Api.ok(Json.obj("feeds", out));
        }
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
