package ms.imfusion.comm;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request: its type and parameters, how it is sent (url, HTTP method, session cookie),
 * where its answer goes (mResponse) and who is told. Each transaction gets its own id.
 */
public class MTransaction
{
	private static final AtomicInteger counter = new AtomicInteger();

	public int id;
	public int requestType;
	public String[] requestParam;
	public Object extraInfo;
	public String url;
	public String method;
	public String cookie;
	public int apiType;
	public int httpType;
	public MResponse mResponse = new MResponse();
	public IHttpTransactionListener listener;
	public ICacheModifiedListener cacheModifiedListener;

	public MTransaction()
	{
		id = counter.incrementAndGet();
	}

	public MTransaction(int requestType, String[] requestParam, Object extraInfo)
	{
		this();
		this.requestType = requestType;
		this.requestParam = requestParam;
		this.extraInfo = extraInfo;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + " [id=" + id + ", requestType=" + requestType + ", url=" + url
				+ ", requestParam=" + Arrays.toString(requestParam) + "]";
	}
}
