package ms.imfusion.comm;

import java.util.HashMap;

/**
 * Result of one transaction: the decoded answer in response, and whether it failed, with
 * the error text and the server's error code.
 */
public class MResponse
{
	public HashMap response = new HashMap();
	public boolean isError;
	public String errorString;
	public boolean isHandled;
	public String code;

	public MResponse()
	{
	}

	@Override
	public String toString()
	{
		return "MResponse [isError=" + isError + ", errorString=" + errorString + ", code=" + code
				+ ", isHandled=" + isHandled + ", response=" + response + "]";
	}
}
