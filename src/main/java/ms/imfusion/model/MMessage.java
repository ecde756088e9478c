/*
 * Holds one chat message: raw payload bytes, type codes, a timestamp, sender details and
 * acknowledgement counters, plus an in-memory link to its conversation. The six-argument
 * constructor stamps the current time and an empty sender name, then sets subType. merge copies
 * another message's content over this one.
 */
package ms.imfusion.model;

public class MMessage extends MModel {
    /**
     * Values for ackStatus; every new message starts at UNKNOWN.
     */
    public static final int UNKNOWN = 0, FAILED = 1, HALF_ACK = 2, FULL_ACK = 3, WAITING = 4;
    public String sender;
    public boolean haveIAcked;
    public byte[] data;
    public long dateTime;
    public byte subType;
    public byte type;
    public byte platform;
    public int transId;
    public int senderId;
    public byte[] extData;
    public String updatedAt;
    public boolean isError;
    public int messageAckType;
    public String fromUserName;
    public String senderImageUrl;
    public boolean isDeleted;
    public int messageAckCount;
    public String anim;
    public transient MConversation conv;

    public int ackStatus;
    public String fileName;

    public MMessage(String sender, String id, byte[] payload, byte type,
                    byte subType, byte platform) {

        this(sender, id, payload, type, platform, System.currentTimeMillis(),
                "");
        this.subType = subType;

    }

    public MMessage(String sender, String id, byte[] payload, byte type,
                    byte platform, long time, String fromName) {
        super(id);
        transId = -1;
        this.sender = sender;
        this.platform = -1;
        isError = false;
        isDeleted = false;
        this.messageAckType = 0;
        this.messageAckCount = 0;
        this.data = payload;
        this.ackStatus = UNKNOWN;
        this.fileName = null;
        this.type = type;
        this.platform = platform;
        this.fromUserName = fromName;
        this.dateTime = time;

    }

    @Override
    public String getName() {
        return fromUserName;
    }

    /**
     * Leaves id, conv, ackStatus, fileName and anim unchanged; data and extData are shared by
     * reference.
     */
    public void merge(MMessage msg) {
        sender = msg.sender;
        dateTime = msg.dateTime;
        data = msg.data;
        transId = msg.transId;
        senderId = msg.senderId;
        extData = msg.extData;
        platform = msg.platform;
        isError = msg.isError;
        updatedAt = msg.updatedAt;
        fromUserName = msg.fromUserName;
        senderImageUrl = msg.senderImageUrl;
        isDeleted = msg.isDeleted;
        messageAckType = msg.messageAckType;
        haveIAcked = msg.haveIAcked;
        messageAckCount = msg.messageAckCount;
        subType = msg.subType;
        type = msg.type;

    }

    @Override
    public String toString() {
        // Decodes the payload with the platform default charset; data must be non-null.
        return new String(data);
    }
}
