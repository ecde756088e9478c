/*
 * Backend stand-in: the real-time channel. A plain TCP server socket (TLS when its port is 5223, as the app's
 * PushListener expects) takes the app's XML stanzas back-to-back with no delimiter; every stanza the server
 * writes ends with a NUL byte. The same stanza handling serves the HTTP fallback api/httpsMessaging.
 * Handles subscribe/unsubscribe, heartbeat, presence (+ custom status), chat messages (stored, acked to the
 * sender, delivered to the other members' sockets), typing and hyper-real-time text, delivery/read acks and
 * mark-as-read. Ack letters to the sender follow EngageMMessage.getAckStatus: "D" (half: the server has the
 * message) on receipt, "R" (full) once a receiver acked it delivered (D) or read (F). A team's new feed, posted
 * through the REST side, goes to the team's members here too (teamFeed).
 */
package backend.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public final class Push {

    /** One subscribed connection of a user. */
    final class Conn {
        final Socket socket;
        final OutputStream out;
        volatile int userId = -1;
        volatile String sessionId = "";

        Conn(Socket s) throws IOException {
            socket = s;
            out = s.getOutputStream();
        }

        void send(String stanza) {
            try {
                synchronized (out) {
                    out.write(stanza.getBytes(StandardCharsets.UTF_8));
                    out.write(0);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    private final State state;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private Thread acceptor;

    Push(State state) {
        this.state = state;
        state.push = this;
    }

    void start(int port, SSLContext tls) throws IOException {
        InetAddress lo = InetAddress.getByName(state.host);
        server = port == 5223 ? tls.getServerSocketFactory().createServerSocket(port, 50, lo) : new ServerSocket(port, 50, lo);
        acceptor = new Thread(this::acceptLoop, "backend-stub-push");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try { if (server != null) server.close(); } catch (IOException ignored) { }
        for (Conn c : conns) c.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Conn c = new Conn(s);
                conns.add(c);
                Thread t = new Thread(() -> readLoop(c), "backend-stub-push-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    private void readLoop(Conn c) {
        StringBuilder buf = new StringBuilder();
        byte[] chunk = new byte[8192];
        java.io.ByteArrayOutputStream pending = new java.io.ByteArrayOutputStream();
        try (InputStream in = c.socket.getInputStream()) {
            int n;
            while ((n = in.read(chunk)) > 0) {
                pending.write(chunk, 0, n);
                String text = decodeComplete(pending);
                buf.append(text);
                while (true) {
                    int start = 0;
                    while (start < buf.length() && (buf.charAt(start) == 0 || Character.isWhitespace(buf.charAt(start)))) start++;
                    int end = Xml.stanzaEnd(buf, start);
                    if (end < 0) {
                        buf.delete(0, start);
                        break;
                    }
                    String stanza = buf.substring(start, end);
                    buf.delete(0, end);
                    try {
                        handle(stanza, c, null);
                    } catch (RuntimeException e) {
                        System.err.println("backend-stub: bad stanza " + stanza + ": " + e);
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            int uid = c.userId;
            c.close();
            if (uid > 0 && !online(uid)) goneOffline(uid);
        }
    }

    /** Takes the bytes that form whole UTF-8 characters out of pending and returns them as text. */
    private static String decodeComplete(java.io.ByteArrayOutputStream pending) {
        byte[] b = pending.toByteArray();
        int end = b.length;
        // back off an unfinished multi-byte sequence at the end
        int k = end - 1, back = 0;
        while (k >= 0 && back < 4 && (b[k] & 0xC0) == 0x80) { k--; back++; }
        if (k >= 0 && (b[k] & 0x80) != 0) {
            int need = (b[k] & 0xE0) == 0xC0 ? 2 : (b[k] & 0xF0) == 0xE0 ? 3 : (b[k] & 0xF8) == 0xF0 ? 4 : 1;
            if (end - k < need) end = k;
        }
        pending.reset();
        pending.write(b, end, b.length - end);
        return new String(b, 0, end, StandardCharsets.UTF_8);
    }

    private boolean online(int userId) {
        for (Conn c : conns) if (c.userId == userId) return true;
        return false;
    }

    private void goneOffline(int uid) {
        String p;
        synchronized (state) {
            State.User u = state.users.get(uid);
            if (u == null) return;
            u.presence = 2;
            u.presenceStr = "Offline";
            u.activeAt = System.currentTimeMillis();
            p = presenceStanza(u);
        }
        toAllBut(uid, p);
    }

    /** Sends a stanza to every socket of a user. */
    void toUser(int userId, String stanza) {
        for (Conn c : conns) if (c.userId == userId) c.send(stanza);
    }

    private void toAllBut(int userId, String stanza) {
        for (Conn c : conns) if (c.userId > 0 && c.userId != userId) c.send(stanza);
    }

    private void toUserExcept(int userId, Conn except, String stanza) {
        for (Conn c : conns) if (c.userId == userId && c != except) c.send(stanza);
    }

    /**
     * Handles one client stanza, from a socket (conn) or from api/httpsMessaging (conn null, session given).
     * Returns data for the HTTP answer.
     */
    Map<String, Object> handle(String stanzaText, Conn conn, State.Session httpSession) {
        Xml.El el = Xml.parse(stanzaText);
        Map<String, Object> answer = new HashMap<>();
        if (el == null) {
            // the HTTP subscribe (request 4) posts the device type ("android") instead of a stanza
            if (httpSession != null) {
                String p;
                synchronized (state) {
                    State.User u = state.users.get(httpSession.userId);
                    if (u == null) return answer;
                    if (u.presence == 2) {
                        u.presence = 1;
                        u.presenceStr = "Available";
                    }
                    u.activeAt = System.currentTimeMillis();
                    p = presenceStanza(u);
                }
                toAllBut(httpSession.userId, p);
                answer.put("subscribed", "true");
            }
            return answer;
        }
        String name = el.name;
        State.Session session = httpSession;
        if (session == null && conn != null && conn.userId > 0) {
            synchronized (state) { session = state.sessions.get(conn.sessionId); }
        }
        if (name.equalsIgnoreCase("iq")) {
            Xml.El sub = el.find("subscribe");
            Xml.El unsub = el.find("unsubscribe");
            if (sub != null) return subscribe(el, sub, conn, session);
            if (unsub != null) {
                if (conn != null) {
                    conn.send("<iq type=\"result\" id=\"" + Xml.esc(el.attr("id")) + "\"/>");
                    int uid = conn.userId;
                    conn.userId = -1;
                    if (uid > 0 && !online(uid)) goneOffline(uid);
                } else if (session != null && !online(session.userId)) {
                    goneOffline(session.userId);
                }
                return answer;
            }
            return answer;
        }
        if (session == null) {
            // not subscribed: the app re-logs in on these codes
            if (conn != null) conn.send("<iq type=\"error\"><error code=\"401\"><code>MSSUB_001</code><text>Not subscribed</text></error></iq>");
            answer.put("error", "MSSUB_001");
            return answer;
        }
        int me = session.userId;
        if (name.equalsIgnoreCase("heartbeat-message")) {
            if (conn != null) conn.send("<heartbeat-message type=\"response\" platform=\"8\" userId=\"" + me + "\"/>");
        } else if (name.equalsIgnoreCase("presence")) {
            presence(el, me);
        } else if (name.equalsIgnoreCase("message")) {
            if (el.kid("body") != null) return message(el, me, conn);
            typing(el, me);
        } else if (name.equalsIgnoreCase("data")) {
            relayData(el, me);
        } else if (name.equalsIgnoreCase("ackMessage")) {
            ack(el, me, conn);
        }
        return answer;
    }

    private Map<String, Object> subscribe(Xml.El iq, Xml.El sub, Conn conn, State.Session known) {
        Map<String, Object> answer = new HashMap<>();
        String sessionId = sub.attr("jid");
        State.Session s;
        String presence;
        synchronized (state) {
            s = state.sessions.get(sessionId);
            if (s == null) s = known;
            if (s == null) {
                if (conn != null) conn.send("<iq type=\"error\" id=\"" + Xml.esc(iq.attr("id")) + "\"><error code=\"401\"><code>MSSUB_002</code><text>Invalid session</text></error></iq>");
                answer.put("error", "MSSUB_002");
                return answer;
            }
            State.User u = state.users.get(s.userId);
            if (u.presence == 2) {
                u.presence = 1;
                u.presenceStr = "Available";
            }
            u.activeAt = System.currentTimeMillis();
            presence = presenceStanza(u);
        }
        if (conn != null) {
            conn.userId = s.userId;
            conn.sessionId = s.id;
            conn.send("<iq type=\"result\" id=\"" + Xml.esc(iq.attr("id")) + "\" to=\"" + s.userId + "\"/>");
        }
        toAllBut(s.userId, presence);
        return answer;
    }

    private void presence(Xml.El el, int me) {
        String p;
        synchronized (state) {
            State.User u = state.users.get(me);
            String show = el.kidText("show");
            if (show != null && !show.isBlank()) {
                try { u.presence = Integer.parseInt(show.trim()); } catch (NumberFormatException ignored) { }
            }
            String status = el.kidText("status");
            if (status != null) u.presenceStr = status;
            else u.presenceStr = u.presence == 2 ? "Offline" : u.presence == 4 ? "Busy" : "Available";
            String cs = el.kidText("custom-status");
            if (cs != null) u.customStatus = cs;
            u.activeAt = System.currentTimeMillis();
            p = presenceStanza(u);
        }
        toAllBut(me, p);
    }

    String presenceStanza(State.User u) {
        return "<presence from=\"" + u.id + "\"><show>" + u.presence + "</show><status>" + Xml.esc(u.presenceStr)
                + "</status><active_at>" + u.activeAt + "</active_at><custom-status>" + Xml.esc(u.customStatus)
                + "</custom-status></presence>";
    }

    private Map<String, Object> message(Xml.El el, int me, Conn conn) {
        Map<String, Object> answer = new HashMap<>();
        String convId = el.attr("to");
        String clientId = el.attr("id");
        Xml.El mstag = el.kid("mstag");
        String subType = mstag != null ? mstag.attr("msgSubType") : "";
        State.Msg m;
        List<Integer> others = new ArrayList<>();
        String ackToSender;
        synchronized (state) {
            State.Conv c = state.conv(convId);
            if (c == null || !c.members.containsKey(me)) {
                String err = "<error from=\"" + Xml.esc(convId) + "\" id=\"" + Xml.esc(clientId) + "\"><code>CONV_003</code><text>Not a member of this conversation</text></error>";
                if (conn != null) conn.send(err); else toUser(me, err);
                answer.put("error", "CONV_003");
                return answer;
            }
            if (c.group && "A".equals(c.imPermission) && !"A".equals(c.members.get(me))) {
                String err = "<error from=\"" + Xml.esc(convId) + "\" id=\"" + Xml.esc(clientId) + "\"><code>CONV_004</code><text>Only admins can post</text></error>";
                if (conn != null) conn.send(err); else toUser(me, err);
                answer.put("error", "CONV_004");
                return answer;
            }
            m = state.addMsg(c, me, el.kidText("body"));
            m.clientId = clientId;
            m.subType = subType;
            m.ackRequired = "true".equalsIgnoreCase(el.attr("is_ack_required"));
            m.ackType = el.attr("ack_type");
            m.anim = el.attr("anim");
            m.attachmentId = el.attr("attachment_id");
            for (Integer id : c.members.keySet()) if (id != me) others.add(id);
            ackToSender = "<ackMessage id=\"" + Xml.esc(clientId) + "\" message_id=\"" + m.id + "\" type=\"D\" conversation_id=\"" + c.id + "\"/>";
            answer.put("message_id", String.valueOf(m.id));
            answer.put("conversation_id", c.id);
        }
        if (conn != null) conn.send(ackToSender); else toUser(me, ackToSender);
        for (Integer id : others) {
            String stanza;
            synchronized (state) { stanza = chatStanza(m, id); }
            toUser(id, stanza);
        }
        // the sender's other devices see the message too
        String own;
        synchronized (state) { own = chatStanza(m, me); }
        toUserExcept(me, conn, own);
        return answer;
    }

    /** A chat message as the app's PushParser reads it, for the given receiver (count = its unread total). */
    String chatStanza(State.Msg m, int receiver) {
        State.Conv c = state.conv(m.convId);
        State.User from = state.users.get(m.from);
        StringBuilder b = new StringBuilder();
        b.append("<message to=\"").append(c.id).append("\" from=\"").append(m.from).append("\" type=\"").append(m.type)
                .append("\" id=\"").append(Xml.esc(m.clientId)).append("\" msgID=\"").append(m.id).append("\" platform=\"8\"")
                .append(" is_ack_required=\"").append(m.ackRequired).append("\" ack_type=\"").append(Xml.esc(m.ackType)).append('"');
        if (!m.subType.isEmpty()) b.append(" msgSubType=\"").append(Xml.esc(m.subType)).append('"');
        if (!m.attachmentId.isEmpty()) b.append(" attachment_id=\"").append(Xml.esc(m.attachmentId)).append('"');
        if (m.anim != null && !m.anim.isEmpty()) b.append(" anim=\"").append(Xml.esc(m.anim)).append('"');
        b.append(" count=\"").append(state.unreadTotal(receiver)).append('"');
        String convName = c.group ? c.name : (from != null ? from.name : "");
        b.append(" convName=\"").append(Xml.esc(convName)).append("\" convImage=\"").append(Xml.esc(c.group ? c.imageUrl : "")).append("\">");
        b.append("<mstag jid=\"\" userName=\"").append(Xml.esc(from != null ? from.name : "")).append("\" userId=\"").append(m.from)
                .append("\" userImage=\"").append(Xml.esc(from != null ? state.photo(from) : "")).append("\"/>");
        b.append("<body>").append(Xml.esc(m.body)).append("</body>");
        State.Upload u = m.attachmentId.isEmpty() ? null : state.uploads.get(m.attachmentId);
        if (u != null) {
            b.append("<attachments><attachment id=\"").append(u.id).append("\" previewURL2=\"")
                    .append(Xml.esc(u.contentType.startsWith("image/") ? state.uploadUrl(u) : "")).append("\" size=\"").append(u.data.length)
                    .append("\" fileName=\"").append(Xml.esc(u.fileName)).append("\" contentType=\"").append(Xml.esc(u.contentType))
                    .append("\" mlink=\"").append(Xml.esc(state.uploadUrl(u))).append("\" shortUrl=\"").append(Xml.esc(state.uploadUrl(u)))
                    .append("\"/></attachments>");
        }
        b.append("</message>");
        return b.toString();
    }

    /** A system message (member added/removed, renamed, muted, ...) as a chat stanza with msgSubType, to every member. */
    void systemMessage(State.Conv c, int from, String subType, String body, Map<String, String> extra, List<Integer> alsoTo) {
        List<Integer> to = new ArrayList<>(c.members.keySet());
        if (alsoTo != null) for (Integer i : alsoTo) if (!to.contains(i)) to.add(i);
        for (Integer receiver : to) {
            String stanza;
            synchronized (state) {
                State.User f = state.users.get(from);
                StringBuilder b = new StringBuilder();
                b.append("<message to=\"").append(c.id).append("\" from=\"").append(from).append("\" type=\"")
                        .append(c.group ? "groupchat" : "chat").append("\" id=\"\" msgID=\"").append(state.nextMsgId())
                        .append("\" platform=\"8\" is_ack_required=\"false\" ack_type=\"\" msgSubType=\"").append(subType).append('"');
                Map<String, String> attrs = new java.util.LinkedHashMap<>();
                attrs.put("count", String.valueOf(state.unreadTotal(receiver)));
                attrs.put("convName", c.name);
                attrs.put("convImage", c.imageUrl);
                if (extra != null) attrs.putAll(extra);
                for (Map.Entry<String, String> e : attrs.entrySet())
                    b.append(' ').append(e.getKey()).append("=\"").append(Xml.esc(e.getValue())).append('"');
                b.append('>');
                b.append("<mstag jid=\"\" userName=\"").append(Xml.esc(f != null ? f.name : "")).append("\" userId=\"").append(from).append("\" userImage=\"\"/>");
                b.append("<body>").append(Xml.esc(body)).append("</body></message>");
                stanza = b.toString();
            }
            toUser(receiver, stanza);
        }
    }

    /**
     * A new feed of a team (an update, a question, a poll, a written post), to every member of the team, its poster too:
     * a message with isreply and isDelete "N" (PushParser's push type 1), in the attributes PushHandler.handleNewFeedPush
     * reads (type GRP and conversationId the team, category U / Q / O / P, isPrimary as the lists answer it,
     * isFeedUnreadCreated "N" for its poster, the member's feed counts (State.feedCounts); a poll's choices and rules as
     * FeedRoutes answers them; a written post's title as the text and its body as description) and the feed's text as
     * the message's own text (msgText).
     * A feed of no team is pushed to no one.
     */
    void teamFeed(String feedId) {
        Map<Integer, String> out = new java.util.LinkedHashMap<>();
        synchronized (state) {
            State.FeedPost f = state.feeds.get(feedId);
            State.Conv c = f == null ? null : state.conv(state.teamFeeds.get(feedId));
            if (c == null) return;
            State.User from = state.users.get(f.from);
            State.Poll poll = state.polls.get(f.id);
            State.Item post = state.postFeeds.get(f.id);
            Map<String, String> attrs = new java.util.LinkedHashMap<>();
            attrs.put("isreply", "N");
            attrs.put("isDelete", "N");
            attrs.put("feedId", f.id);
            attrs.put("from", String.valueOf(f.from));
            attrs.put("fromUser", String.valueOf(f.from));
            attrs.put("from_user_name", from == null ? "" : from.name);
            attrs.put("from_user_photo_medium", from == null ? "" : state.photo(from));
            attrs.put("type", "GRP");
            attrs.put("conversationId", c.id);
            attrs.put("category", poll != null ? "O" : post != null ? "P" : state.questions.contains(f.id) ? "Q" : "U");
            attrs.put("platform", "android");
            attrs.put("isPrimary", "Y");
            attrs.put("isSecondary", "N");
            if (poll != null) {
                if (poll.customLabels) attrs.put("custom_poll_choices", String.join(",", poll.choices));
                attrs.put("poll_close_time", poll.closeTime);
                attrs.put("poll_multiple_vote_allowed", String.valueOf(poll.multipleVotes));
                attrs.put("allow_poll_comment", String.valueOf(poll.comments));
            }
            if (post != null) {
                attrs.put("title", post.title);
                attrs.put("description", f.body);
                attrs.put("allow_poll_comment", "true"); // a written post's comments: on, as its feed is answered
            }
            for (Integer receiver : c.members.keySet()) {
                attrs.put("isFeedUnreadCreated", receiver == f.from ? "N" : "Y");
                attrs.putAll(state.feedCounts(receiver)); // its counts for this member, which setFeedCounters reads
                StringBuilder b = new StringBuilder("<message");
                for (Map.Entry<String, String> e : attrs.entrySet())
                    b.append(' ').append(e.getKey()).append("=\"").append(Xml.esc(e.getValue())).append('"');
                b.append('>').append(Xml.esc(post != null ? post.title : f.body)).append("</message>");
                out.put(receiver, b.toString());
            }
        }
        for (Map.Entry<Integer, String> e : out.entrySet()) toUser(e.getKey(), e.getValue());
    }

    private void typing(Xml.El el, int me) {
        String state0 = el.kid("composing") != null ? "composing" : el.kid("paused") != null ? "paused" : el.kid("inactive") != null ? "inactive" : null;
        if (state0 == null) return;
        List<Integer> others = new ArrayList<>();
        String stanza;
        synchronized (state) {
            State.Conv c = state.conv(el.attr("to"));
            if (c == null || !c.members.containsKey(me)) return;
            for (Integer id : c.members.keySet()) if (id != me) others.add(id);
            State.User u = state.users.get(me);
            stanza = "<message to=\"" + c.id + "\" from=\"" + me + "\" type=\"" + (c.group ? "groupchat" : "chat") + "\" id=\"\" msgID=\""
                    + System.currentTimeMillis() + "\" platform=\"8\"><mstag jid=\"\" userName=\"" + Xml.esc(u.name) + "\" userId=\"" + me
                    + "\" userImage=\"\"/><" + state0 + " xmlns=\"http://jabber.org/protocol/chatstates\"/></message>";
        }
        for (Integer id : others) toUser(id, stanza);
    }

    private void relayData(Xml.El el, int me) {
        List<Integer> others = new ArrayList<>();
        String stanza;
        synchronized (state) {
            State.Conv c = state.conv(el.attr("to"));
            if (c == null || !c.members.containsKey(me)) return;
            for (Integer id : c.members.keySet()) if (id != me) others.add(id);
            String body = el.kidText("body");
            stanza = "<data to=\"" + c.id + "\" from=\"" + me + "\"><body>" + Xml.esc(body == null ? "" : body) + "</body></data>";
        }
        for (Integer id : others) toUser(id, stanza);
    }

    /** A delivery (D) or read (F) ack from a receiver; F with no message id marks the whole conversation read. */
    private void ack(Xml.El el, int me, Conn conn) {
        String type = el.attr("type");
        String convId = el.attr("conversation_id");
        String msgId = el.attr("message_id");
        if (msgId.isEmpty()) msgId = el.attr("id");
        Map<Integer, String> toSenders = new HashMap<>();
        String markRead = null;
        synchronized (state) {
            State.Conv c = state.conv(convId);
            State.Msg one = state.msg(msgId);
            if (c == null && one != null) c = state.conv(one.convId);
            if (c == null || !c.members.containsKey(me)) return;
            List<State.Msg> targets = new ArrayList<>();
            if (one != null) {
                for (State.Msg m : c.msgs) if (m.id <= one.id && m.from != me) targets.add(m);
            } else {
                for (State.Msg m : c.msgs) if (m.from != me) targets.add(m);
            }
            boolean read = "F".equalsIgnoreCase(type);
            for (State.Msg m : targets) {
                boolean changed = m.deliveredTo.add(me);
                if (read) changed |= m.readBy.add(me);
                if (changed && (one == null || m == one)) {
                    // the sender hears about each message whose state changed
                    toSenders.merge(m.from, "<ackMessage id=\"" + Xml.esc(m.clientId) + "\" message_id=\"" + m.id + "\" type=\""
                            + "R\" conversation_id=\"" + c.id + "\"/>", (a, b) -> a + "\u0000" + b);
                }
            }
            if (read) {
                long last = c.msgs.isEmpty() ? 0 : (one != null ? one.id : c.msgs.get(c.msgs.size() - 1).id);
                c.lastRead.merge(me, last, Math::max);
                markRead = "<mark-as-read to=\"" + c.id + "\" count=\"" + state.unreadTotal(me) + "\"/>";
            }
        }
        for (Map.Entry<Integer, String> e : toSenders.entrySet())
            for (String s : e.getValue().split("\u0000")) toUser(e.getKey(), s);
        if (markRead != null) toUserExcept(me, conn, markRead);
    }
}
