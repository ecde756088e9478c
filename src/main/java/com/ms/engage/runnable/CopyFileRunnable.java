/*
 * AsyncTask that POSTs a copy request, encoded by JsonEncoder from requestType and requestParams,
 * and applies the server's reply to cached conversations. doInBackground checks the network, sends
 * the body with the stored cookie and reads the response. On HTTP 200 with a success status it
 * calls getAttachments; every other outcome except interruption goes to handleFailure.
 * getAttachments drops messages of conversations the server reports as invalid and collects their
 * names, then fills server file details into the matching messages before calling
 * OnSuccessfulCopy. handleFailure removes the requested messages from their conversations and
 * calls OnFailure, and getConversation searches the master cache, then the database, then the
 * teams cache.
 */
package com.ms.engage.runnable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.callback.FileCopyListener;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import ms.imfusion.communication.MHttpsConnection;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyFileRunnable extends AsyncTask<String, Integer, Boolean>
{

	public String SUCCESS = "success";
	private FileCopyListener listener;
	private URL url;
	private Context context;
	private String[] requestParams = null;
	private String requestUrl;
	private int requestType;
	/**
	 * Maps a conversation id to an ArrayList of EngageMMessage waiting for this copy. Entries are
	 * looked up by cId in getAttachments and removed whole for invalid conversations.
	 */
	private Hashtable pendingMessages;
	/**
	 * Stays null unless the reply has an invalidConversation array. It is then filled with the
	 * comma-separated names of those conversations and handed to OnSuccessfulCopy.
	 */
	private StringBuffer conversationNames = null;
	protected Handler handler;

	public CopyFileRunnable(Context context, String url, int requestType, String[] parameters, Vector requests,
			ArrayList self, String fileType, Hashtable pendingMessages, Handler handler)
	{
		this.context = context;
		this.requestUrl = url;
		this.requestType = requestType;
		this.requestParams = parameters;
		// The context must implement FileCopyListener, otherwise this cast throws
		// ClassCastException at construction.
		this.listener = (FileCopyListener) context;
		this.pendingMessages = pendingMessages;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Installs a fresh process-wide default CookieManager before each run, which affects every
		// HttpURLConnection in the process.
		CookieHandler.setDefault(new CookieManager());
	}

	protected void handleOnCancelled(){
		
	}
	protected void onProgressUpdate(Integer... progress) {

	}

	protected void onPostExecute(Integer result) {

	}

	/**
	 * Rolls back the messages named in the request by removing them from their conversations by
	 * clientMsgId. If parsing throws, the listener is still notified of the failure.
	 */
	private void handleFailure()
	{
		try
		{
			// requestParams[0] holds comma-separated JSON objects. Wrapping it in brackets makes
			// it parse as one array, so '{"conversationId":"c1","clientMsgId":"m1"},{...}' becomes
			// two entries.
			String datas = "[" + requestParams[0] + "]";
			JSONArray jArray = new JSONArray(datas);
			ArrayList list = new ArrayList();

			jsonArrayToList(list, jArray);

			for (int i = 0; i < list.size(); i++)
			{
				HashMap map = (HashMap) list.get(i);
				String cId = (String) map.get("conversationId");
				String clientId = (String) map.get("clientMsgId");

				MConversation temp = getConversation(cId);

				if (temp != null)
				{
					temp.convers.remove(clientId);
					// The last message moves to the newest remaining one when any message remains.
					if (temp.lastMessage != null && temp.lastMessage.id.equals(clientId) && temp.convers.size() > 0)
					{
						// update last message of convo
						temp.lastMessage = (MMessage) temp.convers.get(temp.convers.size() - 1);
						temp.setLastActiveAt(temp.lastMessage.dateTime);
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		listener.OnFailure();

	}

	/**
	 * Copies server fields into message.mfile, using a fresh builder for each appendMapValue call.
	 * shortURL is taken only when non-empty and not "null", previewURL2 only when non-empty, and
	 * videoURLMobile only when present, non-empty and not "null". The file is then marked with
	 * upload status 2 and registered in DocsCache.masterDocsList under its new id.
	 */
	private void applyFileDetails(EngageMMessage message, HashMap map)
	{

		message.mfile.id = CacheIntentUtils.appendMapValue(map, "id", new StringBuilder("")).toString();

		String shortUrl = CacheIntentUtils.appendMapValue(map, "shortURL", new StringBuilder("")).toString();
		if (!shortUrl.equalsIgnoreCase("null") && shortUrl.length() != 0)
		{
			message.mfile.documentUrl = CacheIntentUtils.appendMapValue(map, "shortURL", new StringBuilder("")).toString();
		}
		message.mLink = CacheIntentUtils.appendMapValue(map, "mlink", new StringBuilder("")).toString();
		message.mfile.name = CacheIntentUtils.appendMapValue(map, "fileName", new StringBuilder("")).toString();
		message.mfile.contentType = CacheIntentUtils.appendMapValue(map, "contentType", new StringBuilder("")).toString();

		String docPreviewUrl = CacheIntentUtils.appendMapValue(map, "previewURL2", new StringBuilder("")).toString();
		if (docPreviewUrl != null && docPreviewUrl.length() != 0)
		{
			message.mfile.docPreviewUrl = docPreviewUrl;
		}
		if (map.containsKey("videoURLMobile"))
		{
			String videourl = CacheIntentUtils.appendMapValue(map, "videoURLMobile", new StringBuilder("")).toString();
			if (!(videourl.length() == 0) && !videourl.equalsIgnoreCase("null"))
			{
				message.mfile.videoMobileURL = videourl;
			}
		}
		message.mfile.fileUploadStatus = 2;
		// A message with no data payload also gets ackStatus 2 and the current time as its
		// dateTime.
		if (message.data == null || message.data.length == 0)
		{
			message.ackStatus = 2;
			message.dateTime = System.currentTimeMillis();
		}
		DocsCache.masterDocsList.put(message.mfile.id, message.mfile);
	}

	public void getAttachments(String result)
	{
		JSONObject json;
		try
		{

			json = new JSONObject(result);
			String cId;
			JSONArray convo;
			if(json.has("invalidConversation")){
				if((JSONArray) json.get("invalidConversation") != null){
					convo = (JSONArray) json.get("invalidConversation");
					ArrayList convoList = new ArrayList();

					jsonArrayToList(convoList, convo);

					conversationNames = new StringBuffer();
					
					// Each conversation id is kept once. Entries (c1,m1), (c1,m2), (c2,m3) give
					// [c1, c2], and the names become "Name1,Name2".
					ArrayList invalidconversationList = new ArrayList();
					for (int i = 0; i <= convoList.size() - 1; i++)
					{
						HashMap map = (HashMap) convoList.get(i);
						 // jsonObjectToMap stores JSON null as null, so a missing id becomes the
						 // string "null" here and simply finds no conversation.
						 cId = "" + map.get("conversationId");
						String clientId = "" + map.get("clientMsgId");
						if(!invalidconversationList.contains(cId)){
							invalidconversationList.add(cId);
						}
						MConversation temp = getConversation(cId);
						if(temp != null){
							temp.convers.remove(clientId);
							// The whole pending batch for an invalid conversation is dropped, not
							// only the one message.
							pendingMessages.remove(temp.id);
							if(temp.lastMessage != null && temp.lastMessage.id.equals(clientId) && temp.convers.size() > 0){
								// update last message of convo
								temp.lastMessage = (MMessage)temp.convers.get(temp.convers.size()-1);
								temp.setLastActiveAt(temp.lastMessage.dateTime);
							}
								
						}
					}
				
				for (int i = 0; i < invalidconversationList.size(); i++)
				{
					String convId = (String) invalidconversationList.get(i);
					MConversation temp = getConversation(convId);
					if (temp == null)
						continue;
					// Conversations that can no longer be found are left out of the names, and no
					// leading comma is written.
					if (conversationNames.length() == 0)
						conversationNames.append(temp.name);
					else
					{
						conversationNames.append(",");
						conversationNames.append(temp.name);
						
					}
				}
					
				}
			}
			

			// A missing "conversations" key throws JSONException, which is caught below and
			// reported as a failure.
			convo = (JSONArray) json.get("conversations");
			ArrayList convoList = new ArrayList();

			jsonArrayToList(convoList, convo);

			HashMap convo_attchament_Map = new HashMap();
			for (int i = 0; i <= convoList.size() - 1; i++)
			{
				HashMap map = (HashMap) convoList.get(i);
				 cId = "" + map.get("conversationId");

				MConversation conversation = getConversation(cId);
				if (conversation == null)
					continue;
				ArrayList attachList = (ArrayList) map.get("attachments");
				ArrayList fList = new ArrayList();
				for (int p = 0; p < attachList.size(); p++)
				{
					HashMap cdMap = (HashMap) attachList.get(p);
					HashMap attachmentMap = (HashMap) cdMap.get("attachment");
					String msgId = null;
					if (cdMap.get("msgId") != null)
						msgId = "" + cdMap.get("msgId");

					// Attachments without clientMsgId cannot be matched to a local message and are
					// skipped.
					if (cdMap.get("clientMsgId") == null)
					{
						continue;
					}

					String clientMsgId = "" + cdMap.get("clientMsgId");

					// A message already in the conversation takes the server msgId as its id (null
					// when msgId is absent). It is written to the database before applyFileDetails
					// sets the file fields.
					EngageMMessage message = (EngageMMessage) conversation.getMessageById(clientMsgId);
					if (message != null)
					{
						message.id = msgId;
						Utility.addMessageToDB(message, conversation.id, context);
						applyFileDetails(message, attachmentMap);
						continue;
					}
					// Otherwise the pending batch for cId is searched, matching ids
					// case-insensitively. A missing batch throws NullPointerException, which is
					// not caught here and reaches doInBackground's Throwable handler, so
					// handleFailure runs.
					ArrayList batchList = (ArrayList) pendingMessages.get(cId);

					int countsize = batchList.size();
					for (int k = 0; k < countsize; k++)
					{
						EngageMMessage cItemMsg = (EngageMMessage) batchList.get(k);
						if (cItemMsg.id.equalsIgnoreCase(clientMsgId))
						{
							applyFileDetails(cItemMsg, attachmentMap);

						}
					}
				}
				convo_attchament_Map.put(cId, fList);
			}

			// conversationNames is still null when the reply had no invalidConversation key.
			listener.OnSuccessfulCopy(pendingMessages, conversationNames);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			handleFailure();
		}
	}

	/**
	 * On release 2.0 and above, the result is true when any network is connected or connecting;
	 * isCDMA is only logged there. Only the first three characters of the release string are
	 * parsed: "4.4.2" becomes 4.4 and "10" becomes 10.0. A release that is not numeric throws, and
	 * the catch returns false.
	 */
	public boolean isConnectable(TelephonyManager tm, Context context)
	{
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = connectivity.getAllNetworkInfo();
		boolean isCDMA = false;
		boolean isWIFI = false;
		boolean isConnectable = false;

		try
		{
			Log.d("MS", "getCurrentLocation() : Device model name :: " + Build.MODEL);

			String rawDeviceOsVersion = Build.VERSION.RELEASE.trim();
			float deviceOsVersion = 0;
			if (rawDeviceOsVersion.length() > 3)
			{
				deviceOsVersion = Float.parseFloat(rawDeviceOsVersion.substring(0, 3));
			}
			else
			{
				deviceOsVersion = Float.parseFloat(rawDeviceOsVersion);
			}
			if (deviceOsVersion >= 2.0)
			{
				Log.d("MS", "UploadFile : isConnectable() : This device is OS >= 2.0");
				// Phone type 2 is TelephonyManager.PHONE_TYPE_CDMA.
				isCDMA = tm.getPhoneType() == 2;
				int len = netInfo.length;
				for (int i = 0; i < len; i++)
				{
					NetworkInfo net = netInfo[i];
					Log.d("MS", " NetworkInfo :: type name :: " + net.getTypeName());
					Log.d("MS", " NetworkInfo :: sub-type name :: " + net.getSubtypeName());
					Log.d("MS", " NetworkInfo :: state :: " + net.getState());
					Log.d("MS", " NetworkInfo :: detailed state :: " + net.getDetailedState());
					Log.d("MS", " NetworkInfo :: info.isConnectedOrConnecting() :: " + net.isConnectedOrConnecting());

					if (net.isConnectedOrConnecting())
					{
						Log.d("MS", " NetworkInfo :: connection detected for " + net.getTypeName());
						Log.d("MS", " NetworkInfo :: setting isConnectable = true in loop");
						isConnectable = true;
						break;
					}
				}
				Log.d("MS", " NetworkInfo :: isCDMA : " + isCDMA + " isConnectable : " + isConnectable);
				if (isConnectable)
				{

					return true;
				}
				else
				{

					return false;
				}
			}
			// the loop below is for OS < 2.0
			if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT)
			{
				isCDMA = true;
				Log.d("MS", " NetworkInfo :: setting CDMA = true before loop");
			}
			int len = netInfo.length;
			for (int i = 0; i < len; i++)
			{
				NetworkInfo net = netInfo[i];
				Log.d("MS", " NetworkInfo :: type name :: " + net.getTypeName());
				Log.d("MS", " NetworkInfo :: sub-type name :: " + net.getSubtypeName());
				Log.d("MS", " NetworkInfo :: state :: " + net.getState());
				Log.d("MS", " NetworkInfo :: deatiled state :: " + net.getDetailedState());
				Log.d("MS", " NetworkInfo :: info.isConnectedOrConnecting() :: " + net.isConnectedOrConnecting());

				if (net.getSubtypeName().contains("CDMA"))
				{
					isCDMA = true;
					Log.d("MS", " NetworkInfo :: setting CDMA = true in loop");
				}
				if (net.getTypeName().contains("WIFI"))
				{
					isWIFI = true;
					Log.d("MS", " NetworkInfo :: setting WIFI = true in loop");
				}
				// In this branch CDMA subtypes never count as a connection. Once CDMA has been
				// seen, the loop keeps going so that later WIFI entries are still recorded.
				if (net.isConnectedOrConnecting() && !net.getSubtypeName().contains("CDMA"))
				{
					Log.d("MS", " NetworkInfo :: connection detected for " + net.getTypeName());
					Log.d("MS", " NetworkInfo :: setting isConnectable = true in loop");
					isConnectable = true;
					if (!isCDMA)
					{
						break;
					}
				}
			}
			Log.d("MS", " NetworkInfo :: isCDMA : " + isCDMA + " isWIFI : " + isWIFI + " isConnectable : " + isConnectable);
			// With CDMA detected, the result is true only when a WIFI network was seen and some
			// non-CDMA network is connected or connecting.
			if (isCDMA)
			{
				if (isWIFI && isConnectable)
				{
					return true;
				}
				else if (isWIFI && (!isConnectable))
				{
					return false;
				}
				else
				{
					return false;
				}
			}
			else
			{
				if (isConnectable)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Nested JSONObjects become HashMaps. Every other element, including a nested JSONArray, is
	 * added as it is.
	 */
	private static void jsonArrayToList(ArrayList list, JSONArray array) throws JSONException
	{
		for (int i = 0; i < array.length(); i++)
		{
			Object value = array.get(i);
			HashMap subMap = new HashMap();
			if (value instanceof JSONObject)
			{
				jsonObjectToMap(subMap, (JSONObject) value);
				list.add(subMap);
			}
			else
				list.add(value);
		}
	}

	private static void jsonObjectToMap(HashMap map, JSONObject object) throws JSONException
	{
		Iterator<String> keys = object.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			Object value = object.get(key);
			if (value instanceof JSONArray)
			{
				ArrayList objList = new ArrayList();
				jsonArrayToList(objList, (JSONArray) value);
				map.put(key, objList);
			}
			else if (value instanceof JSONObject)
			{
				HashMap subMap = new HashMap();
				jsonObjectToMap(subMap, (JSONObject) value);
				map.put(key, subMap);
			}
			else
			{
				// JSONObject.NULL equals null under org.json, so JSON null and the literal string
				// "null" are both stored as null.
				if(value == null || value.equals("null") || value.equals(null))
					value = null;
				map.put(key, value);
			}
		}
	}

	/**
	 * Falls back from the in-memory master list to the conversation table, and then to the teams
	 * cache. A database error is logged, the readable database is closed in finally, and the
	 * lookup moves on to the teams cache.
	 */
	MConversation getConversation(String cId)
	{
		MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(cId);
		if (conversation == null)
		{
			SQLiteDatabase db = null;
			try
			{
				db = new DBManager(context).getReadableDatabase();
				// create conversation from table if not
				// present.
				conversation = MAConversationTable.loadToCacheConversation(db, context, cId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (db != null)
					db.close();
			}

		}
		if (conversation == null)
		{
			conversation = MATeamsCache.getTeam(cId);
		}
		return conversation;
	}

	public void setView(View view)
	{

	}

	/**
	 * Posts the copy request to the server and handles its response.
	 */
	protected Boolean doInBackground(String... values)
	{
		Log.d("CopyFileRunnable", "run() : START");

		try
		{
			// Thread.interrupted() clears the flag. An interrupt ends the task through the
			// InterruptedException catch without calling either listener method.
			if (Thread.interrupted())
				throw new InterruptedException();

			boolean connectable = NetWorkInfoUtility.isNetWorkAvailableNow(context);
			Log.d("CopyFileRunnable", "run() :  CONNECTABLE flag :  " + connectable);
			// With no network, only the empty handleOnCancelled hook runs, and the listener hears
			// nothing.
			if (connectable == false)
			{
				
				handleOnCancelled();
				return false;

			}
			else
			{
				Log.d("CopyFileRunnable", "run() : url " + requestUrl);
				// Spaces become '+' before parsing, so "a b" is requested as "a+b".
				requestUrl = requestUrl.replaceAll(" ", "+");
				url = new URL(requestUrl);
				InputStream in = null;
				HttpURLConnection con = null;
				if (requestUrl.startsWith("https"))
				{
					con = MHttpsConnection.getConnection(requestUrl);
				}
				else
				{
					con = (HttpURLConnection) url.openConnection();
				}
				if (Utility.getCookie() != null)
				{
					con.setRequestProperty("Cookie", Utility.getCookie());
				}
				Log.e("url is", requestUrl);
				con.setDoInput(true);

				con.setRequestProperty("Connection", "Keep-Alive");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "text/plain");
				// 3 * 60000 gives a 180000 ms read timeout.
				con.setReadTimeout(3 * 60000); // 3 Minute
				con.setRequestMethod("POST");

				String msg = JsonEncoder.getInstance().encode(requestType, requestParams, new Object());
				// The body is encoded with the platform default charset, while the reply below is
				// decoded as UTF-8.
				byte[] body = msg.getBytes();
				OutputStream out = con.getOutputStream();

				out.write(body);
				out.flush();
				out.close();
				int responseCode = con.getResponseCode();
				String result = "";

				Log.i("CopyFileRunnable", "sendRequest() :: responseCode()----" + responseCode);
				if (Thread.interrupted())
					throw new InterruptedException();
				in = responseCode == HttpURLConnection.HTTP_OK ? con.getInputStream() : con.getErrorStream();
				int chunk;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				while (in != null && (chunk = in.read()) != -1)
				{
					// Bytes are collected and decoded as UTF-8 once the stream ends.
					buffer.write(chunk);
				}
				if (in != null)
					in.close();
				con.disconnect();

				result = buffer.toString("UTF-8");
				Log.d("CopyFileRunnable==>", result);

				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					String status = FileUtility.getStatus(result);
					// Either "200" or "true" (case-insensitive) counts as success.
					if (status.equals("200") || status.equalsIgnoreCase("true"))
					{
						getAttachments(result);
					}
					else
					{
						handleFailure();
					}
				}
				else
				{
					handleFailure();
				}
			}
		}
		catch (IOException ex)
		{
			handleFailure();
		}
		catch (InterruptedException e1)
		{
			
		}
		catch (Throwable t)
		{
			handleFailure();
		}
		
		return false;
	}
}
