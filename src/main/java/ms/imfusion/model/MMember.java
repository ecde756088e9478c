/*
 * Ties a user to their role and state in one conversation. The name comes from the user. merge
 * updates this object in place from another member, and falls back to the base merge for any other
 * model.
 */
package ms.imfusion.model;

/**
 * A member of a conversation: the user, with the member's role and state in that conversation.
 */
public class MMember extends MModel
{
	public MUser user;
	public int role;
	public int state;
	public String info;
	public byte memberType;
	public boolean isAdmin;
	public byte presence;

	public MMember(String id, MUser user, int role, int state, String info, byte memberType, boolean isAdmin, byte presence)
	{
		super(id);
		this.user = user;
		this.role = role;
		this.state = state;
		this.info = info;
		this.memberType = memberType;
		this.isAdmin = isAdmin;
		this.presence = presence;
	}

	@Override
	public String getName()
	{
		return user != null ? user.getName() : null;
	}

	@Override
	public boolean merge(MModel model)
	{
		// For a non-member only the base fields can be merged.
		if (!(model instanceof MMember))
			return super.merge(model);
		MMember other = (MMember) model;
		super.merge(other);
		// A null user in the update keeps the current user, while every other field is copied even
		// when it is zero or null.
		if (other.user != null)
			user = other.user;
		role = other.role;
		state = other.state;
		info = other.info;
		memberType = other.memberType;
		isAdmin = other.isAdmin;
		presence = other.presence;
		return true;
	}
}
