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

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter
									  implements CacheManager
{
	// Black span used for the clickable team names in the CC line
	private abstract class TeamLinkSpan extends CustomSpan {
		TeamLinkSpan() {
			super(Color.BLACK, null);
		}

		protected abstract void onClick(View view);
	}

	private ArrayList<Object> feeds;

	private SoftReference<Context> contextRef;
	private WeakReference<Activity> activityRef;
	private View.OnClickListener itemClickListener;
	private boolean canLoadMore;

	private OnLoadMoreListener loadMoreListener;

	private int lastPosition;
	private boolean isServerLatest;
	private boolean isFooterShown;
	private boolean isListEmpty;
	Handler handler;

	private TextView emptyTextView;
	private static RoundCornersDrawable categoryIconDrawableStart;
	private static RoundCornersDrawable categoryIconDrawableEnd;
	private static RoundCornersDrawable feedButtonBackground;
	private static RoundCornersDrawable eventButtonBackground;
	private SwipeMenuRecyclerView recyclerView;
	private View.OnCreateContextMenuListener contextMenuListener;

	private boolean hasFooterBadge;
	private boolean isReady;
	private boolean isContinueReadingEnabled;
	private OnChartValueSelectedListener chartListener;
	private Resources resources;
	private boolean footerError;
	private int avatarSize;
	private int iconSize;
	private String continueReadingText = "";
	private String targetLanguage = "";

	public FeedsListRecyclerAdapter(Activity activity, Context context, ArrayList arrayList, Handler handler, View.OnClickListener clickListener,
									OnLoadMoreListener loadMoreListener , View.OnCreateContextMenuListener contextMenuListener, SwipeMenuRecyclerView recyclerView){
		super();

		// The context is held softly and the activity weakly, so either get() may return null once
		// collected.
		contextRef = new SoftReference<>(context);
		activityRef = new WeakReference<>(activity);

		// The caller's list is copied, so later changes to it do not change what the adapter
		// holds. The elements themselves are shared.
		this.feeds = new ArrayList<Object>();
		this.feeds.addAll(arrayList);
		this.itemClickListener = clickListener;
		this.handler = handler;

		this.canLoadMore = true;
		this.loadMoreListener = loadMoreListener;
		this.recyclerView = recyclerView;
		this.contextMenuListener = contextMenuListener;

		// An empty starting list disables load-more and marks the list empty.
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

		resources = contextRef.get().getResources();

		avatarSize =  Utility.convertPixelToDP(contextRef.get(), 100);
		iconSize =  Utility.convertPixelToDP(contextRef.get(), 30);
		continueReadingText = TextUtils.concat(" " , UiUtility.formatContinueReading(activityRef.get().getResources().getString(R.string.str_continue_reading), ContextCompat.getColor(activityRef.get(), R.color.black_dark))).toString();
		// This is 5 dp in pixels, truncated; at density 2.0 it gives 10.
		final int padding_5_dp   = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());
		// These static drawables are shared by every adapter instance and are built only below API
		// 21. The two backgrounds differ only in their boolean flags.
		if(Build.VERSION.SDK_INT < 21){
			final Bitmap circle_bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_4444);
			circle_bitmap.eraseColor(ContextCompat.getColor(activityRef.get(), R.color.chat_system_msg_bg_color));

			final Bitmap circle_bitmap1 = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_4444);
			circle_bitmap1.eraseColor(ContextCompat.getColor(activityRef.get(), R.color.white));

			categoryIconDrawableStart = new RoundCornersDrawable(circle_bitmap, padding_5_dp, 0, false, true);
			feedButtonBackground = new RoundCornersDrawable(circle_bitmap1,padding_5_dp, 0, false, false);
			categoryIconDrawableEnd = new RoundCornersDrawable(circle_bitmap,padding_5_dp, 0, false, true);
			eventButtonBackground  =  new RoundCornersDrawable(circle_bitmap1,padding_5_dp, 0, true, false);
		}
		// Falls back to the default_lang resource when no user_locale is stored.
		targetLanguage = SettingPreferencesUtility.INSTANCE.get(context).getString("user_locale",context.getString(R.string.default_lang));
	}

	private void setCategoryIcon(ImageView iconView, Feed feed)
	{
		final int category = feed.intCategory;

		// -1 and any category without a mapped icon hide the view.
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
				// Categories 8 and 9 share the post icon.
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

	private void bindAttachments(RelativeLayout relativeLayout, Feed feed, Comment comment)
	{
		// Attachments stay hidden until a feed that requires acknowledgement has been
		// acknowledged.
		if(feed.isAckRequired && !feed.isAcknowledge)
		{
			relativeLayout.setVisibility(View.GONE);
		}else{

			int totalAttachment = 0;
			// A comment's attachments take precedence over the feed's own.
			if(comment!=null){
				totalAttachment= comment.attachments.size();
			}else{
				totalAttachment= feed.attachments.size();
			}

			// With zero attachments the layout is hidden and filterAttachments is not called.
			if(totalAttachment<=0){
				relativeLayout.setVisibility(View.GONE);
			}else{
				relativeLayout.setVisibility(View.VISIBLE);
				if(comment!=null){
					Utility.filterAttachments(relativeLayout, comment, activityRef.get(), handler, feed.id, recyclerView);
				}else{
					Utility.filterAttachments(relativeLayout, feed, activityRef.get(), handler, feed.id, recyclerView);
				}
			}

		}
	}

	private void bindCcTeams(LinearLayout layout, HashMap<String, String> ccTeamMapList)
	{
		layout.findViewById(R.id.cc_team_view).setPadding(10, 10, 10, 10);
		((TextView) layout.findViewById(R.id.cc_team_view)).setMovementMethod(ClickableMovementMethod.getInstance());
		((TextView) layout.findViewById(R.id.cc_team_view)).setHighlightColor(Color.TRANSPARENT);

		RoundedCornersBackgroundSpan.Builder spanBuilder = new RoundedCornersBackgroundSpan.Builder(contextRef.get())
				.setTextPadding(10)
				.setCornersRadius(0)
				.setTextAlignment(0)
				.setPartsSpacing(20);

		spanBuilder.addTextPart("CC:");

		// HashMap iteration order is not defined, so the order of the teams is not fixed.
		for (Map.Entry<String, String> entry : ccTeamMapList.entrySet()) {
			String title = entry.getValue();

			SpannableString spannableString = new SpannableString(title);
			TeamLinkSpan customSpan = new TeamLinkSpan() {
				@Override
				public void onClick(View widget) {
					// The key is read at click time from the entry captured by this span.
					String teamId = entry.getKey();

					Project project = MATeamsCache.getProject(teamId);

					// Guests may open only teams they belong to. A null team id always shows the
					// no-permission toast.
					if ((Engage.isGuestUser && !(project != null && project.isMyGroup)) || (teamId == null)) {
						MAToast.makeText(contextRef.get(), contextRef.get().getString(R.string.str_you_do_not_permission), Toast.LENGTH_SHORT);
					} else {
						widget.invalidate();
						Intent intent = new Intent(contextRef.get(), ProjectDetailsView.class);
						intent.putExtra("projectId", teamId);
						intent.putExtra("FROM_LINK", true);

						// The host screen is flagged before navigating, and each screen type takes
						// its own hook.
						if(activityRef.get() instanceof ColleagueProfileView) {
							((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
							((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
						}
						else if(activityRef.get() instanceof ProjectWallScreen) {
							// Tapping the team whose wall is already open does nothing.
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

			// The click span covers the whole team title.
			spannableString.setSpan(customSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			spanBuilder.addTextPart(spannableString,contextRef.get().getResources().getColor(R.color.grey_tag_color));
		}

		((TextView) layout.findViewById(R.id.cc_team_view)).setText(spanBuilder.build());
	}

	private void bindVoteOrComments(LinearLayout layout, TextView timeStampView, ImageView categoryIconView, Object feedObj)
	{
		Feed feed = (Feed) feedObj;
		// Category 22 always hides the row. Categories 19 and 20 hide it unless Utility.isTestQuiz
		// accepts the feed.
		if(feed.intCategory == 22 || ((feed.intCategory == 19 || feed.intCategory == 20) && !Utility.isTestQuiz(feed))) {
			layout.setVisibility(View.GONE);
		} else {
			// Rows are recycled, so the text is reset before each bind.
			timeStampView.setText(String.valueOf(0));

			// The server count is used when it is non-zero. Otherwise the count falls back to the
			// size of the cached comment list.
			int commentsCount = feed.commentCount;
			if (commentsCount == 0) {
				if (feed.comments.size() == 1) {
					// A single cached comment counts only when its id parses to a non-negative
					// number, so it can leave the count at zero. The id must be numeric, because
					// parseLong throws on anything else.
					if (Long.parseLong(((Comment) feed.comments.get(0)).id) >= 0)
						commentsCount = feed.comments.size();
				} else {
					commentsCount = feed.comments.size();
				}
			}

			int category = feed.intCategory;
			String yourVote = feed.yourVote;
			StringBuilder stringBuilder = new StringBuilder(" ");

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
						// The singular wording is used only when the count is exactly 1; 0 and 2
						// or more use the plural.
						timeStampView.setText(new StringBuilder().append(commentsCount).append(" ").append(commentsCount == 1 ? contextRef.get().getString(R.string.str_response) : contextRef.get().getString(R.string.str_responses)).toString());
					}
					else {
						timeStampView.setText(new StringBuilder().append(commentsCount).append(" ").append(commentsCount == 1 ? contextRef.get().getString(R.string.one_comment_str) : contextRef.get().getString(R.string.comments_str)).toString());
					}
					timeStampView.setVisibility(View.VISIBLE);
					timeStampView.setClickable(false);
				}
			} else {
				// A category 6 row shows the vote line even with no comments. Other categories
				// hide the row when the count is zero.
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

			// Category 6 rows get no press effect and no click handler. Other rows carry the feed
			// as their tag for the shared listener.
			if (category != 6) {
				PressEffectHelper.attach(layout);
				layout.setTag(feed);
				// A guest can only click when the feed's team is cached and not read-only for
				// guests. An uncached team disables the click. A feed with no convId stays
				// clickable.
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

	private void bindCommentButton(LinearLayout commentButton, Object feedObj, int position, boolean isAlignCenter)
	{
		Feed feed = (Feed) feedObj;

		if(feed.intCategory == 6)
		{
			// INVISIBLE keeps the button's space in the row, whereas GONE would let neighbouring
			// views shift.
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
				// The feed is stored under the default tag and the adapter position under the
				// comment_txt key. Click handlers read both.
				commentButton.setTag(R.id.comment_txt, position);
				if(!isAlignCenter) {
					commentButton.setGravity(Gravity.START);
				}
				else {
					commentButton.setGravity(Gravity.CENTER);
				}
				PressEffectHelper.attach(commentButton);
				// The guest rules match the comment-count row: a cached, non-read-only team or no
				// convId at all.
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
}
