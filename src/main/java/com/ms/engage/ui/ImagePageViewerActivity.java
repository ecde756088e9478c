/*
 * Shows full-screen images in one of two modes, chosen by the launching intent's extras. When a
 * media-gallery flag is present, a single zoomable image is loaded from the cached gallery item,
 * and its large preview is shown first at low resolution. Otherwise the activity builds a list of
 * image attachments and pages through them with ImagePagerAdapter. That list comes either from a
 * direct image URL or from a feed, comment, idea, post or task found in the static caches.
 * ImageLoadListener handles load results in the single-image mode, and fetchBitmap runs a full
 * pipeline fetch whose result comes back through the shared loadedBitmap field.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.zoomdraweeview.PhotoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImagePageViewerActivity extends EngageBaseActivity {

	/**
	 * Index of the page shown first. It is read from the "position" extra and replaced by the
	 * index in the filtered image list when an attachment ID matches. It stays 0 when the pager is
	 * built from a single image URL.
	 */
	private int currentPosition;
	/**
	 * Image attachments handed to the pager, in the order found. When copying from a cached list,
	 * only entries whose file name has an image extension are added, so indexes can differ from
	 * the source list.
	 */
	private final ArrayList attachments = new ArrayList();
	/**
	 * Weak reference to this activity, set at the start of onCreate. It serves as the adapter's
	 * context and as the pipeline caller context in fetchBitmap, so it must be set before either
	 * is used.
	 */
	protected WeakReference _instance;
	/**
	 * Set from the "fromChat" extra only in the single-URL case and passed on to the adapter.
	 */
	private boolean fromChat = false;
	public static final int DEFAULT_INDEX = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("ImagePageViewerActivity", "OnCreate() :: START ");

		super.onCreate(savedInstanceState);
		_instance  = new WeakReference<>(this);
		Bundle bundle = getIntent().getExtras();
		// Any non-null value under "fromMediaGallery" selects the single zoomable-image layout;
		// without it the pager layout below is used.
		if(bundle != null && bundle.get("fromMediaGallery") != null ){
			setContentView(R.layout.image_page_view_item);
			findViewById(R.id.image_view).setVisibility(View.GONE);
			findViewById(R.id.photo_image_view).setVisibility(View.VISIBLE);
			String mediaId = bundle.getString("mediaItemID","");
			
			// With an empty ID the layout is shown but no image request is made.
			if(!mediaId.isEmpty()){
				MediaGalleryItem attachment = Cache.mediaGalleryMasterList.get(mediaId);
				// An unknown item sets the flag, finishes the activity and returns.
				if(attachment == null){
					isActivityPerformed = true;
					finish();
					return;
				}
				TextView text = (TextView) findViewById(R.id.image_title);
				text.setText(attachment.name);

				ImageView imageView = (ImageView) findViewById(R.id.image_share);

					// Appends the mobile-viewer query flag once, choosing the separator by whether
					// a query already exists: a URL ending in img.png becomes
					// img.png?is_mobile_viewer=Y, while img.png?a=1 becomes
					// img.png?a=1&is_mobile_viewer=Y. The result is written back to the cached
					// item, so the contains check keeps later visits from adding it twice.
					if(!attachment.downloadUrl.contains("is_mobile_viewer=Y")){
						if(attachment.downloadUrl.contains("?"))
							attachment.downloadUrl += "&is_mobile_viewer=Y";
						else
							attachment.downloadUrl += "?is_mobile_viewer=Y";
					}
					// The share icon carries the final URI as its tag.
					imageView.setTag(Uri.parse(attachment.downloadUrl));

					// Drop cached copies so that a new version of the image is loaded
					if(attachment.isNewVersion){
						// Memory, disk and both file caches are cleared for the exact URI string.
						// The flag is cleared only when all four calls succeed, so a failure
						// leaves it set and the eviction is tried again on the next visit.
						try {
							Uri uri = Uri.parse(attachment.downloadUrl);
							Fresco.getImagePipeline().evictFromCache(uri);
							Fresco.getImagePipeline().evictFromDiskCache(ImageRequest.fromUri(uri));
							Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
							Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(uri.toString()));
							attachment.isNewVersion = false;
						} catch (Exception e) {
						}
					}
					PhotoDraweeView draweeView = (PhotoDraweeView) findViewById(R.id.photo_image_view);

					ImageRequest imageRequest = ImageRequest.fromUri(attachment.downloadUrl);
					final PipelineDraweeControllerBuilder controllerBuilder  = Fresco.newDraweeControllerBuilder();
					controllerBuilder.setImageRequest(imageRequest);
					// The large preview, when present, is requested as the low-resolution image
					// shown until the full image arrives; Uri.EMPTY is passed when there is none.
					controllerBuilder.setLowResImageRequest(ImageRequest.fromUri(attachment.largePreviewUrl != null ? Uri.parse(attachment.largePreviewUrl) : Uri.EMPTY));
					// The listener receives the preview URL so that a failed full load can fall
					// back to it as the retry image.
					controllerBuilder.setControllerListener(new ImageLoadListener(imageView, draweeView, attachment.largePreviewUrl));
					// With tap-to-retry, a failed load restarts on tap, and the retry image set by
					// the listener is what shows in that state.
					controllerBuilder.setTapToRetryEnabled(true);
					controllerBuilder.setAutoPlayAnimations(true);

					AbstractDraweeController controller = controllerBuilder.build();
					GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
					GenericDraweeHierarchy hierarchy = builder.build();
					// Fits the image inside the view and shows a progress bar while it loads.
					hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
					hierarchy.setProgressBarImage(new ProgressBarDrawable());

					draweeView.setController(controller);
					draweeView.setHierarchy(hierarchy);
			}
		}else {
			setContentView(R.layout.view_pager_layout);
			Log.d("ImagePageViewerActivity", "readIntentData() :: START");
			bundle = getIntent().getExtras();
			ArrayList tempArr = null;

			// A direct image URL gives a one-item list built from the URL and the optional name.
			// The other Attachment fields are empty, -1 and 0, and currentPosition stays 0.
			if (bundle != null && bundle.get("image_url") != null) {
				String attachmentName = bundle.getString("name", "");
				String imageUrl = bundle.getString("image_url");
				fromChat = bundle.getBoolean("fromChat");
				Attachment attachment = new Attachment("", "", "", attachmentName, -1, imageUrl, 0L);
				attachments.add(attachment);
			} else if (bundle != null) {
				String feedId 		= bundle.getString("feedId");
				// 1=feed, 2=comment, 3=project/task/milestone
				int type = bundle.getInt("type");
				currentPosition = bundle.getInt("position");
				String attachmentId = bundle.getString("attachmentId","");
				// The same ID is tried in the feed cache, then the idea list, then the idea
				// campaign list.
				if (type == 1) {
					Feed feed = FeedsCache.getInstance().getFeed(feedId);
					if(feed != null){
						tempArr = feed.attachments;
					} else {
						Idea idea = Cache.masterIdeaList.get(feedId);
						if(idea != null){
							tempArr = idea.attachments;
						} else {
							IdeaCampaign ideaCampaign = Cache.masterIdeaCampaignList.get(feedId);
							if(ideaCampaign != null){
								tempArr = ideaCampaign.attachments;
							}
						}
					}
				} else if (type == 2) {
					Feed feed = FeedsCache.getInstance().getFeed(feedId);
					if(feed != null){
						// Story comments are scanned in order, and the first one whose id equals
						// the "Id" extra supplies the attachments.
						if (bundle.getBoolean("fromStory")) {
							ArrayList<Comment> commentsList = Cache.masterStory.get(feedId);
							if (commentsList != null) {
								String commentId = bundle.getString("Id");
								int size = commentsList.size();
								for (int i = 0; i < size; i++) {
									Comment comment = commentsList.get(i);
									if (comment.id.equals(commentId)) {
										tempArr = comment.attachments;
										break;
									}
								}
							}
						} else {
							String commentId = bundle.getString("Id");
							// A top-level comment is tried first. If absent, the comment is looked
							// up as a child of the comment named by "commentParentID".
							Comment comment = feed.getComment(commentId);
							if(comment != null){
								tempArr = comment.attachments;
							} else {
								String parentcommentId = bundle.getString("commentParentID");
								comment = feed.getComment(parentcommentId);
								if (comment != null) {
									Comment childComment = (Comment) comment.childCommentList.getElement(commentId);
									if (childComment != null) {
										tempArr = childComment.attachments;
									}
								}
							}
						}
					}
				} else if (type == 3) {
					// Here the "Id" extra, not feedId, keys the shared attachment map.
					String attachmentFeedId = bundle.getString("Id");
					if (attachmentFeedId != null) {
						tempArr = Cache.masterAttachment.get(attachmentFeedId);
					}
				}
				// When the type lookup found nothing, feedId is tried as a post: by feed ID, by
				// post ID, then within the temporary project when one is set. Failing that, it is
				// tried as a task in the master map and then in the search list.
				if (tempArr == null && feedId != null) {
					PostPageBaseModel post =  Cache.getPostFromFeedID(feedId);
					if(post == null)
						post = Cache.getPostFromId(feedId);
					if(post == null && Cache.tempProjectID != null && !Cache.tempProjectID.isEmpty()) {
						post = Cache.getPostFromFeedID(feedId,Cache.tempProjectID);
					}
					if(post != null){
						tempArr = post.attachments;
					} else{
						AdvancedTask task = TaskCache.master.get(feedId);
						if (task == null) {
							task = (AdvancedTask) TaskCache.searchTaskList.getElement(feedId);
						}
						if(task != null){
							tempArr = task.attachments;
						}
					}
				}
				// Keeps only image files and maps the requested attachment to its index in the
				// filtered list. Example: source [a.pdf, b.png, c.jpg] with attachmentId matching
				// c.jpg gives attachments [b.png, c.jpg] and currentPosition 1. Without a match
				// the "position" extra is used as given.
				if(tempArr != null) {
					for(int i = 0; i < tempArr.size();i++) {
						Attachment attachment = (Attachment) tempArr.get(i);
						if(FileUtility.isImage(FileUtility.getExtentionOfFile(attachment.name))) {
							attachments.add(attachment);
							if(attachment.id.equalsIgnoreCase(attachmentId)) {
								currentPosition = attachments.size() - 1;
							}
						}
					}
				}
			} else {
				// Without extras the activity finishes, but execution continues and the pager
				// below is still set up with an empty list.
				isActivityPerformed = true;
				finish();
			}


			Log.d("ImagePageViewerActivity", "readIntentData() :: END");

			// The adapter receives this activity's attachments list itself, not a copy.
			ImagePagerAdapter adapter = new ImagePagerAdapter((Context) _instance.get(), attachments);
			adapter.setFromChat(fromChat);
			ViewPager pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(adapter);
			// Comes after setAdapter, because ViewPager ignores setCurrentItem while it has no
			// adapter.
			pager.setCurrentItem(currentPosition);
			pager.setPageTransformer(false, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.FLOW));
			// Gap between pages, in pixels.
			pager.setPageMargin(10);
		}
		Log.d("ImagePageViewerActivity", "OnCreate() :: END ");
	}

	/**
	 * This method is use to destroy the activity.
	 */
	@Override
	protected void onDestroy() {
		Log.d("ImagePageViewerActivity", "onDestroy() :: START");

		super.onDestroy();

		Log.d("ImagePageViewerActivity", "onDestroy() :: END");
	}

	@Override
	protected void onPause() {
		Log.d("ImagePageViewerActivity", "onPause() :: START");
		super.onPause();

		Log.d("ImagePageViewerActivity", "onPause() :: END");
	}

	@Override
	protected void onResume() {
		Log.d("ImagePageViewerActivity", "onResume() :: START");
		super.onResume();

		Log.d("ImagePageViewerActivity", "onResume() :: END");
	}

	@Override
	protected void onStart() {
		Log.d("ImagePageViewerActivity", "onStart() :: START");
		super.onStart();

		Log.d("ImagePageViewerActivity", "onStart() :: END");
	}

	@Override
	protected void onStop() {
		Log.d("ImagePageViewerActivity", "onStop() :: START");
		super.onStop();

		Log.d("ImagePageViewerActivity", "onStop() :: END");
	}

	/**
	 * Shared result slot for fetchBitmap: reset to null on each call and returned at the end, so a
	 * fetch that stores nothing here yields null.
	 */
	Bitmap loadedBitmap = null;

	/**
	 * Controller listener for the single-image mode. On failure it swaps in the preview as the
	 * retry image; on success it sizes the zoom view and enables the share icon.
	 */
	class ImageLoadListener extends BaseControllerListener{
		final ImageView imageView;
		final PhotoDraweeView photoView;
		final String url;
		final ImagePageViewerActivity outer = ImagePageViewerActivity.this;

		ImageLoadListener(ImageView imageView, PhotoDraweeView photoView, String url){
			this.imageView = imageView;
			this.photoView = photoView;
			this.url = url;
		}

		@Override
		public void onFailure(String id, Throwable throwable) {
			// Acts only when a preview URL exists. The preview is fetched through fetchBitmap, and
			// a returned bitmap becomes the retry image, fitted to center. Exceptions while
			// building the drawable are dropped, leaving the default retry image.
			if(url != null) {
				Bitmap bitmap = fetchBitmap(ImagePageViewerActivity.this, Uri.parse(url), false);
				if (bitmap != null) {
					if (photoView != null) {
						try {
						BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
						GenericDraweeHierarchy hrchy = photoView.getHierarchy();
						hrchy.setRetryImage(drawable, ScalingUtils.ScaleType.FIT_CENTER);
						}catch (Exception e){
						}
					}
				}
			}
		}

		@Override
		public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
			ImageInfo info = (ImageInfo)imageInfo;
			super.onFinalImageSet(id, info, animatable);
			// A null info leaves the share icon hidden. Otherwise the zoom view gets the decoded
			// width and height so its zoom works from the real image size, and the share icon is
			// shown with its click listener.
			if(info != null){
				if(photoView != null){
					photoView.update(info.getWidth(), info.getHeight());
					imageView.setVisibility(View.VISIBLE);
					imageView.setOnClickListener(new ImagePageClickListener(this));
				}
			}
		}
	}

	/**
	 * Requests a decoded image at high priority and permits a full network fetch.
	 * CallerThreadExecutor runs the subscriber's callbacks on whichever thread delivers the
	 * result. So the return value is whatever the subscriber stored in loadedBitmap before this
	 * method returns, else null.
	 */
	static Bitmap fetchBitmap(ImagePageViewerActivity activity, Uri uri, boolean share) {

		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		activity.loadedBitmap = null;
		ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
		builder.setRequestPriority(Priority.HIGH);
		builder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
		ImageRequest imageRequest = builder.build();
		DataSource<CloseableReference<CloseableImage>> dataSource =
				imagePipeline.fetchDecodedImage(imageRequest, activity._instance.get());
		try {

			dataSource.subscribe(new BitmapShareSubscriber(activity, share), CallerThreadExecutor.getInstance());
		} finally {
			// Closed in finally, so the data source is released even when subscribe throws.
			dataSource.close();
		}

		return activity.loadedBitmap;
	}
}
