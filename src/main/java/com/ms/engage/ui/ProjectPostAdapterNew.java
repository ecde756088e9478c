/*
 * Shows a list of posts as cards in a RecyclerView and can add one trailing footer row that asks
 * for more posts when the user scrolls to it. Each post row fills its author line, its tile area,
 * its reaction icons and its counters from a Post. The tile area uses one of four layouts, picked
 * in a fixed order. Static helpers open profile, post, viewer, acknowledgement and audio screens
 * through the adapter's activity and context references. The footer flag and the reaction-margin
 * flag are fields that binding both reads and writes.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.DontPressWithParentTextView;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Uses view type 1 for post rows and view type 2 for the single footer row at index
 * feedList.size().
 */
public class ProjectPostAdapterNew extends RecyclerView.Adapter {
	/**
	 * When true, getItemCount reports one extra row, which becomes the footer. The constructor
	 * sets it when the initial list is longer than Constants.WIKIS_LIMIT, and the footer bind
	 * clears it once every post fits on screen.
	 */
	private boolean noFooter = false;
	/**
	 * Held only through soft and weak references, so the adapter by itself does not keep the
	 * context or activity from being collected.
	 */
	private final SoftReference<Context> contextRef;
	private final WeakReference<BaseActivity> activityRef;
	/**
	 * Raw list of Post objects. The constructor copies the caller's list, setData swaps in the
	 * caller's own list, and setFeedList refills the current list in place.
	 */
	private ArrayList feedList;
	private final LayoutInflater inflater;
	private final EmptyRecyclerView recyclerView;
	private final OnLoadMoreListener loadMoreListener;
	private final android.view.View.OnClickListener clickListener;
	/**
	 * Pixel height of the 280dp fallback tile, worked out once from the activity's density.
	 */
	private final int cardImageHeight ;
	private final boolean serverVersion14_2;
	boolean serverVersion14_4;
	/**
	 * Tells bindReactionIcon whether a reaction icon has already been placed in the row being
	 * bound; the bind resets it to false before the six icons.
	 */
	private boolean reactionMarginSet;
	private boolean darkPostCard;
	private String projectId;
	/**
	 * Read only in the PostViewHolder constructor, so it must be set before the holders are
	 * created; holders that already exist keep their layout.
	 */
	public boolean isScheduleOrDraftPost;
	private boolean isYard4App;

	public ProjectPostAdapterNew(BaseActivity activity, Context ctx, ArrayList dataSet, EmptyRecyclerView recyclerView, OnLoadMoreListener onLoadMoreListener, View.OnClickListener clickListener) {
		this.activityRef = new WeakReference<>(activity);
		this.contextRef = new SoftReference<>(ctx);
		// The list is copied, so later changes to dataSet by the caller do not reach the adapter.
		this.feedList = new ArrayList(dataSet);
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.recyclerView = recyclerView;
		this.loadMoreListener = onLoadMoreListener;
		this.clickListener = clickListener;
		// The footer is enabled only when the first batch is larger than the limit. For example, a
		// limit of 10 with 11 posts gives 12 rows.
		if(dataSet.size() > Constants.WIKIS_LIMIT)
			noFooter = true;
		cardImageHeight = UiUtility.dpToPx(activity, 280.0F);
		serverVersion14_2 = Utility.isServerVersion14_2(ctx);
		serverVersion14_4 = Utility.isServerVersion14_4(activity);
		darkPostCard = ConfigurationCache.postCardColor.equalsIgnoreCase("dark");
		isYard4App = ctx.getResources().getBoolean(R.bool.isYard4App);
	}

	/**
	 * Opens SelfProfileView when the creator is the signed-in user and ColleagueProfileView
	 * otherwise. Guest users get no intent, so nothing opens, but the colleague action list is
	 * still rebuilt first.
	 */
	public static void openProfile(ProjectPostAdapterNew adapter, Post post, View v) {
		Intent intent = null;
		String felixId = post.creatorID ;
		Cache.getInstance().buildColleaguesActionList(adapter.contextRef.get());
		if (felixId.equals(Engage.felixId)) {
			if(!Engage.isGuestUser)
				intent = new Intent(adapter.activityRef.get(), SelfProfileView.class);
		}
		else {
			if(!Engage.isGuestUser)
				intent = new Intent(adapter.activityRef.get(), ColleagueProfileView.class);
		}
		if(null != intent) {
			intent.putExtra("felixId", felixId);
			intent.putExtra("following", "");
			intent.putExtra("currentTabNumber", 1);
			// The flag is set on the activity before the launch, so the activity can tell that it
			// started this navigation itself.
			adapter.activityRef.get().isActivityPerformed = true;
			adapter.activityRef.get().startActivity(intent);
		}
	}

	/**
	 * When the host activity is a PostView, it opens the post itself. Any other host opens
	 * ShareScreen with isDraftPost set, to edit the post as a draft.
	 */
	public static void openPostOrDraft(ProjectPostAdapterNew adapter, Post post, View v) {
		if (adapter.activityRef.get() instanceof PostView){
			PostView postView = (PostView)adapter.activityRef.get();
			postView.openPostDetail(post);
		} else {
			Intent intent = new Intent(adapter.activityRef.get(), ShareScreen.class);
			intent.putExtra("postId", post.id);
			intent.putExtra("isDraftPost",true);
			intent.putExtra("FILTER_STRING", adapter.activityRef.get().getString(R.string.str_write_a_post));
			adapter.activityRef.get().isActivityPerformed = true;
			adapter.activityRef.get().startActivity(intent);
		}
	}

	/**
	 * Sends the view count as a string extra and waits for a result with request code 2001, the
	 * same code used by the acknowledgement screen.
	 */
	public static void openWikiViewList(ProjectPostAdapterNew adapter, Post post, View v) {
		Intent intent = new Intent(adapter.activityRef.get(), WikiUserViewList.class);
		intent.putExtra("wikiID", post.id);
		intent.putExtra("totalCount", ""+post.viewsCount);
		intent.putExtra("fromPost",true);
		adapter.activityRef.get().isActivityPerformed = true;
		adapter.activityRef.get().startActivityForResult(intent,2001);
	}

	/**
	 * The projectID extra comes from setProjectId and is null if that was never called. postType
	 * is sent as the fixed value 2.
	 */
	public static void openAcknowledgedActivity(ProjectPostAdapterNew adapter, Post post, View v){
		Intent intent = new Intent(adapter.contextRef.get(), AlertAcknowledgedActivity.class);
		intent.putExtra("postID",post.id);
		intent.putExtra("postType",2);
		intent.putExtra("projectID",adapter.projectId);
		intent.putExtra("isAlertPost",post.isAlertPost);
		adapter.activityRef.get().isActivityPerformed = true;
		adapter.activityRef.get().startActivityForResult(intent, 2001);
	}

	/**
	 * Shows the icon only for a positive count. The first visible icon in a row gets zero margin,
	 * and each later one gets a -20 left margin so they overlap. With counts like 0, superlike 3
	 * and haha 1, the like icon is hidden, superlike sits at 0 and haha at -20.
	 */
	private void bindReactionIcon(int reactionCount, View view, Post post) {
		if (reactionCount > 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			if (!reactionMarginSet) {
				reactionMarginSet = true;
				params.setMargins(0, 0, 0, 0);
			} else
				params.setMargins(-20, 0, 0, 0);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(clickListener);
			view.setLayoutParams(params);
			view.setTag(post);
		}
		else
			view.setVisibility(View.GONE);
	}


	/**
	 * With 10 posts and noFooter true this returns 11, and position 10 is the footer.
	 */
	@Override
	public int getItemCount() {
		if(noFooter)
			return feedList.size()+1;
		else
			return feedList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Only the index just past the last post is the footer, and it is reachable only while
		// getItemCount adds the extra row.
		if (position == feedList.size())
			return 2;
		return 1;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if(holder.getItemViewType()==1){
			PostViewHolder postViewHolder = (PostViewHolder)holder;
			Post post = (Post) feedList.get(position);
			postViewHolder.titleView.setText(KUtility.INSTANCE.fromHtml(post.name));
			String formatText = "<b>" + post.creatorName +"</b>";
			// Draft or scheduled posts that belong to a team, and are not company posts, show the
			// bold creator name together with the team name, using the format resource.
			if((post.isDraft || post.isScheduled) && !post.teamName.isEmpty() && !post.isCompanyPost){
				formatText = String.format(contextRef.get().getString(R.string.in_formatted_font_color), formatText, post.teamName);
			}
			postViewHolder.createdByView.setText(KUtility.INSTANCE.fromHtml(formatText));
			// createdAt must hold a numeric timestamp, because Long.parseLong throws on any other
			// text.
			postViewHolder.createdAtView.setText(TimeUtility.formatTime(Long.parseLong(post.createdAt)));
			SimpleDraweeView profileView = postViewHolder.profileImage;
			// Creates a colleague entry for the creator and adds it to the master colleague cache,
			// so other screens can resolve this author.
			if (post.creatorImgUrl != null && post.creatorImgUrl.length() > 0) {
				profileView.setVisibility(View.VISIBLE);
				{
					EngageUser colleague = new EngageUser(post.creatorID, post.creatorName);
					colleague.presence = 1;
					colleague.presenceStr = "";
					colleague.userType = "";
					colleague.imageUrl = post.creatorImgUrl;
					colleague.profileImage = null;
					MAColleaguesCache.addColleaguetoMasterAll(colleague);
					colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
					// Photo shape 2 makes the avatar round, but only if the hierarchy already has
					// rounding params to change.
					if(Utility.getPhotoShape(contextRef.get()) == 2)
					{
						RoundingParams roundingParams = profileView.getHierarchy().getRoundingParams();
						if(roundingParams != null)
						{
							roundingParams.setRoundAsCircle(true);
							profileView.getHierarchy().setRoundingParams(roundingParams);
						}
					}
					// The placeholder built from the creator name shows whenever no real photo
					// loads, including the default-photo case that sets Uri.EMPTY.
					profileView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), post.creatorName));
					if (!colleague.hasDefaultPhoto) {

						if (post.creatorImgUrl != null) {
							// Spaces are encoded as %20 so the parsed Uri stays a valid image
							// address.
							profileView.setImageURI(Uri.parse(post.creatorImgUrl.replace(" ", "%20")));
						} else
							profileView.setImageURI(Uri.EMPTY);
					}else{
						profileView.setImageURI(Uri.EMPTY);
					}
					profileView.setOnClickListener(v -> openProfile(this, post, v));
				}
			} else {
				profileView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), post.creatorName));
				profileView.setImageURI(Uri.EMPTY);
				profileView.setOnClickListener(v -> openProfile(this, post, v));
			}
			postViewHolder.titleView.setVisibility(View.VISIBLE);
			postViewHolder.postTextAwesomeView.setVisibility(View.GONE);
			// Picks the tile layout in this order: an acknowledgement preview for unacknowledged
			// posts that need acknowledgement on 14.2 servers, then an icon tile, then a text or
			// plain fallback, and finally the real tile image.
			if(serverVersion14_2 && !post.isDraft && post.isAckRequired && !post.isAcknowledge){
				postViewHolder.tileTextView.setVisibility(View.VISIBLE);
				postViewHolder.tileTextLayout.setVisibility(View.VISIBLE);
				postViewHolder.tileImage.setVisibility(View.GONE);
				postViewHolder.tileTextView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.white));
				postViewHolder.tileTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.black));
				postViewHolder.tileTextView.setTextSize(16);
				postViewHolder.tileTextView.setGravity(Gravity.CENTER_VERTICAL);
				postViewHolder.tileTextView.setText(R.string.post_content_preview);
				postViewHolder.ackPostButton.setVisibility(View.VISIBLE);
				postViewHolder.ackPostButton.setTag(post);
				postViewHolder.ackPostButton.setOnClickListener(clickListener);
			}else if(post.iconProperties != null && !post.iconProperties.isEmpty()){
				postViewHolder.tileTextView.setVisibility(View.GONE);
				postViewHolder.tileImage.setVisibility(View.GONE);
				postViewHolder.postTextAwesomeView.setVisibility(View.VISIBLE);
				postViewHolder.ackPostButton.setVisibility(View.GONE);
				postViewHolder.tileTextLayout.setVisibility(View.GONE);
				postViewHolder.titleView.setVisibility(View.VISIBLE);
				try {
					// iconProperties should look like "icon:background:text", where both colours
					// can be parsed by Color.parseColor. Too few parts or a bad colour throws, the
					// exception is ignored, and the view keeps whatever styling was already
					// applied.
					String[] property = post.iconProperties.split(":");
					String icon = property[0];
					String bgColor = property[1];
					String txtColor = property[2];
					postViewHolder.postTextAwesomeView.setBackgroundColor(Color.parseColor(bgColor));
					postViewHolder.postTextAwesomeView.setTextColor(Color.parseColor(txtColor));
					Typeface font = TextDrawable.getFont(contextRef.get(), icon);
					postViewHolder.postTextAwesomeView.setTypeface(font);
					postViewHolder.postTextAwesomeView.setText(Utility.getStringResourceByName(contextRef.get(), icon));
				}catch (Exception ignored){}

			} else if(post.tile_image == null || post.tile_image.isEmpty() || (serverVersion14_2 && (Utility.isDefaultPostUrl(post.tile_image) || post.tile_image.contains("...") || post.tile_image.equals("/ce/pulse/images/iframe_placeholder.png")))){
				// On 14.2 servers the fallback is a big coloured text tile that shows the title in
				// place of the normal title line. Older servers get an empty background image box
				// instead.
				if(serverVersion14_2){
					postViewHolder.tileTextView.setVisibility(View.VISIBLE);
					postViewHolder.tileTextLayout.setVisibility(View.VISIBLE);
					postViewHolder.tileImage.setVisibility(View.GONE);
					postViewHolder.titleView.setVisibility(View.GONE);
					String text = KUtility.INSTANCE.fromHtml(post.name).toString();
					postViewHolder.tileTextView.setText(text);
					// The colour comes from the first character of the lowercased title, so this
					// branch needs a title that is not empty.
					String color = Utility.getPostColorOfChar(text.toLowerCase().charAt(0));

					postViewHolder.tileTextView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.news_background));
					postViewHolder.tileTextView.setBackgroundColor(Color.parseColor(color));
					postViewHolder.tileTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.white));
					postViewHolder.ackPostButton.setVisibility(View.GONE);
					postViewHolder.tileTextView.setTextSize(32);
				} else {
					postViewHolder.tileImage.setBackgroundResource(R.color.news_background);
					// The fallback box has a fixed 280dp height and an aspect ratio of 1.2.
					postViewHolder.tileImage.getLayoutParams().height = cardImageHeight;
					postViewHolder.tileImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					postViewHolder.tileImage.setAspectRatio(1.2f);
					postViewHolder.tileTextView.setVisibility(View.GONE);
					postViewHolder.tileImage.setVisibility(View.VISIBLE);
					postViewHolder.titleView.setVisibility(View.VISIBLE);
					postViewHolder.ackPostButton.setVisibility(View.GONE);
					postViewHolder.tileTextLayout.setVisibility(View.GONE);
				}
			}else {
				{
					postViewHolder.tileImage.setVisibility(View.VISIBLE);
					postViewHolder.ackPostButton.setVisibility(View.GONE);
					ImageLoadListener imageLoadListener = new ImageLoadListener(this, postViewHolder);
					// Relative tile paths are resolved against the user's domain
					if (!post.tile_image.startsWith("https://"))
						post.tile_image = "https://" + Engage.domain + "." + Engage.url + post.tile_image;
					// The previous line rewrites post.tile_image in place, so binding the same
					// post again skips the prefix. The low-resolution placeholder shows while the
					// image loads, the old controller is reused, and the last image stays on
					// failure.
					AbstractDraweeController draweeController = Fresco
							.newDraweeControllerBuilder()
							.setLowResImageRequest(ImageRequest.fromUri(UiUtility.resourceToUri(contextRef.get(), R.drawable.placeholder_1)))
							.setImageRequest(ImageRequest.fromUri(post.tile_image))
							.setOldController(postViewHolder.tileImage.getController())
							.setAutoPlayAnimations(true)
							.setRetainImageOnFailure(true)
							.setControllerListener(imageLoadListener)
							.build();

					if (draweeController != null)
						postViewHolder.tileImage.setController(draweeController);
					postViewHolder.tileImage.setBackgroundResource(R.color.post_bg_color);
					postViewHolder.tileTextView.setVisibility(View.GONE);
					postViewHolder.tileImage.setVisibility(View.VISIBLE);
					postViewHolder.titleView.setVisibility(View.VISIBLE);
					postViewHolder.ackPostButton.setVisibility(View.GONE);
					postViewHolder.tileTextView.setGravity(Gravity.NO_GRAVITY);
					postViewHolder.tileTextLayout.setVisibility(View.GONE);
				}
			}
			// Every click on the card goes to openPostOrDraft.
			postViewHolder.itemView.setOnClickListener(v -> openPostOrDraft(this, post, v));
			postViewHolder.likeTextView.setOnClickListener(clickListener);
			PressEffectHelper.attach(postViewHolder.likeTextView);
			postViewHolder.likeTextView.setTag(post);

			// Must be reset before the six icons, or the first visible icon in this row would take
			// the negative margin left over from the previous row.
			reactionMarginSet = false;
			bindReactionIcon(post.likeCount, holder.itemView.findViewById(R.id.reaction_like_img), post);
			bindReactionIcon(post.superlikeCount, holder.itemView.findViewById(R.id.reaction_superlike_img), post);
			bindReactionIcon(post.hahaCount, holder.itemView.findViewById(R.id.reaction_haha_img), post);
			bindReactionIcon(post.yayCount, holder.itemView.findViewById(R.id.reaction_yay_img), post);
			bindReactionIcon(post.wowCount, holder.itemView.findViewById(R.id.reaction_wow_img), post);
			bindReactionIcon(post.sadCount, holder.itemView.findViewById(R.id.reaction_sad_img), post);

			// Sums all six reaction counts. For example, 3 likes and 2 wows give 5, which is then
			// passed through Utility.formatTotalCount.
			int totalReactions = post.likeCount + post.superlikeCount + post.sadCount + post.wowCount + post.yayCount + post.hahaCount;

			TextView reactionCount = holder.itemView.findViewById(R.id.reaction_count_total);
			reactionCount.setTag(post);
			reactionCount.setOnClickListener(clickListener);
			reactionCount.setText(Utility.formatTotalCount(totalReactions));
			if (totalReactions == 0) {
				reactionCount.setVisibility(View.GONE);
			} else {
				reactionCount.setVisibility(View.VISIBLE);
			}
			postViewHolder.viewLayout.setOnClickListener(v -> openWikiViewList(this, post, v));
			postViewHolder.ackLayout.setOnClickListener(v -> openAcknowledgedActivity(this, post, v));

			if (post.isCompanyAnnouncement || post.isAnnouncement)
				postViewHolder.announcementView.setVisibility(View.VISIBLE);
			else
				postViewHolder.announcementView.setVisibility(View.GONE);

			if (post.isCompanyMustRead || post.isDepartmentMustRead)
				postViewHolder.mustReadView.setVisibility(View.VISIBLE);
			else
				postViewHolder.mustReadView.setVisibility(View.GONE);

			// Alert posts, and posts that need acknowledgement on 14.4 servers, show the
			// acknowledgement counter in place of the view counter. Either counter is hidden when
			// its count is zero or when running in the Yard4 app.
			if (ConfigurationCache.postViewCountVisibility)
			{
				int viewCount = post.viewsCount;
				if (post.isAlertPost || (post.isAckRequired && serverVersion14_4))
				{
					postViewHolder.postAlertView.setVisibility(post.isAlertPost ? View.VISIBLE : View.GONE);
					postViewHolder.ackLayout.setVisibility(View.VISIBLE);
					postViewHolder.viewLayout.setVisibility(View.GONE);
					if (post.ackCount > 0 && !isYard4App)
					{
						postViewHolder.ackLayout.setVisibility(View.VISIBLE);
						postViewHolder.ackCountView.setText("" + post.ackCount);
					}
					else
						postViewHolder.ackLayout.setVisibility(View.GONE);
				}
				else
				{
					postViewHolder.postAlertView.setVisibility(View.GONE);
					postViewHolder.ackLayout.setVisibility(View.GONE);

					if (viewCount > 0 && !isYard4App)
					{
						postViewHolder.viewLayout.setVisibility(View.VISIBLE);
						postViewHolder.viewCountView.setText(String.valueOf(viewCount));
					}
					else
						postViewHolder.viewLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				postViewHolder.ackLayout.setVisibility(View.GONE);
				postViewHolder.viewLayout.setVisibility(View.GONE);
			}
			if (post.isVoiceEnabled){
				postViewHolder.podcastIcon.setVisibility(View.VISIBLE);
				// The tap hands the voice URL and short name to playVoiceAudio.
				postViewHolder.podcastIcon.setOnClickListener(view -> playVoiceAudio(ProjectPostAdapterNew.this, post, view));
			} else {
				postViewHolder.podcastIcon.setVisibility(View.GONE);
			}

			// darkPostCard is fixed in the constructor, so all rows of one adapter get the same
			// colouring; light mode just keeps the layout's colours.
			if (darkPostCard) {
				int whiteColor = ContextCompat.getColor(contextRef.get(), R.color.white);
				int greyColor = ContextCompat.getColor(contextRef.get(), R.color.time_stamp_color);

				postViewHolder.titleView.setTextColor(whiteColor);
				postViewHolder.likeTextView.setTextColor(whiteColor);
				((TextView) postViewHolder.itemView.findViewById(R.id.like_icon_view)).setTextColor(whiteColor);
				postViewHolder.createdByView.setTextColor(greyColor);
				postViewHolder.viewCountView.setTextColor(whiteColor);
				postViewHolder.ackCountView.setTextColor(whiteColor);
				((TextView) postViewHolder.itemView.findViewById(R.id.imageView2)).setTextColor(whiteColor);
				((TextView) postViewHolder.itemView.findViewById(R.id.ack_imageView)).setTextColor(whiteColor);
				((TextView) postViewHolder.itemView.findViewById(R.id.like_icon_view)).setTextColor(whiteColor);
				((TextView) postViewHolder.itemView.findViewById(R.id.reaction_count_total)).setTextColor(whiteColor);
				postViewHolder.itemView.findViewById(R.id.parent).setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.post_dark_mode));
			}

		} else {
			// Binding the footer decides what happens next. If the last fully visible post is at
			// or past the end (last index 9 with 10 posts gives 9 + 1 >= 10), the footer is
			// dropped. Otherwise, when the footer sits just after the last visible row, more posts
			// are requested.
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			// An empty list neither removes the footer nor loads more.
			if (feedList.size() == 0)
				return;
			if (layoutManager != null && (layoutManager.findLastCompletelyVisibleItemPosition() + 1) >= feedList.size()) {
				noFooter = false;
				// The notify is posted 200 ms later, because RecyclerView does not allow
				// data-change notifications while it is binding or laying out.
				new Handler().postDelayed(() -> notifyDataSetChanged(), 200);

			} else {
				if (layoutManager != null && ((layoutManager.findLastVisibleItemPosition() + 1) == position)) {
					if (loadMoreListener != null)
						loadMoreListener.onLoadMore();
				}
			}
		}
	}

	/**
	 * Starts AudioExoService in the foreground with the voice URL and the post's short name. The
	 * bottom player bar is shown only when the service reports no player yet, that is, on the
	 * first playback.
	 */
	public static void playVoiceAudio(ProjectPostAdapterNew adapter, Post post, View v){
		String url = post.voiceUrl;
		String title = post.shortName;
		Intent serviceIntent = new Intent(adapter.contextRef.get(), AudioExoService.class);
		serviceIntent.putExtra("url", url);
		serviceIntent.putExtra("name", title);
		ContextCompat.startForegroundService(adapter.contextRef.get(), serviceIntent);

		if(AudioExoService.Companion.getPlayer() == null) {
			BaseActivity baseActivity = BaseActivity.baseIntsance.get();
			if (baseActivity != null)
				baseActivity.showPlayerBottom();
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// View type 1 inflates a post card; any other type inflates the footer.
		if(viewType==1) {
			View view = inflater.inflate(R.layout.company_news_item, parent, false);
			return new PostViewHolder(view);
		}
		else {
			View footerView =  inflater.inflate(R.layout.old_feeds_footer_layout, parent, false);
			return new FooterViewHolder(footerView);
		}
	}

	/**
	 * Footer row that shows the text for fetching older posts, centred, with a 100px left margin.
	 */
	class FooterViewHolder extends RecyclerView.ViewHolder {

		FooterViewHolder(View itemView) {
			super(itemView);
			TextView textView = itemView.findViewById(R.id.old_feeds_id);
			textView.setText(activityRef.get().getString(R.string.fetching_older) +" "+ contextRef.get().getString(R.string.str_posts));
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutparams.setMargins(100, 10, 10, 10);
			layoutparams.gravity = Gravity.CENTER;
			textView.setLayoutParams(layoutparams);
		}
	}

	/**
	 * Looks up every view of a post card once, when the holder is created, so that binding only
	 * updates those views.
	 */
	class PostViewHolder extends RecyclerView.ViewHolder {
		final View announcementView;
		final View mustReadView;
		final View postAlertView;
		final View viewLayout;
		final TextView titleView;
		final TextView createdByView;
		final TextView createdAtView;
		final TextView tileTextView;
		final TextView viewCountView;
		TextView postTextAwesomeView;
		View ackPostButton;
		final RelativeLayout tileTextLayout;
		final SimpleDraweeView tileImage;
		final SimpleDraweeView profileImage;
		final DontPressWithParentTextView likeTextView;
		final TextView podcastIcon;
		View ackLayout;
		TextView ackCountView;

		PostViewHolder(View itemView) {
			super(itemView);
			announcementView = itemView.findViewById(R.id.announcement_txt);
			mustReadView = itemView.findViewById(R.id.mustread_txt);
			postAlertView = itemView.findViewById(R.id.post_alert_txt);
			postTextAwesomeView = itemView.findViewById(R.id.post_text_awsome_view);
			TextView descriptionView = itemView.findViewById(R.id.company_description);
			createdAtView = itemView.findViewById(R.id.created_at);
			createdByView = itemView.findViewById(R.id.created_by);
			titleView = itemView.findViewById(R.id.company_title);
			tileImage = itemView.findViewById(R.id.tile_image);
			profileImage = itemView.findViewById(R.id.profile_img);
			LinearLayout imageLayout = itemView.findViewById(R.id.lyt_img);
			RelativeLayout infoLayout = itemView.findViewById(R.id.lyt_info);
			likeTextView =  itemView.findViewById(R.id.like_txt);
			viewLayout = itemView.findViewById(R.id.view_layout);
			viewCountView = itemView.findViewById(R.id.view_count);
			itemView.findViewById(R.id.pin_it_btn_parent);
			podcastIcon = itemView.findViewById(R.id.podcastIcon);
			ConfigurationCache.postCardColor.equalsIgnoreCase("dark");
			tileTextView = itemView.findViewById(R.id.tileTextView);
			ackPostButton = itemView.findViewById(R.id.ackPostBtn);
			ackLayout = itemView.findViewById(R.id.ack_layout);
			ackCountView = itemView.findViewById(R.id.ack_count_txt);
			tileTextLayout = itemView.findViewById(R.id.tiletextView_layout);
			// Schedule and draft lists hide the like, view icon, reaction and view-count views for
			// the life of this holder.
			if(isScheduleOrDraftPost){
				itemView.findViewById(R.id.like_layout).setVisibility(View.GONE);
				itemView.findViewById(R.id.imageView2).setVisibility(View.GONE);
				itemView.findViewById(R.id.reaction_layout).setVisibility(View.GONE);
				viewCountView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Uses the given list itself without copying it and does not notify, so the caller must
	 * trigger a refresh, and later changes to that list show up in the adapter.
	 */
	public void setData( ArrayList post){
		feedList = post;
	}

	/**
	 * Sets the view's aspect ratio to width divided by height. For example, 1200 by 800 gives 1.5.
	 * Null info leaves the view unchanged.
	 */
	static void applyImageAspectRatio(ProjectPostAdapterNew adapter, SimpleDraweeView draweeView, ImageInfo imageInfo) {
		if (imageInfo == null) return;
		float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();
		draweeView.setAspectRatio(aspectRatio);
	}

	/**
	 * Replaces the contents of the current list with the given posts and redraws every row.
	 */
	public void setFeedList(ArrayList<Post> feedList) {
		this.feedList.clear();
		this.feedList.addAll(feedList);
		notifyDataSetChanged();
	}

	/**
	 * Setting this to true adds the footer row on the next count; false removes it.
	 */
	public void setNoFooter(boolean noFooter) {
		this.noFooter = noFooter;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * Uses the row position as its id, so a row's id changes whenever rows move.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

}
