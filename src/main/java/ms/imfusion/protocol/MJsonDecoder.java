/*
 * Shares one decoder through getInstance, created on the first call; decode returns a new empty
 * HashMap without reading the stream, the length or the extra argument.
 */
package ms.imfusion.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;

public class MJsonDecoder 
{
	protected static MJsonDecoder _instance;
	
	public static MJsonDecoder getInstance()
	{
		if(_instance == null)
			_instance = new MJsonDecoder();
		return _instance;
	}

	public MJsonDecoder()
	{

	}
	
	public HashMap decode (InputStream is, int length, Object o) throws IOException, JSONException
	{
		HashMap map = new HashMap();
		return map;
	}

}
