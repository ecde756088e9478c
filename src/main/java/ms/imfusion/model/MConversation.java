/*
 * Room entity for one conversation, keyed by convId. It holds settings, flags and the last
 * message, plus transient in-memory lists of messages, members and typing state. merge folds an
 * incoming copy into this one. For most fields it keeps the current value when the incoming one is
 * null, empty, -1 or 0, but it copies flags and team settings outright. Messages are found by
 * linear scans of convers, by id or by transId. addMessage links each message back to this
 * conversation and skips ids already present.
 */
package ms.imfusion.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

@Entity
public class MConversation extends MModel {

    /**
     * Used here as the capacity increment of members, so that Vector starts with room for one
     * member and then grows 100 slots at a time.
     */
    public static final int MAX_MSG = 100;

    @NonNull
    @PrimaryKey
    public String convId;
    public String name;
    public boolean isGroup;
    public String creatorID;
    public String folderID;
    public String creatorName;
    public boolean hasDefaultPhoto;
    public boolean isUnread;
    public boolean isMute;
    public String muteEndTime;
    public long createdAt;
    public boolean isHyperRealComing;
    public int noOfNewMsgs;
    @TypeConverters(ConversationTypeConverter.class)
    public MMessage lastMessage;
    public String imPermission;
    public int memberTotalCount;
    public boolean isDetailsAvailable;
    public boolean isDefaultTeam;
    public int teamType;
    public boolean isTeamAdmin;
    public boolean canInviteMembers;
    public String otherUserID;
    public String profileImageUrl;

    public boolean invitationSettings;
    public String canViewMember;

    public boolean isOpen;
    public boolean isMsgReceivedInBG;
    public String importantMsgPermission;
    public int hasImportantMessage;
    public int importantMessageCount;
    public boolean convSpecialType;
    public boolean otherUsersCanJoin;
    public String lastAnimatedMsgId;
    public String iconProperties;
    public boolean isChatPinned;
    public transient MModelVector convers;
    public transient Vector members;
    public transient Hashtable typingTable;

    public String convSubType;
    public String updatedTime;
    public boolean isDataStale;
    public byte state;
    public int bgColor;
    public String typingString;
    public transient String chatNotifSound;
    public transient String chatTypedMessage;

    /**
     * Instantiates a new M conversation.
     *
     * @param convId      the conv id
     * @param convName    the conv name
     * @param noOfNewMsgs the no of new msgs
     */
    public MConversation(String convId, String convName, int noOfNewMsgs) {
        super(convId);
        this.convers = new MModelVector();
        this.members = new Vector(1, MAX_MSG);
        this.typingTable = new Hashtable();
        this.isGroup = false;
        this.creatorID = "";
        this.isUnread = false;
        this.canInviteMembers = true;
        this.invitationSettings = true;
        this.teamType = -1;
        this.otherUserID = "";
        this.imPermission = "";
        // "B" is the default for both permission strings; merge later overwrites canViewMember
        // with whatever the incoming copy holds.
        this.canViewMember = "B";
        this.importantMsgPermission = "B";
        this.hasImportantMessage = -1;
        this.importantMessageCount = -1;
        this.otherUsersCanJoin = true;
        this.convId = convId;
        this.name = convName;
        this.noOfNewMsgs = noOfNewMsgs;
        this.createdAt = 0;
        objectType = 1;

    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean merge(MModel model) {
        // Casts without a check, so any other MModel subtype throws ClassCastException.
        MConversation modConv = (MConversation) model;

        /* Take the new name only if it is not empty */
        if (modConv.name != null && modConv.name.length() != 0)
            this.name = modConv.name;

        // -1 and 0 act as "not supplied" markers: an incoming noOfNewMsgs of -1 keeps the current
        // count, while 0 resets it to 0.
        if (modConv.noOfNewMsgs != -1)
            this.noOfNewMsgs = modConv.noOfNewMsgs;

        if (modConv.createdAt != 0)
            this.createdAt = modConv.createdAt;

        // The lists are taken by reference, not copied, so both conversations then share the same
        // members and convers.
        if (modConv.members != null && modConv.members.size() > 0)
            this.members = modConv.members;
        if (modConv.convers != null && modConv.convers.size() > 0) {
            this.convers = modConv.convers;
        }
        if (modConv.updatedTime != null && modConv.updatedTime.length() > 0) {
            this.updatedTime = modConv.updatedTime;
        }

        // Only a false incoming isGroup is copied, so merge can turn a group into a non-group but
        // never the reverse.
        if (!modConv.isGroup) {
            this.isGroup = modConv.isGroup;
        }

        if (modConv.creatorID != null && !modConv.creatorID.isEmpty()) {
            this.creatorID = modConv.creatorID;
        }

        if (modConv.folderID != null) {
            this.folderID = modConv.folderID;
        }

        // Copied outright; isMute is then overwritten by the muteEndTime test below.
        this.hasDefaultPhoto = modConv.hasDefaultPhoto;
        this.isUnread = modConv.isUnread;
        this.isMute = modConv.isMute;

        // A muteEndTime that is null, empty or "0" is copied and unmutes; any other string is
        // copied and sets isMute true.
        if (modConv.muteEndTime != null && !modConv.muteEndTime.isEmpty() && !modConv.muteEndTime.equals("0")) {
            this.muteEndTime = modConv.muteEndTime;
            this.isMute = true;
        } else {
            this.muteEndTime = modConv.muteEndTime;
            this.isMute = false;
        }

        // The incoming imPermission must be non-null; the constructor's "" default meets this for
        // conversations built through it.
        if (modConv.imPermission.length() != 0)
            this.imPermission = modConv.imPermission;
        if (this.lastActiveAt != modConv.lastActiveAt && modConv.lastActiveAt > 0)
            this.lastActiveAt = modConv.lastActiveAt;
        // When both last messages exist, the dateTime test is true whether the times differ or
        // match, so the incoming message replaces the current one.
        if (modConv.lastMessage != null && this.lastMessage != null && (this.lastMessage.dateTime != modConv.lastMessage.dateTime || this.lastMessage.isDeleted || this.lastMessage.dateTime == modConv.lastMessage.dateTime)) {
            this.lastMessage = modConv.lastMessage;
        }
        // Fills in a last message when this conversation had none.
        if (modConv.lastMessage != null && this.lastMessage == null) {
            this.lastMessage = modConv.lastMessage;
        }
        if (lastMessage != null && modConv.lastMessage != null && modConv.lastMessage.fromUserName != null && modConv.lastMessage.fromUserName.length() > 0) {
            this.lastMessage.fromUserName = modConv.lastMessage.fromUserName;
        }

        if (modConv.profileImageUrl != null)
            this.profileImageUrl = modConv.profileImageUrl;

        if (modConv.convSubType != null)
            this.convSubType = modConv.convSubType;

        // 0 means "not supplied", so a count of 0 never overwrites a known total.
        if (modConv.memberTotalCount != 0)
            this.memberTotalCount = modConv.memberTotalCount;

        // Copied unconditionally, so an incoming copy left at constructor defaults (teamType -1,
        // otherUserID "") resets these values.
        this.isDefaultTeam = modConv.isDefaultTeam;
        this.teamType = modConv.teamType;
        this.otherUserID = modConv.otherUserID;
        this.isTeamAdmin = modConv.isTeamAdmin;
        this.canViewMember = modConv.canViewMember;
        this.canInviteMembers = modConv.canInviteMembers;
        this.invitationSettings = modConv.invitationSettings;
        if (modConv.creatorName != null && !modConv.creatorName.isEmpty()) {
            this.creatorName = modConv.creatorName;
        }

        if (modConv.importantMsgPermission != null)
            if (modConv.importantMsgPermission.length() != 0)
                this.importantMsgPermission = modConv.importantMsgPermission;

        if (modConv.hasImportantMessage != -1)
            this.hasImportantMessage = modConv.hasImportantMessage;

        // The count is copied under the hasImportantMessage test, so it changes only together with
        // that flag.
        if (modConv.hasImportantMessage != -1)
            this.importantMessageCount = modConv.importantMessageCount;

        this.convSpecialType = modConv.convSpecialType;
        this.otherUsersCanJoin = modConv.otherUsersCanJoin;
        // Copied even when null, unlike profileImageUrl and convSubType above.
        this.iconProperties = modConv.iconProperties;
        this.isChatPinned = modConv.isChatPinned;

        return true;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * This function will add the new message to the conversation
     *
     * @param msg the msg
     * @return true, if successful. False if the message already exists
     */
    public boolean addMessage(MMessage msg) {
        // The back-reference is set even when the id already exists and nothing is added.
        msg.conv = this;
        // The duplicate test ignores case, through getMessageById.
        if (getMessageById(msg.id) == null) {
            convers.add(msg);
            return true;
        }
        return false;
    }

    /**
     * Inserts at position n without the duplicate check or back-reference that addMessage applies.
     */
    public void appendMsg(int n, MMessage msg) {
        convers.add(n, msg);
    }

    public void addMember(MMember member) {
        members.add(member);
    }

    /**
     * Objects.equals matches the member's own id, so a null id finds a member whose id is null.
     */
    public MMember getMemberById(String id) {
        int count = members.size();
        for (int i = 0; i < count; i++) {
            if (Objects.equals(((MMember) (members.get(i))).id, id))
                return (MMember) (members.get(i));
        }
        return null;
    }

    /**
     * Matches on the id of the member's user instead; each user's id must be non-null or the scan
     * throws.
     */
    public MMember getMemberByFelixId(String fid) {
        int count = members.size();
        for (int i = 0; i < count; i++) {
            if (((MModel) ((MMember) (members.get(i))).user).id.equals(fid))
                return (MMember) (members.get(i));
        }
        return null;
    }

    /**
     * Removes only the first member whose user id equals fid.
     */
    public boolean removeMember(String fid) {
        int count = members.size();
        for (int i = 0; i < count; i++) {
            if (((MModel) ((MMember) members.get(i)).user).id.equals(fid)) {
                members.remove(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Compares ids case-sensitively, unlike getMessageById, and needs every stored id to be
     * non-null.
     */
    public int indexOf(MMessage msg) {
        for (int i = 0; i < convers.size(); i++)
            if (((MMessage) (convers.get(i))).id.equals(msg.id))
                return i;

        return -1;
    }

    public MMessage getMessage(int n) {
        return (MMessage) convers.get(n);
    }

    public MMessage getMessageById(String id) {
        int count = convers.size();
        MMessage msg = null;
        for (int i = 0; i < count; i++) {
            msg = (MMessage) convers.get(i);
            if (msg.id != null && msg.id.equalsIgnoreCase(id)) {
                break;
            }
            // Reset after each miss, so a scan that finds nothing returns null rather than the
            // last message checked.
            msg = null;
        }

        return msg;
    }

    /**
     * Returns the first match. New messages start with transId -1, so searching for -1 finds the
     * earliest message that never got one.
     */
    public MMessage getMessageByTransId(int transId) {
        int count = convers.size();
        MMessage msg = null;

        for (int i = 0; i < count; i++) {
            msg = (MMessage) convers.get(i);

            if (msg.transId == transId) {
                return msg;
            }
        }
        return null;
    }

    public int getSize() {
        return convers.size();
    }

    /**
     * id must be non-null, and the match is case-sensitive.
     */
    public int getMessageIndexFromId(String id) {
        for (int i = 0; i < convers.size(); i++) {
            if (id.equals(((MMessage) (convers.get(i))).id)) {
                return i;
            }
        }
        return -1;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;

    }
}
