/*
 * Backend stand-in: the requests of the ideas, quiz and survey, questions, recognitions,
 * company pages and news, media gallery and office-location screens
 * (RequestUtility.sendRequestToGetIdeas / sendRequestToGetIdeaDetails, sendQuizDetailRequest, sendQuizResultRequest,
 * getOfficeLocation / getOfficeLocationDetails) and an idea's page, answered from State in the keys their handlers read
 * (HttpResponseHandler.handleIdeas / handleOfficeLocations, JsonDecoder's quiz, QuizActivity.cacheModified).
 */
package backend.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class EngagementRoutes {

    private EngagementRoutes() {
    }

    static void register(Api api, State st) {
        // ideas: the list (357, or 404 with conversation_id) and one idea (362)
        api.add("GET", "/api/ideas/get_ideas\\.json", true, r -> {
            synchronized (st) {
                String team = r.query.get("conversation_id");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> idea : st.ideas.values())
                    if (team == null || team.equals(idea.get("team_id"))) out.add(idea);
                return Api.ok(Json.obj("ideas", page(out, r)));
            }
        });
        api.add("GET", "/api/ideas/([^/]+)\\.json", true, r -> {
            synchronized (st) {
                Map<String, Object> idea = st.ideas.get(r.m[1]);
                return idea == null ? Api.error(404, "NOT_FOUND", "This idea is no longer available.") : Api.ok(Json.obj("idea", idea));
            }
        });
        // an idea's page (its mobile_url, IdeaDetailView's web view): its title and description
        api.add("GET", "/ideas/([^/?]+)", true, r -> {
            synchronized (st) {
                Map<String, Object> idea = st.ideas.get(r.m[1]);
                return idea == null ? Api.error(404, "NOT_FOUND", "This idea is no longer available.")
                        : Api.Resp.html("<html><head><title>" + idea.get("title") + "</title></head><body><h1>" + idea.get("title") + "</h1><p>"
                        + idea.get("description") + "</p></body></html>");
            }
        });
        // a new idea (sendIdeaRequest 60: POST ideas.json, ms_request.idea with title, description, group_id for a
        // team's and idea_campaign_id for a campaign's): listed with the ideas (a team's under its team_id)
        api.add("POST", "/api/ideas\\.json", true, r -> {
            String title = r.f("idea", "title"), team = r.f("idea", "group_id"), campaign = r.f("idea", "idea_campaign_id");
            if (title == null || title.isBlank()) return Api.formError("INVALID_IDEA", "Please give your idea a title.", null);
            synchronized (st) {
                Map<String, Object> idea = st.addIdea(r.me, title, r.f("idea", "description") == null ? "" : r.f("idea", "description"));
                if (team != null && !team.isEmpty()) idea.put("team_id", team);
                if (campaign != null && !campaign.isEmpty()) idea.put("campaign_id", campaign);
                return Api.ok(Json.obj("idea", idea));
            }
        });
        // idea campaigns: the list (363, or 405 with conversation_id), one campaign (364) and its ideas (365)
        api.add("GET", "/api/campaigns\\.json", true, r -> {
            synchronized (st) {
                String team = r.query.get("conversation_id");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> campaign : st.ideaCampaigns.values())
                    if (team == null || team.equals(campaign.get("team_id"))) out.add(withIdeasCount(st, campaign));
                return Api.ok(Json.obj("campaigns", page(out, r)));
            }
        });
        api.add("GET", "/api/campaigns/([^/]+)\\.json", true, r -> {
            synchronized (st) {
                Map<String, Object> campaign = st.ideaCampaigns.get(r.m[1]);
                return campaign == null ? Api.error(404, "NOT_FOUND", "This campaign is no longer available.")
                        : Api.ok(Json.obj("campaign", withIdeasCount(st, campaign)));
            }
        });
        api.add("GET", "/api/campaigns/([^/]+)/ideas\\.json", true, r -> {
            synchronized (st) {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> idea : st.ideas.values())
                    if (r.m[1].equals(idea.get("campaign_id"))) out.add(idea);
                return Api.ok(Json.obj("ideas", page(out, r)));
            }
        });
        // quizzes and surveys: one to play (395, 398; their screens look for error_code "200" beside the data) and its players (394)
        api.add("GET", "/api/v2/(?:quiz|survey)/([^/]+)/play\\.json", true, r -> {
            synchronized (st) {
                Map<String, Object> quiz = st.quizzes.get(r.m[1]);
                if (quiz == null) return Api.error(404, "NOT_FOUND", "This quiz is no longer available.");
                Map<String, Object> played = new java.util.LinkedHashMap<>(quiz);
                played.remove("players");
                return Api.Resp.json(Json.obj("error_code", "200", "data", Json.obj("quizdata", played)));
            }
        });
        api.add("GET", "/api/v2/(?:quiz|survey)/([^/]+)/(?:players|audience)\\.json", true, r -> {
            synchronized (st) {
                Map<String, Object> quiz = st.quizzes.get(r.m[1]);
                if (quiz == null) return Api.error(404, "NOT_FOUND", "This quiz is no longer available.");
                return Api.ok(Json.obj("players", page(new ArrayList<>((List<?>) quiz.get("players")), r)));
            }
        });
        // a quiz's or survey's answer (396, 399; isEnd on the last question): kept by quiz, question and user; the screens
        // look for error_code "200"
        api.add("POST", "/api/v2/(?:quiz|survey)/([^/]+)/question/([^/]+)/answer\\.json", true, r -> {
            synchronized (st) {
                if (!st.quizzes.containsKey(r.m[1])) return Api.error(404, "NOT_FOUND", "This quiz is no longer available.");
                st.quizAnswers.put(r.m[1] + "/" + r.m[2] + "/" + r.me.id, r.list("data", r.m[2]));
                return Api.Resp.json(Json.obj("error_code", "200", "data", Json.obj()));
            }
        });
        // a quiz's results (397): its questions with the caller's answers and the right ones (a question's "correct_answers"),
        // my_percentage the share answered right; passing_criteria when the quiz has a passing_percentage
        api.add("GET", "/api/v2/quiz/([^/]+)/results\\.json", true, r -> {
            synchronized (st) {
                Map<String, Object> quiz = st.quizzes.get(r.m[1]);
                if (quiz == null) return Api.error(404, "NOT_FOUND", "This quiz is no longer available.");
                Map<String, Object> out = new java.util.LinkedHashMap<>(quiz);
                out.remove("players");
                List<Object> questions = new ArrayList<>();
                int answered = 0, right = 0;
                for (Object o : (List<?>) quiz.get("questions")) {
                    Map<String, Object> q = new java.util.LinkedHashMap<>((Map<String, Object>) o);
                    List<String> mine = st.quizAnswers.getOrDefault(r.m[1] + "/" + q.get("id") + "/" + r.me.id, List.of());
                    boolean correct = !mine.isEmpty() && new java.util.HashSet<>(mine).equals(new java.util.HashSet<>((List<?>) q.getOrDefault("correct_answers", List.of())));
                    answered += mine.isEmpty() ? 0 : 1;
                    right += correct ? 1 : 0;
                    q.put("your_answers", mine);
                    q.put("is_correct", correct);
                    questions.add(q);
                }
                out.put("questions", questions);
                out.put("answered_count", answered);
                out.put("is_completed", answered == questions.size());
                out.put("passing_criteria", quiz.containsKey("passing_percentage"));
                out.put("my_percentage", questions.isEmpty() ? 0 : right * 100 / questions.size());
                return Api.Resp.json(Json.obj("error_code", "200", "data", Json.obj("quizdata", out)));
            }
        });
        // office locations: a page of the list (459) and one location's details (460, 501 with showSections)
        api.add("GET", "/api/v2/office_locations/get_office_location_list\\.json", true, r -> {
            synchronized (st) {
                String query = r.query.getOrDefault("name", r.query.getOrDefault("query", "")).toLowerCase();
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> location : st.officeLocations.values())
                    if (query.isEmpty() || String.valueOf(location.get("fields")).toLowerCase().contains(query)) out.add(location);
                return Api.ok(Json.obj("office_locations", page(out, r)));
            }
        });
        api.add("GET", "/api/v2/office_locations/get_office_location_details(?:\\.json)?", true, r -> {
            synchronized (st) {
                Map<String, Object> location = st.officeLocations.get(r.query.get("id"));
                return location == null ? Api.error(404, "NOT_FOUND", "This location is no longer available.")
                        : Api.ok(Json.obj("office_location", location));
            }
        });
        // questions: the all-questions tab (73; 74 a later page, limit and offset), newest first, as feeds of category Q;
        // recognitions (479; 480 a later page) alike, of category R
        api.add("GET", "/api/feeds/get_questions\\.json", true, r -> feedsOf(st, st.questions, "Q", r));
        // a question asked (sendQuestionFeedRequest 68: POST feeds/ask_question.json, JsonEncoder's ms_request.feed with its
        // body, and group_id for a team's): one of the questions, and on the team's wall (pushed to its members); answered as the feed
        api.add("POST", "/api/feeds/ask_question\\.json", true, r -> {
            String body = r.f("feed", "body");
            if (body == null || body.isBlank()) return Api.formError("INVALID_FEED", "Please write your question.", null);
            State.FeedPost f;
            Map<String, Object> feed;
            synchronized (st) {
                f = st.addQuestion(r.me, body);
                f.watchedBy.add(r.me.id);
                FeedRoutes.toTeam(r, st, f);
                feed = FeedRoutes.feedJson(st, f, r.me.id);
                feed.put("TE", "Q");
            }
            st.push.teamFeed(f.id); // a team's question: to its members
            return Api.ok(Json.obj("feed", feed));
        });
        api.add("GET", "/api/v2/recognitions/get_award_feeds\\.json", true, r -> feedsOf(st, st.recognitions, "R", r));
        // the intranet's pages (330): CompanyInfoActivity's root list
        api.add("GET", "/api/intranet\\.json", true, r -> {
            synchronized (st) {
                return Api.ok(Json.obj("intranet_pages", new ArrayList<Object>(st.intranetPages)));
            }
        });
        // company news (324, intranet=true or a team's conversation_id; offset): the posts, newest first
        api.add("GET", "/api/posts/get_post_feeds\\.json", true, r -> {
            synchronized (st) {
                List<Object> out = new ArrayList<>();
                for (Map.Entry<String, String> post : st.newsPosts.entrySet()) {
                    State.FeedPost f = st.feeds.get(post.getKey());
                    Map<String, Object> feed = FeedRoutes.feedJson(st, f, r.me.id);
                    feed.put("TE", "P");
                    feed.put("title", post.getValue());
                    feed.put("stripped_description", f.body);
                    feed.put("updated_at", String.valueOf(f.createdAt));
                    out.add(0, feed);
                }
                int offset = Integer.parseInt(r.query.getOrDefault("offset", "0"));
                return Api.ok(Json.obj("feeds", new ArrayList<>(out.subList(Math.min(offset, out.size()), out.size()))));
            }
        });
        registerMedia(api, st);
    }

    // ---- media gallery: RequestUtility.getMediaGalleryItems (562, 564 with conversation_id, 649 with
    // refine: the items whose name holds it; media_types: the filter's types), answered as data.media for HttpResponseHandler.handleMediaGallery,
    // and the upload screen's assign_file_metadata ----
    static void registerMedia(Api api, State st) {
        api.add("GET", "/api/v2/media_gallery/media\\.json", true, r -> {
            synchronized (st) {
                String team = r.query.get("conversation_id"), refine = r.query.get("refine"), types = r.query.get("media_types");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> item : st.media.values())
                    if ((team == null || team.isEmpty() || team.equals(item.get("conversation_id")))
                            && (refine == null || String.valueOf(item.get("name")).toLowerCase().contains(refine.toLowerCase()))
                            && (types == null || List.of(types.split(",")).contains(mediaTypeCode(item.get("type")))))
                        out.add(item);
                return Api.ok(Json.obj("media", page(out, r)));
            }
        });
        // MediaGalleryUploadScreen's Done (RequestUtility.sendUploadFilesRequest, 352): the uploaded file_ids join the
        // gallery (of the team of conversation_id when folder_type is C)
        api.add("POST", "/api/files/assign_file_metadata\\.json", true, r -> {
            synchronized (st) {
                for (String id : r.list("file_ids")) {
                    State.Upload up = st.uploads.get(id);
                    if (up == null) return Api.error(404, "NOT_FOUND", "This file is no longer available.");
                    String t = up.contentType == null ? "" : up.contentType;
                    st.addMedia(up.fileName, t.startsWith("image/") ? "Image" : t.startsWith("video/") ? "Video"
                            : t.startsWith("audio/") ? "Audio" : t.endsWith("/pdf") ? "PDF" : "Document", r.f("conversation_id"));
                }
                return Api.ok(Json.obj());
            }
        });
    }

    /** The feeds of ids, newest first, from offset, as feeds of the category. */
    private static Api.Resp feedsOf(State st, java.util.Set<String> ids, String category, Api.Req r) {
        synchronized (st) {
            List<Object> out = new ArrayList<>();
            for (String id : ids) {
                Map<String, Object> feed = FeedRoutes.feedJson(st, st.feeds.get(id), r.me.id);
                feed.put("TE", category);
                out.add(0, feed);
            }
            int offset = Integer.parseInt(r.query.getOrDefault("offset", "0"));
            return Api.ok(Json.obj("feeds", new ArrayList<>(out.subList(Math.min(offset, out.size()), out.size()))));
        }
    }

    /** The code of a gallery item's type in the list filter's media_types (MediaGalleryListActivity.getFilterValuesForRequest:
     * images 4, videos 6, audios 5, documents 2,8). */
    private static String mediaTypeCode(Object type) {
        return "Image".equals(type) ? "4" : "Video".equals(type) ? "6" : "Audio".equals(type) ? "5" : "2";
    }

    private static Map<String, Object> withIdeasCount(State st, Map<String, Object> campaign) {
        int n = 0;
        for (Map<String, Object> idea : st.ideas.values())
            if (campaign.get("id").equals(idea.get("campaign_id"))) n++;
        Map<String, Object> out = new java.util.LinkedHashMap<>(campaign);
        out.put("ideas_count", n);
        return out;
    }

    /** The page the request asks for (limit, page from 1). */
    private static List<Object> page(List<Object> all, Api.Req r) {
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "20"));
        int page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        int from = Math.min(all.size(), (page - 1) * limit);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }
}
