package ms.imfusion.protocol;

/**
 * Builds the JSON body of a request from its type and positional parameters. The base class
 * knows no request type and gives an empty body; the application's encoder fills it in.
 */
public class MJsonEncoder
{
	protected static MJsonEncoder _instance;

	public MJsonEncoder()
	{
	}

	public String encode(int type, String[] args, Object buffer)
	{
		return "";
	}
}
