/*
 * Backend stand-in: post a feed (and a written post, sendWritePostRequest 340), the feed lists, one feed's details, comment on a
 * feed and react to it, as RequestUtility builds them (sendFeedRequest type 200, sendFeedRequest /
 * sendPrimaryFeedRequest / sendPrimaryUnreadFeedRequest types 2 / 304 / 305 / 309 / 310, sendGetFeedDetailsRequest 136, sendFeedCommentRequest 8,
 * sendLikeFeedRequest 6, sendMarkFeedAsReadRequest 63) with JsonEncoder's bodies ({"ms_request":{"feed":{...}}} / {"comment":{...}}).
 * A feed is answered in the keys the app's feed decoder hands to Feed(HashMap) and Comment(HashMap)
 * (HI id, MX text, ME / FD sender, SB time, TE category, LC / ILC likes, COMMENT_LIST with NI ids, in the user's
 * comment order: save_comment_order.json's, newest first unless saved otherwise), plus isPrimary, which PushHandler
 * reads for the primary tab. A new team feed is pushed to the team's members (Push.teamFeed).
 */
package backend.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FeedRoutes {

    private FeedRoutes() {}

    static void register(Api api, State st) {
        api.add("POST", "/api/feeds\\.json", true, r -> Json.get(r.json, "ms_request", "post") != null ? writePost(r, st) : post(r, st));
        api.add("GET", "/api/feeds\\.json", true, r -> list(r, st));
        api.add("GET", "/api/feeds/whats_new\\.json", true, r -> { // the primary tab's unread filter: all are unread here
            synchronized (st) { st.whatsNewFeedsAsked++; }
            return list(r, st);
        });
        api.add("POST", "/api/v2/feeds/save_settings\\.json", true, r -> saveSettings(r, st));
        api.add("PUT", "/api/v2/feeds/save_comment_order\\.json", true, r -> saveCommentOrder(r, st));
        api.add("PUT", "/api/v2/feeds/save_unread_feed_appearence\\.json", true, r -> saveUnreadFeedAppearance(r, st));
        api.add("GET", "/api/feeds/watched\\.json", true, r -> watched(r, st));
        api.add("GET", "/api/feeds/search\\.json", true, r -> search(r, st));
        api.add("GET", "/api/feeds/mark_as_read\\.json", true, r -> markRead(r, st));
        api.add("GET", "/api/feeds/(\\d+)/likes\\.json", true, r -> likers(r, st));
        api.add("GET", "/api/feeds/(\\d+)/comments\\.json", true, r -> comments(r, st));
        api.add("GET", "/api/feeds/(\\d+)\\.json", true, r -> details(r, st));
        api.add("POST", "/api/feeds/(\\d+)/comments\\.json", true, r -> comment(r, st));
        api.add("POST", "/api/feeds/(\\d+)/like\\.json", true, r -> like(r, st));
        api.add("POST", "/api/feeds/poll\\.json", true, r -> createPoll(r, st));
        api.add("POST", "/api/feeds/(\\d+)/comment\\.json", true, r -> vote(r, st));
        api.add("DELETE", "/api/comments/(\\d+)\\.json", true, r -> deleteComment(r, st));
        // hashtags (HashTagsActivity / SelectedHashTagActivity)
        api.add("GET", "/api/hash_tags/feeds\\.json", true, r -> tagFeeds(r, st));
        api.add("GET", "/api/hash_tags/filter\\.json", true, r -> tagFilter(r, st));
        api.add("PUT", "/api/hash_tags/(\\d+)/follow\\.json", true, r -> follow(r, st, true));
        api.add("DELETE", "/api/hash_tags/(\\d+)/unfollow\\.json", true, r -> follow(r, st, false));
    }

    // ---- hashtags: RequestUtility.sendHashTagsRequest (609 first page, 610 more) asks
    // hash_tags/feeds.json?tag_id=ID&limit=20[&offset=N]; the app reads its "feeds" as the feed lists.
    // A tag is a #word of a posted feed; its id is its place (from 1) in the order tags first appear.
    // A tag is answered as {id, name, color, description, followers, is_followed, is_super} (JsonDecoder.toHashTag),
    // in "hash_tags" (filter) or, with a tag's feeds, "hash_tag".

    static List<String> tags(State st) {
        java.util.LinkedHashSet<String> out = new java.util.LinkedHashSet<>();
        for (State.FeedPost f : st.feeds.values()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("#(\\w+)").matcher(f.body);
            while (m.find()) out.add(m.group(1).toLowerCase());
        }
        return new ArrayList<>(out);
    }

    // RequestUtility.getHashTagCategories (614 first page, 615 more) asks hash_tags/filter.json: no type
    // the tags the user follows, type=S the super tags (none here), type=P the popular ones (all in use).
    private static Api.Resp tagFilter(Api.Req r, State st) {
        synchronized (st) {
            String type = r.query.getOrDefault("type", "");
            int offset = r.query.containsKey("offset") ? Integer.parseInt(r.query.get("offset")) : 0;
            java.util.Set<String> mine = st.followedTags.getOrDefault(r.me.id, java.util.Set.of());
            List<String> tags = tags(st);
            List<Object> out = new ArrayList<>();
            for (int k = 0; k < tags.size(); k++) {
                String t = tags.get(k);
                if (type.equals("S") || (!type.equals("P") && !mine.contains(t))) continue;
                out.add(tagJson(st, tags, k, r.me.id));
            }
            return Api.ok(Json.obj("hash_tags", out.subList(Math.min(offset, out.size()), out.size())));
        }
    }

    static Map<String, Object> tagJson(State st, List<String> tags, int k, int viewer) {
        String t = tags.get(k);
        int followers = 0;
        for (java.util.Set<String> s : st.followedTags.values()) if (s.contains(t)) followers++;
        return Json.obj("id", String.valueOf(k + 1), "name", t, "color", "1E88E5", "description", "",
                "followers", String.valueOf(followers), "is_followed",
                st.followedTags.getOrDefault(viewer, java.util.Set.of()).contains(t) ? "Y" : "N", "is_super", "N");
    }

    // sendFollowHashTag (612) / sendUnFollowHashTag (613): HashTagsActivity reads "success" and "message".
    private static Api.Resp follow(Api.Req r, State st, boolean on) {
        synchronized (st) {
            List<String> tags = tags(st);
            int k = Integer.parseInt(r.m[1]) - 1;
            if (k < 0 || k >= tags.size()) return Api.Resp.json(Json.obj("success", false, "message", "This hashtag is no longer available."));
            java.util.Set<String> mine = st.followedTags.computeIfAbsent(r.me.id, u -> new java.util.HashSet<>());
            if (on) mine.add(tags.get(k)); else mine.remove(tags.get(k));
            return Api.Resp.json(Json.obj("success", true, "message", on ? "You now follow #" + tags.get(k) + "." : "You no longer follow #" + tags.get(k) + "."));
        }
    }

    private static Api.Resp tagFeeds(Api.Req r, State st) {
        synchronized (st) {
            List<String> tags = tags(st);
            String id = r.query.getOrDefault("tag_id", "");
            int k = id.matches("\\d+") ? Integer.parseInt(id) - 1 : -1;
            String tag = k >= 0 && k < tags.size() ? tags.get(k) : null;
            List<Object> out = new ArrayList<>();
            List<State.FeedPost> all = new ArrayList<>(st.feeds.values());
            int offset = r.query.containsKey("offset") ? Integer.parseInt(r.query.get("offset")) : 0;
            int seen = 0;
            for (int j = all.size() - 1; j >= 0 && tag != null; j--) { // newest first
                if (!all.get(j).body.toLowerCase().matches("(?s).*#" + tag + "\\b.*")) continue;
                if (seen++ >= offset) out.add(feedJson(st, all.get(j), r.me.id));
            }
            return Api.ok(tag == null ? Json.obj("feeds", out) : Json.obj("feeds", out, "hash_tag", tagJson(st, tags, k, r.me.id)));
        }
    }

    // RequestUtility.saveFeedSetting (588): FeedSettingScreen's tabs, JsonEncoder's
    // {"feed":{"feed_tab_config":{"my_feeds":..,"primary":..,...},"feeds_tab_order":"A,B",..}}; kept per user.
    private static Api.Resp saveSettings(Api.Req r, State st) {
        synchronized (st) {
            Map<String, String> s = st.feedSettings.computeIfAbsent(r.me.id, u -> new java.util.HashMap<>());
            for (String k : new String[] {"my_feeds", "primary", "secondary", "unread", "mentions", "pinned", "activities"})
                if (r.f("feed", "feed_tab_config", k) != null) s.put(k, r.f("feed", "feed_tab_config", k));
            s.put("feeds_tab_order", r.f("feed", "feeds_tab_order"));
            s.put("enable_news_feed_filter", r.f("feed", "enable_news_feed_filter"));
            return Api.ok(Json.obj("message", "Settings saved."));
        }
    }

    // RequestUtility.saveCommentOrderConfiguration (586) PUTs v2/feeds/save_comment_order.json with JsonEncoder's
    // {"ms_request":{"feed":{"comments_order": "NTO" (newest first) or "OTN" (oldest first)}}}; kept per user, the
    // order a feed's comments are answered in (inOrder).
    private static Api.Resp saveCommentOrder(Api.Req r, State st) {
        synchronized (st) {
            st.feedSettings.computeIfAbsent(r.me.id, u -> new java.util.HashMap<>()).put("comments_order", r.f("feed", "comments_order"));
            return Api.ok(Json.obj("message", "Settings saved."));
        }
    }

    // RequestUtility.saveUnreadTabConfiguration (587) PUTs v2/feeds/save_unread_feed_appearence.json with JsonEncoder's
    // {"ms_request":{"feed":{"unread_feed_appearence": "ALL_PRIMARY_SECONDARY_FEEDS" or "ALL_PRIMARY_FEEDS"}}}; kept per user.
    private static Api.Resp saveUnreadFeedAppearance(Api.Req r, State st) {
        synchronized (st) {
            st.feedSettings.computeIfAbsent(r.me.id, u -> new java.util.HashMap<>()).put("unread_feed_appearence", r.f("feed", "unread_feed_appearence"));
            return Api.ok(Json.obj("message", "Settings saved."));
        }
    }

    /** A feed's comments in the viewer's saved order: oldest first for "OTN", else newest first ("NTO", the app's default). */
    static List<State.FeedComment> inOrder(State st, State.FeedPost f, int viewer) {
        List<State.FeedComment> out = new ArrayList<>(f.comments);
        if (!"OTN".equals(st.feedSettings.getOrDefault(viewer, Map.of()).get("comments_order"))) java.util.Collections.reverse(out);
        return out;
    }

    // RequestUtility.sendWatchedFeedRequest (43) feeds/watched.json: the feeds the user posted or commented on, newest first.
    private static Api.Resp watched(Api.Req r, State st) {
        synchronized (st) {
            List<Object> out = new ArrayList<>();
            List<State.FeedPost> all = new ArrayList<>(st.feeds.values());
            int offset = r.query.containsKey("offset") ? Integer.parseInt(r.query.get("offset")) : 0;
            int seen = 0;
            for (int k = all.size() - 1; k >= 0; k--)
                if (all.get(k).watchedBy.contains(r.me.id) && seen++ >= offset) out.add(feedJson(st, all.get(k), r.me.id));
            return Api.ok(Json.obj("feeds", out));
        }
    }

    // SearchFeedsList's search (339) feeds/search.json?query=Q&limit=10&page=P: data.FEED_LIST, the feeds whose text
    // holds the query (any case), newest first.
    private static Api.Resp search(Api.Req r, State st) {
        synchronized (st) {
            String q = r.query.getOrDefault("query", "").toLowerCase();
            int limit = Integer.parseInt(r.query.getOrDefault("limit", "10")), page = Integer.parseInt(r.query.getOrDefault("page", "1"));
            List<Object> found = new ArrayList<>();
            List<State.FeedPost> all = new ArrayList<>(st.feeds.values());
            for (int k = all.size() - 1; k >= 0; k--)
                if (!q.isEmpty() && all.get(k).body.toLowerCase().contains(q)) found.add(feedJson(st, all.get(k), r.me.id));
            int from = Math.min((page - 1) * limit, found.size());
            return Api.ok(Json.obj("FEED_LIST", found.subList(from, Math.min(from + limit, found.size()))));
        }
    }

    // RequestUtility.sendLikeMembersRequest (122) feeds/ID/likes.json[?type=T]: data.liked_list, the likers
    // (LikeMembersListView; the reactions pages read liked_list, superlike_list, ... by their names); a liker as
    // Cache.setLikeMembers reads one (id and presence_option_id as text). Likes here are all "Like".
    private static Api.Resp likers(Api.Req r, State st) {
        synchronized (st) {
            State.FeedPost f = st.feeds.get(r.m[1]);
            if (f == null) return Api.error(404, "FEED_NOT_FOUND", "This post is no longer available.");
            List<Object> out = new ArrayList<>();
            for (int id : f.likedBy) {
                State.User u = st.users.get(id);
                if (u != null) out.add(Json.obj("id", String.valueOf(u.id), "name", u.name, "photo", st.photo(u), "email", u.email,
                        "user_type", u.userType, "user_mention", u.mention, "human_mention", u.name, "presence_option_id", String.valueOf(u.presence)));
            }
            String type = r.query.getOrDefault("type", "");
            Map<String, Object> data = type.isEmpty() || type.equals("ALL") || type.equals("Like") ? Json.obj("liked_list", out) : Json.obj();
            return Api.Resp.json(Json.obj("error_code", "200", "data", data));
        }
    }

    // RequestUtility.sendOlderCommentsRequest (131) feeds/ID/comments.json: data.comments, in the user's order (inOrder),
    // and their count; PostCommentListView reads error_code 200.
    private static Api.Resp comments(Api.Req r, State st) {
        synchronized (st) {
            State.FeedPost f = st.feeds.get(r.m[1]);
            if (f == null) return Api.error(404, "FEED_NOT_FOUND", "This post is no longer available.");
            List<Object> out = new ArrayList<>();
            for (State.FeedComment c : inOrder(st, f, r.me.id)) out.add(commentJson(st, c));
            return Api.Resp.json(Json.obj("error_code", "200", "data", Json.obj("comments", out, "total_count", f.comments.size())));
        }
    }

    // RequestUtility.sendMarkFeedAsReadRequest (63) feeds/mark_as_read.json?feed_id=ID[,ID..] (a feed opened, or a
    // list's read ones): the feeds are read by the caller; the screens read only that it succeeded.
    private static Api.Resp markRead(Api.Req r, State st) {
        synchronized (st) {
            for (String id : r.query.getOrDefault("feed_id", "").split(",")) {
                State.FeedPost f = st.feeds.get(id.trim());
                if (f != null) f.readBy.add(r.me.id);
            }
            return Api.ok(Json.obj());
        }
    }

    private static Api.Resp post(Api.Req r, State st) {
        Api.Resp out;
        State.FeedPost f;
        synchronized (st) {
            if (r.json == null) return Api.formError("INVALID_REQUEST", "The request could not be read.", null); // a JSON server refuses a malformed body
            String body = r.f("feed", "body");
            if (body == null || body.isBlank()) return Api.formError("INVALID_FEED", "Please write something to post.", null);
            f = new State.FeedPost();
            f.id = String.valueOf(++st.lastFeedItemId);
            f.createdAt = System.currentTimeMillis();
            f.from = r.me.id;
            f.body = body;
            f.watchedBy.add(r.me.id);
            if (r.f("feed", "feed_type") != null && !r.f("feed", "feed_type").isEmpty()) f.feedType = r.f("feed", "feed_type");
            f.attachments.addAll(Json.strList(r.json, "ms_request", "feed", "attachments")); // the ids of its uploads
            st.feeds.put(f.id, f);
            toTeam(r, st, f);
            out = Api.ok(Json.obj("feed", feedJson(st, f, r.me.id)));
        }
        st.push.teamFeed(f.id); // a team's feed: to its members
        return out;
    }

    /**
     * A feed posted to a team (sendTeamRequest 201 / sendQuestionFeedRequest 68: feed_type "project", group_id the
     * team's id, or ids joined by commas) is on the team's wall (State.teamFeeds, which TeamListsRoutes.wall lists);
     * once posted it is pushed to the team's members (Push.teamFeed), as a team's poll and written post are.
     */
    static void toTeam(Api.Req r, State st, State.FeedPost f) {
        String team = r.f("feed", "group_id");
        if ("project".equals(r.f("feed", "feed_type")) && team != null && !team.isEmpty()) st.teamFeeds.put(f.id, team.split(",")[0]);
    }

    private static Api.Resp list(Api.Req r, State st) {
        synchronized (st) {
            List<Object> out = new ArrayList<>();
            List<State.FeedPost> all = new ArrayList<>(st.feeds.values());
            int offset = r.query.containsKey("offset") ? Integer.parseInt(r.query.get("offset")) : 0; // older pages
            for (int k = all.size() - 1 - offset; k >= 0; k--) out.add(feedJson(st, all.get(k), r.me.id)); // newest first
            return Api.ok(Json.obj("feeds", out));
        }
    }

    private static Api.Resp details(Api.Req r, State st) {
        synchronized (st) {
            State.FeedPost f = st.feeds.get(r.m[1]);
            if (f == null) return Api.error(404, "FEED_NOT_FOUND", "This post is no longer available.");
            return Api.ok(Json.obj("feed", feedJson(st, f, r.me.id)));
        }
    }

    private static Api.Resp comment(Api.Req r, State st) {
        synchronized (st) {
            State.FeedPost f = st.feeds.get(r.m[1]);
            if (f == null) return Api.error(404, "FEED_NOT_FOUND", "This post is no longer available.");
            State.FeedComment c = st.addFeedComment(f, r.me.id, r.f("comment", "body") == null ? "" : r.f("comment", "body"));
            f.watchedBy.add(r.me.id);
            return Api.ok(Json.obj("comment", commentJson(st, c)));
        }
    }

    private static Api.Resp like(Api.Req r, State st) {
        synchronized (st) {
            State.FeedPost f = st.feeds.get(r.m[1]);
            if (f == null) return Api.error(404, "FEED_NOT_FOUND", "This post is no longer available.");
            f.likedBy.add(r.me.id);
            return Api.ok(Json.obj("feed", feedJson(st, f, r.me.id)));
        }
    }

    // ---- polls: RequestUtility.sendCreatePollFeedRequest (331) POSTs feeds/poll.json with JsonEncoder's
    // {"ms_request":{"feed":{"message", "project_id" (the teams, comma separated), "feed_type" ("project" / "status"),
    // "visibility", "allow_multiple_vote" (YES/NO), "close_poll_time", "custom_labels" (the choices, comma separated),
    // "is_custom_label" (YES/NO), "allow_comment" (YES/NO), ["notify_all",] "attachments" [, "ext_tags"]}}}.
    // Without custom labels the poll is the default one: an empty slot, then Yes, No, Maybe (as PushHandler reads it).
    // The poll is a feed of its team (State.teamFeeds: the team's wall lists it), answered as one feed.
    private static Api.Resp createPoll(Api.Req r, State st) {
        Api.Resp out;
        State.FeedPost f;
        synchronized (st) {
            if (r.json == null) return Api.formError("INVALID_REQUEST", "The request could not be read.", null);
            String message = r.f("feed", "message"), labels = r.f("feed", "custom_labels");
            if (message == null || message.isBlank()) return Api.formError("INVALID_FEED", "Please write something to post.", null);
            State.Poll p = new State.Poll();
            p.customLabels = "YES".equalsIgnoreCase(r.f("feed", "is_custom_label"));
            if (!p.customLabels) p.choices.addAll(List.of("", "Yes", "No", "Maybe"));
            else if (labels != null) for (String c : labels.split(",")) if (!c.isBlank()) p.choices.add(c.trim());
            if (p.customLabels && p.choices.size() < 2) return Api.formError("INVALID_POLL", "A poll needs at least two choices.", null);
            p.multipleVotes = "YES".equalsIgnoreCase(r.f("feed", "allow_multiple_vote"));
            p.comments = !"NO".equalsIgnoreCase(r.f("feed", "allow_comment"));
            p.closeTime = r.f("feed", "close_poll_time") == null ? "" : r.f("feed", "close_poll_time");
            p.visibility = r.f("feed", "visibility");
            p.notify = r.f("feed", "notify_all");
            String team = r.f("feed", "project_id") == null ? "" : r.f("feed", "project_id").split(",")[0].trim();
            State.Conv c = st.conv(team);
            if ("project".equals(r.f("feed", "feed_type")) && (c == null || !c.members.containsKey(r.me.id)))
                return Api.error(200, "NOT_MEMBER", "You are not a member of this team.");
            f = c == null ? st.addFeedPost(r.me, message) : st.addTeamFeed(c.id, r.me, message);
            f.watchedBy.add(r.me.id);
            st.polls.put(f.id, p);
            out = Api.ok(Json.obj("feed", feedJson(st, f, r.me.id)));
        }
        st.push.teamFeed(f.id);
        return out;
    }

    // A vote: FeedDetailsView.submitPollVote posts feeds/ID/comment.json (129) with {"comment":{"body": the vote's
    // comment, "response": the choices' indexes, comma separated}}; it is a comment of the poll whose choices are
    // counted, the voter's earlier vote comment replaced by it. A comment on a feed that is no poll is a plain comment.
    private static Api.Resp vote(Api.Req r, State st) {
        synchronized (st) {
            State.Poll p = st.polls.get(r.m[1]);
            if (p == null) return comment(r, st);
            String choices = r.f("comment", "response") == null ? "" : r.f("comment", "response");
            List<Integer> picked = new ArrayList<>();
            for (String c : choices.split(","))
                if (c.trim().matches("\\d+") && Integer.parseInt(c.trim()) < p.choices.size() && !p.choices.get(Integer.parseInt(c.trim())).isEmpty())
                    picked.add(Integer.parseInt(c.trim()));
            if (picked.isEmpty() || picked.size() != choices.split(",").length) return Api.formError("INVALID_VOTE", "Please select a choice", null);
            if (picked.size() > 1 && !p.multipleVotes) return Api.formError("INVALID_VOTE", "This poll takes one choice.", null);
            if (p.closed) return Api.formError("POLL_CLOSED", "This poll is closed.", null);
            Api.Resp out = comment(r, st);
            State.FeedPost f = st.feeds.get(r.m[1]);
            State.FeedComment c = f.comments.get(f.comments.size() - 1);
            for (Set<Integer> voters : p.voters.values()) voters.remove(r.me.id);
            f.comments.removeIf(old -> old.from == r.me.id && p.voteOf.remove(old.id) != null);
            for (int k : picked) p.voters.computeIfAbsent(k, x -> new java.util.LinkedHashSet<>()).add(r.me.id);
            p.voteOf.put(c.id, choices);
            return out;
        }
    }

    // RequestUtility.sendDeleteCommentRequest (9) DELETEs comments/ID.json (FeedDetailsView's "Vote again" sends it for
    // the user's vote): the comment leaves its feed, and a vote comment's choices no longer count its voter.
    private static Api.Resp deleteComment(Api.Req r, State st) {
        synchronized (st) {
            for (State.FeedPost f : st.feeds.values())
                for (State.FeedComment c : f.comments) {
                    if (!c.id.equals(r.m[1])) continue;
                    f.comments.remove(c);
                    State.Poll p = st.polls.get(f.id);
                    if (p != null && p.voteOf.remove(c.id) != null) for (Set<Integer> voters : p.voters.values()) voters.remove(c.from);
                    return Api.ok(Json.obj());
                }
            return Api.error(404, "COMMENT_NOT_FOUND", "This comment is no longer available.");
        }
    }

    // ---- a written post: RequestUtility.sendWritePostRequest (340) POSTs feeds.json with JsonEncoder's
    // {"ms_request":{"post":{"attachments", "title", "description", "conversation_id" (its team, or ""), "comments_enabled",
    // "must_read", "must_read_ack_option", "is_announcement", "expire_option", "expire_on", ...}}}. The post is listed with
    // the posts (State.posts, a team's under its team: DocsRoutes) and its feed, of category P with the post's title, on its
    // team's wall; answered as one feed (the app's handler reads only that it succeeded).
    private static Api.Resp writePost(Api.Req r, State st) {
        Api.Resp out;
        State.FeedPost f;
        synchronized (st) {
            String title = r.f("post", "title"), body = r.f("post", "description"), team = r.f("post", "conversation_id");
            if (body == null || body.isBlank()) return Api.formError("INVALID_POST", "Please write something to post.", null);
            State.Conv c = team == null || team.isEmpty() ? null : st.conv(team);
            if (team != null && !team.isEmpty() && (c == null || !c.members.containsKey(r.me.id)))
                return Api.error(200, "NOT_MEMBER", "You are not a member of this team.");
            State.Item p = st.addItem(st.posts, r.me.id, title == null ? "" : title, body);
            p.folderId = c == null ? "" : c.id;
            f = c == null ? st.addFeedPost(r.me, body) : st.addTeamFeed(c.id, r.me, body);
            f.watchedBy.add(r.me.id);
            st.postFeeds.put(f.id, p);
            out = Api.ok(Json.obj("feed", feedJson(st, f, r.me.id)));
        }
        st.push.teamFeed(f.id);
        return out;
    }

    // A poll feed in the keys Feed(HashMap) reads: its team (HT GRP, OI, ON), category O, PJ "Y" while open, the choices
    // (custom_poll_choices, comma separated, with custom labels), poll_close_time, poll_multiple_vote_allowed,
    // allow_poll_comment, and each vote comment's choices as its OZ (the app counts the votes from them).
    @SuppressWarnings("unchecked")
    private static Map<String, Object> pollJson(State st, State.FeedPost f, Map<String, Object> out) {
        State.Poll p = st.polls.get(f.id);
        if (p == null) return out;
        State.Conv team = st.conv(st.teamFeeds.get(f.id));
        if (team != null) { out.put("HT", "GRP"); out.put("OI", team.id); out.put("ON", team.name); }
        out.put("TE", "O");
        out.put("PJ", p.closed ? "N" : "Y");
        if (p.customLabels) out.put("custom_poll_choices", String.join(",", p.choices));
        out.put("poll_close_time", p.closeTime);
        out.put("poll_multiple_vote_allowed", String.valueOf(p.multipleVotes));
        out.put("allow_poll_comment", String.valueOf(p.comments));
        for (Object c : (List<Object>) out.get("COMMENT_LIST")) {
            String vote = p.voteOf.get(((Map<String, Object>) c).get("NI"));
            if (vote != null) ((Map<String, Object>) c).put("OZ", vote);
        }
        return out;
    }

    static Map<String, Object> feedJson(State st, State.FeedPost f, int viewer) {
        State.User from = st.users.get(f.from);
        List<Object> comments = new ArrayList<>();
        for (State.FeedComment c : inOrder(st, f, viewer)) comments.add(commentJson(st, c));
        return postFeedJson(st, f, pollJson(st, f, Json.obj("HI", f.id, "HT", f.feedType, "ME", from == null ? "" : from.name, "MX", f.body,
                "OI", "", "ON", "", "FD", String.valueOf(f.from), "HO", "", "PF", "android",
                "SB", String.valueOf(f.createdAt), "IZ", "N", "TE", "U", "FTG", "",
                "UU", from == null ? "" : st.photo(from), "WC", "0",
                "LC", String.valueOf(f.likedBy.size()), "ILC", f.likedBy.contains(viewer) ? "Y" : "N",
                "CNT", String.valueOf(f.comments.size()), "isPrimary", "Y", "COMMENT_LIST", comments)));
    }

    // A written post's feed: category P, with the post's title (the decoders' companyNewsHeader).
    private static Map<String, Object> postFeedJson(State st, State.FeedPost f, Map<String, Object> out) {
        State.Item p = st.postFeeds.get(f.id);
        if (p != null) { out.put("TE", "P"); out.put("title", p.title); }
        return out;
    }

    static Map<String, Object> commentJson(State st, State.FeedComment c) {
        State.User from = st.users.get(c.from);
        return Json.obj("NI", c.id, "MX", c.body, "ME", from == null ? "" : from.name, "PF", "android",
                "SB", String.valueOf(c.createdAt), "FD", String.valueOf(c.from), "LC", "0", "ILC", "N");
    }
}
