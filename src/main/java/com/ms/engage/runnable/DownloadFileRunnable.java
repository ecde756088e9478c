/*
 * Gets a document attachment onto local storage on a background thread. It either decrypts an
 * already stored copy into a timestamped file or fetches the file over the network and streams it
 * to disk. executeAsyncTask starts the task with the document URL. doInBackground chooses the
 * local or network path; on the network path it sends the request and polls until gotResponse
 * supplies a stream or an error status. The integer status then passes through onPostExecute or
 * onCancelled to handleResult, which merges the MFile into the transaction's extra info, updates
 * caches and the database, may open the file or offer to, and reports a state code to the
 * listener. The worker and the HTTP callback exchange data through inputStream, downloadStatus and
 * waitingForResponse, which are volatile.
 */
package com.ms.engage.runnable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.LogHelper;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.TextBuilderUtils;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.ui.AttachmentDownloadView;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.DocsBaseActivity;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import ms.imfusion.comm.MResponse;
import ms.imfusion.listener.ITaskRunnableStateListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Declared as a raw AsyncTask, so the Object overloads further down cast and forward to the typed
 * String and Integer methods. Callers must therefore pass String parameters, and progress values
 * must be Integer arrays.
 */
public class DownloadFileRunnable extends AsyncTask implements IHttpListener
{
	/**
	 * Assigned by gotResponse on the HTTP callback side and read by the worker after the wait loop
	 * ends. Volatile makes that assignment visible to the worker thread.
	 */
	private volatile InputStream inputStream;
	/**
	 * Denominator for percent progress. It comes from the stored file's length on the local path,
	 * or from the "streamLength" entry of the HTTP response on the network path.
	 */
	private long streamLength;
	ITaskRunnableStateListener stateListener;
	private FileOutputStream outputStream;
	private Context context;
	/**
	 * Result handed to handleResult. The code sets it to 1, 2, 3, 4, 5 or 1003, or to an HTTP
	 * response code plus 1003.
	 */
	private volatile int downloadStatus;
	/**
	 * doInBackground sleeps in 500 ms steps while this is true. gotResponse clears it after every
	 * response, whether or not a stream arrived.
	 */
	private volatile boolean waitingForResponse = true;
	private ProgressBar progressBar = null;
	private TextView progressUnitView;
	private View rootView;
	private CommunicationManager communicationManager;
	private File downloadFile = null;
	private File tempFile = null;
	/**
	 * Built once at construction, so it carries the session id current at that moment.
	 * executeAsyncTask appends it only when a local copy is recorded for the requested mode.
	 */
	private String sessionQuery = new StringBuilder().append("?_felix_session_id=").append(Engage.sessionId).toString();
	/**
	 * Path given to the viewer when the status is 5: either an existing stored path or the freshly
	 * decrypted file. onCancelledDownload also deletes whatever file it names.
	 */
	private String openPath;
	public boolean fromEmail = false;
	public boolean fromChatDownload = false;
	private Transaction transaction;
	private MFile mfile;
	private boolean viewOnly;
	private Object currentObject;
	/**
	 * Directory overrides taken from requestParam[0] and requestParam[1]. Where they are null, the
	 * directories from the string resources are used.
	 */
	protected String docs_temp_path = null;
	protected String docs_downloaded_path = null;
	private Object extraInfo;
	/**
	 * Compared with the root view's tag in onProgressUpdate. If the view has since been rebound to
	 * another item, its progress bar is left alone.
	 */
	private int viewTag = -1;
	private boolean showPreview = false;
	private boolean forceDownload = false;
	private boolean useTempDir = false;
	private IFileDownloadListener fileDownloadListener;
	/**
	 * Static, so it is shared by all instances. A new completion dialog first dismisses any dialog
	 * still showing from another download.
	 */
	private static Dialog downloadDialog2;
	
	/**
	 * Maps a downloaded file's absolute path to the path of its stored preview image, as written
	 * by cachePreviewImage. doInBackground consults it before going to the network, so a known
	 * image can reuse its preview.
	 */
	public static Hashtable downloadImageCache = new Hashtable();
	
	/**
	 * Requires transaction.extraInfo to be either an Object[] whose first element is an
	 * EngageMMessage, or an MFile. Any other value leaves mfile null, and the log call at the end
	 * of the constructor then throws. requestBooleanParam needs at least three entries (view only,
	 * from email, from chat); entries 3 to 5 are optional and default to false. requestParam needs
	 * at least two entries.
	 */
	public DownloadFileRunnable(DownloadTransaction transaction,SoftReference context, ITaskRunnableStateListener otsListner, int tag, 
			Object currentObject)
	{
		super();
		this.context = (Context) context.get();
		this.transaction = transaction;
		this.currentObject = currentObject;
		this.stateListener = otsListner;
		this.viewTag = tag;
		
		Object extraInfoo = transaction.extraInfo;
		
		// For a message, the attachment's MFile is taken from the message. The array itself is
		// kept as extraInfo, so results can be merged back into the message's own MFile.
		if(extraInfoo instanceof Object[]){
			this.extraInfo = extraInfoo;
			mfile = ((EngageMMessage)((Object[])extraInfoo)[0]).mfile;
		}else if(extraInfoo instanceof MFile){
			this.extraInfo = extraInfoo;
			mfile = ((MFile)extraInfoo);
		}
		fileDownloadListener = transaction.fileDownloadListener;
		boolean[] rBoolean = transaction.requestBooleanParam;
		String[] rParam = transaction.requestParam;
		viewOnly = rBoolean[0];
		fromEmail = rBoolean[1]; 
		fromChatDownload = rBoolean[2];
		// Length checks let older callers pass shorter flag arrays. For example, an array of
		// length 4 sets forceDownload but leaves showPreview and useTempDir false.
		if(rBoolean.length>=4)
			forceDownload = rBoolean[3];
		if(rBoolean.length>=5)
			showPreview = rBoolean[4];
		if(rBoolean.length>=6){
			useTempDir = rBoolean[5];
		}
		docs_temp_path = rParam[0];
		docs_downloaded_path = rParam[1];
		
		Log.d("DownloadFileRunnable", "doc.documentUrl : " + mfile.documentUrl);
	}
	
	/**
	 * Sends the URL with the session query and "Y" when a local copy is recorded for the current
	 * mode. That is the viewed copy in view-only mode and the downloaded copy otherwise. In every
	 * other case it sends the bare URL and "N". doInBackground reads only the first element.
	 */
	public void executeAsyncTask(ThreadPoolExecutor p_oExecutor) {
		if(viewOnly)
		{
			if(mfile.isViewed && mfile.localStorageViewPath!=null){
				executeOnExecutor(p_oExecutor, new String[]{mfile.documentUrl+sessionQuery, "Y"});
				return;
			}
		}
		if(!viewOnly)
			{
			if(mfile.isDownloaded && mfile.localStorageDownloadedPath!=null){
				executeOnExecutor(p_oExecutor, new String[]{mfile.documentUrl+sessionQuery, "Y"});
				return;
			}
		}
		if(mfile.documentUrl.contains("versionId"))
			executeOnExecutor(p_oExecutor, new String[]{mfile.documentUrl, "N"});
		else
			executeOnExecutor(p_oExecutor, new String[]{mfile.documentUrl, "N"});
	}
	/**
	 * Resets the bar to an indeterminate 0 and shows the unit label, with "0 %" for chat downloads
	 * and empty text otherwise. It also reveals the cancel button when the layout has one.
	 */
	private void bindProgressViews(){
		progressBar = ((ProgressBar)rootView.findViewById(R.id.progress_bar));
		if (progressBar != null) {
			progressBar.setProgress(0);
			progressBar.setIndeterminate(true);
		}
		progressUnitView = ((TextView)rootView.findViewById(R.id.progress_bar_unit));
		if(progressUnitView != null)
		{
			if(!fromChatDownload)
				progressUnitView.setText("");
			else
				progressUnitView.setText("0 %");
			progressUnitView.setVisibility(View.VISIBLE);
		}
		if(rootView != null && rootView.findViewById(R.id.file_cancel_btn) != null) {
			rootView.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Can be called before or during the run to attach a new row. Views attached later are reset
	 * here; views attached earlier are reset in onPreExecute.
	 */
	public void setView(View view) {
		rootView = view;
		
		if(rootView != null) 
			bindProgressViews();
	}

	/**
	 * Runs on the UI thread before doInBackground. It installs a new CookieManager as the
	 * process-wide default CookieHandler, replacing any handler set earlier.
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		CookieManager cookieManager = new CookieManager();
		CookieHandler.setDefault(cookieManager);

		if(rootView != null) {
			bindProgressViews();
		}
	}

	/**
	 * Takes one of two paths. When a downloaded copy exists and forceDownload is false, it works
	 * locally and ends with status 5, or with 3 on failure. Otherwise it goes to the network,
	 * where an early cached-preview hit returns 2. A network failure gives 3 or a value of 1003 or
	 * more, cancellation gives 4, and a fully read stream gives 2. Status 1 is left if the wait
	 * ends with no stream.
	 */
	protected Integer doInBackground(String... arr) {
		
		Log.d("DownloadFileRunnable", "doInBackground() : BEGIN");
		// store thread into listener
		stateListener.setThread(Thread.currentThread());
		
		Log.d("DownloadFileRunnable", "New Version : "+forceDownload);
		
		// Only non-chat, view-only requests get the viewer flag. It is joined with "&" or "?"
		// depending on whether a query already exists, so "/doc?v=1" becomes
		// "/doc?v=1&is_mobile_viewer=Y".
		if( (!fromChatDownload) ){
			if(viewOnly)
			if(arr[0].contains("?"))
				arr[0] = arr[0] + "&is_mobile_viewer=Y";
			else
				arr[0] = arr[0] + "?is_mobile_viewer=Y";
		}
		
		// the session id is kept out of the log
		Log.d("DownloadFileRunnable", "doInBackground() : arr[0] "+arr[0].replace(sessionQuery, ""));
		
		boolean dwnloaded = mfile.isDownloaded;
		LogHelper.logMessage("doInBackground() : isDownloaded ", dwnloaded,"DownloadFileRunnable");
		// Local path. The listener is told state 11 before any file work starts.
		if( ((!forceDownload) && dwnloaded) ){
			stateListener.handleThreadState(stateListener, 11);
			// Chat images need no copy: the status becomes 5 and openPath stays null, so
			// handleResult opens them from localStorageViewPath instead.
			if(mfile.contentType != null && mfile.contentType.startsWith("image") && fromChatDownload)
				downloadStatus = 5;
			else if(fromChatDownload && mfile.localStorageDownloadedPath != null){
				openPath = mfile.localStorageDownloadedPath;
				downloadStatus = 5;
			}else if(mfile.localStorageDownloadedPath!=null && 
					(!mfile.localStorageDownloadedPath.contains(context.getString( R.string.sdcard_docs_temp_path))) 
					&& (!mfile.localStorageDownloadedPath.contains(context.getString( R.string.sdcard_docs_downloaded_path)))
					&& mfile.localStorageDownloadedPath.equals(mfile.localStorageViewPath)){
				// Reached when the stored path lies outside both default document directories and
				// equals the view path. That file is opened in place without decryption.
				openPath = mfile.localStorageDownloadedPath;
				downloadStatus = 5;
			}else{
				
				Log.d("DownloadFileRunnable", "doInBackground() : fromemail "+fromEmail+viewOnly);
				
				InputStream is = null;
				InputStream cis = null;
				OutputStream decryptedStream = null;
				File file;
				// In view-only mode the downloaded copy is preferred when it is flagged; otherwise
				// the viewed copy is read.
				if(viewOnly)
				{
					if(mfile.isDownloaded)
						file = new File(mfile.localStorageDownloadedPath);
					else 
						file = new File(mfile.localStorageViewPath);
				}
				else
				{
					Log.d("DownloadFileRunnable", "doInBackground() : path "+mfile.localStorageDownloadedPath);
					file = new File(mfile.localStorageDownloadedPath);
				}
				String extention = FileUtility.getFileExtention(file.getName());
				String path;
				// The name is the temp_file resource, then the current time in milliseconds, then
				// whatever getFileExtention returns for the source name. The timestamp keeps
				// successive copies from colliding.
				String tempFileName = context.getString(R.string.temp_file) + System.currentTimeMillis()  +extention;
				if(viewOnly)
				{
					if (docs_temp_path == null)
						path = context.getString( R.string.sdcard_docs_temp_path)  + tempFileName;
					else
						path = docs_temp_path + tempFileName;
				}
				else
				{
					if (docs_temp_path == null)
						path = context.getString( R.string.sdcard_docs_downloaded_path)  + tempFileName;
					else
						path = docs_downloaded_path + tempFileName;
				}
				// Set before decryption starts, so a later cancel through onCancelledDownload can
				// delete a partly written file.
				openPath = path;
				
				try {
					
					is = new FileInputStream(file);
					streamLength = file.length();
					// Files over Integer.MAX_VALUE bytes are rejected. The IOException is caught
					// below, which clears isDownloaded and sets status 3.
					if(streamLength > Integer.MAX_VALUE)
					{
						throw new IOException("Could not completely read file "+file.getName()+" as it is too long ("+streamLength+" bytes, max supported "+Integer.MAX_VALUE+")");
					}
					
					byte[] buffer = new byte[2048];
					int len = 0;

					// initialize AES cipher
					KeyGenerator kgen = KeyGenerator.getInstance("AES"); 
					SecureRandom sr = Utility.getSecureRandomObject();
					sr.setSeed(Utility.getFelixID(context).getBytes());
					// A 128-bit AES key is generated from a SecureRandom seeded with the bytes of
					// Utility.getFelixID. The "AES" transformation names no mode or padding, so
					// provider defaults apply. Both key and transformation must match how the
					// stored file was encrypted, or the read below fails or yields unreadable
					// bytes.
					kgen.init(128, sr);
					byte[] rawAesKey = kgen.generateKey().getEncoded();
					SecretKeySpec skeySpec = new SecretKeySpec(rawAesKey, "AES");
					Cipher cipher = Cipher.getInstance("AES"); 

			        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			        
			        // Clears earlier temp_file entries from the target directory before a new one
			        // is written, so repeated views don't accumulate decrypted copies.
			        if(viewOnly){
			            if(docs_temp_path == null)
			            	EncryptDecryptUtility.deleteFile(context.getString( R.string.sdcard_docs_temp_path), context.getString(R.string.temp_file));
			            else
			            	EncryptDecryptUtility.deleteFile(docs_temp_path, context.getString(R.string.temp_file));
			      	}else{
			      		if(docs_temp_path == null)
			            	EncryptDecryptUtility.deleteFile(context.getString( R.string.sdcard_docs_downloaded_path), context.getString(R.string.temp_file));
			            else
			            	EncryptDecryptUtility.deleteFile(docs_downloaded_path, context.getString(R.string.temp_file));
			      	}
			      	cis = new CipherInputStream(is, cipher);
			      	
					File test = new File(path);
					if(!test.exists())
					if(docs_temp_path == null)
						FileUtility.getFile(context,context.getString( R.string.sdcard_docs_temp_path), tempFileName,fromChatDownload);
					else
						FileUtility.getFile(context,docs_temp_path, tempFileName,fromChatDownload);
					
					decryptedStream = new FileOutputStream(path);
			        long readBytes = 0;
			       
			        // Progress is computed in long arithmetic before the int cast. For example,
			        // 2048 bytes read of an 8192-byte file gives 25.
			        while ( (len = cis.read(buffer)) >= 0) {
			          decryptedStream.write(buffer, 0, len);
			          readBytes += len;
			          int progress = (int)((100 * readBytes) / (streamLength ));
			          publishProgress(new Integer[]{progress});
			        }
			        decryptedStream.close();
			        downloadStatus = 5;
					is.close();
					
				} catch(FileNotFoundException e){
					e.printStackTrace();
					mfile.isDownloaded = false;
					downloadStatus = 3;
				} catch (Exception e) {
					e.printStackTrace();
					mfile.isDownloaded = false;
					downloadStatus = 3;
				} finally {
					// Each stream is closed in its own try, so one failing close doesn't leave the
					// others open.
					try {
						if(decryptedStream != null)
							decryptedStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if(cis != null)
							cis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if(is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
			}
			
		} else {
			
			Log.d("DownloadFileRunnable", "Total size----" + streamLength);
			
			Log.d("DownloadFileRunnable", "isViewOnly----" + viewOnly);
			
			// downloadFile is the final file, named from localFileName. Non-chat requests also get
			// a timestamped tempFile; the raw bytes land there first and are later encrypted into
			// downloadFile.
			try {
				if(viewOnly)
				{
					if(docs_temp_path == null){
						downloadFile = FileUtility.getFile(context,context.getResources().getString( R.string.sdcard_docs_temp_path), localFileName(),fromChatDownload);
						if(!fromChatDownload){
							String extention = FileUtility.getFileExtention(downloadFile.getName());
							tempFile = FileUtility.getFile(context
									,context.getResources().getString( R.string.sdcard_docs_temp_path)
									+ "temp/", context.getString(R.string.temp_file)
									+ System.currentTimeMillis() + extention,fromChatDownload);
						}
					}
					
					else{
						downloadFile = FileUtility.getFile(context,docs_temp_path, localFileName(),fromChatDownload);
						if(!fromChatDownload){
							String extention =FileUtility.getFileExtention(downloadFile.getName());
							tempFile = FileUtility.getFile(context,docs_temp_path
									,context.getString(R.string.temp_file) + System.currentTimeMillis() + extention,fromChatDownload);
						}
					}
				}
				else
				{
					if(docs_temp_path == null){
						// Chat downloads with useTempDir go to a "temp/" subfolder of the download
						// directory and get no tempFile.
						if(useTempDir && fromChatDownload){
							downloadFile = FileUtility.getFile(context,context.getResources().getString( R.string.sdcard_docs_downloaded_path)
									+ "temp/", localFileName(),fromChatDownload);
						}else{
							downloadFile = FileUtility.getFile(context,context.getResources().getString( R.string.sdcard_docs_downloaded_path), localFileName(),fromChatDownload);
							if(!fromChatDownload){
								String extention = FileUtility.getFileExtention(downloadFile.getName());
								tempFile = FileUtility.getFile(context,context.getResources().getString( R.string.sdcard_docs_downloaded_path)
										+ "temp/", context.getString(R.string.temp_file)
										+ System.currentTimeMillis() + extention,fromChatDownload);
							}
						}
					}
					else{
						downloadFile = FileUtility.getFile(context,docs_downloaded_path, localFileName(),fromChatDownload);
						if(!fromChatDownload){
							String extention = FileUtility.getFileExtention(downloadFile.getName());
							tempFile = FileUtility.getFile(context,docs_downloaded_path
									,context.getString(R.string.temp_file) + System.currentTimeMillis() + extention,fromChatDownload);
						}
					}
				}
				// Reuses a stored preview when the cache has one and the md5-named file exists in
				// the download directory. The preview is decoded and scaled to
				// chat_image_max_width, and status 2 is returned without any network call. That
				// return skips the preview caching and encryption that follow the download.
				if(downloadImageCache != null && downloadFile.getAbsolutePath() != null && downloadImageCache.containsKey(downloadFile.getAbsolutePath())){
					String path = (String) downloadImageCache.get(downloadFile.getAbsolutePath());
					
					boolean b = new File(EngageApp.baseAppIntsance.get().getResources().getString( R.string.sdcard_docs_downloaded_path)  + FileUtility.md5(downloadFile.getAbsolutePath())).exists();
					
					if(path != null && b){
						int REQUIRED_SIZE = (int) context.getResources().getDimension( R.dimen.chat_image_max_width);
						Bitmap bitmap = FileUtility.decodeFile(path, REQUIRED_SIZE,REQUIRED_SIZE);
						if( bitmap != null ){
							downloadStatus = 2;
							Bitmap scaledBitmap = FileUtility.createScaledBitmap(bitmap,(int)context.getResources().getDimension( R.dimen.chat_image_max_width),
									(int)context.getResources().getDimension( R.dimen.chat_image_max_width));
							mfile.previewImage = new BitmapDrawable(context.getResources(),scaledBitmap);
							BitmapDrawable bd =  new BitmapDrawable(context.getResources(),scaledBitmap);
							mfile.previewImage = bd;
						   	bitmap.recycle();
							return downloadStatus;
						}
					}
				}else if(downloadImageCache != null && downloadFile.getAbsolutePath() != null && !downloadImageCache.containsKey(downloadFile.getAbsolutePath())){
					String path = (String) downloadImageCache.get(downloadFile.getAbsolutePath());
					
					boolean b = new File(EngageApp.baseAppIntsance.get().getResources().getString( R.string.sdcard_docs_downloaded_path)+ FileUtility.md5(downloadFile.getAbsolutePath())).exists();
					
					if(path != null && b){
						int REQUIRED_SIZE = (int) context.getResources().getDimension( R.dimen.chat_image_max_width);
						Bitmap bitmap = FileUtility.decodeFile(path, REQUIRED_SIZE,REQUIRED_SIZE);
						if( bitmap != null){
							downloadStatus = 2;
							Bitmap scaledBitmap = FileUtility.createScaledBitmap(bitmap,(int)context.getResources().getDimension( R.dimen.chat_image_max_width),
									(int)context.getResources().getDimension( R.dimen.chat_image_max_width));
							BitmapDrawable bd =  new BitmapDrawable(context.getResources(),scaledBitmap);
							mfile.previewImage = bd;
						   	bitmap.recycle();
						   	
						   	downloadImageCache.put(downloadFile.getAbsolutePath(), path);
						   	
							return downloadStatus;
						}
					}
				}
				// Registers this object as the listener for the attachment request. Status 1 and
				// state 11 mark the request as sent. Without a network the method returns 1003
				// immediately and never enters the wait loop.
				if(Utility.isNetworkAvailable(context))
				{
					communicationManager = new CommunicationManager();
					communicationManager.sendRequestForAttDownload(arr[0], this);
					downloadStatus = 1;
					stateListener.handleThreadState(stateListener, 11);
				}
				else
				{
					downloadStatus = 1003;
					return downloadStatus;
				}
				
		        // Checks for cancellation every 500 ms. A cancel runs onCancelledDownload and
		        // returns 4. An interrupt only breaks the loop, and the code then continues with
		        // whatever stream gotResponse may have set.
		        while(waitingForResponse)
		        {
		        	try {
		        		if(isCancelled()){
		        			downloadStatus = 4;
		        			onCancelledDownload(); 
		        			waitingForResponse = false;
			        		return downloadStatus;
		        		}
		        		Thread.sleep(500);
					} catch (InterruptedException e) {
						
						Log.d("DownloadFileRunnable", "InterruptedException "+e.getMessage());
						break;
					}
				}
		        
				// A null stream here means gotResponse set an error status, or no response arrived
				// before an interrupt. Either way the status falls through unchanged.
				if(inputStream != null)
				{
					
					Log.d("DownloadFileRunnable", "newFile.getPath "+downloadFile.getPath());
					
					Log.d("DownloadFileRunnable", "tempFile "+tempFile);
	
					// Chat images go straight to downloadFile. Non-chat downloads without
					// useTempDir go to tempFile for later encryption, and all other cases go to
					// downloadFile. Append mode keeps any bytes already in the file ahead of the
					// new data.
					if(mfile != null)
					{
						if(mfile.contentType != null && mfile.contentType.startsWith("image") && fromChatDownload)
							outputStream = new FileOutputStream(downloadFile,true);
						else if(!useTempDir && !fromChatDownload)
							outputStream = new FileOutputStream(tempFile,true);
						else
							outputStream = new FileOutputStream(downloadFile,true);
					}
					else
						outputStream = new FileOutputStream(tempFile,true);
					
					byte[] buffer = new byte[1024];
					int len = 0;
					long total = 0;
					// Cancellation is checked before each 1 KB write. Percent progress is total
					// over streamLength, so 5120 of 10240 bytes gives 50. A thread interrupt is
					// turned into an InterruptedException, which ends with status 4.
					while ((len = inputStream.read(buffer)) != -1) {
						total += len;
						if(isCancelled()){
							downloadStatus = 4;
							onCancelledDownload();
							return downloadStatus;
						}
						outputStream.write(buffer, 0, len);
						int progress = (int)((100 * total) / (streamLength ));

						publishProgress(new Integer[]{progress});
			            if (Thread.interrupted()) {
			            	throw new InterruptedException();
			            }
					}
					// Reached only after the stream has been read to its end.
					downloadStatus = 2;
				}
			} catch (SSLException e) {
				Log.d("SSL EXCPETION ", "" + e.getMessage());
				downloadStatus = 3;
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				downloadStatus = 1003;
			} catch (InterruptedException e) {
				downloadStatus = 4;
			} catch (Exception e) {
				Log.d("EXCPETION ", "");
				downloadStatus = 1003;
				e.printStackTrace();
			} finally {
				try {
					if(inputStream != null)
					inputStream.close();
					if(outputStream != null) {
					outputStream.flush();
					outputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			// Post-processing runs only for a completed fetch. Chat images get a scaled preview
			// that is also cached on disk. Non-chat downloads that used tempFile have it encrypted
			// into downloadFile.
			if(downloadStatus == 2){
				
				if(mfile.contentType != null && mfile.contentType.startsWith("image") && fromChatDownload){
		    		if(downloadFile != null && downloadFile.getAbsolutePath() != null){
		    			
		    			Bitmap bitmapp = null;
		    			// The first rotated bitmap is used when the list is not empty. Otherwise
		    			// the file is decoded at the maximum chat image width.
		    			ArrayList rotatedBitamp = FileUtility.getRotatedBitamp(downloadFile.getAbsolutePath());
		    			BitmapDrawable bd = null;
		    			if(rotatedBitamp != null && rotatedBitamp.size() > 0){
		    				bd = new BitmapDrawable(EngageApp.baseAppIntsance.get().getApplicationContext().getResources(), (Bitmap) rotatedBitamp.get(0));
		    				
		    			}else{
		    				
		    				int REQUIRED_SIZE = (int) context.getResources().getDimension( R.dimen.chat_image_max_width);
		    				bitmapp = FileUtility.decodeFile(downloadFile.getAbsolutePath(), REQUIRED_SIZE,REQUIRED_SIZE);
		    				bd = new BitmapDrawable(EngageApp.baseAppIntsance.get().getApplicationContext().getResources(), bitmapp);
		    			}
		    			
		    			Log.d("DownloadFileRunnable", "create scaled bitmap and store in cache");
		    			Bitmap bitmap = bd.getBitmap(); 
		    			int dimension = (int)context.getResources().getDimension( R.dimen.chat_image_max_width);
		    			bitmap = FileUtility.createScaledBitmap(bitmap, dimension , dimension);
		    			
		    			if(bitmap != null){
		    				
		    				BitmapDrawable bdd =  new BitmapDrawable(context.getResources(),bitmap);
		    				
		    				mfile.previewImage = bdd;
			    			cachePreviewImage(downloadFile.getAbsolutePath(), bdd);
			    			
		    			}
		    		}
		    	}else if(!useTempDir && !fromChatDownload)
					storeEncryptedFileIfNeeded();
			}
		}

		Log.v("DownloadFileRunnable", "downLoadStatus::" + downloadStatus);
		return downloadStatus;
	}
	
	
	@Override
	protected Object doInBackground(Object[] arr) {	
		return doInBackground((String[])arr);
	}

	/**
	 * Runs on the UI thread only when the task was not cancelled; a cancelled task reaches
	 * handleResult through onCancelled instead.
	 */
	protected void onPostExecute(Integer result) {
		Log.v("onPostExecute::", "DownLoad Completed--" + result);
		
		handleResult(result);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((Integer)result);
	}

	/**
	 * Updates nothing unless the bar and root view exist and the view's tag still equals viewTag.
	 * The label shows values such as "40 %" until the MFile is flagged as downloaded, and is
	 * hidden after that.
	 */
	protected void onProgressUpdate(Integer... values) {
		if(progressBar != null && rootView != null && viewTag == (Integer)rootView.getTag())
		{
			progressBar.setIndeterminate(false);
			progressBar.setProgress(values[0]);
			if(mfile.isDownloaded != true)
			{
				if(progressUnitView!=null)
				{
					progressUnitView.setText(values[0] +" %");
					progressUnitView.setVisibility(View.VISIBLE);
				}
			}
			else{
				if(progressUnitView!=null)
				{
					progressUnitView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		onProgressUpdate((Integer[])values);
	}

	@Override
	protected void onCancelled(Object result) {
		onCancelled((Integer)result);
	}

	/**
	 * A null result is passed on as 0. Neither 0 nor 4 matches any branch in handleResult, so only
	 * the merge into extraInfo happens there; the listener hears about the cancel from
	 * onCancelledDownload.
	 */
	protected void onCancelled(Integer result) {
		if( null != result )
			handleResult(result);
		else
			handleResult(0);
	}
	
	/**
	 * Handles three cases in order, and only the first that applies runs. When the file was never
	 * viewed and a request exists, it cancels the request, deletes the partial file, clears the
	 * matching path field and removes temp_file copies. An image with a view path is only
	 * reported. Otherwise the file at openPath is deleted. Each case sets status 4 and tells the
	 * listener state 13.
	 */
	protected void onCancelledDownload(){
		Log.v("onCancelledDownload::", "DownLoad Cancelled--");
		if(mfile != null && !mfile.isViewed ){
			if(communicationManager != null){
				communicationManager.cancelAttachmentDownload();
				String path;
				if(viewOnly)
				{
					if(docs_temp_path == null)
						path = context.getFilesDir() + context.getResources().getString( R.string.sdcard_docs_temp_path)  + localFileName();
					else
						path = docs_temp_path + localFileName();
				}
				else
				{
					if(docs_temp_path == null)
						path = context.getFilesDir() + context.getResources().getString( R.string.sdcard_docs_downloaded_path)  + localFileName();
					else
						path = docs_downloaded_path + localFileName();
				}
				File temp = new File(path);
				if(temp.exists())
					temp.delete();
				if(viewOnly)
					mfile.localStorageViewPath = "";
				else
					mfile.localStorageDownloadedPath = "";
				
				downloadStatus = 4;
				
				if(extraInfo != null){
					if(extraInfo instanceof Object[]){
						 ((EngageMMessage)((Object[])extraInfo)[0]).mfile.merge(mfile);
					}else if(extraInfo instanceof MFile){
						 ((MFile)extraInfo).merge(mfile);
					}
				}
				// Results are keyed by the status as a string, so a cancel is stored under "4"
				// with the extra info as its value.
				transaction.mResponse.response.put(""+downloadStatus, extraInfo);
		        stateListener.handleThreadState(stateListener, 13);
		        if(viewOnly){
		            if(docs_temp_path == null)
		            	EncryptDecryptUtility.deleteFile(context.getFilesDir() + context.getResources().getString( R.string.sdcard_docs_temp_path), context.getString(R.string.temp_file));
		            else
		            	EncryptDecryptUtility.deleteFile(docs_temp_path, context.getString(R.string.temp_file));
		      }else {
		      	if(docs_temp_path == null)
		            	EncryptDecryptUtility.deleteFile(context.getFilesDir() + context.getResources().getString( R.string.sdcard_docs_downloaded_path), context.getString(R.string.temp_file));
		            else
		            	EncryptDecryptUtility.deleteFile(docs_downloaded_path, context.getString(R.string.temp_file));
		      }
				return;
			}
		}
		if(mfile != null && mfile.contentType != null && mfile.contentType.startsWith("image")){
			if(mfile.localStorageViewPath != null){
				downloadStatus = 4;
				if(extraInfo != null){
					if(extraInfo instanceof Object[]){
						 ((EngageMMessage)((Object[])extraInfo)[0]).mfile.merge(mfile);
						 transaction.mResponse.response.put(""+downloadStatus, extraInfo);
					}else if(extraInfo instanceof MFile){
						 ((MFile)extraInfo).merge(mfile);
						 transaction.mResponse.response.put(""+downloadStatus, extraInfo);
					}
				}
		        stateListener.handleThreadState(stateListener, 13);
				return;
			}
		}
		if(openPath != null && openPath.trim().length() > 0){
			File file = new File(openPath);
			if(file.exists())
				file.delete();
			downloadStatus = 4;
			
			if(extraInfo != null){
				if(extraInfo instanceof Object[]){
					 ((EngageMMessage)((Object[])extraInfo)[0]).mfile.merge(mfile);
					 transaction.mResponse.response.put(""+downloadStatus, extraInfo);
				}else if(extraInfo instanceof MFile){
					 ((MFile)extraInfo).merge(mfile);
					 transaction.mResponse.response.put(""+downloadStatus, extraInfo);
				}
			}
	        stateListener.handleThreadState(stateListener, 13);
		}
	}
	
	/**
	 * Always merges mfile into extraInfo first, so even results that match no branch update the
	 * caller's object. When extraInfo is an MFile, it is also kept as openFile for the version
	 * check below.
	 */
	private void handleResult(Integer result) {
		
		
		boolean isMinimized = PulsePreferencesUtility.INSTANCE.get(context).getBoolean("isMinimized",false);
		
		MFile openFile = null;
		if(extraInfo != null){
			if(extraInfo instanceof Object[]){
				((EngageMMessage)((Object[])extraInfo)[0]).mfile.merge(mfile);
			}else if(extraInfo instanceof MFile){
				openFile = ((MFile)extraInfo);
				openFile.merge(mfile);
			}
		}
		if(result == 2)
		{
			// For chat results nothing is shown unless the base activity is alive and the app is
			// not minimized. If the compose screen shows the same conversation, non-image,
			// non-audio files open directly. Other screens get a confirmation dialog instead.
			if(fromChatDownload){
				if(BaseActivity.baseIntsance != null 
						&& BaseActivity.baseIntsance.get() != null 
						&& UiUtility.isActivityAlive((Activity)BaseActivity.baseIntsance.get()) 
						&& !isMinimized){
					
					if(currentObject instanceof MConversation){
						if( BaseActivity.baseIntsance.get() instanceof MAComposeScreen  
								&& ((MAComposeScreen)BaseActivity.baseIntsance.get()).conv != null 
								&& ((MModel)((MAComposeScreen)BaseActivity.baseIntsance.get()).conv).id != null 
								&& ((MModel)((MAComposeScreen)BaseActivity.baseIntsance.get()).conv).id.equals(((MConversation)currentObject).id)){
							if(mfile.contentType != null && !mfile.contentType.startsWith("image") ){
								if(!((mfile != null && mfile.contentType != null && mfile.contentType.contains("audio"))))
									FileUtility.openAttachmentWithFileFormat(downloadFile.getPath(), FileUtility.getExtentionOfFile(mfile.name), context,0 , null, mfile.contentType);
																			
							}
						}else if( BaseActivity.baseIntsance.get() instanceof MAComposeScreen  
								&& ((MAComposeScreen)BaseActivity.baseIntsance.get()).conv != null ){
							if(mfile.contentType != null && !mfile.contentType.startsWith("image") 
									&& !((mfile != null && mfile.contentType != null && mfile.contentType.contains("audio")))){
								showDownloadedDialog(downloadFile.getPath());
							}
						}else{
							if(mfile.contentType != null && !mfile.contentType.startsWith("image") 
									&& !((mfile != null && mfile.contentType != null && mfile.contentType.contains("audio")))){
								showDownloadedDialog(downloadFile.getPath());
							}
						}
					}else{
						// When currentObject is not a conversation, the dialog is offered only for
						// images and audio.
						if(mfile.contentType != null && (mfile.contentType.startsWith("image") || 
								((mfile != null && mfile.contentType != null && mfile.contentType.contains("audio"))))){
							showDownloadedDialog(downloadFile.getPath());
						}
					}
				}
			}else{
				// Non-chat files are opened only for view-only requests not from email, and only
				// when the front screen is a documents or attachment screen. The file opened is
				// tempFile, which holds the bytes as received.
				if(!fromEmail && (BaseActivity.baseIntsance.get() instanceof DocsBaseActivity || 
					  	  BaseActivity.baseIntsance.get() instanceof DocsListView ||
					  	  BaseActivity.baseIntsance.get() instanceof AttachmentDownloadView)){
					if(viewOnly)
					 FileUtility.openAttachmentWithFileFormat(tempFile.getPath(), FileUtility.getExtentionOfFile(mfile.name), context,0 , null, mfile.contentType);
				}
			}
			boolean b = true;
			
			if(openFile != null && DocsCache.downloadDocuments.contains(openFile) && !((MFile)DocsCache.downloadDocuments.getElement(openFile.id)).versionNumber.equals(mfile.versionNumber) && viewOnly){
				b = false;
			}
			

			// Both view and download paths now point at downloadFile. The second merge passes
			// these new paths on to extraInfo.
			mfile.isDownloaded = true;

			Log.d("DownloadFileRunnable", "handleResult() setting doc downloaded");
			
			mfile.localStorageViewPath = downloadFile.getPath();
			mfile.localStorageDownloadedPath = downloadFile.getPath();
			if(extraInfo != null){
				if(extraInfo instanceof Object[]){
					 ((EngageMMessage)((Object[])extraInfo)[0]).mfile.merge(mfile);
				}else if(extraInfo instanceof MFile){
					((MFile)extraInfo).merge(mfile);
				}
			}
			
			// Only real downloads are added to the downloaded-documents cache; view-only fetches
			// are not.
			if(b && !viewOnly){
				DocsCache.getInstance().addDownloadedDocument(mfile, fromChatDownload);
			}
			
			if(!fromChatDownload){
				
				Log.d("DownloadFileRunnable", "OnDownloadSuccess() " + ((MModel)mfile).id);
				
				// Database work is serialized on Cache.lock. A row is saved in SavedDocsTables
				// only for real downloads, while the download flag is updated in both modes.
				// Exceptions are logged, and the result is still reported below.
				synchronized(Cache.lock)
				{
					SQLiteDatabase writableDatabase = null;
					try 
					{
						writableDatabase = new DBManager(context).getWritableDatabase();
						if(!viewOnly){
							Log.d("DownloadFileRunnable", "Added doc with rowID::saveoffline" + SavedDocsTables.addFile(mfile, writableDatabase ));
						}
						AdvancedDocumentsTable.updateDocForDownloadFlag(writableDatabase, mfile);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						if(writableDatabase != null){
							writableDatabase.close();
						}
					}
				}
			}
			
			// Stores the extra info under "2" and tells the listener state 12.
			transaction.mResponse.response.put(""+result, extraInfo);
	        stateListener.handleThreadState(stateListener, 12);
		}
		else if(result == 3||result == 1||result == 1003 ||result > 1003)
		{
			// Covers 1, 3, 1003 and every value above 1003. For example, a response code of 404
			// with no stream becomes 1407 and lands here with state 10.
			transaction.mResponse.response.put(""+result, extraInfo);
		   stateListener.handleThreadState(stateListener, 10);
		}
		else if(result == 5)
		{
			// Handles results from the local path, where the file was already stored or has just
			// been decrypted.
			Log.d("DownloadFileRunnable", "handleResult() fromChatDownload "+fromChatDownload);

			if(fromChatDownload){
				
				Log.d("DownloadFileRunnable","handleResult() BaseActivity.baseIntsance " + BaseActivity.baseIntsance);
				Log.d("DownloadFileRunnable","handleResult()min "+isMinimized);
				
				// With showPreview set, chat images get a preview built from the stored file
				// instead of being opened. It is rotated when possible, otherwise decoded, and
				// scaled to chat_image_max_width.
				if(showPreview){
					if(mfile.contentType != null && mfile.contentType.startsWith("image") && fromChatDownload){
						
						int REQUIRED_SIZE = (int) context.getResources().getDimension( R.dimen.chat_image_max_width);
						
						if(mfile.localStorageDownloadedPath != null && mfile.localStorageDownloadedPath.length() != 0){
							
							BitmapDrawable bd = null;
							ArrayList rotatedBitamp = FileUtility.getRotatedBitamp(mfile.localStorageDownloadedPath);
							Bitmap bitmapp = null;
							
							if(rotatedBitamp != null && rotatedBitamp.size() > 0){
								bd = new BitmapDrawable(EngageApp.baseAppIntsance.get().getApplicationContext().getResources(), (Bitmap) rotatedBitamp.get(0));
							}else{
								bitmapp = FileUtility.decodeFile(mfile.localStorageDownloadedPath, REQUIRED_SIZE,REQUIRED_SIZE);
			    				bd = new BitmapDrawable(EngageApp.baseAppIntsance.get().getApplicationContext().getResources(), bitmapp);
							}
							
							Log.d("DownloadFileRunnable", "create scaled bitmap and store in cache");
							Bitmap bitmap = bd.getBitmap();
							int dimension = (int)context.getResources().getDimension( R.dimen.chat_image_max_width);
							bitmap = FileUtility.createScaledBitmap(bitmap, dimension , dimension);
							
							if(bitmap != null){
								BitmapDrawable bdd = new BitmapDrawable(context.getResources(),bitmap);
								
								mfile.previewImage = bdd;
								cachePreviewImage(mfile.localStorageDownloadedPath, bdd);
							}
						}
					}
				}else if(BaseActivity.baseIntsance != null 
						&& BaseActivity.baseIntsance.get() != null 
						&& UiUtility.isActivityAlive((Activity)BaseActivity.baseIntsance.get()) 
						&& !isMinimized){
					// Without a preview request, the file is opened only when the compose screen
					// shows the same conversation. Images open from localStorageViewPath and other
					// files open from openPath.
					Log.d("DownloadFileRunnable", "handleResult() currentObj " + currentObject);
					if(currentObject != null && currentObject instanceof MConversation
							&& BaseActivity.baseIntsance.get() instanceof MAComposeScreen 
							&& ((MAComposeScreen)BaseActivity.baseIntsance.get()).conv != null 
							&& ((MModel)((MAComposeScreen)BaseActivity.baseIntsance.get()).conv).id != null 
							&& ((MModel)((MAComposeScreen)BaseActivity.baseIntsance.get()).conv).id.equals(((MConversation)currentObject).id)){
						if(mfile.contentType != null && mfile.contentType.startsWith("image"))
							FileUtility.openAttachmentWithFileFormat(mfile.localStorageViewPath, FileUtility.getExtentionOfFile(mfile.name), context,0 , null, mfile.contentType);
						else
							FileUtility.openAttachmentWithFileFormat(openPath, FileUtility.getExtentionOfFile(mfile.name), context,0 , null, mfile.contentType);
					}
				}
			}
			else
			{
				// Non-chat view-only requests open the decrypted copy at openPath.
				if(viewOnly)
				{
					FileUtility.openAttachmentWithFileFormat(openPath, FileUtility.getExtentionOfFile(mfile.name), context,0 , null, mfile.contentType);
				}
			}
			// A real non-chat download that is not yet in the downloaded-documents cache is added
			// there and saved to SavedDocsTables under Cache.lock. One already present is only
			// passed to addDownloadedDocument again.
			if(!viewOnly && !fromChatDownload)
			{
				Log.d("DownloadFileRunnable", "OnOpenAfterDownloadSuccess() " + ((MModel)mfile).id);
				
				if(DocsCache.downloadDocuments != null && !DocsCache.downloadDocuments.contains(mfile)){
					
					synchronized(Cache.lock)
					{
						SQLiteDatabase writableDatabase = null;
						try 
						{
							writableDatabase = new DBManager(context).getWritableDatabase();
							DocsCache.getInstance().addDownloadedDocument(mfile, fromChatDownload);	
							
							Log.d("DownloadFileRunnable", "Added doc with rowID::afterviewonly"+SavedDocsTables.addFile(mfile, writableDatabase ));
						} catch (Exception e) {
							e.printStackTrace();
						}
						finally {
							if(writableDatabase !=null)
								writableDatabase.close();
						}
						
					}
				}else{
					DocsCache.getInstance().addDownloadedDocument(mfile, true);
				}
			}
			// Stores the extra info under "5" and tells the listener state 14.
			transaction.mResponse.response.put(""+result, extraInfo);
			stateListener.handleThreadState(stateListener, 14);
		}
		
	}
	
	/**
	 * Builds the dialog on the current base activity, with the file name in quotes followed by the
	 * download_dialog_txt resource text. The yes button closes it and opens the path; the no
	 * button only closes it. It can't be cancelled otherwise, so one of the two buttons must be
	 * pressed.
	 */
	private void showDownloadedDialog(final String path){
		if(downloadDialog2 != null && downloadDialog2.isShowing()){
			downloadDialog2.dismiss();
			downloadDialog2 = null;
		}
		Activity activity = (Activity)BaseActivity.baseIntsance.get();
		String title =  context.getResources().getString(R.string.str_download);
		StringBuilder message = new StringBuilder("\"").append(mfile.name).append("\" is downloaded. ");
		downloadDialog2 = UiUtility.getDialogBox(activity, null, title, TextBuilderUtils.appendResourceString(context, R.string.download_dialog_txt, message));
		downloadDialog2.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadDialog2.cancel();
				FileUtility.openAttachmentWithFileFormat(path, FileUtility.getExtentionOfFile(mfile.name), context,0 , null, mfile.contentType);
			}
		});
		downloadDialog2.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadDialog2.cancel();
			}
		});
		downloadDialog2.setCancelable(false);
		downloadDialog2.show();
	}
	/**
	 * Encrypts tempFile into downloadFile, but only after a completed network fetch (status 2).
	 */
	private void storeEncryptedFileIfNeeded() {
		if(downloadStatus == 2)
        {
        	FileUtility.storeEncryptedFile(tempFile, downloadFile, context);
        }
	}
	
	/**
	 * Returns the last path segment of the MFile name, so "a/b/report.pdf" gives "report.pdf".
	 * Returns null when the name is null.
	 */
	private String localFileName() {
		if(mfile.name == null)
			return null;
		return new File(mfile.name).getName();
	}
	
	/**
	 * Writes only while downloadStatus is 2. The bitmap is stored in the download directory, and
	 * the source path is mapped to the stored copy in downloadImageCache, which doInBackground
	 * checks on later requests.
	 */
	private void cachePreviewImage(String path, BitmapDrawable bitmap){
		if(downloadStatus == 2)
        {
        	String pathOfDownloadedFile = FileUtility.storeFileToSD(context, context.getResources().getString( R.string.sdcard_docs_downloaded_path), path, bitmap.getBitmap());
        	downloadImageCache.put(path, pathOfDownloadedFile);
        }
	}
	
	/**
	 * Public entry for cancelling from outside the task. It skips cleanup when the status is
	 * already 4, so files aren't deleted and the listener isn't notified twice. It does not cancel
	 * the AsyncTask itself.
	 */
	public void downloadCancelled() {
		if(downloadStatus != 4)
			onCancelledDownload();	
	}
	/**
	 * Valid only after a view is bound; otherwise progressBar is still null.
	 */
	public int getProgress() {
		return progressBar.getProgress();
	}

	public String getProgressText() {
		return progressUnitView.getText().toString();
	}
	@Override
	public MResponse gotResponse(HashMap httpResponse) {
		Log.d("DownloadFileRunnable", "gotResponse :: " + httpResponse);
		MResponse mResponse = new MResponse();
		InputStream stream = (InputStream) httpResponse.get("inputstream");
		if(stream != null)
		{
			if(String.valueOf(httpResponse.get("response_code")).equalsIgnoreCase("400"))
			{
				try 
				{
					byte buff[] = new byte[1024];
					int read = 0;
					String data = "";
					while((read=stream.read(buff))!=-1)
					{
						String str = new String(buff, Charset.defaultCharset());
						str = str.substring(0,read);
						data = data+str;
					}
					Log.d("DownloadFileRunnable", " gotResponse message:: " + data);
					// The "info" value of the JSON error body becomes the transaction's error
					// string. If reading or parsing throws, the code and error flag are still set,
					// but the error string is not.
					String info = FileUtility.getJSONValue(data,"info");
					Log.d("DownloadFileRunnable", " gotResponse error message:: " + info);
					downloadStatus = 3;
					transaction.mResponse.code = ""+httpResponse.get("response_code");
					transaction.mResponse.isError = true;
					transaction.mResponse.errorString = info;
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					downloadStatus = 3;
					transaction.mResponse.code = ""+httpResponse.get("response_code");
					transaction.mResponse.isError = true;
				}
			}
			else
			{
				inputStream = stream;
				// The length is unboxed from a Long. The MFile size is filled only when it is
				// present but blank; a null size stays null.
				streamLength = (Long)httpResponse.get("streamLength");
				if(mfile.size != null && mfile.size.trim().length() == 0)
					mfile.size = ""+streamLength;
			}
		}
		else
		{
			if(httpResponse.containsKey("errorMessage") && ((String) httpResponse.get("errorMessage")).equalsIgnoreCase("sslException"))
			{
				Log.d("DownloadFileRunnable", "gotResponse :: " + httpResponse.get("errorMessage"));
				downloadStatus = 3;
			}
			else 
			{
				if(httpResponse.containsKey("response_code"))
					downloadStatus = ((Integer)httpResponse.get("response_code"))+1003;
				else 
					downloadStatus = 1003;
			}
		}
		
		// Cleared last, after the stream or status is written. Because the field is volatile, the
		// worker sees those writes once its loop ends.
		waitingForResponse = false;
		
		return mResponse;
	}
}
