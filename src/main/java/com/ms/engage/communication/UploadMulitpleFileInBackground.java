/*
 * Uploads a batch of files one after another as multipart/form-data POST requests on an AsyncTask
 * background thread, then reports each outcome. Constructing the object calls execute at once, so
 * onPreExecute binds the optional progress views and doInBackground walks the parallel URL, path
 * and name arrays, calling uploadFile for each. onPostExecute then updates gallery items and
 * notifies the listener. uploadFile streams each file with a fixed Content-Length built from
 * computeHeaderLength plus the closing boundary, and returns a numeric status with a response map.
 * Status 2 means success, 3 failure, and 1 or 4 a cancellation; progress and message are written
 * on the worker thread and shown on the UI thread.
 */
package com.ms.engage.communication;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.NumberProgressBar;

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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import ms.imfusion.communication.MHttpsConnection;

/**
 * The task result is the list of integer status codes, one per URL, in URL order.
 */
public class UploadMulitpleFileInBackground extends AsyncTask<String, Integer, ArrayList>
{
	private Context context;
	private IFileUploadListener listener;
	private URL uploadUrl;
		
	private String[] filePaths;
	private String[] fileNames;
	private String boundary;
	
	/**
	 * Optional gallery items, indexed like the URL array; when null, the progress text starts at
	 * "0 %" and onPostExecute changes no attachment status.
	 */
	private Object[] items;

	
	/**
	 * The lengths of lineEnd and twoHyphens are counted both in computeHeaderLength and in the
	 * Content-Length sum, so the bytes written and the declared length change together.
	 */
	String lineEnd = "\r\n";
	String twoHyphens = "--";
	/**
	 * Replaced at the start of every uploadFile call; holds "response" (HTTP code or "1000"),
	 * "file_path" and, on HTTP 200, "extra_info" with the reply body.
	 */
	Hashtable responseMap;
	int fileCount;
	/**
	 * One Integer status per URL, appended in loop order, so index i lines up with uploadedFiles
	 * and items in onPostExecute.
	 */
	ArrayList resultCodes;
	/**
	 * The MFile parsed from the server reply for each URL, or null where that upload failed.
	 */
	ArrayList uploadedFiles;
	

	
	/**
	 * Last percentage shown; onPreExecute shows it first, and onProgressUpdate updates it.
	 */
	private int progress = 0;
	/**
	 * Label shown beside the bar; doInBackground rewrites it before each file, and
	 * onProgressUpdate copies it to the UI thread.
	 */
	private String message = "";
	
	private NumberProgressBar progressBar = null;
    private TextView progressText = null;
	
	
	
	
	
	/**
	 * The arrays url, filePaths and fileNames are read by the same index, so filePaths and
	 * fileNames must be at least as long as url.
	 */
	public UploadMulitpleFileInBackground(String[] url, String[] filePaths, String boundary,String[] fileNames,String postUrl,Context context,Object[] item,View view,Activity activity)
	{
		this.filePaths = filePaths;
		this.boundary=boundary;
		this.context = context;
		items = item;
		this.fileNames = fileNames;
		// view and message must be set before execute, because execute runs onPreExecute on the
		// calling thread before returning, and onPreExecute reads both.
		this.view = view;
		if(item == null)
			message = "0 %";
		else
			message = context.getString(R.string.importing);
		
		SoftReference<Activity> reference = new SoftReference<Activity>(activity);
		
		// Construction starts the upload, so this constructor must run on the main thread, as
		// AsyncTask.execute requires.
		execute(url);
	}
	
	/**
	 * Counts the bytes of the part header written in uploadFile; DataOutputStream.writeBytes emits
	 * one byte per char, so String lengths equal byte counts. With boundary "*****" and name "My
	 * pic.png": 9 + 72 + 40 + 2 = 123.
	 */
	private int computeHeaderLength(String fileName) 
	{
		 int length = 0;
         //--*****\r\n
         length += twoHyphens.length() + boundary.length() + lineEnd.length();
         //Content-Disposition: form-data; name="userfile"; filename="Screen shot.png"\r\n
         length += "Content-Disposition: form-data; name=\"userfile\"; filename=\"".length() + fileName.replaceAll(" ", "_").length() + "\"".length() + lineEnd.length();
         //Content-Type: application/octet-stream\r\n
         length += "Content-Type: application/octet-stream".length() + lineEnd.length();
         //\r\n
         length += lineEnd.length();		
 		
 		return length;
		
	}
	
	/**
	 * Returns {status, map}: 2 after HTTP 200, 3 on any other code, offline or exception, 4 if
	 * cancelled after headers, 1 if cancelled mid-body.
	 */
	private Object[] uploadFile(String url, String filePath, String fileName)
	{
		FileInputStream fileInputStream = null;
		DataOutputStream outputStream = null;
		Object[] response = new Object[2];
		HttpURLConnection urlConnection;
		responseMap =  new Hashtable();
		
		long total;
				 
		try
		{
			
			boolean connectable = NetWorkInfoUtility.isNetWorkAvailableNow(context);
			Log.d("UploadMulitpleFileInBackground","run() :  CONNECTABLE flag :  "+connectable);
			
			// With no network, nothing is opened; the map gets "1000" and the status is 3, the
			// same as an exception.
			if(!connectable)
			{
				onCancelled();
				responseMap.put("response","1000");
				responseMap.put("file_path", filePath);
				response[0] = 3;
				response[1] = responseMap;
				
				return response;
			}
			
			
			
			
			

			if(filePath != null)
			{
				File f =new File(filePath);
				Log.d("UploadMulitpleFileInBackground","run() : upload file length "+f.length());
				fileInputStream = new FileInputStream(f);
				total = f.length();
			}
			else {
				total =0;
			}
			
			Log.d("UploadMulitpleFileInBackground","run() : url "+url);
			// Spaces in the URL become "+" before parsing, so the connection and the logged URL
			// can differ.
			url = url.replaceAll(" ", "+");
			uploadUrl = new URL(url);
			// Open a HTTP connection to the URL
			if(url.startsWith("https"))
			{
				urlConnection = MHttpsConnection.getConnection(url);
			}
			else
				urlConnection = (HttpURLConnection) uploadUrl.openConnection();
		    
		    String cookie = Utility.getCookie();
			// The session cookie is sent only when Utility has one; otherwise the request carries
			// only what the default CookieManager supplies.
			if(cookie!=null)
				urlConnection.setRequestProperty("Cookie", cookie);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true); 
			urlConnection.setUseCaches(false);
			
			urlConnection.setRequestMethod("POST");
			
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
			
			int bytes_total = fileInputStream.available();
			// Declared length = header + file bytes + CRLF + "--" + boundary + "--" + CRLF. With
			// the 123-byte header above, a 5-char boundary and a 1000-byte file: 123 + 1000 + 13 =
			// 1136.
			int bytes_len = lineEnd.length() + bytes_total + twoHyphens.length() + boundary.length() + twoHyphens.length() + lineEnd.length() + computeHeaderLength(fileName);
			urlConnection.setRequestProperty("Content-Length",bytes_len+"");
			// In fixed-length streaming mode, writing more or fewer bytes than bytes_len fails the
			// request, so every write below must match the sum above.
			urlConnection.setFixedLengthStreamingMode(bytes_len); 
			
			outputStream = new DataOutputStream(urlConnection.getOutputStream());
			
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			// Spaces become underscores here, as they do in computeHeaderLength, so the counted
			// and written file names have the same length.
			fileName = fileName.replaceAll(" ", "_");
			Log.d("UploadMulitpleFileInBackground","run() : fileName: "+fileName);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"userfile\"; filename=\"" + fileName +"\""+ lineEnd);
			outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
			outputStream.writeBytes(lineEnd);
			
			// A cancel seen after the headers but before any file bytes returns status 4.
			if (isCancelled() ) {
				onCancelled();
				response[0] = 4;
				response[1] = responseMap;
				return response;
			}
			
			Log.d("UploadMulitpleFileInBackground","run() : Headers are written");
			
			int byteSent = 0;
			// Reads at most 1024 bytes at a time; an empty file gives a zero-size buffer, a read
			// of 0, and no loop passes.
			int buffSize = Math.min(fileInputStream.available(), 1024);
			byte[] buffer = new byte[buffSize];  // read file and write it into form...
	
			int bytes_read = fileInputStream.read(buffer, 0, buffSize);
			int bytesAvailable = bytes_total;
			
			
			
			
			  
			while (bytes_read > 0) 
			{
				// A cancel between chunks closes the output stream and returns status 1.
				if (isCancelled() ) {
					onCancelled();
					response[0] = 1;
					response[1] = responseMap;
					try
					{
						outputStream.close();
					}catch(Exception e){}
					
					return response;
				}
					
				outputStream.write(buffer, 0, bytes_read);
		        byteSent = byteSent + bytes_read;
		        
		        // Percentage of the file length sent so far, for example 512 of 2048 bytes gives
		        // 25.
		        double p = (byteSent * 1.0/total ) * 100;
		        publishProgress((int) p);
		        
		        bytesAvailable = bytesAvailable - bytes_read;  
		        // The next read asks for no more than the bytes still expected, capped at the
		        // buffer size.
		        bytes_read = fileInputStream.read(buffer, 0, Math.min(bytesAvailable, 1024));
			}
			
			outputStream.writeBytes(lineEnd);
	        outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	        Log.d("UploadMulitpleFileInBackground","run() : File is written");
			
	        outputStream.flush();
	        // the output stream is left open once the request body is sent
	        outputStream = null;

			
			fileInputStream.close();

			
			//-----------Response Code
			InputStream is = null;
			BufferedReader br = null;
			int responseCode = urlConnection.getResponseCode();
			Log.d("UploadMulitpleFileInBackground","run() : Response code : "+responseCode);
			int statusCode;

			// The body is read only on HTTP 200; any other code gives status 3, and the code is
			// still stored under "response".
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// ---------Response Stream--------------------START
				is = urlConnection.getInputStream();
				Log.d("UploadMulitpleFileInBackground","upload file response length "+is.available());

				br = new BufferedReader(new InputStreamReader(is));
				StringBuffer sbParser = new StringBuffer(2048); 
				String sParserLine;
				while ((sParserLine = br.readLine()) != null) { 
					sbParser.append(sParserLine); 
				}

				responseMap.put("extra_info", sbParser.toString());
				Log.d("UploadMulitpleFileInBackground","upload file response  "+sbParser.toString());
				
				is.close();
				br.close();
				statusCode = 2;
			} else {
				statusCode = 3;
			}
			 

			responseMap.put("response",responseCode+"");
			responseMap.put("file_path", filePath);
			
			response[0] = statusCode;
			response[1] = responseMap;
			
			return response;

		}
		catch (MalformedURLException mue)
		{
			Log.e("UploadMulitpleFileInBackground", "run() : error: " + mue.getMessage(), mue);
			responseMap.put("response","1000");
			responseMap.put("file_path", filePath);
		}
		catch (IOException ioe)
		{
			Log.e("UploadMulitpleFileInBackground", "run() : error: " + ioe.getMessage(), ioe);
			responseMap.put("response","1000");
			responseMap.put("file_path", filePath);
		}
		catch (Throwable t)
		{
			Log.e("UploadMulitpleFileInBackground", "run() : error: " + t.getMessage(), t);
			responseMap.put("response","1000");
			responseMap.put("file_path", filePath);
		}
		finally
		{
			if(fileInputStream != null)
			{
				try
				{
					fileInputStream.close();
				}catch(Exception e){}
			}
			if(outputStream != null )
			{
				try
				{
					outputStream.close();
				}catch(Exception e){}
				outputStream = null;
			}
		}
		
		response[0] = 3;
		response[1] = responseMap;
		return response;
	}

	/**
	 * Returns whether any network is connected or connecting, with extra CDMA and WiFi rules when
	 * the OS release parses below 2.
	 */
	public boolean isConnectable(TelephonyManager telephonyManager, Context context)
	{
		ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cMgr.getAllNetworkInfo();
        
        boolean isConnectable = false;
        
    	try
    	{
    		Log.d("MS", "getCurrentLocation() : Device model name :: "+Build.MODEL);
            
            String osVersion = Build.VERSION.RELEASE.trim(); 
            float version;
            // Only the first three characters are parsed, so "4.4.2" gives 4.4 and "10" gives 10;
            // an unparsable release throws and the catch returns false.
            if(osVersion.length() > 3)
            {
	            version = Float.parseFloat(osVersion.substring(0,3));
            }
            else
            {
            	version = Float.parseFloat(osVersion);
            }
    		
            if( version < 2)
            {
    			boolean isCDMA = false;
    			boolean isWIFI = false;
    					
    			if( telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT )
    			{
    				Log.d("MS", " NetworkInfo :: setting CDMA = true before loop");
    				isCDMA = true;
    			}
    			
    			for (NetworkInfo netInfoLocal: netInfo)
    			{
    				Log.d("MS", " NetworkInfo :: type name :: "+netInfoLocal.getTypeName());
    				Log.d("MS", " NetworkInfo :: sub-type name :: "+netInfoLocal.getSubtypeName());
    				Log.d("MS", " NetworkInfo :: state :: "+netInfoLocal.getState());
    				Log.d("MS", " NetworkInfo :: deatiled state :: "+netInfoLocal.getDetailedState());
    				Log.d("MS", " NetworkInfo :: info.isConnectedOrConnecting() :: "+netInfoLocal.isConnectedOrConnecting());
    				
    				if(netInfoLocal.getSubtypeName().contains("CDMA"))
    				{
    					Log.d("MS", " NetworkInfo :: setting CDMA = true in loop");
    					isCDMA = true;
    				}
    				
    				if(netInfoLocal.getTypeName().contains("WIFI"))
    				{
    					Log.d("MS", " NetworkInfo :: setting WIFI = true in loop");
    					isWIFI = true;
    				}
    				
    				// A connected network counts only when its subtype name does not contain
    				// "CDMA"; the loop stops early only if CDMA was not yet detected.
    				if (netInfoLocal.isConnectedOrConnecting() && ! netInfoLocal.getSubtypeName().contains("CDMA"))
    				{
    					Log.d("MS", " NetworkInfo :: connection detected for "+netInfoLocal.getTypeName());
    					
    					Log.d("MS", " NetworkInfo :: setting isConnectable = true in loop");
    					
    					if(!isCDMA)
    					{
    						isConnectable = true;
    						break;
    					}
    					else
    					{
    						isConnectable = true;
    					}
    				}
    			}
    			
    			Log.d("MS", " NetworkInfo :: isCDMA : "+isCDMA+" isWIFI : "+isWIFI+" isConnectable : "+isConnectable);
    			
    			// With CDMA and WiFi, the result is whether a non-CDMA link was found; CDMA
    			// without WiFi is always false; otherwise it is isConnectable.
    			if(isCDMA && isWIFI && isConnectable)
    				return true;
    			else if(isCDMA && isWIFI && !isConnectable)
    				return false;
    			else if( isCDMA && !isWIFI)
    				return false;
    			else if(isConnectable)
    				return true;
    			else
    				return false;
    			
            }
            else
            {
            	Log.d("MS", "UploadFile : isConnectable() : This device is OS >= 2.0");
            	boolean isCDMA = false;
            	// isCDMA is only logged in this branch; the result depends just on whether any
            	// network is connected or connecting.
            	if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA )
            	{
            		isCDMA = true;
    			}
    			
            	for (NetworkInfo netInfoLocal: netInfo)
    			{
    				Log.d("MS", " NetworkInfo :: type name :: "+netInfoLocal.getTypeName());
    				Log.d("MS", " NetworkInfo :: sub-type name :: "+netInfoLocal.getSubtypeName());
    				Log.d("MS", " NetworkInfo :: state :: "+netInfoLocal.getState());
    				Log.d("MS", " NetworkInfo :: detailed state :: "+netInfoLocal.getDetailedState());
    				Log.d("MS", " NetworkInfo :: info.isConnectedOrConnecting() :: "+netInfoLocal.isConnectedOrConnecting());
    				
    				if (netInfoLocal.isConnectedOrConnecting())
    				{
    					Log.d("MS", " NetworkInfo :: connection detected for "+netInfoLocal.getTypeName());
    					Log.d("MS", " NetworkInfo :: setting isConnectable = true in loop");
    					isConnectable = true;
    					break;
    				}
    			}
            	
            	
            	Log.d("MS", " NetworkInfo :: isCDMA : "+isCDMA+" isConnectable : "+isConnectable);
    			
    			
    			if(isConnectable)
    				return true;
    			else
    				return false;
            }
    	}catch(Exception e)
    	{
    		return false;
    	}
	}
		
	public void setFileUploadListener(IFileUploadListener uploadListener)
	{
		listener = uploadListener;
	}
	
	View view;
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		// Installs a new process-wide default cookie store each time a task starts, replacing any
		// earlier one.
		CookieHandler.setDefault(new CookieManager());
		if(view != null)
		{
			// Both views are looked up together, so onProgressUpdate can treat a non-null
			// progressBar as meaning progressText is also set.
			progressBar = (NumberProgressBar)view.findViewById(R.id.progress_bar);
			progressBar.setProgress(progress);
			progressText =(TextView) view.findViewById(R.id.progress_bar_unit);
			progressText.setText(message);
		}
	}

	@Override
	protected ArrayList doInBackground(String... urls) {
		Log.d("UploadMulitpleFileInBackground", "run() : START");
		
		fileCount = urls.length;
		resultCodes = new ArrayList();
		uploadedFiles = new ArrayList();
		
		
		for (int i = 0; i < urls.length; i++) 
		{
			// The count uses resultCodes.size() + 1, which equals i + 1, so the third of five
			// files shows "Uploading 3/5".
			message = "Uploading "+(resultCodes.size() + 1) + "/" + fileCount + "\n\n" + fileNames[i];
			Object[] result = uploadFile(urls[i], filePaths[i],fileNames[i]);
			MFile file = null;
			int resCode = (Integer) result[0];
			// HTTP 200 alone is not success: the reply body must carry a "200" status for the file
			// to count as uploaded.
			if(resCode == 2)
			{
				SparseArray object = new SparseArray();	
				
				Hashtable map = (Hashtable)result[1];
				String fileName= fileNames[i];
				String infoText =(String) map.get("extra_info");
				boolean isFailureCase = false;
				if(infoText != null && infoText.trim().length() > 0)
				{
					String status = FileUtility.getStatus(infoText);
					
					if ( status.equals("200") ) // Success Status
		   			 {
		   				
		   				 String extension;
		   				 // The extension is everything after the last dot, so "a.tar.gz" gives
		   				 // "gz".
		   				 int dotPosition =fileName.lastIndexOf(".");
		   				 if(dotPosition > -1)
		   				 {
		   					 extension = fileName.substring(dotPosition+1);
		   				 }
		   				 else 
		   				 {
		   					 extension = "";	 
		   				 }
		   				// Builds the MFile from the JSON reply with the extension found above; a
		   				// name with no dot passes an empty extension.
		   				file = FileUtility.formFileUploadedByMe( infoText, "N", "1" , "", "", "",extension );

		   				// Clearing the text keeps slot 0 empty on success.
		   				infoText ="";
		   			 }
					else
					{
						// Any non-"200" status is a failure; the server's "info" text is used as
						// the message, or a generic string if it is empty.
						infoText = FileUtility.getJSONValue(infoText, "info");
						
						if(infoText != null && infoText.trim().length() > 0)
						{
							isFailureCase = true;
						}else{
							isFailureCase = true;
							infoText = context.getString(R.string.unable_to_upload_file);
						}
						
					}
					
				}else{
					infoText = context.getString(R.string.unable_to_upload_file);
					isFailureCase = true;
				}
				
				// Slot 0 holds the message, slot 1 the MFile or null, and slot 2 the failure flag,
				// read back just below.
				object.put(0,infoText);
				object.put(1, file);
				object.put(2, isFailureCase);
				
				
				if((boolean)object.get(2))
				{
					// A rejected reply changes the stored code from 2 to 3, so onPostExecute marks
					// the item as failed.
					resCode = 3;
					if(listener != null)
						listener.OnUploadFailure((String)object.get(0));
				}
				
				file = (MFile) object.get(1);
				
			}else if(listener != null)
				listener.OnUploadFailure(context.getString(R.string.error_uploading)+" "+fileNames[i]+".");
			
			resultCodes.add(resCode);
			uploadedFiles.add(file);
		}
		
		
	    return resultCodes;
	}
   
	/**
	 * Runs on the UI thread with resultCodes; items and uploadedFiles are indexed by the same
	 * position.
	 */
	protected void onPostExecute(ArrayList result) 
	{
		Log.v("UploadMulitpleFileInBackground","Upload Completed::"+result);
		
		for(int i=0;i<result.size();i++)
		{
			
			int code = (Integer)result.get(i);
			// Code 2 sets attachment status 1 and codes 3, 1 or 1003 set status 2; code 4 leaves
			// the status unchanged.
			if(items != null && code == 2)
			{
				CustomGalleryItem item = ((CustomGalleryItem)items[i]); 
				item.attachmemt.status = 1;
			}
			else if(items != null && (code == 3 || code == 1 || code == 1003))
			{
				CustomGalleryItem item = ((CustomGalleryItem)items[i]); 
				item.attachmemt.status = 2;
			}
			
			// The listener hears about every entry, getting a null item when no items were given
			// and a null file on failure.
			listener.onUploadFileHandled(items != null ? items[i] : null, uploadedFiles.get(i));
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		if(values[0] >= 0 && progressBar != null)
		{
			// Values from 81 to 99 are ignored, so the bar holds at its last value of 80 or below
			// until 100 arrives.
			if((values[0] <= 80 || values[0] == 100))
			{
				//show progress bar
				progress =values[0];
				progressBar.setProgress(progress);
				progressText.setText(message);
			}

		}
	}

}
