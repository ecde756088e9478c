package ms.imfusion.communication;

import java.util.Hashtable;

/**
 * Told of the answer of a direct HTTP request, as a table of values.
 */
public interface IHttpResponseListener
{
	public void gotResponse(Hashtable table, String extra);
}
