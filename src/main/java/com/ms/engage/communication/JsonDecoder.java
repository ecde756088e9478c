package com.ms.engage.communication;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.EngageApp;
import com.ms.engage.ui.MessageAckMembersList;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.protocol.MJsonDecoder;

/**
 * Decodes the JSON body of an HTTP answer into the map the response handlers read
 * (MTransaction.mResponse.response). The body is {"ms_response": {...}}; the map is the object
 * under "ms_response". For the request types whose handlers expect model objects, the lists and
 * objects named in /work/notes/wire.md are turned into EngageUser, Project, MConversation,
 * EngageMMessage and MMember. When the third argument is the transaction, the error fields of
 * its MResponse are set from "error", "CO" and "server_error_msg".
 */
public class JsonDecoder extends MJsonDecoder {

    private static final String TAG = "JsonDecoder";

    public static MJsonDecoder getInstance() {
        if (!(_instance instanceof JsonDecoder))
            _instance = new JsonDecoder();
        return _instance;
    }

    public JsonDecoder() {
    }

    @Override
    public HashMap decode(InputStream is, int length, Object o) throws IOException, JSONException {
        HashMap map = new HashMap();
        ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : 1024);
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1)
            out.write(buf, 0, n);
        String body = out.toString("UTF-8").trim();
        if (body.startsWith("{")) {
            JsonReader reader = new JsonReader(new StringReader(body));
            reader.setLenient(true);
            readJsonObject(map, reader);
        }
        if (map.get("ms_response") instanceof HashMap)
            map = (HashMap) map.get("ms_response");

        if (o instanceof MTransaction) {
            MTransaction transaction = (MTransaction) o;
            buildModels(transaction.requestType, map);
            if (transaction.mResponse != null)
                applyErrors(transaction.mResponse, map);
        }
        return map;
    }

    /**
     * Reads one JSON object from the reader into target: objects become HashMaps, arrays
     * ArrayLists, numbers Integer (or Long, or Double), booleans Boolean.
     */
    public void readJsonObject(HashMap target, JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                target.put(name, readValue(reader));
            }
            reader.endObject();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "readJsonObject() " + e);
        }
    }

    private Object readValue(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        switch (token) {
            case BEGIN_OBJECT: {
                HashMap map = new HashMap();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    map.put(name, readValue(reader));
                }
                reader.endObject();
                return map;
            }
            case BEGIN_ARRAY: {
                ArrayList list = new ArrayList();
                reader.beginArray();
                while (reader.hasNext())
                    list.add(readValue(reader));
                reader.endArray();
                return list;
            }
            case BOOLEAN:
                return reader.nextBoolean();
            case NUMBER: {
                String text = reader.nextString();
                if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                    long value = Long.parseLong(text);
                    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
                        return (int) value;
                    return value;
                }
                return Double.parseDouble(text);
            }
            case NULL:
                reader.nextNull();
                return null;
            default:
                return reader.nextString();
        }
    }

    /**
     * Sets isError, errorString and code from the answer (wire.md section 2).
     */
    public static void applyErrors(MResponse mResponse, HashMap map) {
        HashMap error = map.get("error") instanceof HashMap ? (HashMap) map.get("error") : null;
        Object co = map.get("CO");
        Object serverError = map.get("server_error_msg");
        if (error == null && co == null && serverError == null)
            return;
        mResponse.isError = true;
        if (mResponse.errorString == null || mResponse.errorString.isEmpty()) {
            if (error != null && error.get("message") != null)
                mResponse.errorString = String.valueOf(error.get("message"));
            else if (serverError != null)
                mResponse.errorString = String.valueOf(serverError);
            else if (error != null && error.get("status") != null)
                mResponse.errorString = String.valueOf(error.get("status"));
            else if (co != null)
                mResponse.errorString = String.valueOf(co);
        }
        if (co != null)
            mResponse.code = String.valueOf(co);
        else if (error != null && error.get("error_code") != null)
            mResponse.code = String.valueOf(error.get("error_code"));
        else if (error != null && error.get("status") != null)
            mResponse.code = String.valueOf(error.get("status"));
    }

    /**
     * Turns the parts of the answer that the handlers of requestType read as model objects into
     * those objects.
     */
    protected void buildModels(int requestType, HashMap map) {
        HashMap data = map.get("data") instanceof HashMap ? (HashMap) map.get("data") : null;
        switch (requestType) {
            case 263:
            case 275:
                if (data != null && data.get("conversations") instanceof ArrayList)
                    data.put("conversations", toConversations((ArrayList) data.get("conversations"), false));
                break;
            case 256:
            case 289:
            case 423:
            case 424: {
                HashMap userData = map.get("user_data") instanceof HashMap ? (HashMap) map.get("user_data") : null;
                if (userData != null && userData.get("users") instanceof ArrayList)
                    userData.put("users", toUsers((ArrayList) userData.get("users")));
                HashMap teamData = map.get("team_data") instanceof HashMap ? (HashMap) map.get("team_data") : null;
                if (teamData != null && teamData.get("conversations") instanceof ArrayList)
                    teamData.put("conversations", toConversations((ArrayList) teamData.get("conversations"), true));
                break;
            }
            case 51:
                if (data != null && data.get("users") instanceof ArrayList)
                    data.put("users", toUsers((ArrayList) data.get("users")));
                break;
            case 258:
            case 445:
                if (data != null && data.get("CHAT_MESSAGE_LIST") instanceof ArrayList) {
                    ArrayList messages = new ArrayList();
                    for (Object item : (ArrayList) data.get("CHAT_MESSAGE_LIST"))
                        if (item instanceof HashMap)
                            messages.add(toMessage((HashMap) item));
                    data.put("CHAT_MESSAGE_LIST", messages);
                }
                break;
            case 280: // the acknowledgement report: MessageAckMembersList reads two lists of AckModel
                if (data != null)
                    for (String key : new String[] {"acknowledge_users", "not_acknowledge_users"})
                        data.put(key, toAckModels(data.get(key) instanceof ArrayList ? (ArrayList) data.get(key) : new ArrayList()));
                break;
            case 279:
                if (data != null && data.get("conversation_msg") instanceof HashMap)
                    data.put("conversation_msg", toMessage((HashMap) data.get("conversation_msg")));
                break;
            case 261:
            case 335:
                if (data != null && data.get("conversation") instanceof HashMap)
                    data.put("conversation", toConversation((HashMap) data.get("conversation"), false));
                break;
            case 267:
            case 268:
            case 273:
                if (data != null) {
                    if (data.get("members") instanceof ArrayList)
                        data.put("members", toMembers((ArrayList) data.get("members")));
                    if (data.get("updated_members_list") instanceof ArrayList)
                        data.put("updated_members_list", toMembers((ArrayList) data.get("updated_members_list")));
                }
                break;
            case 2:
            case 304:
            case 305:
            case 309:
            case 310:
            case 136:
            case 200: // feeds (a list, one feed, the posted feed), each in the keys Feed(HashMap) reads, into the cache the feed screens read
                if (data != null) {
                    ArrayList feeds = data.get("feeds") instanceof ArrayList ? (ArrayList) data.get("feeds") : new ArrayList();
                    if (data.get("feed") instanceof HashMap)
                        feeds.add(data.get("feed"));
                    for (Object item : feeds)
                        if (item instanceof HashMap) {
                            Feed feed = new Feed((HashMap) item);
                            feed.statusType = "Y".equals(((HashMap) item).get("isPrimary")) ? 1 : 2; // as PushHandler reads isPrimary
                            FeedsCache.getInstance().addFeed(feed);
                        }
                }
                break;
            default:
                break;
        }
    }

    private static String str(HashMap m, String key, String def) {
        Object v = m.get(key);
        return v == null ? def : String.valueOf(v);
    }

    private static boolean bool(HashMap m, String key, boolean def) {
        Object v = m.get(key);
        if (v == null)
            return def;
        String s = String.valueOf(v);
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equals("1");
    }

    private static long num(HashMap m, String key, long def) {
        Object v = m.get(key);
        if (v instanceof Number)
            return ((Number) v).longValue();
        try {
            return v == null ? def : Long.parseLong(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private ArrayList toUsers(ArrayList list) {
        ArrayList<EngageUser> users = new ArrayList<>();
        for (Object item : list)
            if (item instanceof HashMap)
                users.add(toUser((HashMap) item));
        return users;
    }

    /**
     * A user object (wire.md 3.1), merged the way the login answer's own user is.
     */
    protected EngageUser toUser(HashMap map) {
        EngageUser user = new EngageUser(str(map, "id", ""), str(map, "name", ""));
        Context context = EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null
                ? ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext() : null;
        MAColleaguesCache.mergeColleagueModel(map, str(map, "presence_string", ""), user, context);
        return user;
    }

    private ArrayList toAckModels(ArrayList list) {
        ArrayList<MessageAckMembersList.AckModel> models = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof HashMap) {
                HashMap map = (HashMap) item;
                String name = str(map, "name", "");
                models.add(new MessageAckMembersList.AckModel(str(map, "id", ""), str(map, "image_url", ""),
                        name.isEmpty() ? " " : name.substring(0, 1).toUpperCase(), name, num(map, "updated_at", 0)));
            }
        }
        return models;
    }

    private ArrayList toMembers(ArrayList list) {
        ArrayList<MMember> members = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof HashMap) {
                HashMap map = (HashMap) item;
                EngageUser user = toUser(map);
                user.userRole = str(map, "user_role", str(map, "member_type", ""));
                members.add(new MMember(str(map, "id", ""), user, 0, 0, "", (byte) 0,
                        "A".equalsIgnoreCase(str(map, "member_type", "")), user.presence));
            }
        }
        return members;
    }

    private ArrayList toConversations(ArrayList list, boolean groups) {
        ArrayList<MConversation> conversations = new ArrayList<>();
        for (Object item : list)
            if (item instanceof HashMap)
                conversations.add(toConversation((HashMap) item, groups));
        return conversations;
    }

    /**
     * A conversation object (wire.md 3.2); a group becomes a Project.
     */
    protected MConversation toConversation(HashMap map, boolean group) {
        String id = str(map, "id", "");
        String name = str(map, "name", "");
        boolean isGroup = bool(map, "is_group", group);
        MConversation conv = isGroup ? new Project(id, name) : new MConversation(id, name, (int) num(map, "unread_count", 0));
        conv.isGroup = isGroup;
        conv.noOfNewMsgs = (int) num(map, "unread_count", 0);
        conv.otherUserID = str(map, "other_user_id", "");
        conv.creatorID = str(map, "creator_id", "");
        conv.profileImageUrl = str(map, "image_url", "");
        conv.hasDefaultPhoto = bool(map, "has_default_photo", false);
        conv.isUnread = bool(map, "is_unread", conv.noOfNewMsgs > 0);
        conv.isMute = bool(map, "is_mute", false);
        conv.muteEndTime = str(map, "mute_end_time", "");
        conv.imPermission = str(map, "im_permission", "");
        conv.importantMsgPermission = str(map, "important_msg_sender", conv.importantMsgPermission);
        conv.canViewMember = str(map, "can_view_member", conv.canViewMember);
        conv.hasImportantMessage = (int) num(map, "has_important_message", -1);
        conv.importantMessageCount = (int) num(map, "important_messages_count", -1);
        conv.memberTotalCount = (int) num(map, "member_count", 0);
        conv.canInviteMembers = bool(map, "can_invite_members", true);
        conv.isDefaultTeam = bool(map, "is_default_team", false);
        conv.teamType = (int) num(map, "team_type", -1);
        conv.isTeamAdmin = bool(map, "is_team_admin", false);
        conv.createdAt = num(map, "created_at", 0);
        conv.updatedTime = str(map, "updated_at", "");
        conv.setLastActiveAt(num(map, "last_active_at", conv.createdAt));
        if (map.get("last_message") instanceof HashMap) {
            EngageMMessage last = toMessage((HashMap) map.get("last_message"));
            last.conv = conv;
            conv.lastMessage = last;
        }
        return conv;
    }

    /**
     * A message object (wire.md 3.3).
     */
    protected EngageMMessage toMessage(HashMap map) {
        long created = num(map, "created_at", 0);
        String body = str(map, "body", "");
        EngageMMessage message = new EngageMMessage(str(map, "from", ""), str(map, "id", ""),
                body.getBytes(), (byte) 0, (byte) 1, created, str(map, "from_name", ""));
        message.senderImageUrl = str(map, "from_image", "");
        message.isDeleted = bool(map, "is_deleted", false);
        message.haveIAcked = bool(map, "is_acked", false);
        message.messageAckCount = (int) num(map, "ack_count", 0);
        message.anim = str(map, "anim", "");
        String ackType = str(map, "ack_type", "");
        message.messageAckType = ackType.equalsIgnoreCase("T") ? 1 : ackType.equalsIgnoreCase("S") ? 2
                : ackType.equalsIgnoreCase("D") ? 3 : ackType.equalsIgnoreCase("R") ? 5 : 0;
        String status = str(map, "status", "");
        message.ackStatus = status.equalsIgnoreCase("R") ? 3
                : (status.equalsIgnoreCase("D") || status.equalsIgnoreCase("S")) ? 2 : 0;
        // the bubble the list draws and the actions offered (mine 7, others' 6, ...), as a pushed message gets them
        com.ms.engage.utils.UiUtility.setAttachmentBubbleType(message);
        com.ms.engage.utils.UiUtility.setNormalMessageBubbleType(message);
        return message;
    }
}
