/*
 * Backend stand-in: the all-notifications list of NotificationListView
 * (RequestUtility.sendAllNotificationsRequest: 410 the first page, 411 a later one; GET
 * api/v2/users/notifications.json?limit=10&page=N[&conversation_ids=..]) and the unread ones of the
 * combination screen and the unread tab (RequestUtility.sendNotificationsRequest: 137, 138 with an offset;
 * GET api/users/notifications.json?limit=10[&offset=N]).
 * The tree holds no decoder for this answer, so its keys were chosen for HttpResponseHandler
 * .handleNotifications from EngageNotification's fields: data.notifications = [{id, notif_type, text,
 * action_text, user_name, sender_id, sender_image_url, user_queue_id (the join request's "user_queue_id"
 * of JsonEncoder 457), feed_id, updated_at (epoch ms, as the adapters parse it), is_read,
 * is_announcement, is_must_read, type, conversation_id, url}] (the last three are read from the
 * notification's extra map).
 * Also a member's notification choice for a team (NotificationSetting: RequestUtility.setGroupNotificationSetting,
 * 455, POST api/teams/{team id}/create_notification_setting_for_user.json with JsonEncoder 455's
 * {"ms_request":{"team":{"notify_on_mobile":"0".."3"}}}); the screen reads only success.
 * And one file's details for AttachmentDownloadView (RequestUtility.sendDocDetailsRequest, 124, GET
 * api/files/{id}.json): a document of State's docs as data.file, in DocsRoutes' short keys (key "file" chosen here).
 * And a video's streaming address for StreamingView (RequestUtility.sendGetVideoStreamingURLRequest, 403, GET
 * ce/pulse/files/video_status.json?id=N): the app sends the last part of the video's address read as hex, so a video
 * here is an upload whose address ends in its id in hex (/media/{id}/{hex id}); answered as data.streaming_url
 * (the upload's address) and convertion_status "C" (done), the keys StreamingView reads.
 * And the reminders widget's reminders (ReminderWidgetFetchJobIntentService: 409 through JsonDecoder, or fetched
 * directly; GET api/v2/reminders.json?except=approval,flagged): the user's reminders of State in the keys the
 * service's own decoder reads, reminders = [{reminder_id, color, source, actual_source, link, source_text, short_note,
 * source_id, icon, date (yyyy-MM-dd'T'HH:mm), start_time (HH:mm), end_time, dayOfMonth, source_feed_id}], and
 * reminder_setting.is_notification_on_mobile (false: nothing here sets it).
 */
package backend.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class BaseUiRoutes {

    private BaseUiRoutes() {
    }

    static void register(Api api, State st) {
        api.add("GET", "/api/v2/users/notifications\\.json", true, r -> notifications(st, r, false));
        api.add("GET", "/api/users/notifications\\.json", true, r -> notifications(st, r, true));
        api.add("GET", "/api/files/([^/]+)\\.json", true, r -> {
            synchronized (st) {
                for (State.Item d : st.docs) if (d.id.equals(r.m[1])) return Api.ok(Json.obj("file", DocsRoutes.fileJson(st, d)));
                return Api.error(404, "NOT_FOUND", "No such file");
            }
        });
        api.add("GET", "/ce/pulse/files/video_status\\.json", true, r -> {
            synchronized (st) {
                State.Upload u = st.uploads.get(r.query.getOrDefault("id", ""));
                if (u == null) return Api.error(404, "NOT_FOUND", "No such video");
                return Api.ok(Json.obj("streaming_url", st.uploadUrl(u), "convertion_status", "C"));
            }
        });
        api.add("GET", "/api/v2/reminders\\.json", true, r -> {
            synchronized (st) {
                List<Object> out = new ArrayList<>();
                for (State.Reminder m : st.reminders)
                    if (m.userId == r.me.id)
                        out.add(Json.obj("reminder_id", String.valueOf(m.id), "color", m.color, "source", m.source, "actual_source", m.source,
                                "link", "", "source_text", "", "short_note", m.note, "source_id", "", "icon", "", "date", m.date,
                                "start_time", m.date.substring(m.date.indexOf('T') + 1), "end_time", "", "dayOfMonth", "", "source_feed_id", ""));
                return Api.Resp.json(Json.obj("reminders", out, "reminder_setting", Json.obj("is_notification_on_mobile", false)));
            }
        });
        api.add("POST", "/api/teams/([^/]+)/create_notification_setting_for_user\\.json", true, r -> {
            synchronized (st) {
                Object choice = Json.get(r.json, "ms_request", "team", "notify_on_mobile");
                if (!st.convs.containsKey(r.m[1]) || choice == null) return Api.error(404, "NOT_FOUND", "No such team");
                st.teamNotify.put(r.m[1] + ":" + r.me.id, String.valueOf(choice));
                return Api.ok(Json.obj("message", "Notification setting saved"));
            }
        });
    }

    /** The user's notifications (or only the unread ones), newest first, a page of limit (10) from page or offset. */
    private static Api.Resp notifications(State st, Api.Req r, boolean unread) {
        synchronized (st) {
            int limit = Integer.parseInt(r.query.getOrDefault("limit", "10"));
            int from = unread ? Integer.parseInt(r.query.getOrDefault("offset", "0"))
                    : (Integer.parseInt(r.query.getOrDefault("page", "1")) - 1) * limit;
            List<State.Notice> mine = new ArrayList<>();
            for (State.Notice n : st.notices) if (n.to == r.me.id && !(unread && n.read)) mine.add(0, n);
            List<Object> out = new ArrayList<>();
            for (int k = from; k < Math.min(mine.size(), from + limit); k++) out.add(json(st, mine.get(k)));
            return Api.ok(Json.obj("notifications", out));
        }
    }

    static Map<String, Object> json(State st, State.Notice n) {
        State.User u = st.users.get(n.from);
        return Json.obj("id", n.id, "notif_type", "", "text", n.text, "action_text", "",
                "user_name", u == null ? "" : u.name, "sender_id", String.valueOf(n.from),
                "sender_image_url", u == null ? "" : st.photo(u), "user_queue_id", "", "feed_id", n.feedId,
                "updated_at", String.valueOf(n.at), "is_read", n.read ? "true" : "false",
                "is_announcement", "false", "is_must_read", "false", "type", n.type);
    }
}
