package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.RoundCornersDrawable;
import com.ms.engage.widget.TextDrawable;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Feed list adapter with three row types: 1 for a feed, 2 for the load-more footer and 3 for a
 * feed showing its comments.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter implements CacheManager {
    private static RoundCornersDrawable categoryIconDrawable;

    /**
     * get() returns null once the context has been collected, and every call that reads it here
     * passes the result on as a Context.
     */
    private SoftReference contextRef;
    private int lastPosition;
    private int avatarSize;
    private int iconSize;
    private ArrayList feeds;
    private boolean footerError;
    private boolean canLoadMore;
    private boolean isContinueReadingEnabled;
    private boolean hasFooterBadge;
    private View.OnClickListener itemClickListener;
    private Resources res;
    private TextView textView;
    private String text = "";

	private void bindFeedImage(ImageView imgCategoryIcon, SimpleDraweeView feedImage, Object obj) {
		Feed feed = (Feed) obj;

        // No category: hide both views
        if (feed.intCategory == -1) {
            imgCategoryIcon.setVisibility(View.GONE);
            feedImage.setVisibility(View.GONE);
            return;
        }

        if (feed.intCategory == 17) // Award
		{
            imgCategoryIcon.setVisibility(View.GONE);
            feedImage.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams feedImageParams = (LinearLayout.LayoutParams) feedImage.getLayoutParams();
            // Size and background are set on every bind because a recycled view may still carry
            // the tile's avatarSize and post background.
            feedImageParams.width = iconSize;
            feedImageParams.height = iconSize;
            feedImage.setLayoutParams(feedImageParams);
            feedImage.setBackgroundResource(R.color.transparentColor);

            String activityImgurl = feed.activityImgurl;
            Drawable defaultdrawable = ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.award);
            GenericDraweeHierarchy sharedHierarchy = feedImage.getHierarchy();
            // The placeholder is set before the URI so that an empty or failed load still shows
            // the award image.
            sharedHierarchy.setPlaceholderImage(defaultdrawable);
            if (activityImgurl != null) {
                try {
                    // Spaces are encoded by hand before parsing the URL. Any failure falls back to
                    // an empty URI, so the award placeholder set above stays visible.
                    feedImage.setImageURI(Uri.parse(activityImgurl.replaceAll(" ", "%20")));
                } catch (Throwable e) {
                    feedImage.setImageURI(Uri.EMPTY);
                    Log.d("NewFeedListAdapter", "Exception trying to fetch image", e);
                }
            } else  {
                feedImage.setImageURI(Uri.EMPTY);
            }
            // Award images do not open the feed, and clearing the listener drops one left by a
            // recycled row.
            feedImage.setOnClickListener(null);

        } else if (Utility.isTileImageAvailable(feed)) {

            // Show the category icon until the acknowledgement is given
            if (feed.isAckRequired && !feed.isAcknowledge) {
                feedImage.setVisibility(View.GONE);
                setCategoryIcon(imgCategoryIcon, feed);
            } else {
                imgCategoryIcon.setVisibility(View.GONE);
                feedImage.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams feedImageParams = (LinearLayout.LayoutParams) feedImage.getLayoutParams();
                feedImageParams.width = avatarSize;
                feedImageParams.height = avatarSize;
                feedImage.setLayoutParams(feedImageParams);
                feedImage.setBackgroundResource(R.color.post_bg_color);
                GenericDraweeHierarchy sharedHierarchy = feedImage.getHierarchy();
                sharedHierarchy.setPlaceholderImage(R.drawable.place_holder_blank_bg);

                if (feed.tileUrl != null)   //render thumbnail
                {
                    DraweeController dc1 = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setTapToRetryEnabled(true).setRetainImageOnFailure(true).setImageRequest(ImageRequest.fromUri(feed.tileUrl.replaceAll(" ", "%20"))).build();
                    feedImage.setController(dc1);
                } else {
                    feedImage.setImageURI(Uri.EMPTY);
                }
                // The shared click listener finds the feed through this tag, so the tag must be
                // set with the listener.
                feedImage.setOnClickListener(itemClickListener);
                feedImage.setTag(feed);
            }

        // Text icon built from the feed's icon and color code
        } else if (feed.intCategory == 16) {
            feedImage.setVisibility(View.GONE);

            String ppreason = feed.subCategory;
            // The comparison ignores case, so both "R" and "r" hide the icon.
            if (ppreason != null && ppreason.equalsIgnoreCase("R")) {
                imgCategoryIcon.setVisibility(View.GONE);
            } else {
                imgCategoryIcon.setVisibility(View.VISIBLE);

                // An empty colorCode falls back to the theme color. A non-empty value must be a
                // color string Color.parseColor accepts, or it throws.
                Drawable drawable = TextDrawable.createDrawable((Context) contextRef.get(), feed.icon_url == null ? "" : feed.icon_url, 85.0, feed.colorCode != null && !feed.colorCode.isEmpty() ? Color.parseColor(feed.colorCode) : res.getColor(R.color.theme_color), 150, Color.parseColor("#FFFFFF"), 2, true);

                imgCategoryIcon.setImageDrawable(drawable);
            }
        } else {
            feedImage.setVisibility(View.GONE);
            setCategoryIcon(imgCategoryIcon, feed);
        }
    }

    private void bindUserAvatar(SimpleDraweeView senderProfileDraweeView, EngageUser user) {
        // Circle rounding applies only when the shape setting is 2 and the hierarchy already has
        // rounding params. Otherwise the existing rounding is kept.
        if (Utility.getPhotoShape((Context) contextRef.get()) == 2) {
            RoundingParams roundingParams = ((GenericDraweeHierarchy) senderProfileDraweeView.getHierarchy()).getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                ((GenericDraweeHierarchy) senderProfileDraweeView.getHierarchy()).setRoundingParams(roundingParams);
            }
        }

        ((GenericDraweeHierarchy) senderProfileDraweeView.getHierarchy()).setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), user));

        // Load the user's photo unless it is the default one
        if (!user.hasDefaultPhoto) {
            String smallUrl = user.imageUrl;
            if (smallUrl != null) {
                senderProfileDraweeView.setImageURI(smallUrl.replaceAll(" ", "%20"));
            } else {
                senderProfileDraweeView.setImageURI(Uri.EMPTY);
            }
        } else {
            //clearing old recycled views
            senderProfileDraweeView.setImageURI(Uri.EMPTY);
        }
    }

    private void bindFeedText(SimpleDraweeView feedTextImage, TextView feedTextView, TextView messageDescTxtView, Feed feed, View view, int category)
	{
        // Reset on every bind because the continue-reading branch hides this view on recycled
        // rows.
        feedTextView.setVisibility(View.VISIBLE);

        String tobeDisplayed;

        // A translation is used only when it is switched on and non-empty. Otherwise the full
        // message is shown.
        if(feed.isShowingTranslatedlText && feed.feedTranslatedText!=null && !feed.feedTranslatedText.isEmpty())
        {
            tobeDisplayed = feed.feedTranslatedText;
        }else {
            tobeDisplayed = feed.fullFeedMessage;
        }

        // Both intermediate and final images resize the view to the image's aspect ratio. A failed
        // load shows the default post background instead.
        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                feedTextImage.setActualImageResource(R.drawable.post_default_bg);
            }

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                Log.i("DraweeUpdate", "Image is fully loaded!");
                FeedsListRecyclerAdapter.applyImageAspectRatio(FeedsListRecyclerAdapter.this, feedTextImage, imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                super.onIntermediateImageSet(id,imageInfo);
                FeedsListRecyclerAdapter.applyImageAspectRatio(FeedsListRecyclerAdapter.this, feedTextImage, imageInfo);
            }
        };

        String fstyl = feed.iconProperties;
        if (fstyl != null && !fstyl.isEmpty()) {
                messageDescTxtView.setVisibility(View.GONE);
                feedTextImage.setVisibility(View.GONE);
                TextView feedTextAwsomeView = view.findViewById(R.id.post_text_awsome_view);
                feedTextAwsomeView.setVisibility(View.VISIBLE);

            try {
                // iconProperties is read as "type:background:text color". Parts after the third
                // are ignored. Fewer parts or a bad color throws and lands in the catch, which
                // leaves the view visible without the new styling.
                String[] stArr = feed.iconProperties.split(":");
                String ftype = stArr[0];
                String fbgcolor = stArr[1];
                String ftcolor = stArr[2];
                feedTextAwsomeView.setBackgroundColor(Color.parseColor(fbgcolor));
                feedTextAwsomeView.setTextColor(Color.parseColor(ftcolor));
                Typeface tf = TextDrawable.getFont((Context) contextRef.get(), ftype);
                feedTextAwsomeView.setTypeface(tf);
                feedTextAwsomeView.setText(Utility.getStringResourceByName((Context) contextRef.get(), ftype));
            } catch (Exception e) {
            }
        } else {
            view.findViewById(R.id.post_text_awsome_view).setVisibility(View.GONE);

            String tileUrl = feed.tileUrl;
            // With continue reading on, only non-default posts that carry an image load the tile
            if (tileUrl != null && !tileUrl.isEmpty()
                    && (!isContinueReadingEnabled
                        || (!Utility.isDefaultPostUrl(feed.tileUrl) && feed.imgUrl != null && !feed.imgUrl.isEmpty()))) {
                DraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                        .setTapToRetryEnabled(true)
                        .setRetainImageOnFailure(true)
                        .setControllerListener(controllerListener).setImageRequest(ImageRequest.fromUri(feed.tileUrl.replaceAll(" ", "%20"))).build();
                feedTextImage.setController(controller);
                messageDescTxtView.setVisibility(View.GONE);
                feedTextImage.setVisibility(View.VISIBLE);
            } else {
                // No image: show the text in the background area when continue reading is on
                if (isContinueReadingEnabled) // Show message text in Background
				{
                    messageDescTxtView.setVisibility(View.VISIBLE);
                    feedTextImage.setVisibility(View.GONE);
                    String feedText = KUtility.INSTANCE.fromHtml(tobeDisplayed).toString();
                    messageDescTxtView.setText(feedText);
                    // The background color is picked from the first character, lowercased, so
                    // texts starting with the same letter share a color.
                    messageDescTxtView.setBackgroundColor(Color.parseColor(Utility.getPostColorOfChar(feedText.toLowerCase().charAt(0))));
                    messageDescTxtView.setTextColor(ContextCompat.getColor((Context) contextRef.get(), R.color.white));

                    feedTextView.setVisibility(View.GONE);
                } else
                {
                    messageDescTxtView.setVisibility(View.GONE);
                    feedTextImage.setVisibility(View.VISIBLE);
                }
                // Clears any image a recycled row still holds from an earlier feed.
                feedTextImage.setImageURI(Uri.EMPTY);
            }
        }

	    feedTextImage.setOnClickListener(itemClickListener);
        feedTextImage.setTag(feed);

        feedTextView.setText(KUtility.INSTANCE.fromHtml(tobeDisplayed));
        LinearLayout layout = view.findViewById(R.id.post_translation_layout);
        bindTranslation(feed, layout, category);
    }

    private void bindSenderAvatars(
            SimpleDraweeView senderProfileDraweeView,
            Object obj,
            Comment comment,
            SimpleDraweeView waterMarkProfileDraweeView) {

        Feed feed = (Feed) obj;
        // With no comment the feed's own sender is shown. With a comment the commenter is shown,
        // and fromUserId keeps the feed's sender id.
        String userId, senderName, senderImg, fromUserId = "";
        if (comment == null) {
            userId = feed.fromUserId;
            senderName = feed.name;
            senderImg = feed.imgUrl;
        } else {
            userId = comment.fromUserId;
            senderName = comment.senderName;
            senderImg = comment.senderImgURL;
            fromUserId = feed.fromUserId;
        }

        if (senderProfileDraweeView != null) {
            PressEffectHelper.attach(senderProfileDraweeView);
            senderProfileDraweeView.setOnClickListener( new MultiClickListener( FeedsListRecyclerAdapter.this, userId, feed,  1));
            EngageUser user = MAColleaguesCache.getColleague(userId);
            if (user == null) {
                user = new EngageUser(userId, senderName);
                user.presence = 1;
                user.presenceStr = "";
                user.userType = "";
                user.imageUrl = senderImg;
                user.profileImage = null;
                // An unknown sender is added to the master cache as a stub so later lookups find
                // it. hasDefaultPhoto is set on the same object afterwards, so the cached entry
                // carries it too.
                MAColleaguesCache.addColleaguetoMasterAll(user);
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
            }

            senderProfileDraweeView.setVisibility(View.VISIBLE);

            if (Utility.getPhotoShape((Context) contextRef.get()) == 2) {
                RoundingParams roundingParams = ((GenericDraweeHierarchy) senderProfileDraweeView.getHierarchy()).getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    ((GenericDraweeHierarchy) senderProfileDraweeView.getHierarchy()).setRoundingParams(roundingParams);
                }
            }

            // Category 18 builds the placeholder from the sender name alone rather than from the
            // user object.
            if (feed.intCategory == 18) {
                ((GenericDraweeHierarchy) senderProfileDraweeView.getHierarchy()).setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName((Context) contextRef.get(), senderName));
            } else {
                ((GenericDraweeHierarchy) senderProfileDraweeView.getHierarchy()).setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), user));
            }

            // Load the sender's photo unless it is the default one
            if (!user.hasDefaultPhoto) {
                // The image comes from the feed or comment URL, not the cached user's imageUrl,
                // while hasDefaultPhoto is read from the cached user.
                if (senderImg != null) {
                    senderProfileDraweeView.setImageURI(senderImg.replaceAll(" ", "%20"));
                } else {
                    senderProfileDraweeView.setImageURI(Uri.EMPTY);
                }

            } else {
                //clearing old recycled views
                senderProfileDraweeView.setImageURI(Uri.EMPTY);
            }
        }

        // Watermark avatar always shows the feed's sender
        if (waterMarkProfileDraweeView != null) {
            userId = feed.fromUserId;
            senderName = feed.name;
            senderImg = feed.imgUrl;
            PressEffectHelper.attach(waterMarkProfileDraweeView);
            // Gets fromUserId, which is set only when a comment is given, while the id used for
            // the avatar lookup below is always the feed's sender.
            waterMarkProfileDraweeView.setOnClickListener(new MultiActionViewClickListener(FeedsListRecyclerAdapter.this, fromUserId, feed, 1));
            EngageUser user = MAColleaguesCache.getColleague(userId);
            if (user == null) {
                user = new EngageUser(userId, senderName);
                user.presence = 1;
                user.presenceStr = "";
                user.userType = "";
                user.imageUrl = senderImg;
                user.profileImage = null;
                MAColleaguesCache.addColleaguetoMasterAll(user);
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
            }
            waterMarkProfileDraweeView.setVisibility(View.VISIBLE);
            if (Utility.getPhotoShape((Context) contextRef.get()) == 2) {
                RoundingParams roundingParams = ((GenericDraweeHierarchy) waterMarkProfileDraweeView.getHierarchy()).getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    ((GenericDraweeHierarchy) waterMarkProfileDraweeView.getHierarchy()).setRoundingParams(roundingParams);
                }
            }

            if (feed.intCategory == 18) {
                ((GenericDraweeHierarchy) waterMarkProfileDraweeView.getHierarchy()).setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName((Context) contextRef.get(), senderName));
            } else {
                ((GenericDraweeHierarchy) waterMarkProfileDraweeView.getHierarchy()).setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), user));
            }

            // Load the sender's photo unless it is the default one
            if (!user.hasDefaultPhoto) {
                if (senderImg != null) {
                    waterMarkProfileDraweeView.setImageURI(senderImg.replaceAll(" ", "%20"));
                } else {
                    waterMarkProfileDraweeView.setImageURI(Uri.EMPTY);
                }
            } else {
                waterMarkProfileDraweeView.setImageURI(Uri.EMPTY);
            }
        }

    }   
	
	/**
	 * The position must be below feeds.size(), because the footer row has no feed behind it.
	 */
	public Feed getItemByPosition(int position) {
		return (Feed) feeds.get(position);
	}

	@Override
	public int getItemCount() {
		if (canLoadMore) { // one extra row for the footer view
			if (feeds != null) {
				return feeds.size() + 1;
			}
		} else {
			return feeds != null ? feeds.size() : 0;
		}
		// Reached only when canLoadMore is set and feeds is null, so the list shows the footer row
		// alone.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		super.getItemViewType(position);

		if (canLoadMore) {
			if (feeds.size() == position) {
				// The footer sits one past the last feed. With 10 feeds and canLoadMore set,
				// getItemCount is 11 and position 10 gets type 2.
				return 2;
			}
		}
		Feed feed = (Feed) getItem(position);

		if (feed != null) {
			if (feed.viewProperty.showCommentView) { // Comment View
				Vector<Comment> comments = feed.comments;
				if (comments != null && !comments.isEmpty()) {
					// Type 3 needs both the comment-view flag and at least one comment. An empty
					// or null comment list falls back to the plain type 1 row.
					return 3;
				}
			}
		}
		return 1;
	}

	@NonNull
	@Override
	public Object getKeyForOrder(int order) {
		return order;
	}

	@Nullable
	@Override
	public Integer getOrderForKey(@NonNull Object key) {
		// Keys are the order values themselves, so the two methods round-trip. Any non-Integer key
		// has no order.
		return key instanceof Integer ? ((Integer) key) : null;
	}
		
	/**
	 * Linear scan that returns the first matching index, or -1 when no feed matches. Each id
	 * checked before a match is dereferenced, so it must be non-null.
	 */
	public int getPositionByID(String feedID) {
		for (int i = 0; i < feeds.size(); i++) {
			if (((Feed) feeds.get(i)).id.equals(feedID)) {
				return i;
			}
		}
		return -1;
	}

}
