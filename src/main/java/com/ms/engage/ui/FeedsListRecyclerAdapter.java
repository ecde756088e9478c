/*
 * Binds a list of feed items to a RecyclerView and turns each Feed into one of three rows: a plain
 * feed card, a card that also shows one featured comment, or a trailing footer that asks for older
 * items. onBindViewHolder picks the holder from getItemViewType and then calls a chain of private
 * bind helpers. Each helper shows, hides or fills one region of the card based on the feed's
 * integer category and flags. Most taps go to one shared click listener, with the row position,
 * the Feed or a small map stored in the view tag so the listener can tell them apart. Both card
 * holders also act as Toro players, so video attachments play while at least 85% of their gallery
 * is on screen.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.TextBuilderUtils;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.RoundCornersDrawable;
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.widget.CustomWebView;
import com.ms.engage.widget.recycler.SwipeMenuLayout;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;
import java.util.Collection;
import java.util.List;
import android.graphics.drawable.Animatable;
import android.text.style.RelativeSizeSpan;
import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.utils.Constants;
import java.util.LinkedHashMap;
import java.util.Set;
import android.graphics.Typeface;
import com.ms.engage.utils.TimeUtility;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.TargetApi;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.piechart.PercentFormatter;
import com.ms.engage.widget.piechart.PieChart;
import com.ms.engage.widget.piechart.PieData;
import com.ms.engage.widget.piechart.PieDataSet;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.piechart.Utils;
import com.ms.engage.Cache.ConfigurationCache;
import android.text.style.StyleSpan;
import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.FeedsList;
import com.ms.engage.ui.feed.questions.QuestionsActivity;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.widget.TextDrawable;
import java.util.Vector;
import com.ms.engage.Cache.PreferenceHtmlUtils;
/**
 * The list is held as Object, but every non-footer entry is cast to Feed, so callers must add only
 * Feed instances. Implementing CacheManager gives Toro an identity mapping between player order
 * and key, so saved playback state follows the adapter position of a row.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter
									  implements CacheManager
{
	// Black span used for the clickable team names in the CC line
	private abstract class TeamLinkSpan extends CustomSpan {
		TeamLinkSpan() {
			super(Color.BLACK);
		}

		/**
		 * Called by ClickableMovementMethod when a touch ends inside the span's text range. The
		 * span is a foreground colour span, not a ClickableSpan, so a plain LinkMovementMethod
		 * would never call this.
		 */
		protected abstract void onClick(View view);
	}

	/**
	 * Backing list of feed entries in display order. Its size decides where the footer row sits:
	 * while load-more is on, the footer is the index equal to feeds.size().
	 */
	private ArrayList<Object> feeds;

	/**
	 * The context is held softly and the activity weakly, so the adapter does not keep them alive.
	 * Nearly every bind step dereferences them without a null check, so both must still be live
	 * while rows are bound.
	 */
	private SoftReference<Context> contextRef;
	private WeakReference<Activity> activityRef;
	/**
	 * Shared listener for almost every tappable view in a row. Each view carries a tag (a
	 * position, a Feed or a map) so the listener can tell which item and which action was tapped.
	 */
	private View.OnClickListener itemClickListener;
	/**
	 * True while a footer row is appended. getItemCount and getItemViewType both read it, so
	 * changing it without a notify call leaves the RecyclerView expecting the wrong row count.
	 */
	private boolean canLoadMore;

	/**
	 * Asked to fetch older items when the footer row is bound and no load is already running.
	 */
	private OnLoadMoreListener loadMoreListener;

	/**
	 * Value stored by setSearchViewVisibility. The footer only compares it with 8, and blanks its
	 * search text when they match.
	 */
	private int lastPosition;
	/**
	 * Result of Utility.isServerVersionLatest, read once in the constructor. It gates the
	 * mark-as-read action, the watch state, the award layout and the category-0 icon.
	 */
	private boolean isServerLatest;
	/**
	 * When true, the footer offers a search-on-server action instead of loading older items.
	 */
	private boolean isFooterShown;
	/**
	 * Besides marking an empty list, this works as the load-in-progress guard. The footer calls
	 * onLoadMore only while it is false and sets it to true right after, so setIsLoading(false)
	 * must be called before another load can start.
	 */
	private boolean isListEmpty;
	/**
	 * Used to post footer notifications so they run after the current bind pass. It is also passed
	 * to attachment rendering.
	 */
	Handler handler;

	/**
	 * Text view stored for position 0 while its layout is not yet measured. The deferred
	 * truncation for position 0 reads this field back instead of the view it captured.
	 */
	private TextView emptyTextView;
	/**
	 * Static, so every adapter instance shares these drawables. Each constructor rebuilds them on
	 * devices below Lollipop, and they are only created and applied on those devices.
	 */
	private static RoundCornersDrawable categoryIconDrawableStart;
	private static RoundCornersDrawable categoryIconDrawableEnd;
	private static RoundCornersDrawable feedButtonBackground;
	private static RoundCornersDrawable eventButtonBackground;
	/**
	 * The RecyclerView this adapter feeds. The footer reads its LinearLayoutManager to see how far
	 * the user has scrolled, and attachment rendering also receives it.
	 */
	private SwipeMenuRecyclerView recyclerView;
	/**
	 * Attached to every row view in both holder constructors, so a long press on a row can build a
	 * context menu.
	 */
	private View.OnCreateContextMenuListener contextMenuListener;

	/**
	 * Per-pass flag for the reaction badges. bindReactionLayout clears it before laying out the
	 * six badges, so only the first visible badge gets a zero left margin.
	 */
	private boolean hasFooterBadge;
	/**
	 * Set to true by the constructor; while true, category-8 posts take the tile layout in
	 * onBindViewHolder.
	 */
	private boolean isReady;
	/**
	 * Server-version switch from Utility.isServerVersion14_2. It enables hashtag chips, the
	 * message-on-colour post tile and the extra spacing flag passed to linkify.
	 */
	private boolean isContinueReadingEnabled;
	/**
	 * Pie-chart selection listener for poll results. Set it through setChartValueSelectedListener
	 * before poll rows are bound; otherwise the chart and the option list receive null.
	 */
	private OnChartValueSelectedListener chartListener;
	private Resources resources;
	/**
	 * Set by setFooterError so the footer shows a reload prompt instead of the loading text.
	 */
	private boolean footerError;
	/**
	 * Square size for tile images in bindFeedImage. iconSize is the smaller square used for
	 * category-17 award images.
	 */
	private int avatarSize;
	private int iconSize;
	/**
	 * Suffix placed after a truncated message: a space followed by the formatted continue reading
	 * label. It is concatenated to the message and passed through fromHtml together with it.
	 */
	private String continueReadingText = "";
	/**
	 * Target language for Amazon Translate, read from the user_locale preference. The first
	 * translation request rewrites any value starting with en to plain en, and that value stays
	 * for the rest of the adapter's life.
	 */
	private String targetLanguage = "";

	/**
	 * Copies the given list into a new ArrayList, so later changes to the caller's list do not
	 * show until setFeedList is called. An empty starting list turns the footer off and closes the
	 * load guard, so no load is requested until setFooter and setIsLoading reopen them. It reads
	 * resources, sizes and the continue reading label immediately, so both the activity and the
	 * context must be live when the adapter is built.
	 */
	public FeedsListRecyclerAdapter(Activity activity, Context context, ArrayList arrayList, Handler handler, View.OnClickListener clickListener,
									OnLoadMoreListener loadMoreListener , View.OnCreateContextMenuListener contextMenuListener, SwipeMenuRecyclerView recyclerView){
		super();

		contextRef = new SoftReference<>(context);
		activityRef = new WeakReference<>(activity);

		this.feeds = new ArrayList<Object>();
		this.feeds.addAll(arrayList);
		this.itemClickListener = clickListener;
		this.handler = handler;

		this.canLoadMore = true;
		this.loadMoreListener = loadMoreListener;
		this.recyclerView = recyclerView;
		this.contextMenuListener = contextMenuListener;

		// Empty input gives no footer row and a closed load guard. Non-empty input leaves the
		// footer on and the guard open for the first footer bind.
		if(arrayList.size() == 0)
		{
			this.canLoadMore = false;
			this.isListEmpty = true;
		}else{
			this.isListEmpty = false;
		}
		footerError = false;
		isFooterShown = false;
		this.lastPosition = 0;
		this.isServerLatest = Utility.isServerVersionLatest(context);

		isReady=true;
		isContinueReadingEnabled = Utility.isServerVersion14_2(context);

		// Resolved once. Many bind helpers read strings and colours from this field instead of
		// going back through the context.
		resources = contextRef.get().getResources();

		avatarSize =  Utility.convertPixelToDP(contextRef.get(), 100);
		iconSize =  Utility.convertPixelToDP(contextRef.get(), 30);
		// Built once here, so every truncated message in the list reuses the same suffix string.
		continueReadingText = TextUtils.concat(" " , UiUtility.formatContinueReading(activityRef.get().getResources().getString(R.string.str_continue_reading), ContextCompat.getColor(activityRef.get(), R.color.black_dark))).toString();
		// 5 dp converted to pixels for the current screen density, passed to each
		// RoundCornersDrawable below.
		final int padding_5_dp   = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());
		// Below Lollipop, card and button backgrounds are drawn from 500 by 500 solid-colour
		// bitmaps wrapped in RoundCornersDrawable. The start and end category drawables share one
		// bitmap, and the two button backgrounds share the other.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			final Bitmap circle_bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_4444);
			circle_bitmap.eraseColor(ContextCompat.getColor(activityRef.get(), R.color.chat_system_msg_bg_color));

			final Bitmap circle_bitmap1 = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_4444);
			circle_bitmap1.eraseColor(ContextCompat.getColor(activityRef.get(), R.color.white));

			categoryIconDrawableStart = new RoundCornersDrawable(circle_bitmap, padding_5_dp, 0, false, true);
			feedButtonBackground = new RoundCornersDrawable(circle_bitmap1,padding_5_dp, 0, false, false);
			categoryIconDrawableEnd = new RoundCornersDrawable(circle_bitmap,padding_5_dp, 0, false, true);
			eventButtonBackground  =  new RoundCornersDrawable(circle_bitmap1,padding_5_dp, 0, true, false);
		}
		// Falls back to the app's default language string when the preference has no value.
		targetLanguage = SettingPreferencesUtility.INSTANCE.get(context).getString("user_locale",context.getString(R.string.default_lang));
	}

	/**
	 * Maps the feed's integer category to a small drawable and makes the icon visible. Category
	 * -1, and any category without an entry, hides the icon, which also clears a recycled row.
	 * Category 0 gets the award icon only when the server is not the latest; with the latest
	 * server it falls to the final branch and is hidden. Categories 8 and 9 share the post
	 * drawable.
	 */
	private void setCategoryIcon(ImageView iconView, Feed feed)
	{
		final int category = feed.intCategory;

		if(category != -1)
		{
			iconView.setVisibility(View.VISIBLE);

			if(category == 1) {
				iconView.setImageResource(R.drawable.gifts);
			}else if (category == 2) {
				iconView.setImageResource(R.drawable.poke);
			}else if (category == 3) {
				iconView.setImageResource(R.drawable.idea);
			}else if (category == 0 && !isServerLatest) {
				iconView.setImageResource(R.drawable.award);
			}else if (category == 6) {
				iconView.setImageResource(R.drawable.poll);
			}else if (category == 5) {
				iconView.setImageResource(R.drawable.task);
			}else if (category == 8) {
				iconView.setImageResource(R.drawable.post);
			}else if (category == 14) {
				iconView.setImageResource(R.drawable.question);
			} else if(category == 9) {
				iconView.setImageResource(R.drawable.post);
			}
			else if(category == 10) {
				iconView.setImageResource(R.drawable.release);
			}
			else if(category == 11) {
				iconView.setImageResource(R.drawable.wiki);
			} else if(category == 13) {
				iconView.setImageResource(R.drawable.idea_camp);
			} else if (category == 16) {
				iconView.setImageResource(R.drawable.tracker);
			} else if (category == 15) {
				iconView.setImageResource(R.drawable.page_feed_icon);
			}else{
				iconView.setVisibility(View.GONE);
			}
		}
		else{
			iconView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills an attachment area for either a comment or the feed itself. The area stays hidden
	 * while the feed requires an acknowledgement the user has not given, so attachments appear
	 * only after acknowledging. With a comment, the comment's attachments are counted and drawn;
	 * otherwise the feed's are used. A count of zero hides the area, which also clears a recycled
	 * view.
	 */
	private void bindAttachments(RelativeLayout relativeLayout, Feed feed, Comment comment)
	{
		if(feed.isAckRequired && !feed.isAcknowledge)
		{
			relativeLayout.setVisibility(View.GONE);
		}else{

			int totalAttachment = 0;
			if(comment!=null){
				totalAttachment= comment.attachments.size();
			}else{
				totalAttachment= feed.attachments.size();
			}

			if(totalAttachment<=0){
				relativeLayout.setVisibility(View.GONE);
			}else{
				relativeLayout.setVisibility(View.VISIBLE);
				if(comment!=null){
					// Both overloads receive the feed id and the RecyclerView, so the attachment
					// views can be tied back to this row and its list.
					Utility.filterAttachments(relativeLayout, comment, activityRef.get(), handler, feed.id, recyclerView);
				}else{
					Utility.filterAttachments(relativeLayout, feed, activityRef.get(), handler, feed.id, recyclerView);
				}
			}

		}
	}

	/**
	 * Renders a "CC:" line into cc_team_view, with one grey rounded tag for each map entry (key is
	 * the team id, value is the title). Tag order follows the map's iteration order. Each tag
	 * carries a TeamLinkSpan that ClickableMovementMethod fires on touch-up.
	 */
	private void bindCcTeams(LinearLayout layout, HashMap<String, String> ccTeamMapList)
	{
		// Padding is in raw pixels, not dp. The custom movement method is installed so
		// TeamLinkSpan clicks fire, and a transparent highlight hides the selection it sets on
		// touch-down.
		layout.findViewById(R.id.cc_team_view).setPadding(10, 10, 10, 10);
		((TextView) layout.findViewById(R.id.cc_team_view)).setMovementMethod(ClickableMovementMethod.getInstance());
		((TextView) layout.findViewById(R.id.cc_team_view)).setHighlightColor(Color.TRANSPARENT);

		RoundedCornersBackgroundSpan.Builder spanBuilder = new RoundedCornersBackgroundSpan.Builder(contextRef.get())
				.setTextPadding(10)
				.setCornersRadius(0)
				.setTextAlignment(0)
				.setPartsSpacing(20);

		// A plain label part is added first, so team tags always follow it.
		spanBuilder.addTextPart("CC:");

		for (Map.Entry<String, String> entry : ccTeamMapList.entrySet()) {
			String title = entry.getValue();

			SpannableString spannableString = new SpannableString(title);
			TeamLinkSpan customSpan = new TeamLinkSpan() {
				@Override
				public void onClick(View widget) {
					// The id is read on click, not at bind time, so the team lookup sees the
					// current state of the team cache.
					String teamId = entry.getKey();

					Project project = MATeamsCache.getProject(teamId);

					// Guests may open only teams they belong to, and a null id also stops here. In
					// either case a permission toast is shown instead of navigating.
					if ((Engage.isGuestUser && !(project != null && project.isMyGroup)) || (teamId == null)) {
						MAToast.makeText(contextRef.get(), contextRef.get().getString(R.string.str_you_do_not_permission), Toast.LENGTH_SHORT);
					} else {
						widget.invalidate();
						Intent intent = new Intent(contextRef.get(), ProjectDetailsView.class);
						intent.putExtra("projectId", teamId);
						intent.putExtra("FROM_LINK", true);

						// Before leaving, the host screen is flagged so it can react when the user
						// returns. Which flag is set depends on the host activity type.
						if(activityRef.get() instanceof ColleagueProfileView) {
							((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
							((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
						}
						else if(activityRef.get() instanceof ProjectWallScreen) {
							// Tapping the team whose wall is already open does nothing, so the
							// same wall is not stacked again.
							if(((ProjectWallScreen)activityRef.get()).projectId.equals(teamId)){
								return;
							}else {
								((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
							}
						}
						else if(activityRef.get() instanceof BaseActivity) {
							((BaseActivity) activityRef.get()).isActivityPerformed = true;
						}
						contextRef.get().startActivity(intent);
					}
				}
			};

			// The span covers the whole title, so a touch on any character of the tag triggers the
			// click.
			spannableString.setSpan(customSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			spanBuilder.addTextPart(spannableString,contextRef.get().getResources().getColor(R.color.grey_tag_color));
		}

		((TextView) layout.findViewById(R.id.cc_team_view)).setText(spanBuilder.build());
	}

	/**
	 * Fills the comment-count strip of a card, or the vote strip for polls. Category 22, and
	 * quizzes or surveys (19, 20) that are not test quizzes, hide it. Polls (6) always show the
	 * user's vote or "not voted" and hide the category icon, whatever the comment count. Other
	 * categories show "N comment(s)", or "N response(s)" for category 14, and hide the strip when
	 * the count is zero.
	 */
	private void bindVoteOrComments(LinearLayout layout, TextView timeStampView, ImageView categoryIconView, Object feedObj)
	{
		Feed feed = (Feed) feedObj;
		if(feed.intCategory == 22 || ((feed.intCategory == 19 || feed.intCategory == 20) && !Utility.isTestQuiz(feed))) {
			layout.setVisibility(View.GONE);
		} else {
			// Placeholder text; every visible branch below replaces it.
			timeStampView.setText(String.valueOf(0));

			// When the server count is zero, the loaded comments are counted instead. A single
			// loaded comment whose id parses below zero keeps the count at 0. For example, one
			// comment with id -3 leaves commentsCount at 0, so a non-poll strip stays hidden.
			// Long.parseLong throws if that id is not numeric.
			int commentsCount = feed.commentCount;
			if (commentsCount == 0) {
				if (feed.comments.size() == 1) {
					if (Long.parseLong(((Comment) feed.comments.get(0)).id) >= 0)
						commentsCount = feed.comments.size();
				} else {
					commentsCount = feed.comments.size();
				}
			}

			int category = feed.intCategory;
			String yourVote = feed.yourVote;
			StringBuilder stringBuilder = new StringBuilder(" ");

			// The returned label is wrapped in a font tag and parsed together with the vote text
			// by fromHtml.
			String yourVoteStr = TextBuilderUtils.appendResourceString(contextRef.get(), R.string.your_vote_txt, stringBuilder);

			if (commentsCount > 0) {
				if (category == 6) {
					layout.setVisibility(View.VISIBLE);
					categoryIconView.setVisibility(View.GONE);
					if (yourVote == null || yourVote.length() == 0) {
						timeStampView.setText(KUtility.INSTANCE.fromHtml(TextUtils.concat("<font color='0'>" , yourVoteStr , "</font>" , " " ,contextRef.get().getString(R.string.not_voted_txt)).toString()));
						timeStampView.setVisibility(View.VISIBLE);
					} else {
						timeStampView.setText(KUtility.INSTANCE.fromHtml(TextUtils.concat("<font color='0'>" , yourVoteStr , "</font>" , " " , UiUtility.getVoteLabel(feed, false)).toString()));
						timeStampView.setVisibility(View.VISIBLE);
					}
				} else {
					layout.setVisibility(View.VISIBLE);
					if(category == 14) {
						timeStampView.setText(new StringBuilder().append(commentsCount).append(" ").append(commentsCount == 1 ? contextRef.get().getString(R.string.str_response) : contextRef.get().getString(R.string.str_responses)).toString());
					}
					else {
						timeStampView.setText(new StringBuilder().append(commentsCount).append(" ").append(commentsCount == 1 ? contextRef.get().getString(R.string.one_comment_str) : contextRef.get().getString(R.string.comments_str)).toString());
					}
					timeStampView.setVisibility(View.VISIBLE);
					timeStampView.setClickable(false);
				}
			} else {
				// With no comments, polls still show the vote line; any other category hides the
				// strip.
				if (category == 6) {
					layout.setVisibility(View.VISIBLE);
					categoryIconView.setVisibility(View.GONE);
					if (yourVote == null || yourVote.length() == 0) {
						timeStampView.setText(KUtility.INSTANCE.fromHtml(TextUtils.concat("<font color='0'>" , yourVoteStr , "</font>" , " " , contextRef.get().getString(R.string.not_voted_txt)).toString()));
						timeStampView.setVisibility(View.VISIBLE);
					} else {
						timeStampView.setText(KUtility.INSTANCE.fromHtml(TextUtils.concat("<font color='0'>" , yourVoteStr , "</font>" , " " , UiUtility.getVoteLabel(feed, false)).toString()));
						timeStampView.setVisibility(View.VISIBLE);
					}
				} else {
					layout.setVisibility(View.GONE);
				}
			}

			// Only non-poll strips are clickable. The feed goes in the tag so the shared listener
			// knows which item to open.
			if (category != 6) {
				PressEffectHelper.attach(layout);
				layout.setTag(feed);
				// Guest rule, repeated in several bind helpers. A feed outside any team stays
				// clickable. A feed whose team is in the cache is clickable unless that team is
				// read-only for guests. A feed whose team is missing from the cache gets no
				// listener.
				if(Engage.isGuestUser){
					String convId = feed.convId;
					if(convId != null){
						if(MATeamsCache.getProject(convId) != null){
							if(MATeamsCache.getProject(convId).isReadOnlyAccessForGuest){
								layout.setOnClickListener(null);
							}else{
								layout.setOnClickListener(itemClickListener);
							}
						}else{
							layout.setOnClickListener(null);
						}
					}else{
						layout.setOnClickListener(itemClickListener);
					}
				}else{
					layout.setOnClickListener(itemClickListener);
					layout.setTag(feed);
				}
			} else {
				PressEffectHelper.remove(layout);
				layout.setOnClickListener(null);
			}
		}
	}

	/**
	 * Sets up a card's comment button. Polls, and feeds with comments disabled, make it INVISIBLE
	 * rather than GONE, so the action row keeps its spacing. The label is "respond" for category
	 * 14, "reply all" for statusType 3 and "comment" otherwise. isAlignCenter receives whether the
	 * reaction button is visible, so onBindViewHolder must bind the reaction button first. With
	 * the reaction button visible, the comment button is centred; on its own it is aligned to the
	 * start.
	 */
	private void bindCommentButton(LinearLayout commentButton, Object feedObj, int position, boolean isAlignCenter)
	{
		Feed feed = (Feed) feedObj;

		if(feed.intCategory == 6)
		{
			commentButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(feed.intCategory == 14) {
				((TextView) commentButton.findViewById(R.id.comment_txt)).setText(activityRef.get().getString(R.string.str_respond));
			}
			else {
				if(feed.statusType == 3){
					((TextView) commentButton.findViewById(R.id.comment_txt)).setText(activityRef.get().getString(R.string.str_reply_all));
				}else {
					((TextView) commentButton.findViewById(R.id.comment_txt)).setText(activityRef.get().getString(R.string.one_comment_str));
				}
			}
			if (feed.areCommentsEnabled) {
				commentButton.setVisibility(View.VISIBLE);
				commentButton.setTag(feed);
				// A second tag under the comment_txt key keeps the row position next to the Feed,
				// so the listener gets both from one view.
				commentButton.setTag(R.id.comment_txt, position);
				if(!isAlignCenter) {
					commentButton.setGravity(Gravity.START);
				}
				else {
					commentButton.setGravity(Gravity.CENTER);
				}
				PressEffectHelper.attach(commentButton);
				// Same guest rule as the comment strip: no listener for guests in an unknown team
				// or in a team that is read-only for guests.
				if(Engage.isGuestUser){
					String convId = feed.convId;
					if(convId != null){
						if(MATeamsCache.getProject(convId) != null){
							if(MATeamsCache.getProject(convId).isReadOnlyAccessForGuest){
								commentButton.setOnClickListener(null);
							}else{
								commentButton.setOnClickListener(itemClickListener);
							}
						}else{
							commentButton.setOnClickListener(null);
						}
					}else{
						commentButton.setOnClickListener(itemClickListener);
					}
				}else{
					commentButton.setOnClickListener(itemClickListener);
				}
			} else {
				commentButton.setVisibility(View.INVISIBLE);
			}
		}
	}


    /**
     * Holder for the trailing load-more row (view type 2): a label, a spinner and the clickable
     * area. The footer branch of onBindViewHolder switches these between the loading, reload,
     * search and fetch-more states.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView oldFeedsText;
        View footerLayout;
        ProgressBar footerProgress;
        FooterViewHolder(View v) {
            super(v);
            footerLayout = v.findViewById(R.id.old_feeds_list_layout_id);
            oldFeedsText = v.findViewById(R.id.old_feeds_id);
            footerProgress = v.findViewById(R.id.old_feeds_footer_progressbar);
        }
    }


    /**
     * Non-footer rows get their container height reset to MATCH_PARENT before reuse, so a height
     * set for one item does not carry over to the next. Both card layouts must therefore contain a
     * view with id container. Footer rows only invalidate a feed_txt view if one exists.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // view type 2 is the footer
        if(holder.getItemViewType() != 2) {
            holder.itemView.findViewById(R.id.container).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            if (holder.itemView.findViewById(R.id.feed_txt) != null)
                holder.itemView.findViewById(R.id.feed_txt).invalidate();
        }
        super.onViewRecycled(holder);
    }


    /**
     * Type 2 inflates the footer, type 3 the feed-with-comment layout, and any other type the
     * basic feed layout; getItemViewType only returns 1, 2 or 3. Inflating with the parent but
     * without attaching lets the RecyclerView add the view itself, while layout params still come
     * from the parent.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if(viewType == 2) {
            return new FooterViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, viewGroup, false));
        } else if (viewType == 3) {
            return new FeedsListRecyclerAdapter.FeedWithCommentViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.feeds_with_comment_item_basic, viewGroup, false));
        } else {
            return new FeedViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.feeds_item_basic, viewGroup, false));
        }
    }


    /**
     * Gives the attachment area focus as soon as a card appears on screen, for both card holder
     * types.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FeedViewHolder) {
            ((FeedViewHolder) holder).attachmentsLayout.requestFocus();
        } else if (holder instanceof FeedWithCommentViewHolder) {
            ((FeedWithCommentViewHolder) holder).attachmentsLayout.requestFocus();
        }
    }


    /**
     * Each time any row leaves the window, this detaches Utility.snapHelper from whatever
     * RecyclerView it was attached to.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Utility.snapHelper.attachToRecyclerView(null);
    }


    /**
     * Stores the listener handed to every poll pie chart and option list built later. Rows bound
     * before this call keep whatever listener they received.
     */
    public void setChartValueSelectedListener(OnChartValueSelectedListener chartValueSelectedListener) {
        chartListener = chartValueSelectedListener;
    }


    /**
     * Holder for a feed card that also shows one featured comment (view type 3). Its root must be
     * a SwipeMenuLayout, since the constructor casts it and lets its menu resize, and it caches
     * every sub-view the bind code touches. As a ToroPlayer it treats the comment's attachment
     * gallery as one player and passes save, restore, play and pause down to the players inside
     * that gallery.
     */
    class FeedWithCommentViewHolder extends RecyclerView.ViewHolder implements ToroPlayer {
        ImageView activityImg, likeImg,  feedVisImg1, feedVisImg2, commentsImg, pinnedImg;
        TextView feedSender, feedTxt, feedTime, feedCommentTxt, likeTxt, markAsReadText;
        CustomWebView feedWebView;
        ProgressBar webFeedLoadingIndicator;
        LinearLayout feedSenderLayout, integrationFeedLayout, likeCountLayout, commentCountLayout, likeLayout, commentLayout,
                quizTypeLayout, quizDescLayout, cardViewContainer, commentViewLayout, viewPostLayout;
        View markAsRead, copyLink, pinIt, moreAction;
        ChipGroup hashtagsLayout;
        private RelativeLayout attachmentsLayout;
        RelativeLayout feedAttachmentsLayout, quizImgLayout, quizPlayersLayout, feedStatusReactionLayout;
        View smContentView,unreadImg, gifLayout, gifLayoutComment;
        private  SimpleDraweeView profileImg,gifImage;
        SimpleDraweeView badgeImg,gifImageComment;
        private  TextView titleTxt,likeTxtCount,commentTxtCount, viewPostBtn;
        Container attachmentGalleryContainer;
        // quiz
        TextView quizQuestionCountView, quizActionButton, quizFeedCommentText, postText, timeTxt,TileTextView;
        SimpleDraweeView feedProfileImg,postPreviewImage;
        LinearLayout ccTeamPostLayout, pinItBtnParent, translationLayout, commentTranslationLayout, integrationCommentLayout;
        TextView viewPostTxt;
        ImageView groupIconImg;
        SimpleDraweeView senderImg;
        private LinearLayout awardPreviewLayout;
        FeedWithCommentViewHolder(View itemView) {
            super(itemView);
            ((SwipeMenuLayout) itemView).shouldResizeMenu = true;
            smContentView = itemView.findViewById(R.id.smContentView);
            feedVisImg1 = itemView.findViewById(R.id.feed_vis_img_1);
            cardViewContainer = itemView.findViewById(R.id.card_view_container);
            commentViewLayout = itemView.findViewById(R.id.comment_view_layout);
            feedSenderLayout = itemView.findViewById(R.id.feed_sender_layout);
            feedSender = itemView.findViewById(R.id.feed_sender);
            activityImg = itemView.findViewById(R.id.activity_img);
            feedTxt = itemView.findViewById(R.id.feed_txt);
            feedTime = itemView.findViewById(R.id.feed_time);
            feedCommentTxt = itemView.findViewById(R.id.feed_comment_txt);
            feedWebView = itemView.findViewById(R.id.feed_web_view);
            // The web view receives the activity. bindFeedView loads comment HTML content into it
            // when the comment's content type is HTML.
            feedWebView.setActivity(activityRef.get());
            feedWebView.setBackgroundColor(Color.TRANSPARENT); // transparent background
            webFeedLoadingIndicator = itemView.findViewById(R.id.web_feed_loading_indicator);
            unreadImg = itemView.findViewById(R.id.unread_img);
            likeImg = itemView.findViewById(R.id.like_img);
            likeCountLayout = itemView.findViewById(R.id.like_count_layout);
            commentCountLayout = itemView.findViewById(R.id.comment_count_layout);
            integrationFeedLayout = itemView.findViewById(R.id.integration_feed_layout);
            pinnedImg = itemView.findViewById(R.id.pinned_img);
            feedVisImg2 = itemView.findViewById(R.id.feed_vis_img_2);
            commentsImg = itemView.findViewById(R.id.comments_img);
            commentLayout = itemView.findViewById(R.id.comment_layout);
            attachmentsLayout = itemView.findViewById(R.id.attachments_layout);
            feedAttachmentsLayout = itemView.findViewById(R.id.feed_attachments_layout);
            likeLayout = itemView.findViewById(R.id.like_layout);
            likeTxt = itemView.findViewById(R.id.like_txt);
            markAsRead = itemView.findViewById(R.id.mark_as_read);
            markAsReadText = itemView.findViewById(R.id.mark_as_read_text);
            copyLink = itemView.findViewById(R.id.copy_link);
            pinIt = itemView.findViewById(R.id.pin_it);
            moreAction = itemView.findViewById(R.id.more_action);
            quizTypeLayout = itemView.findViewById(R.id.quiz_type_layout);
            quizImgLayout = itemView.findViewById(R.id.quiz_img_layout);
            quizQuestionCountView = itemView.findViewById(R.id.quiz_question_count_view);
            quizActionButton = itemView.findViewById(R.id.quiz_action_button);
            quizFeedCommentText = itemView.findViewById(R.id.quiz_feed_comment_text);
            quizPlayersLayout = itemView.findViewById(R.id.quiz_players_layout);
            quizDescLayout = itemView.findViewById(R.id.quiz_desc_layout);
            // Found inside attachmentsLayout, so that layout must be looked up first.
            attachmentGalleryContainer = attachmentsLayout.findViewById(R.id.attachment_gallery_with_img_repository);
            ccTeamPostLayout = itemView.findViewById(R.id.cc_team_post_layout);
            awardPreviewLayout = itemView.findViewById(R.id.award_preview_layout);
            feedProfileImg = itemView.findViewById(R.id.feed_profile_img);
            pinItBtnParent = itemView.findViewById(R.id.pin_it_btn_parent);
            viewPostLayout = itemView.findViewById(R.id.view_post_layout);
            viewPostBtn = itemView.findViewById(R.id.view_post_btn);
            viewPostTxt = itemView.findViewById(R.id.view_post_txt);
            groupIconImg = itemView.findViewById(R.id.group_icon_img);
            senderImg = itemView.findViewById(R.id.sender_img);
            postPreviewImage = itemView.findViewById(R.id.postPreviewImage);
            TileTextView = itemView.findViewById(R.id.tileTextView);
            postText = itemView.findViewById(R.id.postText);
            feedStatusReactionLayout = itemView.findViewById(R.id.feed_status_reaction_layout);
            profileImg = itemView.findViewById(R.id.profile_img);
            titleTxt = itemView.findViewById(R.id.title_txt);
            timeTxt = itemView.findViewById(R.id.time_txt);
            likeTxtCount = itemView.findViewById(R.id.like_txt_count);
            commentTxtCount = itemView.findViewById(R.id.comment_txt_count);
            badgeImg = itemView.findViewById(R.id.badge_img);
            hashtagsLayout = itemView.findViewById(R.id.hashtags_layout);
            gifImage = itemView.findViewById(R.id.gifImage);
            gifLayout = itemView.findViewById(R.id.gif_layout);
            gifLayoutComment = itemView.findViewById(R.id.gif_layout_Comment);
            gifImageComment = itemView.findViewById(R.id.gifImageComment);
            translationLayout = itemView.findViewById(R.id.translation_layout);
            commentTranslationLayout = itemView.findViewById(R.id.comment_translation_layout);
            integrationCommentLayout = itemView.findViewById(R.id.integration_comment_layout);
            // Context menu on long press, shared with FeedViewHolder.
            itemView.setOnCreateContextMenuListener(contextMenuListener);
        }

        /**
         * Gallery position to scroll back to in play(). It is set from the resume window that
         * initialize() restores.
         */
        private int resumeIndex = 0;
        /**
         * Builds one combined state for the whole gallery. With no saved player orders it returns
         * a plain, empty PlaybackInfo. Otherwise each playing player records its live state and is
         * removed from the saved set, and the remaining saved orders keep the states stored in the
         * container. For example, saved orders {0, 2} with player 2 playing give {2: live state,
         * 0: stored state} and resume window 2.
         */
        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            final Collection<Integer> saved = attachmentGalleryContainer.getSavedPlayerOrders();
            if (saved.isEmpty()) return new PlaybackInfo();

            final SparseArray<PlaybackInfo> playerStates = new SparseArray<>();
            final Utility.ExtraPlaybackInfo info = new Utility.ExtraPlaybackInfo(playerStates);

            final List<ToroPlayer> playing = attachmentGalleryContainer.filterBy(Container.Filter.PLAYING);

            for (ToroPlayer player : playing) {
                playerStates.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                saved.remove(player.getPlayerOrder());
            }

            for (Integer order : saved) {
                playerStates.put(order, attachmentGalleryContainer.getPlaybackInfo(order));
            }

            // The first playing player becomes the resume window. With none playing, the default
            // resume window stays.
            if (playing.size() >= 1) {
                ToroPlayer current = playing.get(0);
                info.setResumeWindow(current.getPlayerOrder());
            }

            return info;

        }

        /**
         * Uses the adapter position as the order, matching the identity key mapping in
         * getKeyForOrder and getOrderForKey.
         */
        @Override
        public int getPlayerOrder() {
            return getAdapterPosition();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            // The gallery container is the view Toro measures for visibility and attaches this
            // player to.
            return attachmentGalleryContainer;
        }

        /**
         * Restores the per-player states saved by getCurrentPlaybackInfo. Only an
         * ExtraPlaybackInfo carries them; a plain PlaybackInfo or null leaves the gallery and the
         * resume index unchanged. After restoring, the gallery chooses players by visible area.
         */
        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.i("", "initialize: "+playbackInfo);
            if (playbackInfo instanceof Utility.ExtraPlaybackInfo) {
                SparseArray<PlaybackInfo> playerStates = ((Utility.ExtraPlaybackInfo) playbackInfo).actualInfo;
                if (playerStates != null) {
                    for (int i = 0; i < playerStates.size(); i++) {
                        int order = playerStates.keyAt(i);
                        PlaybackInfo item = playerStates.get(order);
                        attachmentGalleryContainer.savePlaybackInfo(order, item);
                    }
                }
                resumeIndex = playbackInfo.getResumeWindow();
            }
            attachmentGalleryContainer.setPlayerSelector(PlayerSelector.BY_AREA);
        }

        @Override
        public boolean isPlaying() {
            return attachmentGalleryContainer.filterBy(Container.Filter.PLAYING).size() > 0;
        }

        /**
         * Selection stops first, so the container does not pick a new player while its players are
         * being released. Playing players have their state saved into the container before
         * pausing, so a later getCurrentPlaybackInfo can still report it. Every managed player is
         * then released, whether it was playing or not.
         */
        @Override
        public void release() {
            attachmentGalleryContainer.setPlayerSelector(PlayerSelector.NONE);
            List<ToroPlayer> players = attachmentGalleryContainer.filterBy(Container.Filter.MANAGING);
            for (ToroPlayer player : players) {
                if (player.isPlaying()) {
                    attachmentGalleryContainer.savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                    player.pause();
                }
                player.release(); // release it
            }
        }

        /**
         * Returns true only when at least 85% of the gallery's drawing area is on screen. When the
         * view is fully off screen, getGlobalVisibleRect returns false, so it never plays.
         */
        @Override
        public boolean wantsToPlay() {
            Rect rect = new Rect();
            if (!attachmentGalleryContainer.getGlobalVisibleRect(rect, new Point())) return false;
            Rect videoViewRect = new Rect();
            attachmentGalleryContainer.getDrawingRect(videoViewRect);
            int videoArea = videoViewRect.width() * videoViewRect.height();
            float visibleVideoArea = 0;
            // A zero-sized gallery leaves the ratio at 0. The visible area is multiplied as int
            // and then divided as float. For example, a 1000 by 400 gallery with 1000 by 340
            // visible gives 340000 / 400000 = 0.85, which plays.
            if (videoArea > 0)
                visibleVideoArea = rect.height() * rect.width() / (float) videoArea;
            return visibleVideoArea >= 0.85;
        }

        /**
         * Only stops the gallery from choosing players; it does not call pause on running players.
         */
        @Override
        public void pause() {
            attachmentGalleryContainer.setPlayerSelector(PlayerSelector.NONE);
        }

        /**
         * Scrolls the gallery back to the saved resume index before selection resumes, so playback
         * continues on the same item.
         */
        @Override
        public void play() {
            attachmentGalleryContainer.scrollToPosition(resumeIndex);
            attachmentGalleryContainer.setPlayerSelector(PlayerSelector.DEFAULT);
        }
    }


    private class PlaceholderClickSpan extends CustomSpan{
        PlaceholderClickSpan() {
            super(Color.BLACK);
        }

        protected void onClick(final View widget) {
            throw new AbstractMethodError();
        }

    }

    /**
     * Foreground-colour span with a click hook. Because it is not a ClickableSpan, only
     * ClickableMovementMethod finds and fires it.
     */
    public static abstract class CustomSpan extends ForegroundColorSpan {
        CustomSpan(int color) {
            super(color);
        }

        protected abstract void onClick(final View widget);
    }



    /**
     * Movement method that turns touches on CustomSpan ranges into clicks. One instance is created
     * on first request and reused for every text view.
     */
    public static class ClickableMovementMethod extends LinkMovementMethod {
        private static ClickableMovementMethod instance;

        public static ClickableMovementMethod getInstance() {
            if (instance == null)
                instance = new ClickableMovementMethod();
            return instance;
        }

        /**
         * Only ACTION_DOWN and ACTION_UP are examined. A CustomSpan at the touched offset is
         * selected on down and clicked on up, and the event is consumed. A touch outside any span
         * clears the selection. Every other case returns false without calling the base class, so
         * LinkMovementMethod's own link and scroll handling is not used.
         */
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // The touch point is moved into text coordinates by removing padding and adding
                // scroll, then mapped to a line and a character offset. For example, a tap at x=40
                // on a view with 12 px left padding and no scroll lands at text x=28.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // The zero-length range [off, off] returns the spans that cover that offset. When
                // spans overlap, only the first is used.
                CustomSpan[] link = buffer.getSpans(off, off, CustomSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                }
            }

            return false;
        }
    }

    /**
     * Replaces the list. The old content is cleared and notifyDataSetChanged is called before the
     * new items are added, so the caller has to notify again for the new items to appear. An empty
     * list turns the footer off; a non-empty one does not turn it back on, which is setFooter's
     * job.
     */
    public void setFeedList(ArrayList feedsList) {
        if(feedsList.size() == 0)
            canLoadMore = false;
        if(feeds != null){
            feeds.clear();
            notifyDataSetChanged();
        } else {
            feeds = new ArrayList<>();
        }
        feeds.addAll(feedsList);
    }

    /**
     * Turns the footer row on or off. Call a notify method afterwards, since the item count
     * changes.
     */
    public void setFooter(boolean footer){
        canLoadMore = footer;
    }

    public void setFooterError(){
        footerError = true;
    }

    /**
     * Sets the load guard; passing false lets the footer request the next page.
     */
    public void setIsLoading(boolean isLoading){
        isListEmpty = isLoading;
    }

    /**
     * True switches the footer into search-on-server mode.
     */
    public void setIsSearchView(boolean isSearchView){
        isFooterShown = isSearchView;
    }

    /**
     * Stored only for the footer's comparison with 8.
     */
    public void setSearchViewVisibility(int position){
        lastPosition = position;
    }


	/**
	 * Cuts a long message to its line limit and appends the continue reading label. The message is
	 * the featured comment's when comment is given, otherwise the feed's. The cut needs a measured
	 * Layout, so when the view has none yet the work is posted to run after layout. The end offset
	 * of the last allowed line becomes the cut point into the stored full message, and
	 * linkifyAndBoldContinue then linkifies the result and bolds the label.
	 */
	private void applyMessageTruncation(final TextView message_view,final int position,Comment comment)
	{
		// The tag records which position this view was last truncated for; the deferred check
		// below reads it as an Integer.
		message_view.setTag(position);
		Layout layout = message_view.getLayout();
		if(comment != null)
		{
			if(layout == null )
			{
				// Position 0's view is saved in a field, and the deferred run for position 0 reads
				// that field. It therefore acts on the most recent view stored for position 0.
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
					// The list may have shrunk before the posted run executes, so the position is
					// checked again.
					if(feeds.size() > 0 && feeds.size() > position)
					{
						Feed f = (Feed)feeds.get(position);
						if(f.comments.size() > 0)
						{
							Comment cmt;
							// Comment order NTO takes the first comment; any other order takes the
							// last one.
							if(Engage.commentsOrder.equalsIgnoreCase("NTO"))
							{
								cmt = (Comment) f.comments.get(0);
							}
							else
							{
								cmt = (Comment) f.comments.get(f.comments.size() - 1);
							}
							Layout layout1 = message_view1.getLayout();
							// In the deferred comment case the limit comes from the feed's view
							// property; the immediate case below reads the comment's own view
							// property.
							final int maxLineCount = f.viewProperty.maxLineCountToShow;
							message_view1.setMaxLines(maxLineCount);
							// Only text that reaches the limit is a candidate for cutting. For
							// example, with a limit of 3, line index 2 ending at offset 120 and a
							// 300-character stored message, the text becomes the first 120
							// characters plus a space and the label.
							if(layout1 != null && layout1.getLineCount() >= maxLineCount)
							{
								int lastLineShowing = maxLineCount - 1;
								int lineEnd = layout1.getLineEnd(lastLineShowing);
								String fulMesg = message_view1.getText().toString();
								int subStrLength = fulMesg.length();
								if(cmt.fullMessage.length() > lineEnd)
								{
									final String concatValue;
									// If the offset lies past the end of the displayed text, the
									// cut moves 20 characters earlier. For example, lineEnd 150
									// with 140 displayed characters keeps 130.
									if(lineEnd > subStrLength)
										concatValue = cmt.fullMessage.substring(0, lineEnd - 20)+" "+continueReadingText;
									else
										concatValue = cmt.fullMessage.substring(0,lineEnd)+" "+continueReadingText;
									// The SPANNABLE buffer lets linkifyAndBoldContinue cast the
									// text to Spannable and add its bold span.
									message_view1.setText(KUtility.INSTANCE.fromHtml(concatValue), TextView.BufferType.SPANNABLE);
									// Link clicks are turned off on the truncated text.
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
				// The layout is already measured, so the same truncation is applied at once to the
				// bound view.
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
				// Feed text gets its configured line limit only when the feed has no comments;
				// with comments it is capped at 5 lines.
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
						// The line-limit choice reads the feed captured at bind time, while the
						// text and the cut use the feed currently at that position.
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
	 * Fills the award preview: optional core values, the award image, the title and description
	 * with reward and gamification points, a single recipient's avatar, and, for automated story
	 * feeds, a row of story authors. Each optional part is shown or hidden on every call, because
	 * recycled rows keep whatever the previous feed set.
	 */
	private void bindAwardLayout(LinearLayout mLayout, Feed feed)
	{
		mLayout.setVisibility(View.VISIBLE);

		SimpleDraweeView previewImage = (SimpleDraweeView) mLayout.findViewById(R.id.award_preview_image);

		// Core values are drawn only when present; otherwise the whole section is hidden.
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
					// Each time an image arrives, final or progressive, the preview's aspect ratio
					// is set from the image size so it keeps its proportions.
					@Override
					public void onFinalImageSet(
							String id,
							ImageInfo imageInfo,
							Animatable anim) {

						ImageInfo imgInfo = imageInfo;
						Log.i("AwardDraweeUpdate", "Image is fully loaded!");
						applyImageAspectRatio(FeedsListRecyclerAdapter.this,previewImage, imgInfo);
					}
					@Override
					public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
						super.onIntermediateImageSet(id, imageInfo);
						applyImageAspectRatio(FeedsListRecyclerAdapter.this,previewImage, imageInfo);
					}
				};

		// Passing the old controller lets Fresco reuse it for the recycled view. Animations play
		// automatically.
		AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
				.setImageRequest(ImageRequest.fromUri(feed.activityImgurl))
				.setOldController(previewImage.getController())
				.setAutoPlayAnimations(true)
				.setControllerListener(controllerListener)
				.build();

		if(draweeController != null)
			previewImage.setController(draweeController);
		// pollLable2 decides whether any text is shown. The title view receives pollLable2 but
		// stays hidden, while the description view shows pollLable1 in bold above the stripped
		// description.
		if(feed.pollLable2 != null && !feed.pollLable2.isEmpty())
		{
			mLayout.findViewById(R.id.award_title_view).setVisibility(View.GONE);
			mLayout.findViewById(R.id.award_desc_text_view).setVisibility(View.VISIBLE);
			((TextView) mLayout.findViewById(R.id.award_title_view)).setText(feed.pollLable2);
			mLayout.findViewById(R.id.points_layout).setVisibility(View.GONE);
			if (Utility.shouldShowRewardPoints(contextRef.get(), feed)) {

				mLayout.findViewById(R.id.reward_points_layout).setVisibility(View.VISIBLE);
				// Reward points are formatted into the localized string before display.
				String mPoint = String.format(contextRef.get().getString(R.string.str_reward_point_fromated), feed.rewardPoints);
				((TextView) mLayout.findViewById(R.id.reward_points)).setText(mPoint);
			} else {
				mLayout.findViewById(R.id.reward_points_layout).setVisibility(View.GONE);
			}
			// Check if Gamification Points are shown
			if(Constants.showGamificationPoints){
				if(feed.gamificationPoints != null && !feed.gamificationPoints.isEmpty() ){
					mLayout.findViewById(R.id.points_layout).setVisibility(View.VISIBLE);
					((TextView) mLayout.findViewById(R.id.points)).setText(contextRef.get().getString(R.string.str_gamification_point_fromated, feed.gamificationPoints));
				}else{
					mLayout.findViewById(R.id.points_layout).setVisibility(View.GONE);
				}
			}else{
				mLayout.findViewById(R.id.points_layout).setVisibility(View.GONE);
			}
			// fromHtml drops the tags, so the bold label starts at index 0. The 1.1x size span
			// covers as many characters as pollLable1 has.
			SpannableString wordtoSpan = new SpannableString(KUtility.INSTANCE.fromHtml("<b>"+feed.pollLable1+"</b><br>"+feed.strippedDesc));
			wordtoSpan.setSpan(new RelativeSizeSpan(1.1f), 0, (feed.pollLable1).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) mLayout.findViewById(R.id.award_desc_text_view)).setText(wordtoSpan);
		}
		else
		{
			mLayout.findViewById(R.id.award_title_view).setVisibility(View.GONE);
			mLayout.findViewById(R.id.award_desc_text_view).setVisibility(View.GONE);
		}

		// Only an AppMessage with exactly one recipient shows the awardee avatar.
		if(feed instanceof AppMessage && ((AppMessage)feed).toUsers.size() == 1)
		{
			mLayout.findViewById(R.id.to_awardee_img_view).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.to_awardee_img).setVisibility(View.VISIBLE);
			bindUserAvatar((SimpleDraweeView)mLayout.findViewById(R.id.to_awardee_img),((AppMessage)feed).toUsers.get(0));
		}
		else
		{
			mLayout.findViewById(R.id.to_awardee_img).setVisibility(View.GONE);
			mLayout.findViewById(R.id.to_awardee_img_view).setVisibility(View.GONE);
		}

		// Story info needs all three: an automation feed, stories, and an AppMessage that holds
		// the story user list.
		if(feed.isAutomationFeed && feed.hasStories && feed instanceof AppMessage)
		{
			mLayout.findViewById(R.id.story_info_layout).setVisibility(View.VISIBLE);
			// Names are collected for the info line while avatars are added. The old avatars are
			// removed first, so recycled rows do not accumulate them.
			ArrayList<String> userNameList = new ArrayList<>();
			((LinearLayout) mLayout.findViewById(R.id.user_story_img_layout)).removeAllViews();
			mLayout.findViewById(R.id.user_story_img_layout).setVisibility(View.VISIBLE);
			for (EngageUser user : ((AppMessage)feed).storyUsersList)
			{
				SimpleDraweeView draweeView = (SimpleDraweeView) LayoutInflater.from(contextRef.get())
						.inflate(R.layout.simple_drawee_view_layout, (ViewGroup) mLayout.findViewById(R.id.user_story_img_layout), false);
				bindUserAvatar(draweeView,user);
				((LinearLayout) mLayout.findViewById(R.id.user_story_img_layout)).addView(draweeView);
				userNameList.add("<b>" + user.name + "</b>"); // Collect the formatted names
			}

			if(!userNameList.isEmpty()){ // Ensure there are users
				String formattedUserNames = TextUtils.join(", ", userNameList); // Join all names with ", "
				String infoText;
				// remaining_audience_count picks the format. "1" uses the singular string, any
				// other non-empty value the plural, and null or empty the plain celebrate line.
				// For example, users A and B with count "3" fill the plural format with "<b>A</b>,
				// <b>B</b>" and 3.
				if (feed.remaining_audience_count != null && !feed.remaining_audience_count.isEmpty()) {
					// Check if there is exactly one more user
					if (feed.remaining_audience_count.equals("1")) {
						infoText = String.format((contextRef.get().getString(R.string.str_story_user_formatted)), formattedUserNames, feed.remaining_audience_count);
					} else {
						infoText = String.format((contextRef.get().getString(R.string.str_story_users_formatted)), formattedUserNames, feed.remaining_audience_count);
					}
				} else {
					infoText = String.format((contextRef.get().getString(R.string.str_posted_to_celebrate)), formattedUserNames);
				}
				((TextView) mLayout.findViewById(R.id.user_story_text)).setText(KUtility.INSTANCE.fromHtml(infoText));
			}
			// The click listener receives the adapter, the feed and action type 1.
			mLayout.findViewById(R.id.view_user_stories).setOnClickListener(new MultiItemClickListener(this, feed, 1));
		}
		else
			mLayout.findViewById(R.id.story_info_layout).setVisibility(View.GONE);
	}


	/**
	 * Rebuilds a key/value list with one inflated row per map entry, in the map's insertion order;
	 * key and value are each capped at two lines with an ellipsis. Values become HTML with every
	 * link kind linkified. When isTag is true on Android before N, values are parsed by the ARE
	 * Html parser with its tag handler after decodeTags, and trailing blank lines are removed.
	 */
	private void populateIntegrationItems(LinkedHashMap mDataItemsHashmap, LinearLayout mLayout, boolean isTag)
	{
		mLayout.removeAllViews();
		int i = 0;

		for (Map.Entry mapElement : (Set<Map.Entry>) mDataItemsHashmap.entrySet()) {
			i = i + 1;

			// Inflated without a parent, so the layout params on the row's XML root are not
			// applied.
			View hashMapLayout = LayoutInflater.from(contextRef.get()).inflate(R.layout.integration_feed_item, null);

			TextView int_feed_item_key = (TextView) hashMapLayout.findViewById(R.id.int_feed_key);
			int_feed_item_key.setMaxLines(2);
			int_feed_item_key.setEllipsize(TextUtils.TruncateAt.END);
			int_feed_item_key.setText(KUtility.INSTANCE.fromHtml(mapElement.getKey().toString()));

			TextView int_feed_item_value = (TextView) hashMapLayout.findViewById(R.id.int_feed_value);
			int_feed_item_value.setMaxLines(2);
			int_feed_item_value.setEllipsize(TextUtils.TruncateAt.END);

			if (isTag && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				// The ARE parser reads its context from a static field, which must be set before
				// parsing.
				Html.sContext = contextRef.get();
				AreTagHandler tagHandler = new AreTagHandler();
				int_feed_item_value.setText(Html.noTrailingwhiteLines(Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(mapElement.getValue().toString()), 1, null, tagHandler), Linkify.ALL)));
			} else {
				int_feed_item_value.setText(Utility.linkifyHtml(KUtility.INSTANCE.fromHtml(mapElement.getValue().toString()), Linkify.ALL));
			}
			int_feed_item_value.setMovementMethod(LinkMovementMethod.getInstance());
			// 1-based ids give each row a distinct id inside the container.
			hashMapLayout.setId(i);

			//handle automation mention
			KUtility.INSTANCE.handTrackerMention(mapElement, int_feed_item_value, contextRef.get());

			mLayout.addView(hashMapLayout);
		}
	}


	/**
	 * Parses the text as HTML and allows link clicks. Callers that need a movement method set it
	 * separately.
	 */
	private void setHtmlText(TextView textView, String text)
	{
		textView.setText(KUtility.INSTANCE.fromHtml(text));
		textView.setLinksClickable(true);
	}


	/**
	 * Shows text either as parsed HTML with links disabled, or as plain text with underlines
	 * removed and links clickable through LinkMovementMethod. HTML that contains senderId/,
	 * recipientId/ or projectId/ first has every anchor removed while keeping the anchor text.
	 */
	private void setMessageText(TextView normsgTextView,String str,boolean isHtml)
	{
		if(isHtml)
		{
			if((str.contains("senderId/") || str.contains("recipientId/") || str.contains("projectId/")))
			{
				String ms = str;
				int end = 0;
				// Loop: find the next "<a href", cut up to the following ">", remove every copy of
				// that opening tag and every "</a>", then search again. For example, 'Hi <a
				// href="x/senderId/5">Ann</a>' becomes "Hi Ann". An opening tag with no closing
				// ">" gives end 0 and stops the loop.
				int index = ms.indexOf("<a href");
				while (index != -1) {
					end = ms.indexOf(">", index)+1;
					if (end == 0) break;
					try
					{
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
			normsgTextView.setText(UiUtility.removeUnderlines(str));
			normsgTextView.setLinksClickable(true);
			normsgTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}


    private static RoundCornersDrawable quizIconDrawableEnd;

    private boolean isHidePostOption;


    /**
     * Fills the main body of a card. With a comment it draws the featured comment (web content,
     * rich text, integration fields or plain HTML) together with the feed's CC teams, award and
     * action label. Without a comment it draws the feed's own message, integration fields, event
     * details, action label, CC teams and award. Many views are shown or hidden on every path
     * because rows are recycled.
     */
    private void bindFeedView(TextView feedTxt, TextView actionLabel, View feedEventContainer, View feedTitle, View integrationFeedLayout,
            LinearLayout integrationFeedParent, LinearLayout feedExtendedObject, Object feedObject, Comment comment,
            LinearLayout commentExtendedObjectLl, TextView feedDescText, int selectedPos, LinearLayout ccTeamLayout,
            LinearLayout awardLl, CustomWebView wvTarget, ProgressBar pb, LinearLayout commentExtendedObjectLlTarget) {
        if (comment != null) {

            Feed feedObj = (Feed) feedObject;
            // Category 18, or 16 with sub-category R, shows the feed's extra properties above the
            // comment when there are any.
            if ((feedObj.intCategory == 18 || (feedObj.intCategory == 16 && feedObj.subCategory != null && feedObj.subCategory.equalsIgnoreCase("R")))
                    && !feedObj.extraPropertiesMap.isEmpty()) {
                commentExtendedObjectLl.setVisibility(View.VISIBLE);
                populateIntegrationItems(feedObj.extraPropertiesMap, commentExtendedObjectLl, false);
            } else {
                commentExtendedObjectLl.setVisibility(View.GONE);
            }
            feedTxt.setVisibility(View.VISIBLE);
            // The comment's own line limit applies to the comment text.
            feedTxt.setMaxLines(comment.viewProperty.maxLineCountToShow);

            if(feedObj.intCategory == 23) {
                feedTxt.setVisibility(View.GONE);
            } else if (19 == feedObj.intCategory || 20 == feedObj.intCategory) {
                feedDescText.setText(KUtility.INSTANCE.fromHtml(feedObj.fullFeedMessage));
                feedDescText.setLinksClickable(false);
                Utility.linkifyTextView(feedDescText, (Context) activityRef.get(),false, false);
                feedDescText.setVisibility(View.VISIBLE);
                ((LinearLayout)feedDescText.getParent().getParent()).setBackgroundResource(R.color.white);
            } else {
                feedDescText.setVisibility(View.GONE);
                ((LinearLayout)feedDescText.getParent().getParent()).setBackgroundResource(android.R.color.transparent);
            }
            // HTML content is loaded from msgContentUrl into the web view. The spinner shows while
            // the web view and the text stay hidden, and FeedWebPageListener receives both the
            // spinner and the web view.
            if (comment.msgContentType != null && comment.msgContentType.equals("HTML")) {
                pb.setVisibility(View.VISIBLE);
                wvTarget.setVisibility(View.GONE);
                feedTxt.setVisibility(View.GONE);
                wvTarget.loadUrl(comment.msgContentUrl);
                wvTarget.setFeedWebListener(new FeedWebPageListener(pb, wvTarget));
            } else if (comment.msgContentType != null && comment.msgContentType.equals("RICH")) {
                pb.setVisibility(View.GONE);
                wvTarget.setVisibility(View.GONE);
                feedTxt.setVisibility(View.VISIBLE);

                feedTxt.setText((KUtility.INSTANCE.fromHtml((Utility.decodeTags(comment.fullMessage)))));
                feedTxt.setLinksClickable(false);

            } else {
                pb.setVisibility(View.GONE);
                wvTarget.setVisibility(View.GONE);
                // Integration feed handling
                if(comment.extraPropertiesMap != null && !comment.extraPropertiesMap.isEmpty()) {
                    feedTxt.setVisibility(View.GONE);
                    commentExtendedObjectLlTarget.setVisibility(View.VISIBLE);
                    populateIntegrationItems(comment.extraPropertiesMap, commentExtendedObjectLlTarget, true);
                } else {
                    commentExtendedObjectLlTarget.setVisibility(View.GONE);
                    feedTxt.setVisibility(View.VISIBLE);
                    // The translated comment is used only while the user has asked for it and a
                    // non-empty translation is cached.
                    if(comment.isShowingTranslatedlText && comment.commentTranslatedText != null && !comment.commentTranslatedText.isEmpty())
                        setHtmlText(feedTxt, comment.commentTranslatedText);
                    else
                        setHtmlText(feedTxt, comment.fullMessage);
                }
            }
            // CC teams appear only for categories 8 and 23 with a non-empty team map.
            if (feedObj.intCategory == 8
                    || feedObj.intCategory == 23) {
                if (feedObj.ccTeamDataMap.isEmpty()) {
                    ccTeamLayout.setVisibility(View.GONE);
                } else {
                    ccTeamLayout.setVisibility(View.VISIBLE);

                    bindCcTeams(ccTeamLayout, feedObj.ccTeamDataMap);
                }
            } else
                ccTeamLayout.setVisibility(View.GONE);

            // The award preview appears only for categories 0 and 21, and only with the latest
            // server. Every other path hides it when the view exists.
            if (feedObj.intCategory != -1)
            {
                if (feedObj.intCategory == 0 || feedObj.intCategory == 21) {
                    if (isServerLatest) {
                        bindAwardLayout(awardLl, feedObj);
                    } else {
                        if (awardLl != null)
                            awardLl.setVisibility(View.GONE);
                    }
                } else {
                    if (awardLl != null)
                        awardLl.setVisibility(View.GONE);
                }
            } else {
                if (awardLl != null)
                    awardLl.setVisibility(View.GONE);
            }
            // Categories 8 and 16 show the action label row under the comment; others hide it.
            if (feedObj.intCategory == 8 || feedObj.intCategory == 16) {
                bindActionLabel(actionLabel, feedObj.intCategory, feedObj);
                feedExtendedObject.setVisibility(View.VISIBLE);
            } else {
                feedExtendedObject.setVisibility(View.GONE);
            }
        } else {
            Feed feed = (Feed)feedObject;
            // Quiz and survey text is bold on the quiz background; other feeds use normal weight
            // on white. The grandparent must be a LinearLayout.
            if(feed.intCategory== 19 || feed.intCategory== 20){
                feedTxt.setTypeface(feedTxt.getTypeface(), Typeface.BOLD);
                ((LinearLayout)feedTxt.getParent().getParent()).setBackgroundResource(R.color.quiz_feed_bg);
            }else{
                feedTxt.setTypeface(feedTxt.getTypeface(), Typeface.NORMAL);
                ((LinearLayout)feedTxt.getParent().getParent()).setBackgroundResource(R.color.white);
            }
            String feedText;
            // A cached translation replaces the text only while the user has toggled it on.
            if(feed.isShowingTranslatedlText && feed.feedTranslatedText != null && !feed.feedTranslatedText.isEmpty())
                feedText = feed.feedTranslatedText;
            else
                feedText = feed.fullFeedMessage;

            // Feeds carrying extra properties show them instead of the message text
            if ((feed.intCategory == 18 || (feed.intCategory == 16 && feed.subCategory != null && feed.subCategory.equalsIgnoreCase("R")))
                    && !feed.extraPropertiesMap.isEmpty() && integrationFeedParent != null) {
                // awardLl is used without a null check on this path, so callers reaching it must
                // pass the award layout.
                awardLl.setVisibility(View.GONE);
                integrationFeedParent.setVisibility(View.VISIBLE);
                if (feed.intCategory == 18) {
                    feedExtendedObject.setVisibility(View.GONE);
                } else {
                    bindActionLabel(actionLabel, feed.intCategory, feed);
                    feedExtendedObject.setVisibility(View.VISIBLE);
                }
                ccTeamLayout.setVisibility(View.GONE);
                feedTitle.setVisibility(View.GONE);
                integrationFeedLayout.setVisibility(View.GONE);
                feedTxt.setVisibility(View.GONE);
                commentExtendedObjectLl.setVisibility(View.VISIBLE);
                populateIntegrationItems(feed.extraPropertiesMap, commentExtendedObjectLl, false);
                // Returning here means the event, message, award and action-label branches below
                // never run for integration feeds.
                return;
            }
            commentExtendedObjectLl.setVisibility(View.GONE);

            // Category 7 shows only its stripped description and hides the whole text area when
            // that is blank. Its extended object, CC line and integration layout are always
            // hidden.
            if (feed.intCategory == 7 && integrationFeedParent != null) {
                if (feed.strippedDesc != null && feed.strippedDesc.trim().length() > 0) {
                    integrationFeedParent.setVisibility(View.VISIBLE);
                    integrationFeedParent.findViewById(R.id.integration_feed_layout).setVisibility(View.GONE);
                    setHtmlText(feedTxt, feed.strippedDesc);
                } else {
                    integrationFeedParent.setVisibility(View.GONE);
                }
                feedExtendedObject.setVisibility(View.GONE);
                ccTeamLayout.setVisibility(View.GONE);
                integrationFeedLayout.setVisibility(View.GONE);
            } else {
                // The message area shows when there is text, and also for categories 23, 12 and 0
                // even without text.
                if (((feedText != null && feedText.trim().length() > 0) || feed.intCategory == 23 || feed.intCategory == 12 || feed.intCategory == 0)
                        && integrationFeedParent != null) {
                    integrationFeedParent.setVisibility(View.VISIBLE);
                    integrationFeedParent.findViewById(R.id.integration_feed_layout).setVisibility(View.GONE);
                    feedTxt.setMaxLines(feed.viewProperty.maxLineCountToShow);
                    feedTxt.setVisibility(View.VISIBLE);
                    // Cleared first, so a recycled row never shows the previous feed's text when
                    // no branch below sets any.
                    feedTxt.setText("");
                    // With no category, the text is plain HTML. Categories other than 4 that are
                    // not yet acknowledged go through the event and empty-text checks. Category 4
                    // and acknowledged feeds always show the HTML text.
                    if (feed.intCategory == -1) {
                        setHtmlText(feedTxt, feedText);
                    } else if (feed.intCategory != 4 && !feed.isAcked) {

                        // Event feeds (category 12) with category code V show the event option and
                        // detail panels in place of the wall text; other codes show the wall text.
                        if(feed.intCategory == 12){
                                if(feed.category.equals("V")){
                                    feedEventContainer.findViewById(R.id.event_option_layout).setVisibility(View.VISIBLE);
                                    feedEventContainer.findViewById(R.id.event_detail_layout).setVisibility(View.VISIBLE);
                                    feedEventContainer.findViewById(R.id.wall_feed_layout).setVisibility(View.GONE);
                                    ((TextView)feedEventContainer.findViewById(R.id.feed_txt)).setText("");
                                    // RSVP controls appear only for events the current user did
                                    // not post.
                                    if(!Engage.felixId.equalsIgnoreCase(feed.fromUserId)){
                                        String category = "";
                                        // The rsvp field from event_detail_hash decides whether
                                        // RSVP is offered; an empty value or O shows the button.
                                        // Invalid JSON is logged and treated as empty.
                                        if(feed.event_detail_hash != null && feed.event_detail_hash.length() > 0) {
                                            try {
                                                JSONObject jObject = new JSONObject(feed.event_detail_hash);
                                                category = (String) jObject.get("rsvp");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        if(category.isEmpty() || category.equalsIgnoreCase("O")){
                                            // With an answer recorded, the button shows that
                                            // answer and a colour: N is not attending and Y is
                                            // attending, both with white text; anything else uses
                                            // the maybe style. Without an answer it reads "RSVP
                                            // now".
                                            if(feed.feedEventRSVPValue != null && !feed.feedEventRSVPValue.trim().equalsIgnoreCase("")){
                                                ((TextView)feedEventContainer.findViewById(R.id.rsvp_now)).setText(Utility.getMessageFromValue(feed.feedEventRSVPValue, contextRef.get()));
                                                if(feed.feedEventRSVPValue != null && !feed.feedEventRSVPValue.trim().equals("")){
                                                    if(feed.feedEventRSVPValue.equalsIgnoreCase("N")){
                                                        feedEventContainer.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_not_attending_bg_selector);;
                                                        ((TextView)feedEventContainer.findViewById(R.id.rsvp_now)).setTextColor(contextRef.get().getResources().getColor(R.color.white));
                                                    }else if(feed.feedEventRSVPValue.equalsIgnoreCase("Y")){
                                                        feedEventContainer.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_attending_bg_selector);;
                                                        ((TextView)feedEventContainer.findViewById(R.id.rsvp_now)).setTextColor(contextRef.get().getResources().getColor(R.color.white));
                                                    }else{
                                                        feedEventContainer.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_maybe_bg_selector);;
                                                        ((TextView)feedEventContainer.findViewById(R.id.rsvp_now)).setTextColor(contextRef.get().getResources().getColor(R.color.msg_summary_color));
                                                    }
                                                }else{
                                                    feedEventContainer.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.addto_calendar_bg_selector);;
                                                }
                                            }else{
                                                ((TextView)feedEventContainer.findViewById(R.id.rsvp_now)).setText(R.string.str_rsvp_now);
                                            }
                                            feedEventContainer.findViewById(R.id.rsvp_now).setVisibility(View.VISIBLE);
                                        }else{
                                            feedEventContainer.findViewById(R.id.rsvp_now).setVisibility(View.GONE);
                                        }
                                    }else{
                                            feedEventContainer.findViewById(R.id.rsvp_now).setVisibility(View.GONE);
                                    }

                                    // The position goes in a keyed tag next to the Feed, so the
                                    // listener can refresh the right row.
                                    feedEventContainer.findViewById(R.id.rsvp_now).setOnClickListener(itemClickListener);
                                    feedEventContainer.findViewById(R.id.rsvp_now).setTag(feed);
                                    feedEventContainer.findViewById(R.id.rsvp_now).setTag(R.id.rsvp_now, selectedPos);

                                    feedEventContainer.findViewById(R.id.add_to_calendar).setOnClickListener(itemClickListener);
                                    feedEventContainer.findViewById(R.id.add_to_calendar).setTag(feed);

                                    feedEventContainer.findViewById(R.id.event_detail_layout).setVisibility(View.VISIBLE);
                                    // A missing or "null" date is written back into the feed as
                                    // "0", so Long.parseLong below always gets a number for these
                                    // two fields.
                                    if(feed.feedEventStartDate == null || feed.feedEventStartDate.equals("null")) {
                                        feed.feedEventStartDate = "0";
                                    }
                                    if(feed.feedEventEndDate == null || feed.feedEventEndDate.equals("null")) {
                                        feed.feedEventEndDate = "0";
                                    }
                                    Date startTime = new Date(Long.parseLong(feed.feedEventStartDate));
                                    Date endTime = new Date(Long.parseLong(feed.feedEventEndDate));

                                    Calendar cal = Calendar.getInstance();
                                    // Whole hours between start and end, rounded down. Together
                                    // with the two day-of-month values, this picks the time suffix
                                    // below.
                                    long hours = (endTime.getTime() - startTime.getTime()) / (1000 * 60 * 60);
                                    int startDay = 0;
                                    int endDay = 0;
                                    cal.setTime(startTime);
                                    startDay = cal.get(Calendar.DAY_OF_MONTH);
                                    cal.setTime(endTime);
                                    endDay = cal.get(Calendar.DAY_OF_MONTH);
                                    TextView timeTextView = feedEventContainer.findViewById(R.id.feed_event_start_time_txt);
                                    TextView timeRecEventLabel = feedEventContainer.findViewById(R.id.feed_event_rec_last);

                                    // A recurring event whose series start has passed shows
                                    // "started on", plus the last occurrence (when no next one
                                    // exists and the last has ended) or the next one.
                                    if(feed.isRecEvent && Long.parseLong(feed.feedEventRecStartDate) <= System.currentTimeMillis()) {
                                        timeTextView.setText(KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.str_started_on)
                                                + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate))));

                                        timeRecEventLabel.setVisibility(View.VISIBLE);
                                        if (feed.feedEventNextRecEndDate == null && feed.feedEventLastRecEndDate != null && (Long.parseLong(feed.feedEventLastRecEndDate) < System.currentTimeMillis())){
                                            Long timeLong = Long.parseLong(feed.feedEventLastRecEndDate);
                                            timeRecEventLabel.setText(KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.str_last_rec_on)
                                                    + TimeUtility.formatTimeForEvent(timeLong)));
                                        } else if(feed.feedEventNextRecEndDate != null){
                                            Long timeLong = Long.parseLong(feed.feedEventNextRecEndDate);
                                            timeRecEventLabel.setText(KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.str_next_rec_on)
                                                    + TimeUtility.formatTimeForEvent(timeLong)));
                                        }
                                    } else {
                                        timeTextView.setText(KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate))));
                                        timeRecEventLabel.setVisibility(View.GONE);
                                    }
                                    String timeZoneObject = TimeUtility.getTimeZoneObjectDisplayName();
                                    String additionalTime;
                                    // Suffix rules: at most 24 hours on the same day of month
                                    // gives just the time zone; 24 to 47 hours adds "next day";
                                    // anything else adds "on" and the end date (the recurrence end
                                    // for recurring events). For example, 09:00 to 11:00 on one
                                    // day gives only the zone, and a 30-hour event adds "next
                                    // day".
                                    if(hours <= 24 && (startDay == endDay)){
                                        additionalTime = " " + timeZoneObject;
                                    }else if(24 <= hours && hours < 48){
                                        additionalTime = " " + timeZoneObject + " ( " + contextRef.get().getString(R.string.str_next_day) + " )";
                                    }else{
                                        String millis;
                                        if (feed.isRecEvent)
                                            millis = TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventRecEndDate));
                                        else
                                            millis = TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventEndDate));
                                        additionalTime = " " + timeZoneObject + " ( " + contextRef.get().getString(R.string.str_on) + " " + millis + " )";
                                    }
                                    String timeStr = "";

                                    timeStr += contextRef.get().getString(R.string.str_time);

                                    // Recurring events take their start from the recurrence start;
                                    // both kinds take the end time from feedEventEndDate.
                                    if (feed.isRecEvent){
                                        timeStr += TimeUtility.getTimeFormateForEventStart(feed.feedEventRecStartDate) + " - " + TimeUtility.getTimeFormateForEventStart(feed.feedEventEndDate) + additionalTime;
                                    } else {
                                        timeStr += TimeUtility.getTimeFormateForEventStart(feed.feedEventStartDate) + " - " + TimeUtility.getTimeFormateForEventStart(feed.feedEventEndDate) + additionalTime;
                                    }

                                    ((TextView)feedEventContainer.findViewById(R.id.feed_event_time_txt)).setText(KUtility.INSTANCE.fromHtml(timeStr));

                                    // Day-based events hide the time line and show either "all
                                    // day" for a single day or a start-to-end date range.
                                    if(feed.event_day_based_flag.equals("true")){
                                        feedEventContainer.findViewById(R.id.feed_event_time_txt).setVisibility(View.GONE);
                                        if(startDay == endDay){
                                            timeTextView.setText(KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate)) + " (" + contextRef.get().getString(R.string.str_all_day) + ")"));
                                        }else{
                                            timeTextView.setText(KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate)) + " - " + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventEndDate))));
                                        }
                                    }else{
                                        feedEventContainer.findViewById(R.id.feed_event_time_txt).setVisibility(View.VISIBLE);
                                    }

                                    if(!TextUtils.isEmpty(feed.feedMessage)){
                                        ((TextView)feedEventContainer.findViewById(R.id.feed_event_agenda_txt)).setText(KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.notes_txt) + ": " + feed.feedMessage));
                                        feedEventContainer.findViewById(R.id.feed_event_agenda_txt).setVisibility(View.VISIBLE);
                                    }else{
                                        feedEventContainer.findViewById(R.id.feed_event_agenda_txt).setVisibility(View.GONE);
                                    }

                                    if(!TextUtils.isEmpty(feed.feedEventLocation)){
                                        ((TextView)feedEventContainer.findViewById(R.id.feed_event_where_txt)).setText(KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.str_where) + feed.feedEventLocation));
                                        feedEventContainer.findViewById(R.id.feed_event_where_txt).setVisibility(View.VISIBLE);
                                    }else{
                                        feedEventContainer.findViewById(R.id.feed_event_where_txt).setVisibility(View.GONE);
                                    }
                                    // Past events drop RSVP and show a grey past-event note.
                                    // Otherwise the note shows the recorded answer, adding the
                                    // organizer label when the current user posted the event, or
                                    // is hidden when there is no answer.
                                    if(feed.isPastEvent){
                                        feedEventContainer.findViewById(R.id.rsvp_now).setVisibility(View.GONE);
                                        ((TextView)feedEventContainer.findViewById(R.id.feed_event_end_time_txt)).setText(R.string.str_past_event);
                                        ((TextView)feedEventContainer.findViewById(R.id.feed_event_end_time_txt)).setTextColor(contextRef.get().getResources().getColor(R.color.time_stamp_color));
                                    } else{
                                        if(feed.feedEventRSVPValue == null || feed.feedEventRSVPValue.trim().equals("")){
                                            feedEventContainer.findViewById(R.id.feed_event_end_time_txt).setVisibility(View.GONE);
                                        }else{
                                            String status = "";
                                            if(feed.feedEventRSVPValue.equalsIgnoreCase("N")){
                                                status = contextRef.get().getString(R.string.str_not_attending);
                                            }else if(feed.feedEventRSVPValue.equalsIgnoreCase("Y")){
                                                status = contextRef.get().getString(R.string.str_org_by) + " " +contextRef.get().getString(R.string.str_attending).toLowerCase();
                                                if(Engage.felixId.equalsIgnoreCase(feed.fromUserId)){
                                                    status = status + " " + contextRef.get().getString(R.string.str_organizer);
                                                }
                                            }else{
                                                status = contextRef.get().getString(R.string.str_maybe_attending);
                                            }
                                            ((TextView)feedEventContainer.findViewById(R.id.feed_event_end_time_txt)).setText(status);
                                            ((TextView)feedEventContainer.findViewById(R.id.feed_event_end_time_txt)).setTextColor(contextRef.get().getResources().getColor(R.color.black));
                                        }
                                    }
                                }else{
                                    feedEventContainer.findViewById(R.id.event_option_layout).setVisibility(View.GONE);
                                    feedEventContainer.findViewById(R.id.event_detail_layout).setVisibility(View.GONE);
                                    feedEventContainer.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                                }
                        }else if(null==feedText || feedText.isEmpty()){
                            feedTxt.setVisibility(View.GONE);
                        }else{
                            setHtmlText(feedTxt, feedText);
                        }
                    } else {
                        setHtmlText(feedTxt, feedText);
                    }
                    // These categories show the action label row; among them, only 8 and 23 may
                    // add CC teams.
                    if (feed.intCategory == 8 || feed.intCategory == 15 || feed.intCategory == 9 || feed.intCategory == 11 || feed.intCategory == 3 || feed.intCategory == 13 || feed.intCategory == 16 || feed.intCategory == 23 || feed.intCategory == 5) {
                        bindActionLabel(actionLabel, feed.intCategory, feed);
                        feedExtendedObject.setVisibility(View.VISIBLE);
                        if ((feed.intCategory == 8 || feed.intCategory == 23) && !feed.ccTeamDataMap.isEmpty()) {
                            ccTeamLayout.setVisibility(View.VISIBLE);

                            bindCcTeams(ccTeamLayout, feed.ccTeamDataMap);
                        } else {
                            ccTeamLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (feedExtendedObject != null) {
                            ccTeamLayout.setVisibility(View.GONE);
                            feedExtendedObject.setVisibility(View.GONE);
                        }
                    }
                    // Inbound e-mail feeds replace the body with "Subject: title" ("-" when the
                    // title is empty) and return before the award step.
                    if (feed.intCategory == 23) {
                        feedExtendedObject.setVisibility(View.GONE);
                        feedTxt.setVisibility(View.VISIBLE);
                        feedTxt.setText(KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.str_subject) + ": " + (feed.feedRawTitle.isEmpty() ? "-" : feed.feedRawTitle.trim())));
                        return;
                    }
                    // The award preview is shown only for categories 0 and 21 with the latest
                    // server.
                    if (feed.intCategory == 0 || feed.intCategory == 21) {
                        if (isServerLatest) {
                            bindAwardLayout(awardLl, feed);
                        } else {
                            if (awardLl != null)
                                awardLl.setVisibility(View.GONE);
                        }
                    } else {
                        if (awardLl != null)
                            awardLl.setVisibility(View.GONE);
                    }
                    return;
                }
                // No text and none of the always-shown categories: the body and the action row are
                // hidden.
                feedTxt.setVisibility(View.GONE);
                if (feedExtendedObject != null) {
                    feedExtendedObject.setVisibility(View.GONE);
                    ccTeamLayout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Shows the team visibility icon and its companion image only for feeds of type GRP whose
     * visibility is set and is not DEFAULT (in any case). Every other feed hides both.
     */
    private void updateGroupVisibility(ImageView view, ImageView btn_close_feed, Object obj) {
        Feed feed = (Feed) obj;
        String feedType = feed.feedType;
        if (feedType != null && feedType.trim().length() > 0 && feedType.equalsIgnoreCase("GRP")) {
            String prjFeedVisibility = feed.prjFeedVisibility;
            if (prjFeedVisibility == null || prjFeedVisibility.trim().length() == 0) {
                view.setVisibility(View.GONE);
                btn_close_feed.setVisibility(View.GONE);
            } else {
                String prjFeedVisibility2 = feed.prjFeedVisibility;
                if ("DEFAULT".equalsIgnoreCase(prjFeedVisibility2)) {
                    view.setVisibility(View.GONE);
                    btn_close_feed.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    btn_close_feed.setVisibility(View.VISIBLE);
                }
            }
        } else {
            view.setVisibility(View.GONE);
            btn_close_feed.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the first URL of the list in a Fresco view with autoplay and a placeholder, and
     * resizes the view to the image's aspect ratio as frames arrive. A null or empty list, or an
     * empty first URL, hides the area. Tapping the image passes the whole list to a click listener
     * of type 2.
     */
    private void loadFeedImage(SimpleDraweeView imageView, View attachmentView, ArrayList myImageList)
    {
        if (myImageList != null && !myImageList.isEmpty() && !((String) myImageList.get(0)).isEmpty())
        {
            attachmentView.setVisibility(View.VISIBLE);
            GenericDraweeHierarchy draweeHierarchy = imageView.getHierarchy();
            draweeHierarchy.setPlaceholderImage(R.drawable.placeholder_5);
            BaseControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(
                        final String id,
                        final Object imageInfo,
                        final Animatable animatable) {
                    Log.i("DraweeUpdate", "Image is fully loaded!");
                    FeedsListRecyclerAdapter.applyImageAspectRatio(FeedsListRecyclerAdapter.this, imageView, (ImageInfo) imageInfo);
                }

                @Override
                public void onIntermediateImageSet(final String id, final Object imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    FeedsListRecyclerAdapter.applyImageAspectRatio(FeedsListRecyclerAdapter.this, imageView, (ImageInfo) imageInfo);
                }
            };
            ImageRequest request = ImageRequest.fromUri((String) myImageList.get(0));
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setImageRequest(request);
            builder.setOldController(imageView.getController());
            builder.setAutoPlayAnimations(true);
            builder.setControllerListener(controllerListener);
            AbstractDraweeController controller = builder.build();
            if (controller != null) {
                imageView.setController(controller);
            }

            imageView.setOnClickListener(new MultiActionClickListener(this, myImageList, 2));
        } else {
            attachmentView.setVisibility(View.GONE);
        }
    }


    /**
     * Hashtag chips are drawn only when the feed has hashtags and the continue reading feature is
     * on; otherwise the chip group is hidden.
     */
    private void updateHashTags(Feed feed, ChipGroup tagGroupCloud) {
        if (feed.isHashTag && isContinueReadingEnabled) {
            tagGroupCloud.setVisibility(View.VISIBLE);
            KUtility.INSTANCE.updateTagsToLayout(tagGroupCloud, contextRef.get(), feed.hashTags, false);
        } else
            tagGroupCloud.setVisibility(View.GONE);
    }


    /**
     * Tags the layout with the feed and attaches the shared listener by the guest rule. Non-guests
     * always get it. Guests get it for feeds without a team, or in a cached team that is not
     * read-only for guests; otherwise they get none.
     */
    private void bindClickListener(LinearLayout layout, Feed feed) {
        layout.setTag(feed);
        if (Engage.isGuestUser) {
            String feedID = feed.convId;
            if (feedID != null) {
                if (MATeamsCache.getProject(feedID) != null) {
                    if (MATeamsCache.getProject(feedID).isReadOnlyAccessForGuest) layout.setOnClickListener(null);
                    else layout.setOnClickListener(itemClickListener);
                }
                else layout.setOnClickListener(null);
            }
            else layout.setOnClickListener(itemClickListener);
        }
        else layout.setOnClickListener(itemClickListener);
    }


    /**
     * Shows the like or acknowledgement count only for category 3, category 4 or acknowledged
     * feeds whose count is above zero. Polls and every other case hide it. Category 3 uses like
     * icons and the others acknowledgement icons, tinted with the theme colour when the user has
     * liked. The icon opens the shared listener under the same guest rule as other actions.
     */
    private void bindLikeCount(LinearLayout layout, TextView txtLikeCount, ImageView imgLike, Object obj) {
        Feed feed = (Feed) obj;
        if (feed.intCategory == 6) {
            layout.setVisibility(View.GONE);
            return;
        }
        if (feed.intCategory == 4 || feed.isAcked || feed.intCategory == 3) {
            if (feed.likeCount <= 0) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                txtLikeCount.setTextColor(resources.getColor(R.color.comment_color));
                txtLikeCount.setText(String.valueOf(feed.likeCount));
                // The reaction divider in the parent row is shown whenever the count is shown,
                // whichever icon set is used.
                if (feed.intCategory == 3) {
                    ((View) layout.getParent()).findViewById(R.id.divider_feed_reaction).setVisibility(View.VISIBLE);
                    if (feed.isLiked) {
                        imgLike.setImageResource(R.drawable.like_highlight);
                        imgLike.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.theme_color));
                    } else {
                        imgLike.setImageResource(R.drawable.like_small);
                        imgLike.clearColorFilter();
                    }
                } else {
                    ((View) layout.getParent()).findViewById(R.id.divider_feed_reaction).setVisibility(View.VISIBLE);
                    if (feed.isLiked) {
                        imgLike.setImageResource(R.drawable.ack_small_highlight);
                        imgLike.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.theme_color));
                    } else {
                        imgLike.setImageResource(R.drawable.ack_small);
                        imgLike.clearColorFilter();
                    }
                }
                imgLike.setTag(feed);
                PressEffectHelper.attach(imgLike);


                if (Engage.isGuestUser) {
                    String feedID = feed.convId;
                    if (feedID != null) {
                        if (MATeamsCache.getProject(feedID) != null) {
                            if (MATeamsCache.getProject(feedID).isReadOnlyAccessForGuest) imgLike.setOnClickListener(null);
                            else imgLike.setOnClickListener(itemClickListener);
                        } else {
                            imgLike.setOnClickListener(null);
                        }
                    } else {
                        imgLike.setOnClickListener(itemClickListener);
                    }
                } else {
                    imgLike.setOnClickListener(itemClickListener);
                }
            }
            return;
        }
        layout.setVisibility(View.GONE);
    }



    /**
     * Chooses the reaction button's role. Polls show "view results" only when there are comments
     * and the user has not voted. Category 3 hides the button and 22 makes it invisible. Category
     * 4 and acknowledged feeds show "acknowledge" until the user has liked, then hide it.
     * Everything else shows "add a reaction". The row position is kept in a keyed tag on the
     * label.
     */
    private void bindReactionButton(LinearLayout layout, TextView txtLike, Object obj, int position) {
        Feed feed = (Feed) obj;
        int intCategory = feed.intCategory;
        txtLike.setTag(R.id.like_txt, position);
        if (intCategory == 6) {
            if (feed.commentCount == 0) {
                layout.setVisibility(View.GONE);
                return;
            }
            String yourVote = feed.yourVote;
            if (yourVote == null || yourVote.isEmpty()) {
                layout.setVisibility(View.VISIBLE);
                layout.findViewById(R.id.like_icon_view).setVisibility(View.GONE);
                layout.setTag(feed);
                txtLike.setText(R.string.view_results);
                layout.setOnClickListener(itemClickListener);
                PressEffectHelper.attach(layout);
                return;
            }
            layout.setVisibility(View.GONE);
            return;
        }
        if (feed.intCategory == 3) {
            layout.setVisibility(View.GONE);
            return;
        } else if (feed.intCategory == 22) {
            layout.setVisibility(View.INVISIBLE);
            return;
        }
        if (intCategory == 4 || feed.isAcked) {
            if (feed.isLiked) {
                layout.setVisibility(View.GONE);
                return;
            }
            layout.setVisibility(View.VISIBLE);
            TextView txtIcon = layout.findViewById(R.id.like_icon_view);
            txtIcon.setText(activityRef.get().getString(R.string.far_fa_user_check));
            txtLike.setText(activityRef.get().getString(R.string.str_acknowlege));
            bindClickListener(layout, feed);
            PressEffectHelper.attach(layout);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        layout.findViewById(R.id.like_icon_view).setVisibility(View.VISIBLE);
        txtLike.setText(activityRef.get().getString(R.string.str_add_a_reaction));

        TextView txtIcon = layout.findViewById(R.id.like_icon_view);
        txtIcon.setText(activityRef.get().getString(R.string.far_fa_smile));
        bindClickListener(layout, feed);
        PressEffectHelper.attach(layout);
    }



    private void bindWatchButton(LinearLayout parentLayout, Feed feed, int position) {
        parentLayout.setTag(position);

        TextView txtWatch = parentLayout.findViewById(R.id.pin_it_btn);
        TextView imgWatch = (TextAwesome) parentLayout.findViewById(R.id.pin_it_icon);
        if (!isServerLatest || feed.isWatched == false) {
            txtWatch.setText(R.string.str_watch);
            imgWatch.setRotation(0);


        } else {
            txtWatch.setText(R.string.str_dm_unwatch_it);
            imgWatch.setRotation(45);
        }

        parentLayout.setOnClickListener(itemClickListener);
        PressEffectHelper.attach(parentLayout);
    }


    /**
     * Builds the poll body for category 6 and hides it for anything else. The status line shows
     * the close time or "closed". While the poll is open and the user has not voted, the options
     * appear as check boxes (multiple votes) or radio buttons, with a vote button. Otherwise the
     * results appear as a pie chart and an option list when at least one vote exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bindPollView(TextView txtViewPollStatus, LinearLayout parentView, final Feed feed, int position) {
        if (feed.intCategory == 6) {
            Set<Map.Entry<Integer, Integer>> pollResultEntry = feed.pollOptionsValuesMap.entrySet();
            parentView.setVisibility(View.VISIBLE);

            parentView.findViewById(R.id.chart1).setVisibility(View.GONE);
            parentView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
            LinearLayout linVoteLay = (LinearLayout) parentView.findViewById(R.id.voteLayout);

            String pollClosingTime = feed.pollCloseTime;

            if (pollClosingTime == null || pollClosingTime.isEmpty()) {
                if (feed.isPollClosed == false) {
                    txtViewPollStatus.setVisibility(View.GONE);
                } else {
                    txtViewPollStatus.setText(R.string.poll_closed_txt);
                    txtViewPollStatus.setTextColor(resources.getColor(R.color.light_red));
                    txtViewPollStatus.setVisibility(View.VISIBLE);
                }
            } else {
                if (feed.isPollClosed == false) {
                    // The close time must be numeric. A 10-character value is read as seconds and
                    // multiplied by 1000; other lengths are taken as milliseconds.
                    long pollClosedTime = Long.parseLong(feed.pollCloseTime);
                    if (new StringBuilder("").append(feed.pollCloseTime).toString().length() == 10)   //convert to milliseconds if length is 10
                        pollClosedTime = pollClosedTime * 1000;
                    String closedat = resources.getString(R.string.voting_closes) + " " + TimeUtility.formatTimeOfFeedToString(pollClosedTime, Engage.pollTimeFormat);
                    txtViewPollStatus.setText(closedat);
                    txtViewPollStatus.setTextColor(resources.getColor(R.color.grey));
                    txtViewPollStatus.setVisibility(View.VISIBLE);
                } else {
                    txtViewPollStatus.setText(R.string.poll_closed_txt);
                    txtViewPollStatus.setTextColor(resources.getColor(R.color.light_red));
                    txtViewPollStatus.setVisibility(View.VISIBLE);
                }
            }

            if (feed.isPollClosed == false && (feed.yourVote == null || feed.yourVote.isEmpty())) {
                linVoteLay.setVisibility(View.VISIBLE);
                linVoteLay.findViewById(R.id.voteRadioGrpLayout).setVisibility(View.GONE);
                LinearLayout linOptionsLayout = (LinearLayout) linVoteLay.findViewById(R.id.voteMultiChoiceLayout);

                RadioGroup radioGrp = linVoteLay.findViewById(R.id.voteRadioGrpLayout);
                // View ids are set to the option index, so submitPoll can map a checked view back
                // to pollOptionsList.
                if (feed.pollMultiplVoteAllowed) {
                    linOptionsLayout.removeAllViews();
                    linOptionsLayout.setVisibility(View.VISIBLE);
                    radioGrp.setVisibility(View.GONE);
                    for (int i = 0; i < feed.pollOptionsList.size(); i++) {
                        View checkBoxs = (LayoutInflater.from(contextRef.get()).inflate(R.layout.checkbox_layout, null));
                        CheckBox checkBox = (CheckBox) checkBoxs.findViewById(R.id.checktxtview);
                        checkBox.setText((String) feed.pollOptionsList.get(i));
                        checkBox.setId(i);
                        linOptionsLayout.addView(checkBox);
                    }
                } else {
                    linOptionsLayout.setVisibility(View.GONE);
                    radioGrp.setVisibility(View.VISIBLE);
                    radioGrp.clearCheck();
                    radioGrp.removeAllViews();
                    for (int i = 0; i < feed.pollOptionsList.size(); i++) {
                        String row = (String) feed.pollOptionsList.get(i);
                        // Empty options get no radio button, but the ids still use the original
                        // index, so submitPoll's lookup by id picks the right option.
                        if (row != null && !row.isEmpty()) {
                            View radioButtons = (LayoutInflater.from(contextRef.get()).inflate(R.layout.checkbox_radio_button, null));
                            RadioButton radioButton = (RadioButton) radioButtons
                                    .findViewById(R.id.radio_button);
                            radioButton.setText(row);
                            radioButton.setId(i);
                            radioGrp.addView(radioButtons);
                        }
                    }
                }

                Button VoteBtn = (Button) parentView.findViewById(R.id.voteBtn);
                VoteBtn.setTag(feed);
                VoteBtn.setTag(R.id.voteBtn, position);
                VoteBtn.setVisibility(View.VISIBLE);
                // The vote listener receives both groups; submitPoll reads whichever one is
                // visible.
                VoteBtn.setOnClickListener(new MultiFieldClickListener(this, feed, radioGrp, linOptionsLayout, 0));
            } else {
                linVoteLay.setVisibility(View.VISIBLE);
                LinearLayout linOptionsLayout = (LinearLayout) linVoteLay.findViewById(R.id.voteMultiChoiceLayout);
                linOptionsLayout.removeAllViews();
                linOptionsLayout.setVisibility(View.VISIBLE);
                linVoteLay.findViewById(R.id.voteRadioGrpLayout).setVisibility(View.GONE);
                parentView.findViewById(R.id.voteBtn).setVisibility(View.GONE);

                // A copy of the options, so the first entry can be dropped without changing the
                // feed.
                ArrayList<String> pollResultEntryList = new ArrayList(feed.pollOptionsList);
                parentView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
                PieChart pieChart = parentView.findViewById(R.id.chart1);
                // Total votes. Zero hides the chart and skips the percentages, so no division by
                // zero happens.
                int votersSum = 0;
                for (Map.Entry<Integer, Integer> val : ((HashMap<Integer, Integer>) feed.pollOptionsValuesMap).entrySet()) {
                    votersSum += val.getValue();
                }
                if (votersSum != 0) {
                    pieChart.setVisibility(View.VISIBLE);
                    pieChart.setUsePercentValues(true);
                    pieChart.getDescription().setEnabled(false);
                    pieChart.setExtraOffsets(5, 10, 5, 5);

                    pieChart.setDragDecelerationFrictionCoef(0.95f);

                    pieChart.setDrawHoleEnabled(false);
                    pieChart.setTransparentCircleAlpha(110);

                    pieChart.setTransparentCircleRadius(32f);

                    pieChart.setDrawCenterText(true);

                    pieChart.setRotationAngle(270);
                    pieChart.setRotationEnabled(false);
                    pieChart.setHighlightPerTapEnabled(true);

                    pieChart.getLegend().setEnabled(false);

                    pieChart.setEntryLabelColor(Color.WHITE);
                    pieChart.setEntryLabelTextSize(Utils.convertDpToPixel(12));


                    ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

                    // A four-entry list whose first option is empty loses that entry, and the keys
                    // into pollOptionsValuesMap shift up by one. For example, options ['', A, B,
                    // C] with votes {1:3, 2:1, 3:0} give A 75%, B 25% and C 0%, with A labelled "A
                    // 3 [75%]".
                    if (pollResultEntryList.size() == 4 && pollResultEntryList.get(0).isEmpty())
                        pollResultEntryList.remove(0);

                    for (int i = 0; i < pollResultEntryList.size(); i++) {
                        int key = -1;
                        if (feed.pollOptionsList.size() == 4 && ((String) feed.pollOptionsList.get(0)).isEmpty()) {
                            key = i + 1;
                        } else {
                            key = i;
                        }
                        // A missing count is treated as 0 votes.
                        Integer integ = (Integer) feed.pollOptionsValuesMap.get(key);
                        int value = 0;
                        if (integ != null)
                            value = integ;

                        float val = value * 100.0f / votersSum;
                        String optionVal = pollResultEntryList.get(i);


                        // Each entry keeps its option key and the feed id, so a chart or list
                        // selection can identify the option.
                        entries.add(new PieEntry(val, (optionVal + " " + value + " [" + Math.round(val) + "%]"), key, feed.id));
                    }
                    PieDataSet dataSet = new PieDataSet(entries, "");

                    dataSet.setColors(FeedDetailsView.pieColors, contextRef.get());
                    dataSet.setSliceSpace(2f);
                    dataSet.setSelectionShift(1f);

                    PieData data = new PieData(dataSet);
                    data.setValueFormatter(new PercentFormatter());
                    data.setValueTextSize(5f);
                    data.setValueTextColor(Color.WHITE);
                    pieChart.setData(data);
                    pieChart.invalidate();
                    pieChart.getLegend().setEnabled(false);

                    RecyclerView partyVotes = parentView.findViewById(R.id.optionsRecycler);
                    partyVotes.setVisibility(View.VISIBLE);
                    partyVotes.setNestedScrollingEnabled(false);
                    partyVotes.setLayoutManager(new LinearLayoutManager(contextRef.get()));
                    // The same entries fill the option list under the chart, which shares the
                    // chart listener.
                    PollOptionsAdapter partyVotesAdapter = new PollOptionsAdapter(contextRef.get(), entries, chartListener);
                    partyVotes.setAdapter(partyVotesAdapter);
                    pieChart.setOnChartValueSelectedListener(chartListener);
                } else {
                    pieChart.setVisibility(View.GONE);
                }
            }
        } else {
            parentView.setVisibility(View.GONE);
            parentView.findViewById(R.id.chart1).setVisibility(View.GONE);
            parentView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
        }

    }


    /**
     * Fills the quiz, survey and inbound-mail panels for categories 19, 20 and 23, and hides them
     * all for anything else. It sets the info badges (mandatory, test, anonymous), the icon, the
     * question count, the participant line and the action button. It then builds a details panel
     * from the description, the end date and the user's status; the panel shows only when at least
     * one part was filled.
     */
    private void bindQuizViews(LinearLayout player_layout, RelativeLayout quiz_result_layout,
                               TextView no_of_question_text, TextView quiz_action_text,
                               RelativeLayout quiz_bottom_layout, LinearLayout quiz_details_layout, Feed bind) {
        if (bind.intCategory != 19 && bind.intCategory != 20 && bind.intCategory != 23){
            player_layout.setVisibility(View.GONE);
            quiz_result_layout.setVisibility(View.GONE);
            no_of_question_text.setVisibility(View.GONE);
            quiz_action_text.setVisibility(View.GONE);
            quiz_bottom_layout.setVisibility(View.GONE);
            quiz_details_layout.setVisibility(View.GONE);
            return;
        }
        boolean isTestQuiz = Utility.isTestQuiz(bind);
        // Category 19 uses the configured quiz name; 20 and 23 use the survey name.
        String quizSingularName = bind.intCategory == 19 ? ConfigurationCache.QuizSingularName : ConfigurationCache.SurveySingularName;
        if (isTestQuiz || bind.isquizMandatory || bind.isAnonymousQuizSurvey) {
            player_layout.setVisibility(View.VISIBLE);
            if (bind.isquizMandatory){
                ((TextView) player_layout.findViewById(R.id.quiz_text1)).setText(R.string.mandatory_quiz);
                player_layout.findViewById(R.id.quiz_text1).setVisibility(View.VISIBLE);
            }else {
                player_layout.findViewById(R.id.quiz_text1).setVisibility(View.GONE);
            }
            if (isTestQuiz) {
                ((TextView) player_layout.findViewById(R.id.quiz_text2))
                        .setText(String.format(contextRef.get().getString(R.string.test_quiz), quizSingularName));
                player_layout.findViewById(R.id.quiz_text2).setVisibility(View.VISIBLE);
            } else
                player_layout.findViewById(R.id.quiz_text2).setVisibility(View.GONE);

            if (bind.intCategory == 20 && bind.isAnonymousQuizSurvey) {
                player_layout.findViewById(R.id.quiz_text3).setVisibility(View.VISIBLE);
            } else player_layout.findViewById(R.id.quiz_text3).setVisibility(View.GONE);

        }
        else player_layout.setVisibility(View.GONE);

        quiz_result_layout.setVisibility(View.VISIBLE);
        final String quizSingularName2 = quizSingularName.toLowerCase();
        quiz_result_layout.setBackgroundResource(R.color.quiz_feed_list_bg);
        quiz_result_layout.findViewById(R.id.quiz_image).setVisibility(View.VISIBLE);
        quiz_result_layout.findViewById(R.id.quiz_fontawsome_image).setVisibility(View.GONE);

        // Category 23 shows a font icon, a "read full message" action and the mandatory label,
        // then returns before the counts, participants and action states.
        if (bind.intCategory == 23) {
            quiz_result_layout.findViewById(R.id.quiz_image).setVisibility(View.GONE);
            quiz_result_layout.findViewById(R.id.quiz_fontawsome_image).setVisibility(View.VISIBLE);
            quiz_result_layout.setBackgroundResource(android.R.color.transparent);
            quiz_result_layout.setVisibility(View.VISIBLE);
            quiz_action_text.setText(R.string.str_read_full_msg);
            quiz_action_text.setBackgroundResource(R.drawable.quiz_feed_result_bg);
            quiz_action_text.setTextColor(this.contextRef.get().getResources().getColor(R.color.black));
            ((TextView) player_layout.findViewById(R.id.quiz_text1)).setText(R.string.mandatory_quiz);
            player_layout.findViewById(R.id.quiz_text1).setVisibility(View.VISIBLE);
            quiz_action_text.setVisibility(View.VISIBLE);
            no_of_question_text.setVisibility(View.VISIBLE);
            no_of_question_text.setText("");
            return;
        } else if (bind.intCategory == 20) {
            ((ImageView) quiz_result_layout.findViewById(R.id.quiz_image)).setImageResource(R.drawable.survey_icon);
        } else {
            ((ImageView) quiz_result_layout.findViewById(R.id.quiz_image)).setImageResource(R.drawable.quiz_icon);
        }
        int i = bind.noOfQuestions;

        // Zero questions hides the count; exactly one uses the singular word.
        if (i != 0) {
            no_of_question_text.setVisibility(View.VISIBLE);
            no_of_question_text.setText(i + " " +
                    (bind.noOfQuestions == 1 ? this.contextRef.get().getString(R.string.str_question) : this.contextRef.get().getString(R.string.str_questions)));
        } else no_of_question_text.setVisibility(View.GONE);
        quiz_action_text.setVisibility(View.VISIBLE);

        if (!bind.quizUserNameList.isEmpty()) {
            quiz_bottom_layout.setVisibility(View.VISIBLE);
            String finalString = "";

            // Anonymous surveys show only the total of listed plus hidden participants, and the
            // line is not clickable. For example, 2 listed with hidden count "3" gives "5 users
            // have taken".
            if (bind.intCategory == 20 && bind.isAnonymousQuizSurvey) {
                int totalParticipants = bind.quizUserNameList.size();
                if(bind.hidden_player_count != null && !bind.hidden_player_count.isEmpty()) {
                    totalParticipants += Integer.parseInt(bind.hidden_player_count);
                }
                if(totalParticipants == 1) {
                    finalString = "<b>" + totalParticipants + " " + this.resources.getString(R.string.str_user) +
                            "</b>" + " " + this.resources.getString(R.string.str_has_taken) + " " + quizSingularName2;

                } else {
                    finalString = "<b>" + totalParticipants + " " + this.resources.getString(R.string.str_users) +
                            "</b>" + " " +this.resources.getString(R.string.str_have_taken) + " " + quizSingularName2;
                }

                quiz_bottom_layout.setOnClickListener(null);
            } else {
                // Named participants are bold and comma-joined. A hidden count other than empty or
                // "0" adds "and N other(s)". For example, A and B with "3" hidden read "A, B and 3
                // others have taken". The line opens the player list.
                String userNames = "<b>" + TextUtils.join(", ", bind.quizUserNameList) + "</b>";

                if (bind.hidden_player_count.isEmpty() || bind.hidden_player_count.equals("0")) {
                    if (bind.quizUserNameList.size() == 1) {
                        finalString = userNames + " " + this.resources.getString(R.string.str_has_taken) + " " + quizSingularName2;
                    } else {
                        finalString = userNames + " " + this.resources.getString(R.string.str_have_taken) + " " + quizSingularName2;
                    }
                } else {
                    finalString = userNames + " " + this.resources.getString(R.string.str_and) + " " +
                            "<b>" + bind.hidden_player_count + (bind.hidden_player_count.equals("1")
                            ? (" " + (this.resources.getString(R.string.other)))
                            : (" " + (this.resources.getString(R.string.others)))) + "</b>" + " " + this.resources.getString(R.string.str_have_taken) + " " + quizSingularName2;
                }
                quiz_bottom_layout.setTag(bind.id);
                quiz_bottom_layout.setOnClickListener(new MultiTypeClickListener(this, bind, 1));
            }
            ((TextView) quiz_bottom_layout.findViewById(R.id.quiz_players_txt)).setText(KUtility.INSTANCE.fromHtml(finalString));
        } else
            quiz_bottom_layout.setVisibility(View.GONE);

        int userQuizStatus = 0;
        String status = "";

        // Action state 1 (start) is for a quiz not yet begun (-1), state 2 (resume) for one partly
        // done (0), and state 3 (view result) for a completed quiz of category 19. Start and
        // resume need an enabled quiz that is a test quiz, a survey, or posted by someone else.
        // View result needs a test quiz or someone else's quiz. With no match the button is
        // hidden.
        if (bind.isQuizEnabled && bind.isQuizCompleted == -1 && (isTestQuiz || bind.intCategory == 20 || !bind.fromUserId.equals(Engage.felixId))) {
            userQuizStatus = 1;
            quiz_action_text.setText(String.format(this.contextRef.get().getString(R.string.start_quiz), quizSingularName));
            quiz_action_text.setOnClickListener(new MediaItemClickListener(this, bind, 0));
            // launchQuizActivity reads the feed id from this tag.
            quiz_action_text.setTag(bind.id);
            quiz_action_text.setBackgroundColor(this.contextRef.get().getResources().getColor(R.color.theme_color));
            quiz_action_text.setTextColor(this.contextRef.get().getResources().getColor(R.color.white));
            PressEffectHelper.attach(quiz_action_text);
        } else if (bind.isQuizEnabled && bind.isQuizCompleted == 0 && (isTestQuiz || bind.intCategory == 20 || !bind.fromUserId.equals(Engage.felixId))) {
            userQuizStatus = 2;
            quiz_action_text.setOnClickListener(new MultiFeedClickListener(this, bind, 2));
            quiz_action_text.setTag(bind.id);
            quiz_action_text.setText(String.format(this.contextRef.get().getString(R.string.str_resume_quiz), quizSingularName));
            quiz_action_text.setBackgroundColor(this.contextRef.get().getResources().getColor(R.color.theme_color));
            quiz_action_text.setTextColor(this.contextRef.get().getResources().getColor(R.color.white));
            PressEffectHelper.attach(quiz_action_text);
        } else if (bind.intCategory == 19 && bind.isQuizCompleted == 1 && (isTestQuiz || !bind.fromUserId.equals(Engage.felixId))) {
            userQuizStatus = 3;
            quiz_action_text.setText(R.string.view_my_result);
            quiz_action_text.setOnClickListener(new MultiActionClickListener3(this, bind, 2));
            quiz_action_text.setTag(bind.id);
            quiz_action_text.setBackgroundResource(R.drawable.quiz_feed_result_bg);
            quiz_action_text.setTextColor(this.contextRef.get().getResources().getColor(R.color.theme_color));
            PressEffectHelper.attach(quiz_action_text);
        } else quiz_action_text.setVisibility(View.GONE);


        boolean isQuizDetailsNeeded = false;
        if (bind.strippedDesc != null && !bind.strippedDesc.isEmpty()) {
            quiz_details_layout.findViewById(R.id.quiz_desc_text).setVisibility(View.VISIBLE);
            ((TextView) quiz_details_layout.findViewById(R.id.quiz_desc_text)).setText(KUtility.INSTANCE.fromHtml(bind.strippedDesc));
            isQuizDetailsNeeded = true;
        }else{
            quiz_details_layout.findViewById(R.id.quiz_desc_text).setVisibility(View.GONE);
        }

        // With no end date in effect, enabled quizzes show nothing and disabled ones show a red
        // "closed" line. With an end date, the line shows "closed" when disabled and the closing
        // time otherwise.
        if(!bind.isEndDateEnabled || bind.expireOn == null || bind.expireOn.isEmpty()) {
            if(bind.isQuizEnabled) {
                quiz_details_layout.findViewById(R.id.quiz_end_date_text).setVisibility(View.GONE);
            }else {
                status = "<font color='0xff1d1d'>" + String.format("<i>" + this.resources.getString(R.string.quiz_closed), quizSingularName2)
                        + "</font></i>";
                quiz_details_layout.findViewById(R.id.quiz_end_date_text).setVisibility(View.VISIBLE);
                ((TextView) quiz_details_layout.findViewById(R.id.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(status));
                isQuizDetailsNeeded = true;
            }
        }
        else {
            if (!bind.isQuizEnabled) {
                status = "<font color='0xff1d1d'>" + String.format("<i>" + this.resources.getString(R.string.quiz_closed), quizSingularName2)
                        + "</font></i>";
            } else {
                status = String.format("<i>" + this.resources.getString(R.string.quiz_closes), quizSingularName) + "</i>"
                        + " " + TimeUtility.formatTimeOfFeedToString(Long.parseLong(bind.expireOn));
            }
            quiz_details_layout.findViewById(R.id.quiz_end_date_text).setVisibility(View.VISIBLE);
            ((TextView) quiz_details_layout.findViewById(R.id.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(status));
            isQuizDetailsNeeded = true;
        }

        // The status line appears only when the action button is visible, and its text follows the
        // action state chosen above. State 3 without a taken-on time shows only the label.
        if(quiz_action_text.getVisibility() == View.VISIBLE) {
            quiz_details_layout.findViewById(R.id.quiz_status_text).setVisibility(View.VISIBLE);
            status = "<i>" + this.resources.getString(R.string.str_your_status) + " ";

            if(bind.isQuizCompleted == -1 && userQuizStatus == 1) {
                status = status + this.resources.getString(R.string.str_not_yet_taken) + " " + quizSingularName2 + "</i>";
            } else if(userQuizStatus == 2) {
                status = status + bind.answeredCount + "/" + bind.noOfQuestions + " " + this.resources.getString(R.string.str_questions_answered) + "</i>";
            } else if(userQuizStatus == 3) {
                if(bind.takenOn != null && !bind.takenOn.isEmpty()) {
                    status = status + this.resources.getString(R.string.str_you_took) + " " + quizSingularName2 + " " + this.resources.getString(R.string.str_on)
                            + " " + TimeUtility.formatTimeOfFeedToString(Long.parseLong(bind.takenOn)) + "</i>";
                }
            }
            ((TextView) quiz_details_layout.findViewById(R.id.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(status));
            isQuizDetailsNeeded = true;
        }else{
            quiz_details_layout.findViewById(R.id.quiz_status_text).setVisibility(View.GONE);
        }

        // Completed surveys always get a "you took" status line, even without an action button.
        if(bind.intCategory == 20 && bind.isQuizCompleted == 1) {
            quiz_details_layout.findViewById(R.id.quiz_status_text).setVisibility(View.VISIBLE);
            status = "<i>" + this.resources.getString(R.string.str_your_status) + " ";
            if(bind.takenOn != null && !bind.takenOn.isEmpty()) {
                status = status + this.resources.getString(R.string.str_you_took) + " " + quizSingularName2 + " " + this.resources.getString(R.string.str_on) + " " + TimeUtility.formatTimeOfFeedToString(Long.parseLong(bind.takenOn)) + "</i>";
            }
            ((TextView) quiz_details_layout.findViewById(R.id.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(status));
            isQuizDetailsNeeded = true;
        }

        if(isQuizDetailsNeeded)
            quiz_details_layout.setVisibility(View.VISIBLE);
        else
            quiz_details_layout.setVisibility(View.GONE);



    }



    /**
     * Shows one reaction badge when its count is positive. The first visible badge of a pass gets
     * no left margin and each later one gets -20, so they overlap; hasFooterBadge records that the
     * first has been placed. For example, like 2, haha 1 and the rest 0 put like at margin 0 and
     * haha at -20.
     */
    private  void bindReactionIcon(int reactionVal, View view, Feed bind){
        if (reactionVal > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

            if(!hasFooterBadge) {
                params.setMargins(0,0,0,0);
                hasFooterBadge = true;
            }else
                params.setMargins(-20,0,0,0);

            view.setTag(bind);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(itemClickListener);
            view.setLayoutParams(params);
        } else
            view.setVisibility(View.GONE);
    }


    /*To bind reaction layout with the value*/
    private void bindReactionLayout(RelativeLayout reaction_layout, Object object) {
        // Categories 6 and 3 hide the badges but keep the divider, and 22 hides everything.
        // Category 4 and acknowledged feeds hide the badges and divider, and hide the whole layout
        // when there are no likes. When all six counts are zero, the badges are hidden, and so is
        // the layout if there are no comments or it is a non-test quiz. Otherwise the badges and
        // the total are drawn.
        Feed bindValue = (Feed) object;
        int category_id = bindValue.intCategory;
        final int POST_ID = 6, GROUP_ID = 3,FILE_ID = 22, STATUS_ID = 4;

        reaction_layout.setVisibility(View.VISIBLE);
        if(category_id == POST_ID || category_id == GROUP_ID){
            reaction_layout.findViewById(R.id.feed_reaction_layout).setVisibility(View.GONE);
            reaction_layout.findViewById(R.id.divider_feed_reaction).setVisibility(View.VISIBLE);
        }else if(category_id == FILE_ID){
            reaction_layout.setVisibility(View.GONE);
        }
        else if(category_id == STATUS_ID || bindValue.isAcked ) {
            if(bindValue.likeCount == 0){
                reaction_layout.setVisibility(View.GONE);
            }
            reaction_layout.findViewById(R.id.feed_reaction_layout).setVisibility(View.GONE);
            reaction_layout.findViewById(R.id.divider_feed_reaction).setVisibility(View.GONE);

        }
        else if(bindValue.likeCount == 0
                && bindValue.superlikeCount == 0
                && bindValue.hahaCount == 0
                && bindValue.yayCount == 0
                && bindValue.wowCount == 0
                && bindValue.sadCount == 0 ){

            reaction_layout.findViewById(R.id.feed_reaction_layout).setVisibility(View.GONE);
            reaction_layout.findViewById(R.id.divider_feed_reaction).setVisibility(View.GONE);
            if(bindValue.commentCount == 0 )
                reaction_layout.setVisibility(View.GONE);
            else if((bindValue.intCategory == 19 || bindValue.intCategory == 20) && !Utility.isTestQuiz(bindValue))
                reaction_layout.setVisibility(View.GONE);
        }else {
            // Reset before the six calls so that only the first visible badge gets zero margin.
            hasFooterBadge = false;
            reaction_layout.findViewById(R.id.feed_reaction_layout).setVisibility(View.VISIBLE);
            reaction_layout.findViewById(R.id.divider_feed_reaction).setVisibility(View.VISIBLE);

            bindReactionIcon(bindValue.likeCount,reaction_layout.findViewById(R.id.reaction_like_img), bindValue);
            bindReactionIcon(bindValue.superlikeCount,reaction_layout.findViewById(R.id.reaction_superlike_img), bindValue);
            bindReactionIcon(bindValue.hahaCount,reaction_layout.findViewById(R.id.reaction_haha_img), bindValue);
            bindReactionIcon(bindValue.wowCount,reaction_layout.findViewById(R.id.reaction_wow_img), bindValue);
            bindReactionIcon(bindValue.yayCount,reaction_layout.findViewById(R.id.reaction_yay_img), bindValue);
            bindReactionIcon(bindValue.sadCount,reaction_layout.findViewById(R.id.reaction_sad_img), bindValue);

            // The sum of all six counts is formatted by formatTotalCount, tagged with the feed and
            // wired to the shared listener.
            int count = bindValue.likeCount + bindValue.superlikeCount + bindValue.sadCount + bindValue.wowCount + bindValue.yayCount + bindValue.hahaCount;


            TextView text = (TextView) reaction_layout.findViewById(R.id.reaction_count_total);
            text.setTag(bindValue);
            text.setOnClickListener(itemClickListener);
            text.setText(Utility.formatTotalCount(count));
        }

        // Runs after every branch: comments on anything other than a non-test quiz bring the
        // divider back.
        if(bindValue.commentCount != 0
                && ((bindValue.intCategory != 19 && bindValue.intCategory != 20) || Utility.isTestQuiz(bindValue))) {
            reaction_layout.findViewById(R.id.divider_feed_reaction).setVisibility(View.VISIBLE);
        }
    }


	// The watch button beside the row: its click goes to the list's click listener, which reads
	// the row position from the tag.
	private void bindPinItButton(LinearLayout pinItBtnParent, Feed feed, int position) {
		pinItBtnParent.setTag(position);
		pinItBtnParent.setOnClickListener(itemClickListener);
	}

	/**
	 * Makes an action visible and gives it the shared listener. Without options the tag is the row
	 * position. With options the tag is a map holding pos, optionList and feedLink, so the
	 * listener receives the action lists as well.
	 */
	private void setClickTag(View view, int pos, ArrayList<String> optionList, List<String> feedLink) {
		view.setVisibility(View.VISIBLE);
		if (optionList == null) {
			view.setTag(pos);
		} else {
			HashMap<String, Object> values = new HashMap<>();
			values.put("pos", pos);
			values.put("optionList", optionList);
			values.put("feedLink", feedLink);
			view.setTag(values);
		}
		view.setOnClickListener(itemClickListener);
	}



	//G: get date and time
	private void setDateText(TextView dateView, Object objItem, Comment comment) {
		// Uses the comment's time and platform when a comment is given, otherwise the feed's.
		// createdAt must be a numeric string for Long.parseLong. The result is the formatted time,
		// followed by the posted-via text when it is non-empty, and by " . edited" when the item
		// was edited.
		Feed feedItem = (Feed) objItem;
		dateView.setVisibility(View.VISIBLE);
		String time, platform;
		if (comment == null) {
			time = feedItem.createdAt;
			platform = feedItem.platform;
		} else {
			time = comment.createdAt;
			platform = comment.platform;
		}

		String postedVia = Utility.getPlatform(contextRef.get(), platform);

		String date = TimeUtility.formatTime(Long.parseLong(time));
		if (postedVia.length() > 0)
			date += postedVia;


		if (comment == null) {
			if (feedItem.isEdited)
				date += " . " + resources.getString(R.string.str_edited);
		} else {
			if (comment.isEdited) {
				date += " . " + resources.getString(R.string.str_edited);
			}
		}

		dateView.setText(date);
	}



	//G: bind Feed message to First line
	private void bindMessage(TextView fullFeedMessageTE, Feed feedItem, String feedMessage) {
		// Null or blank text hides the view. Feeds from platform E with type GRP also stay hidden.
		// The rest are trimmed and shown as plain text with clickable links.
		if (feedMessage == null || feedMessage.trim().length() <= 0) {
			fullFeedMessageTE.setVisibility(View.GONE);
		} else {
			fullFeedMessageTE.setVisibility(View.VISIBLE);
			feedMessage = feedMessage.trim();
			if (!("E".equals(feedItem.platform) && "GRP".equals(feedItem.feedType))) {
				setMessageText(fullFeedMessageTE, feedMessage, false);
			} else {
				fullFeedMessageTE.setVisibility(View.GONE);
			}
		}
	}



	//G: bind translation layout
	private void bindTranslation(Feed feedItem, LinearLayout feedTranslatedlayout, int position) {
		//functionality to Show translate option to feed contents
		if (feedItem.showTranslatedText) {
			// Shown only when the feed offers a translation. The label reads "see original" while
			// the translation is shown and "see translation" otherwise, and the spinner is hidden
			// on each bind.
			feedTranslatedlayout.setVisibility(View.VISIBLE);
			feedTranslatedlayout.findViewById(R.id.translation_action_progress).setVisibility(View.GONE);
			//state change the view text label
			if (feedItem.isShowingTranslatedlText) {
				((TextView) (feedTranslatedlayout.findViewById(R.id.translation_txt))).setText(R.string.str_see_original);
			} else {
				((TextView) (feedTranslatedlayout.findViewById(R.id.translation_txt))).setText(R.string.str_see_translation);
			}
			// Each toggle changes the feed's flag and rebinds the row through notifyItemChanged,
			// so the bind helpers choose the text again.
			feedTranslatedlayout.setOnClickListener(view -> {
				//toggle back to the original text, or show / fetch the translation
				if (feedItem.isShowingTranslatedlText) {
					feedItem.isShowingTranslatedlText = false;
					notifyItemChanged(position);

				} else {
					//use the cached translation if present, else call Amazon Translate
					if (feedItem.feedTranslatedText != null && !feedItem.feedTranslatedText.isEmpty()) {
						feedItem.isShowingTranslatedlText = true;
						notifyItemChanged(position);
					} else {
						//show loading view
						feedTranslatedlayout.findViewById(R.id.translation_action_progress).setVisibility(View.VISIBLE);
						//any English variant is translated to plain "en"
						if (targetLanguage.startsWith("en")) {
							targetLanguage = "en";
						}
						AmazonTranslateAsyncClient awsTranslate = new AmazonTranslateAsyncClient(Utility.getTranslationInfo(contextRef.get()));
						// HTML line breaks become newlines for translation, and the source
						// language comes from the feed's locale. FeedTranslateHandler receives the
						// result together with the feed and the position.
						TranslateTextRequest translateTextRequest = new TranslateTextRequest().withText(feedItem.fullFeedMessage.replaceAll("<br>", "\n")).withSourceLanguageCode(feedItem.feedMsgLocale).withTargetLanguageCode(targetLanguage); //language params
						Log.d("AWS Translate", "sourcelang:" + translateTextRequest.getSourceLanguageCode());
						Log.d("AWS Translate", "targetlang:" + translateTextRequest.getTargetLanguageCode());
						awsTranslate.translateTextAsync(translateTextRequest, new FeedTranslateHandler(FeedsListRecyclerAdapter.this, feedItem, position));
					}

				}
			});
		} else {
			feedTranslatedlayout.setVisibility(View.GONE);
		}

	}



	//G: bind Action Text -> determined by the feed category
	private void bindActionLabel(TextView actionTxtView, int category, Feed feedItem) {
		// Sets the action label text by category. A required acknowledgement that has not been
		// given overrides it with "tap to view". Categories 8 and 9 get "view post" but stay
		// hidden. A category not listed keeps its previous text and visibility. Every call except
		// for -1 still tags the feed and attaches the listener.
		if (category != -1) {
			if (feedItem.isAckRequired && !feedItem.isAcknowledge) { //acknowledgment - view more information
				actionTxtView.setText(contextRef.get().getString(R.string.tap_to_view));
				actionTxtView.setVisibility(View.VISIBLE);
			} else if (category == 8 || category == 9) {
				actionTxtView.setText(contextRef.get().getString(R.string.view_post));
				actionTxtView.setVisibility(View.GONE);
			} else if (category == 15) {
				actionTxtView.setText(contextRef.get().getString(R.string.view_page));
				actionTxtView.setVisibility(View.VISIBLE);
			} else if (category == 11) {
				actionTxtView.setText(contextRef.get().getString(R.string.view_wiki));
				actionTxtView.setVisibility(View.VISIBLE);
			} else if (category == 3) {
				actionTxtView.setText(contextRef.get().getString(R.string.view_idea));
				actionTxtView.setVisibility(View.VISIBLE);
			} else if (category == 13) {
				actionTxtView.setText(contextRef.get().getString(R.string.view_idea_camp));
				actionTxtView.setVisibility(View.VISIBLE);

			} else if (category == 16) {
				if (feedItem.subCategory != null && feedItem.subCategory.equalsIgnoreCase("R")) {
					actionTxtView.setText(contextRef.get().getString(R.string.str_view_entry));
				} else {
					actionTxtView.setText(contextRef.get().getString(R.string.view_tracker));
				}
				actionTxtView.setVisibility(View.VISIBLE);
			} else if (category == 5) {
				actionTxtView.setText(String.format(activityRef.get().getResources().getString(R.string.str_format_view), TaskCache.taskNameSingular));
				actionTxtView.setVisibility(View.VISIBLE);
			}

			actionTxtView.setTag(feedItem);
			PressEffectHelper.attach(actionTxtView);
			actionTxtView.setOnClickListener(itemClickListener);
		}
	}


	// long click handler
	public static boolean dispatchLongClick(FeedsListRecyclerAdapter adapter, int pos, View view) {
		// Calls onLongRecyclerItem on the host activity when it is one of the listed screen types;
		// for any other host nothing happens. It returns false in every case, so the long click is
		// not reported as consumed.
		if (adapter.activityRef.get() instanceof FeedsList)
			((FeedsList) adapter.activityRef.get()).onLongRecyclerItem(view, pos);
		else if (adapter.activityRef.get() instanceof BaseFeedListActivity)
			((BaseFeedListActivity) adapter.activityRef.get()).onLongRecyclerItem(view, pos);
		else if (adapter.activityRef.get() instanceof ProjectWallScreen)
			((ProjectWallScreen) adapter.activityRef.get()).onLongRecyclerItem(view, pos);
		else if (adapter.activityRef.get() instanceof ColleagueProfileView)
			((ColleagueProfileView) adapter.activityRef.get()).onLongRecyclerItem(view, pos);
		else if (adapter.activityRef.get() instanceof QuestionsActivity)
			((QuestionsActivity) adapter.activityRef.get()).onLongRecyclerItem(view, pos);
		else if (adapter.activityRef.get() instanceof RecognitionListView)
			((RecognitionListView) adapter.activityRef.get()).onLongRecyclerItem(view, pos);
		return false;
	}


	//G: open Profile
	private void openProfile(String userID, Feed feedItem) {
		// Opens a profile for any category except 18. The current user goes to their own profile
		// and others to a colleague profile; guests never navigate. The host screen is flagged
		// before the activity starts.
		if (feedItem.intCategory != 18) {
			// Refreshes the colleague action list before navigating.
			Cache.getInstance().buildColleaguesActionList(contextRef.get());
			Intent intent = null;
			if (userID.equals(Engage.felixId)) {
				if (!Engage.isGuestUser) {
					intent = new Intent((Context) activityRef.get(), SelfProfileView.class);
				}
			} else {
				if (!Engage.isGuestUser) {
					intent = new Intent((Context) activityRef.get(), ColleagueProfileView.class);
				}
			}
			if (intent != null) {
				intent.putExtra("felixId", userID);
				intent.putExtra("following", "");
				intent.putExtra("currentTabNumber", 1);
				if (activityRef.get() instanceof ColleagueProfileView) {
					((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
					((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
				} else if (activityRef.get() instanceof ProjectWallScreen) {
					((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
				} else if (activityRef.get() instanceof BaseActivity) {
					((BaseActivity) activityRef.get()).isActivityPerformed = true;
				}
				activityRef.get().startActivity(intent);
			}
		}
	}


	/**
	 * Starts the quiz or survey without showing results. The view tag must hold the feed id.
	 */
	public static void openQuizAction(FeedsListRecyclerAdapter adapter, Feed feedItem, View tempView) {
		adapter.launchQuizActivity(tempView, false, feedItem.intCategory);
	}


	// I: launch quiz page
	private void launchQuizActivity(View tempView, boolean showResults, int category) {
		// The tag set in bindQuizViews holds the feed id. Category 19 opens the quiz screen and
		// anything else the survey screen. Results return to the host with request code 13.
		String feedID = (String) tempView.getTag();
		Intent quizIntent = null;
		if (category == 19)
			quizIntent = new Intent((Context) activityRef.get(), QuizActivity.class);
		else
			quizIntent = new Intent((Context) activityRef.get(), SurveyActivity.class);
		quizIntent.putExtra("quizFeedID", feedID);
		quizIntent.putExtra("showResults", showResults);

		if (activityRef.get() instanceof ColleagueProfileView) {
			((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
			((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
		} else if (activityRef.get() instanceof ProjectWallScreen) {
			((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
		} else if (activityRef.get() instanceof BaseActivity) {
			((BaseActivity) activityRef.get()).isActivityPerformed = true;
		}
		activityRef.get().startActivityForResult(quizIntent, 13);
	}


	/**
	 * An empty user id does nothing; userID must not be null.
	 */
	public static void openProfileIfNotEmpty(FeedsListRecyclerAdapter adapter, String userID, Feed feedItem, View view) {
		if (!userID.isEmpty()) {
			adapter.openProfile(userID, feedItem);
		}
	}


	public static void openQuizResults(FeedsListRecyclerAdapter adapter, Feed feedItem, View tempView) {
		adapter.launchQuizActivity(tempView, true, feedItem.intCategory);

	}


	public static void openStory(FeedsListRecyclerAdapter adapter, Feed activityItem, View view) {
		// The host must be a BaseActivity for this cast to succeed.
		UiUtility.openShowMyStory((BaseActivity) adapter.activityRef.get(), activityItem);
	}


	/**
	 * Returns null for NO_POSITION or any index past the list, which includes the footer row.
	 */
	private Object getItem(int position) {
		return (position != RecyclerView.NO_POSITION && position < feeds.size()) ? feeds.get(position) : null;
	}


	/**
	 * Forwards the tap as if it hit the row's content view, whose tag holds the position.
	 */
	public static void forwardClickToContentView(FeedsListRecyclerAdapter adapter, FeedViewHolder holder, View view) {
		adapter.itemClickListener.onClick(holder.swipeContentView);
	}


	/**
	 * Reads the user's choice from whichever option group is visible and passes it to the shared
	 * listener in a map tag: feed, optionID and, for a single choice, optionString. Radio ids are
	 * option indexes, so the checked id indexes pollOptionsList directly. Checked boxes are joined
	 * as comma-separated child indexes; for example, boxes 0 and 2 give "0,2". With no selection a
	 * toast is shown instead.
	 */
	public static void submitPoll(FeedsListRecyclerAdapter adapter, Feed poll, RadioGroup mRadioGroup, LinearLayout mCheckBoxGroup, View view) {
		HashMap<String, Object> values = new HashMap<>();
		values.put("feed", poll);

		if (mRadioGroup.getVisibility() == View.VISIBLE) {
			int radioButtonID = mRadioGroup.getCheckedRadioButtonId();
			if (radioButtonID != -1) {
				String values_string = (String) poll.pollOptionsList.get(radioButtonID);
				values.put("optionID", radioButtonID + "");
				values.put("optionString", values_string);

				view.setTag(values);
				adapter.itemClickListener.onClick(view);
			} else {
				MAToast.makeText((Context) adapter.activityRef.get(), adapter.activityRef.get().getResources().getString(R.string.str_select_poll_choice), Toast.LENGTH_SHORT);
			}
		} else if (mCheckBoxGroup.getVisibility() == View.VISIBLE) {
			final StringBuilder optionIds = new StringBuilder();
			int childcCountCheckBox = mCheckBoxGroup.getChildCount();

			for (int i = 0; i < childcCountCheckBox; i++) {
				CheckBox thisOption = (CheckBox) mCheckBoxGroup.getChildAt(i);

				if (thisOption.isChecked()) {
					optionIds.append(i).append(",");
				}
			}

			if (optionIds.length() > 0) {
				// Drops the trailing comma before the ids are stored.
				values.put("optionID", new StringBuilder(optionIds.substring(0, optionIds.length() - 1)).toString());
				view.setTag(values);
				adapter.itemClickListener.onClick(view);
			} else {
				MAToast.makeText((Context) adapter.activityRef.get(), adapter.activityRef.get().getResources().getString(R.string.str_select_poll_choice), Toast.LENGTH_SHORT);
			}
		}
	}


	public static void openSurveyAction(FeedsListRecyclerAdapter adapter, Feed feedItem, View tempView) {
		adapter.launchQuizActivity(tempView, false, feedItem.intCategory);
	}


	public static void forwardClickToCommentContentView(FeedsListRecyclerAdapter adapter, FeedWithCommentViewHolder holder, View view) {
		adapter.itemClickListener.onClick(holder.smContentView);
	}


	public static void openProfileFromTap(FeedsListRecyclerAdapter adapter, String userID, Feed feedItem, View view) {
		adapter.openProfile(userID, feedItem);
	}


	/**
	 * Opens the quiz player list with the feed id from the tag and the feed's category code,
	 * flagging the host first.
	 */
	public static void openQuizPlayer(FeedsListRecyclerAdapter adapter, Feed feedItem, View tempView) {
		String category = feedItem.category;
		String feedId = (String) tempView.getTag();

		Intent quizIntent = new Intent((Context) adapter.activityRef.get(), QuizPlayerList.class);
		quizIntent.putExtra("feedID", feedId);
		quizIntent.putExtra("category", category);
		if (adapter.activityRef.get() instanceof ColleagueProfileView) {
			((ColleagueProfileView) adapter.activityRef.get()).isActivityPerformed = true;
			((ColleagueProfileView) adapter.activityRef.get()).updateWallTabDetails();
		} else if (adapter.activityRef.get() instanceof ProjectWallScreen) {
			((ProjectWallScreen) adapter.activityRef.get()).makeActivityPerfromed();
		} else if (adapter.activityRef.get() instanceof BaseActivity) {
			((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
		}
		adapter.activityRef.get().startActivityForResult(quizIntent, 13);
	}


	public static void openGif(FeedsListRecyclerAdapter adapter, ArrayList<String> gifData, View view) {
		// Opens only the first GIF of the list.
		Utility.openGIFView(adapter.contextRef.get(), gifData.get(0));
	}


	/**
	 * Sets the view's aspect ratio to width over height (a 1200 by 800 image gives 1.5) and its
	 * height to WRAP_CONTENT in the existing layout params. Null info leaves the view unchanged.
	 */
	static void applyImageAspectRatio(FeedsListRecyclerAdapter adapter, SimpleDraweeView draweeView, ImageInfo imageInfo) {
		if (imageInfo != null) {
			float aspectRatio = imageInfo.getWidth() / (float) imageInfo.getHeight();
			draweeView.setAspectRatio(aspectRatio);
			ViewGroup.LayoutParams params = draweeView.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}


	// linkifies the message and bolds a trailing "continue reading" label
	private void linkifyAndBoldContinue(TextView fullFeedMessageTE, boolean shouldAddSpace) {
		// The extra spacing flag reaches linkify only when continue reading is on and the caller
		// asks for it. The bold span needs a Spannable text, which applyMessageTruncation provides
		// by setting its text with BufferType.SPANNABLE.
		if (Utility.linkifyTextView(fullFeedMessageTE, (Context) activityRef.get(), false, false, isContinueReadingEnabled && shouldAddSpace)) {
			String text = fullFeedMessageTE.getText().toString();
			if (text.endsWith(" " + activityRef.get().getResources().getString(R.string.str_continue_reading))) {
				Spannable t = (Spannable) fullFeedMessageTE.getText();
				t.setSpan(new StyleSpan(Typeface.BOLD), t.toString().indexOf(" " + activityRef.get().getResources().getString(R.string.str_continue_reading)) + 1, t.length(), 0);
			}
		}
	}

    private static RoundCornersDrawable categoryIconDrawable;

    private Resources res;

    private TextView textView;

    private String text = "";


	/**
	 * Chooses between the small category icon and the larger feed image. Category -1 hides both.
	 * Category 17 shows the award image at icon size with the award drawable as placeholder. Feeds
	 * with a tile image show it at avatar size, unless an acknowledgement is pending, in which
	 * case the category icon appears. Category 16 shows a generated text icon unless its
	 * sub-category is R. All other feeds use setCategoryIcon.
	 */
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
            feedImageParams.width = iconSize;
            feedImageParams.height = iconSize;
            feedImage.setLayoutParams(feedImageParams);
            feedImage.setBackgroundResource(R.color.transparentColor);

            String activityImgurl = feed.activityImgurl;
            Drawable defaultdrawable = ContextCompat.getDrawable(contextRef.get(), R.drawable.award);
            GenericDraweeHierarchy sharedHierarchy = feedImage.getHierarchy();
            sharedHierarchy.setPlaceholderImage(defaultdrawable);
            if (activityImgurl != null) {
                try {
                    // Spaces are escaped as %20 before parsing. Any failure falls back to an empty
                    // URI, which clears the recycled image.
                    feedImage.setImageURI(Uri.parse(activityImgurl.replaceAll(" ", "%20")));
                } catch (Throwable e) {
                    feedImage.setImageURI(Uri.EMPTY);
                    Log.d("NewFeedListAdapter", "Exception trying to fetch image", e);
                }
            } else  {
                feedImage.setImageURI(Uri.EMPTY);
            }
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
                    // Tap to retry is enabled, and the last image is kept if a load fails.
                    DraweeController dc1 = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setTapToRetryEnabled(true).setRetainImageOnFailure(true).setImageRequest(ImageRequest.fromUri(feed.tileUrl.replaceAll(" ", "%20"))).build();
                    feedImage.setController(dc1);
                } else {
                    feedImage.setImageURI(Uri.EMPTY);
                }
                feedImage.setOnClickListener(itemClickListener);
                feedImage.setTag(feed);
            }

        // Text icon built from the feed's icon and color code
        } else if (feed.intCategory == 16) {
            feedImage.setVisibility(View.GONE);

            String ppreason = feed.subCategory;
            if (ppreason != null && ppreason.equalsIgnoreCase("R")) {
                imgCategoryIcon.setVisibility(View.GONE);
            } else {
                imgCategoryIcon.setVisibility(View.VISIBLE);

                // The feed's icon glyph and colour code build the drawable. A missing colour code
                // falls back to the theme colour, and the glyph is drawn in white.
                Drawable drawable = TextDrawable.createDrawable(contextRef.get(), feed.icon_url == null ? "" : feed.icon_url, 85.0, feed.colorCode != null && !feed.colorCode.isEmpty() ? Color.parseColor(feed.colorCode) : resources.getColor(R.color.theme_color), 150, Color.parseColor("#FFFFFF"), 2, true);

                imgCategoryIcon.setImageDrawable(drawable);
            }
        } else {
            feedImage.setVisibility(View.GONE);
            setCategoryIcon(imgCategoryIcon, feed);
        }
    }


    /**
     * Draws a user's avatar: round when the photo shape setting is 2, with a name-based
     * placeholder, and loads the photo URL only when the user has a non-default photo. Setting an
     * empty URI otherwise clears an image left over from a recycled row.
     */
    private void bindUserAvatar(SimpleDraweeView senderProfileDraweeView, EngageUser user) {
        if (Utility.getPhotoShape(contextRef.get()) == 2) {
            RoundingParams roundingParams = senderProfileDraweeView.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                senderProfileDraweeView.getHierarchy().setRoundingParams(roundingParams);
            }
        }

        senderProfileDraweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), user));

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


    /**
     * Builds the post tile for category 8 from one of three sources: a font-icon tile from
     * iconProperties, the tile image, or the message drawn on a coloured background. It then sets
     * the post text, wires the image to the shared listener and binds the translation toggle. The
     * last argument goes to bindTranslation as the position, and callers pass the row position.
     */
    private void bindFeedText(SimpleDraweeView feedTextImage, TextView feedTextView, TextView messageDescTxtView, Feed feed, View view, int category)
	{
        feedTextView.setVisibility(View.VISIBLE);

        String tobeDisplayed;

        if(feed.isShowingTranslatedlText && feed.feedTranslatedText!=null && !feed.feedTranslatedText.isEmpty())
        {
            tobeDisplayed = feed.feedTranslatedText;
        }else {
            tobeDisplayed = feed.fullFeedMessage;
        }

        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            // A failed load swaps in the default post background.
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

        // iconProperties has the form type:background:text-colour. The type selects the font and a
        // string resource of the same name for the glyph. Missing parts or an unparsable colour
        // throw, and the exception is ignored, leaving the icon view as it was.
        String fstyl = feed.iconProperties;
        if (fstyl != null && !fstyl.isEmpty()) {
                messageDescTxtView.setVisibility(View.GONE);
                feedTextImage.setVisibility(View.GONE);
                TextView feedTextAwsomeView = view.findViewById(R.id.post_text_awsome_view);
                feedTextAwsomeView.setVisibility(View.VISIBLE);

            try {
                String[] stArr = feed.iconProperties.split(":");
                String ftype = stArr[0];
                String fbgcolor = stArr[1];
                String ftcolor = stArr[2];
                feedTextAwsomeView.setBackgroundColor(Color.parseColor(fbgcolor));
                feedTextAwsomeView.setTextColor(Color.parseColor(ftcolor));
                Typeface tf = TextDrawable.getFont(contextRef.get(), ftype);
                feedTextAwsomeView.setTypeface(tf);
                feedTextAwsomeView.setText(Utility.getStringResourceByName(contextRef.get(), ftype));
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
                    // The background colour comes from the first character of the lower-cased
                    // text; empty text keeps the previous background.
                    if (!feedText.isEmpty())
                        messageDescTxtView.setBackgroundColor(Color.parseColor(Utility.getPostColorOfChar(feedText.toLowerCase().charAt(0))));
                    messageDescTxtView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.white));

                    feedTextView.setVisibility(View.GONE);
                } else
                {
                    messageDescTxtView.setVisibility(View.GONE);
                    feedTextImage.setVisibility(View.VISIBLE);
                }
                // Clears any image a recycled row still holds.
                feedTextImage.setImageURI(Uri.EMPTY);
            }
        }

	    feedTextImage.setOnClickListener(itemClickListener);
        feedTextImage.setTag(feed);

        // The post text is set even when its view was hidden above.
        feedTextView.setText(KUtility.INSTANCE.fromHtml(tobeDisplayed));
        LinearLayout layout = view.findViewById(R.id.post_translation_layout);
        bindTranslation(feed, layout, category);
    }


    /**
     * Draws the sender avatar and an optional watermark avatar. The sender is the comment author
     * when a comment is given, otherwise the feed author; the watermark is always the feed author.
     * A user missing from the colleague cache is built from the feed data and added to it, so
     * later lookups find that user. Category 18 uses a placeholder built from the sender name
     * instead of from a user.
     */
    private void bindSenderAvatars(
            SimpleDraweeView senderProfileDraweeView,
            Object obj,
            Comment comment,
            SimpleDraweeView waterMarkProfileDraweeView) {

        Feed feed = (Feed) obj;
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
            // Tap target: a listener of type 1 holding the user id and the feed.
            senderProfileDraweeView.setOnClickListener( new MultiClickListener( FeedsListRecyclerAdapter.this, userId, feed,  1));
            EngageUser user = MAColleaguesCache.getColleague(userId);
            if (user == null) {
                user = new EngageUser(userId, senderName);
                user.presence = 1;
                user.presenceStr = "";
                user.userType = "";
                user.imageUrl = senderImg;
                user.profileImage = null;
                MAColleaguesCache.addColleaguetoMasterAll(user);
                // The default-photo check runs after the add, on the same object, so the cached
                // entry receives the flag too.
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
            }

            senderProfileDraweeView.setVisibility(View.VISIBLE);

            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                RoundingParams roundingParams = senderProfileDraweeView.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    senderProfileDraweeView.getHierarchy().setRoundingParams(roundingParams);
                }
            }

            if (feed.intCategory == 18) {
                senderProfileDraweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), senderName));
            } else {
                senderProfileDraweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), user));
            }

            // Load the sender's photo unless it is the default one
            if (!user.hasDefaultPhoto) {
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
            // The watermark's click uses fromUserId, which holds the feed author only when a
            // comment was given and is empty otherwise.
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
            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                RoundingParams roundingParams = waterMarkProfileDraweeView.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    waterMarkProfileDraweeView.getHierarchy().setRoundingParams(roundingParams);
                }
            }

            if (feed.intCategory == 18) {
                waterMarkProfileDraweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), senderName));
            } else {
                waterMarkProfileDraweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), user));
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
	 * No bounds check here: the position must be a feed index, not the footer index.
	 */
	public Feed getItemByPosition(int position) {
		return (Feed) feeds.get(position);
	}


	/**
	 * Returns the feeds plus one footer row while load-more is on; with load-more on and no list,
	 * it reports only the footer. For example, 25 feeds with load-more give 26 rows.
	 */
	@Override
	public int getItemCount() {
		if (canLoadMore) { // one extra row for the footer view
			if (feeds != null) {
				return feeds.size() + 1;
			}
		} else {
			return feeds != null ? feeds.size() : 0;
		}
		return 1;
	}


	/**
	 * Returns 2 for the footer slot (the index equal to the list size while load-more is on), 3
	 * for feeds whose view property asks for the comment view and that have at least one comment,
	 * and 1 otherwise. Rows of type 3 are therefore guaranteed a featured comment in
	 * onBindViewHolder.
	 */
	@Override
	public int getItemViewType(int position) {
		// The base class result is discarded.
		super.getItemViewType(position);

		if (canLoadMore) {
			if (feeds.size() == position) {
				return 2;
			}
		}
		Feed feed = (Feed) getItem(position);

		if (feed != null) {
			if (feed.viewProperty.showCommentView) { // Comment View
				Vector<Comment> comments = feed.comments;
				if (comments != null && !comments.isEmpty()) {
					return 3;
				}
			}
		}
		return 1;
	}


	/**
	 * Identity mapping: a player order is its own key, so Toro stores state by adapter position.
	 */
	@NonNull
	@Override
	public Object getKeyForOrder(int order) {
		return order;
	}


	/**
	 * Keys that are not Integers map to no order.
	 */
	@Nullable
	@Override
	public Integer getOrderForKey(@NonNull Object key) {
		return key instanceof Integer ? ((Integer) key) : null;
	}

		
	/**
	 * Linear scan by feed id; returns -1 when no feed matches.
	 */
	public int getPositionByID(String feedID) {
		for (int i = 0; i < feeds.size(); i++) {
			if (((Feed) feeds.get(i)).id.equals(feedID)) {
				return i;
			}
		}
		return -1;
	}


    /**
     * Binds one row by view type: type 3 fills a feed card with its featured comment, type 1 a
     * plain feed card, and type 2 the footer, which also decides whether to stop or request
     * loading. Both card paths call the bind helpers in a fixed order, because later helpers read
     * visibility set by earlier ones; the reaction button must be bound before the comment button.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Feed feed = null;
        String feedTitle = "";
        Comment featuredComment = null;
        if (holder.getItemViewType() != 2) {
            Object obj = getItem(position);
            feed = (Feed) obj;
            // A position with no item, for example after the list shrank, is left unbound.
            if (feed == null) return;
            if (holder.getItemViewType() == 3) {
                FeedWithCommentViewHolder feedWithCommentsViewHolder = (FeedWithCommentViewHolder) holder;
                feedWithCommentsViewHolder.smContentView.setBackgroundColor(activityRef.get().getResources().getColor(R.color.feed_item_bg));
                feedWithCommentsViewHolder.smContentView.invalidate();
                feedWithCommentsViewHolder.viewPostBtn.setOnClickListener(itemClickListener);
                feedWithCommentsViewHolder.viewPostBtn.setTag(feed);
                // Below Lollipop, the card and button use the shared static drawables built in the
                // constructor.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    feedWithCommentsViewHolder.cardViewContainer.setBackground(categoryIconDrawableStart);
                    feedWithCommentsViewHolder.viewPostBtn.setBackground(feedButtonBackground);
                    feedWithCommentsViewHolder.cardViewContainer.invalidate();
                    feedWithCommentsViewHolder.viewPostBtn.invalidate();
                }
                feedTitle = feed.title;
                // FAV and WAL feeds show their header title, except for categories 13, 9 and 21.
                if (feed.feedType != null) {
                    if (feed.feedType.equals("FAV") || feed.feedType.equals("WAL")) {
                        if (feed.intCategory !=13 && feed.intCategory != 9 && feed.intCategory != 21)
                            feedTitle = feed.feedHeaderTitle;
                    }
                }

                bindMessage(feedWithCommentsViewHolder.feedSender, feed, feedTitle);
                feedWithCommentsViewHolder.feedSender.setLinksClickable(false);

                // Quiz, survey and category 18 feeds, and any feed with extra properties, hide the
                // feed text.
                if (feed.intCategory == 18 || feed.intCategory == 19 || feed.intCategory == 20) {
                    feedWithCommentsViewHolder.feedTxt.setVisibility(View.GONE);
                } else if (!feed.extraPropertiesMap.isEmpty()) {
                    feedWithCommentsViewHolder.feedTxt.setVisibility(View.GONE);
                } else {

                    feedWithCommentsViewHolder.feedTxt.setVisibility(View.VISIBLE);

                    // Category 0 hides the whole sender area when it has no message.
                    if (feed.intCategory == 0) {
                        final String msg = feed.fullFeedMessage;
                        if ((msg == null) || (msg.length() == 0)) {
                            feedWithCommentsViewHolder.feedSenderLayout.setVisibility(View.GONE);
                        } else {
                            feedWithCommentsViewHolder.feedSenderLayout.setVisibility(View.VISIBLE);
                            String Text = feed.fullFeedMessage;
                            feedWithCommentsViewHolder.feedTxt.setText(KUtility.INSTANCE.fromHtml(Text));

                            feedWithCommentsViewHolder.feedTxt.setLinksClickable(true);
                            Utility.linkifyTextView(feedWithCommentsViewHolder.feedTxt, (Context) activityRef.get(), false, true);
                        }

                    } else {
                        feedWithCommentsViewHolder.feedSenderLayout.setVisibility(View.VISIBLE);
                        String Text = (feed.isShowingTranslatedlText && feed.feedTranslatedText != null && !feed.feedTranslatedText.isEmpty()) ? feed.feedTranslatedText : feed.fullFeedMessage;

                        feedWithCommentsViewHolder.feedTxt.setText(KUtility.INSTANCE.fromHtml(Text));

                        feedWithCommentsViewHolder.feedTxt.setLinksClickable(true);
                        Utility.linkifyTextView(feedWithCommentsViewHolder.feedTxt, (Context) activityRef.get(), false, true, isContinueReadingEnabled && feed.isHashTag);

                    }

                }
                // A tap on the text goes through FeedItemClickListener with type 0.
                feedWithCommentsViewHolder.feedTxt.setOnClickListener(new FeedItemClickListener(FeedsListRecyclerAdapter.this, feedWithCommentsViewHolder, 0));

                setDateText(feedWithCommentsViewHolder.feedTime, obj, null);

                // Category 8 posts use the post tile unless an acknowledgement is pending. In that
                // case, like other categories, they show the sender area with an image or icon.
                if (feed.intCategory == 8 && feed.isAckRequired && !feed.isAcknowledge) {
                    feedWithCommentsViewHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.VISIBLE);
                    feedWithCommentsViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                    bindFeedImage(feedWithCommentsViewHolder.activityImg, feedWithCommentsViewHolder.badgeImg, obj);
                } else if (feed.intCategory == 8 && isReady) {
                    bindFeedText(feedWithCommentsViewHolder.postPreviewImage, feedWithCommentsViewHolder.postText, feedWithCommentsViewHolder.TileTextView, feed, feedWithCommentsViewHolder.itemView, position);
                    feedWithCommentsViewHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.GONE);
                    feedWithCommentsViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.VISIBLE);
                } else {
                    feedWithCommentsViewHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.VISIBLE);
                    feedWithCommentsViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                    bindFeedImage(feedWithCommentsViewHolder.activityImg, feedWithCommentsViewHolder.badgeImg, obj);
                }

                feedWithCommentsViewHolder.pinnedImg.setVisibility(View.GONE);
                // Unread feeds show the unread dot. With the latest server, the swipe action
                // offers mark as read for unread feeds and mark as unread for seen ones, tagged
                // with the position.
                if (feed.isUnseen) {
                    feedWithCommentsViewHolder.unreadImg.setVisibility(View.VISIBLE);
                    if (isServerLatest) {
                        feedWithCommentsViewHolder.markAsRead.setVisibility(View.VISIBLE);
                        feedWithCommentsViewHolder.markAsRead.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.file_action_more_color));
                        feedWithCommentsViewHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_read));
                        ((ImageView) feedWithCommentsViewHolder.markAsRead.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_read_icon);
                        setClickTag(feedWithCommentsViewHolder.markAsRead, position, null, null);
                    } else
                        feedWithCommentsViewHolder.markAsRead.setVisibility(View.GONE);
                } else {

                    feedWithCommentsViewHolder.unreadImg.setVisibility(View.GONE);
                    if (isServerLatest) {
                        feedWithCommentsViewHolder.markAsRead.setVisibility(View.VISIBLE);
                        feedWithCommentsViewHolder.markAsRead.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.mark_as_unread_color));
                        feedWithCommentsViewHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_unread));
                        ((ImageView) feedWithCommentsViewHolder.markAsRead.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_unread_icon);
                        setClickTag(feedWithCommentsViewHolder.markAsRead, position, null, null);
                    } else
                        feedWithCommentsViewHolder.markAsRead.setVisibility(View.GONE);
                }

                // Copy link appears only when the feed has a link; setClickTag makes it visible
                // again on recycled rows.
                if (feed.mLink == null || feed.mLink.length() == 0) {
                    feedWithCommentsViewHolder.copyLink.setVisibility(View.GONE);
                } else {
                    setClickTag(feedWithCommentsViewHolder.copyLink, position, null, null);
                }
                setClickTag(feedWithCommentsViewHolder.pinIt, position, null, null);

                // The label and icon say "watch" unless the server is the latest and the feed is
                // already watched.
                if (!isServerLatest || !feed.isWatched) {
                    ((TextAwesome) feedWithCommentsViewHolder.pinIt.findViewById(R.id.pin_icon_view)).init();
                    ((TextView) feedWithCommentsViewHolder.pinIt.findViewById(R.id.pin_it_label)).setText(R.string.str_watch);
                } else {

                    ((TextAwesome) feedWithCommentsViewHolder.pinIt.findViewById(R.id.pin_icon_view)).setFont("fas");
                    ((TextView) feedWithCommentsViewHolder.pinIt.findViewById(R.id.pin_it_label)).setText(R.string.str_dm_unwatch_it);
                }

                // showMoreView returns a SparseArray: index 0 says whether an overflow action is
                // needed, and indexes 1 and 2 hold the action lists passed into the tag.
                SparseArray values = UiUtility.showMoreView(feed, feedWithCommentsViewHolder.cardViewContainer, (BaseActivity) contextRef.get());
                boolean needAction = (boolean) values.get(0);
                ArrayList toolbarActionItems = (ArrayList) values.get(1);
                List narrowSpaceActionItems = (List) values.get(2);

                if (needAction) {
                    setClickTag(feedWithCommentsViewHolder.moreAction, position, toolbarActionItems, narrowSpaceActionItems);
                } else {
                    feedWithCommentsViewHolder.moreAction.setVisibility(View.GONE);
                }

                // Featured comment: for category 14, the first comment if it is the accepted
                // answer. Otherwise, and for all other categories, it is the first comment in NTO
                // order or the last comment in any other order. A comment with replies is then
                // replaced by its first reply.
                if (feed.comments.size() != 0) {
                    if (feed.intCategory == 14) {
                        featuredComment = (Comment) feed.comments.get(0);
                        if (!featuredComment.isAcceptedAnswer) {
                            if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                                featuredComment = (Comment) feed.comments.get(0);
                            } else {
                                featuredComment = (Comment) PreferenceHtmlUtils.getFromEnd(feed.comments, 1);
                            }
                        }
                    } else {
                        if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                            featuredComment = (Comment) feed.comments.get(0);
                        } else {
                            featuredComment = (Comment) PreferenceHtmlUtils.getFromEnd(feed.comments, 1);
                        }
                    }
                }
                if (featuredComment != null) {
                    if (featuredComment.childCommentList != null && featuredComment.childCommentList.size() > 0)
                        featuredComment = (Comment) featuredComment.childCommentList.get(0);
                }
                // The comment title is treated as HTML, with profile and team anchors stripped.
                setMessageText(feedWithCommentsViewHolder.titleTxt, featuredComment != null ? featuredComment.titleForFeed : "", true);
                // Comment-card mapping: feedCommentTxt is the text, viewPostTxt the action label,
                // viewPostLayout the extended object, integrationFeedLayout the feed's
                // extra-property list and integrationCommentLayout the comment's list. The event,
                // title and integration views are null; the comment branch of bindFeedView does
                // not use them.
                bindFeedView(feedWithCommentsViewHolder.feedCommentTxt,
                        feedWithCommentsViewHolder.viewPostTxt,
                        null,
                        null,
                        null,
                        null,
                        feedWithCommentsViewHolder.viewPostLayout,
                        obj, featuredComment,
                        feedWithCommentsViewHolder.integrationFeedLayout,
                        feedWithCommentsViewHolder.quizFeedCommentText,
                        position,
                        feedWithCommentsViewHolder.ccTeamPostLayout,
                        feedWithCommentsViewHolder.awardPreviewLayout,
                        feedWithCommentsViewHolder.feedWebView,
                        feedWithCommentsViewHolder.webFeedLoadingIndicator,
                        feedWithCommentsViewHolder.integrationCommentLayout);

                setDateText(feedWithCommentsViewHolder.timeTxt, obj, featuredComment);

                updateGroupVisibility(feedWithCommentsViewHolder.profileImg, feedWithCommentsViewHolder.groupIconImg, obj);

                // The feed's attachments go to the upper area and the featured comment's to the
                // lower one.
                bindAttachments(feedWithCommentsViewHolder.feedAttachmentsLayout, feed, null);

                bindAttachments(feedWithCommentsViewHolder.attachmentsLayout, feed, featuredComment);

                bindQuizViews(feedWithCommentsViewHolder.quizTypeLayout,
                        feedWithCommentsViewHolder.quizImgLayout,
                        feedWithCommentsViewHolder.quizQuestionCountView,
                        feedWithCommentsViewHolder.quizActionButton,
                        feedWithCommentsViewHolder.quizPlayersLayout,
                        feedWithCommentsViewHolder.quizDescLayout,
                        feed);

                bindSenderAvatars(feedWithCommentsViewHolder.senderImg, obj, featuredComment, feedWithCommentsViewHolder.feedProfileImg);

                bindReactionLayout(feedWithCommentsViewHolder.feedStatusReactionLayout, obj);

                //bind reaction button

                bindReactionButton(feedWithCommentsViewHolder.likeLayout, feedWithCommentsViewHolder.likeTxt, feed, position);

                //bind likeCount
                bindLikeCount(feedWithCommentsViewHolder.likeCountLayout, feedWithCommentsViewHolder.likeTxtCount, feedWithCommentsViewHolder.likeImg, obj);
                // Reads the like button's visibility, which bindReactionButton set just above.
                bindCommentButton(feedWithCommentsViewHolder.commentLayout, obj, position, feedWithCommentsViewHolder.likeLayout.getVisibility() == View.VISIBLE);
                bindVoteOrComments(feedWithCommentsViewHolder.commentCountLayout, feedWithCommentsViewHolder.commentTxtCount, feedWithCommentsViewHolder.commentsImg, obj);
                feedWithCommentsViewHolder.feedTxt.invalidate();

                // Truncation runs after bindFeedView has set the comment text.
                applyMessageTruncation(feedWithCommentsViewHolder.feedCommentTxt, position, featuredComment);

                feedWithCommentsViewHolder.smContentView.setEnabled(true);
                feedWithCommentsViewHolder.commentsImg.setClickable(true);
                feedWithCommentsViewHolder.likeImg.setClickable(true);

                // A long press goes through FeedLongClickListener with the position; a tap uses
                // the shared listener with the position as the tag.
                feedWithCommentsViewHolder.smContentView.setOnLongClickListener(new FeedLongClickListener(FeedsListRecyclerAdapter.this, position));
                feedWithCommentsViewHolder.smContentView.setOnClickListener(itemClickListener);
                feedWithCommentsViewHolder.smContentView.setTag(position);

                loadFeedImage(feedWithCommentsViewHolder.gifImage, feedWithCommentsViewHolder.gifLayout, feed.gifList);

                // The comment's GIF area is updated only when a featured comment exists.
                if (featuredComment != null)
                    loadFeedImage(feedWithCommentsViewHolder.gifImageComment, feedWithCommentsViewHolder.gifLayoutComment, featuredComment.gifList);

                bindPinItButton(feedWithCommentsViewHolder.pinItBtnParent, feed, position);

                TextView inboundEmailBtn = (TextView) feedWithCommentsViewHolder.itemView.findViewById(R.id.inboundEmailBtn);
                // Inbound e-mail feeds show the subject button and hide the feed text; all others
                // hide the button.
                if (feed.intCategory == 23) {
                    inboundEmailBtn.setVisibility(View.VISIBLE);
                    String formattedEmail = contextRef.get().getString(R.string.str_subject) + ": " + (feed.feedRawTitle.trim().isEmpty() ? "-" : feed.feedRawTitle.trim());
                    inboundEmailBtn.setText(KUtility.INSTANCE.fromHtml(formattedEmail));
                    feedWithCommentsViewHolder.feedTxt.setVisibility(View.GONE);
                } else {
                    inboundEmailBtn.setVisibility(View.GONE);
                }

                updateHashTags(feed, feedWithCommentsViewHolder.hashtagsLayout);
                bindTranslation(feed, feedWithCommentsViewHolder.translationLayout, position);

                // Comment translation toggle. It works like bindTranslation, but on the featured
                // comment and with its own progress view.
                LinearLayout layout = feedWithCommentsViewHolder.commentTranslationLayout;
                Comment fComment = featuredComment;
                if (fComment != null && fComment.showTranslatedText) {
                    layout.setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.comment_translation_action_progress).setVisibility(View.GONE);
                    if (fComment.isShowingTranslatedlText)
                        ((TextView) layout.findViewById(R.id.comment_translation_txt)).setText(R.string.str_see_original);
                    else
                        ((TextView) layout.findViewById(R.id.comment_translation_txt)).setText(R.string.str_see_translation);
                    layout.setOnClickListener(v -> {
                        if (fComment.isShowingTranslatedlText) {
                            fComment.isShowingTranslatedlText = false;
                            notifyItemChanged(position);
                        } else {
                            if (fComment.commentTranslatedText == null || fComment.commentTranslatedText.isEmpty()) {
                                layout.findViewById(R.id.comment_translation_action_progress).setVisibility(View.VISIBLE);
                                if (targetLanguage.startsWith("en"))
                                    targetLanguage = "en";
                                AmazonTranslateAsyncClient translateClient = new AmazonTranslateAsyncClient(Utility.getTranslationInfo((Context) activityRef.get()));
                                TranslateTextRequest textRequest = new TranslateTextRequest().withText(fComment.fullMessage.replaceAll("<br>", "\n")).withSourceLanguageCode(fComment.commentMsgLocale)
                                        .withTargetLanguageCode(targetLanguage);
                                Log.d("AWS Translate", "sourcelang:" + textRequest.getSourceLanguageCode());
                                Log.d("AWS Translate", "targetlang:" + textRequest.getTargetLanguageCode());
                                // Inside the lambda, this refers to the adapter.
                                translateClient.translateTextAsync(textRequest, new CommentTranslateHandler(this, fComment, position));

                            } else {
                                fComment.isShowingTranslatedlText = true;
                                notifyItemChanged(position);
                            }
                        }
                    });
                } else {
                    layout.setVisibility(View.GONE);
                }
            } else {

                // Plain card path. It resets event panels and status rows, then runs the same
                // helper sequence as the comment card, plus polls and retry handling.
                FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
                feedViewHolder.swipeContentView.setBackgroundColor(activityRef.get().getResources().getColor(R.color.feed_item_bg));
                feedViewHolder.swipeContentView.invalidate();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    feedViewHolder.cardViewContainer.setBackground(categoryIconDrawableEnd);
                    feedViewHolder.feedInnerLayout.setBackground(eventButtonBackground);
                    feedViewHolder.feedRetryLayout.setBackground(categoryIconDrawableEnd);
                    feedViewHolder.cardViewContainer.invalidate();
                    feedViewHolder.feedInnerLayout.invalidate();
                    feedViewHolder.feedRetryLayout.invalidate();

                }
                bindMessage(feedViewHolder.titleTxt, feed, feed.title);
                // Event panels are reset to the wall layout first; bindFeedView turns them on for
                // event feeds.
                feedViewHolder.itemView.findViewById(R.id.event_option_layout).setVisibility(View.GONE);
                feedViewHolder.itemView.findViewById(R.id.event_detail_layout).setVisibility(View.GONE);
                feedViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);

                // Plain-card mapping: feedEventContainer is the whole item view, feedTitle the
                // event option layout, integrationFeedLayout the event detail layout,
                // integrationFeedParent the wall layout, feedExtendedObject the view-post row and
                // commentExtendedObjectLl the integration list. The comment-only views are null.
                bindFeedView(feedViewHolder.feedTxt,
                        feedViewHolder.viewPostBtn,
                        feedViewHolder.itemView,
                        feedViewHolder.eventOptionLayout,
                        feedViewHolder.eventDetailLayout,
                        feedViewHolder.wallFeedLayout,
                        feedViewHolder.viewPostLayout,
                        obj,
                        null,
                        feedViewHolder.integrationFeedLayout,
                        null,
                        position,
                        feedViewHolder.ccTeamPostLayout,
                        feedViewHolder.awardPreviewLayout,
                        null,
                        null,
                        null);
                feedViewHolder.feedTxt.setOnClickListener(new MultiActionClickListener4(FeedsListRecyclerAdapter.this, feedViewHolder, 0));

                // Category 10 shows the milestone status and due date, and 13 shows only a status.
                // Category 3 puts the idea status in the due-date slot and the campaign title in
                // the status slot, which is clickable with the position as tag when a campaign id
                // exists.
                if (feed.intCategory == 10) {

                    feedViewHolder.milestoneStatusLayout.setVisibility(View.VISIBLE);
                    feedViewHolder.statusLabel.setText(R.string.str_status);
                    feedViewHolder.statusTxt.setText(feed.milestoneStatus);
                    feedViewHolder.milestoneDueDateLayout.setVisibility(View.VISIBLE);
                    feedViewHolder.dueDateLabel.setText(R.string.task_due_dialog);
                    feedViewHolder.dueDateTxt.setText(feed.milestoneDueDate);
                } else if (feed.intCategory == 3 || feed.intCategory == 13) {

                    if (feed.intCategory == 13) {
                        feedViewHolder.milestoneDueDateLayout.setVisibility(View.GONE);
                        if (feed.ideaStatus != null && !feed.ideaStatus.isEmpty()) {
                            feedViewHolder.milestoneStatusLayout.setVisibility(View.VISIBLE);
                            feedViewHolder.statusLabel.setText(R.string.str_status);
                            feedViewHolder.statusTxt.setText(feed.ideaStatus);
                        } else {
                            feedViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (feed.ideaStatus != null && !feed.ideaStatus.isEmpty()) {
                            feedViewHolder.milestoneDueDateLayout.setVisibility(View.VISIBLE);
                            feedViewHolder.dueDateLabel.setText(R.string.str_status);
                            feedViewHolder.dueDateTxt.setText(feed.ideaStatus);

                            if (feed.ideaCampTitle != null && !feed.ideaCampTitle.isEmpty()) {
                                feedViewHolder.milestoneStatusLayout.setVisibility(View.VISIBLE);
                                feedViewHolder.statusLabel.setText(R.string.str_campaign);
                                feedViewHolder.statusTxt.setText(KUtility.INSTANCE.fromHtml("<font color='39372'>" + feed.ideaCampTitle + "</font>"));
                                if (feed.ideaCampId != null && !feed.ideaCampId.isEmpty()) {
                                    feedViewHolder.milestoneStatusLayout.setOnClickListener(itemClickListener);
                                    feedViewHolder.milestoneStatusLayout.setTag(position);
                                }

                            } else
                                feedViewHolder.milestoneStatusLayout.setVisibility(View.GONE);

                        } else {
                            feedViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                            feedViewHolder.milestoneDueDateLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    feedViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                    feedViewHolder.milestoneDueDateLayout.setVisibility(View.GONE);
                }

                setDateText(feedViewHolder.feedTimeTxt, obj, null);

                if (feed.intCategory == 8 && feed.isAckRequired && !feed.isAcknowledge) {
                    feedViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                    feedViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                    bindFeedImage(feedViewHolder.activityImg, feedViewHolder.badgeImg, obj);
                } else if (feed.intCategory == 8 && isReady) {
                    bindFeedText(feedViewHolder.postPreviewImage, feedViewHolder.postText, feedViewHolder.tileTextView, feed, feedViewHolder.itemView, position);
                    feedViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.GONE);
                    feedViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.VISIBLE);
                } else {
                    feedViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                    feedViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                    bindFeedImage(feedViewHolder.activityImg, feedViewHolder.badgeImg, obj);
                }


                feedViewHolder.pinnedImg.setVisibility(View.GONE);

                if (feed.isUnseen) {
                    feedViewHolder.unreadImg.setVisibility(View.VISIBLE);
                    if (isServerLatest) {
                        feedViewHolder.markAsRead.setVisibility(View.VISIBLE);
                        feedViewHolder.markAsRead.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.file_action_more_color));
                        feedViewHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_read));
                        ((ImageView) feedViewHolder.markAsRead.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_read_icon);
                        setClickTag(feedViewHolder.markAsRead, position, null, null);
                    } else
                        feedViewHolder.markAsRead.setVisibility(View.GONE);

                } else {
                    feedViewHolder.unreadImg.setVisibility(View.GONE);

                    if (isServerLatest) {
                        feedViewHolder.markAsRead.setVisibility(View.VISIBLE);
                        feedViewHolder.markAsRead.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.mark_as_unread_color));
                        feedViewHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_unread));
                        ((ImageView) feedViewHolder.markAsRead.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_unread_icon);
                        setClickTag(feedViewHolder.markAsRead, position, null, null);
                    } else
                        feedViewHolder.markAsRead.setVisibility(View.GONE);

                }

                if (feed.mLink == null || feed.mLink.length() == 0) {
                    feedViewHolder.copyLink.setVisibility(View.GONE);
                } else {
                    setClickTag(feedViewHolder.copyLink, position, null, null);
                }
                setClickTag(feedViewHolder.pinIt, position, null, null);

                if (!isServerLatest || !feed.isWatched) {
                    ((TextAwesome) feedViewHolder.pinIt.findViewById(R.id.pin_icon_view)).init();
                    ((TextView) feedViewHolder.pinIt.findViewById(R.id.pin_it_label)).setText(R.string.str_watch);
                } else {

                    ((TextAwesome) feedViewHolder.pinIt.findViewById(R.id.pin_icon_view)).setFont("fas");
                    ((TextView) feedViewHolder.pinIt.findViewById(R.id.pin_it_label)).setText(R.string.str_dm_unwatch_it);
                }
                SparseArray values = UiUtility.showMoreView(feed, feedViewHolder.cardViewContainer, (BaseActivity) contextRef.get());
                boolean needAction = (boolean) values.get(0);
                ArrayList toolbarActionItems = (ArrayList) values.get(1);
                List narrowSpaceActionItems = (List) values.get(2);

                if (needAction) {
                    setClickTag(feedViewHolder.moreAction, position, toolbarActionItems, narrowSpaceActionItems);
                } else {
                    feedViewHolder.moreAction.setVisibility(View.GONE);
                }


                // Polls are drawn only on plain cards.
                bindPollView(feedViewHolder.voteCloseTimeView, feedViewHolder.pollLayout, feed, position);
                updateGroupVisibility(feedViewHolder.profileImg, feedViewHolder.groupIconImg, obj);

                bindAttachments(feedViewHolder.attachmentsLayout, feed, null);

                bindQuizViews(feedViewHolder.quizTypeLayout,
                        feedViewHolder.quizImgLayout,
                        feedViewHolder.quizQuestionCountView,
                        feedViewHolder.quizActionButton,
                        feedViewHolder.quizPlayersLayout,
                        feedViewHolder.quizDescLayout,
                        feed);

                bindSenderAvatars(feedViewHolder.senderImg, obj, null, null);

                bindReactionLayout(feedViewHolder.feedStatusReactionLayout, obj);

                bindReactionButton(feedViewHolder.likeLayout, feedViewHolder.likeTxt, feed, position);

                //bind likeCount
                bindLikeCount(feedViewHolder.likeCountLayout, feedViewHolder.likeTxtCount, feedViewHolder.likeImg, obj);

                bindCommentButton(feedViewHolder.commentLayout, obj, position, feedViewHolder.likeLayout.getVisibility() == View.VISIBLE);

                bindVoteOrComments(feedViewHolder.commentCountLayout, feedViewHolder.commentTxtCount, feedViewHolder.commentsImg, obj);
                applyMessageTruncation(feedViewHolder.feedTxt, position, null);

                // Feed ids must parse as int here. A negative id with request response 3 shows the
                // delete icon and the retry button. Otherwise the retry button and delete icon are
                // hidden, and the action row's parent is hidden; it is shown again below for
                // non-negative ids.
                if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {
                    feedViewHolder.feedRetryLayout.setVisibility(View.GONE);
                    feedViewHolder.feedDeleteIcon.setVisibility(View.VISIBLE);
                    feedViewHolder.feedDeleteIcon.setTag(feed);
                    feedViewHolder.feedDeleteIcon.setOnClickListener(itemClickListener);
                    feedViewHolder.feedRetryButton.setVisibility(View.VISIBLE);
                    feedViewHolder.feedRetryButton.setOnClickListener(itemClickListener);
                    feedViewHolder.feedRetryButton.setTag(feed);
                } else {
                    feedViewHolder.feedRetryButton.setVisibility(View.GONE);
                    feedViewHolder.feedRetryLayout.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        feedViewHolder.feedRetryLayout.setBackground(categoryIconDrawableEnd);
                    } else {
                        feedViewHolder.feedRetryLayout.setBackgroundResource(R.color.grey_comment_background);
                    }

                    feedViewHolder.feedRetryLayout.setEnabled(false);
                    if (feedViewHolder.likeLayout != null && feedViewHolder.likeLayout.getParent() != null) {
                        ((ViewGroup) feedViewHolder.likeLayout.getParent()).setVisibility(View.GONE);
                    }
                    feedViewHolder.feedRetryLayout.invalidate();
                    feedViewHolder.feedDeleteIcon.setVisibility(View.GONE);
                    feedViewHolder.feedDeleteIcon.setOnClickListener(null);

                }
                // Negative ids disable the content view and the comment and like icons.
                // Non-negative ids restore them, show the action row and keep category 22's
                // comment button invisible.
                if (Integer.parseInt(feed.id) < 0) {
                    feedViewHolder.swipeContentView.setEnabled(false);
                    feedViewHolder.commentsImg.setClickable(false);
                    feedViewHolder.likeImg.setClickable(false);
                    feedViewHolder.swipeContentView.setOnClickListener(itemClickListener);
                } else {
                    feedViewHolder.feedRetryButton.setVisibility(View.GONE);

                    feedViewHolder.swipeContentView.setEnabled(true);
                    feedViewHolder.feedDeleteIcon.setVisibility(View.GONE);
                    feedViewHolder.commentsImg.setClickable(true);
                    feedViewHolder.likeImg.setClickable(true);
                    feedViewHolder.feedRetryLayout.setEnabled(true);
                    feedViewHolder.feedRetryLayout.setBackgroundResource(R.color.white);
                    feedViewHolder.feedRetryLayout.invalidate();
                    if (feedViewHolder.likeLayout != null && feedViewHolder.likeLayout.getParent() != null) {
                        ((ViewGroup) feedViewHolder.likeLayout.getParent()).setVisibility(View.VISIBLE);
                        if (feed.intCategory == 22) {
                            feedViewHolder.commentLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                feedViewHolder.swipeContentView.setOnLongClickListener(new FeedLongClickListener(FeedsListRecyclerAdapter.this, position));
                feedViewHolder.swipeContentView.setOnClickListener(itemClickListener);
                feedViewHolder.swipeContentView.setTag(position);

                loadFeedImage(feedViewHolder.gifImage, feedViewHolder.gifLayout, feed.gifList);


                bindPinItButton(feedViewHolder.pinItBtnParent, feed, position);

                updateHashTags(feed, feedViewHolder.hashtagsLayout);

                bindTranslation(feed, feedViewHolder.translationLayout, position);
            }
        } else {

            // Footer path: it either stops loading or updates the footer's text and click state.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The layout manager must be a LinearLayoutManager for this cast.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With no feeds, the footer is left as it is.
            if (feeds.size() == 0)
                return;
            // When the last fully visible row reaches the end of the list and the list size is not
            // 400, loading stops. The footer is removed and the notify runs later through the
            // handler (type 3), because the adapter must not change while it is binding. For
            // example, 20 feeds with index 19 fully visible gives 20 >= 20.
            if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 >= feeds.size() && feeds.size() != 400) {
                canLoadMore = false;
                isListEmpty = true;
                handler.post(new NotifyRunnable(FeedsListRecyclerAdapter.this, 3));
            } else if (linearLayoutManager != null && linearLayoutManager.findLastVisibleItemPosition() + 1 == position) {

                // Otherwise the footer is updated only while it is the row just after the last
                // visible one. At 400 or more feeds it becomes a clickable "fetch more" with no
                // spinner.
                if (feeds.size() >= 400) {
                    footerViewHolder.oldFeedsText.setText(resources.getString(R.string.fetch_more));
                    footerViewHolder.footerProgress.setVisibility(View.GONE);
                    footerViewHolder.footerLayout.setOnClickListener(itemClickListener);
                } else if (isFooterShown) {
                    if (lastPosition == 8) {
                        footerViewHolder.oldFeedsText.setText("");
                    } else {
                        footerViewHolder.oldFeedsText.setText(resources.getString(R.string.search_next_on_server));
                    }
                    footerViewHolder.footerProgress.setVisibility(View.GONE);
                    footerViewHolder.footerLayout.setOnClickListener(itemClickListener);
                } else {
                    // Normal mode shows the reload or loading text with a spinner and requests the
                    // next page once. isListEmpty then blocks further calls until
                    // setIsLoading(false).
                    if (footerError) {
                        footerViewHolder.oldFeedsText.setText(resources.getString(R.string.click_to_reload));
                    } else {
                        footerViewHolder.oldFeedsText.setText(resources.getString(R.string.fetch_older_updates));
                    }
                    footerViewHolder.footerProgress.setVisibility(View.VISIBLE);
                    footerViewHolder.footerLayout.setOnClickListener(null);
                    if (loadMoreListener != null && !isListEmpty) {
                        loadMoreListener.onLoadMore();
                        isListEmpty = true;
                    }
                }
            }

        }
    }


    /**
     * Holder for a plain feed card (view type 1). Like the comment holder, its root must be a
     * SwipeMenuLayout, and it caches all sub-views once. As a ToroPlayer it passes play, pause,
     * save and restore to the attachment gallery inside the card.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder implements ToroPlayer
    {
        /**
         * Swipe content area; its tag holds the row position for the shared listener.
         */
        View swipeContentView;
        ImageView feedVisImg1;
        LinearLayout feedInnerLayout;
        private SimpleDraweeView profileImg;
        private SimpleDraweeView gifImage;
        View gifLayout;
        private TextView titleTxt;
        TextView feedTimeTxt;
        LinearLayout wallFeedLayout;
        ImageView activityImg;
        SimpleDraweeView badgeImg;
        TextView feedTxt;
        View unreadImg;
        ImageView feedDeleteIcon;
        ImageView pinnedImg;
        LinearLayout cardViewContainer;
        protected RelativeLayout attachmentsLayout;
        /**
         * A second reference to the same card container.
         */
        LinearLayout cardViewContainerRef;
        LinearLayout likeLayout;
        TextView likeTxt;
        LinearLayout commentLayout;
        LinearLayout likeCountLayout;
        ImageView likeImg;
        private TextView likeTxtCount;
        LinearLayout commentCountLayout;
        ImageView commentsImg;
        private TextView commentTxtCount;
        RelativeLayout feedStatusReactionLayout;
        RelativeLayout feedRetryLayout;
        ImageView feedVisImg2;
        View eventOptionLayout;
        View eventDetailLayout;
        LinearLayout integrationFeedLayout;
        RelativeLayout milestoneDueDateLayout;
        RelativeLayout milestoneStatusLayout;
        TextView statusLabel;
        TextView statusTxt;
        TextView dueDateLabel;
        TextView dueDateTxt;
        LinearLayout pollLayout;
        TextView voteCloseTimeView;
        LinearLayout viewPostLayout;
        private TextView viewPostBtn;
        LinearLayout ccTeamPostLayout;
        View markAsRead;
        TextView markAsReadText;
        View copyLink;
        View pinIt;
        View moreAction;
        LinearLayout quizTypeLayout;
        RelativeLayout quizImgLayout;
        TextView quizQuestionCountView;
        TextView quizActionButton;
        RelativeLayout quizPlayersLayout;
        LinearLayout quizDescLayout;
        Container attachmentGallery;
        LinearLayout awardPreviewLayout;
        LinearLayout pinItBtnParent;
        ImageView groupIconImg;
        SimpleDraweeView senderImg;
        View feedRetryButton;
        SimpleDraweeView postPreviewImage;
        TextView tileTextView;
        TextView postText;
        ChipGroup hashtagsLayout;
        LinearLayout translationLayout;
        FeedViewHolder(View view)
        {
            super(view);
            ((SwipeMenuLayout)view).shouldResizeMenu = true;

            swipeContentView = view.findViewById(R.id.smContentView);

            feedVisImg1 = view.findViewById(R.id.feed_vis_img_1);

            cardViewContainer = view.findViewById(R.id.card_view_container);
            feedInnerLayout = view.findViewById(R.id.feed_inner_layout);
            profileImg = view.findViewById(R.id.profile_img);
            gifImage = view.findViewById(R.id.gifImage);
            gifLayout = view.findViewById(R.id.gif_layout);
            titleTxt = view.findViewById(R.id.title_txt);
            feedTimeTxt = view.findViewById(R.id.feed_time_txt);
            wallFeedLayout = view.findViewById(R.id.wall_feed_layout);
            activityImg = view.findViewById(R.id.activity_img);
            badgeImg = view.findViewById(R.id.badge_img);
            feedTxt = view.findViewById(R.id.feed_txt);
            unreadImg = view.findViewById(R.id.unread_img);
            feedDeleteIcon = view.findViewById(R.id.feed_delete_icon);
            pinnedImg = view.findViewById(R.id.pinned_img);
            attachmentsLayout = view.findViewById(R.id.attachments_layout);
            cardViewContainerRef = cardViewContainer;
            likeLayout = view.findViewById(R.id.like_layout);
            likeTxt = view.findViewById(R.id.like_txt);
            commentLayout = view.findViewById(R.id.comment_layout);
            likeCountLayout = view.findViewById(R.id.like_count_layout);
            likeImg = view.findViewById(R.id.like_img);
            likeTxtCount = view.findViewById(R.id.like_txt_count);
            commentCountLayout = view.findViewById(R.id.comment_count_layout);
            commentsImg = view.findViewById(R.id.comments_img);
            commentTxtCount = view.findViewById(R.id.comment_txt_count);
            feedStatusReactionLayout = view.findViewById(R.id.feed_status_reaction_layout);
            feedRetryLayout = view.findViewById(R.id.feed_retry_layout);
            feedVisImg2 = view.findViewById(R.id.feed_vis_img_2);
            eventOptionLayout = view.findViewById(R.id.event_option_layout);
            eventDetailLayout = view.findViewById(R.id.event_detail_layout);
            integrationFeedLayout = view.findViewById(R.id.integration_feed_layout);
            milestoneDueDateLayout = view.findViewById(R.id.milestone_due_date_layout);
            milestoneStatusLayout = view.findViewById(R.id.milestone_status_layout);
            statusLabel = view.findViewById(R.id.status_label);
            statusTxt = view.findViewById(R.id.status_txt);
            dueDateLabel = view.findViewById(R.id.due_date_label);
            dueDateTxt = view.findViewById(R.id.due_date_txt);
            pollLayout = view.findViewById(R.id.poll_layout);
            voteCloseTimeView = view.findViewById(R.id.vote_close_time_view);
            viewPostLayout = view.findViewById(R.id.view_post_layout);
            viewPostBtn = view.findViewById(R.id.view_post_btn);
            ccTeamPostLayout = view.findViewById(R.id.cc_team_post_layout);

            markAsRead = view.findViewById(R.id.mark_as_read);
            markAsReadText = view.findViewById(R.id.mark_as_read_text);

            copyLink = view.findViewById(R.id.copy_link);

            pinIt = view.findViewById(R.id.pin_it);

            moreAction = view.findViewById(R.id.more_action);

            quizTypeLayout = view.findViewById(R.id.quiz_type_layout);
            quizImgLayout = view.findViewById(R.id.quiz_img_layout);
            quizQuestionCountView = view.findViewById(R.id.quiz_question_count_view);
            quizActionButton = view.findViewById(R.id.quiz_action_button);
            quizPlayersLayout = view.findViewById(R.id.quiz_players_layout);
            quizDescLayout = view.findViewById(R.id.quiz_desc_layout);

            attachmentGallery = attachmentsLayout.findViewById(R.id.attachment_gallery_with_img_repository);

            awardPreviewLayout = view.findViewById(R.id.award_preview_layout);

            pinItBtnParent = view.findViewById(R.id.pin_it_btn_parent);
            postPreviewImage = view.findViewById(R.id.postPreviewImage);
            groupIconImg = view.findViewById(R.id.group_icon_img);
            senderImg = view.findViewById(R.id.sender_img);
            feedRetryButton = view.findViewById(R.id.feed_retry_button);
            tileTextView = view.findViewById(R.id.tileTextView);
            postText = view.findViewById(R.id.postText);
            hashtagsLayout = view.findViewById(R.id.hashtags_layout);
            translationLayout = view.findViewById(R.id.translation_layout);

            // Context menu on long press, the same listener as the comment holder uses.
            view.setOnCreateContextMenuListener(contextMenuListener);
            view.setOnCreateContextMenuListener(contextMenuListener);
        }


        /**
         * Collects the playback state of the playing and saved media players of this card.
         * @return A PlaybackInfo object containing a SparseArray of all current states: ((ExtraPlaybackInfo) playbackInfo).actualInfo.get(index).
         */

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {

            // No saved orders returns an empty PlaybackInfo, so initialize has nothing to restore.
            Collection<Integer> orders = attachmentGallery.getSavedPlayerOrders();
          if (orders.isEmpty()) {
              return new PlaybackInfo();
          }
          SparseArray<PlaybackInfo> savedInfo = new SparseArray<>();
          Utility.ExtraPlaybackInfo eInfo = new Utility.ExtraPlaybackInfo(savedInfo);
          List<ToroPlayer> playing = attachmentGallery.filterBy(Container.Filter.PLAYING);
          for (ToroPlayer player:playing) {

            // For playing players, the live state replaces the saved one.
            savedInfo.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
            orders.remove(player.getPlayerOrder());
          }



          for (Integer order : orders) {
            savedInfo.put(order, attachmentGallery.getPlaybackInfo(order));
          }
          // The first playing player becomes the resume window that play() scrolls back to.
          if (playing.size()>=1)
          {
              eInfo.setResumeWindow(playing.get(0).getPlayerOrder());
          }


          return eInfo;
        }

        @Override
        public int getPlayerOrder() {
            // Adapter position as the order, matching the identity key mapping.
            return getAdapterPosition();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return attachmentGallery;
        }

        /**
         * Restores the saved playback states of the gallery's players, if any.
         *
         * @param container the Container
         * @param playbackInfo the PlaybackInfo of this player
         */
        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.i("","initialize: "+playbackInfo);


            // Only an ExtraPlaybackInfo carries per-player states; any other value just switches
            // on area-based selection.
            if(playbackInfo instanceof Utility.ExtraPlaybackInfo)
            {
               SparseArray<PlaybackInfo> store = ((Utility.ExtraPlaybackInfo)playbackInfo).actualInfo;

                if (store != null)
                {
                    for (int i = 0; i < store.size(); i++) {
                        int playerOrder = store.keyAt(i);
                        attachmentGallery.savePlaybackInfo(playerOrder, store.get(playerOrder));

                    }
                }
                resumeWindow = playbackInfo.getResumeWindow();


            }

            attachmentGallery.setPlayerSelector(PlayerSelector.BY_AREA);
        }



        /**
         * Checks to see if any media is currently playing within this feed card.
         */
        @Override
        public boolean isPlaying() {

            int count = attachmentGallery.filterBy(Container.Filter.PLAYING).size();
            return count>0?true:false;
        }

        /**
         * Gallery position restored in initialize and scrolled to in play.
         */
        private int resumeWindow = 0;
        /**
         * Stops selecting players in this card's gallery.
         */
        @Override
        public void pause() {

             // Running players are not paused here; only selection stops.
             attachmentGallery.setPlayerSelector(PlayerSelector.NONE);

        }

        /**
         * Resumes media playback and jumps to the proper scroll position in the Toro container.
         */
        @Override
        public void play() {
            attachmentGallery. scrollToPosition(resumeWindow);
            attachmentGallery.setPlayerSelector(PlayerSelector.DEFAULT);

        }

        /**
         * Stops selecting players, saves the state of playing ones, then pauses and releases all managed players.
         */
        @Override
        public void release() {
            // Selection stops first, so the container does not start players during the loop.
            attachmentGallery.setPlayerSelector(PlayerSelector.NONE);
            List<ToroPlayer> managing = attachmentGallery.filterBy(Container.Filter.MANAGING);
            // Release all managed players
            for (ToroPlayer player : managing) {
                if (player.isPlaying()) {
                    //Save current state if need.
                    attachmentGallery.savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                    player.pause();
                }

                player.release();
            }
        }

        /**
         *  Checks how much of the video player is actually "on screen" using screen coordinates.
         */
        @Override
        public boolean wantsToPlay() {
            // We want this player to start a playback as long as it has 85% of wrapped container
            // is visible.
            final Rect videoSurfaceDrawRect = new Rect();
            // A gallery entirely off screen never plays.
            if (!attachmentGallery.getGlobalVisibleRect(videoSurfaceDrawRect, new Point()))
            {
                return false;
            }

            int requiredArea = 0;
            int currentAreaCovered = 0;
            final Rect drawingRect = new Rect();
            attachmentGallery.getDrawingRect(drawingRect);
            requiredArea = drawingRect.width() * drawingRect.height();
             if(requiredArea>0)
             {
                 currentAreaCovered = videoSurfaceDrawRect.height()*videoSurfaceDrawRect.width();

             }
            // With a zero drawing area the covered area stays 0, so 0/0 gives NaN and the
            // comparison is false. For example, 340000 of 400000 pixels visible gives 0.85, which
            // plays.
            Float visableAreaDependency = ((float)(currentAreaCovered)/requiredArea);
            return  visableAreaDependency>= .85;
        }
    }
}
