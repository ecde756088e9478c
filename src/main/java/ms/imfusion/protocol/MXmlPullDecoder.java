package ms.imfusion.protocol;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads an XML answer into a key-value map. The base class reads nothing and gives an empty map.
 */
public class MXmlPullDecoder
{
	protected static MXmlPullDecoder _instance;

	public MXmlPullDecoder()
	{
	}

	public HashMap<String, Object> decode(InputStream inputStream, int type)
	{
		return new HashMap<String, Object>();
	}
}
