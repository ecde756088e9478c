/*
 * Backend stand-in: the HTTPS REST side. One handler routes every request by method and path (as the app's
 * RequestUtility/OCRequestUtility build them) to a method that reads the request's
 * JSON body ({"ms_request":...}, JsonEncoder's keys) or query, changes the State, and answers from it in the
 * envelope that JsonDecoder reads ({"ms_response":{...}}). Also the attachment upload (/fu, /dfu, multipart;
 * /fileupload for profile and group pictures, answered with profile_image_url)
 * and downloads (/media/...), and api/httpsMessaging, the HTTP transport of the real-time stanzas.
 */
package backend.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api implements HttpHandler {

    /** One request as read off the exchange. */
    static final class Req {
        String method, path;
        final Map<String, String> query = new HashMap<>();
        byte[] raw = new byte[0];
        String body = "";
        Object json;               // parsed body, or null when it is not valid JSON
        State.Session session;
        State.User me;
        String[] m;                // groups of the matched path

        /** A request value: JSON path under ms_request, else the same last key found by a lenient scan. */
        String f(String... keys) {
            Object v = Json.get(json, prepend("ms_request", keys));
            if (v != null) return String.valueOf(v);
            Matcher mm = Pattern.compile("\"" + Pattern.quote(keys[keys.length - 1]) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
            return mm.find() ? mm.group(1) : null;
        }

        boolean has(String... keys) {
            return Json.get(json, prepend("ms_request", keys)) != null || body.contains("\"" + keys[keys.length - 1] + "\"");
        }

        List<String> list(String... keys) {
            List<String> out = new ArrayList<>();
            List<String> raw = Json.strList(json, prepend("ms_request", keys));
            if (json == null) {
                // not valid JSON (JsonEncoder pastes values unescaped, or an empty list as nothing): scan for "key":[..] / "key":".."
                String k = Pattern.quote(keys[keys.length - 1]);
                Matcher a = Pattern.compile("\"" + k + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
                Matcher v = Pattern.compile("\"" + k + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
                if (a.find()) raw = List.of(a.group(1).replace("\"", ""));
                else if (v.find()) raw = List.of(v.group(1));
            }
            for (String s : raw)
                for (String part : s.split("[,:]")) if (!part.isBlank()) out.add(part.trim());
            return out;
        }

        private static String[] prepend(String k, String[] keys) {
            String[] a = new String[keys.length + 1];
            a[0] = k;
            System.arraycopy(keys, 0, a, 1, keys.length);
            return a;
        }
    }

    /** An answer: HTTP status, content type and bytes. */
    static final class Resp {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        String setCookie;

        static Resp json(Map<String, Object> msResponse) {
            Resp r = new Resp();
            r.bytes = Json.write(Json.obj("ms_response", msResponse)).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp raw(Object json) {
            Resp r = new Resp();
            r.bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp html(String page) {
            Resp r = new Resp();
            r.type = "text/html; charset=utf-8";
            r.bytes = page.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    interface Route {
        Resp run(Req r) throws Exception;
    }

    private static final class Entry {
        final String method;
        final Pattern path;
        final boolean needsSession;
        final Route route;

        Entry(String method, String path, boolean needsSession, Route route) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.needsSession = needsSession;
            this.route = route;
        }
    }

    private final State st;
    private final Push push;
    private final List<Entry> routes = new ArrayList<>();

    Api(State st, Push push) {
        this.st = st;
        this.push = push;
        // before log in (no cookie)
        add("POST", "/api/login\\.json", false, this::login);
        add("POST", "/api/domain/available\\.json", false, this::domainAvailable);
        add("POST", "/api/domain/signup\\.json", false, this::signUp);
        add("POST", "/api/forgot_password\\.json", false, this::forgotPassword);
        add("POST", "/api/users/resend_login_info_email\\.json", false, this::resendLoginInfo);
        add("GET", "/media/([^/]+)(?:/.*)?", false, this::download);
        // session, device, password
        add("POST", "/api/logout\\.json", false, this::logout);
        add("PUT", "/api/users/update_mobile_device\\.json", true, this::updateDevice);
        add("PUT", "/api/access\\.json", false, this::access);
        add("PUT", "/api/users/change_password\\.json", true, this::changePassword);
        // people
        add("GET", "/api/users/colleagues/online_colleagues\\.json", true, this::onlineColleagues);
        add("GET", "/api/users/(\\d+)\\.json", true, this::userCard);
        add("PUT", "/api/users\\.json", true, this::editProfile);
        add("POST", "/api/users\\.json", true, this::invite);
        add("GET", "/api/users\\.json", true, this::colleagues);
        add("GET", "/api/conversations/get_teams_colleagues\\.json", true, this::teamsColleagues);
        // conversations and messages
        add("GET", "/api/conversations\\.json", true, r -> conversations(r, false));
        add("GET", "/api/conversations/unread\\.json", true, r -> conversations(r, true));
        add("POST", "/api/conversations\\.json", true, this::newConversation);
        add("POST", "/api/chats\\.json", true, this::newChat);
        add("GET", "/api/chats/get_history\\.json", true, this::history);
        add("GET", "/api/chats/whats_new\\.json", true, this::whatsNew);
        add("GET", "/api/conversations/([^/]+)/message/get_important_messages\\.json", true, this::importantMessages);
        add("POST", "/api/conversations/([^/]+)/delete_conv_msgs?\\.json", true, this::deleteMessages);
        add("POST", "/api/conversations/([^/]+)/manage\\.json", true, this::manage);
        add("GET", "/api/conversations/([^/]+)/members\\.json", true, this::members);
        add("DELETE", "/api/conversations/([^/]+)/leave\\.json", true, this::leave);
        add("GET", "/api/conversations/([^/]+)/settings\\.json", true, this::settings);
        add("PUT", "/api/conversations/([^/]+)\\.json", true, this::saveSettings);
        add("POST", "/api/conversations/([^/]+)/mute\\.json", true, r -> mute(r, true));
        add("POST", "/api/conversations/([^/]+)/unmute\\.json", true, r -> mute(r, false));
        add("POST", "/api/groups/rename\\.json", true, this::rename);
        add("GET", "/api/teams/(?!get_all_teams\\.)([^/]+)\\.json", true, this::teamDetails); // get_all_teams: TeamListsRoutes
        add("DELETE", "/api/teams/([^/]+)\\.json", true, this::deleteTeam);
        add("POST", "/api/workflows/acknowledge_message\\.json", true, this::acknowledge);
        add("GET", "/api/workflows/get_acknowledge_report\\.json", true, this::ackReport);
        // uploads, custom status, notification settings, real-time over HTTP
        add("POST", "/(?:d?fu|fileupload)", true, this::upload);
        add("GET", "/api/v2/custom_status\\.json", true, this::statusList);
        add("POST", "/api/v2/custom_status\\.json", true, this::statusSet);
        add("DELETE", "/api/v2/custom_status(?:/([^/]+))?(?:\\.json)?", true, this::statusClear);
        add("POST", "/api/users/notifications/get_settings\\.json", true, r -> notifSettings(r, false));
        add("GET", "/api/users/notifications/get_settings\\.json", true, r -> notifSettings(r, false));
        add("POST", "/api/users/notifications/save_settings\\.json", true, r -> notifSettings(r, true));
        add("PUT", "/api/users/notifications/save_settings\\.json", true, r -> notifSettings(r, true));
        add("POST", "/api/httpsMessaging", true, this::httpsMessaging);
        // colleague admin settings (UserSettingsScreen, types 281 activate / 282 deactivate)
        add("PUT", "/api/users/change_user_state\\.json", true, this::changeUserState);
        // the library's screens
        TasksRoutes.register(this, st);
        TodosRoutes.register(this, st);
        TeamListsRoutes.register(this, st);
        LearnRoutes.register(this, st);
        DocsRoutes.register(this, st);
        EngagementRoutes.register(this, st);
        PeopleRoutes.register(this, st);
        FeedRoutes.register(this, st);
        BaseUiRoutes.register(this, st);
        ChatVideoRoutes.register(this, st);
    }

    void add(String method, String path, boolean needsSession, Route r) {
        routes.add(new Entry(method, path, needsSession, r));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            resp = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            resp = error(500, "SERVER_ERROR", "Server error: " + e);
        }
        if (resp.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", resp.setCookie);
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.bytes.length == 0 ? -1 : resp.bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(resp.bytes);
        }
    }

    private Resp dispatch(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        // the target is all of the request line between the method and the last " HTTP/x.y": the JDK's server ends it
        // at its first space, and the JDK's client (the app under Robolectric) sends a query's spaces raw
        // (v2/notes.json?note_filter=Created By Me); URLDecoder below keeps them
        String line = requestLine(ex), target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
        int qm = target.indexOf('?');
        r.path = (qm < 0 ? target : target.substring(0, qm)).replaceAll("/{2,}", "/");
        String q = qm < 0 ? null : target.substring(qm + 1);
        if (q != null) {
            for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
                r.query.put(k, v);
            }
        }
        r.raw = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || !ct.toLowerCase().startsWith("multipart/")) {
            r.body = new String(r.raw, StandardCharsets.UTF_8);
            r.json = Json.tryParse(r.body);
        }
        boolean pathKnown = false;
        for (Entry e : routes) {
            Matcher mm = e.path.matcher(r.path);
            if (!mm.matches()) continue;
            pathKnown = true;
            if (!e.method.equals(r.method)) continue;
            r.m = new String[mm.groupCount() + 1];
            for (int k = 0; k <= mm.groupCount(); k++) r.m[k] = mm.group(k);
            synchronized (st) {
                r.session = findSession(ex.getRequestHeaders().get("Cookie"), r.query.get("_felix_session_id"), r.query.values());
                r.me = r.session == null ? null : st.users.get(r.session.userId);
            }
            if (e.needsSession && r.me == null) return error(401, "INVALID_SESSION", "Your session has expired. Please log in again.");
            return e.route.run(r);
        }
        return pathKnown ? error(405, "METHOD_NOT_ALLOWED", r.method + " not allowed on " + r.path)
                : error(404, "NOT_FOUND", "No such resource: " + r.path);
    }

    /** The request line as the JDK's server read it: its exchange keeps it in impl.req (jdk.httpserver opens
     *  sun.net.httpserver to the stand-in by --add-opens jdk.httpserver/sun.net.httpserver=ALL-UNNAMED). */
    private static String requestLine(HttpExchange ex) throws ReflectiveOperationException {
        Field impl = ex.getClass().getDeclaredField("impl"), req = impl.getType().getDeclaredField("req");
        impl.setAccessible(true);
        req.setAccessible(true);
        Method line = req.getType().getDeclaredMethod("requestLine");
        line.setAccessible(true);
        return (String) line.invoke(req.get(impl.get(ex)));
    }

    /** The session named in the Cookie header (_felix_session_id or any cookie whose value is a session id) or the query. */
    private State.Session findSession(List<String> cookies, String fromQuery, java.util.Collection<String> queryValues) {
        if (fromQuery != null && st.sessions.containsKey(fromQuery)) return st.sessions.get(fromQuery);
        for (String v : queryValues) if (st.sessions.containsKey(v)) return st.sessions.get(v);
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String part : header.split(";")) {
                String p = part.trim();
                int eq = p.indexOf('=');
                String v = eq < 0 ? p : p.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) v = v.substring(1, v.length() - 1);
                State.Session s = st.sessions.get(v);
                if (s != null) return s;
            }
        }
        return null;
    }

    // ---- answers ----

    static Resp ok(Map<String, Object> data) {
        return Resp.json(Json.obj("data", data));
    }

    static Resp error(int http, String code, String message) {
        Resp r = Resp.json(Json.obj("CO", code, "error", Json.obj("status", code, "message", message, "error_code", http)));
        r.status = http == 401 || http == 404 || http == 405 || http == 500 ? http : 200;
        return r;
    }

    /** An error answered with HTTP 200 and only the "error" map (no CO), for form errors the screens show. */
    static Resp formError(String status, String message, Map<String, Object> extra) {
        Map<String, Object> err = Json.obj("status", status, "message", message, "error_code", status);
        if (extra != null) err.putAll(extra);
        return Resp.json(Json.obj("error", err));
    }

    private static String b64(String s) {
        if (s == null) return null;
        try {
            return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private Map<String, Object> successMsg(String message) {
        return Json.obj("success", Json.obj("message", message));
    }

    // ---- before log in ----

    private Resp login(Req r) {
        synchronized (st) {
            String email = r.f("user", "username");
            String password = b64(r.f("user", "password"));
            State.User u = st.userByEmail(email);
            if (u == null || password == null || !password.equals(u.password))
                return formError("INVALID_LOGIN", "Invalid email or password.", null);
            if (!u.active)
                return error(200, "ACCOUNT_SUSPENDED", "Your account has been deactivated. Please contact your administrator.");
            boolean before = false;
            for (State.Session s : st.sessions.values()) if (s.userId == u.id) before = true;
            State.Session s = st.newSession(u);
            if (u.presence == 2) {
                u.presence = 1;
                u.presenceStr = "Available";
            }
            u.activeAt = System.currentTimeMillis();
            if (r.f("user", "device_id") != null) s.deviceId = r.f("user", "device_id");
            if (r.f("user", "device_token") != null) s.deviceToken = r.f("user", "device_token");
            Map<String, Object> data = st.userJson(u);
            data.put("session_id", s.id);
            data.put("is_first_login", u.firstLogin ? "Y" : "N");
            data.put("user_already_logged_in", before ? "true" : "false");
            data.put("socket_uri", st.host + ":" + st.socketPort);
            Map<String, Object> config = Json.obj(
                    "domain_plan", st.domainPlan, "min_password_length", String.valueOf(st.minPasswordLength),
                    "password_complexity", "", "domain_email_name", st.emailDomain, "msg_settings", "true",
                    "enable_mobile_pin", "false");
            Resp resp = Resp.json(Json.obj("data", data, "configData", config, "notifData", notif(u)));
            resp.setCookie = "_felix_session_id=" + s.id + "; Path=/";
            return resp;
        }
    }

    private Map<String, Object> domainDetails() {
        State.User admin = null;
        int active = 0;
        for (State.User u : st.users.values()) {
            if (u.active) active++;
            if (admin == null && "S".equals(u.userType)) admin = u;
        }
        return Json.obj("domain_url", st.domainUrl(), "admin", admin == null ? "" : admin.name,
                "active_users", active, "domain_bill_status", "A");
    }

    private boolean ofDomain(String email) {
        if (email == null) return false;
        String e = email.trim().toLowerCase();
        return st.userByEmail(e) != null || (!st.emailDomain.isEmpty() && e.endsWith("@" + st.emailDomain.toLowerCase()));
    }

    private Resp domainAvailable(Req r) {
        synchronized (st) {
            String email = r.f("email");
            boolean member = ofDomain(email);
            List<Object> urls = new ArrayList<>();
            if (member) urls.add(st.domainUrl());
            Map<String, Object> data = Json.obj("domain_urls", urls, "available", member ? "false" : "true",
                    "public_domain", "false");
            if (member) data.put("active_domain_with_details", Json.obj("domain", domainDetails()));
            return ok(data);
        }
    }

    private Resp signUp(Req r) {
        synchronized (st) {
            String email = r.f("email");
            String name = r.f("name");
            String wanted = r.f("oc_domain_url");
            if (email == null || !email.contains("@")) return formError("INVALID_EMAIL", "Please enter a valid email address.", null);
            if (st.userByEmail(email) != null)
                return ok(Json.obj("message", "You are already part of " + st.domainDisplayName + ".", "success_type", "USER_ALREADY_PRESENT",
                        "domain_id", st.domainName));
            if (wanted != null && !wanted.isBlank() && wanted.equalsIgnoreCase(st.domainName) && !ofDomain(email))
                return ok(Json.obj("message", "The domain " + wanted + " is already taken.", "success_type", "DOMAIN_ALREADY_EXISTING",
                        "domain_id", st.domainName, "domain_suggestions", wanted + "-team," + wanted + "2"));
            // this server hosts one domain: a sign-up joins the new user to it (the temporary password is in the message)
            State.User u = st.addUser(name == null || name.isBlank() ? email.substring(0, email.indexOf('@')) : name, email);
            return ok(Json.obj("message", "Your account is ready. Your temporary password is " + u.password,
                    "success_type", "DOMAIN_CREATED", "domain_id", st.domainName));
        }
    }

    private Resp forgotPassword(Req r) {
        synchronized (st) {
            State.User u = st.userByEmail(r.f("user", "email"));
            if (u == null) return formError("USER_NOT_FOUND", "No user with this email address.", null);
            return ok(successMsg("Your password is: " + u.password));
        }
    }

    private Resp resendLoginInfo(Req r) {
        synchronized (st) {
            State.User u = st.userByEmail(r.f("user", "email_id"));
            if (u == null) return formError("USER_NOT_FOUND", "No user with this email address.", null);
            return Resp.json(successMsg("Log in information was sent to " + u.email + "."));
        }
    }

    private Resp download(Req r) {
        synchronized (st) {
            State.Upload u = st.uploads.get(r.m[1]);
            if (u == null) return error(404, "NOT_FOUND", "No such file");
            Resp resp = new Resp();
            resp.type = u.contentType;
            resp.bytes = u.data;
            return resp;
        }
    }

    // ---- session, device, password ----

    private Resp logout(Req r) {
        int uid;
        synchronized (st) {
            if (r.session == null) return ok(Json.obj());
            st.sessions.remove(r.session.id);
            uid = r.me.id;
            boolean still = false;
            for (State.Session s : st.sessions.values()) if (s.userId == uid) still = true;
            if (still) return ok(Json.obj());
            r.me.presence = 2;
            r.me.presenceStr = "Offline";
            r.me.activeAt = System.currentTimeMillis();
        }
        String p;
        synchronized (st) { p = push.presenceStanza(r.me); }
        for (State.User other : users()) if (other.id != uid) push.toUser(other.id, p);
        return ok(Json.obj());
    }

    private List<State.User> users() {
        synchronized (st) { return new ArrayList<>(st.users.values()); }
    }

    private Resp updateDevice(Req r) {
        synchronized (st) {
            if (r.f("user", "device_id") != null) r.session.deviceId = r.f("user", "device_id");
            if (r.f("user", "device_token") != null) r.session.deviceToken = r.f("user", "device_token");
            return ok(Json.obj());
        }
    }

    private Resp access(Req r) {
        return ok(Json.obj("status", r.f("access", "status")));
    }

    private Resp changePassword(Req r) {
        synchronized (st) {
            String old = b64(r.f("user", "old_password"));
            String neu = b64(r.f("user", "new_password"));
            Map<String, Object> policy = Json.obj("min_password_length", String.valueOf(st.minPasswordLength), "password_complexity", "");
            if (old == null || !old.equals(r.me.password))
                return formError("INVALID_PASSWORD", "The current password is wrong.", policy);
            if (neu == null || neu.length() < st.minPasswordLength)
                return formError("PASSWORD_TOO_SHORT", "The new password needs at least " + st.minPasswordLength + " characters.", policy);
            r.me.password = neu;
            r.me.firstLogin = false;
            return ok(successMsg("Your password has been changed."));
        }
    }

    // ---- people ----

    private Resp userCard(Req r) {
        synchronized (st) {
            State.User u = st.user(r.m[1]);
            if (u == null) return error(200, "INVALID_FELIX_USER", "INVALID_FELIX_USER");
            Map<String, Object> j = st.userJson(u);
            j.put("full_profile", PeopleRoutes.fullProfile(u));
            for (State.Conv c : st.convs.values())
                if (!c.group && c.members.size() == 2 && c.members.containsKey(u.id) && c.members.containsKey(r.me.id) && u.id != r.me.id)
                    j.put("OI", c.id);
            return ok(j);
        }
    }

    private Resp editProfile(Req r) {
        synchronized (st) {
            String name = r.f("user", "name");
            if (name != null && !name.isBlank()) r.me.name = name;
            String mobile = r.f("user", "work", "mobile");
            if (mobile != null) r.me.mobile = mobile;
            String about = r.f("user", "about_me");
            if (about != null) r.me.aboutMe = about;
            return ok(st.userJson(r.me));
        }
    }

    private Resp invite(Req r) {
        synchronized (st) {
            // OCRequestUtility passes (email, note) where JsonEncoder reads (note, email): take addresses from both
            List<String> emails = new ArrayList<>(r.list("user", "email", "ids"));
            String note = r.f("user", "personal_note");
            if (note != null) for (String w : note.split("[\\s,;]+")) if (w.contains("@")) emails.add(w);
            List<Object> added = new ArrayList<>();
            for (String e : emails) {
                if (!e.contains("@")) continue;
                State.User u = st.userByEmail(e);
                if (u == null) u = st.addUser(e.substring(0, e.indexOf('@')), e);
                added.add(st.userJson(u));
            }
            Map<String, Object> data = successMsg(added.size() + " colleague(s) invited.");
            data.put("users", added);
            return ok(data);
        }
    }

    private List<Object> colleagueList(State.User me, String query) {
        List<Object> out = new ArrayList<>();
        for (State.User u : st.users.values()) {
            if (u.id == me.id) continue;
            if (query != null && !query.isBlank() && !(u.name.toLowerCase().contains(query.toLowerCase())
                    || u.email.toLowerCase().contains(query.toLowerCase()))) continue;
            out.add(st.userJson(u));
        }
        return out;
    }

    private List<Object> teamList(State.User me, String query) {
        List<Object> out = new ArrayList<>();
        for (State.Conv c : st.convs.values()) {
            if (!c.group || !c.members.containsKey(me.id)) continue;
            if (query != null && !query.isBlank() && !c.name.toLowerCase().contains(query.toLowerCase())) continue;
            out.add(st.convJson(c, me.id));
        }
        return out;
    }

    private Resp colleagues(Req r) {
        synchronized (st) {
            return Resp.json(Json.obj("user_data", Json.obj("users", colleagueList(r.me, null)),
                    "data", Json.obj("users", colleagueList(r.me, null)))); // people directory (354/355) reads data.users
        }
    }

    private Resp teamsColleagues(Req r) {
        synchronized (st) {
            String type = r.query.getOrDefault("search_type", "");
            String q = r.query.get("search_query");
            Map<String, Object> out = new LinkedHashMap<>();
            if (!type.equals("teams")) out.put("user_data", Json.obj("users", colleagueList(r.me, q)));
            if (!type.equals("colleagues")) out.put("team_data", Json.obj("conversations", teamList(r.me, q)));
            return Resp.json(out);
        }
    }

    private Resp onlineColleagues(Req r) {
        synchronized (st) {
            return ok(Json.obj("users", colleagueList(r.me, null)));
        }
    }

    // ---- conversations and messages ----

    private Map<String, Object> kv(String k, Object v) {
        return Json.obj(k, v);
    }

    private Resp conversations(Req r, boolean unreadOnly) {
        synchronized (st) {
            int limit = intOr(r.query.get("limit"), 50);
            long from = longOr(r.query.get("updated_from"), 0);
            List<State.Conv> mine = new ArrayList<>();
            for (State.Conv c : st.convs.values()) {
                if (!c.members.containsKey(r.me.id)) continue;
                if (unreadOnly && st.unread(c, r.me.id) == 0) continue;
                if (from > 0 && c.updatedAt <= from) continue;
                mine.add(c);
            }
            mine.sort(Comparator.comparingLong((State.Conv c) -> c.updatedAt).reversed());
            List<Object> list = new ArrayList<>();
            for (State.Conv c : mine) {
                if (limit > 0 && list.size() >= limit) break;
                list.add(st.convJson(c, r.me.id));
            }
            Map<String, Object> out = Json.obj("data", Json.obj("conversations", list),
                    "unread_count", kv("unread_count", st.unreadTotal(r.me.id)),
                    "domain_plan", kv("domain_plan", st.domainPlan),
                    "is_gif_enabled", kv("is_gif_enabled", "true"),
                    "can_external_share", kv("can_external_share", true),
                    "important_message_enabled", kv("important_message_enabled", "true"),
                    "enable_special_effects", kv("enable_special_effects", "true"),
                    "show_upgrade", kv("show_upgrade", "false"));
            if (st.ocVersion != null) out.put("oc_version", kv("oc_version", st.ocVersion));
            return Resp.json(out);
        }
    }

    private static int intOr(String s, int d) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return d; }
    }

    private static long longOr(String s, long d) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return d; }
    }

    private State.Conv memberConv(Req r, String id) {
        State.Conv c = st.conv(id);
        return c != null && c.members.containsKey(r.me.id) ? c : null;
    }

    private Resp notMember() {
        return error(200, "CONV_003", "You are not a member of this conversation.");
    }

    private Resp newConversation(Req r) {
        State.Conv c;
        String invite;
        boolean created;
        synchronized (st) {
            List<Integer> ids = new ArrayList<>();
            for (String s : r.list("conversation", "add_member_ids")) {
                State.User u = st.user(s);
                if (u != null && u.id != r.me.id && !ids.contains(u.id)) ids.add(u.id);
            }
            for (String e : r.list("conversation", "member_email_ids")) {
                State.User u = st.userByEmail(e);
                if (u == null && e.contains("@")) u = st.addUser(e.substring(0, e.indexOf('@')), e);
                if (u != null && u.id != r.me.id && !ids.contains(u.id)) ids.add(u.id);
            }
            for (String g : r.list("conversation", "group_ids")) {
                State.Conv team = st.conv(g);
                if (team != null) for (Integer id : team.members.keySet()) if (id != r.me.id && !ids.contains(id)) ids.add(id);
            }
            String name = r.f("conversation", "name");
            boolean group = r.has("conversation", "group_ids") || ids.size() != 1 || (name != null && !name.isBlank());
            if (ids.isEmpty() && !group) return formError("NO_MEMBERS", "Choose at least one colleague.", null);
            int before = st.convs.size();
            if (!group) {
                c = st.chatOf(r.me.id, ids.get(0));
            } else {
                c = st.newConv(true, r.me.id, ids);
                if (name == null || name.isBlank()) {
                    StringBuilder b = new StringBuilder(r.me.name);
                    for (Integer id : ids) b.append(", ").append(st.users.get(id).name);
                    name = b.toString();
                }
                c.name = name;
                String img = r.f("conversation", "conv_image_url");
                if (img != null) c.imageUrl = img;
                String imgId = r.f("conversation", "conv_image_id");
                State.Upload up = imgId == null ? null : st.uploads.get(imgId);
                if (up != null) c.imageUrl = st.uploadUrl(up);
            }
            created = st.convs.size() > before;
            invite = r.f("conversation", "invite_msg");
        }
        if (invite != null && !invite.isBlank()) {
            State.Msg m;
            synchronized (st) {
                m = st.addMsg(c, r.me.id, invite);
                m.ackType = r.f("conversation", "ack_type") == null ? "" : r.f("conversation", "ack_type");
                m.ackRequired = !m.ackType.isEmpty();
            }
            for (Integer id : new ArrayList<>(c.members.keySet())) {
                if (id == r.me.id) continue;
                String s;
                synchronized (st) { s = push.chatStanza(m, id); }
                push.toUser(id, s);
            }
        } else if (created && c.group) {
            push.systemMessage(c, r.me.id, "ACM", r.me.name + " created the group", Map.of("addedUserIds", joinIds(c.members.keySet())), null);
        }
        synchronized (st) {
            return ok(Json.obj("conversation", st.convJson(c, r.me.id)));
        }
    }

    private static String joinIds(Iterable<Integer> ids) {
        StringBuilder b = new StringBuilder();
        for (Integer i : ids) {
            if (b.length() > 0) b.append(',');
            b.append(i);
        }
        return b.toString();
    }

    private Resp newChat(Req r) {
        synchronized (st) {
            State.User other = st.user(r.f("chat", "user_id"));
            if (other == null) return error(200, "INVALID_FELIX_USER", "INVALID_FELIX_USER");
            State.Conv c = st.chatOf(r.me.id, other.id);
            List<Object> members = new ArrayList<>();
            for (Integer id : c.members.keySet()) members.add(Json.obj("id", String.valueOf(id), "name", st.users.get(id).name));
            return ok(Json.obj("group_id", c.id, "members", members));
        }
    }

    private Resp history(Req r) {
        synchronized (st) {
            State.Conv c = memberConv(r, r.query.get("conversation_id"));
            if (c == null) return notMember();
            long before = longOr(r.query.get("created_at"), 0);
            int limit = Math.abs(intOr(r.query.get("limit"), -20));
            if (limit == 0) limit = 20;
            List<State.Msg> pick = new ArrayList<>();
            for (State.Msg m : c.msgs) if (before <= 0 || m.createdAt < before) pick.add(m);
            if (pick.size() > limit) pick = pick.subList(pick.size() - limit, pick.size());
            List<Object> list = new ArrayList<>();
            for (State.Msg m : pick) list.add(st.msgJson(m, r.me.id));
            int important = 0;
            for (State.Msg m : c.msgs) if (m.ackRequired && !m.deleted) important++;
            st.historyServed++;
            return Resp.json(Json.obj("data", Json.obj("team_id", c.id, "CHAT_MESSAGE_LIST", list, "member_count", c.members.size() - 1,
                    "group_name", c.group ? c.name : ""), "important_messages_count", important));
        }
    }

    private Resp whatsNew(Req r) {
        synchronized (st) {
            long since = longOr(r.query.get("time"), 0);
            List<Object> list = new ArrayList<>();
            for (State.Conv c : st.convs.values())
                if (c.members.containsKey(r.me.id) && c.updatedAt > since) list.add(st.convJson(c, r.me.id));
            return ok(Json.obj("conversations", list, "unread_count", st.unreadTotal(r.me.id), "time", System.currentTimeMillis()));
        }
    }

    private Resp importantMessages(Req r) {
        synchronized (st) {
            State.Conv c = memberConv(r, r.m[1]);
            if (c == null) return notMember();
            List<Object> list = new ArrayList<>();
            for (State.Msg m : c.msgs) if (m.ackRequired && !m.deleted) list.add(st.msgJson(m, r.me.id));
            return ok(Json.obj("team_id", c.id, "CHAT_MESSAGE_LIST", list));
        }
    }

    private Resp deleteMessages(Req r) {
        State.Conv c;
        List<String> deleted = new ArrayList<>();
        synchronized (st) {
            c = memberConv(r, r.m[1]);
            if (c == null) return notMember();
            List<String> ids = r.list("conversation", "msg_id");
            if (ids.isEmpty()) ids = r.list("conversation", "msg_ids");
            if (ids.isEmpty()) ids = r.list("conversation", "message_ids");
            for (String id : ids) {
                State.Msg m = st.msg(id);
                if (m == null || !m.convId.equals(c.id)) continue;
                if (m.from != r.me.id && !"A".equals(c.members.get(r.me.id))) return error(200, "NOT_ALLOWED", "You can delete only your own messages.");
                m.deleted = true;
                deleted.add(String.valueOf(m.id));
            }
        }
        if (!deleted.isEmpty()) push.systemMessage(c, r.me.id, "DCM", "", Map.of("Ids", String.join(",", deleted)), null);
        return ok(Json.obj("deleted_ids", deleted));
    }

    private Resp manage(Req r) {
        State.Conv c;
        List<Integer> added = new ArrayList<>(), removed = new ArrayList<>();
        Map<String, Object> out;
        synchronized (st) {
            c = memberConv(r, r.m[1]);
            if (c == null) return notMember();
            boolean admin = "A".equals(c.members.get(r.me.id));
            if (r.has("conversation", "team_admin_action")) {
                if (!admin) return error(200, "NOT_ALLOWED", "Only group admins can do this.");
                State.User u = st.user(r.f("conversation", "team_admin_action", "user_id"));
                if (u == null || !c.members.containsKey(u.id)) return error(200, "INVALID_FELIX_USER", "INVALID_FELIX_USER");
                c.members.put(u.id, "G".equals(r.f("conversation", "team_admin_action", "user_type")) ? "A" : "M");
                return ok(Json.obj("members", memberList(c)));
            }
            if (!admin && !"Y".equals(c.otherMemberInvite) && !r.list("conversation", "add_member_ids").isEmpty())
                return error(200, "NOT_ALLOWED", "Only group admins can add members.");
            for (String s : r.list("conversation", "add_member_ids")) {
                State.User u = st.user(s);
                if (u != null && !c.members.containsKey(u.id)) { c.members.put(u.id, "M"); added.add(u.id); }
            }
            for (String e : r.list("conversation", "member_email_ids")) {
                State.User u = st.userByEmail(e);
                if (u == null && e.contains("@")) u = st.addUser(e.substring(0, e.indexOf('@')), e);
                if (u != null && !c.members.containsKey(u.id)) { c.members.put(u.id, "M"); added.add(u.id); }
            }
            for (String s : r.list("conversation", "remove_member_ids")) {
                State.User u = st.user(s);
                if (u == null || !c.members.containsKey(u.id)) continue;
                if (!admin && u.id != r.me.id) return error(200, "NOT_ALLOWED", "Only group admins can remove members.");
                c.members.remove(u.id);
                removed.add(u.id);
            }
            if (!added.isEmpty() && !c.group) c.group = true;
            c.updatedAt = System.currentTimeMillis();
            out = Json.obj("members", memberList(c));
            List<Object> upd = new ArrayList<>();
            for (Integer id : added) upd.add(st.memberJson(st.users.get(id), c));
            out.put("updated_members_list", upd);
            if (!removed.isEmpty()) out.put("removed_users", joinIds(removed));
        }
        if (!added.isEmpty()) push.systemMessage(c, r.me.id, "ACM", "", Map.of("addedUserIds", joinIds(added)), null);
        if (!removed.isEmpty()) push.systemMessage(c, r.me.id, "RRM", "", Map.of("removedUserIds", joinIds(removed)), removed);
        return ok(out);
    }

    private List<Object> memberList(State.Conv c) {
        List<Object> list = new ArrayList<>();
        for (Integer id : c.members.keySet()) list.add(st.memberJson(st.users.get(id), c));
        return list;
    }

    private Resp members(Req r) {
        synchronized (st) {
            State.Conv c = memberConv(r, r.m[1]);
            if (c == null) return notMember();
            return ok(Json.obj("members", memberList(c)));
        }
    }

    private Resp leave(Req r) {
        State.Conv c;
        synchronized (st) {
            c = memberConv(r, r.m[1]);
            if (c == null) return notMember();
            c.members.remove(r.me.id);
            if (c.group && !c.members.isEmpty() && !c.members.containsValue("A"))
                c.members.put(c.members.keySet().iterator().next(), "A");
        }
        push.systemMessage(c, r.me.id, "RRM", "", Map.of("removedUserIds", String.valueOf(r.me.id)), null);
        synchronized (st) {
            return ok(Json.obj("unreadchatcount", String.valueOf(st.unreadTotal(r.me.id))));
        }
    }

    private Resp settings(Req r) {
        synchronized (st) {
            State.Conv c = memberConv(r, r.m[1]);
            if (c == null) return notMember();
            return ok(Json.obj("conversation", Json.obj("other_member_invite", c.otherMemberInvite, "im_permission", c.imPermission,
                    "can_view_member", c.canViewMember, "important_msg_sender", c.importantMsgSender)));
        }
    }

    private Resp saveSettings(Req r) {
        synchronized (st) {
            State.Conv c = memberConv(r, r.m[1]);
            if (c == null) return notMember();
            if (!"A".equals(c.members.get(r.me.id))) return error(200, "NOT_ALLOWED", "Only group admins can change settings.");
            if (r.f("conversation", "other_member_invite") != null) c.otherMemberInvite = r.f("conversation", "other_member_invite");
            if (r.f("conversation", "im_permission") != null) c.imPermission = r.f("conversation", "im_permission");
            if (r.f("conversation", "can_view_member") != null) c.canViewMember = r.f("conversation", "can_view_member");
            if (r.f("conversation", "important_msg_sender") != null) c.importantMsgSender = r.f("conversation", "important_msg_sender");
            return ok(Json.obj("conversation", Json.obj("other_member_invite", c.otherMemberInvite, "im_permission", c.imPermission,
                    "can_view_member", c.canViewMember, "important_msg_sender", c.importantMsgSender)));
        }
    }

    private Resp mute(Req r, boolean on) {
        State.Conv c;
        Map<String, String> extra;
        synchronized (st) {
            c = memberConv(r, r.m[1]);
            if (c == null) return notMember();
            String end = r.f("conversation", "mute_end_time");
            if (on) c.muteEnd.put(r.me.id, end == null ? "" : end); else c.muteEnd.remove(r.me.id);
            String tz = r.f("conversation", "time_zone_offset");
            extra = Map.of("mute_end_time", end == null ? "" : end, "time_zone_offset", tz == null ? "" : tz);
        }
        // the user's other devices learn it through a UMC/UUC chat push
        String stanza;
        synchronized (st) {
            stanza = "<message to=\"" + c.id + "\" from=\"" + r.me.id + "\" type=\"" + (c.group ? "groupchat" : "chat")
                    + "\" id=\"\" msgID=\"" + st.nextMsgId() + "\" platform=\"8\" msgSubType=\"" + (on ? "UMC" : "UUC")
                    + "\" mute_end_time=\"" + Xml.esc(extra.get("mute_end_time")) + "\" time_zone_offset=\"" + Xml.esc(extra.get("time_zone_offset"))
                    + "\"><mstag jid=\"\" userName=\"" + Xml.esc(r.me.name) + "\" userId=\"" + r.me.id + "\" userImage=\"\"/><body>" + (on ? "Notifications muted" : "Notifications unmuted") + "</body></message>";
        }
        push.toUser(r.me.id, stanza);
        synchronized (st) {
            return ok(Json.obj("is_mute", on, "mute_end_time", c.muteEnd.getOrDefault(r.me.id, "")));
        }
    }

    private Resp rename(Req r) {
        State.Conv c;
        String name;
        synchronized (st) {
            c = memberConv(r, r.f("group", "convId"));
            if (c == null) return notMember();
            name = r.f("group", "name");
            if (name == null || name.isBlank()) return formError("INVALID_NAME", "Please enter a name.", null);
            c.name = name;
            c.group = true;
            c.updatedAt = System.currentTimeMillis();
        }
        push.systemMessage(c, r.me.id, "CRN", "", Map.of("convName", name), null);
        return ok(successMsg("The group is now called " + name + "."));
    }

    private Resp teamDetails(Req r) {
        synchronized (st) {
            State.Conv c = memberConv(r, r.m[1]);
            if (c == null) return notMember();
            Map<String, Object> d = st.convJson(c, r.me.id);
            d.put("members", memberList(c));
            TeamListsRoutes.details(st, c, r.me.id, d); // its kind and module switches
            return ok(d);
        }
    }

    private Resp deleteTeam(Req r) {
        State.Conv c;
        List<Integer> was;
        synchronized (st) {
            c = memberConv(r, r.m[1]);
            if (c == null) return notMember();
            if (c.group && !"A".equals(c.members.get(r.me.id))) return error(200, "NOT_ALLOWED", "Only group admins can delete the group.");
            was = new ArrayList<>(c.members.keySet());
        }
        push.systemMessage(c, r.me.id, "RRM", "", Map.of("removedUserIds", joinIds(was)), null);
        synchronized (st) {
            st.convs.remove(c.id);
            return ok(Json.obj("unreadchatcount", String.valueOf(st.unreadTotal(r.me.id))));
        }
    }

    private Resp acknowledge(Req r) {
        State.Msg m;
        State.Conv c;
        String stanza;
        synchronized (st) {
            m = st.msg(r.f("conversation_msg_id"));
            c = m == null ? null : memberConv(r, m.convId);
            if (m == null || c == null || m.deleted) return formError("INVALID_MESSAGE", "This message is no longer there.", null);
            m.acked.add(r.me.id);
            m.ackedAt.putIfAbsent(r.me.id, System.currentTimeMillis());
            m.deliveredTo.add(r.me.id);
            m.readBy.add(r.me.id);
            stanza = "<mark-msg-as-acked to=\"" + c.id + "\" from=\"" + r.me.id + "\" msgID=\"" + m.id + "\" count=\"" + m.acked.size()
                    + "\"><body>" + Xml.esc(m.body) + "</body></mark-msg-as-acked>";
        }
        for (Integer id : new ArrayList<>(c.members.keySet())) if (id != r.me.id) push.toUser(id, stanza);
        synchronized (st) {
            return ok(Json.obj("conversation_msg", st.msgJson(m, r.me.id)));
        }
    }

    private Resp ackReport(Req r) {
        synchronized (st) {
            State.Msg m = st.msg(r.query.get("conversation_msg_id"));
            State.Conv c = m == null ? null : memberConv(r, m.convId);
            if (m == null || c == null) return formError("INVALID_MESSAGE", "This message is no longer there.", null);
            List<Object> acked = new ArrayList<>(), pending = new ArrayList<>();
            for (Integer id : c.members.keySet()) {
                if (id == m.from) continue;
                Map<String, Object> u = st.userJson(st.users.get(id));
                if (m.acked.contains(id)) u.put("updated_at", m.ackedAt.get(id)); // the ack time MessageAckMembersList shows
                (m.acked.contains(id) ? acked : pending).add(u);
            }
            return ok(Json.obj("conversation_msg", st.msgJson(m, r.me.id), "acknowledge_users", acked, "not_acknowledge_users", pending,
                    "ack_count", acked.size()));
        }
    }

    // ---- uploads ----

    private Resp upload(Req r) throws Exception {
        String boundary = null;
        // the app writes multipart/form-data; boundary=DEADBEEF
        String head = new String(r.raw, 0, Math.min(r.raw.length, 400), StandardCharsets.ISO_8859_1);
        Matcher bm = Pattern.compile("^--([^\\r\\n]+)").matcher(head);
        if (bm.find()) boundary = bm.group(1).trim();
        if (boundary == null) return Resp.raw(Json.obj("errorCode", "NO_FILE", "message", "No multipart body"));
        String all = new String(r.raw, StandardCharsets.ISO_8859_1);
        String fileName = "file", contentType = "application/octet-stream";
        byte[] data = null;
        String[] parts = all.split(Pattern.quote("--" + boundary));
        for (String p : parts) {
            int hdrEnd = p.indexOf("\r\n\r\n");
            if (hdrEnd < 0) continue;
            String hdr = p.substring(0, hdrEnd);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(hdr);
            if (!fm.find()) continue;
            fileName = fm.group(1).isBlank() ? "file" : fm.group(1).replace('/', '_');
            Matcher cm = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(hdr);
            if (cm.find()) contentType = cm.group(1).trim();
            String content = p.substring(hdrEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            data = content.getBytes(StandardCharsets.ISO_8859_1);
            break;
        }
        if (data == null) return Resp.raw(Json.obj("errorCode", "NO_FILE", "message", "No file part"));
        if (contentType.equals("application/octet-stream")) contentType = guessType(fileName);
        State.Upload up;
        State.Msg m = null;
        State.Conv c = null, teamPic = null;
        synchronized (st) {
            String convId = r.query.get("conversation_id");
            if (convId != null && !convId.isBlank()) {
                c = memberConv(r, convId);
                if (c == null || (c.group && "A".equals(c.imPermission) && !"A".equals(c.members.get(r.me.id))))
                    return Resp.raw(Json.obj("errorCode", "CONV_003", "message", "Posting is not allowed here"));
            }
            up = st.addUpload(r.me.id, fileName, contentType, data);
            String kind = r.query.getOrDefault("upload_type", "UFO");
            if (kind.equals("UUP")) {
                r.me.photoUploadId = up.id;         // own profile picture
                c = null;
            } else if (kind.equals("UTP")) {
                if (c != null) c.imageUrl = st.uploadUrl(up); // group picture
                teamPic = c;
                c = null;
            }
            if (c != null) {
                m = st.addMsg(c, r.me.id, "");
                m.attachmentId = up.id;
                m.subType = r.query.getOrDefault("upload_type", "UFO");
            }
        }
        if (m != null) {
            for (Integer id : new ArrayList<>(c.members.keySet())) {
                String s;
                synchronized (st) { s = push.chatStanza(m, id); }
                if (id != r.me.id) push.toUser(id, s);
            }
        }
        if (teamPic != null) push.systemMessage(teamPic, r.me.id, "UTP", "", Map.of("convImage", teamPic.imageUrl), null);
        synchronized (st) {
            Map<String, Object> out = Json.obj("CONTENT_ID", up.id, "IMG_URL", st.uploadUrl(up), "info", List.of(st.attachmentJson(up)));
            if (m != null) out.put("msgID", String.valueOf(m.id));
            out.put("image_url", st.uploadUrl(up));
            out.put("profile_image_url", st.uploadUrl(up)); // a profile (UUP) or group (UTP) picture: the photo screens read this key
            if ("UFO".equals(r.query.get("upload_type"))) out.put("status", "200"); // file uploads: UploadFileRunnable reads it (FileUtility.getStatus)
            return Resp.raw(out);
        }
    }

    private static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".txt")) return "text/plain";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    // ---- custom status ----

    private Map<String, Object> statusJson(Map<String, Object> s) {
        return s;
    }

    private Resp statusList(Req r) {
        synchronized (st) {
            List<Object> recent = new ArrayList<>(r.me.recentStatuses);
            List<Object> defaults = List.of(
                    status("d1", "In a meeting", "\uD83D\uDCC5", false, 60, true),
                    status("d2", "Commuting", "\uD83D\uDE8C", false, 30, true),
                    status("d3", "Out sick", "\uD83E\uDD12", true, 1440, true),
                    status("d4", "On vacation", "\uD83C\uDF34", true, 0, true));
            Map<String, Object> data = Json.obj("recent_statuses", recent, "default_statuses", defaults);
            if (r.me.statusModel != null) data.put("user_status", r.me.statusModel);
            return ok(data);
        }
    }

    private static Map<String, Object> status(String id, String msg, String emoji, boolean dnd, int clearAfter, boolean suggestion) {
        return Json.obj("id", id, "status_message", msg, "emoji", emoji, "do_not_disturb", dnd, "auto_respond", false,
                "auto_respond_text", "", "clear_after", clearAfter, "is_default", suggestion);
    }

    private Resp statusSet(Req r) {
        String presence;
        synchronized (st) {
            Object j = Json.get(r.json, "ms_request");
            String msg = r.f("status_message");
            String emoji = r.f("emoji");
            boolean dnd = Boolean.TRUE.equals(Json.get(j, "do_not_disturb")) || "true".equals(r.f("do_not_disturb"));
            int clearAfter = intOr(r.f("clear_after"), 0);
            Map<String, Object> s = status("s" + System.currentTimeMillis(), msg == null ? "" : msg, emoji == null ? "" : emoji,
                    dnd, clearAfter, false);
            if (clearAfter > 0) s.put("status_expire_time", String.valueOf(System.currentTimeMillis() + clearAfter * 60_000L));
            r.me.statusModel = s;
            r.me.customStatus = (emoji == null ? "" : emoji + " ") + (msg == null ? "" : msg);
            r.me.customStatus = r.me.customStatus.trim();
            r.me.recentStatuses.removeIf(x -> String.valueOf(x.get("status_message")).equals(s.get("status_message"))
                    && String.valueOf(x.get("emoji")).equals(s.get("emoji")));
            r.me.recentStatuses.add(0, s);
            while (r.me.recentStatuses.size() > 5) r.me.recentStatuses.remove(r.me.recentStatuses.size() - 1);
            presence = push.presenceStanza(r.me);
        }
        for (State.User u : users()) if (u.id != r.me.id) push.toUser(u.id, presence);
        synchronized (st) {
            return ok(Json.obj("user_status", r.me.statusModel, "custom_status", r.me.customStatus));
        }
    }

    private Resp statusClear(Req r) {
        String presence = null;
        synchronized (st) {
            String id = r.m.length > 1 ? r.m[1] : null;
            if (id != null && !id.isBlank()) {
                boolean gone = r.me.recentStatuses.removeIf(x -> id.equals(String.valueOf(x.get("id"))));
                if (!gone) return Resp.json(Json.obj("error", Json.obj("status", "1003", "message", "No such status", "error_code", "1003")));
                return ok(Json.obj("deleted", id));
            }
            r.me.statusModel = null;
            r.me.customStatus = "";
            presence = push.presenceStanza(r.me);
        }
        for (State.User u : users()) if (u.id != r.me.id) push.toUser(u.id, presence);
        return ok(Json.obj("custom_status", ""));
    }

    // ---- notification settings ----

    private Map<String, Object> notif(State.User u) {
        if (u.notifSettings.isEmpty()) {
            for (String k : new String[]{"is_active", "send_status_updates", "send_wall_updates", "send_direct_messages", "send_team_updates",
                    "send_huddle_updates", "send_task_updates", "send_application_feeds", "send_file_updates", "send_team_chats",
                    "send_private_chats", "primary", "secondary", "mentions"}) u.notifSettings.put(k, "true");
            u.notifSettings.put("silent_time_enabled", "false");
            u.notifSettings.put("silent_start_time", "");
            u.notifSettings.put("silent_end_time", "");
            u.notifSettings.put("time_zone_offset", "");
        }
        return new LinkedHashMap<>(u.notifSettings);
    }

    @SuppressWarnings("unchecked")
    private Resp notifSettings(Req r, boolean save) {
        synchronized (st) {
            notif(r.me);
            if (save) {
                Object s = Json.get(r.json, "ms_request", "notification", "settings");
                if (s instanceof Map) for (Map.Entry<String, Object> e : ((Map<String, Object>) s).entrySet())
                    r.me.notifSettings.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
            return ok(notif(r.me));
        }
    }

    // ---- colleague state (RequestUtility.sendActivateUserRequest / sendDeactivateUserRequest) ----

    /** PUT users/change_user_state.json?user_ids=<ids>&new_state=A|S: activates (A) or suspends (S) colleagues of the domain. */
    private Resp changeUserState(Req r) {
        synchronized (st) {
            String state = r.query.get("new_state");
            String ids = r.query.get("user_ids");
            if (ids == null || !("A".equals(state) || "S".equals(state))) return error(200, "INVALID_PARAMS", "user_ids and new_state A or S are needed.");
            for (String id : ids.split(",")) {
                State.User u = st.user(id.trim());
                if (u != null && u.id != r.me.id) u.active = "A".equals(state);
            }
            return ok(successMsg("A".equals(state) ? "User activated." : "User deactivated."));
        }
    }

    // ---- real-time over HTTP ----

    /**
     * api/httpsMessaging: {"ms_request":{"userid":..,"sessionid":..,"xml":"<stanza with unescaped quotes>"}}, or
     * the delivery-status poll {"ms_request":{"userid","otheruserid","sessionid","messageid"}}.
     */
    private Resp httpsMessaging(Req r) {
        String body = r.body;
        int x = body.indexOf("\"xml\":\"");
        if (x < 0) {
            synchronized (st) {
                State.Msg m = st.msg(r.f("messageid"));
                if (m == null) return ok(Json.obj());
                State.User other = st.user(r.f("otheruserid"));
                String status = other != null && m.deliveredTo.contains(other.id) ? "R" : "D";
                return ok(Json.obj("message_id", String.valueOf(m.id), "conversation_id", m.convId, "status", status));
            }
        }
        int start = x + 7;
        int end = body.indexOf("\",\"ackbasedrequest\"", start);
        if (end < 0) end = body.lastIndexOf("\"}");
        if (end < start) end = body.length();
        String xml = body.substring(start, end).replace("\\\"", "\"").replace("\\/", "/");
        Map<String, Object> data = push.handle(xml, null, r.session);
        Object err = data.remove("error");
        if (err != null) return error(200, String.valueOf(err), String.valueOf(err));
        return ok(data);
    }
}
