/*
 * User model that adds a name, a presence code and text, block and inner-circle flags, a
 * last-activity time and a per-session conversation flag to the base id. The constructor sets the
 * object type code to 0.
 */
package ms.imfusion.model;

public class MUser extends MModel
{
	public byte presence;
	public String presenceStr = "";
	private boolean block = false;
	/**
	 * -1 until setActiveAt records a time.
	 */
	public long activeAt = -1;
	
	public String name;
	
	private boolean innerCircle;
	/**
	 * Transient, so serialization skips it and a deserialized user starts with false.
	 */
	private transient boolean conversationOpened;
	
	public MUser(String id, String name) 
	{
		super(id);
		this.name = name;
		this.objectType = 0;
	}

	@Override
	public String getName() {
		return name;
	}
	
	public void setPresence(byte presence) {
		this.presence = presence;
	}
	public void setPresenceString(String presenceStr) {
		this.presenceStr = presenceStr;
	}
	public boolean isBlock() {
		return block;
	}
	public void setBlock(boolean block) {
		this.block = block;
	}
	public void setInnerCircle(boolean innerCircle) {
		this.innerCircle = innerCircle;
	}
	public boolean isInnerCircle() {
		return innerCircle;
	}
	public boolean isConversationOpened() {
		return conversationOpened;
	}
	public void setConversationOpened(boolean conversationOpened) {
		this.conversationOpened = conversationOpened;
	}
	public void setActiveAt(long activeAt) {
		this.activeAt = activeAt;
	}
}
