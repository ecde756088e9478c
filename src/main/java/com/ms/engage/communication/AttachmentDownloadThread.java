/*
 * Downloads manager.downloadUrl with a GET on a background thread and hands the outcome to
 * manager.listener as a map. It follows 301 and 302 redirects itself and rewrites
 * manager.downloadUrl on each hop. The cookie from Utility is sent only while a hop stays on the
 * starting host and does not drop from https to http. A 200 or 400 puts an open stream and its
 * length in the map, other codes put only the code, and exceptions put an error message, plus a
 * cancelled marker when the manager was cancelled.
 */
package com.ms.engage.communication;

import android.util.Log;

import com.ms.engage.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import ms.imfusion.communication.MHttpsConnection;


class AttachmentDownloadThread extends Thread 
{
	final CommunicationManager manager;
	AttachmentDownloadThread(CommunicationManager manager, Runnable runnable)
	{
		super(runnable);
		this.manager = manager;
	}
	@Override
	public void run() 
	{
		HashMap<String, Object> dataHashMap = new HashMap<String, Object>();

		try 
		{
			// Redirects are followed manually so the cookie is sent on every hop to the original host
			URL originalUrl = new URL(manager.downloadUrl);
			while (true) 
			{
				HttpURLConnection connection;
				URL currentUrl = new URL(manager.downloadUrl);
				

				if (manager.downloadUrl.startsWith("https://")) 
				{
					connection = MHttpsConnection.getConnection(manager.downloadUrl);

				} 
				else
					connection = (HttpURLConnection) new URL(manager.downloadUrl).openConnection();

				connection.setRequestMethod("GET");
				connection.setDoInput(true);

				// Both timeouts are 40 seconds. Running out raises a SocketTimeoutException, which
				// the IOException catch below handles.
				connection.setConnectTimeout(40000);
				connection.setReadTimeout(40000);

				// With automatic redirects off, 301 and 302 responses reach the loop's own
				// redirect branch.
				connection.setInstanceFollowRedirects(false);


				if (Utility.getCookie() != null && isSameOrigin(originalUrl, currentUrl))
					connection.setRequestProperty("Cookie", Utility.getCookie());

				int responseCode = connection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) 
				{
					InputStream instream = connection.getInputStream();
					dataHashMap.put("inputstream", instream);
					// getContentLength gives -1 when the length is unknown. The cast makes the map
					// hold a Long.
					dataHashMap.put("streamLength", (long)connection.getContentLength());

					// The connection is not disconnected here, since the listener still reads the
					// stream put in the map.
					break;

				} 
				else if(responseCode == HttpURLConnection.HTTP_BAD_REQUEST)
				{
					InputStream instream = connection.getErrorStream();
					dataHashMap.put("response_code", responseCode + "");
					dataHashMap.put("inputstream", instream);
					dataHashMap.put("streamLength", (long)connection.getContentLength());
					break;
				}
				else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) 
				{

					// A relative Location is resolved against the current URL. A missing Location
					// makes this throw, which ends in one of the catch blocks.
					String location = connection.getHeaderField("Location");
					connection.disconnect();
					manager.downloadUrl = new URL(currentUrl, location).toString();
					continue;
				} 
				else 
				{
					// This branch stores the code as an Integer, while the 400 branch stores it as
					// a String.
					dataHashMap.put("response_code", responseCode);
					connection.disconnect();
					break;
				}
			}
		} 
		catch (SSLException e)
		{
			// SSLException is a subclass of IOException, so this catch has to come before the
			// IOException one to be reached.
			Log.e(CommunicationManager.TAG, "sendRequestForAttachmentDownload:SSLE");
			if(manager.isCancelled)
				dataHashMap.put("gotResponse", "cancelled");
			dataHashMap.put("errorMessage", "sslException");
		}
		catch (IOException e) 
		{
			Log.e(CommunicationManager.TAG, "sendRequestForAttachmentDownload:IOE");
			if(manager.isCancelled)
				dataHashMap.put("gotResponse", "cancelled");
			e.printStackTrace();
			dataHashMap.put("errorMessage", "No data network available");
		}
		catch(Exception e)
		{
			Log.e(CommunicationManager.TAG, "sendRequestForAttachmentDownload:E");
			if(manager.isCancelled)
				dataHashMap.put("gotResponse", "cancelled");
			e.printStackTrace();
			dataHashMap.put("errorMessage", "Network connection error");
		}
		finally
		{

			// Because this runs in finally, the listener gets the map after a break as well as
			// after any caught exception.
			if(manager.listener != null)
				manager.listener.gotResponse(dataHashMap);
		}
		Log.d(CommunicationManager.TAG, "sendRequestForAttachmentDownload() - end");
	}

	private static boolean isSameOrigin(URL original, URL target)
	{
		if (original.getHost() == null || !original.getHost().equalsIgnoreCase(target.getHost()))
			return false;
		return !"https".equalsIgnoreCase(original.getProtocol()) || "https".equalsIgnoreCase(target.getProtocol());
	}
}
