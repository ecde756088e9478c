/*
 * Shows an image loaded either from a file already on disk or through a background download, and
 * can crop it to a circle when drawn. setImageURL first looks for a file named by the MD5 of the
 * web content key under the profile images path, and records found paths in the static imageCache.
 * Only when no such file exists does it store the URL and pass the view to ThreadManager. That
 * download starts at once if the view has drawn before, and otherwise on the first onDraw, so
 * mIsDrawn and mImageURL act as a handshake between the two methods. An optional sibling view
 * named in XML is shown while no image is set and hidden once a drawable arrives.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.ThreadManager;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Hashtable;

public class RoundedPhotoView extends AppCompatImageView
{
	/**
	 * Resource id of a placeholder sibling, read from the hideShowSibling attribute; -1 means
	 * none. onAttachedToWindow resolves it against the parent.
	 */
	private int hideShowSiblingId = -1;

	protected ModelDataHolder mMDH;
	public	Context			mContext;
	/**
	 * Maps a web content key to the local file path where its image was found. It is static, so
	 * every instance reads and writes the same table, and Hashtable synchronizes each call.
	 */
	public static Hashtable<String,String> imageCache = new Hashtable<>();
	/** if the image has been drawn yet */
	protected boolean mIsDrawn;
	
	/** if we have to cache the file */
	protected boolean mCacheFlag;
	
	/** URL of image */
	protected URL mImageURL;
	
	/** reference to the thread loading the Bitmap */
	protected ThreadTask mDownloadThread;
	
	/**
	 * Weak reference to the resolved placeholder sibling, cleared on detach. While it is non-null,
	 * setStatusDrawable and setStatusResource do nothing.
	 */
	private WeakReference hideView;

	protected ImageAvailableNotifier imgAvailableNotifier;
	
	//this flag must be true, if profile image should be shown with rounded corner
	public boolean isRounded= true;
	public boolean isSelfProfileImage= false;
	/**
	 * A value of 0 keeps a running download alive when setImageURL switches to a different URL;
	 * any other value removes that download from ThreadManager first.
	 */
	public int cancelDownload= -1;
	public boolean isVideo= false;
	public float cornerRadius=-1;
	
	public RoundedPhotoView(final Context context)
	{
		super(context);
		mContext = context;
		// Replaces the shared table with an empty one, so paths recorded by other instances are
		// forgotten each time this constructor runs.
		imageCache = new Hashtable<>();
	}
	
	public RoundedPhotoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		getAttributes(attrs);
	}

	public RoundedPhotoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		getAttributes(attrs);
	}

	/**
	 * Removes the image and makes the placeholder sibling visible.
	 */
	public void clearImage() 
	{
		this.setImageDrawable(null);
		if (hideView != null) {
			View vShow = (View)hideView.get();
			if (vShow != null) {
				vShow.setVisibility(VISIBLE);
			}
		}
	}
	
	/**
	 * Reads the sibling id and corner radius from the ImageDownloaderView styleable. recycle is
	 * required because TypedArray instances are pooled.
	 */
	protected void getAttributes(final AttributeSet attrs)
	{
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ImageDownloaderView);
		hideShowSiblingId = array.getResourceId( R.styleable.ImageDownloaderView_hideShowSibling, -1);
		cornerRadius = array.getDimension(R.styleable.ImageDownloaderView_cornerRadius, 0);
		array.recycle();
	}
	
	public final URL getLocation()
	{
		return mImageURL;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The sibling is looked up only in the direct parent, and only once attached, because the
		// parent is not set during inflation.
		if ((hideShowSiblingId != -1) && (getParent() instanceof View)) {
			View vSiblingWithId = ((View) getParent()).findViewById(hideShowSiblingId);
			if (vSiblingWithId != null) {
				hideView = new WeakReference<View>(vSiblingWithId);
			}
		}
	}
	
	
	@Override
	protected void onDetachedFromWindow()
	{
		// setImageURL does the proper cleanup needed
		setImageURL(null, null, false, null, null, null, this );
		
		// Clearing the drawable callback stops the drawable from holding a reference back to this
		// view after detach.
		Drawable drawable = getDrawable();
		if( drawable != null )
		{
			drawable.setCallback(null);
		}
		if (hideView != null) 
		{
			hideView.clear();
			hideView = null;
		}
		
		// mIsDrawn is not reset, so a later setImageURL on this view starts its download
		// immediately instead of waiting for onDraw.
		mDownloadThread = null;
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// draw the image loader if needed
		if(!mIsDrawn && mImageURL != null )
		{
			// Starts the deferred download, because setImageURL only stores the URL when the view
			// has not drawn yet. mIsDrawn then stays true, so this runs once.
			mDownloadThread = ThreadManager.getInstance().startDownload(this, mCacheFlag,imgAvailableNotifier,mMDH);
			mIsDrawn = true;
		}
		// Plain drawing is used unless the image is the user's own, or is rounded while
		// Utility.getPhotoShape returns 2. The current activity from BaseActivity.baseIntsance
		// supplies the context.
		if(!isSelfProfileImage && (!isRounded || Utility.getPhotoShape((Context) BaseActivity.baseIntsance.get()) != 2)){
			// On the plain path only a BitmapDrawable with a live, unrecycled bitmap is drawn; any
			// other drawable, or none, leaves the view blank.
			if(getDrawable()!=null && getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) getDrawable()).getBitmap() != null && !((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
				super.onDraw(canvas);
			}
		} else {
			// On this path a drawable that is not a BitmapDrawable is drawn plainly, unclipped.
			if(getDrawable() != null && !(getDrawable() instanceof BitmapDrawable)){
				super.onDraw(canvas);
				return;
			}
			BitmapDrawable bmd = (BitmapDrawable) getDrawable();

			// This is null only when no drawable is set, since non-bitmap drawables have already
			// returned above.
			if(bmd == null){
				super.onDraw(canvas);
				return;
			}

			// A zero size would make createBitmap below throw, so a view that has not been
			// measured draws normally.
			if(getWidth() == 0 || getHeight() == 0) {
				super.onDraw(canvas);
				return;
			}

			Bitmap bitmap = bmd.getBitmap();

			int vwidth = getWidth(), vheight = getHeight();
			int rwidth =-1, rheight=-1;


			// Without a bitmap, the view's own size is used, which makes scale 1.
			if (bitmap != null) {
				rwidth = bitmap.getWidth();
				rheight = bitmap.getHeight();
			} else {
				rwidth = vwidth;
				rheight = vheight;
			}

			// Center-crop: taking the larger ratio makes the image cover both dimensions. For
			// example, a 100x100 view and a 200x100 bitmap give scale max(0.5, 1.0) = 1, a 200x100
			// destination and dx = -50, so the middle 100 columns show.
			float scale = Math.max(
					(float) vwidth / (float) rwidth,
					(float) vheight / (float) rheight);

			float dwidth = (rwidth * scale);
			float dheight = (rheight * scale);

			float dx = (vwidth - dwidth) / 2;
			float dy = (vheight - dheight) / 2;

			RectF draw = new RectF(dx, dy, dwidth + dx, dheight + dy);
			Rect source = new Rect(0, 0, rwidth, rheight);

			Bitmap.Config config = null;

			if (bitmap != null) {
				config = bitmap.getConfig();
			}

			if (config == null) {
				config = Bitmap.Config.ARGB_8888;
			}

			// SRC_IN keeps source pixels only where the destination already has coverage, so the
			// mask must be on its own bitmap rather than on the view's canvas.
			Bitmap roundBitmap = Bitmap.createBitmap(vwidth, vheight, config);
			Canvas c = new Canvas(roundBitmap);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			paint.setColor(Color.parseColor("#BAB399"));
			c.drawARGB(0, 0, 0, 0);
			// The mask circle is centred in the view with a radius of half the width plus 0.1 px,
			// so on a non-square view the radius follows the width, not the height.
			c.drawCircle(roundBitmap.getWidth() / 2, roundBitmap.getHeight() / 2, roundBitmap.getWidth() / 2 + 0.1f, paint);
			// From here on the bitmap is kept only inside the circle drawn above.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));


			if (bitmap != null && !bitmap.isRecycled()) {
				c.drawBitmap(bitmap, source, draw, paint);
			}

			canvas.drawBitmap(roundBitmap,0,0,null);
		}
	}

	private Paint paint;
	/**
	 * Sets the rounding and self-profile flags that onDraw reads, then loads as the base overload
	 * does.
	 */
	public void setImageURL(URL imageURL, String webContentKey, boolean cacheFile, Drawable loadingDrawable, ImageAvailableNotifier imageAvailableNotifier,
							ModelDataHolder mdh, RoundedPhotoView _this, boolean _isRounded, boolean isSelfProfile)
	{
		isRounded= _isRounded;
		isSelfProfileImage = isSelfProfile;
		setImageURL(imageURL, webContentKey, cacheFile, loadingDrawable, imageAvailableNotifier, mdh, _this);
	}
	
	public void setIsSelfProfileImage (boolean isSelfProfile)
	{
		isSelfProfileImage = isSelfProfile;
	}
	/**
	 * Same as the overload above, but leaves isSelfProfileImage unchanged.
	 */
	public void setImageURL(URL imageURL, String webContentKey, boolean cacheFile, Drawable loadingDrawable, ImageAvailableNotifier imageAvailableNotifier,
			ModelDataHolder mdh, RoundedPhotoView _this,boolean _isRounded)
	{
		isRounded= _isRounded;
		setImageURL(imageURL, webContentKey, cacheFile, loadingDrawable, imageAvailableNotifier, mdh, _this);
	}
	/**
	 * Forces plain, unclipped drawing by clearing both flags that enable the circle path.
	 */
	public void setImageURL(URL imageURL, String webContentKey, boolean cacheFile, Drawable loadingDrawable, ImageAvailableNotifier imageAvailableNotifier,
							ModelDataHolder mdh, RoundedPhotoView _this,int videoIntex)
	{
		isRounded= false;
		isSelfProfileImage = false;
		setImageURL(imageURL, webContentKey, cacheFile, loadingDrawable, imageAvailableNotifier, mdh, _this);
	}
	/**
	 * Sets isVideo, which makes on-disk loads decode a bitmap bounded by chat_image_max_width
	 * instead of inflating the file directly. isVideo stays set for later calls on this view.
	 */
	public void setImageURL(URL imageURL, String webContentKey, boolean cacheFile, Drawable loadingDrawable, ImageAvailableNotifier imageAvailableNotifier,
							ModelDataHolder mdh, RoundedPhotoView _this,boolean isVideoFile,String folderPath)
	{
		isVideo= isVideoFile;
		setImageURL(imageURL, webContentKey, cacheFile, loadingDrawable, imageAvailableNotifier, mdh, _this);
	}
	
	/**
	 * Takes one of three paths: the key is already in imageCache, the key is new, or there is no
	 * key. The first two load a file found on disk synchronously and skip the network; when that
	 * file is absent, they fall into the same download logic as the third path. Passing a null URL
	 * and key clears the stored URL and drops its download, which onDetachedFromWindow relies on.
	 */
	public void setImageURL( URL imageURL, String webContentKey,
							 boolean cacheFile, Drawable loadingDrawable, ImageAvailableNotifier imageAvailableNotifier, ModelDataHolder mdh, RoundedPhotoView _this )
	{
		// Stored before any branch, so the deferred download in onDraw reports to the latest
		// notifier and data holder.
		imgAvailableNotifier = imageAvailableNotifier;
		mMDH	= mdh;
		
		if(imageCache != null && webContentKey != null && imageCache.containsKey(webContentKey))
		{
			String pathExternal = imageCache.get(webContentKey);
			
			// Existence is checked on the MD5-named file, but the drawable is decoded from the
			// path that the cache holds for this key.
			File file = new File(EngageApp.baseAppIntsance.get().getResources()
					.getString(R.string.sdcard_profile_images_path) + FileUtility.md5(webContentKey));
			
			if (file.exists()) {
				Drawable drawable	= null;
				if (isVideo) 
				{
					// Decodes within chat_image_max_width on both sides, then scales to that size.
					// The decoded original is recycled once the scaled copy is set, and the
					// notifier receives the file path.
					Bitmap b	= FileUtility.decodeFile(pathExternal, (int)mContext.getResources().getDimension(R.dimen.chat_image_max_width), (int)mContext.getResources().getDimension(R.dimen.chat_image_max_width));
					if (b!=null) 
					{
						Bitmap scaled	= FileUtility.createScaledBitmap(b, (int)mContext.getResources().getDimension(R.dimen.chat_image_max_width), (int)mContext.getResources().getDimension(R.dimen.chat_image_max_width));
						_this.setImageDrawable(new BitmapDrawable(mContext.getResources(), scaled));
						b.recycle();
						if(imageAvailableNotifier != null)
							imageAvailableNotifier.ImageAvailableFor(mdh,pathExternal);
					}
					else
					{
						// Fallback when decoding returns null. Any exception or error is printed
						// and leaves the image unchanged.
						try {
							drawable	= Drawable.createFromPath(pathExternal);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						if (drawable!=null) {
							_this.setImageDrawable(drawable);
							if(imageAvailableNotifier != null)
								imageAvailableNotifier.ImageAvailableFor(mdh,pathExternal);
						}
					}
				}
				else
				{
					try {
						drawable	= Drawable.createFromPath(pathExternal);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					// Non-video loads hand the notifier the drawable itself, while video loads
					// hand it the path.
					if (drawable!=null) {
						_this.setImageDrawable(drawable);
						if(imageAvailableNotifier != null)
							imageAvailableNotifier.ImageAvailableFor(mdh,drawable);
					}
				}
			} else {
				// No file on disk, so the code falls back to downloading.
				if (mImageURL != null ) 
				{
					// if its the same image, abort
					if( mImageURL.equals( imageURL ) )
					{
						// Reapplying the loading drawable is the only effect, so a download
						// already running for this URL is not restarted.
						if( loadingDrawable != null )
						{
							setImageDrawable( loadingDrawable );
						}
					
						return;
					}
					// stop the previous download unless cancelDownload is 0
					if(cancelDownload==0)
					{
						Log.d("", "1. don't cancel the download");
					}
					else
					{
						Log.d("", "1. Stops any ongoing downloads for this ImageView");
						// Asks ThreadManager to drop the download registered for the previous URL
						// before the new URL is stored.
						ThreadManager.getInstance().removeDownload( mDownloadThread, mImageURL );
					}
				}
				if( loadingDrawable != null )
				{
					setImageDrawable( loadingDrawable );
				}
				// save the URL
				mImageURL = imageURL;
				mCacheFlag = cacheFile;
				// if we've already been drawn (which means we're already attached to the view)
				// then start the download.  otherwise we'll start the download when onDraw()
				// is first called
				if( mIsDrawn && mImageURL != null )
				{
					mCacheFlag = cacheFile;
					mDownloadThread = ThreadManager.getInstance().startDownload(this, mCacheFlag,imgAvailableNotifier,mdh);
				}
			}
			
		}
		else if(imageCache != null && webContentKey != null && !imageCache.containsKey(webContentKey)){
			// New key: the file name is the MD5 of the key under the profile images path. If the
			// file is found, its path is recorded so the next call with this key takes the first
			// branch.
			String pathExternal = EngageApp.baseAppIntsance.get().getResources()
					.getString(R.string.sdcard_profile_images_path) + FileUtility.md5(webContentKey);
			File file = new File(pathExternal);
			if (file.exists()) {
				Drawable drawable	= null;
				if (isVideo) 
				{
					Bitmap b	= FileUtility.decodeFile(pathExternal, (int)mContext.getResources().getDimension(R.dimen.chat_image_max_width), (int)mContext.getResources().getDimension(R.dimen.chat_image_max_width));
					if (b!=null) 
					{
						Bitmap scaled	= FileUtility.createScaledBitmap(b, (int)mContext.getResources().getDimension(R.dimen.chat_image_max_width), (int)mContext.getResources().getDimension(R.dimen.chat_image_max_width));
						_this.setImageDrawable(new BitmapDrawable(mContext.getResources(), scaled));
						b.recycle();
						if(imageAvailableNotifier != null)
							imageAvailableNotifier.ImageAvailableFor(mdh,pathExternal);
					}
					else
					{
						try {
							drawable	= Drawable.createFromPath(pathExternal);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						if (drawable!=null) {
							_this.setImageDrawable(drawable);
							if(imageAvailableNotifier != null)
								imageAvailableNotifier.ImageAvailableFor(mdh,pathExternal);
						}
					}
				}
				else
				{
					try {
						drawable	= Drawable.createFromPath(pathExternal);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					if (drawable!=null) {
						_this.setImageDrawable(drawable);
						if(imageAvailableNotifier != null)
							imageAvailableNotifier.ImageAvailableFor(mdh,drawable);
					}
				}
				
				// Recorded only after a file is found, so a key whose file is missing is checked
				// on disk again on each call.
				imageCache.put(webContentKey,pathExternal);
			} else {
				if (mImageURL != null ) 
				{
					// if its the same image, abort
					if( mImageURL.equals( imageURL ) )
					{
						if( loadingDrawable != null )
						{
							setImageDrawable( loadingDrawable );
						}
					
						return;
					}
					// stop the previous download unless cancelDownload is 0
					if(cancelDownload==0)
					{
						Log.d("", "2. don't cancel the download");
					}
					else
					{
						Log.d("", "2. Stops any ongoing downloads for this ImageView");
						ThreadManager.getInstance().removeDownload( mDownloadThread, mImageURL );
					}
				}
				if( loadingDrawable != null )
				{
					setImageDrawable( loadingDrawable );
				}
				// save the URL
				mImageURL = imageURL;
				mCacheFlag = cacheFile;
				// if we've already been drawn (which means we're already attached to the view)
				// then start the download.  otherwise we'll start the download when onDraw()
				// is first called
				if( mIsDrawn && mImageURL != null )
				{
					mCacheFlag = cacheFile;
					mDownloadThread = ThreadManager.getInstance().startDownload(this, mCacheFlag,imgAvailableNotifier,mdh);
				}
			}
		}
		else
		{
			// Reached when no key is given. The table is recreated if null so that later keyed
			// calls can use it.
			if (imageCache == null)
				imageCache	= new Hashtable<String, String>();
			// Same download logic as the keyed branches, without the disk lookup.
			if (mImageURL != null ) 
			{
				// if its the same image, abort
				if( mImageURL.equals( imageURL ) )
				{
					if( loadingDrawable != null )
					{
						setImageDrawable( loadingDrawable );
					}
				
					return;
				}
				// stop the previous download unless cancelDownload is 0
				if(cancelDownload==0)
				{
					Log.d("", "3. don't cancel the download");
				}
				else
				{
					Log.d("", "3. Stops any ongoing downloads for this ImageView");
					ThreadManager.getInstance().removeDownload( mDownloadThread, mImageURL );
				}
			}
			if( loadingDrawable != null )
			{
				setImageDrawable( loadingDrawable );
			}
			// save the URL
			mImageURL = imageURL;
			mCacheFlag = cacheFile;
			// if we've already been drawn (which means we're already attached to the view)
			// then start the download.  otherwise we'll start the download when onDraw()
			// is first called
			if( mIsDrawn && mImageURL != null )
			{
				mCacheFlag = cacheFile;
				mDownloadThread = ThreadManager.getInstance().startDownload(this, mCacheFlag,imgAvailableNotifier,mdh);
			}
		}
		
	}
	
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable dw)
	{
		// the sibling placeholder is shown only while there is no image
		int visiblity = (dw == null) ? VISIBLE : INVISIBLE;

		if (hideView != null) {
			View vShow = (View) hideView.get();
			if (vShow != null) {
				vShow.setVisibility(visiblity);
			}
		}
		super.setImageDrawable(dw);
	}
	
	/**
	 * When a placeholder sibling is bound, the call does nothing, so status images never toggle
	 * that sibling.
	 */
	public void setStatusDrawable(Drawable dw)
	{
		if (hideView == null)
			this.setImageDrawable(dw);
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
	}
	
	/**
	 * Same rule as setStatusDrawable, but for a resource id.
	 */
	public void setStatusResource(int resId)
	{
		if (hideView == null)
			this.setImageResource(resId);
	}

	@Override
	public void setImageURI(Uri uri)
	{
		super.setImageURI(uri);
	}
}
