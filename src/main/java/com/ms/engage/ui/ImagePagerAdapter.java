/*
 * Supplies the pages of a ViewPager that shows image attachments, one zoomable image per page. For
 * each page it builds the image URL, adding the session cookie as a query parameter unless the
 * image came from chat, then optionally evicts cached copies. It loads the image with its preview
 * as a low-resolution first image. PagerImageLoadListener uses the preview as the retry image on
 * failure and, for non-chat images, wires the share icon to fetchBitmap with share set.
 * fetchBitmap returns its result through the adapter's loadedBitmap field, and shareImage saves a
 * bitmap to the media store and opens a share chooser.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ZoomDraweeView;

import java.util.ArrayList;

/**
 * ImagePagerAdapter.java - This Class is used to show image attachments in a pager.
 */
public class ImagePagerAdapter extends PagerAdapter {

	/**
	 * Used for inflating, for resources, as the pipeline caller context and to start the share
	 * chooser.
	 */
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Holds Attachment objects. The caller's list is kept, not copied, so changes to it show up in
	 * getCount.
	 */
	private final ArrayList attachments;
	/**
	 * When true, URLs are used unchanged, the attribution label is shown and the share icon stays
	 * hidden.
	 */
	private boolean fromChat = false;

	/**
	 * To initialize the ImagePagerAdapter
	 * @param context
	 * @param attachments
	 */
	public ImagePagerAdapter(Context context, ArrayList attachments) {
		this.context = context;
		this.attachments = attachments;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* (non-Javadoc)
	 * @see androidx.viewpager.widget.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		// Removes the view that instantiateItem returned, which ViewPager passes back here as the
		// object.
		view.removeView((View) object);
	}

	/* (non-Javadoc)
	 * @see androidx.viewpager.widget.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return attachments.size();
	}

	/**
	 * To set image is from chat
	 * @param fromChat
	 */
	public void setFromChat(boolean fromChat) {
		// Must be called before pages are instantiated, since instantiateItem and the listener
		// read the flag.
		this.fromChat = fromChat;
	}

	/* (non-Javadoc)
	 * @see androidx.viewpager.widget.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 * set image,gif into view
	 */
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		final Attachment attachment = (Attachment) attachments.get(position);
		View imageLayout = inflater.inflate(R.layout.image_page_view_item, null);
		FrameLayout photo_image_layout = (FrameLayout)imageLayout.findViewById(R.id.image_frame);
		ZoomDraweeView imageView = (ZoomDraweeView) imageLayout.findViewById(R.id.image_view);
		TextView text = (TextView) imageLayout.findViewById(R.id.image_title);
		text.setText(attachment.name);

		ImageView shareImageView = (ImageView) imageLayout.findViewById(R.id.image_share);
		Log.d("ImagePagerAdapter"," -- Is Image Downloaded -- "+attachment.downloadFlag);

		String cookie = Utility.getCookie();
		String url = attachment.url;
		String previewUrl = attachment.previewURL;
		// With a null URL no image is requested and the page shows only the name.
		if(url != null) {
			// The cookie string is appended as a query parameter with "?" or "&" as needed, and
			// skipped when already present. Example: a URL ending in a.png becomes a.png? plus the
			// cookie, and a.png?x=1 becomes a.png?x=1& plus the cookie. A non-null preview URL
			// gets the same treatment.
			if(!fromChat) {
				//formatting url for cookies...
				if(cookie != null && !url.contains(cookie)) {
					if(url.contains("?"))
						url += "&"+cookie;
					else
						url += "?"+cookie;
				}
				if(cookie != null && previewUrl != null && !previewUrl.contains(cookie)) {
					if(previewUrl.contains("?"))
						previewUrl += "&"+cookie;
					else
						previewUrl += "?"+cookie;
				}
				imageLayout.findViewById(R.id.gif_icon).setVisibility(View.GONE);
				shareImageView.setVisibility(View.VISIBLE);
			}else {
				imageLayout.findViewById(R.id.gif_icon).setVisibility(View.VISIBLE);
				((TextView)imageLayout.findViewById(R.id.gif_icon)).setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_powered_by_tenor)));
				shareImageView.setVisibility(View.GONE);
			}

			// The tag is the cookie-bearing URI, which the share click listener reads back.
			Uri uri = Uri.parse(url);
			shareImageView.setTag(uri);


			// The flag is not reset here, so while it stays set these evictions run each time this
			// page is instantiated. Only the memory cache and the two file caches are cleared.
			if(attachment.isNewVersion){
				Fresco.getImagePipeline().evictFromMemoryCache(uri);
				Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
				Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(uri.toString()));
			}

			ImageRequest imageRequest = ImageRequest.fromUri(uri);
			final PipelineDraweeControllerBuilder controllerBuilder  = Fresco.newDraweeControllerBuilder();
			controllerBuilder.setImageRequest(imageRequest);
			// The preview, when present, is loaded first at low resolution; Uri.EMPTY is used when
			// it is null.
			controllerBuilder.setLowResImageRequest(ImageRequest.fromUri(previewUrl != null ? Uri.parse(previewUrl) : Uri.EMPTY));
			// The listener gets the cookie-bearing preview URL for its failure fallback.
			controllerBuilder.setControllerListener(new PagerImageLoadListener(shareImageView, imageView, previewUrl));
			controllerBuilder.setTapToRetryEnabled(true);
			controllerBuilder.setAutoPlayAnimations(true);

			AbstractDraweeController controller = controllerBuilder.build();
			GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
			GenericDraweeHierarchy hierarchy = builder.build();
			hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
			hierarchy.setProgressBarImage(new ProgressBarDrawable());

			imageView.setController(controller);
			imageView.setHierarchy(hierarchy);
		}

		// Added with width and height -1, which is MATCH_PARENT. The same view is returned, so
		// isViewFromObject and destroyItem match on it.
		container.addView(photo_image_layout,  -1, -1);
		return photo_image_layout;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager treat every page as changed, so notifyDataSetChanged
		// destroys and rebuilds all live pages.
		return PagerAdapter.POSITION_NONE;
	}

	/* (non-Javadoc)
	 * @see androidx.viewpager.widget.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Per-page controller listener that keeps the page's share icon, zoom view and preview URL.
	 */
	private class PagerImageLoadListener extends BaseControllerListener{
		final ImageView imageView;
		final ZoomDraweeView zoomView;
		final String previewUrl;

		PagerImageLoadListener(ImageView imageView, ZoomDraweeView zoomView, String previewUrl){
			this.imageView = imageView;
			this.zoomView = zoomView;
			this.previewUrl = previewUrl;
		}

		@Override
		public void onFailure(String id, Throwable throwable) {
			// Acts only when a preview URL exists. A bitmap returned by fetchBitmap becomes the
			// retry image, fitted to center. Any exception here is dropped, leaving the default
			// retry image.
			if(previewUrl != null) {
				Bitmap bitmap = fetchBitmap(ImagePagerAdapter.this, Uri.parse(previewUrl), false);
				if (bitmap != null) {
					if (zoomView != null) {
						try {
							BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);

							ZoomDraweeView photoView = zoomView;
							GenericDraweeHierarchy hrchy = photoView.getHierarchy();
							hrchy.setRetryImage(drawable, ScalingUtils.ScaleType.FIT_CENTER);
						} catch (Exception e) {
						}
					}
				}
			}
		}

		@Override
		public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
			// Chat images get no share action. For the others the share icon is shown, and a tap
			// fetches the URI stored in the icon's tag with share set; the returned bitmap is not
			// used here.
			if(!fromChat){
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Uri uri =  (Uri)view.getTag();
						fetchBitmap(ImagePagerAdapter.this, uri, true);
					}
				});
			}
		}

	}


	/**
	 * Result slot for fetchBitmap, reset to null on each call and returned at its end.
	 */
	Bitmap loadedBitmap = null;
	/**
	 * Requests a decoded image at high priority and permits a full network fetch. The subscriber
	 * receives the adapter and the share flag and runs on the thread that delivers the result. The
	 * data source is closed in finally, and the return value is whatever loadedBitmap holds at
	 * that point, else null.
	 */
	static Bitmap fetchBitmap(ImagePagerAdapter adapter, Uri uri, boolean share) {

		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		adapter.loadedBitmap = null;
		ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
		builder.setRequestPriority(Priority.HIGH);
		builder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
		ImageRequest imageRequest = builder.build();
		DataSource<CloseableReference<CloseableImage>> dataSource =
				imagePipeline.fetchDecodedImage(imageRequest, adapter.context);
		try {

			dataSource.subscribe(new PagerBitmapSubscriber(adapter, share), CallerThreadExecutor.getInstance());
		} finally {
			dataSource.close();
		}

		return adapter.loadedBitmap;
	}

	static void shareImage(ImagePagerAdapter adapter, Bitmap bitmap)
	{
		String bm = MediaStore.Images.Media.insertImage(adapter.context.getContentResolver(), bitmap, "Image Description", null);
		if(bm != null) {
			Uri imageUri = Uri.parse(bm);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM,imageUri);
			shareIntent.setType("image/*");
				if(BaseActivity.getBaseInstance()!=null && BaseActivity.getBaseInstance().get()!=null) {
					BaseActivity.getBaseInstance().get().isActivityPerformed = true;
				}
			adapter.context.startActivity(Intent.createChooser(shareIntent, adapter.context.getString(R.string.str_share)));
		}
	}
}
