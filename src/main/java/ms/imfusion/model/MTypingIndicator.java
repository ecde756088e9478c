package ms.imfusion.model;

/**
 * Typing state of one user in a conversation (10001 typing, 10002 stopped), with the user's
 * picture and the time of the last update.
 */
public class MTypingIndicator
{
	public int state;
	public String profileImgUrl;
	public long updateAt;

	public MTypingIndicator(int state, String profileImgUrl)
	{
		this.profileImgUrl = profileImgUrl;
		updateState(state);
	}

	public void updateState(int state)
	{
		this.state = state;
		this.updateAt = System.currentTimeMillis();
	}
}
