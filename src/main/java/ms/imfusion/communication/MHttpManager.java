/*
 * A single shared manager sends each transaction on the calling thread: open the connection, write
 * the body, read the answer, decode it, map the status to a state, then notify the listener. The
 * encoders and decoders live on the shared instance and are replaced by every getInstance call, so
 * the most recent caller's set serves every later sendRequest. The response of the transaction is
 * filled in place before the listener is called, so the listener can read the decoded answer from
 * it.
 */
package ms.imfusion.communication;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.listener.ITaskRunnableStateListener;
import ms.imfusion.protocol.MJsonDecoder;
import ms.imfusion.protocol.MJsonEncoder;
import ms.imfusion.protocol.MXmlPullDecoder;
import ms.imfusion.protocol.MXmlPullEncoder;

/**
 * Sends a transaction over HTTP(S): opens its url with its method and session cookie, writes the
 * JSON body for methods other than GET, and decodes the answer into the transaction's response
 * (JSON, or XML for an XML answer). Then reports state 12 (answered) or 10 (failed) to the
 * runnable's listener. A failure leaves "CO" ("wrong_url" or "exp_io") or "gotResponse"
 * ("exception") in the response, with isError and errorString set.
 */
public class MHttpManager
{
	private static final String TAG = "MHttpManager";
	public static final int STATE_FAILED = 10;
	public static final int STATE_COMPLETED = 12;

	/**
	 * Created lazily by getInstance and never reset; all callers share it.
	 */
	private static MHttpManager _instance;

	private MJsonDecoder jsonDecoder;
	private MJsonEncoder jsonEncoder;
	private MXmlPullEncoder xmlEncoder;
	private MXmlPullDecoder xmlDecoder;
	private SoftReference contextRef;

	private MHttpManager()
	{
	}

	/**
	 * Each call overwrites all five fields, nulls included. A null jsonEncoder gives an empty
	 * body, and a null jsonDecoder leaves only error_code in the response for a non-XML answer.
	 */
	public static synchronized MHttpManager getInstance(MJsonDecoder jsonDecoder, MJsonEncoder jsonEncoder,
			MXmlPullEncoder xmlEncoder, MXmlPullDecoder xmlDecoder, SoftReference contextRef)
	{
		if (_instance == null)
			_instance = new MHttpManager();
		_instance.jsonDecoder = jsonDecoder;
		_instance.jsonEncoder = jsonEncoder;
		_instance.xmlEncoder = xmlEncoder;
		_instance.xmlDecoder = xmlDecoder;
		_instance.contextRef = contextRef;
		return _instance;
	}

	public void sendRequest(MTransaction transaction, ITaskRunnableStateListener listener)
	{
		MResponse mResponse = transaction.mResponse;
		HttpURLConnection connection = null;
		int state;
		try
		{
			// A missing method defaults to GET. Uppercasing lets "get" skip the body below, just
			// as "GET" does.
			String method = transaction.method != null ? transaction.method.toUpperCase() : "GET";
			connection = MHttpsConnection.getConnection(transaction.url);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", "application/json");
			if (transaction.cookie != null && transaction.cookie.length() > 0)
				connection.setRequestProperty("Cookie", transaction.cookie);

			// Any method other than GET sends a body, even an empty one. A DELETE, for example,
			// goes out with Content-Length 0.
			if (!method.equals("GET"))
			{
				String body = jsonEncoder != null
						? jsonEncoder.encode(transaction.requestType, transaction.requestParam, transaction.extraInfo) : "";
				// The length must count bytes, not characters. "é" is one character but two UTF-8
				// bytes, and fixed-length streaming fails if the bytes written differ from the
				// declared length.
				byte[] bytes = (body != null ? body : "").getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream os = connection.getOutputStream();
				try
				{
					os.write(bytes);
				}
				finally
				{
					os.close();
				}
			}

			// getResponseCode sends the request if it has not been sent yet. For a status of 400
			// or more getInputStream throws, so the error stream is read instead. That stream can
			// be null when there is no body, which gives an empty answer.
			int status = connection.getResponseCode();
			InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] answer = is != null ? readAll(is) : new byte[0];
			// A decoder exception skips everything below and ends in the generic catch, with
			// "gotResponse" set to "exception".
			HashMap map = decode(transaction, answer);
			if (map != null)
				mResponse.response.putAll(map);
			// the screens read the HTTP status as the string "error_code" of the answer (MAAddInviteColleagueScreen,
			// OCUtility.checkForDomainSuspension, SurveyActivity, ...): "200", with an "error" map when the request failed
			if (!mResponse.response.containsKey("error_code"))
				mResponse.response.put("error_code", String.valueOf(status));

			// Only 200 to 299 completes. Any other status, including a 3xx redirect that was not
			// followed, marks the response as an error.
			if (status >= 200 && status < 300)
			{
				state = STATE_COMPLETED;
			}
			else
			{
				mResponse.isError = true;
				// Keeps an errorString the decoder already set. Otherwise a 500 becomes, for
				// example, "HTTP 500 Internal Server Error".
				if (mResponse.errorString == null || mResponse.errorString.length() == 0)
					mResponse.errorString = "HTTP " + status + (connection.getResponseMessage() != null ? " " + connection.getResponseMessage() : "");
				state = STATE_FAILED;
			}
		}
		catch (MalformedURLException e)
		{
			// MalformedURLException is a subclass of IOException, so this catch has to come before
			// the IOException one or it would never be reached.
			Log.e(TAG, "sendRequest() " + transaction.requestType + " " + e);
			fail(mResponse, "CO", "wrong_url", e);
			state = STATE_FAILED;
		}
		catch (IOException e)
		{
			Log.e(TAG, "sendRequest() " + transaction.requestType + " " + e);
			fail(mResponse, "CO", "exp_io", e);
			state = STATE_FAILED;
		}
		catch (Exception e)
		{
			Log.e(TAG, "sendRequest() " + transaction.requestType + " " + e);
			fail(mResponse, "gotResponse", "exception", e);
			state = STATE_FAILED;
		}
		finally
		{
			// Disconnects on every path, including after a decode exception.
			if (connection != null)
				connection.disconnect();
		}
		// Called exactly once, after the connection is closed. The listener is passed as its own
		// runtask argument.
		listener.handleThreadState(listener, state);
	}

	/**
	 * Leading whitespace is skipped only to pick the format, and the full answer, whitespace
	 * included, goes to the decoder. For example "  <ok/>" goes to the XML decoder, while an XML
	 * answer with no XML decoder set goes to the JSON decoder. An empty answer reaches the JSON
	 * decoder with length 0.
	 */
	private HashMap decode(MTransaction transaction, byte[] answer) throws Exception
	{
		int start = 0;
		while (start < answer.length && Character.isWhitespace(answer[start]))
			start++;
		if (start < answer.length && answer[start] == '<' && xmlDecoder != null)
			return xmlDecoder.decode(new ByteArrayInputStream(answer), transaction.requestType);
		if (jsonDecoder == null)
			return null;
		return jsonDecoder.decode(new ByteArrayInputStream(answer), answer.length, transaction);
	}

	private static void fail(MResponse mResponse, String key, String value, Exception e)
	{
		mResponse.response.put(key, value);
		mResponse.isError = true;
		// A message-less exception falls back to its class name, for example
		// "SocketTimeoutException".
		mResponse.errorString = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
	}

	/**
	 * Reads in 8 KiB chunks until end of stream, and closes the stream even when a read throws.
	 */
	private static byte[] readAll(InputStream is) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1)
				out.write(buf, 0, n);
		}
		finally
		{
			is.close();
		}
		return out.toByteArray();
	}
}
