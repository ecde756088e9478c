/*
 * Runs one file upload as an Android AsyncTask and reports the outcome back to the caller's
 * transaction. The background thread reads a local file, recompressing some images first, and
 * streams it either as a multipart POST to the given URL or as a raw PUT to a pre-signed S3 URL
 * that the server supplies. It records the HTTP code and reply body in a shared response table. On
 * the main thread, onPostExecute or onCancelled passes the status to handleUploadResult, which
 * updates the chat message or gallery attachment in extraInfo and the docs cache, stores an entry
 * in transaction.mResponse.response and signals the state listener. A list row View can be bound
 * or released at any time, and progress is kept in fields so a newly bound row shows the current
 * percent.
 */
package com.ms.engage.runnable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import id.zelory.compressor.Compressor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ms.imfusion.communication.MHttpsConnection;
import ms.imfusion.listener.ITaskRunnableStateListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Integer result is the final uploadStatus as set in doInBackground: 2 after a 200 reply, 3 on
 * no network, a non-200 reply or any other error, and 4 when cancelled or interrupted.
 */
public class UploadFileRunnable extends AsyncTask<String, Integer, Integer>{
	private final String logTag = "UploadFileRunnable";
	private String url;
	private String filePath;
	private String boundary;
	private ITaskRunnableStateListener stateListener;
	private Context context;
	private URL uploadUrl;
	/**
	 * Filled on the background thread and read on the main thread. It holds "response" (the HTTP
	 * code as text, or "1000" when no code was obtained), "file_path", and, on success,
	 * "extra_info" with the server's reply body.
	 */
	Hashtable responseMap;
	String twoHyphens, crlf;
	String fileName;
	private int uploadStatus;
	private int progress=0;
	private String progressText = "";
	private ProgressBar progressBar = null;
	private TextView progressUnitView = null;
	View view;
	private Object extraInfo;
	private Transaction transaction;
	private IFileUploadListener fileUploadListener;	
	private int viewTag = -1;
	/**
	 * requestParam must hold at least four entries: upload URL, local file path, multipart
	 * boundary and file name. The Context is taken from the SoftReference once, here.
	 */
	public UploadFileRunnable(UploadTransaction currentTransaction,SoftReference<Context> act,ITaskRunnableStateListener serverCommInterface,int tag) {
		crlf = "\r\n";
		twoHyphens = "--";
		this.transaction = currentTransaction;
		this.context = act.get();
		this.stateListener = serverCommInterface;
		int type=currentTransaction.requestType;
		extraInfo=currentTransaction.extraInfo;
		fileUploadListener=currentTransaction.fileUploadListener;
		viewTag = tag;
		String[] requestParam=currentTransaction.requestParam;
		url=requestParam[0];
		filePath=requestParam[1];
		boundary=requestParam[2];
		fileName=requestParam[3];
		view=null;
		// Starts at "0%" so a row bound before any progress arrives shows zero.
		progressText="0%";
	}	

	/**
	 * Setting 4 here makes both uploadCancelled and handleOnCancelled skip their work.
	 */
	public void setUploadStatusProgress(int status){
		this.uploadStatus = status;
	}
	public int getProgress(){
		return progress;
	}
	public int getUploadStatusProgress(){
		return this.uploadStatus;
	}
	public String getProgressText(){
		return progressText;
	}
	public void setFileUploadListener(IFileUploadListener fileUploadListener){
		this.fileUploadListener = fileUploadListener;
	}
	/**
	 * The progress bar is used without a null check, so any bound view must contain
	 * R.id.progress_bar. The cancel button and percent text are shown only for uploads that carry
	 * extraInfo.
	 */
	private void bindView(){
		if(view != null){
			progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			progressBar.setProgress(progress);
			progressBar.setIndeterminate(false);

			progressUnitView = (TextView)view.findViewById(R.id.progress_bar_unit);
			if(extraInfo != null){
				if(view.findViewById(R.id.file_cancel_btn) != null){
					view.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
				}
				if(progressUnitView != null){
					progressUnitView.setVisibility(View.VISIBLE);
					progressUnitView.setText(progressText);
				}		
			}				
		}
	}
	
	
	public void setView(View view){
		this.view = view;	
		if(this.view != null)
			bindView();
	}
	
	/**
	 * progressUnitView is left set, but onProgressUpdate writes to it only after checking
	 * progressBar and view, so it is no longer touched once this runs.
	 */
	public void resetView(){
		this.view = null;	
		this.progressBar = null;			
	}
	
	/**
	 * Runs on the main thread before the upload starts, and installs a fresh CookieManager as the
	 * process-wide default each time.
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		CookieHandler.setDefault(new CookieManager());
		if(view != null){
			bindView();
			if(progressBar != null && extraInfo != null){  

				// Message uploads get a determinate bar; attachment uploads spin until
				// onProgressUpdate switches the bar to a percent.
				if(extraInfo instanceof EngageMMessage){
					progressBar.setIndeterminate(false);
				}else if(extraInfo instanceof Attachment){
					progressBar.setIndeterminate(true);
				}					
			}
		}
	}

	/**
	 * Counts the characters of the multipart opening: "--boundary\r\n", the Content-Disposition
	 * line, the Content-Type line and the blank line. For boundary "abc" and file "a b.txt"
	 * (renamed "a_b.txt") this is 7 + 69 + 40 + 2 = 118. It changes fileName the same way as the
	 * write step, which keeps the count equal to what is sent when the name holds only single-byte
	 * characters, since writeBytes keeps only the low byte of each char.
	 */
	private int computeContentLength() {
		int total = 0;
		total += twoHyphens.length();
		total += boundary.length();
		total += crlf.length();
		fileName = fileName.replaceAll(" ", "_");
		String part = "Content-Disposition: form-data; name=\"userfile\"; filename=\""+fileName+"\""+crlf;
		total += part.length();
		String header = "Content-Type: application/octet-stream"+crlf;
		total+=header.length();
		total+=crlf.length();
		return total;
	}
	protected Integer doInBackground(String... params) {
		Log.d(logTag,"run() : START");
		// Hands this thread to the listener first, so the caller can interrupt it. The interrupt
		// checks below then throw InterruptedException, which ends in status 4.
		stateListener.setThread(Thread.currentThread());
		responseMap = new Hashtable();
		FileInputStream fileInputStream = null;
		DataOutputStream outputStream = null;
		try {
			boolean connectable;
			if(Thread.interrupted()){
				throw new InterruptedException();
			}
			connectable = NetWorkInfoUtility.isNetWorkAvailableNow(context);
			Log.d(logTag,"run() :  CONNECTABLE flag :  "+connectable);
			if(!connectable){
				// The no-network path returns 3.
				uploadStatus = 3;
				// These puts reach the listener through handleUploadResult when
				// extraInfo is null. The "hashtable" entry holds this same map object, not a copy.
				responseMap.put("response","1000");
				responseMap.put("file_path", filePath);
				return uploadStatus;
			}
			int bytesRead, bytesAvailable, bufferSize;
			byte[] buffer;
			long totalBytesRead;
			// The file is copied in chunks of at most 1024 bytes.
			final int maxBufferSize = 1024;
			URL connectURL;
			long fileSize=0;

			if(filePath != null){
				File file = new File(filePath);
				Log.d(logTag,"run() : Upload file length --"+file.length());
				// Images that pass FileUtility.checkForFileSize with argument 1 are recompressed
				// at quality 90 into a new file. The stream and fileSize then come from that file,
				// so the progress and Content-Length match the bytes actually sent.
				if(FileUtility.isImageExt(filePath) && FileUtility.checkForFileSize(file.length()+"", 1)){
					Log.d(logTag,"run() : upload file length b4 compress "+file.length());
					file = new Compressor(context).setQuality(90).compressToFile(file);
					Log.d(logTag,"run() : upload file length after compress "+file.length());

				}
				fileInputStream = new FileInputStream(file);
				fileSize = (file.length());
			}
			else{
				fileInputStream = (FileInputStream)context.getContentResolver().openInputStream(null);
			}
			// Status 1 marks the upload as running while the connection is built; the listener is
			// told state 11.
			uploadStatus = 1;
			stateListener.handleThreadState(stateListener, 11);
			// Spaces in the URL become '+' before any query parameters are appended.
			url = url.replaceAll(" ", "+");

			boolean isDirectS3Upload = false;
			String file_upload_token = "";
			// Only "/dfu?attachment_type=FA" URLs get the file size appended, and only they can
			// switch to a direct S3 upload when the configuration flag is on.
			if(url.contains("/dfu?attachment_type=FA")){
				if(ConfigurationCache.isDirectS3UploadEnabled){
					url = url + "&file_size=" + fileSize + "&fileName=" + URLEncoder.encode(fileName, "UTF-8") + "&contentType=" + FileUtility.getMimeType(fileName) + "&generatePreSingedS3Url=Y";
					isDirectS3Upload = true;
				}else{
					url = url + "&file_size=" + fileSize;
				}
			}
			Log.d(logTag,"run() : url "+url);

			String connectURLAddress = url;
			if(isDirectS3Upload){
				// Direct S3 upload: fetch the upload token and the pre-signed S3 URL first.
				OkHttpClient client = new OkHttpClient.Builder()
						.connectTimeout(30, TimeUnit.SECONDS)
						.writeTimeout(10, TimeUnit.SECONDS)
						.readTimeout(60, TimeUnit.SECONDS)
						.build();

				Request request = new Request.Builder()
						.addHeader("Cookie",Utility.getCookie())
						.url(url)
						.build();

				// A failed call, a non-200 reply or a missing body leaves the token empty, so the
				// check below throws. A reply without the expected keys throws JSONException. Both
				// end in the Throwable handler with status 3.
				try(Response response = client.newCall(request).execute()){
					Log.d(logTag,"gotResponse1 : " + response.code());
					if (response.isSuccessful() && response.code()==200){
						if(response.body()!=null){
							JSONObject jsonObject = new JSONObject(response.body().string());
							file_upload_token = jsonObject.getString("file_upload_token");
							connectURLAddress = jsonObject.getString("s3_url");
						}
					}
				}catch(IOException e){
					e.printStackTrace();
				}
				if(file_upload_token.isEmpty())
					throw new IOException("Upload token not received");
			}

			connectURL = uploadUrl = new URL(connectURLAddress);
			HttpURLConnection conn;
			// Plain http URLs use the standard connection; https URLs go through MHttpsConnection.
			if(!connectURLAddress.startsWith("https"))
				conn = (HttpURLConnection)connectURL.openConnection();
			else
				conn = MHttpsConnection.getConnection(connectURLAddress);
			String cookie=Utility.getCookie();
			if(cookie!=null)
				conn.setRequestProperty("Cookie",Utility.getCookie());

			Log.d(logTag,"run() : connectURL "+connectURL);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Two-minute connect timeout; no read timeout is set on this connection.
			conn.setConnectTimeout(2 * 60000);
			conn.setRequestProperty("Accept", "*.*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// The S3 PUT sends the raw file bytes with the file's MIME type, while the POST wraps
			// them in a multipart body.
			if(isDirectS3Upload){
				conn.setRequestMethod("PUT");
				String mimeType = FileUtility.getMimeType(fileName);
				conn.setRequestProperty("Content-Type", mimeType);
			}else{
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			}

			if(Thread.interrupted()){
				throw new InterruptedException();
			}

			// available() on the FileInputStream is taken as the whole file size. For multipart
			// the closing "\r\n--boundary--\r\n" and the opening headers are added. A 1000-byte
			// file with boundary "abc" and the 118-character opening above gives 1000 + 11 + 118 =
			// 1129.
			bytesAvailable = 0;
			if(fileInputStream != null)
				bytesAvailable = fileInputStream.available();

			if(!isDirectS3Upload) {
				bytesAvailable += crlf.length();
				bytesAvailable += twoHyphens.length();
				bytesAvailable += boundary.length();
				bytesAvailable += twoHyphens.length();
				bytesAvailable += crlf.length();
				bytesAvailable += computeContentLength();

				conn.setRequestProperty("Content-Length", "" + bytesAvailable);
				// Fixed-length streaming mode requires that exactly this many bytes are written,
				// or the request fails.
				conn.setFixedLengthStreamingMode(bytesAvailable);
			}else{
				conn.setRequestProperty("Content-Length", "" + bytesAvailable);
				conn.setFixedLengthStreamingMode(bytesAvailable);
			}

			outputStream = new DataOutputStream( conn.getOutputStream() );
			if(!isDirectS3Upload)
				outputStream.writeBytes(twoHyphens + boundary + crlf);

			fileName = fileName.replaceAll(" ","_");
			Log.d(logTag, "run() : fileName: " + fileName);
			if(!isDirectS3Upload) {
				outputStream.writeBytes("Content-Disposition: form-data; name=\"userfile\"; filename=\"" + fileName + "\"" + crlf);
				String mimeHeader = "Content-Type: application/octet-stream"+crlf;
				outputStream.writeBytes(mimeHeader);
				outputStream.writeBytes(crlf);
			}
			// A cancel before the body is sent reports the cancellation to the listener right
			// away. A cancel inside the loop below only returns 4 and leaves the reporting to
			// onCancelled.
			if(isCancelled()){
				uploadStatus = 4;
				handleOnCancelled();
				return uploadStatus;
			}
			Log.d(logTag,"run() : Headers are written");
			bytesAvailable = fileInputStream.available();
			// bufferSize shrinks to the bytes left, so once bytesAvailable reaches 0 the read asks
			// for 0 bytes, returns 0 and the loop ends.
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			//Read file
			buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			totalBytesRead = 0;
			while ( bytesRead > 0 ){
				if(isCancelled()){
					uploadStatus = 4;
					return uploadStatus;
				}
				outputStream.write(buffer, 0, bytesRead);
				totalBytesRead += bytesRead;
				//publish progress
				int percent = (int) ((totalBytesRead*1.0 / fileSize) * 100);
				publishProgress(percent);
				bytesAvailable -= bytesRead;
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				if(Thread.interrupted()){
					throw new InterruptedException();
				}
			}
			// The closing boundary ends with two hyphens, which marks the end of the multipart
			// body.
			if(!isDirectS3Upload) {
				outputStream.writeBytes(crlf);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
			}
			Log.d(logTag,"run() : File is written");

			// A non-200 code gives status 3, but the code is still recorded in responseMap below.
			int response = conn.getResponseCode();
			Log.d(logTag,"run() : Response code gotResponse2: "+response);
			InputStream is;
			if(response != 200){
				uploadStatus = 3;
			}
			else{
				// The multipart reply is joined without line breaks and stored as extra_info for
				// handleUploadResult to parse.
				if(!isDirectS3Upload) {
					is = conn.getInputStream();
					BufferedReader rd = new BufferedReader(new InputStreamReader(is));
					String line;
					StringBuilder linesb = new StringBuilder(2048);
					while ((line = rd.readLine()) != null) {
						linesb.append(line);
					}
					responseMap.put("extra_info", linesb.toString());
					is.close();
					rd.close();
				}else{

					OkHttpClient client = new OkHttpClient.Builder()
							.connectTimeout(30, TimeUnit.SECONDS)
							.writeTimeout(10, TimeUnit.SECONDS)
							.readTimeout(60, TimeUnit.SECONDS)
							.build();

					// After the PUT succeeds, the server is told the upload finished, using the
					// token from the first call, and its reply body becomes extra_info. If this
					// call fails, extra_info stays absent but the status is still 2.
					String token_url = "https://"+ Engage.domain+"."+ Engage.url+"/dfu?markFileUploadedSuccessfully=Y&file_upload_token=" + file_upload_token;
					Request secondRequest = new Request.Builder()
							.addHeader("Cookie",Utility.getCookie())
							.url(token_url)
							.build();
					try(Response secondResponse = client.newCall(secondRequest).execute()){
						Log.d(logTag,"gotResponse3 : " + secondResponse.code());
						if (secondResponse.isSuccessful() && secondResponse.code()==200){
							if(secondResponse.body()!=null)
								responseMap.put("extra_info", secondResponse.body().string());
						}
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				Log.d(logTag,"Upload file response  "+responseMap.toString());
				uploadStatus = 2;
			}
			responseMap.put("response",""+response);
			responseMap.put("file_path", filePath);
		} catch (InterruptedException e) {
			uploadStatus = 4;
			responseMap.put("response","1000");
			responseMap.put("file_path", filePath);
		} catch (Throwable e) {
			uploadStatus = 3;
			responseMap.put("response","1000");
			responseMap.put("file_path", filePath);
		} finally {
			try {
				if(fileInputStream != null)
					fileInputStream.close();
				if(outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
			} catch (Exception e) {
				Log.d(logTag,"run() : error: "+e.getMessage());
			}
		}
		Log.d(logTag,"Upload file status"+uploadStatus);
		return uploadStatus;
	}
	
	/**
	 * doInBackground reads its inputs from fields, so the parameters passed here are not used by
	 * it.
	 */
	public void executeAsyncTask(ThreadPoolExecutor executor){
		executeOnExecutor(executor ,url, filePath, boundary);
	}

	/**
	 * Recursively copies a JSONObject into resMap. Nested objects become HashMaps, arrays become
	 * ArrayLists whose object elements are flattened and other elements kept as they are, and
	 * JSONObject.NULL or the string "null" become null. For example,
	 * {"info":[{"mlink":"x"}],"a":null} gives {info=[{mlink=x}], a=null}.
	 */
	private static void flattenJson(HashMap resMap, JSONObject json) throws JSONException{
		Iterator<String> nameItr = json.keys();
		while (nameItr.hasNext()) {
			String name = nameItr.next();
			Object temp = json.get(name);
			if(temp instanceof JSONArray){
				ArrayList lstTemp = new ArrayList();
				JSONArray jsonarr = (JSONArray)temp;
				for(int i=0;i<jsonarr.length();i++){
					Object tempObj = jsonarr.get(i);
					HashMap mapJsonObject = new HashMap();
					if(tempObj instanceof JSONObject){
						flattenJson(mapJsonObject, ((JSONObject)tempObj));
						lstTemp.add(mapJsonObject);
					}else{
						lstTemp.add(tempObj);
					}										
				}
				temp = lstTemp;
			} else if(temp instanceof JSONObject){
				HashMap mapJsonObject = new HashMap();
				flattenJson(mapJsonObject, ((JSONObject)temp));
				temp = mapJsonObject;
			}
			if(temp == null || temp.equals("null") || temp.equals(null)){
				temp = null;
			}

			resMap.put(name, temp);
		}
	}
	
	
	@Override
	public String toString(){
		return "trans: "+transaction +"currentTransaction.extraInfo "+transaction.extraInfo;
	}

	/**
	 * For cancels started from outside the task. It does nothing once the status is already 4.
	 */
	public void uploadCancelled(){
		if(uploadStatus != 4){
			Log.d("uploadCancelled::","Upload cancelled manually");
			handleOnCancelled();
		}			
	}

	@Override
	protected void onPostExecute(Integer result) {
		handleUploadResult(result);
	}

	/**
	 * result is null when the task was cancelled before doInBackground returned, so it is treated
	 * as a cancel (4).
	 */
	@Override
	protected void onCancelled(Integer result) {
		if(result == null)
			result = 4;
		handleUploadResult(result);
	}

	/**
	 * Sets status 4 first, so a later call through uploadCancelled or here does nothing. A gallery
	 * item is marked with attachment status 2 and file status 3, the same values the failure path
	 * uses, and the listener gets state 13.
	 */
	protected void handleOnCancelled() {
		if(uploadStatus != 4){
			Log.d("handleonCancelled::","Upload Cancelled by Asynctask--");
			uploadStatus = 4;
			if(extraInfo != null){
				if(extraInfo instanceof EngageMMessage) {
					transaction.mResponse.response.put((String)responseMap.get("extra_info"), (EngageMMessage)extraInfo);
				}else if(extraInfo instanceof CustomGalleryItem) {
					CustomGalleryItem customGalleryItem = (CustomGalleryItem)transaction.extraInfo;
					customGalleryItem.attachmemt.status =  2;
					if(customGalleryItem.uploadedTempFile!=null)
						customGalleryItem.uploadedTempFile.fileUploadStatus = 3;
					transaction.mResponse.response.put(uploadStatus+"", transaction.extraInfo);
				}
			}
			else
				transaction.mResponse.response.put("hashtable", responseMap);
			stateListener.handleThreadState(stateListener, 13);
		}		
	}

	/**
	 * Runs on the main thread with the final status. A status of 2 is handled by extraInfo type;
	 * 1, 3, 4 and 1003 take the failure or cancel path; any other value does nothing.
	 */
	private void handleUploadResult(Integer result){
		Log.v("handleResult::","Upload Completed::"+result);
		if(result == 2) {
			Log.v("handleResult::", "Upload Completed::extraInfo " + extraInfo);

			if(extraInfo != null) {
				if (extraInfo instanceof EngageMMessage) {
					//File Response
					String strExtraInfo = (String) responseMap.get("extra_info");
					EngageMMessage message = (EngageMMessage) extraInfo;
					try {
						// A reply with errorCode CONV_003 notifies imSettingNotifier and marks the
						// file failed. Messages without data bytes get ackStatus 1.
						JSONObject jsonObject = new JSONObject(strExtraInfo);
						HashMap hashMap = new HashMap();
						flattenJson(hashMap, jsonObject);
						if (hashMap.containsKey("errorCode")) {
							if (((String) hashMap.get("errorCode")).equalsIgnoreCase("CONV_003")) {
								if (Cache.imSettingNotifier != null) {
									HashMap notifyMap = new HashMap();
									notifyMap.put("data", message);
									Cache.imSettingNotifier.settingChange(notifyMap);
								}
								message.mfile.fileUploadStatus = 3;
								if (message.data == null || message.data.length == 0)
									message.ackStatus = 1;
							}
						} else {
							// "" + null yields the text "null", which is why the fields below are
							// checked against "null" before they are copied.
							message.mfile.id = "" + hashMap.get("CONTENT_ID");
							String docURL = "" + hashMap.get("IMG_URL");
							if (!docURL.equalsIgnoreCase("null") && docURL.length() != 0)
								message.mfile.documentUrl = "" + hashMap.get("IMG_URL");

							if (hashMap.get("msgID") != null)
								message.id = "" + hashMap.get("msgID");
							// When the reply has no "info" entry, the id fields are still updated
							// but fileUploadStatus is left unchanged.
							if (hashMap.get("info") != null) {
								ArrayList files = (ArrayList) hashMap.get("info");//Find .info[] json object
								if (files != null && files.size() != 0) {//length must be > 0
									HashMap ex = (HashMap) files.get(0);//info[0]

									message.mLink = "" + ex.get("mlink");
									message.mfile.name = "" + ex.get("fileName");
									message.mfile.contentType = "" + ex.get("contentType");
									String docPreviewUrl = "" + ex.get("previewURL2");
									if (docPreviewUrl != null && docPreviewUrl.length() != 0 && !docPreviewUrl.equalsIgnoreCase("null"))
										message.mfile.docPreviewUrl = docPreviewUrl;
									if (ex.containsKey("videoURLMobile")) {//for video file.
										String videoURL = "" + ex.get("videoURLMobile");
										if (videoURL.length() != 0 && !videoURL.equalsIgnoreCase("null")) {
											message.mfile.videoMobileURL = videoURL;
										}
									}
									message.mfile.fileUploadStatus = 2;
									if (message.data == null || message.data.length == 0)
										message.ackStatus = 2;

									DocsCache.masterDocsList.put(message.mfile.id, message.mfile);
								} else {
									message.mfile.fileUploadStatus = 3;
									if (message.data == null || message.data.length == 0)
										message.ackStatus = 1;
								}
							}
						}
					} catch (Exception e) {
						message.mfile.fileUploadStatus = 3;
						e.printStackTrace();
					}
					// The message is stored under the raw reply text as the key.
					transaction.mResponse.response.put((String) responseMap.get("extra_info"), message);
					stateListener.handleThreadState(stateListener, 12);
					publishProgress(100);//to hide UI
				} else if (extraInfo instanceof CustomGalleryItem) {
					if (responseMap != null){
						String str = (String) responseMap.get("extra_info");
						String file_path = (String) responseMap.get("file_path");
						if(str != null && str.trim().length() > 0){
							// Success is decided by the status that FileUtility.getStatus reads
							// from the reply body, not by the HTTP code.
							if(FileUtility.getStatus(str).equals("200")){//Success
								//update status of attachment to success and delete MFile from masterdocslist
								if(transaction!=null){
									if(transaction.extraInfo!=null){
										Log.d(logTag, "onUploadFileHandled() set status Success ");
										CustomGalleryItem customGalleryItem = (CustomGalleryItem)transaction.extraInfo;
										Attachment attachment = customGalleryItem.attachmemt;
										HashMap hashMapInfo1 = FileUtility.getAttachmentJSONMap(str);
										attachment.status =  1;
										attachment.url = file_path;
										if(hashMapInfo1!=null && hashMapInfo1.size()!=0){
											attachment.id = "" + hashMapInfo1.get("id");
											attachment.name = "" + hashMapInfo1.get("fileName");
										}
										if(customGalleryItem.uploadedTempFile!=null){
											customGalleryItem.uploadedTempFile.fileUploadStatus = 2;
											// The entry under the temporary id is removed and the
											// file is re-keyed under the server id. For a new
											// version, the old document is removed from its
											// folder, the cache and the database.
											DocsCache.masterDocsList.remove(customGalleryItem.uploadedTempFile.id);//remove tempFileId
											if(customGalleryItem.uploadedTempFile.isNewVersion ) {
												if(customGalleryItem.uploadedTempFile.oldVersionDocId !=null && !customGalleryItem.uploadedTempFile.oldVersionDocId.isEmpty())
													removeUploadedFile((MFile)DocsCache.masterDocsList.get(customGalleryItem.uploadedTempFile.oldVersionDocId));
											}
											// The temporary id is captured before the id is
											// overwritten, because updateDocInDB finds the stored
											// row by that old id.
											String tempDocId = customGalleryItem.uploadedTempFile.id;//temp id to be stored.
											customGalleryItem.uploadedTempFile.id = attachment.id;

											if(hashMapInfo1!=null && hashMapInfo1.size()!=0){
												customGalleryItem.uploadedTempFile.mLink = "" + hashMapInfo1.get("mlink");
												customGalleryItem.uploadedTempFile.contentType = "" + hashMapInfo1.get("contentType");
												String docPreviewUrl = "" + hashMapInfo1.get("previewURL2");
												if(docPreviewUrl != null && docPreviewUrl.length() != 0 && !docPreviewUrl.equalsIgnoreCase("null")){
													// A missing preview URL is stored as an empty string
													// rather than "null".
													customGalleryItem.uploadedTempFile.docPreviewUrl = Utility.convertToHDImage(docPreviewUrl);
												}else customGalleryItem.uploadedTempFile.docPreviewUrl ="";
												customGalleryItem.uploadedTempFile.documentUrl = "" + hashMapInfo1.get("shortURL");
												customGalleryItem.uploadedTempFile.isDownloaded = true;
												customGalleryItem.uploadedTempFile.isViewed = true;
												customGalleryItem.uploadedTempFile.name = "" + hashMapInfo1.get("fileName");
												Utility.updateDocInDB(customGalleryItem.uploadedTempFile,tempDocId);//Update in DB with old id, update record mlink
												DocsCache.masterDocsList.put(customGalleryItem.uploadedTempFile.id, customGalleryItem.uploadedTempFile);
											}
										}
										transaction.mResponse.response.put((result)+"" , transaction.extraInfo);
										stateListener.handleThreadState(stateListener, 12);
									}
								}
							}else {//Failure
								//mark attachment as failed
								if(transaction!=null){
									if(transaction.extraInfo!=null){
										Log.d(logTag, "onUploadFileHandled() set status Failure ");
										CustomGalleryItem customGalleryItem = (CustomGalleryItem)transaction.extraInfo;
										customGalleryItem.attachmemt.status =  2;
										if(customGalleryItem.uploadedTempFile!=null){
											customGalleryItem.uploadedTempFile.fileUploadStatus = 3;
											// A failed new version is removed from its folder, the
											// cache and the database. The server's "info" text, if
											// any, is shown as a toast.
											if(customGalleryItem.uploadedTempFile.isNewVersion) // will remove uploaded version for failed cases.
												removeUploadedFile(customGalleryItem.uploadedTempFile);
											HashMap hashMapInfo = FileUtility.getAttachmentJSONMap(str);
											if(hashMapInfo!=null && hashMapInfo.size()!=0 && hashMapInfo.get("info")!=null) {
												String info = "" + hashMapInfo.get("info");
												if(!info.isEmpty()) MAToast.makeText(context, info, Toast.LENGTH_LONG);
											}
										}
										transaction.mResponse.response.put((result)+"" , transaction.extraInfo);
										stateListener.handleThreadState(stateListener, 12);
									}
								}
							}
						}else{
							// An empty reply body is treated as a failure.
							Log.d(logTag, "onUploadFileHandled() either info null or length < 0");
							if(transaction!=null){
								if(transaction.extraInfo!=null){
									CustomGalleryItem customGalleryItem = (CustomGalleryItem)transaction.extraInfo;
									customGalleryItem.attachmemt.status =  2;
									if(customGalleryItem.uploadedTempFile!=null){
										customGalleryItem.uploadedTempFile.fileUploadStatus = 3;
										if(customGalleryItem.uploadedTempFile.isNewVersion) // will remove uploaded version for failed cases.
											removeUploadedFile(customGalleryItem.uploadedTempFile);
									}
									transaction.mResponse.response.put((result) + "", transaction.extraInfo);
									stateListener.handleThreadState(stateListener, 12);
								}
							}
						}
					}

				}
			}else{
				// Without extraInfo the caller receives the whole responseMap under "hashtable".
				transaction.mResponse.response.put("hashtable", responseMap);
				stateListener.handleThreadState(stateListener, 12);
			}
		}else{
			if(result ==3 || result == 1 || result == 1003 || result == 4){
				if(extraInfo != null){
					if(extraInfo instanceof EngageMMessage) {
						transaction.mResponse.response.put((String)responseMap.get("extra_info"), (EngageMMessage)extraInfo);
					}else if(extraInfo instanceof CustomGalleryItem) {
						CustomGalleryItem customGalleryItem = (CustomGalleryItem)transaction.extraInfo;
						customGalleryItem.attachmemt.status =  2;
						if(customGalleryItem.uploadedTempFile!=null){
							customGalleryItem.uploadedTempFile.fileUploadStatus = 3;
						}
						transaction.mResponse.response.put(result+"", transaction.extraInfo);
					}

				}else{
					transaction.mResponse.response.put("hashtable", responseMap);
				}
				// Cancels report state 13; all other failures report 10.
				if(result == 4)
					stateListener.handleThreadState(stateListener, 13);
				else
					stateListener.handleThreadState(stateListener, 10);
			}  

		}
	}

	/**
	 * Finds the file's parent folder in masterDocsList by parentDocID and removes the first child
	 * with the same id from the folder, the cache and AdvancedDocumentsTable. It returns right
	 * after that removal, so the index loop never continues over the shortened list. The database
	 * write is done under Cache.lock, and each call opens and closes its own database.
	 */
	private void removeUploadedFile(MFile file){
		if (file != null) {
			MFolder mfolder = (MFolder) DocsCache.masterDocsList.get(file.parentDocID);
			if (mfolder != null) {
				int length = mfolder.files.size();
				for (int i = 0; i < length; i++) {
					if (((MFile) mfolder.files.get(i)).id.equals(file.id)) {
						mfolder.files.remove(i);
						DocsCache.masterDocsList.remove(file.id);
						synchronized (Cache.lock) {
							SQLiteDatabase sqLiteDatabase = null;
							try {
								DBManager dbManager = new DBManager(context);
								sqLiteDatabase = dbManager.getWritableDatabase();
								AdvancedDocumentsTable.deleteDocument(sqLiteDatabase, file.id);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (sqLiteDatabase != null) sqLiteDatabase.close();
							}
						}return;
					}
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate (Integer... values) {
		// Accepts 0 to 80 and exactly 100; for example, 85 is dropped. The fields are updated even
		// with no view bound, so a later bindView shows the latest value.
		if(values[0] >= 0 && (values[0] <= 80 || values[0] == 100)){
			progress = values[0];
			progressText = values[0]+"%";
			if(progressBar != null && view != null && extraInfo != null){  
				// If a recycled row now carries a different tag, this task leaves it indeterminate
				// instead of drawing its own percent there.
				if(viewTag == (Integer)view.getTag()){
					progressBar.setIndeterminate(false);
					progressBar.setProgress(values[0]);
					if(progressUnitView != null){
						progressUnitView.setText(progressText);
					}
				}else{
					progressBar.setIndeterminate(true);
				}

			}
		}
	}
}
