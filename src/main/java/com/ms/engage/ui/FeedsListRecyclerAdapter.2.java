package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter implements CacheManager
{
	/**
	 * The context is held softly and is read with get() each time it is needed.
	 */
	private SoftReference contextRef;
	private ArrayList feeds;
	private int iconSize;
	private TextView emptyTextView;
	private Resources resources;
    private String continueReadingText = "";
	private boolean footerError;
	private boolean hasFooterBadge;
	private int lastPosition;
	private boolean isContinueReadingEnabled;

	/**
	 * Cuts a feed message to its line limit and adds continueReadingText. When comment is
	 * non-null, the feed's shown comment is cut instead. This runs at once if the view already has
	 * a layout, otherwise after layout.
	 */
	private void applyMessageTruncation(final TextView message_view,final int position,Comment comment)
	{
		message_view.setTag(position);
		Layout layout = message_view.getLayout();
		if(comment != null)
		{
			if(layout == null )
			{
				// The tag was set to position just above, so this holds only for position 0. That
				// view is remembered so the deferred pass below works on the most recently bound
				// row-0 view.
				if(((Integer)message_view.getTag()) == 0)
				{
					emptyTextView = message_view;
				}
				// The view has no layout until it is measured, so truncation waits for a posted
				// pass that runs after layout.
				message_view.post(() ->
				{
					TextView message_view1 = message_view;
					if(position == 0)
					{
						message_view1 = emptyTextView;
					}
					// The list may have shrunk by the time the posted pass runs, so the position
					// is checked again before reading from feeds.
					if(feeds.size() > 0 && feeds.size() > position)
					{
						Feed f = (Feed)feeds.get(position);
						if(f.comments.size() > 0)
						{
							Comment cmt;
							// With "NTO" order the first comment in the list is shown; with any
							// other order the last one is.
							if(Engage.commentsOrder.equalsIgnoreCase("NTO"))
							{
								cmt = (Comment) f.comments.get(0);
							}
							else
							{
								cmt = (Comment) f.comments.get(f.comments.size() - 1);
							}
							Layout layout1 = message_view1.getLayout();
							final int maxLineCount = f.viewProperty.maxLineCountToShow;
							message_view1.setMaxLines(maxLineCount);
							if(layout1 != null && layout1.getLineCount() >= maxLineCount)
							{
								// lineEnd is the character offset just past the last visible line.
								// With maxLineCount 3 and the third line ending at offset 120, a
								// 300-character message becomes its first 120 characters, then "
								// ", then continueReadingText.
								int lastLineShowing = maxLineCount - 1;
								int lineEnd = layout1.getLineEnd(lastLineShowing);
								String fulMesg = message_view1.getText().toString();
								int subStrLength = fulMesg.length();
								if(cmt.fullMessage.length() > lineEnd)
								{
									final String concatValue;
									// When the last visible line ends past the length of the text
									// now in the view, 20 fewer characters are kept before the
									// continue text is added.
									if(lineEnd > subStrLength)
										concatValue = cmt.fullMessage.substring(0, lineEnd - 20)+" "+continueReadingText;
									else
										concatValue = cmt.fullMessage.substring(0,lineEnd)+" "+continueReadingText;
									// The truncated text replaces the full message with links left
									// non-clickable. linkifyAndBoldContinue runs afterwards on
									// every path.
									message_view1.setText(KUtility.INSTANCE.fromHtml(concatValue), TextView.BufferType.SPANNABLE);
									message_view1.setLinksClickable(false);
								}
							}
							linkifyAndBoldContinue(message_view1,cmt.isContainsHashTag);
						}
					}
				});
			}
			else
			{
				Feed f = (Feed)feeds.get(position);
				if(f.comments.size() > 0)
				{
					Comment cmt;
					if(Engage.commentsOrder.equalsIgnoreCase("NTO"))
					{
						cmt = (Comment) f.comments.get(0);
					}
					else
					{
						cmt = (Comment) f.comments.get(f.comments.size() - 1);
					}
					// This follows the deferred pass, but the line limit comes from the comment's
					// own view property rather than the feed's.
					final int newMaxLineCount = cmt.viewProperty.maxLineCountToShow;
					message_view.setMaxLines(newMaxLineCount);
					if(layout.getLineCount() >= newMaxLineCount)
					{
						final int lastLineShowing = newMaxLineCount - 1;
						int lineEnd = layout.getLineEnd(lastLineShowing);
						String fulMesg = message_view.getText().toString();
						int subStrLength = fulMesg.length();
						if(cmt.fullMessage.length() > lineEnd)
						{
							final String concatValue;
							if(lineEnd > subStrLength)
							{
								concatValue = cmt.fullMessage.substring(0, lineEnd - 20)+" "+continueReadingText;
							}
							else
								concatValue = cmt.fullMessage.substring(0, lineEnd)+" "+continueReadingText;
							message_view.setText(KUtility.INSTANCE.fromHtml(concatValue), TextView.BufferType.SPANNABLE);
							message_view.setLinksClickable(false);
						}
					}
					linkifyAndBoldContinue(message_view, cmt.isContainsHashTag);
				}
			}
		}
		else
		{
			Feed feed = (Feed)feeds.get(position);
			if(layout != null )
			{
				final int maxLineCount = layout.getLineCount();
				int maxLine =feed.viewProperty.maxLineCountToShow;
				// A feed with comments is capped at 5 lines. Without comments the feed's own limit
				// applies.
				if(feed.comments.isEmpty())
				{
					message_view.setMaxLines(feed.viewProperty.maxLineCountToShow);
				}
				else
				{
					message_view.setMaxLines(5);
					maxLine = 5;
				}
				if(maxLineCount >= maxLine)
				{
					final int lastLineShowing = maxLine - 1;
					int lineEnd = layout.getLineEnd(lastLineShowing);
					String fulMesg = message_view.getText().toString();
					int subStrLength = fulMesg.length();
					if(feed.fullFeedMessage.length() > lineEnd)
					{
						final String concatValue;
						if(lineEnd > subStrLength)
							concatValue = feed.fullFeedMessage.substring(0, lineEnd - 20)+" "+continueReadingText;
						else
							concatValue = feed.fullFeedMessage.substring(0, lineEnd)+" "+continueReadingText;
						message_view.setText(KUtility.INSTANCE.fromHtml(concatValue), TextView.BufferType.SPANNABLE);
						message_view.setLinksClickable(false);
					}
				}
				linkifyAndBoldContinue(message_view, feed.isHashTag);
			}
			else
			{
				if(((Integer)message_view.getTag()) == 0)
				{
					emptyTextView = message_view;
				}
				message_view.post(() ->
				{
					TextView message_view1 = message_view;
					if(position == 0)
					{
						message_view1 = emptyTextView;
					}
					if(feeds.size() > 0 && feeds.size() > position)
					{
						Feed currentFeed = (Feed)feeds.get(position);
						Layout layout1 = message_view1.getLayout();
						int maxLine =currentFeed.viewProperty.maxLineCountToShow;
						// The 5-line cap is decided from the feed captured at bind time. The text
						// and the limit otherwise come from the feed read again at this position.
						if(feed.comments.isEmpty())
						{
							message_view1.setMaxLines(feed.viewProperty.maxLineCountToShow);
						}
						else
						{
							message_view1.setMaxLines(5);
							maxLine = 5;
						}
						if(layout1 != null && layout1.getLineCount() >= maxLine)
						{
							final int lastLineShowingPos = maxLine - 1;
							int lineEnd = layout1.getLineEnd(lastLineShowingPos);
							String fulMesg = message_view1.getText().toString();
							int subStrLength = fulMesg.length();
							if(currentFeed.fullFeedMessage.length() > lineEnd)
							{
								final String concatValue;
								if(lineEnd > subStrLength)
									concatValue = currentFeed.fullFeedMessage.substring(0, lineEnd - 20)+" "+continueReadingText;
								else
									concatValue = currentFeed.fullFeedMessage.substring(0,lineEnd)+" "+continueReadingText;
								message_view1.setText(KUtility.INSTANCE.fromHtml(concatValue), TextView.BufferType.SPANNABLE);
								message_view1.setLinksClickable(false);
							}
						}
						linkifyAndBoldContinue(message_view1, currentFeed.isHashTag);
					}
				});
			}
		}
	}

	/**
	 * Fills the award card: core values, preview image, description and points, a single
	 * recipient's avatar, and story users for automation feeds.
	 */
	private void bindAwardLayout(LinearLayout mLayout, Feed feed)
	{
		mLayout.setVisibility(View.VISIBLE);

		SimpleDraweeView previewImage = (SimpleDraweeView) mLayout.findViewById(R.id.award_preview_image);

		if(feed.recFeedCoreValues != null && !feed.recFeedCoreValues.isEmpty())
		{
			mLayout.findViewById(R.id.core_values_layout).setVisibility(View.VISIBLE);
			FlowLayout core_values_flow_layout = mLayout.findViewById(R.id.core_values_flow_layout);

			UiUtility.showCoreValues(feed.recFeedCoreValues, core_values_flow_layout, true, false, null);
		}
		else
			mLayout.findViewById(R.id.core_values_layout).setVisibility(View.GONE);

		// Create a ControllerListener that adjusts the preview image once it is set
		ControllerListener<ImageInfo> controllerListener =
				new BaseControllerListener<ImageInfo>() {
					@Override
					public void onFinalImageSet(
							String id,
							ImageInfo imageInfo,
							Animatable anim) {

						ImageInfo imgInfo = imageInfo;
						Log.i("AwardDraweeUpdate", "Image is fully loaded!");
						applyImageAspectRatio(FeedsListRecyclerAdapter.this,previewImage, imgInfo);
					}
					// Intermediate images also resize the preview, so a progressive load has the
					// right aspect ratio before the final image arrives.
					@Override
					public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
						super.onIntermediateImageSet(id, imageInfo);
						applyImageAspectRatio(FeedsListRecyclerAdapter.this,previewImage, imageInfo);
					}
				};

		// Passing the old controller lets Fresco reuse it when a recycled row gets a new image.
		AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
				.setImageRequest(ImageRequest.fromUri(feed.activityImgurl))
				.setOldController(previewImage.getController())
				.setAutoPlayAnimations(true)
				.setControllerListener(controllerListener)
				.build();

		if(draweeController != null)
			previewImage.setController(draweeController);
		// pollLable2 decides whether the description block shows. The title view is hidden on both
		// paths, though it still receives the text here.
		if(feed.pollLable2 != null && !feed.pollLable2.isEmpty())
		{
			mLayout.findViewById(R.id.award_title_view).setVisibility(View.GONE);
			mLayout.findViewById(R.id.award_desc_text_view).setVisibility(View.VISIBLE);
			((TextView) mLayout.findViewById(R.id.award_title_view)).setText(feed.pollLable2);
			mLayout.findViewById(R.id.points_layout).setVisibility(View.GONE);
			if (Utility.shouldShowRewardPoints((Context) contextRef.get(), feed)) {

				mLayout.findViewById(R.id.reward_points_layout).setVisibility(View.VISIBLE);
				String mPoint = String.format(((Context) contextRef.get()).getString(R.string.str_reward_point_fromated), feed.rewardPoints);
				((TextView) mLayout.findViewById(R.id.reward_points)).setText(mPoint);
			} else {
				mLayout.findViewById(R.id.reward_points_layout).setVisibility(View.GONE);
			}
			// Check if Gamification Points are shown
			if(Constants.showGamificationPoints){
				if(feed.gamificationPoints != null && !feed.gamificationPoints.isEmpty() ){
					mLayout.findViewById(R.id.points_layout).setVisibility(View.VISIBLE);
					((TextView) mLayout.findViewById(R.id.points)).setText(((Context)contextRef.get()).getString(R.string.str_gamification_point_fromated, feed.gamificationPoints));
				}else{
					mLayout.findViewById(R.id.points_layout).setVisibility(View.GONE);
				}
			}else{
				mLayout.findViewById(R.id.points_layout).setVisibility(View.GONE);
			}
			SpannableString wordtoSpan = new SpannableString(KUtility.INSTANCE.fromHtml("<b>"+feed.pollLable1+"</b><br>"+feed.strippedDesc));
			// The size span covers the first pollLable1.length() characters. That matches the bold
			// label only when the label renders at its own length, with no HTML entities or tags.
			wordtoSpan.setSpan(new RelativeSizeSpan(1.1f), 0, (feed.pollLable1).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) mLayout.findViewById(R.id.award_desc_text_view)).setText(wordtoSpan);
		}
		else
		{
			mLayout.findViewById(R.id.award_title_view).setVisibility(View.GONE);
			mLayout.findViewById(R.id.award_desc_text_view).setVisibility(View.GONE);
		}

		// The recipient avatar is shown only for an app message sent to exactly one user.
		if(feed instanceof AppMessage && ((AppMessage)feed).toUsers.size() == 1)
		{
			mLayout.findViewById(R.id.to_awardee_img_view).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.to_awardee_img).setVisibility(View.VISIBLE);
			bindUserAvatar((SimpleDraweeView)mLayout.findViewById(R.id.to_awardee_img),(EngageUser) ((AppMessage)feed).toUsers.get(0));
		}
		else
		{
			mLayout.findViewById(R.id.to_awardee_img).setVisibility(View.GONE);
			mLayout.findViewById(R.id.to_awardee_img_view).setVisibility(View.GONE);
		}

		if(feed.isAutomationFeed && feed.hasStories && feed instanceof AppMessage)
		{
			mLayout.findViewById(R.id.story_info_layout).setVisibility(View.VISIBLE);
			ArrayList<String> userNameList = new ArrayList<>();
			((LinearLayout) mLayout.findViewById(R.id.user_story_img_layout)).removeAllViews();
			mLayout.findViewById(R.id.user_story_img_layout).setVisibility(View.VISIBLE);
			for (EngageUser user : (ArrayList<EngageUser>) ((AppMessage)feed).storyUsersList)
			{
				// Inflating with attachToRoot false gives the view the parent's layout params. The
				// view is added explicitly below.
				SimpleDraweeView draweeView = (SimpleDraweeView) LayoutInflater.from((Context) contextRef.get())
						.inflate(R.layout.simple_drawee_view_layout, (ViewGroup) mLayout.findViewById(R.id.user_story_img_layout), false);
				bindUserAvatar(draweeView,user);
				((LinearLayout) mLayout.findViewById(R.id.user_story_img_layout)).addView(draweeView);
				userNameList.add("<b>" + user.name + "</b>"); // Collect the formatted names
			}

			if(!userNameList.isEmpty()){ // Ensure there are users
				String formattedUserNames = TextUtils.join(", ", userNameList); // Join all names with ", "
				String infoText;
				if (feed.remaining_audience_count != null && !feed.remaining_audience_count.isEmpty()) {
					// Check if there is exactly one more user
					if (feed.remaining_audience_count.equals("1")) {
						infoText = String.format((((Context) contextRef.get()).getString(R.string.str_story_user_formatted)), formattedUserNames, feed.remaining_audience_count);
					} else {
						infoText = String.format((((Context) contextRef.get()).getString(R.string.str_story_users_formatted)), formattedUserNames, feed.remaining_audience_count);
					}
				} else {
					infoText = String.format((((Context) contextRef.get()).getString(R.string.str_posted_to_celebrate)), formattedUserNames);
				}
				((TextView) mLayout.findViewById(R.id.user_story_text)).setText(KUtility.INSTANCE.fromHtml(infoText));
			}
			mLayout.findViewById(R.id.view_user_stories).setOnClickListener(new ShareUsersClickListener(this, feed, 1));
		}
		else
			mLayout.findViewById(R.id.story_info_layout).setVisibility(View.GONE);
	}

	/**
	 * Replaces the contents of mLayout with one key/value row per map entry.
	 */
	private void populateIntegrationItems(LinkedHashMap mDataItemsHashmap, LinearLayout mLayout, boolean isTag)
	{
		// The container is reused across binds, so old rows are removed first. The map is then
		// rendered in its insertion order.
		mLayout.removeAllViews();
		int i = 0;

		for (Map.Entry mapElement : (Set<Map.Entry>) mDataItemsHashmap.entrySet()) {
			i = i + 1;

			View hashMapLayout = LayoutInflater.from((Context)contextRef.get()).inflate(R.layout.integration_feed_item, null);

			TextView int_feed_item_key = (TextView) hashMapLayout.findViewById(R.id.int_feed_key);
			int_feed_item_key.setMaxLines(2);
			int_feed_item_key.setEllipsize(TextUtils.TruncateAt.END);
			int_feed_item_key.setText(KUtility.INSTANCE.fromHtml(mapElement.getKey().toString()));

			TextView int_feed_item_value = (TextView) hashMapLayout.findViewById(R.id.int_feed_value);
			int_feed_item_value.setMaxLines(2);
			int_feed_item_value.setEllipsize(TextUtils.TruncateAt.END);

			// Below API N, tag values go through the rich-text library's Html parser with
			// AreTagHandler. Other values, and newer versions, use KUtility.fromHtml.
			if (isTag && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				Html.sContext = ((Context) contextRef.get());
				AreTagHandler tagHandler = new AreTagHandler();
				int_feed_item_value.setText(Html.noTrailingwhiteLines(Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(mapElement.getValue().toString()), 1, null, tagHandler), 15)));
			} else {
				int_feed_item_value.setText(Utility.linkifyHtml(KUtility.INSTANCE.fromHtml(mapElement.getValue().toString()), 15));
			}
			int_feed_item_value.setMovementMethod(LinkMovementMethod.getInstance());
			// Each row gets a 1-based id in iteration order.
			hashMapLayout.setId(i);

			//handle automation mention
			KUtility.INSTANCE.handTrackerMention(mapElement, int_feed_item_value, (Context) contextRef.get());

			mLayout.addView(hashMapLayout);
		}
	}

	private void setHtmlText(TextView textView, String text)
	{
		textView.setText(KUtility.INSTANCE.fromHtml(text));
		textView.setLinksClickable(true);
	}

	/**
	 * isHtml chooses between HTML rendered with links disabled and plain text with clickable
	 * links.
	 */
	private void setMessageText(TextView normsgTextView,String str,boolean isHtml)
	{
		if(isHtml)
		{
			// Messages linking to sender, recipient or project pages keep their link text but lose
			// every anchor. Each opening "<a href...>" tag and every "</a>" is removed.
			if((str.contains("senderId/") || str.contains("recipientId/") || str.contains("projectId/")))
			{
				String ms = str;
				int end = 0;
				int index = ms.indexOf("<a href");
				while (index != -1) {
					end = ms.indexOf(">", index)+1;
					try
					{
						// replace removes every occurrence of that exact opening tag at once. The
						// search then restarts from the start of the shortened string.
						ms = ms.replace(ms.substring(index, end), "");
						ms = ms.replace("</a>", "");
						index = ms.indexOf("<a href");
					}catch (Exception e){}
				}
				normsgTextView.setText(KUtility.INSTANCE.fromHtml(ms));
				normsgTextView.setLinksClickable(false);
			}
			else
			{
				normsgTextView.setText(KUtility.INSTANCE.fromHtml(str));
				normsgTextView.setLinksClickable(false);
			}
		}
		else
		{
			// Plain text keeps clickable links through LinkMovementMethod, with underlines
			// removed.
			normsgTextView.setText(UiUtility.removeUnderlines(str));
			normsgTextView.setLinksClickable(true);
			normsgTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
