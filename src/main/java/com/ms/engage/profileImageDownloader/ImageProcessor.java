/*
 * Shows remote images in ImageViews, one download at a time. setImageToView either draws a file
 * already listed in the url-to-path cache, or it queues a Downloadable, shows the placeholder and
 * starts a worker thread that runs run(). The worker peeks at the head of the shared queue and
 * posts it to the main thread, which binds a new ImageLoadTask to the view through an
 * AsyncDrawable. The task loads the image from disk or the network, downsamples it, saves it and
 * records it in the database. Its onPostExecute then removes the head so the worker can move on;
 * lock guards the head and currentDownload.
 */
package com.ms.engage.profileImageDownloader;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.RawHttpConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Hashtable;

public class ImageProcessor implements Runnable {
	
	/**
	 * Maps a url to the file path of its saved image. The load task and the save thread write it,
	 * setImageToView reads it, and clear() sets it to null.
	 */
	public static Hashtable imageCache = new Hashtable();
	/**
	 * Maps a url to the view waiting for it, so a repeated request for the same url and view is
	 * dropped. It holds one view per url, and a later request replaces the entry.
	 */
	private static Hashtable pendingViews = new Hashtable();
	private static long savedCount=0;
	Downloadable currentDownload;
	private Object lock = new Object();
	private Thread workerThread;
	private ImageLoadTask currentTask = null;
	Handler mainHandler;
	private volatile boolean running;
	
	/**
	 * An item stays at the head for its whole download and leaves only when that download
	 * finishes.
	 */
	private static DownloadImageQueue downloadQueue = new DownloadImageQueue();
	
	public ImageProcessor(){
		mainHandler = new Handler(Looper.getMainLooper());
		imageCache = new Hashtable();
		pendingViews = new Hashtable();
		lock = new Object();
		downloadQueue = new DownloadImageQueue();
	}
	
	/**
	 * Replaces the database row for url with imagePath, opening and closing a writable database on
	 * each call. Any exception is swallowed, so a failed record never stops an image from showing.
	 */
	static void saveProfileImageRecord(ImageProcessor imgProcessor,String imagePath, String url){
		SQLiteDatabase database = null;
		try{
		ProfileImageDBManager pbm=new ProfileImageDBManager(((Context) EngageApp.baseAppIntsance.get()).getApplicationContext());
		database=pbm.getWritableDatabase();
		ProfileImageDB.addRecord(database, url, imagePath);
		}catch(Exception e){
			
		}finally{
			if(database!=null)
				database.close();
		}
	}

	/**
	 * Returns true when the view has no task, or when its task was for another url, in which case
	 * that task is cancelled. Returns false when the task's url is null or equal to url. Example:
	 * a reused view still loading "a" that is asked for "b" has its "a" task cancelled, and the
	 * call returns true.
	 */
	public static boolean cancelPotentialWork(String url, ImageView imageView) {
	    ImageLoadTask bitmapWorkerTask = getLoadTask(imageView);

	    if (bitmapWorkerTask != null) {
	        final String bitmapData = bitmapWorkerTask.url;
	        // If bitmapData is set and differs from the new data
	        if (bitmapData != null && !bitmapData.equals(url)) {
	            // Cancel previous task
	             bitmapWorkerTask.cancel(true);
	        } else {
	            // The data is not yet set or the same work is already in progress
	            return false;
	        }
	    }
	    // No task associated with the ImageView, or an existing task was
	    // cancelled
	    return true;
	}
	
	private static ImageLoadTask getLoadTask(ImageView imageView) {
	    if (imageView != null) {
	        Drawable drawable = imageView.getDrawable();
	        if (drawable instanceof AsyncDrawable) {
	            AsyncDrawable downloadedDrawable = (AsyncDrawable)drawable;
	            return downloadedDrawable.getTask();
	        }
	    }
	    return null;
	}
	
	/**
	 * After this, setImageToView recreates pendingViews on its next call, but imageCache stays
	 * null until the constructor runs again. Until then the null checks elsewhere skip caching.
	 */
	public void clear() {
		imageCache=null;
		pendingViews=null;
		stopDownloading();
	}
	
	/**
	 * Builds the saved file's name. Each digest byte is written in hex without zero padding, so
	 * 0x0A gives "a", and existing files are found only by this exact form. If MD5 is unavailable,
	 * the decimal hashCode of s is used.
	 */
	protected String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			return hexString.toString();
			
		} catch (Exception e) {
		}
		return ""+s.hashCode();
	}

	@Override
	public void run() {
		running = true;
		String key = null;
		Object obj = null;
		while(running){
			synchronized (lock) {
				obj = downloadQueue.peek();
			}
			if(obj!=null){
				final Downloadable download = (Downloadable)obj;
				key = download.url;
				
				boolean sameTaskRunning = false;
				synchronized (lock) {
					if(currentDownload!=null)
					{
						String currURL = currentDownload.url;
						// A current download with the same url, or with no url, means the head is
						// still loading. The loop sleeps 300 ms and checks again rather than
						// posting the same item twice.
						if(currURL==null || currURL.equals(key))
							sameTaskRunning = true;
					}
				}
				
				if(sameTaskRunning){
					try{
						Thread.sleep(300);
					}catch(Exception e){
						
					}
					continue;
				}
				
				synchronized (lock) {
					currentDownload = download;
				}
				// Runs on the main looper, where the view is changed and the AsyncTask is
				// executed.
				mainHandler.post(new Runnable() {
					public void run() {
							String urlKey = download.url;
					        if (cancelPotentialWork(urlKey, download.imageView)) {
					        		
						        	currentTask = new ImageLoadTask(download.imageView);
							        // The placeholder must be a BitmapDrawable, because its bitmap
							        // backs the AsyncDrawable that links the view to currentTask.
							        AsyncDrawable downloadedDrawable = new AsyncDrawable(((Context) EngageApp.baseAppIntsance.get()).getResources(), ((BitmapDrawable)download.placeholder).getBitmap(), currentTask);
							        
							        if(download!=null && download.imageView!=null){
							        	download.imageView.setImageDrawable(downloadedDrawable);
							        	// These arrive in doInBackground as params[0] to
							        	// params[3]: url, data holder, notifier and placeholder.
							        	currentTask.execute(download.url,download.dataHolder,download.notifier,download.placeholder);
							        }else{
							        	// With no view, no task will run, so this branch removes
							        	// the head and resets currentDownload itself.
							        	if(download != null)
							        	 pendingViews.remove(download.url);
							        	
							        	synchronized (lock) {
											downloadQueue.remove();
											currentDownload=null;
										}
							        }
						        
					        }
				        
					}
				});
			}else{
				// Re-checks under lock so that an item queued after the first peek keeps the
				// worker going instead of being left without a thread.
				synchronized (lock) {
					if(downloadQueue.peek()!=null)
						continue;
					currentDownload=null;
					running=false;
				}
				break;
			}
			
		}
	}
	
	public Drawable setImageToView(ImageView view, String url, Context ctx, Drawable ph) {
		return setImageToView(view, url, ctx, ph, "", null, null);
	}
	
	public void stopDownloading(){
		synchronized (lock) {
			currentDownload=null;
		}
		running=false;
		if(downloadQueue != null)
			downloadQueue.clear();
		if(workerThread != null){
		workerThread.interrupt();
		}
		if(currentTask!=null && currentTask.isCancelled()==false) {
			currentTask.cancel(true);
		}
	}

	/**
	 * Returns the placeholder only for a null or blank url, after showing it. Every other path
	 * returns null, and the image arrives later through the view and the notifier.
	 */
	public Drawable setImageToView(ImageView view, String url, Context ctx, Drawable ph, String tag, ModelDataHolder obj, ImageAvailableNotifier notifier) {
		Log.i("ImageProcessor", "setImageToView() : url " + url);
		
		if (pendingViews == null)
			pendingViews = new Hashtable();
		
		if (url != null && url.trim().length() != 0) {
			if (imageCache != null && imageCache.containsKey(url)) {
				
				String imagePath = (String)imageCache.get(url);
				Drawable bmp = null;
				// Existence is checked at the md5-derived path while the drawable is loaded from
				// the cached path. The two match when this class filled the cache.
				boolean ok = new File(((Context) EngageApp.baseAppIntsance.get()).getResources().getString(R.string.sdcard_profile_images_path) + md5(url)).exists();
				
				if (ok) {
					try {
						bmp = Drawable.createFromPath(imagePath);
					} catch (Throwable th) {
						th.printStackTrace();
					}
					
					if (bmp != null) {
						view.setImageDrawable(bmp);
						if(notifier != null){
							notifier.ImageAvailableFor(obj, bmp);
						}
					}
					return null;
				} 
					
					// Reached only when the cached file is gone. A view already waiting for this
					// url is not queued again; any other view is queued and the image is fetched
					// anew.
					if (pendingViews != null && pendingViews.containsKey(url) && pendingViews.get(url) == view) {
						return null;
					}
					
					Downloadable downloadInfo = new Downloadable(url);
					downloadInfo.imageView = view;
					downloadInfo.dataHolder = obj;
					downloadInfo.notifier = notifier;
					downloadInfo.placeholder = ph;
					view.setImageDrawable(ph);
					downloadQueue.add(downloadInfo);
					if (pendingViews != null) {
						pendingViews.put(url, view);
					}
					synchronized (lock) {
						if(running==false) {
							running = true;
							workerThread = new Thread(this);
							workerThread.start();
						}
					}
			}else {
				
				if(pendingViews !=null && pendingViews.containsKey(url) && pendingViews.get(url) == view){
					return null;
				}
					
				Downloadable downloadInfo = new Downloadable(url);
				downloadInfo.imageView = view;
				downloadInfo.dataHolder = obj;
				downloadInfo.notifier = notifier;
				downloadInfo.placeholder = ph;
				view.setImageDrawable(ph);
				downloadQueue.add(downloadInfo);
				if(pendingViews !=null){
					pendingViews.put(url, view);
				}
				synchronized (lock) {
					if(running==false) {
						running = true;
						workerThread = new Thread(this);
						workerThread.start();
					}
				}
				
			}
		} else {
			view.setImageDrawable(ph);
			return ph;
		}
		return null;
	}

	/**
	 * Serves as the placeholder and also marks which task owns a view. The weak reference keeps
	 * the drawable from holding a finished task in memory.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference taskRef;

		public AsyncDrawable(Resources res, Bitmap bitmap, ImageLoadTask task) {
		    super(res, bitmap);
		    taskRef = new WeakReference(task);
		}   

		public ImageLoadTask getTask() {
		    return (ImageLoadTask)taskRef.get();
		}
	}
	
	private class ImageLoadTask extends AsyncTask{
		private String url;
		/**
		 * Weak so a pending download does not keep a discarded view alive; onPostExecute skips the
		 * view once it has been collected.
		 */
		private final WeakReference imageViewRef;
		private ModelDataHolder dataHolder; 
		private ImageAvailableNotifier notifier;

		public ImageLoadTask(ImageView imageView) {
		    super();
		    imageViewRef = new WeakReference(imageView);
		}

		/**
		 * Decodes twice: first only the bounds, then the pixels with a power-of-two inSampleSize.
		 * The size doubles while both halved sides, divided by it, stay above 150. Example:
		 * 1200x800 gives halves of 600x400. The checks at 1 and 2 pass, but at 4 the height gives
		 * 150, which is not above 150, so the size is 4 and the bitmap is 300x200.
		 */
		private BitmapDrawable decodeSampledBitmap(Resources resources, byte[] bytes) {
			
			final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		 // Calculate inSampleSize
		    int height = options.outHeight;
		    int width = options.outWidth;
		    int reqWidth=150,reqHeight=150;
		    
		    int inSampleSize = 1;

		    if (height > reqHeight || width > reqWidth) {

		        final int halfHeight = height / 2;
		        final int halfWidth = width / 2;

		        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
		        // height and width larger than the requested height and width.
		        while ((halfHeight / inSampleSize) > reqHeight
		                && (halfWidth / inSampleSize) > reqWidth) {
		            inSampleSize *= 2;
		        }
		    }

		    options.inSampleSize = inSampleSize;

		    options.inJustDecodeBounds = false;
		    // Bytes that are not an image give a null bitmap, and the save thread then returns
		    // without writing.
		    final Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		    return new BitmapDrawable(resources, bmp);
		}
		
		
		/**
		 * Reads the whole body into memory before decoding, so the cancel check can act only after
		 * the download ends. A cancelled task returns the placeholder, and a read error returns
		 * null.
		 */
		private BitmapDrawable readStream(final InputStream  stream,BitmapDrawable existingDrawable) {
			BufferedInputStream in = new BufferedInputStream(stream);
		    ByteArrayOutputStream out = new ByteArrayOutputStream(1024 * 10);
		    
		    byte[] buf = new byte[1024 * 4];
		    int n = 0;
		    try {
		    	
		        while ((n = in.read(buf)) != -1) {
		            out.write(buf, 0, n);
		           
		        }
		        out.flush();
		        
		        // check if task has cancelled or not
				if(isCancelled())
					return existingDrawable;
		        
		        
		        final byte[] response = out.toByteArray();
		        final BitmapDrawable bmp = decodeSampledBitmap(((Context) EngageApp.baseAppIntsance.get()).getResources(), response);
				ImageSaveThread ist = new ImageSaveThread(url,bmp,((Context) EngageApp.baseAppIntsance.get()).getApplicationContext(),null);
				ist.start();
				return bmp;
				
				
		    } catch (IOException e) {
		        e.printStackTrace();
		    } finally {
		        try {
		            out.close();
		        } catch (final IOException e) {
		        	e.printStackTrace();
		        }
		        try {
		            in.close();
		        } catch (final IOException e) {
		        	e.printStackTrace();
		        }
		    }
		    return null;

		}
		
		/**
		 * Returns the disk copy if the md5-named file exists, otherwise the network image. On
		 * cancel or any Throwable it returns the placeholder from params[3], and a null url or a
		 * missing stream gives null.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			InputStream is=null;
			Drawable bmp = null;
			try{
			url = (String)params[0];
			if (url != null) {
				dataHolder = (ModelDataHolder)params[1];
				notifier = (ImageAvailableNotifier)params[2];
				
				String md5str = md5(url);
				File file = new File(((Context) EngageApp.baseAppIntsance.get()).getResources().getString(R.string.sdcard_profile_images_path) + md5str);
				boolean ok = file.exists();
				if (ok) {
					//loading image from SD card
					bmp = Drawable.createFromPath(((Context) EngageApp.baseAppIntsance.get()).getResources().getString(R.string.sdcard_profile_images_path) + md5str);
					// Every disk load refreshes the database row and the cache entry from the
					// file.
					saveProfileImageRecord(ImageProcessor.this,((Context) EngageApp.baseAppIntsance.get()).getResources().getString(R.string.sdcard_profile_images_path) + md5str,url);
					if(ImageProcessor.imageCache != null)
						ImageProcessor.imageCache.put(url, ((Context) EngageApp.baseAppIntsance.get()).getResources().getString(R.string.sdcard_profile_images_path) + md5str);
				} else {
							// check if task has cancelled or not
						if(isCancelled()){
							if(params[3] !=null)
								return (Drawable)params[3];
							else
								return null;
						}
							
							//=======loading image from Network=========================
							RawHttpConnection conn=new RawHttpConnection();
							Hashtable str =conn.fetchData(url);
							
							if(str.size()>0 && str.containsKey("INPUTSTREAM")){
								is=(InputStream) str.get("INPUTSTREAM");
								if(is!=null){
									// check if task has cancelled or not
										if(isCancelled()){
											is.close();
											if(params[3] !=null)
												return (Drawable)params[3];
											else
												return null;
										}else{
											return readStream(is, (params[3] !=null)? (BitmapDrawable)params[3] : null);
										}
									
								}else{
									return null;
								}
							}else{
								return null;
							}
						}
					
			}
			}catch(Throwable e){
				if(params[3] !=null)
					return (Drawable)params[3];
				else
					return null;
			}  	
			return bmp;
		}
		
		/**
		 * The notifier fires only when the view still shows this task's AsyncDrawable, so a reused
		 * view bound to another url is skipped. The view is set under the same check.
		 */
		@Override
		protected void onPostExecute(Object object) {
			
			Drawable bitmap = (Drawable)object;
			 if (isCancelled()) {
				 bitmap = null;
		     }
				 
			if (imageViewRef != null) {
				if(bitmap!=null){
			        final ImageView imageView = (ImageView)imageViewRef.get();
			        final ImageLoadTask bitmapWorkerTask = getLoadTask(imageView);
			        if (this == bitmapWorkerTask && imageView != null) {
			        	imageView.setImageDrawable(bitmap);
			        	if (notifier != null) {
							notifier.ImageAvailableFor(dataHolder, bitmap);
						}
			        }
				}
			}
			
			if(pendingViews != null){
				if(url!=null){
				 pendingViews.remove(url);
				}
			}
			// Removing the head and clearing currentDownload lets the worker start the next item.
			// Without this, the worker keeps sleeping on the same url.
			synchronized (lock) {
				downloadQueue.remove();
				currentDownload=null;
			}
				
		}
		
		/**
		 * Writes the decoded bitmap as a PNG to the md5-named file, creating the directory first,
		 * then maps the url to that path in the cache and the database. An existing file is left
		 * as it is, but the cache and database are still updated.
		 */
		private class ImageSaveThread extends Thread {
			String url = null;
			Context context = null;
			BitmapDrawable drawable=null;

			public ImageSaveThread(String fileName, BitmapDrawable img,Context ctx, byte[] data) {
				url = fileName;
				context = ctx;
				drawable=img;
			}

			@Override
			protected void finalize() {
				context = null;
			}

			public void run() {
				String str = url;
				String md5str = context.getResources().getString(R.string.sdcard_profile_images_path) + md5(str);
				File fdir = new File(context.getResources().getString(R.string.sdcard_profile_images_path));
				if(!fdir.exists()){
					fdir.mkdirs();
				}
				File file = new File(md5str);

				if (!file.exists()) {
					Bitmap bitmap=drawable.getBitmap();
					if(bitmap==null)
						return;
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
				    byte[] data = stream.toByteArray();
					FileOutputStream f=null;
					++ImageProcessor.savedCount;
					File fOut=new File(md5str);
					try {
						// An IOException here is only printed, and the cache and database entries
						// below are still written for this path.
						fOut.createNewFile();
						f=new FileOutputStream(fOut);
						f.write(data);
						f.flush();
						f.close();
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						try {
							if(f!=null)
								f.close();
						} catch (IOException e) {
						}
					}
				}
				if(ImageProcessor.imageCache != null){
					if(str!=null){
						ImageProcessor.imageCache.put(str, md5str);
					}
				}
				saveProfileImageRecord(ImageProcessor.this,md5str,str);
			}
		}
	}
}
