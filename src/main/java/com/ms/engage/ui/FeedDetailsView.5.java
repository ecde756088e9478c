package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Colors;
import com.ms.engage.Drawables;
import com.ms.engage.Engage;
import com.ms.engage.Layouts;
import com.ms.engage.ResourceIds;
import com.ms.engage.Strings;
import com.ms.engage.callback.PushNotificationListener;
import com.ms.engage.callback.ResponseCallback;
import com.ms.engage.entities.CoreValue;
import com.ms.engage.model.AwardFeed;
import com.ms.engage.model.ConversationSettings;
import com.ms.engage.model.Feed;
import com.ms.engage.model.FeedComment;
import com.ms.engage.model.LikeMember;
import com.ms.engage.model.Member;
import com.ms.engage.model.MemberCache;
import com.ms.engage.model.ModuleLabels;
import com.ms.engage.model.PollFeedData;
import com.ms.engage.utils.FeatureConfig;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TextFormatter;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ActionBarHelper;
import com.ms.engage.widget.CustomWebView;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.ViewStyler;
import com.ms.engage.widget.menu.MenuItemListener;
import com.ms.engage.widget.piechart.PieChartListener;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.RecyclerItemClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity implements
        View.OnClickListener, DialogInterface.OnCancelListener, View.OnFocusChangeListener, PushNotificationListener,
        ResponseCallback, ExpandableListView.OnChildClickListener, SwipeRefreshLayout.OnRefreshListener,
        PieChartListener, RecyclerItemClickListener, MenuItemListener, ReactionView.ReactionListener {

	public abstract class ClickableColorSpan extends ForegroundColorSpan {
		public ClickableColorSpan(int color) {
			super(color);
		}

		public abstract void onClick(View view);
	}

	public class ColorLinkSpan extends ClickableColorSpan {
		public ColorLinkSpan(int color) {
			super(color);
		}

		@Override
		public void onClick(View articleView) {

		}

	}

	// Holds only the comments currently shown. It is rebuilt from scratch on every populate.
	private final Vector<FeedComment> commentList = new Vector<>();
	private boolean hasLoaded = false;
	private String feedId;
	// While this is -1 the comment list is trimmed to at most five.
	private int selectedIndex = -1;
	private Dialog dialog;
	private MentionMultiAutoCompleteTextView commentInput;
	private Button actionButton;
	private boolean isConversation;
	public Feed feed;
	public boolean canReply = false;
	private boolean canHide = false;
	private boolean hasMore = false;
	private ActionBarHelper actionBarHelper;
	private WeakReference<FeedDetailsView> activityRef;
	private FeedComment selectedComment;
	private FeedListener feedListener;
	private FeedDetailsHelper detailsHelper;
	private boolean hashtagsEnabled = false;
	Bundle extras;
	View rootView;

	private void populateVisibleFeeds(Vector<FeedComment> feedComList) {
		commentList.clear();
		// Trimming applies only when no comment is selected and the feed has at least two
		// comments; in every other case the whole given list is shown. The check reads
		// feed.comments, not the list passed in.
		if (selectedIndex == -1 && feed.comments.size() >= 2) {
			String commentOrder = Engage.commentOrder;
			if (isConversation)
				commentOrder = ConversationSettings.commentOrder;
			// At most five comments are shown: the first five for "NTO",
			// otherwise the last five.
			if (commentOrder.equalsIgnoreCase("NTO")) {
				for (int index = 0; index < feedComList.size() && index < 5; index++)
					commentList.add(feedComList.get(index));
			} else {
				int startIndex = 0;
				// With 8 comments in any order other than "NTO", startIndex is 3, so indices 3 to
				// 7 are shown; with 5 or fewer, all of them are.
				if (feedComList.size() > 5)
					startIndex = feedComList.size() - 5;
				for (int index = startIndex; index < feedComList.size(); index++)
					commentList.add(feedComList.get(index));
			}
		} else
			commentList.addAll(feedComList);
	}

	// Sets up the toolbar title, its actions and the watch control.
	private void updateToolbar() {
		// The helper is created once, on first use, and reused afterwards.
		if (actionBarHelper == null) {
			Toolbar myToolbar = findViewById(ResourceIds.headerBar);
			actionBarHelper = new ActionBarHelper(
					activityRef.get(), myToolbar);
		}

		// The helper is kept across calls, so its actions are cleared first; otherwise each
		// refresh would stack duplicate actions.
		actionBarHelper.clear();

		if (isConversation) {
			// A conversation with reply rights returns here, so it gets no watch control and no
			// more-actions entry.
			if (canReply) {
				actionBarHelper.setTitle(
						getString(Strings.str_most_recent),
						((AppCompatActivity) activityRef.get()), true);
				return;
			} else {
				actionBarHelper.setTitle(
						"", ((AppCompatActivity) activityRef
								.get()), true);
				if (feed != null) {
					// In a conversation without reply rights the feed must be a PollFeedData. Any
					// other Feed type throws ClassCastException on this cast.
					if (((PollFeedData) feed).isMuted)
						actionBarHelper
								.addAction(
										Drawables.ic_mute,
										Strings.far_fa_bell_slash,
										activityRef.get());

					findViewById(ResourceIds.feed_status_outer_layout_pin_it).setVisibility(View.VISIBLE);
					TextAwesome pinHeaderIcon = findViewById(ResourceIds.pin_icon_view);
					// Rotation 0 marks an unwatched feed and 45 a watched one; the button text
					// always matches the rotation.
					if (!feed.isWatched) {
						pinHeaderIcon.setRotation(0);
						TextView pinButton = findViewById(ResourceIds.pin_btn);
						pinButton.setText(getString(Strings.str_watch));
					} else {
						pinHeaderIcon.setRotation(45);
						TextView pinButton = findViewById(ResourceIds.pin_btn);
						pinButton.setText(getString(Strings.str_dm_unwatch_it));
					}
					findViewById(ResourceIds.feed_status_outer_layout_pin_it).setOnClickListener(this);
				}
			}
		} else {
			findViewById(ResourceIds.feed_status_outer_layout_pin_it).setVisibility(View.VISIBLE);
			TextAwesome pinHeaderIcon = findViewById(ResourceIds.pin_icon_view);
			if (feed != null && !feed.isWatched) {
				pinHeaderIcon.setRotation(0);
				TextView pinButton = findViewById(ResourceIds.pin_btn);
				pinButton.setText(getString(Strings.str_watch));
			} else {
				pinHeaderIcon.setRotation(45);
				TextView pinButton = findViewById(ResourceIds.pin_btn);
				pinButton.setText(getString(Strings.str_dm_unwatch_it));
			}
			findViewById(ResourceIds.feed_status_outer_layout_pin_it).setOnClickListener(this);
			actionBarHelper.setTitle(
					"", ((AppCompatActivity) activityRef
							.get()), true);
		}
		// The more-actions entry goes last so it sits after any mute action.
		actionBarHelper.addAction(
				Drawables.more_action, Strings.far_fa_ellipsis_v,
				activityRef.get());
	}

	/**
	 * Sends the mark-read request for the given comment and notifies the
	 * listener about the selected comment.
	 */
	private void markFeedAsRead(FeedComment feedCom) {
		// The listener gets the id of selectedComment, not of feedCom, so selectedComment must be
		// set whenever a listener is present.
		RequestUtility.markRead(feedCom, (k.a.b.a_2) activityRef.get());
		if (feedListener != null)
			feedListener.onCommentUpdated(selectedComment.id);
	}

	private void bindFeedContent(final String feedText, String feedType) {
		String content;
		// A null feed type binds nothing at all.
		if (feedType != null) {
			// Type "D" shows feed.message and ignores feedText.
			if (feedType.equals("D")) {

				if (feed.message != null && feed.message.trim().length() > 0) {
					rootView.findViewById(ResourceIds.wall_feed_layout).setVisibility(
							View.VISIBLE);
					TextView feedTextView = rootView.findViewById(ResourceIds.feed_txt);
					feedTextView.setVisibility(View.VISIBLE);
					// Hashtag links are enabled only outside conversations, and only when they are
					// on both globally and for this feed.
					Utility.setupLinks(feedTextView, (Context) activityRef.get(), false,
							true, !isConversation && hashtagsEnabled && feed.allowHashtags);
					feedTextView.setText(TextFormatter.HtmlHelper
							.fromHtml(feed.message));
				} else {
					rootView.findViewById(ResourceIds.wall_feed_layout).setVisibility(View.GONE);
				}
			} else if ((feedText != null
                    && feedText.trim().length() > 0)
					|| feedType.equals("E")
					|| feedType.equals("GR")
					|| feed.contentFormat
							.equalsIgnoreCase("HTML")) {
				TextView feedTextView = rootView.findViewById(ResourceIds.feed_txt);
				final CustomWebView feedWebview = findViewById(ResourceIds.feed_web_view);
				// Colour 0 is fully transparent, so the web view shows the layout's background.
				feedWebview.setBackgroundColor(0);
				feedWebview.setActivity(activityRef.get());
				final ProgressBar loadingIndicator = findViewById(ResourceIds.web_feed_loading_indicator);
				if (feedType.equalsIgnoreCase("QZ")
						|| feedType.equals("SU")) {
					content = "<b>" + feedText + "</b>";
					// The text view's grandparent must be a LinearLayout, or this cast throws.
					LinearLayout feedLayout = (LinearLayout) feedTextView.getParent().getParent();
					feedLayout.setBackgroundResource(Colors.white);
				} else
					content = feedText;
				rootView.findViewById(ResourceIds.wall_feed_layout).setVisibility(
						View.VISIBLE);
				final LinearLayout causeTitleView = findViewById(ResourceIds.feed_title_view);
				// For "E" or "GR" with no text and no HTML, the text area is left unfilled.
				if ((content != null && content
						.trim().length() > 0)
						|| feed.contentFormat
								.equalsIgnoreCase("HTML")) {


					if (feed.contentFormat
							.equalsIgnoreCase("HTML")) {
						feedTextView.setVisibility(View.GONE);
						// The spinner stays visible until the web view reports its page is loaded.
						// The listener then swaps the spinner for the web view.
						loadingIndicator.setVisibility(View.VISIBLE);
						feedWebview
								.setFeedWebListener((view, url) -> {
                                    loadingIndicator
                                            .setVisibility(View.GONE);
                                    feedWebview
                                            .setVisibility(View.VISIBLE);
                                });
						feedWebview.loadUrl(feed.contentUrl);

					} else {
						feedTextView.setVisibility(View.VISIBLE);
						feedWebview.setVisibility(View.GONE);
						loadingIndicator.setVisibility(View.GONE);
                        if (feed.contentFormat.equalsIgnoreCase("RICH")) {
                            d.b.a.l.a.a_2.b = activityRef.get();
                            d.b.a.o.a_2 mConfig = new d.b.a.o.a_2();
                            feedTextView.setText(d.b.a.l.a.a_2.a(Utility.addLinks(d.b.a.l.a.a_2.a(Utility.prepareHtml(content), 1, null, mConfig), 15)));
                        }
						else if (content != null)
							setFormattedText(content, feedTextView);
					}
				}
				if (feedType.equals("P")
						|| feedType.equals("G")
						|| feedType.equals("W")
						|| feedType.equals("C")
						|| feedType.equals("I")
						|| feedType.equals("S")
						|| feedType.equals("TR")
						|| feedType.equals("T")) {
					String viewPostLabel;
					// The text is capped at the feed's configured line count; the button below
					// opens the full item.
					feedTextView.setMaxLines(feed.viewConfig.maxLines);
					findViewById(ResourceIds.view_post_layout).setVisibility(View.VISIBLE);
					TextView btnViewPost = rootView.findViewById(ResourceIds.view_post_btn);

					ViewStyler.style(btnViewPost);
					btnViewPost.setOnClickListener(activityRef.get());
                    if (feedType.equals("P")) {
                        // The tap-to-view label shows only until the post has been viewed once.
                        if (feed.isTapToView && !feed.isViewed)
                            viewPostLabel = getResources().getString(Strings.tap_to_view);
                        else
                            viewPostLabel = getResources().getString(Strings.view_post);
                    }
                    else if (feedType.equals("C")) {
                        viewPostLabel = getResources().getString(Strings.view_page);
                    } else if (feedType.equals("G")) {
                        viewPostLabel = getResources().getString(Strings.view_blog);
                    } else if (feedType.equals("W")) {
                        viewPostLabel = getResources().getString(Strings.view_wiki);
                    } else if (feedType.equals("I")) {
                        viewPostLabel = getResources().getString(Strings.view_idea);
                    } else if (feedType.equals("S")) {
                        viewPostLabel = getResources().getString(Strings.view_idea_camp);
                    } else if (feedType.equals("TR")) {
                        if (feed.trackerType != null && feed.trackerType.equalsIgnoreCase("R"))
                            viewPostLabel = getResources().getString(Strings.str_view_entry);
                        else
                            viewPostLabel = getResources().getString(Strings.view_tracker);
                    } else if (feedType.equals("T")) {
                        viewPostLabel = String.format(getResources().getString(Strings.str_format_view), ModuleLabels.taskLabel);
                    }
                    else {
						findViewById(ResourceIds.view_post_layout).setVisibility(View.GONE);
						btnViewPost.setOnClickListener(null);
						viewPostLabel = null;
					}
					if (viewPostLabel != null)
						btnViewPost.setText(viewPostLabel);
				} else {
					findViewById(ResourceIds.view_post_layout).setVisibility(View.GONE);
				}
				causeTitleView.setOnClickListener(activityRef.get());
				// Award types with more data replace the plain text layout with the award preview.
				if ((feedType.equals("E") || feedType
						.equals("GR")) && hasMore) {
					rootView.findViewById(ResourceIds.wall_feed_layout).setVisibility(
							View.GONE);
					rootView.findViewById(ResourceIds.award_preview_layout)
							.setVisibility(View.VISIBLE);
					ArrayList<CoreValue> coreValues = feed.coreValues;
					if (coreValues != null
							&& !coreValues.isEmpty()) {
						rootView.findViewById(ResourceIds.core_values_layout)
								.setVisibility(View.VISIBLE);
						FlowLayout taggedCoreValues = findViewById(ResourceIds.core_values_flow_layout);
						UiUtility.addCoreValueViews(feed.coreValues, taggedCoreValues, true,
								false, null);
					}
					final SimpleDraweeView awardImage = (SimpleDraweeView) rootView
							.findViewById(ResourceIds.award_preview_image);
                    // Both intermediate and final frames are resized, so the view already fits
                    // before the full image arrives.
                    BaseControllerListener<ImageInfo> mRequestListener = new BaseControllerListener<ImageInfo>() {
						@Override
						public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
							super.onIntermediateImageSet(id, imageInfo);
							resizeGif(awardImage, imageInfo);
						}

						@Override
						public void onFinalImageSet(String id, ImageInfo imageInfo,
								Animatable anim) {
							Log.i("AwardDraweeUpdate", "Image is fully loaded!");
							resizeGif(awardImage, imageInfo);
						}
					};
                    PipelineDraweeControllerBuilder mController = Fresco
							.newDraweeControllerBuilder();
					mController
							.setImageRequest(ImageRequest.fromUri(feed.awardImageUrl));
					// Passing the old controller lets Fresco reuse it instead of building a new
					// one on each bind.
					mController.setOldController(awardImage
							.getController());
					mController.setAutoPlayAnimations(true);
					mController.setControllerListener(mRequestListener);
					AbstractDraweeController controller = mController
							.build();
					if (controller != null)
						awardImage.setController(controller);
					if (feed.awardName != null
							&& !feed.awardName.isEmpty()) {
						((TextView) rootView.findViewById(ResourceIds.award_title_view)).setVisibility(View.GONE);
						findViewById(ResourceIds.points_layout).setVisibility(View.GONE);
						if (Utility.canShowRewardPoints((Context) activityRef.get(), feed)) {
							findViewById(ResourceIds.reward_points_layout).setVisibility(View.VISIBLE);
							String rewardPoints = String.format(activityRef.get().getString(Strings.str_reward_point_fromated), feed.rewardPoints);
							TextView rewardPointTV = findViewById(ResourceIds.reward_points);
							rewardPointTV.setText(rewardPoints);
						} else {
							findViewById(ResourceIds.reward_points_layout).setVisibility(View.GONE);
						}
						// Gamification points appear only when the feature is on and the feed
						// carries a non-empty value.
						if (FeatureConfig.gamificationEnabled) {
							if (feed.gamificationPoints != null && !feed.gamificationPoints.isEmpty()) {
								findViewById(ResourceIds.points_layout).setVisibility(View.VISIBLE);
								((TextView) findViewById(ResourceIds.points)).setText(getString(Strings.str_gamification_point_fromated, feed.gamificationPoints));
							} else
								findViewById(ResourceIds.points_layout).setVisibility(View.GONE);
						} else
							findViewById(ResourceIds.points_layout).setVisibility(View.GONE);

						// feed.title must be non-null, because its length sets the end of the span
						// below.
						SpannableString spannableTitle = new SpannableString(TextFormatter.HtmlHelper.fromHtml(
								"<b>" + feed.title + "</b><br>"
										+ feed.message));
						// The span covers only the title's characters at the start of the text. A
						// title "Star" enlarges characters 0 to 4 by 1.1×, and the message keeps
						// its normal size.
						spannableTitle.setSpan(new RelativeSizeSpan(1.1f), 0,
								feed.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						((TextView) rootView.findViewById(ResourceIds.award_desc_text_view))
								.setText(spannableTitle);
					} else {
						rootView.findViewById(ResourceIds.award_title_view).setVisibility(View.GONE);
						rootView.findViewById(ResourceIds.award_desc_text_view).setVisibility(View.GONE);
						findViewById(ResourceIds.points_layout).setVisibility(View.GONE);
					}
					// The recipient avatar appears only when there is exactly one awardee;
					// otherwise the image and its container are both hidden.
					if (feed instanceof AwardFeed
							&& ((AwardFeed) feed).awardees
									.size() == 1) {
						findViewById(ResourceIds.to_awardee_img).setVisibility(View.VISIBLE);
						bindAvatar((SimpleDraweeView) findViewById(ResourceIds.to_awardee_img),
								((AwardFeed) feed).awardees
										.get(0));
					} else {
						findViewById(ResourceIds.to_awardee_img).setVisibility(View.GONE);
						findViewById(ResourceIds.to_awardee_img_view).setVisibility(
								View.GONE);
					}
					// When stories are enabled and present, the feed must be an AwardFeed, because
					// storyMembers is read through a cast below.
					if (feed.storiesEnabled
							&& feed.hasStories) {
						rootView.findViewById(ResourceIds.story_info_layout).setVisibility(
								View.VISIBLE);
						// Old avatars are removed first so repeated binds do not append
						// duplicates.
						ArrayList<String> users = new ArrayList<>();
						((LinearLayout) rootView.findViewById(ResourceIds.user_story_img_layout))
								.removeAllViews();
						((LinearLayout) rootView.findViewById(ResourceIds.user_story_img_layout))
								.setVisibility(View.VISIBLE);
						LayoutInflater layoutInflater = LayoutInflater.from(activityRef.get());
						for (LikeMember storyMember : ((AwardFeed) feed).storyMembers) {
							SimpleDraweeView view = (SimpleDraweeView) layoutInflater
									.inflate(Layouts.simple_drawee_view_layout,
											(ViewGroup) rootView
													.findViewById(ResourceIds.user_story_img_layout),
											false);
							bindAvatar(view, storyMember);
							((LinearLayout) rootView.findViewById(ResourceIds.user_story_img_layout))
									.addView(view);
							users.add("<b>" + storyMember.name
									+ "</b>");
						}
						if (!users.isEmpty()) {
							String mStrUsers = TextUtils.join(", ", users);
							String storyTxt;
							// A count of exactly "1" uses the singular format and any other count
							// the plural. A missing or empty count falls back to the celebrate
							// text without a number.
							if (feed.storyCount != null
									&& !feed.storyCount.isEmpty()) {
								if (feed.storyCount
										.equals("1")) {
									storyTxt = String
											.format(getString(Strings.str_story_user_formatted),
													mStrUsers,
													feed.storyCount);
								} else {
									storyTxt = String
											.format(getString(Strings.str_story_users_formatted),
													mStrUsers,
													feed.storyCount);
								}
							} else {
								storyTxt = String.format(
										getString(Strings.str_posted_to_celebrate),
										mStrUsers);
							}

							((TextView) rootView.findViewById(ResourceIds.user_story_text))
									.setText(TextFormatter.HtmlHelper.fromHtml(storyTxt));
						}
						rootView.findViewById(ResourceIds.view_user_stories)
								.setOnClickListener(
										v -> UiUtility.openUserStories(activityRef.get(), feed));
					}
				}
			} else if (feedType.equals("E")) {
				rootView.findViewById(ResourceIds.wall_feed_layout).setVisibility(
						View.GONE);
			}
			// Type "Z", or a tracker entry with integration fields, shows a key/value list instead
			// of the feed text.
			if (feedType.equals("Z")
					|| (feedType.equals("TR") && feed.trackerType != null
							&& feed.trackerType.equalsIgnoreCase("R") && !feed.integrationFields
							.isEmpty())) {
				LinearLayout integrationLayout = rootView.findViewById(ResourceIds.integration_feed_layout);
				integrationLayout.setVisibility(View.VISIBLE);
				// The list is emptied first so a rebind does not repeat rows.
				integrationLayout.removeAllViews();
				rootView.findViewById(ResourceIds.wall_feed_layout).setVisibility(View.VISIBLE);
				rootView.findViewById(ResourceIds.feed_txt).setVisibility(View.GONE);

				// Row ids are numbered from 1 in map iteration order; three fields get ids 1, 2
				// and 3.
				int i = 0;
				for (Map.Entry ent : feed.integrationFields.entrySet()) {
					i++;
					final View view = LayoutInflater.from(activityRef.get())
							.inflate(Layouts.integration_feed_item, null);
					final TextView keyTV = view.findViewById(ResourceIds.int_feed_key);
					final TextView valueTV = view.findViewById(ResourceIds.int_feed_value);
					keyTV.setText(TextFormatter.HtmlHelper.fromHtml(ent
							.getKey().toString()));
					valueTV.setText(Utility.addLinks(
									TextFormatter.HtmlHelper.fromHtml(ent
											.getValue().toString())
							, 15));
					// Without a movement method the links added to the value would not respond to
					// taps.
					valueTV.setMovementMethod(LinkMovementMethod.getInstance());
					TextFormatter.HtmlHelper.applyEntryLinks(ent, valueTV, activityRef.get());
					view.setId(i);
					integrationLayout.addView(view);
				}
			}
		}
	}

	/**
	 * Returns false for module feed types; otherwise decides from the
	 * member's state and the current user's rights.
	 */
	private boolean shouldShowJoinButton(final Feed feed) {

		final Member user = MemberCache.getMember(feed.memberId);
		String feedType = feed.feedType;

		// Module feed types never show the join button, whoever the user is.
		if (feedType != null && feedType.length() > 0
				&& (feed.feedType.equalsIgnoreCase("P")
						|| feed.feedType.equalsIgnoreCase("W")
						|| feed.feedType.equalsIgnoreCase("G")
						|| feed.feedType.equalsIgnoreCase("SU")
						|| feed.feedType.equalsIgnoreCase("QZ")
						|| feed.feedType.equalsIgnoreCase("TR")
						|| feed.feedType.equalsIgnoreCase("C"))) {
			return false;
		}
		// A cached member who is the current user, is active, is not removed and has not joined
		// always gets the button, whatever their rights.
		if (user != null && user.id != null
				&& user.id.equalsIgnoreCase(Engage.currentUserId)
				&& !user.isRemoved && user.isActive && !feed.hasJoined)
			return true;
		// Past the checks above, moderators always see the button. Anyone else sees it only as the
		// feed's author, and only if the member is cached, has an id, is active and is not
		// removed.
		return !(!Utility
						.hasModeratorRights(activityRef.get())
						&& (!feed.authorId.equalsIgnoreCase(Engage.currentUserId)
                        || user == null || user.id == null || user.isRemoved || !user.isActive));

	}

	/**
	 * Hide Join Huddle Layout
	 */
	private void hideJoinHuddleLayout() {
		rootView.findViewById(ResourceIds.join_huddle_layout).setVisibility(View.GONE);
	}

	/**
	 * Fires a request to process feed type action
	 */
	private void processFeedAction(FeedComment selectedFeedComment) {
		// The progress dialog is shown before the request is sent, so it is up for the whole
		// action.
		ProgressDialogHandler.show(activityRef.get(),
				getString(Strings.processing_str), true, false, "1");
		RequestUtility.performAction(selectedFeedComment, (k.a.b.a_2) activityRef.get(),
				feed.id);
	}

	private void setCategoryIcon(Feed feed) {
		((ImageView) findViewById(ResourceIds.row_company_news_categoryicon))
				.setBackgroundResource((feed.isAnnouncement || feed.isAnnouncementUnread)
						&& (feed.isMustRead || feed.isMustReadUnread) ? Drawables.ic_announcement_must_read
                        : ((feed.isMustRead || feed.isMustReadUnread) ? Drawables.ic_commnet
                        : (feed.isAnnouncement || feed.isAnnouncementUnread) ? Drawables.ic_announcement : 0));

	}
}
