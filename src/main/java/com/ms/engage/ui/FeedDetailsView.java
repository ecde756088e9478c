package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Anims;
import com.ms.engage.Colors;
import com.ms.engage.Drawables;
import com.ms.engage.Engage;
import com.ms.engage.NotificationIds;
import com.ms.engage.ResourceIds;
import com.ms.engage.Strings;
import com.ms.engage.Styles;
import com.ms.engage.a.Attachment;
import com.ms.engage.a.Comment;
import com.ms.engage.a.Feed;
import com.ms.engage.a.FeedGroup;
import com.ms.engage.a.FeedGroupManager;
import com.ms.engage.a.FeedManager;
import com.ms.engage.a.LikeStore;
import com.ms.engage.a.PollFeedData;
import com.ms.engage.callback.FeedActionCallback;
import com.ms.engage.callback.ItemCallback;
import com.ms.engage.utils.FeedUtils;
import com.ms.engage.utils.TimeUtils;
import com.ms.engage.utils.TextUtil;
import com.ms.engage.utils.UserUtils;
import com.ms.engage.widget.ActionBarHelper;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.ViewEffects;
import com.ms.engage.widget.FeedPopup;
import com.ms.engage.widget.mention.OnMentionListener;
import com.ms.engage.widget.piechart.OnSliceSelectedListener;
import com.ms.engage.widget.piechart.PieChartData;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnEmptyViewListener;

import im.ene.toro.ToroPlayer;

import im.ene.toro.widget.Container;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener, View.OnFocusChangeListener,
		FeedActionCallback, ItemCallback, ExpandableListView.OnChildClickListener, SwipeRefreshLayout.OnRefreshListener, OnSliceSelectedListener, OnEmptyViewListener,
		OnMentionListener, ReactionView.OnReactionListener {

	private static final String TAG = FeedDetailsView.class.getSimpleName();
	private String feedId,category;
	private String likeTargetId = null;
	private String linkUrl;
	String locale = "auto";
	private FeedPopup popupWindow;
	private Dialog dialog;
	private Dialog secondaryDialog;
	private Dialog choiceDialog;
	private Dialog confirmDialog;
	private EmptyRecyclerView commentsRecycler;
    private CommentAdapter commentAdapter;
    private MentionAdapter mentionAdapter;
    public boolean canReply=false;
    private boolean fromLink,fromNotification,isConversation;
    public Feed feed;
    private WeakReference<FeedDetailsView> activityRef;
    private boolean hashtagsEnabled;
    private ActionBarHelper actionBarHelper;
    private Button actionButton;
    private MentionMultiAutoCompleteTextView commentInput;
    private LinearLayout optionsLayout;
    private RadioGroup optionsGroup;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean refreshPending;
    Bundle savedState;
    private Comment selectedComment;
    private int scrollPosition;
    View rootView;
    private final Vector<Comment> comments = new Vector<>();
    private boolean editMode = false;
    private boolean focusChart = false;
    private String pendingText = "";
    private boolean menuShown = false;
    private boolean voteSubmitted = false;
    private boolean canHide = false;
    private boolean reactionsLoaded = false;
    private boolean commentsLoaded = false;
    private boolean translated = false;

    private boolean isLoading = false;
    private String fromTab = "";
    private boolean feedUpdated = false;
    private AttachmentDialog activeFragment;

    private static String logTag = "FDV";
	public static final int[] pieColors = { Colors.pie_c1, Colors.pie_c2, Colors.pie_c3, Colors.pie_c4,
		Colors.pie_c5, Colors.pie_c6, Colors.pie_c7, Colors.pie_c8, Colors.pie_c9, Colors.pie_c10 };
    private final ArrayList<Integer> menuIds = new ArrayList<>();
    private PieChartData pieChart=null;
    private Dialog progressDialog;
    private PopupWindow actionPopup;
    private boolean ideaAccessible;
	
	// Sets like, acknowledge and reaction widgets from the feed status. The checks run in order
	// and the first match wins, so canReply overrides every status, and a restricted feed takes
	// the acknowledge branch whatever its status. Any exception is only printed, which can leave
	// the widgets partly updated.
	private void applyStatusVisibility(String statusCode){
		try {
			// Looked up lazily so this can run before rootView has been assigned elsewhere.
			if(rootView==null) {
                rootView = findViewById(ResourceIds.details_item_layout);
            }
			if(canReply){
		        rootView.findViewById(ResourceIds.like_txt_count).setVisibility(View.GONE);
				rootView.findViewById(ResourceIds.like_img).setVisibility(View.GONE);
				rootView.findViewById(ResourceIds.like_icon_view).setVisibility(View.GONE);
				rootView.findViewById(ResourceIds.like_btn).setVisibility(View.GONE);
				rootView.findViewById(ResourceIds.feed_status_reaction_layout).setVisibility(View.GONE);
                return;
			}
			// Status codes are compared ignoring case, so "bl" and "BL" behave the same.
			if(statusCode !=null && (statusCode.equalsIgnoreCase("O") || statusCode.equalsIgnoreCase("BL"))){
                rootView.findViewById(ResourceIds.like_txt_count).setVisibility(View.GONE);
                rootView.findViewById(ResourceIds.like_img).setVisibility(View.GONE);
                rootView.findViewById(ResourceIds.like_icon_view).setVisibility(View.GONE);
                rootView.findViewById(ResourceIds.like_btn).setVisibility(View.GONE);
                rootView.findViewById(ResourceIds.feed_status_reaction_layout).setVisibility(View.GONE);
                return;
            }else if((statusCode ==null || statusCode.trim().length()==0) && feed.type.equals("LST") && !feed.isRestricted){
		        rootView.findViewById(ResourceIds.reply_btn).setVisibility(View.GONE);
				rootView.findViewById(ResourceIds.dot_txt).setVisibility(View.GONE);
				bindReactions();
				return;
			}else if((statusCode !=null && statusCode.equalsIgnoreCase("A")) || feed.isRestricted){
				rootView.findViewById(ResourceIds.reaction_view_holder).setVisibility(View.GONE);

				final boolean isLiked=isLiked();
				final TextView likeCountBtn=(TextView) rootView.findViewById(ResourceIds.like_txt_count);
				if(isLiked){
			        rootView.findViewById(ResourceIds.like_txt_count).setVisibility(View.VISIBLE);
					rootView.findViewById(ResourceIds.like_img).setVisibility(View.VISIBLE);
					rootView.findViewById(ResourceIds.like_icon_view).setVisibility(View.GONE);
					rootView.findViewById(ResourceIds.like_btn).setVisibility(View.GONE);
					((ImageView) rootView.findViewById(ResourceIds.like_img)).setImageResource(Drawables.like_highlight);
					((ImageView) rootView.findViewById(ResourceIds.like_img)).setColorFilter(b.h.e.a_2.a(activityRef.get(), Colors.theme_color));

					//if anything is in like target id then reset it
					if(likeTargetId != null && likeTargetId.equalsIgnoreCase(feed.id)) {
                        likeTargetId=null;
                    }
				}else{
			        rootView.findViewById(ResourceIds.like_icon_view).setVisibility(View.VISIBLE);
					rootView.findViewById(ResourceIds.like_btn).setVisibility(View.VISIBLE);
					((ImageView) rootView.findViewById(ResourceIds.like_img)).setImageResource(Drawables.like_small);
					rootView.findViewById(ResourceIds.like_btn).setOnClickListener(activityRef.get());
				}
                // Runs after the liked and unliked split, so like_icon_view ends up GONE either
                // way. Non-conversations relabel like_btn as the acknowledge action, and
                // conversations hide it as well.
                if(!isConversation){
                    rootView.findViewById(ResourceIds.like_icon_view).setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(ResourceIds.like_btn)).setText(getString(Strings.str_acknowlege));
                }else{
                    rootView.findViewById(ResourceIds.like_icon_view).setVisibility(View.GONE);
                    rootView.findViewById(ResourceIds.like_btn).setVisibility(View.GONE);
                }
                // Overrides the image chosen above, so the acknowledged flag alone decides the
                // final icon.
                if(feed.acknowledged) {
                    ((ImageView) rootView.findViewById(ResourceIds.like_img)).setImageResource(Drawables.ack_small_highlight);
                    ((ImageView) rootView.findViewById(ResourceIds.like_img)).setColorFilter(b.h.e.a_2.a(activityRef.get(), Colors.theme_color));
                }else{
                    ((ImageView) rootView.findViewById(ResourceIds.like_img)).setImageResource(Drawables.ack_small);
                }
				
				int commentCount=feed.commentCount;
				
				if(commentCount!=0){
				
			        rootView.findViewById(ResourceIds.like_comment_count_layout).setVisibility(View.VISIBLE);
					rootView.findViewById(ResourceIds.like_txt_count).setVisibility(View.VISIBLE);
					rootView.findViewById(ResourceIds.like_img).setVisibility(View.VISIBLE);
				
					likeCountBtn.setTextColor(getResources().getColor(Colors.comment_color));
					likeCountBtn.setOnClickListener(activityRef.get());
					// Concatenated to a String because setText(int) would treat the count as a
					// resource id.
					likeCountBtn.setText(""+commentCount);
					rootView.findViewById(ResourceIds.like_img).setOnClickListener(activityRef.get());
	
					ViewEffects.applyTouchEffect(rootView.findViewById(ResourceIds.like_img));
					ViewEffects.applyTouchEffect(rootView.findViewById(ResourceIds.like_txt_count));
				}else{
			        rootView.findViewById(ResourceIds.like_txt_count).setVisibility(View.GONE);
					rootView.findViewById(ResourceIds.like_img).setVisibility(View.GONE);
					rootView.findViewById(ResourceIds.like_comment_count_layout).setVisibility(View.GONE);
				}
			}else if(statusCode !=null && statusCode.equalsIgnoreCase("I")){
				rootView.findViewById(ResourceIds.reaction_view_holder).setVisibility(View.GONE);
				rootView.findViewById(ResourceIds.like_btn).setVisibility(View.GONE);
				rootView.findViewById(ResourceIds.like_icon_view).setVisibility(View.GONE);

				final TextView likeCountBtn=(TextView) rootView.findViewById(ResourceIds.like_txt_count);
				int commentCount=feed.commentCount;
				
				if(commentCount==0){
			        rootView.findViewById(ResourceIds.like_txt_count).setVisibility(View.GONE);
					rootView.findViewById(ResourceIds.like_img).setVisibility(View.GONE);
				}else{
			        rootView.findViewById(ResourceIds.like_txt_count).setVisibility(View.VISIBLE);
					rootView.findViewById(ResourceIds.like_img).setVisibility(View.VISIBLE);
					likeCountBtn.setTextColor(getResources().getColor(Colors.comment_color));
					likeCountBtn.setOnClickListener(activityRef.get());
					likeCountBtn.setText(""+commentCount);
					rootView.findViewById(ResourceIds.like_img).setOnClickListener(activityRef.get());

					ViewEffects.applyTouchEffect(rootView.findViewById(ResourceIds.like_img));
					ViewEffects.applyTouchEffect(rootView.findViewById(ResourceIds.like_txt_count));
				}
				
				if(!feed.acknowledged)
					((ImageView) rootView.findViewById(ResourceIds.like_img)).setImageResource(Drawables.like_small);
				else{
					rootView.findViewById(ResourceIds.like_btn).setVisibility(View.GONE);
					rootView.findViewById(ResourceIds.like_icon_view).setVisibility(View.GONE);
					((ImageView) rootView.findViewById(ResourceIds.like_img)).setImageResource(Drawables.like_highlight);
					((ImageView) rootView.findViewById(ResourceIds.like_img)).setColorFilter(b.h.e.a_2.a(activityRef.get(), Colors.theme_color));
				}
			}else{
				bindReactions();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Applies a category picked on this screen. Null, or the same category ignoring case, is a
	// no-op. Any value other than "N" counts as acknowledging. For example, if feed.category is
	// null and the new category is "N", oldCategory becomes "N" and the removal path runs.
	private void updateAcknowledgement(){
	    if(category==null || category.equalsIgnoreCase(feed.category)){
            //Nothing changed
            return;
        }
	    String oldCategory=feed.category;
	    if(oldCategory==null || oldCategory.length()==0) {
            oldCategory = "N";
        }
	    String ackChange="N";
	    if(!category.equalsIgnoreCase("N")) {
            ackChange="Y";
        }
	    if(ackChange.equalsIgnoreCase("Y")){
	        // Called while feed.category still holds the old value, since the new one is assigned
	        // just below.
	        FeedManager.getInstance().updateFeed(feed);
	        //newly acknowledged.
			feed.categoryChanged=true;
	        feed.category=category;
            // Replies (non-empty parentId) and non-"LST" types go into the category cache only
            // when caching is enabled. Top-level "LST" feeds always go to the front of listFeeds.
            if((feed.parentId != null && !feed.parentId.isEmpty()) || !feed.type.equals("LST")){
                if (LikeStore.cacheEnabled) {
                    ArrayList<Feed> repositoryFeeds = FeedManager.categoryFeeds.get(category);
                    if (repositoryFeeds == null) {
                        repositoryFeeds = new ArrayList<>();
                    }
                    FeedManager.getInstance().addFeedToList(feed,repositoryFeeds,0);
                    FeedManager.getInstance().insertFeed(feed,0);
                }
            }else {
                FeedManager.getInstance().addFeedToList(feed,FeedManager.listFeeds,0);
			}
			// A view is recorded again only for feeds already marked read.
			if(feed.isRead){
			    recordFeedView();
			}
        }else{
	    	//unacknowledged. if from list remove it
	        FeedGroup feedGroup=FeedGroupManager.getFeedGroup(feed.groupId);
	        if ((feed.parentId != null && !feed.parentId.isEmpty()) || !feed.type.equals("LST")) {
	                if (LikeStore.cacheEnabled) {
	                    if(feedGroup!=null && !feedGroup.feeds.isEmpty()){
	                        feedGroup.feeds.remove(feed);
	                    }
	                    FeedManager.getInstance().removeFeed(feed);
	                }
			}else{
                if(feedGroup!=null && !feedGroup.feeds.isEmpty()){
                    feedGroup.feeds.remove(feed);
                }
                FeedManager.getInstance().removeFeed(feed);
            }
			// On removal the category is cleared to null and the changed flag reset, so later
			// calls see the feed as unacknowledged.
			feed.categoryChanged=false;
            feed.category=null;
	    }
        // These steps run on both paths. onCategoryChanged receives the old category with empty
        // values defaulted to "N".
        hideBookmarkIcon(feed);
        FeedUtils.onCategoryChanged(oldCategory,category,feed,(k.a.b.a_2)activityRef.get());
		updateToolbar();
  }

	// A null or blank time leaves the time view untouched. Any other value must parse as a long,
	// or parseLong throws NumberFormatException. The text reads as formatted time, then " " plus
	// the user label when non-empty, then " . " plus the edited label.
	private void bindFeedTime(String timeInMillis) {
		if (timeInMillis != null && timeInMillis.trim().length() > 0) {
			Log.d(logTag, "setTimeGroupAndPlatform() - updated At :: "+ timeInMillis);
			TextView posttimeText = (TextView) rootView.findViewById(ResourceIds.feed_time_txt);
			posttimeText.setVisibility(View.VISIBLE);
			String finalTimeGroup = TimeUtils.formatTime(Long.parseLong(timeInMillis));
			String member=UserUtils.getUserLabel(activityRef.get(), feed.userId);
			if (member.length()>0) {
				finalTimeGroup = finalTimeGroup + " " + member;
			}
			if(feed.edited) {
				finalTimeGroup = finalTimeGroup +  " . " + getResources().getString(Strings.str_edited);
			}
			posttimeText.setText(finalTimeGroup);
		}
	}

	private void hidePollViews(){
	        rootView.findViewById(ResourceIds.pollResultDivider).setVisibility(View.GONE);
			rootView.findViewById(ResourceIds.voteLayout).setVisibility(View.GONE);
			rootView.findViewById(ResourceIds.poll_layout).setVisibility(View.GONE);
			rootView.findViewById(ResourceIds.like_comment_count_layout).setVisibility(View.GONE);
	}

	private boolean canManageQuiz;
	private boolean isAcknowledged;

	/**
	 * View attachments list and save or open as per user choice
	 * @param parentFeedId - id of the feed
     */
	private void showAttachmentDialog(String parentFeedId) {
		// Attachments are offered only while external storage is mounted. Otherwise an error text
		// is sent to the handler with what -1.
		String state = Environment.getExternalStorageState();
		if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			ArrayList<Attachment> attachmentList = null;
            String ownerName="",updatedAt="", fromUserId = "";
            if (feed != null) {
                attachmentList = feed.attachments;
                ownerName = feed.ownerName;
                updatedAt = feed.updatedAt;
                fromUserId = feed.fromUserId;
			}
			// A null feed leaves attachmentList null, so nothing is shown.
			if (attachmentList!=null) {
				androidx.fragment.app.m_2 fragManager = Z();
				if (fragManager != null) {
					Bundle postBundle = new Bundle();
					postBundle.putSerializable("attachment_list", attachmentList);
					postBundle.putString("ownerName", ownerName);
					postBundle.putString("updatedAt", updatedAt);
					postBundle.putString("fromUserId", fromUserId);
					postBundle.putBoolean("isRepositoryAvailable",false);
					postBundle.putString("feedId",parentFeedId);
					// -1 marks the list as belonging to the feed itself rather than to a comment.
					postBundle.putLong("commentId",-1);
					activeFragment=new AttachmentDialog();
					activeFragment.m(postBundle);
					activeFragment.a(fragManager, "dialog");

				}
			}
		} else {
			Message message = handler.obtainMessage(-1, 1, 1, getString(Strings.sdcard_not_mounted_str));
			handler.sendMessage(message);
		}
	}
	// The order of additions is the order the menu shows. Edit, copy-link, copy-text and delete
	// are always present. Mark-as-unread needs canHide and an unread feed.
	private void buildConversationMenu() {
		menuIds .clear();
        menuIds.add(Strings.str_edit);
        menuIds.add(Strings.add_colleagues_btn);
        if (canHide) {
            menuIds.add(Strings.str_dm_unmute);
        }
        menuIds .add(Strings.copy_link_conv);
        if (canHide&&!feed.isRead) {
            menuIds.add(Strings.str_mark_as_unread);
        }

        menuIds.add(Strings.copy_feed_text);
        if (canHide) {
            menuIds.add(Strings.str_dm_archive_conversation);
        }
        menuIds.add(Strings.str_delete);
	}

    private void openProfile(String felixId) {
        // Feeds of type 18 never open a profile.
        if(feed.feedType!=18){
            LikeStore.getInstance().setContext(activityRef.get());
            Intent profileIntent=null;
            // The current user gets the self profile and everyone else the colleague profile. With
            // profiles disabled, no intent is built and nothing starts.
            if (felixId.equals(Engage.currentUserId)) {
                if (!Engage.profilesDisabled) {
                    profileIntent= new Intent(activityRef.get(),
                            SelfProfileView.class);
                }
            } else {
                if (!Engage.profilesDisabled) {
                    profileIntent=new Intent(
                            activityRef.get(),
                            ColleagueProfileView.class);
                }
            }
            if(profileIntent!=null) {
                profileIntent.putExtra("FROM_LINK", false);
                profileIntent.putExtra("felixId", felixId);
                profileIntent.putExtra("following", "");
                profileIntent.putExtra("currentTabNumber", 1);
                launching = true;
                startActivity(profileIntent);
            }
        }
    }
    private void buildTaskMenu(){
        menuIds.clear();
        menuIds.add(Strings.view_task);
        menuIds.add(Strings.str_get_link);
        menuIds.add(Strings.str_visibility);
        menuIds.add(Strings.str_add_a_task);
        // Edit is left out when parentId equals "IE". parentId must be non-null here.
        if (!feed.parentId.equals("IE")) {
            menuIds.add(Strings.str_edit);
        }
        // Mark-as-unread depends on canManageQuiz here, not on canHide.
        if (canManageQuiz&&!feed.isRead) {
			menuIds.add(Strings.str_mark_as_unread);
		}
        menuIds.add(Strings.copy_feed_text);
        menuIds.add(Strings.str_delete);
        menuIds.add(Strings.str_hide_feed);
        menuIds.add(Strings.str_flag_this_feed);
    }
    private void openPollComments(String optionId) {
            Intent comments=new Intent(activityRef.get(),PollCommentsList.class);
            comments.putExtra("feedId", feed.id);
            comments.putExtra("optionId", optionId);
            // pieChart must already be built, because its percentage is passed on as a string.
            comments.putExtra("percentage", pieChart.getPercentage()+"");
            launching = true;
            startActivityForResult(comments,53);
    }

	private boolean isLiked(){
		return  feed.acknowledged ;
	}
    // Returns true when the feed was NOT found, the reverse of a success flag.
    private boolean loadFeedFromId(String feedId) {
        feed= FeedManager.getInstance().getFeed(feedId);
        Log.d(logTag, "storeFeedFromId()"+feed);
        return feed == null;
    }

    private void saveFeed() {
        // Loads the feed lazily from feedId. If it is still missing, nothing is saved.
        if(feed==null){
            feed = FeedManager.getInstance().getFeed(feedId);
        }
        if(feed!=null){
            FeedUtils.saveFeed(activityRef.get(),feed,activityRef.get());
            updateToolbar();
        }
    }
	private void openFeedLink() {
		Intent intent = new Intent(activityRef.get(), BaseWebView.class);
		String link;
		if(feed !=null && feed.link!=null){
            link=feed.link;
		}else{
            link="";
		}
        if(!link.startsWith("https://")){
            link="https://" + link;
        }
		intent.putExtra("url", link);
		intent.putExtra("feed_id", feed.id);
		String headerTitle;
		if(feed.title !=null){
			headerTitle=feed.title;
		}else{
			headerTitle="";
		}
		intent.putExtra("headertitle", headerTitle);
		intent.putExtra("showHeaderBar", true);
		launching = true;
        startActivity(intent);
		overridePendingTransition(Anims.slide_in_to_top_fast, 0);
	}

	/**
     * Share the poll feed
     */
    private void openShareScreen() {
		// feed must be a PollFeedData for the cast below. The typed comment goes along as "data"
		// and the input is cleared only after the screen is launched.
		Intent intent = new Intent(activityRef.get(), ShareScreen.class);
		intent.putExtra("feedId",feedId);
		intent.putExtra("data",TextUtil.toPlainText(commentInput.getText()));
		intent.putExtra("shareValue", 229);
		intent.putStringArrayListExtra("userIDList", ((PollFeedData)feed).userIds);
		intent.putExtra("fromDraft", isConversation);
		launching = true;
		// Request code 52 is shared with shareFeedText, so results are told apart by shareValue
		// (229 and 224), not by the code.
		startActivityForResult(intent, 52);
		commentInput.setText("");
	}

    /**
     * Available options for currently selected link feed
     */
    private List<String> choiceList=null;
    private int selectedIndex=-1;
	/**
	 * show available link options to open
	 */
	private void showChoiceDialog() {
		// A null list does nothing. A single option is opened directly without asking.
		if(choiceList!=null) {
            if (choiceList.size() > 1) {
                CharSequence[] choices = new CharSequence[choiceList.size()];
                choiceList.toArray(choices);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        activityRef.get(), Styles.AppCompatAlertDialogStyle);
                alertDialog.setTitle(getString(Strings.select_str));
                // add a list
                alertDialog.setItems(choices,
                        (dialogInterface, i) -> openLinkAt(i));
                // create and show the alert dialog
                AlertDialog choicesDialog = alertDialog.create();
                choicesDialog.show();
            } else {
                openLinkAt(0);
            }
        }
	}

	private void openStoryShare() {
		Intent intent = new Intent(activityRef.get(), ShareScreen.class);
		intent.putExtra("FILTER_STRING", "STORY_COLLECTION_REQUEST");
		intent.putExtra("feedId",feed.id);
		intent.putExtra("isStoreShare",true);
		launching = true;
		startActivityForResult(intent, 54);
	}

	// The flags are set before the reload starts, so its callbacks already see a load in progress.
	private void forceReload(){
		feedUpdated = true;
		isLoading = true;
		FeedUtils.reloadFeed(activityRef.get(), activityRef.get(),feedId,false);
	}

	/**
	 * Release the players of the attachment gallery and the comments list
	 */
	private void releaseAttachments() {
		// Both containers are null-checked because this can run before layout or after teardown.
		// Every playable found in the gallery and the comments list is released.
		if (rootView != null) {
			Container contRoot = (Container) rootView.findViewById(ResourceIds.attachment_gallery_with_img_repository);
			if (contRoot != null) {
				for (ToroPlayer playable : contRoot.filterBy(Container.Filter.PLAYING)) {
					playable.release();
				}
			}
		}
		if (commentsRecycler != null) {
			for (ToroPlayer playable : commentsRecycler.filterBy(Container.Filter.PLAYING)) {
				playable.release();
			}
		}

	}
	/**
	 * cancel all the notifications displayed for the received feed
	 */
	private void cancelNotification() {
		// Cancels the shared dashboard notification first, then those tied to this feed when
		// feedId is known.
		NotificationManager notificationManager=((NotificationManager)getSystemService(NOTIFICATION_SERVICE));
		if(notificationManager!=null) {
            notificationManager.cancel(NotificationIds.dynamic_dashboard);
        }
		if(feedId!=null) {
            LikeStore.cancelNotifications(notificationManager, feedId);
        }
	}

    /**
     * Share the selected comment
     */
    private void shareComment() {
		Intent intent = new Intent(activityRef.get(), ShareScreen.class);
		intent.putExtra("shareValue", 207);
		intent.putExtra("feedId",feedId);
        // selectedComment must be set before this is called.
        intent.putExtra("commentId",selectedComment.id);
		intent.putExtra("data","");
		launching = true;
		startActivity(intent);
    }
	/**
	 * Share the feed text
	 */
	private void shareFeedText() {
		Intent intent = new Intent(activityRef.get(), ShareScreen.class);
		intent.putExtra("feedId",feedId);
		intent.putExtra("data",TextUtil.toPlainText(commentInput.getText()));
		intent.putExtra("shareValue", 224);
		launching = true;
		startActivityForResult(intent, 52);
		commentInput.setText("");
	}

	/**
	 * Scroll up to show current feed detail at the top of the screen
	 */
	private void scrollToTop() {
		// Focus is cleared first so a focused child does not pull the scroll position back.
		findViewById(ResourceIds.nestedScroll).clearFocus();
		// Posted so the scroll happens after pending layout. focusChart is read when the runnable
		// runs, so a chart focus requested in the meantime cancels it.
		findViewById(ResourceIds.nestedScroll).post(() -> {
            if(!focusChart){
                findViewById(ResourceIds.nestedScroll).scrollTo(0, 0);
            }
        });
	}

}
