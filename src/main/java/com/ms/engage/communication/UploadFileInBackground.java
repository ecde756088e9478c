/*
 * Uploads one local file to a URL as a single multipart/form-data POST on an AsyncTask worker
 * thread, and reports progress to an optional progress bar and text view. Outcomes go to an
 * IFileUploadListener. The constructor stores its inputs and starts the task at once.
 * doInBackground then writes the request body by hand, streams the file in chunks of up to 1024
 * bytes and fills a response table, which onPostExecute hands to the listener. Views can be
 * attached or detached while the task runs, and uploadStatus is the state shared by every stage.
 */
package com.ms.engage.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.Utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import ms.imfusion.communication.MHttpsConnection;

public class UploadFileInBackground extends AsyncTask<String, Integer, Integer>
{
	private String					uploadUrl;
	private String					filePath;
	private URL						url;
	/**
	 * Set to 1 once sending starts, 2 on an HTTP 200 reply, 3 on a non-200 reply, no network or an
	 * exception, and 4 after cancellation; the getter and setter below expose it to callers.
	 */
	private int						uploadStatus;
	/**
	 * Filled with "response" (the HTTP code as text, or "1000" on no network or an exception),
	 * "file_path", and on a 200 reply "extra_info" holding the reply body.
	 */
	private Hashtable				responseData;
	private String					boundary;
	private String					fileName;
	/**
	 * With boundaryPrefix, this builds the delimiter lines: "--" + boundary + CRLF opens the part,
	 * and "--" + boundary + "--" + CRLF closes the body.
	 */
	private String					lineEnd			= "\r\n";
	private String					boundaryPrefix	= "--";
	private int						progress		= 0;
	private String					progressText	= "";
	/**
	 * When null, the start text is "0 %" and the listener gets the whole response table; otherwise
	 * the loading string shows, the cancel button is revealed, and this object is handed back to
	 * the listener.
	 */
	private Object					extraInfo		= null;
	private IFileUploadListener		listener		= null;
	private ProgressBar				progressBar		= null;
	private TextView				progressTextView	= null;
	private Context 				context=null;
	/**
	 * Compared with the attached view's tag in onProgressUpdate to decide whether the bar shows a
	 * determinate value.
	 */
	private String					viewTag = "";

	private View					view			= null;

	public int getProgress()
	{
		return progress;
	}

	public String getProgressText()
	{
		return progressText;
	}

	public UploadFileInBackground(String  uploadUrl,String  filePath,String  boundary,String  fileName,String  methodName,Context context,Object extraInfo,View view)
	{
		this.uploadUrl = uploadUrl;
		this.filePath = filePath;
		this.boundary = boundary;
		this.context = context;
		this.extraInfo = extraInfo;
		this.fileName = fileName;
		this.view=view;
		
		if(extraInfo == null)
			this.progressText="0 %";
		else
			this.progressText=context.getString(R.string.loading);
		
		// execute runs last, so every field above is already set when onPreExecute and
		// doInBackground read them.
		execute(uploadUrl,filePath,boundary);
	}

	/**
	 * Clears only the view and bar; progressTextView keeps its reference and still gets text in
	 * onProgressUpdate.
	 */
	public void resetView()
	{
		this.view = null;
		this.progressBar = null;
	}
	
	/**
	 * Re-attaching replays the stored progress and text onto the new view through
	 * initProgressViews.
	 */
	public void setView(View view)
	{
		this.view=view;
		if(view!=null)
		{
			initProgressViews();
		}
	}
	
	public void setFileUploadListener(IFileUploadListener listener)
	{
		this.listener=listener;
	}
	
	/**
	 * Needs progress_bar and progress_bar_unit inside the view; the bar is left indeterminate
	 * until progress arrives.
	 */
	private void initProgressViews()
	{
		this.progressBar=(ProgressBar)this.view.findViewById(R.id.progress_bar);
		this.progressBar.setProgress(this.progress);
		this.progressBar.setIndeterminate(true);
		this.progressTextView=(TextView)this.view.findViewById(R.id.progress_bar_unit);
		this.progressTextView.setText(this.progressText);
		
		if(this.extraInfo!=null && view != null)
		{
			if(view.findViewById(R.id.file_cancel_btn)!=null)
				view.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Counts the opening boundary line and the part headers exactly as doInBackground writes them;
	 * with a 10-character boundary and file name "a b.txt" (which becomes "a_b.txt"), the count is
	 * 14 + 69 + 40 + 2 = 125.
	 */
	private int calculateContentLength()
	{
		int totalLength= boundaryPrefix.length() + boundary.length()+lineEnd.length();
		
		// doInBackground applies the same replacement again before writing, so the counted and
		// written names match.
		fileName=fileName.replaceAll(" ", "_");
		totalLength+=("Content-Disposition: form-data; name=\"userfile\"; filename=\"" + fileName + "\"" + this.lineEnd).length();
		totalLength+=("Content-Type: application/octet-stream" + this.lineEnd).length();
		totalLength+=this.lineEnd.length();
		
		return totalLength;
	}
	
	protected Integer doInBackground(String... params)
	{
		Log.d("UploadFileInBackground","run() : START");

		this.responseData = new Hashtable();
		FileInputStream fileInputStream = null;
		DataOutputStream outputStream = null;
		long fileLength = 0;

		try
		{
			// Without a connection, the else branch below records "1000" and never opens a
			// request.
			boolean flag = NetWorkInfoUtility.isNetWorkAvailableNow(context);
			Log.d("UploadFileInBackground","run() :  CONNECTABLE flag :  " + flag);

			if (flag)
			{
				if(this.filePath == null)
				{
					fileInputStream = (FileInputStream)context.getContentResolver().openInputStream(null);
					fileLength = 0;
				}
				else
				{
					File file = new File(this.filePath);
					Log.d("UploadFileInBackground","run() : upload file length " + file.length());
					fileInputStream = new FileInputStream(file);
					fileLength=file.length();
				}
				
				this.uploadStatus = 1;
				Log.d("UploadFileInBackground","run() : url " + this.uploadUrl);
				// Spaces in the URL become '+' before it is parsed.
				this.uploadUrl=this.uploadUrl.replaceAll(" ", "+");
				this.url = new URL(this.uploadUrl);
				HttpURLConnection httpUrlConnection = null;

				if (this.uploadUrl.startsWith("https"))
				{
					httpUrlConnection = MHttpsConnection.getConnection(this.uploadUrl);
				}
				else
				{
					httpUrlConnection = (HttpURLConnection) this.url.openConnection();
				}

				String str = Utility.getCookie();

				// A cookie header is sent only when Utility has one.
				if (str != null)
				{
					httpUrlConnection.setRequestProperty("Cookie", Utility.getCookie());
				}

				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
				httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);
				
				int length=0;
				
				if(fileInputStream!=null)
				{
					int available = fileInputStream.available();
					// File bytes, plus a CRLF and the closing delimiter line, plus the header
					// block; for a 1000-byte file and the example in calculateContentLength, this
					// gives 1000 + 2 + 2 + 10 + 2 + 2 + 125 = 1143.
					length= available+this.lineEnd.length()+this.boundaryPrefix.length()+this.boundary.length()+this.boundaryPrefix.length()+this.lineEnd.length();
					length+=calculateContentLength();
					
					httpUrlConnection.setRequestProperty("Content-Length", ""+length);
					// In fixed-length mode the body streams out as it is written instead of being
					// buffered whole, and it must total exactly this length.
					httpUrlConnection.setFixedLengthStreamingMode(length);
					outputStream = new DataOutputStream(httpUrlConnection.getOutputStream()); 
					
					outputStream.writeBytes(this.boundaryPrefix + this.boundary + this.lineEnd);
					this.fileName=this.fileName.replaceAll(" ", "_");
					Log.d("UploadFileInBackground","run() : fileName: " + this.fileName);
					outputStream.writeBytes("Content-Disposition: form-data; name=\"userfile\"; filename=\"" + this.fileName + "\"" + this.lineEnd);
					outputStream.writeBytes("Content-Type: application/octet-stream" + this.lineEnd);
					outputStream.writeBytes(this.lineEnd);
					
					// Status is set to 4 before onCancelled, so that call's guard skips the
					// listener callbacks on this path.
					if (isCancelled())
					{
						this.uploadStatus = 4;
						onCancelled();
						return this.uploadStatus;
					}

					Log.d("UploadFileInBackground","run() : Headers are written");

					int maxBufferSize = 1024;
					// The buffer is sized min(available, 1024) once and reused; a 300-byte file
					// gets a 300-byte buffer.
					int bytesRead = Math.min(fileInputStream.available(), maxBufferSize);
					byte[] bytes = new byte[bytesRead];
					bytesRead = fileInputStream.read(bytes, 0, bytesRead);
					long totalByteSent = 0;

					if(this.progressBar!=null)
					{
						this.progressBar.setIndeterminate(false);
					}

					while (bytesRead > 0)
					{
						// Here status is still 1, so onCancelled notifies the listener.
						if (isCancelled())
						{
							onCancelled();
							return this.uploadStatus;
						}

						outputStream.write(bytes, 0, bytesRead);
						totalByteSent += bytesRead;
						// Percentage of the file sent so far, e.g. 512 of 2048 bytes gives 25.
						publishProgress(new Integer[] { (int) (totalByteSent * 1.0d / fileLength * 100) });
						// available counts down locally; when it reaches 0, read is asked for 0
						// bytes, returns 0, and the loop ends.
						available -= bytesRead;
						bytesRead = Math.min(available, maxBufferSize);
						bytesRead = fileInputStream.read(bytes, 0, bytesRead);
					}
				}
				else
				{
					outputStream = null;
				}
				if (outputStream != null)
				{
					// The CRLF ends the file data, then the closing delimiter ends the multipart
					// body.
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(boundaryPrefix + boundary + boundaryPrefix + lineEnd);
					Log.d("UploadFileInBackground","run() : File is written");
					outputStream.flush();
				}

				if (fileInputStream != null)
				{
					fileInputStream.close();
				}
				
				// This blocks until the server replies.
				int responseCode = httpUrlConnection.getResponseCode();
				Log.d("UploadFileInBackground","run() : Response code : " + responseCode);

				// Only 200 counts as success; reply lines are joined with no separators.
				if (responseCode == 200)
				{
					InputStream serverResponseStream = httpUrlConnection.getInputStream();
					Log.d("UploadFile -","upload file response length " + serverResponseStream.available());
					BufferedReader reader = new BufferedReader(new InputStreamReader(serverResponseStream));

					StringBuilder stringBuilder1 = new StringBuilder(2048);
					String lineData = "";

					while ((lineData = reader.readLine()) != null)
					{
						stringBuilder1.append(lineData);
					}
					
					responseData.put("extra_info", stringBuilder1.toString());
					Log.d("UploadFile -","upload file response  " + stringBuilder1.toString());
					uploadStatus = 2;
					serverResponseStream.close();
					reader.close();
				}
				else
				{
					this.uploadStatus = 3;
				}

				// Recorded for both the success and non-200 cases.
				this.responseData.put("response", "" + responseCode);
				this.responseData.put("file_path", this.filePath);
			}
			else
			{
				this.uploadStatus = 3;
				this.onCancelled();
				this.responseData.put("response", "1000");
				this.responseData.put("file_path", this.filePath);
			}
		}
		catch (MalformedURLException malformedURLException)
		{
			Log.e("UploadFileInBackground","run() : error: " + malformedURLException.getMessage(), malformedURLException);
			this.uploadStatus = 3;
			this.responseData.put("response", "1000");
			this.responseData.put("file_path", this.filePath);
		}
		catch (IOException ioException)
		{
			Log.e("UploadFileInBackground","run() : error: " + ioException.getMessage(), ioException);
			this.uploadStatus = 3;
			this.responseData.put("response", "1000");
			this.responseData.put("file_path", this.filePath);
		}
		catch (Throwable throwable)
		{
			Log.e("UploadFileInBackground","run() : error: " + throwable.getMessage(), throwable);
			this.uploadStatus = 3;
			this.responseData.put("response", "1000");
			this.responseData.put("file_path", this.filePath);
		}
		finally
		{
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (Exception ignored)
				{

				}
			}
		}
		return uploadStatus;
	}

	public int getUploadStatusProgress()
	{
		return uploadStatus;
	}
	
	public void setUploadStatusProgress(int status)
	{
		this.uploadStatus=status;
	}

	/**
	 * Reached both from doInBackground directly and from AsyncTask after a cancel; the status-4
	 * guard lets the listener hear about cancellation once. With no network, doInBackground sets 3
	 * and then calls this, which turns it into 4, so the task returns 4.
	 */
	protected void onCancelled()
	{
		if(this.uploadStatus!=4)
		{
			Log.e("onCancelled::", "Upload Cancelled by Asynctask--");
			this.uploadStatus = 4;
			this.listener.onUploadFileHandled(this.extraInfo,"message");
			listener.OnUploadCancel();
		}
		
	}

	/**
	 * Always sends onUploadFileHandled first, then success for 2 or failure for the listed codes;
	 * status 4 gets no second callback.
	 */
	protected void onPostExecute(Integer status)
	{
		Log.v("onPostExecute::", "Upload Completed::" + status);
		
		if(this.extraInfo == null)
			this.listener.onUploadFileHandled(this.responseData,"hashtable");
		else
		{
			Log.v("onPostExecute::", "extraInfo::"+extraInfo.hashCode());
			// The second argument is the reply body, or null when the reply was not 200.
			this.listener.onUploadFileHandled(this.extraInfo,this.responseData.get("extra_info"));
		}
		if (status == 2)
		{
			Log.v("onPostExecute::", "Upload Completed::extraInfo "+ this.extraInfo);
			listener.OnUploadSuccess(this.extraInfo);
		}
		else if (status == 3 || status == 1 || status == 1003)
		{
			listener.OnUploadFailure(status + "");
		}
	}

	protected void onPreExecute()	
	{
		super.onPreExecute();
		// Installs a new process-wide default CookieManager each time a task starts.
		CookieManager manager = new CookieManager();
		CookieHandler.setDefault(manager);

		if(view != null)
			initProgressViews();
	}

	protected void onProgressUpdate(Integer... progressArray)
	{
		// Only 0 to 80 and exactly 100 are shown, so the display holds at 80 until the upload
		// finishes; 85, for example, is dropped.
		if(progressArray[0]>=0 && (progressArray[0]<=80 || progressArray[0]==100))
		{
			
			this.progress=progressArray[0];
			this.progressText=""+progressArray[0]+" %";
			
			if (this.progressBar!=null && this.view != null)
			{
				// The bar is determinate only when the view's tag equals viewTag, or when the tag
				// is null and there is no extraInfo; in any other case it spins.
				if(this.viewTag.equals(this.view.getTag()))
				{
					this.progressBar.setIndeterminate(false);
					this.progressBar.setProgress(progressArray[0]);
				}
				else if(this.view.getTag() == null && extraInfo == null)
				{
					this.progressBar.setIndeterminate(false);
					this.progressBar.setProgress(progressArray[0]);
				}
				else
				{
					this.progressBar.setIndeterminate(true);
				}
			}
			
			if(progressTextView!=null)
				progressTextView.setText(this.progressText);
		}
	}
}
