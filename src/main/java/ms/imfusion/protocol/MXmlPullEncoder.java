package ms.imfusion.protocol;

/**
 * Builds the XML stanza of a push-channel request from its type and positional parameters. The
 * base class knows no request type and gives an empty stanza.
 */
public class MXmlPullEncoder
{
	protected static MXmlPullEncoder _instance;

	public MXmlPullEncoder()
	{
	}

	public String encode(int type, String[] args)
	{
		return "";
	}
}
