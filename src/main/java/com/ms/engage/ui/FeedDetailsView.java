package com.ms.engage.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import com.google.android.exoplayer2.Player;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuggestionSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.FeedListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUIStaleListener;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.FeedActions;
import com.ms.engage.model.CoreValue;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.widget.CustomWebView;
import com.ms.engage.widget.DraweeHelper;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.piechart.Entry;
import com.ms.engage.widget.piechart.Highlight;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PercentFormatter;
import com.ms.engage.widget.piechart.PieChart;
import com.ms.engage.widget.piechart.PieData;
import com.ms.engage.widget.piechart.PieDataSet;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.piechart.Utils;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener, View.OnFocusChangeListener,
		IPushNotifier, ICacheModifiedListener, ExpandableListView.OnChildClickListener, SwipeRefreshLayout.OnRefreshListener, OnChartValueSelectedListener,
		OnExpandableItemClickListner, OnLoadMoreListener {

	private static final String TAG = FeedDetailsView.class.getSimpleName();
	private String feedId,category;
	private String likeTargetId = null;
	private String linkUrl;
	String locale = "auto";
	private RelativePopupWindow popupWindow;
	private Dialog dialog;
	private Dialog secondaryDialog;
	private Dialog choiceDialog;
	private Dialog confirmDialog;
	private EmptyRecyclerView commentsRecycler;
    private CommentListExpandableRecyclerAdapter commentAdapter;
    private MentionPickerAdapter mentionAdapter;
    public boolean canReply=false;
    private boolean fromLink,fromNotification,isConversation;
    public Feed feed;
    private WeakReference<FeedDetailsView> activityRef;
    private boolean hashtagsEnabled;
    private MAToolBar actionBarHelper;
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
    private AttachmentsDialogFragment activeFragment;

    private static String logTag = "FDV";
	public static final int[] pieColors = { R.color.pie_c1, R.color.pie_c2, R.color.pie_c3, R.color.pie_c4,
		R.color.pie_c5, R.color.pie_c6, R.color.pie_c7, R.color.pie_c8, R.color.pie_c9, R.color.pie_c10 };
    private final ArrayList<Integer> menuIds = new ArrayList<>();
    private PieEntry pieChart=null;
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
                rootView = findViewById(R.id.details_item_layout);
            }
			if(canReply){
		        rootView.findViewById(R.id.like_txt_count).setVisibility(View.GONE);
				rootView.findViewById(R.id.like_img).setVisibility(View.GONE);
				rootView.findViewById(R.id.like_icon_view).setVisibility(View.GONE);
				rootView.findViewById(R.id.like_btn).setVisibility(View.GONE);
				rootView.findViewById(R.id.feed_status_reaction_layout).setVisibility(View.GONE);
                return;
			}
			// Status codes are compared ignoring case, so "bl" and "BL" behave the same.
			if(statusCode !=null && (statusCode.equalsIgnoreCase("O") || statusCode.equalsIgnoreCase("BL"))){
                rootView.findViewById(R.id.like_txt_count).setVisibility(View.GONE);
                rootView.findViewById(R.id.like_img).setVisibility(View.GONE);
                rootView.findViewById(R.id.like_icon_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.like_btn).setVisibility(View.GONE);
                rootView.findViewById(R.id.feed_status_reaction_layout).setVisibility(View.GONE);
                return;
            }else if((statusCode ==null || statusCode.trim().length()==0) && feed.feedType.equals("LST") && !feed.isRestricted){
		        rootView.findViewById(R.id.reply_btn).setVisibility(View.GONE);
				rootView.findViewById(R.id.dot_txt).setVisibility(View.GONE);
				bindReactions();
				return;
			}else if((statusCode !=null && statusCode.equalsIgnoreCase("A")) || feed.isRestricted){
				rootView.findViewById(R.id.reaction_view_holder).setVisibility(View.GONE);

				final boolean isLiked=isLiked();
				final TextView likeCountBtn=(TextView) rootView.findViewById(R.id.like_txt_count);
				if(isLiked){
			        rootView.findViewById(R.id.like_txt_count).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.like_img).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.like_icon_view).setVisibility(View.GONE);
					rootView.findViewById(R.id.like_btn).setVisibility(View.GONE);
					((ImageView) rootView.findViewById(R.id.like_img)).setImageResource(R.drawable.like_highlight);
					((ImageView) rootView.findViewById(R.id.like_img)).setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.theme_color));

					//if anything is in like target id then reset it
					if(likeTargetId != null && likeTargetId.equalsIgnoreCase(feed.id)) {
                        likeTargetId=null;
                    }
				}else{
			        rootView.findViewById(R.id.like_icon_view).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.like_btn).setVisibility(View.VISIBLE);
					((ImageView) rootView.findViewById(R.id.like_img)).setImageResource(R.drawable.like_small);
					rootView.findViewById(R.id.like_btn).setOnClickListener(activityRef.get());
				}
                // Runs after the liked and unliked split, so like_icon_view ends up GONE either
                // way. Non-conversations relabel like_btn as the acknowledge action, and
                // conversations hide it as well.
                if(!isConversation){
                    rootView.findViewById(R.id.like_icon_view).setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(R.id.like_btn)).setText(getString(R.string.str_acknowlege));
                }else{
                    rootView.findViewById(R.id.like_icon_view).setVisibility(View.GONE);
                    rootView.findViewById(R.id.like_btn).setVisibility(View.GONE);
                }
                // Overrides the image chosen above, so the acknowledged flag alone decides the
                // final icon.
                if(feed.isAcked) {
                    ((ImageView) rootView.findViewById(R.id.like_img)).setImageResource(R.drawable.ack_small_highlight);
                    ((ImageView) rootView.findViewById(R.id.like_img)).setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.theme_color));
                }else{
                    ((ImageView) rootView.findViewById(R.id.like_img)).setImageResource(R.drawable.ack_small);
                }
				
				int commentCount=feed.commentCount;
				
				if(commentCount!=0){
				
			        rootView.findViewById(R.id.like_comment_count_layout).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.like_txt_count).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.like_img).setVisibility(View.VISIBLE);
				
					likeCountBtn.setTextColor(getResources().getColor(R.color.comment_color));
					likeCountBtn.setOnClickListener(activityRef.get());
					// Concatenated to a String because setText(int) would treat the count as a
					// resource id.
					likeCountBtn.setText(""+commentCount);
					rootView.findViewById(R.id.like_img).setOnClickListener(activityRef.get());
	
					PressEffectHelper.attach(rootView.findViewById(R.id.like_img));
					PressEffectHelper.attach(rootView.findViewById(R.id.like_txt_count));
				}else{
			        rootView.findViewById(R.id.like_txt_count).setVisibility(View.GONE);
					rootView.findViewById(R.id.like_img).setVisibility(View.GONE);
					rootView.findViewById(R.id.like_comment_count_layout).setVisibility(View.GONE);
				}
			}else if(statusCode !=null && statusCode.equalsIgnoreCase("I")){
				rootView.findViewById(R.id.reaction_view_holder).setVisibility(View.GONE);
				rootView.findViewById(R.id.like_btn).setVisibility(View.GONE);
				rootView.findViewById(R.id.like_icon_view).setVisibility(View.GONE);

				final TextView likeCountBtn=(TextView) rootView.findViewById(R.id.like_txt_count);
				int commentCount=feed.commentCount;
				
				if(commentCount==0){
			        rootView.findViewById(R.id.like_txt_count).setVisibility(View.GONE);
					rootView.findViewById(R.id.like_img).setVisibility(View.GONE);
				}else{
			        rootView.findViewById(R.id.like_txt_count).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.like_img).setVisibility(View.VISIBLE);
					likeCountBtn.setTextColor(getResources().getColor(R.color.comment_color));
					likeCountBtn.setOnClickListener(activityRef.get());
					likeCountBtn.setText(""+commentCount);
					rootView.findViewById(R.id.like_img).setOnClickListener(activityRef.get());

					PressEffectHelper.attach(rootView.findViewById(R.id.like_img));
					PressEffectHelper.attach(rootView.findViewById(R.id.like_txt_count));
				}
				
				if(!feed.isAcked)
					((ImageView) rootView.findViewById(R.id.like_img)).setImageResource(R.drawable.like_small);
				else{
					rootView.findViewById(R.id.like_btn).setVisibility(View.GONE);
					rootView.findViewById(R.id.like_icon_view).setVisibility(View.GONE);
					((ImageView) rootView.findViewById(R.id.like_img)).setImageResource(R.drawable.like_highlight);
					((ImageView) rootView.findViewById(R.id.like_img)).setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.theme_color));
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
	        FeedsCache.getInstance().addFeed(feed);
	        //newly acknowledged.
			feed.categoryChanged=true;
	        feed.category=category;
            // Replies (non-empty parentId) and non-"LST" types go into the category cache only
            // when caching is enabled. Top-level "LST" feeds always go to the front of listFeeds.
            if((feed.parentId != null && !feed.parentId.isEmpty()) || !feed.feedType.equals("LST")){
                if (Cache.cacheEnabled) {
                    ArrayList<Feed> repositoryFeeds = FeedsCache.categoryFeeds.get(category);
                    if (repositoryFeeds == null) {
                        repositoryFeeds = new ArrayList<>();
                        FeedsCache.categoryFeeds.put(category, repositoryFeeds);
                    }
                    FeedsCache.getInstance().addFeedtoCollection(feed,repositoryFeeds,0);
                    FeedsCache.getInstance().addFeed(feed,0);
                }
            }else {
                FeedsCache.getInstance().addFeedtoCollection(feed,FeedsCache.listFeeds,0);
			}
			// A view is recorded again only for feeds already marked read.
			if(feed.isRead){
			    recordFeedView();
			}
        }else{
	    	//unacknowledged. if from list remove it
	        Project feedGroup=MATeamsCache.getProject(feed.groupId);
	        if ((feed.parentId != null && !feed.parentId.isEmpty()) || !feed.feedType.equals("LST")) {
	                if (Cache.cacheEnabled) {
	                    if(feedGroup!=null && !feedGroup.primaryTeamfeeds.isEmpty()){
	                        feedGroup.primaryTeamfeeds.remove(feed);
	                    }
	                    FeedsCache.getInstance().removeFeedFromMaster(feed);
	                }
			}else{
                if(feedGroup!=null && !feedGroup.primaryTeamfeeds.isEmpty()){
                    feedGroup.primaryTeamfeeds.remove(feed);
                }
                FeedsCache.getInstance().removeFeedFromMaster(feed);
            }
			// On removal the category is cleared to null and the changed flag reset, so later
			// calls see the feed as unacknowledged.
			feed.categoryChanged=false;
            feed.category=null;
	    }
        // These steps run on both paths. onCategoryChanged receives the old category with empty
        // values defaulted to "N".
        hideBookmarkIcon(feed);
        Utility.onCategoryChanged(oldCategory,category,feed,(ICacheModifiedListener)activityRef.get());
		updateToolbar();
  }

	// A null or blank time leaves the time view untouched. Any other value must parse as a long,
	// or parseLong throws NumberFormatException. The text reads as formatted time, then " " plus
	// the user label when non-empty, then " . " plus the edited label.
	private void bindFeedTime(String timeInMillis) {
		if (timeInMillis != null && timeInMillis.trim().length() > 0) {
			Log.d(logTag, "setTimeGroupAndPlatform() - updated At :: "+ timeInMillis);
			TextView posttimeText = (TextView) rootView.findViewById(R.id.feed_time_txt);
			posttimeText.setVisibility(View.VISIBLE);
			String finalTimeGroup = TimeUtility.formatTime(Long.parseLong(timeInMillis));
			String member=Utility.getUserLabel(activityRef.get(), feed.fromUserId);
			if (member.length()>0) {
				finalTimeGroup = finalTimeGroup + " " + member;
			}
			if(feed.isEdited) {
				finalTimeGroup = finalTimeGroup +  " . " + getResources().getString(R.string.str_edited);
			}
			posttimeText.setText(finalTimeGroup);
		}
	}

    // A poll: this screen's type "O", or the category "O" that the feed answers and pushes give a poll.
    private boolean isPoll() {
        return feed != null && ("O".equalsIgnoreCase(feed.feedType) || "O".equalsIgnoreCase(feed.category));
    }

	private void hidePollViews(){
	        rootView.findViewById(R.id.pollResultDivider).setVisibility(View.GONE);
			rootView.findViewById(R.id.voteLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.poll_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.like_comment_count_layout).setVisibility(View.GONE);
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
				androidx.fragment.app.FragmentManager fragManager = getSupportFragmentManager();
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
					activeFragment=new AttachmentsDialogFragment();
					activeFragment.setArguments(postBundle);
					activeFragment.show(fragManager, "dialog");

				}
			}
		} else {
			Message message = mHandler.obtainMessage(-1, 1, 1, getString(R.string.sdcard_not_mounted_str));
			mHandler.sendMessage(message);
		}
	}
	// The order of additions is the order the menu shows. Edit, copy-link, copy-text and delete
	// are always present. Mark-as-unread needs canHide and an unread feed.
	private void buildConversationMenu() {
		menuIds .clear();
        menuIds.add(R.string.str_edit);
        menuIds.add(R.string.add_colleagues_btn);
        if (canHide) {
            menuIds.add(R.string.str_dm_unmute);
        }
        menuIds .add(R.string.copy_link_conv);
        if (canHide&&!feed.isRead) {
            menuIds.add(R.string.str_mark_as_unread);
        }

        menuIds.add(R.string.copy_feed_text);
        if (canHide) {
            menuIds.add(R.string.str_dm_archive_conversation);
        }
        menuIds.add(R.string.str_delete);
	}

    private void openProfile(String felixId) {
        // Feeds of type 18 never open a profile.
        if(feed.intCategory != 18){
            Cache.getInstance().setContext(activityRef.get());
            Intent profileIntent=null;
            // The current user gets the self profile and everyone else the colleague profile. With
            // profiles disabled, no intent is built and nothing starts.
            if (felixId.equals(Engage.felixId)) {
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
                isActivityPerformed = true;
                startActivity(profileIntent);
            }
        }
    }
    private void buildTaskMenu(){
        menuIds.clear();
        menuIds.add(R.string.view_task);
        menuIds.add(R.string.str_get_link);
        menuIds.add(R.string.str_visibility);
        menuIds.add(R.string.str_add_a_task);
        // Edit is left out when parentId equals "IE". parentId must be non-null here.
        if (!feed.parentId.equals("IE")) {
            menuIds.add(R.string.str_edit);
        }
        // Mark-as-unread depends on canManageQuiz here, not on canHide.
        if (canManageQuiz&&!feed.isRead) {
			menuIds.add(R.string.str_mark_as_unread);
		}
        menuIds.add(R.string.copy_feed_text);
        menuIds.add(R.string.str_delete);
        menuIds.add(R.string.str_hide_feed);
        menuIds.add(R.string.str_flag_this_feed);
    }
    private void openPollComments(String optionId) {
            Intent comments=new Intent(activityRef.get(),PollCommentsList.class);
            comments.putExtra("feedId", feed.id);
            comments.putExtra("optionId", optionId);
            // pieChart must already be built, because its percentage is passed on as a string.
            comments.putExtra("percentage", pieChart.getValue()+"");
            isActivityPerformed = true;
            startActivityForResult(comments,53);
    }

	private boolean isLiked(){
		return  feed.isAcked ;
	}
    // Returns true when the feed was NOT found, the reverse of a success flag.
    private boolean loadFeedFromId(String feedId) {
        feed= FeedsCache.getInstance().getFeed(feedId);
        Log.d(logTag, "storeFeedFromId()"+feed);
        return feed == null;
    }

    private void saveFeed() {
        // Loads the feed lazily from feedId. If it is still missing, nothing is saved.
        if(feed==null){
            feed = FeedsCache.getInstance().getFeed(feedId);
        }
        if(feed!=null){
            RequestUtility.sendMuteUnMuteDirectMessageRequest(activityRef.get(),feed,activityRef.get());
            updateToolbar();
        }
    }
	private void openFeedLink() {
		Intent intent = new Intent(activityRef.get(), BaseWebView.class);
		String link;
		if(feed !=null && feed.mLink!=null){
            link=feed.mLink;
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
		isActivityPerformed = true;
        startActivity(intent);
		overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
	}

	/**
     * Share the poll feed
     */
    private void openShareScreen() {
		// feed must be a PollFeedData for the cast below. The typed comment goes along as "data"
		// and the input is cleared only after the screen is launched.
		Intent intent = new Intent(activityRef.get(), ShareScreen.class);
		intent.putExtra("feedId",feedId);
		intent.putExtra("data",Utility.toPlainText(commentInput.getText()));
		intent.putExtra("shareValue", 229);
		intent.putStringArrayListExtra("userIDList", ((DirectMessage)feed).toUserIDList);
		intent.putExtra("fromDraft", isConversation);
		isActivityPerformed = true;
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
                        activityRef.get(), R.style.AppCompatAlertDialogStyle);
                alertDialog.setTitle(getString(R.string.select_str));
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
		isActivityPerformed = true;
		startActivityForResult(intent, 54);
	}

	// The flags are set before the reload starts, so its callbacks already see a load in progress.
	private void forceReload(){
		feedUpdated = true;
		isLoading = true;
		RequestUtility.sendGetFeedDetailsRequest(activityRef.get(), activityRef.get(),feedId,false);
	}

	/**
	 * Release the players of the attachment gallery and the comments list
	 */
	private void releaseAttachments() {
		// Both containers are null-checked because this can run before layout or after teardown.
		// Every playable found in the gallery and the comments list is released.
		if (rootView != null) {
			Container contRoot = (Container) rootView.findViewById(R.id.attachment_gallery_with_img_repository);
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
            notificationManager.cancel(R.layout.dynamic_dashboard);
        }
		if(feedId!=null) {
            Cache.removeNotificationFromCache(notificationManager, feedId);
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
		isActivityPerformed = true;
		startActivity(intent);
    }
	/**
	 * Share the feed text
	 */
	private void shareFeedText() {
		Intent intent = new Intent(activityRef.get(), ShareScreen.class);
		intent.putExtra("feedId",feedId);
		intent.putExtra("data",Utility.toPlainText(commentInput.getText()));
		intent.putExtra("shareValue", 224);
		isActivityPerformed = true;
		startActivityForResult(intent, 52);
		commentInput.setText("");
	}

	/**
	 * Scroll up to show current feed detail at the top of the screen
	 */
	private void scrollToTop() {
		// Focus is cleared first so a focused child does not pull the scroll position back.
		findViewById(R.id.nestedScroll).clearFocus();
		// Posted so the scroll happens after pending layout. focusChart is read when the runnable
		// runs, so a chart focus requested in the meantime cancels it.
		findViewById(R.id.nestedScroll).post(() -> {
            if(!focusChart){
                findViewById(R.id.nestedScroll).scrollTo(0, 0);
            }
        });
	}


    Bundle extras;

	private boolean hasLoaded = false;

	private Dialog    optionsDialog;

	private Dialog    categoryDialog;

	private boolean hasMore  = false;

	private boolean archived = false;

	private boolean isFromTask;

	private boolean hasPendingRefresh =false;

	private boolean hasPendingUpdate =false;

	private final ArrayList<Integer> positions = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logTag = Utility.getLogTag(this, TAG, "FDV");
		Log.d(logTag, "onCreate() - begin");
		if (BaseActivity.isBottomNavigationOn) {
			super.setMenuDrawer(R.layout.feed_details_layout);
		} else {
			setContentView(R.layout.feed_details_layout);
		}
		activityRef = new WeakReference<>(this);

		swipeRefreshLayout = findViewById(R.id.feed_details_swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,activityRef.get());

		SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());

		preferences.getBoolean("last_logged_in",true);
		
		Intent intent = getIntent();
		linkUrl = intent.getDataString();
        Log.d("FEED DETAILS", "_____________ link :" + linkUrl);
		extras = intent.getExtras();

		if (null != extras) {
			
			if (extras.get("feedId") != null) {
				// Concatenating with "" turns any boxed value stored under "feedId" into a String.
				feedId = "" + extras.get("feedId");
			}
			if (extras.containsKey("FROM_LINK"))
				fromLink = extras.getBoolean("FROM_LINK");
			// Read without a containsKey check, so a missing extra leaves fromNotification false.
			fromNotification = extras.getBoolean("FROM_NOTIFICATION");
			if (extras.containsKey("COMPANY_NEWS_SCREEN")) {
				hasLoaded = extras.getBoolean("COMPANY_NEWS_SCREEN");
			}
			if (extras.containsKey("focusComments")) {
				focusChart = extras.getBoolean("focusComments");
			}
			if (extras.containsKey("fromTab")) {
				fromTab = extras.getString("fromTab");
			}
			if (extras.containsKey("LINK_URL")) {
				// A LINK_URL extra replaces the URI read from the intent data above.
				linkUrl = extras.getString("LINK_URL");
			}
			if (extras.containsKey("from_task")) {
				isFromTask = extras.getBoolean("from_task");
			}
			if (extras.containsKey("fromReadOnlyDMView")) {
				canReply = extras.getBoolean("fromReadOnlyDMView");
			}

		} else {
			// finish() only schedules the close; the steps below still run, with feedId left null.
			isActivityPerformed = true;
			finish();
		}
		ideaAccessible = Utility.getIdeaAccessLevel(activityRef.get()) == 1;
		String currentVersion = preferences.getString("mangoapps_current_version", "0.0");
		// Versions are compared part by part as numbers and each flag means at least equal, so
		// "12.93" turns on both canHide and hasMore, "12.92" turns on only canHide, and the "0.0"
		// default turns on neither.
		canHide        = Utility.compareVersion(currentVersion, "12.92");
		hasMore        = Utility.compareVersion(currentVersion, "12.93"); 
		hashtagsEnabled = Utility.isHashtagsEnabled(activityRef.get());

		Log.d(logTag, "onCreate() - " + feedId + " " + isConversation + " fromNotification - " + fromNotification);
		loadFeed();
		updateToolbar();
	}


	@Override
	protected void onDestroy() {
		Log.d(logTag, "onDestroy() - begin");

		SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
		SharedPreferences.Editor editor = preferences.edit();
		// commit() writes synchronously, so the flag is already false when this screen is gone.
		editor.putBoolean("in_details_view", false);
		editor.commit();

		// The shared LikeStore cache is emptied for every instance on destroy.
		Cache.cache.clear();
		commentsRecycler=null;
		rootView=null;
		if(commentAdapter!=null){
			commentAdapter=null;
		}
		super.onDestroy();
	}


	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}


	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			restoreLandingPage();
			releaseAttachments();
			isActivityPerformed=true;

			// Comments are written back to LikeStore only if the feed changed during this visit.
			if(feedUpdated){
				if(feed!=null)
					Cache.saveComments(feed.comments);
			}
			finish();
		}
		else if (keyCode==KeyEvent.KEYCODE_MENU){
			if(feed!=null){
				showActionMenu();
			}
		}
		// The key is still passed to super after finish() has been called.
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onLowMemory() {
		Log.d(logTag, "onLowMemory : BEGIN");
		Utility.freeMemory();
		super.onLowMemory();
		Log.d(logTag, "onLowMemory : END");
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed=true;
			// Unlike the back key, this path also checks that feed.comments is not null before
			// saving.
			if(feedUpdated){
				if(feed!=null && null!=feed.comments)
					Cache.saveComments(feed.comments);
			}
			restoreLandingPage();
			releaseAttachments();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// super is called only for a non-null bundle.
		if (outState != null) {
			super.onSaveInstanceState(outState);
		}
	}


	@Override
	protected void onStart() 
	{
		Log.d(logTag, "onStart()");
		super.onStart();

		// The weak reference is rebuilt if it was cleared, because the listener registration below
		// casts its referent.
		if (activityRef == null || activityRef.get() == null) {
			activityRef = new WeakReference<>(this);
		}

		Utility.setCurrentFeedId(feedId);

		// Push and update listeners are added only while PushService is running and the feed is
		// not acknowledged. onStop removes them again.
		if (PushService.isRunning) {
			if (!isAcknowledged)
			{
				PushService shared = PushService.getPushService();
				if (shared != null) 
				{
					shared.registerPushNotifier((IPushNotifier) activityRef.get());
					registerUIStaleListener((IUIStaleListener) activityRef.get());
					// This feed's notification is cancelled unless the screen was opened from that
					// notification.
					if(!fromNotification){
						Cache.removeNotificationFromCache((NotificationManager) getSystemService(NOTIFICATION_SERVICE),feedId);
					}
				}
				populateFeed();
				linkifyUrls();
			}
		}
		Log.d(logTag, "onStart() - end");
	}


	@Override
	protected void onStop() {
		Log.d(logTag, "onStop() - begin");
		PushService serviceProxy = PushService.getPushService();

		if (serviceProxy != null) {
			serviceProxy.unRegisterPushNotifier((IPushNotifier) activityRef.get());
			unRegisterUIStaleListener();
		}

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onStop();
		Log.d(logTag, "onStop() - end");
	}


	protected void openLoginView(int identifier) {
		// The link URL and feed id are passed to LoginView so that it can come back to this feed
		// after login.
		Intent intent = new Intent(getApplicationContext(), LoginView.class);
		intent.putExtra("FROM_LINK", true);
		intent.putExtra("LINK_URL", linkUrl);
		intent.putExtra("ID_FROM_LINK", feedId);
		isActivityPerformed = true;

		// The caller's identifier is used as the intent flags.
		intent.setFlags(identifier);

		startActivity(intent);
	}


	public void refreshCommentList() {
		try {
			if (commentAdapter != null) {
				// Sent through the handler so that the list refresh is carried out by the handler
				// rather than by the caller.
				Message message = mHandler.obtainMessage(
						2, -132, -132);
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void startActivity(Intent intent) {
		boolean handled;
		// Only VIEW intents whose browser application id is this app's own package are
		// intercepted; link spans put that id on the intents they send, so these are links tapped
		// inside this screen's text.
		if (TextUtils.equals(intent.getAction(), "android.intent.action.VIEW")) {
			String applicationId = intent.getStringExtra("com.android.browser.application_id");
			if (TextUtils.equals(getApplicationContext().getPackageName(), applicationId)) {
				Uri data = intent.getData();
				// For feed type 11 the title is passed along with every TITLE_MARKER removed.
				if (feed != null && feed.intCategory == 11) {
					intent.putExtra("title", feed.title.replace("" + Constants.TITLE_MARKER, ""));
				}
				// A missing data URI gives an empty string, so it never matches the feed URL.
				String url = data != null && data.toString() != null ? data.toString().trim() : "";
				// links other than the feed's own URL go through the in-app link handler
				handled = feed != null && (feed.url == null || !url.equalsIgnoreCase(feed.url.trim()))
						? new LinkifyWithMangoApps(activityRef.get(), intent).handleLinkifyText() : true;
			} else {
				handled = false;
			}
		} else {
			handled = false;
		}
		if (!handled) {
			try {
				isActivityPerformed = true;
				super.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Uri data = intent.getData();
				String url = null;
				if (data != null && data.toString() != null) {
					url = data.toString().trim();
				}
				if (url != null && !url.isEmpty()) {
					// no app can open the link, fall back to the in-app browser
					Intent webIntent = new Intent(activityRef.get(), BaseWebView.class);
					webIntent.putExtra("url", url);
					webIntent.putExtra("headertitle", "");
					webIntent.putExtra("showHeaderBar", true);
					webIntent.putExtra("fromFallBack", true);
					isActivityPerformed = true;
					activityRef.get().startActivity(webIntent);
				} else {
					MAToast.makeText(activityRef.get(), getString(R.string.url_app_not_available), Toast.LENGTH_SHORT);
				}
			}
		}
	}


	// Extends ForegroundColorSpan rather than ClickableSpan, so the text is only coloured. Taps
	// reach onSpanClick through SafeLinkMovementMethod and not through the stock link handling.
	public abstract class ClickableColorSpan extends ForegroundColorSpan {
		public ClickableColorSpan(int color) {
			super(color);
		}

		public abstract void onSpanClick(View widget);
	}


	public class ColorLinkSpan extends ClickableColorSpan {

		public ColorLinkSpan(int color) {
			super(color);
		}

		@Override
		public void onSpanClick(View widget) {
		}
	}


    // Lazily created shared instance with no locking, so it is used from the UI thread.
    public static class SafeLinkMovementMethod extends LinkMovementMethod {
		private static SafeLinkMovementMethod instance;

		public static SafeLinkMovementMethod getInstance() {
			if (instance == null) {
				instance = new SafeLinkMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			// Only DOWN and UP are handled; every other action returns false and leaves the event
			// unconsumed.
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// The touch point is moved from view coordinates into layout coordinates. Padding
				// is removed and scroll is added, so a touch at y=40 with 8 padding and 100 scroll
				// lands on layout y=132.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// Only ClickableColorSpan is looked up. Other span types under the touch are not
				// dispatched here, because super is never called.
				ClickableColorSpan[] link = buffer.getSpans(off, off,
						ClickableColorSpan.class);

				if (link.length != 0) {
					// DOWN only highlights the span and UP fires onSpanClick, so a press that ends on
					// the same span triggers it.
					if (action == MotionEvent.ACTION_UP) {
						link[0].onSpanClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}
					return true;
				} else {
					Selection.removeSelection(buffer);
				}
			}
			return false;
		}
	}


	// With a comment set, this handles that comment's options. Without one, it handles feed
	// actions from actionPopup, split by whether the feed is a conversation.
	class CommentOptionListener implements
			AdapterView.OnItemClickListener {
		Comment item = null;

		CommentOptionListener(Comment comment) {
			item = comment;
		}

		CommentOptionListener() {
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, long id) {
			int key;

			// Clicks from any list other than more_option_list are ignored.
			if (parent.getId() != R.id.more_option_list)
				return;

			if (null != item) {
				// Each option row's tag holds the string resource id of its label, which is what
				// the branches compare against.
				key = (Integer) view.getTag();

				if (Utility.isNetworkAvailable(activityRef.get())) {
					if (key == R.string.str_downvote) {
						optionsDialog.dismiss();
						// The downvote is applied locally before the request is sent, and the list
						// is redrawn from feed.comments at once.
						item.iDisLiked = true;
						item.disLikeCount+=1;
						RequestUtility.sendDownvoteRequest(activityRef.get(),item.id, item);
						showComments(feed.comments);
					} else if (key == R.string.str_view_downvote) {
						optionsDialog.dismiss();
						showDownvoteMembers(selectedComment);
					} else if (key == R.string.str_upvote) {
						optionsDialog.dismiss();
						markFeedAsRead(selectedComment);
					} else if (key == R.string.str_view_upvotes) {
						optionsDialog.dismiss();
						showLikeMembers(selectedComment);
					}else if(key==R.string.str_delete_answer){
						optionsDialog.dismiss();
						showDeleteDialog(item);
					}else if(key==R.string.str_undo_answer){
						optionsDialog.dismiss();
						showUndoDialog(item);
					}else if(key==R.string.str_accept_answer){
						optionsDialog.dismiss();
						confirmAcceptAnswer(item);
					}

				} else {
					optionsDialog.dismiss();
				}
				return;
			}

			if (isConversation) {
				key = (Integer) view.getTag();
				if (key == R.string.copy_link_conv) {
					actionPopup.dismiss();
					copyContent();
				} else if (key == R.string.str_watch || key == R.string.str_unwatch) {
					actionPopup.dismiss();
					// category is set to "U" when the feed is not watched and to "N" when it is;
					// updateAcknowledgement then uses it.
					if(!feed.isWatched){
						category="U";
					}else{
						category="N";
					}
					updateAcknowledgement();
				} else if (key == R.string.str_delete) {
					actionPopup.dismiss();
					showDeleteDialog();
				}
				else if (key == R.string.add_colleagues_btn) {
					actionPopup.dismiss();
					openShareScreen();
				}
				else if (key == R.string.str_view_recipient_list) {
					actionPopup.dismiss();
					showRecipientList();
				} else if (key == R.string.str_edit) {
					actionPopup.dismiss();
					shareFeed();
				} else if (key == R.string.copy_feed_text) {
					actionPopup.dismiss();
					copyFeedText();
				} else if (key == R.string.str_dm_mute || key == R.string.str_dm_unmute) {
					actionPopup.dismiss();
					saveFeed();
				} else if (key == R.string.str_dm_archive_conversation) {
					actionPopup.dismiss();
					archived = true;
					openFeedMenu();
				} else if (key == R.string.str_dm_unarchive_conversation) {
					actionPopup.dismiss();
					archived = false;
					openFeedMenu();
				} else if (key == R.string.str_mark_as_unread) {
					actionPopup.dismiss();
					restoreFeedFromCache();
				}
			} else {
				key = (Integer) view.getTag();
				if (key == R.string.str_get_link) {
					actionPopup.dismiss();
					copyContent();
				} else if(key == R.string.str_add_a_task){
					actionPopup.dismiss();
					// Restricted users get a toast instead of the task screen.
					if(Engage.isRestrictedUser){
						MAToast.makeText(activityRef.get(),getString(R.string.not_authorized),Toast.LENGTH_SHORT);
					}else{
						openTaskDetails();
					}
				} else if(key == R.string.view_task){
					actionPopup.dismiss();
					openLinkedTask();
				} else if (key == R.string.str_like) {
					actionPopup.dismiss();
					if(!feed.isLiked) {
						likeTargetId = feed.id;
						applyFeedAction(feed, "ALL");
						applyStatusVisibility(feed.feedType);
					}
				} else if (key == R.string.str_watch || key == R.string.unwatch ||
                        key == R.string.str_dm_unwatch_it) {
					actionPopup.dismiss();

					// Without hasMore (server before 12.93), watching goes through the category
					// dialog instead of a direct toggle.
					if (!hasMore) {
						showCategoryDialog();
						return;
					}

					if(!feed.isWatched){
						category="U";
					} else {
						category="N";
					}

					updateAcknowledgement();
				} else if (key == R.string.str_delete) {
					actionPopup.dismiss();
					showDeleteDialog();
				} else if(key==R.string.cancel_txt){
					actionPopup.dismiss();
				} else if (key == R.string.str_hide_feed){
					actionPopup.dismiss();
					processAndOpenFeed();
				} else if(key == R.string.str_visibility){
					actionPopup.dismiss();
					showUpdateVisibilityDialog();
				}
				else if (key == R.string.copy_feed_text) {
					actionPopup.dismiss();
					copyFeedText();
				} else if (key == R.string.str_edit) {
					actionPopup.dismiss();
					shareFeed();
				} else if (key == R.string.str_flag_this_feed) {
					actionPopup.dismiss();
					UiUtility.handleFlagThisFeed(activityRef.get(), "1", feed.referenceId,activityRef.get(), feed.fromUserId);
				} else if (key == R.string.str_mark_as_unread) {
					actionPopup.dismiss();
					openFeedItem();
				}
			}
		}
	}


    private final Vector<Comment> commentList = new Vector<Comment>();

    private int pendingCount;


    // The progress dialog is shown before marking the feed read. A failure in markAsRead is only
    // logged, so sharing still goes ahead.
    private void processAndShareFeed() {
        ProgressDialogHandler.show(this.activityRef.get(), getString(R.string.processing_str), true, false, "1");
        try {
            FeedsCache.getInstance().removeWhatsNewFeed(this.feed.messageId, new HashMap());
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        RequestUtility.sendDeleteFeedRequest(this.feed, this.activityRef.get());
    }


    // Same order as processAndShareFeed: show progress, try to mark read, then open, even if
    // marking read failed.
    private void processAndOpenFeed() {
        ProgressDialogHandler.show(this.activityRef.get(), getString(R.string.processing_str), true, false, "1");
        try {
            FeedsCache.getInstance().removeWhatsNewFeed(this.feed.messageId, new HashMap());
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        RequestUtility.sendHideFeedReedRequest(this.feed, this.activityRef.get());
    }


    // Sends the viewed request at most once per feedId, as long as FeedCache.viewedFeeds keeps the
    // key. A null feed is stored as "", so the id still counts as viewed.
    private void recordFeedView() {
        if (!FeedsCache.viewedFeeds.containsKey(this.feedId)) {
            Feed currentFeed = this.feed;
            if (currentFeed != null) {
                currentFeed.isUnseen = false;
                // A PollFeedData feed is treated as a direct message. This flag is sent with the
                // request and also steers the layout later.
                this.isConversation = (currentFeed instanceof DirectMessage);
            }
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("from", 9);
            params.put("isDirectMessage", Boolean.valueOf(this.isConversation));
            // sourceTab 1 maps to "tab1" and 2 maps to "tab3". Any other value leaves fromTab
            // empty.
            if (this.fromTab.length() == 0 && this.feed != null) {
                int i = this.feed.sourceTab;
                if (i == 1) {
                    this.fromTab = "tab1";
                } else if (i == 2) {
                    this.fromTab = "tab3";
                }
            }
            params.put("fromTab", this.fromTab);
            RequestUtility.sendMarkFeedAsReadRequest(this.activityRef.get(), this.activityRef.get(), this.feedId, params);
            HashMap<String, Object> localHashMap = FeedsCache.viewedFeeds;
            String str = this.feedId;
            Feed localObject1 = this.feed;
            if (localObject1 == null) {
                localHashMap.put(str, "");
            } else {
                localHashMap.put(str, localObject1);
            }
        }
    }


    // Acts only for a conversation already in the conversation map. It marks the feed unread, asks
    // for a fresh copy and puts this feed at the head of conversationFeeds.
    private void restoreFeedFromCache() {
        if ((FeedsCache.getConversationMap().containsKey(this.feedId)) && (this.isConversation)) {
            if (this.feed != null) {
                this.feed.isUnseen = true;
            }
            RequestUtility.sendGetFeedDetailsRequest(this.activityRef.get(), this.activityRef.get(), this.feedId, false);
            FeedsCache.conversationFeeds.add(0, this.feed);
            updateToolbar();
        }
    }


    // Expects feed to be a PollFeedData, because of the cast below. Callers reach it through
    // isPollFeed().
    private void showApprovalLayout() {
        findViewById(R.id.feed_status_outer_layout_add_reaction).setVisibility(View.INVISIBLE);
        FeedActions approvalObj = ((DirectMessage) feed).feedAction;
        // For these two types only the reaction area is hidden. The approval card keeps whatever
        // visibility it already had.
        if (approvalObj.getActionType().equalsIgnoreCase("FORM_SUBMISSION")
                || approvalObj.getActionType().equalsIgnoreCase("FEEDBACK_REQUEST"))
            return;


        RelativeLayout approvalLayout = (RelativeLayout) findViewById(R.id.approveLayout);
        approvalLayout.setVisibility(View.VISIBLE);
        if (!approvalObj.getPosibleAction().isEmpty()) {
            findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.buttonLayout).setVisibility(View.GONE);
        }

        findViewById(R.id.approvalBtn).setOnClickListener(this.activityRef
                .get());
        findViewById(R.id.declineBtn).setOnClickListener(this.activityRef
                .get());
        TextView greetingMessage = (TextView) this.findViewById(R.id.greetingMsg);
        greetingMessage.setText(KUtility.INSTANCE.fromHtml(Utility.getFormattedName(this.feed.name) + approvalObj.getMessage()));
        greetingMessage.setClickable(true);
        greetingMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // Timestamps in seconds are padded to milliseconds
        String startDate = this.feed.createdAt;
        // A 10-digit value is taken as seconds. For example, "1700000000" becomes "1700000000000"
        // milliseconds, which is the form passed to DateUtil.formatDate.
        if (startDate.length() == 10) {
            startDate = startDate + "000";
        }

        // The completed date is parsed in every status branch except "request" and the course/LMS
        // branch. Pending requests therefore do not need a numeric completed date.
        String endDate = approvalObj.getStatusDate();
        if (endDate.length() == 10) {
            endDate = endDate + "000";
        }

        TextView statusIcon = (TextView) approvalLayout.findViewById(R.id.status);
        TextView completedDateText = (TextView) findViewById(R.id.approvalCompletedDate);
        TextView closeLabel;
        // The status is checked before the type. COURSE_CERTIFICATE_MESSAGE and
        // LMS_PRIVATE_MESSAGE reach their branch only when the status is none of request, approve,
        // share_story or expired.
        if (approvalObj.getStatus().equalsIgnoreCase("request")) {
            statusIcon.setBackgroundResource(R.drawable.orange_circle);
            statusIcon.setText(R.string.far_fa_exclamation);
            completedDateText.setTextColor(ContextCompat.getColor(
                    this.activityRef.get(), R.color.podcast_color));
            completedDateText.setText(R.string.pending);

            if (approvalObj.getActionType().equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
                closeLabel = (TextView) this.findViewById(R.id.requestCloseLabel);
                closeLabel.setText(R.string.str_request_story);
            } else {
                closeLabel = (TextView) this
                        .findViewById(R.id.requestCloseLabel);
                closeLabel.setText(R.string.str_request_pending);
            }

        } else if (approvalObj.getStatus().equalsIgnoreCase("approve")) {

            statusIcon
                    .setBackgroundResource(R.drawable.green_circle);
            statusIcon.setText(R.string.far_fa_check);
            completedDateText.setTextColor(ContextCompat.getColor(
                    this.activityRef.get(), R.color.award_request_initiated_color));
            completedDateText.setText(TimeUtility.formatDate(Long
                    .parseLong(endDate)));
            closeLabel = (TextView) this
                    .findViewById(R.id.requestCloseLabel);
            closeLabel.setText(R.string.str_request_completed);
        } else if (approvalObj.getStatus().equalsIgnoreCase("share_story")) {

            statusIcon
                    .setBackgroundResource(R.drawable.green_circle);
            statusIcon.setText(R.string.far_fa_check);
            completedDateText.setTextColor(ContextCompat.getColor(
                    this.activityRef.get(), R.color.award_request_initiated_color));
            completedDateText.setText(TimeUtility.formatDate(Long
                    .parseLong(endDate)));
            // This second color call overrides the one above, so a shared story shows its date in
            // black.
            completedDateText.setTextColor(ContextCompat.getColor(this.activityRef.get(), R.color.black));
            closeLabel = (TextView) this
                    .findViewById(R.id.requestCloseLabel);
            closeLabel.setText(R.string.str_story_request_completed);
        } else if (approvalObj.getStatus().equalsIgnoreCase("expired")) {

            statusIcon
                    .setBackgroundResource(R.drawable.gray_circle1);
            statusIcon.setText(R.string.far_fa_times);
            completedDateText.setTextColor(ContextCompat.getColor(
                    this.activityRef.get(), R.color.grey));
            completedDateText.setText(TimeUtility.formatDate(Long
                    .parseLong(endDate)));
            closeLabel = (TextView) this
                    .findViewById(R.id.requestCloseLabel);
            closeLabel.setText(R.string.str_request_expired);
        } else if (approvalObj.getActionType().equalsIgnoreCase("COURSE_CERTIFICATE_MESSAGE")
                || approvalObj.getActionType().equalsIgnoreCase("LMS_PRIVATE_MESSAGE")) {
            findViewById(R.id.award_table_layout).setVisibility(View.GONE);
            findViewById(R.id.iconLayout).setVisibility(View.GONE);
            findViewById(R.id.statusLayout).setVisibility(View.GONE);
            // For LMS private messages the feed body is bound with an empty first argument, and
            // the greeting is hidden in favour of that body.
            if (approvalObj.getActionType().equalsIgnoreCase("LMS_PRIVATE_MESSAGE")) {
                bindFeedContent("", this.feed.postType);
                findViewById(R.id.greetingMsg).setVisibility(View.GONE);
            }

            this.feed.showActions = this.feed.canShowActions;
        } else {

            statusIcon.setBackgroundResource(R.drawable.red_circle);
            statusIcon.setText(R.string.far_fa_times);
            completedDateText.setTextColor(ContextCompat.getColor(
                    this.activityRef.get(), R.color.red));
            completedDateText.setText(TimeUtility.formatDate(Long
                    .parseLong(endDate)));
            closeLabel = (TextView) this
                    .findViewById(R.id.requestCloseLabel);
            closeLabel.setText(R.string.str_request_declined);
        }
        TextView startDateText = (TextView) this.findViewById(R.id.approvalStartDate);
        // The start date is always parsed, so feed.createdAt must hold digits here, in seconds or
        // milliseconds.
        startDateText.setText(TimeUtility.formatDate(Long.parseLong(startDate)));
        // Story collection requests reuse the award card but hide every award row. They also
        // return early, so none of the award fields below are filled.
        if (approvalObj.getActionType().equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {

            hasPendingUpdate = true;

            TextView btnText = (TextView) findViewById(R.id.approvalBtnTxt);
            btnText.setText(R.string.str_share_your_story);
            // The button tags carry the approval type, so the shared click handler can tell which
            // kind of request was tapped.
            findViewById(R.id.approvalBtn).setTag(
                    "STORY_COLLECTION_REQUEST");
            findViewById(R.id.declineBtn).setTag(
                    "STORY_COLLECTION_REQUEST");
            ((TextView) findViewById(R.id.toAward))
                    .setMovementMethod(SafeLinkMovementMethod.getInstance());
            findViewById(R.id.award_table_layout).setVisibility(View.GONE);
            findViewById(R.id.awardPointsLayout).setVisibility(View.GONE);
            findViewById(R.id.coreValueLayoutCell).setVisibility(View.GONE);
            findViewById(R.id.awardMessageLayout).setVisibility(View.GONE);
            bindMentionText(((TextView) findViewById(R.id.toAward)),
                    approvalObj);
            // Hides the normal feed actions for story requests.
            this.feed.showActions = false;

            return;
        } else if (approvalObj.getActionType().equalsIgnoreCase("NOTE_APPROVAL")) {

            ((TextView) this.findViewById(R.id.toAward)).setMovementMethod(SafeLinkMovementMethod
                    .getInstance());
            ((TextView) this.findViewById(R.id.toAward)).setHighlightColor(0x00000000);

            // Note approvals reuse the award card. The category row shows the note permission and
            // the name row shows the link-sharing state.
            RoundedCornersBackgroundSpan.Builder builder = new RoundedCornersBackgroundSpan.Builder(activityRef.get());
            builder.setCornersRadius(2.0f);
            builder.setTextPadding(0.0f);
            builder.setPartsSpacing(0);
            SpannableString ss2 = new SpannableString(approvalObj.getNote_title());
            // Tapping the note title opens the note screen. The span is exclusive at both ends, so
            // it does not grow when text is typed at its edges.
            ss2.setSpan(new ColorLinkSpan(activityRef.get().getResources().getColor(R.color.theme_selector)) {
                @Override
                public void onSpanClick(View widget) {
                    super.onSpanClick(widget);
                    Intent noteIntent = new Intent(FeedDetailsView.this.activityRef.get(), NotesDetailsViewKt.class);
                    noteIntent.putExtra("noteId", approvalObj.getNote_id());
                    noteIntent.putExtra("FROM_LINK", true);
                    isActivityPerformed = true;
                    startActivity(noteIntent);
                }
            }, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.addTextPart(ss2, activityRef.get().getResources().getColor(R.color.transparentColor));

            // The text is replaced only when the builder produced something, for example a
            // non-empty note title.
            if (builder.build().length() != 0) {
                ((TextView) this.findViewById(R.id.toAward)).setText(builder.build());
            }
            ((TextView) this.findViewById(R.id.toTitle)).setText(getString(R.string.note));

            findViewById(R.id.approvalBtn).setTag("NOTE_APPROVAL");

            findViewById(R.id.declineBtn).setTag("NOTE_APPROVAL");

            TextView coreValuesLbl = (TextView) findViewById(R.id.awardCat);
            coreValuesLbl.setText(approvalObj.getCurrentPermission());
            TextView valuesTitle = (TextView) findViewById(R.id.awardCatTitle);
            valuesTitle.setText(getString(R.string.current_permission));
            TextView linkTitle = (TextView) findViewById(R.id.awardNameTitle);
            linkTitle.setText(getString(R.string.str_link_sharing));
            TextView linkValue = (TextView) findViewById(R.id.awardName);
            linkValue.setText(approvalObj.isLinkShare() ? Utility.capitalizeFirst(getString(R.string.str_on)) : getString(R.string.str_off));

            (findViewById(R.id.awardPointsLayout)).setVisibility(View.GONE);
            (findViewById(R.id.coreValueLayoutCell)).setVisibility(View.GONE);
            (findViewById(R.id.awardMessageLayout)).setVisibility(View.GONE);

        } else {

            // Plain award approvals tag both buttons with the number 525 instead of a type string.
            findViewById(R.id.approvalBtn).setTag(Integer
                    .valueOf(525));
            findViewById(R.id.declineBtn).setTag(Integer
                    .valueOf(525));
            ((TextView) findViewById(R.id.awardCat))
                    .setText(approvalObj.getCategoryName());
            ((TextView) findViewById(R.id.awardName))
                    .setText(approvalObj.getRecognitionName());
            ((TextView) findViewById(R.id.awardPoints))
                    .setText(approvalObj.getTotalRewardPoints());
            ((TextView) findViewById(R.id.awardMessage))
                    .setText(approvalObj.getMessage());
            ((TextView) findViewById(R.id.core_value_tab))
                    .setText(ConfigurationCache.coreValueLabel);
            bindMentionText(((TextView) findViewById(R.id.toAward)),
                    approvalObj);
            FlowLayout layout = (FlowLayout) findViewById(R.id.core_values_approve_cell);
            // With no core values the whole core-value cell is hidden, not just the flow layout.
            if (!approvalObj.getCoreValues().isEmpty()) {
                layout.setVisibility(View.VISIBLE);
                UiUtility.showCoreValues((ArrayList) approvalObj.getCoreValues(), layout, true,
                        false, null);
            } else {
                (findViewById(R.id.coreValueLayoutCell)).setVisibility(View.GONE);
            }
        }
    }


    // Does nothing until rootView is set. A private feed without attachment access hides the list
    // whatever its size.
    private void showAttachments() {
        if (this.rootView != null) {
            LinearLayout layout = rootView.findViewById(R.id.attachments_layout);

            if (this.feed.isPrivate) {
                if (!this.feed.hasAttachmentAccess) {
                    layout.setVisibility(View.GONE);
                    return;
                }
            }

            if (this.feed.attachments.size() <= 0) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                Utility.addAttachmentViews(layout, this.feed,
                        this.activityRef.get(), mHandler, this.feed.id, null);
            }
        }
    }


    // Expects feed to be a PollFeedData. An empty subject hides the subject row.
    private void showDmSubject() {
        String str = ((DirectMessage) this.feed).dmSubject;
        if (!str.isEmpty()) {
            findViewById(R.id.dm_subject_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.dm_subject)).setText(getString(R.string.str_subject) + ":");
            ((TextView) findViewById(R.id.dm_subject_txt)).setText(((DirectMessage) this.feed).dmSubject);
            // The mask 15 is Linkify.ALL: web, email, phone and map links.
            Linkify.addLinks((TextView) findViewById(R.id.dm_subject_txt), Linkify.ALL);
        } else {
            findViewById(R.id.dm_subject_layout).setVisibility(View.GONE);
        }
    }


    // Binds the feed or sends the user elsewhere. It returns false only when the feed is missing
    // or a reader/page screen was opened. Categories 3, 12 and 13 finish but still run the checks
    // after the branch and return true.
    private boolean setFeedDetailsData() {
        Log.d(logTag, "setFeedDetailsData() - " + this.feed);
        // The view is recorded even when feed is null, and before that is checked.
        if (!this.isLoading) {
            this.recordFeedView();
        }
        if (this.feed == null) {
            MAToast.makeText(this.activityRef.get(),
                    this.getString(R.string.feed_details_unavailable), Toast.LENGTH_SHORT);
            this.isActivityPerformed = true;
            this.finish();
            return false;
        } else if (this.feed.intCategory == 3) {
            // Without idea access, the feed link is opened instead of the idea screen.
            if (!this.ideaAccessible) {
                this.openFeedLink();
            } else {
                Intent localObject21 = new Intent(this.activityRef.get(), IdeaDetailView.class);
                localObject21.putExtra("id", this.feed.id);
                this.isActivityPerformed = true;
                this.startActivity(localObject21);
            }
            this.finish();
        } else if (this.feed.intCategory == 13) {
            if (!this.ideaAccessible) {
                this.openFeedLink();
            } else {
                // When url is null, the campaign id comes from link. The id is the last path
                // segment, so ".../campaign/42" gives "42".
                String campaignLink = this.feed.url;
                if (campaignLink == null) {
                    campaignLink = this.feed.mLink;
                }
                Intent campaignIntent = new Intent(this.activityRef.get(), IdeaCampaignDetailActivity.class);
                campaignIntent.putExtra("id", campaignLink.substring(campaignLink.lastIndexOf("/") + 1));
                this.isActivityPerformed = true;
                this.startActivity(campaignIntent);
            }
            this.finish();
        } else {
            if (this.feed.intCategory != -1) {
                // Categories 11, 8, 9 and 15 open outside this screen. 15 goes to the page screen
                // and the others go to the reader post screen.
                if ((this.feed.intCategory == 11) || (this.feed.intCategory == 8) || (this.feed.intCategory == 15) || (this.feed.intCategory == 9)) {
                    Intent postIntent = new Intent(this.activityRef.get(),this.feed.intCategory == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class);
                    String postUrl = null;
                    if ((this.feed.url != null) && (this.feed.url.length() > 0) && (this.feed.url.contains("https://"))) {
                        postUrl = this.feed.url;
                    } else {
                        postUrl = "https://" + this.feed.url;
                    }
                    if (this.feed.url == null) {
                        postUrl = this.feed.mLink;
                    }
                    postIntent.putExtra("url", postUrl);
                    postIntent.putExtra("feed_id", this.feed.id);
                    postIntent.putExtra("id", postUrl.substring(postUrl.lastIndexOf("/") + 1));
                    postIntent.putExtra("isTemp", true);
                    postIntent.putExtra("post_type", this.feed.postType);
                    if(this.feed.title == null)
                        postIntent.putExtra("headertitle", "");
                    else
                        postIntent.putExtra("headertitle", this.feed.title);
                    postIntent.putExtra("showHeaderBar", true);
                    this.isActivityPerformed = true;
                    // This activity is finished before the new screen is started.
                    // FLAG_ACTIVITY_NEW_TASK is set on the intent.
                    finish();
                    postIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(postIntent);
                    return false;
                }
            }
            // Events open in the React screen with the event id and organizer name.
            if (this.feed.intCategory != -1 && this.feed.intCategory == 12) {
                Intent eventIntent = new Intent(this.activityRef.get(), RoosterReactActivity.class);
                eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                eventIntent.putExtra("eventID", this.feed.feedEventID);
                eventIntent.putExtra("screenType", "showeventdetails");
                eventIntent.putExtra("OrganizerName", this.feed.organizerName);
                this.isActivityPerformed = true;
                startActivity(eventIntent);
                finish();
            } else {
                // The action is applied once. After that, actionApplied blocks a repeat on reload.
                if ((this.feed.intCategory == 4) || (this.feed.requiresAction)) {
                    if (!this.feed.actionApplied) {
                        applyFeedAction(this.feed, "ALL");
                    }
                }
                updateToolbar();
                if (rootView == null) {
                    rootView = findViewById(R.id.details_item_layout);
                }

                hideJoinHuddleLayout();
                updateGuestTeamInfo();
                if (!this.isConversation) {
                    if ((this.feed != null) && (this.feed.commentCount == this.feed.comments.size())) {
                        this.selectedIndex = 0;
                    }
                } else {
                    this.selectedIndex = -1;
                }
                String str = this.feed.postType;
                // A null postType or "O" gets no comment list, so commentsRecycler can stay null.
                if ((str != null) && (!str.equalsIgnoreCase("O"))) {

                    // The recycler and its layout manager are set up only once. The adapter is
                    // rebuilt on every call, so it picks up the current canReply and canHide.
                    if (this.commentsRecycler == null) {
                        this.commentsRecycler = ((EmptyRecyclerView) findViewById(R.id.comments_recycler_id));
                        this.commentsRecycler.setVisibility(View.VISIBLE);
                        this.commentsRecycler.setNestedScrollingEnabled(false);
                        LinearLayoutManager smoothScrollLinearLayout = new LinearLayoutManager(
                                FeedDetailsView.this);
                        smoothScrollLinearLayout.setItemPrefetchEnabled(true);
                        this.commentsRecycler.setLayoutManager(smoothScrollLinearLayout);
                        smoothScrollLinearLayout.setMeasurementCacheEnabled(true);
                        commentsRecycler.setPlayerSelector(PlayerSelector.DEFAULT);
                    }
                    commentAdapter = new CommentListExpandableRecyclerAdapter(this.activityRef.get(),this.activityRef.get(),this.activityRef.get(), R.layout.feed_comment_item, this.commentList, this.mHandler, this.isCommentOptionEnabled(),this.activityRef.get());
                    updateCommentVisibility();
                    commentAdapter.setFeedId(this.feed.id);
                    commentAdapter.setCanComment(this.canReply);
                    commentAdapter.setCanHide(this.canHide);
                    commentsRecycler.setAdapter(commentAdapter);
                    this.commentsRecycler.setPlayerSelector(PlayerSelector.DEFAULT);
                    this.commentsRecycler.setCacheManager(commentAdapter);

                    // Keeps the parent of the nested scroll view from taking touch events, so the
                    // inner scroll gets the gestures.
                    findViewById(R.id.nestedScroll)
                            .getParent()
                            .requestDisallowInterceptTouchEvent(true);


                }

                // commit writes synchronously, so the "in_details_view" flag is stored before the
                // method goes on.
                SharedPreferences.Editor localObject3 = PulsePreferencesUtility.INSTANCE.get(this.activityRef.get()).edit();
                localObject3.putBoolean("in_details_view", true);
                localObject3.commit();

                this.scrollToTop();

                updateToUsers();
                if (this.isConversation) {
                    showDmSubject();
                }
                // Runs only until hasLoaded is set, so a reload does not post the message again.
                if (!this.hasLoaded) {
                    hideBookmarkIcon(this.feed);
                    Message localObject6 = mHandler.obtainMessage(2, -135, 2);
                    mHandler.sendMessage(localObject6);
                }

                findViewById(R.id.feed_details_swipeRefreshLayout).setVisibility(View.VISIBLE);
                // Pull-to-refresh is turned off for conversations the user can reply to.
                if(this.canReply && this.isConversation){
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        }
        // This runs after every branch above that does not return, including the ones that
        // finished the activity.
        if (isPollFeed()) {
            showApprovalLayout();

            // Depends on commentsRecycler having been created above.
            this.commentsRecycler.setVisibility(View.VISIBLE);

        }
        if ((this.feed != null) && (this.feed.isHashTag)) {
            this.updateHashtags();
        }
        return true;
    }


    private boolean marginApplied;


    private void loadFeed() {
        // A notification always refetches from the server; otherwise a locally loaded feed takes
        // the push-intent path, and only polls, links or a feed not loaded locally may trigger a
        // fetch.
        if (!fromNotification) {
            locale = SettingPreferencesUtility.INSTANCE.get(activityRef.get()).getString("user_locale", getString(R.string.default_lang));
            // Every English variant collapses to one code, e.g. "en_GB" becomes "en"; other
            // locales pass through unchanged.
            if(locale.startsWith("en")){
                locale = "en";
            }

            if (loadFeedFromId(feedId)) {

                if (fromLink) {
                    // Removing the extra means anything reading getIntent() afterwards no longer
                    // sees FROM_LINK.
                    getIntent().removeExtra("FROM_LINK");
                    handlePushIntent();
                    // This return skips setupCommentBox: for a linked feed not held yet,
                    // populateFeed sets the comment box up once the fetched feed is shown.
                    return;
                } else {
                    handlePushIntent();
                }
            } else {
                if (feed instanceof DirectMessage) {
                    isConversation = true;

                    // The && parts bind first, so a fetch starts when (needsFetch with no
                    // requestInfo) or (isPollFeed() and requestInfo status is "request"); any
                    // other poll goes straight to setFeedDetailsData.
                    if ((((DirectMessage)feed).needsFetch && ((DirectMessage)feed).requestInfo == null) ||
                            isPollFeed() && ((DirectMessage)feed).requestInfo.getStatus().equals("request")) {
                        // The spinner replaces the list until the response arrives, and isLoading
                        // is set before the request goes out.
                        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                        findViewById(R.id.feed_details_swipeRefreshLayout).setVisibility(View.GONE);
                        isLoading = true;
                        RequestUtility.sendGetFeedDetailsRequest(activityRef.get(), activityRef.get(), feedId, false);
                    }
                    else {
                        setFeedDetailsData();
                    }

                }else {
                    if (fromLink || fromNotification) {
                        isLoading = true;
                        RequestUtility.sendGetFeedDetailsRequest(activityRef.get(), activityRef.get(), feedId, false);
                    } else {
                        setFeedDetailsData();
                    }
                }

            }
        } else {

            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            findViewById(R.id.feed_details_swipeRefreshLayout).setVisibility(View.GONE);

            // The extra is removed from the intent, so later reads of getIntent() no longer see
            // FROM_LINK's counterpart FROM_NOTIFICATION.
            getIntent().removeExtra("FROM_NOTIFICATION");

            // eventID wins over noteID when both are present; with neither, no message is posted
            // and only the fetch below runs.
            if (extras != null && extras.getString("eventID") != null) {
                mHandler.sendMessage(mHandler.obtainMessage(2, -137, -137, extras != null ? extras.getString("eventID") : ""));
            } else if (extras != null && extras.getString("noteID") != null) {
                mHandler.sendMessage(mHandler.obtainMessage(2, -137, -215, extras != null ? extras.getString("noteID") : ""));
            }

            isLoading = true;
            RequestUtility.sendGetFeedDetailsRequest(activityRef.get(), activityRef.get(), feedId, false);
        }
        setupCommentBox();
    }


    private void hideLockIcon() {
        ImageView lock = rootView.findViewById(R.id.lock_img);
        lock.setVisibility(View.GONE);
    }


    // A Spannable is changed in place; a Spanned that is not Spannable is copied and the copy
    // returned, so callers must use the return value. Plain text comes back unchanged.
    private CharSequence stripSuggestionSpans(CharSequence text) {
        if (text instanceof Spanned) {
            Spannable spannableString;
            if (text instanceof Spannable) {
                spannableString = (Spannable) text;
            } else {
                spannableString = new SpannableString(text);
                text = spannableString;
            }

            final SuggestionSpan[] spans = spannableString.getSpans(0, text.length(), SuggestionSpan.class);
            for (SuggestionSpan span : spans) {
                spannableString.removeSpan(span);
            }
        }
        return text;
    }




    // The first badge shown in a bind gets a zero margin; every later one gets -20 px on the left
    // so badges overlap. bindReactions resets marginApplied. A count of zero or less hides the
    // badge.
    private void showBadge(int count, View badgeView) {
        if (count > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) badgeView.getLayoutParams();
            if (!marginApplied) {
                layoutParams.setMargins(0, 0, 0, 0);
                marginApplied = true;
            } else {
                layoutParams.setMargins(-20, 0, 0, 0);
            }

            badgeView.setVisibility(View.VISIBLE);
            badgeView.setOnClickListener(activityRef.get());
            badgeView.setLayoutParams(layoutParams);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }




    // The view tag must hold "type" ("do" or "undo", any case) and either "feed" or "comment"; a
    // null feed means the action targets the comment. The popup is dismissed before the request is
    // made.
    private void applyAction(View v, String id){
        HashMap map = (HashMap<String,Object>) v.getTag();
        Feed feed = (Feed) map.get("feed");
        String type = (String) map.get("type");
        Comment comment = (Comment) map.get("comment");
        popupWindow.dismiss();
        if(type.equalsIgnoreCase("do")){
            if(feed != null){
                applyFeedAction(feed,id);
            }else{
                RequestUtility.sendReactionCommentRequest(comment,activityRef.get(),id);
            }
        }else if(type.equalsIgnoreCase("undo")){
            if(feed != null){
                applyFeedAction(feed,id);
            }else{
                RequestUtility.sendUndoReactionCommentRequest(comment,activityRef.get(),id);
            }
        }
        // A feed action updates the status area, while a comment action stops video playback
        // before refreshing the adapter.
        if(feed != null){
            applyStatusVisibility(feed.feedType);
        }else{
            if(commentAdapter != null){
                stopVideoPlayer();
                commentAdapter.notifyDataSetChanged();
            }
        }
    }


    // Nested scrolling is off so the options list scrolls with its enclosing view instead of on
    // its own.
    private void setupOptionsList(View v, ArrayList<PieEntry> actions) {
        RecyclerView recyclerView = v.findViewById(R.id.optionsRecycler);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activityRef.get()));
        PollOptionsAdapter adapter = new PollOptionsAdapter(activityRef.get(), actions, activityRef.get());
        recyclerView.setAdapter(adapter);
    }


    // The view tag holds the feed id; "QZ" opens the quiz and every other type opens the survey.
    // Request code 4000 comes back through onActivityResult.
    private void openQuiz(View v, boolean showResult, String quizType) {
        String feedId = (String) v.getTag();
        Intent intent;

        if (quizType.equals("QZ")) {
            intent = new Intent(activityRef.get(), QuizActivity.class);
        } else {
            intent = new Intent(activityRef.get(), SurveyActivity.class);
        }
        intent.putExtra("quizFeedID", feedId);
        intent.putExtra("showResults", showResult);
        isActivityPerformed = true;
        startActivityForResult(intent, 4000);
    }



    // Type codes are matched case-sensitively; unknown codes hide the icon. "E" shows the award
    // icon only while hasMore is false, otherwise it also hides. "P" and "G" share the post icon.
    private void setGiftIcon(ImageView iv, String feedType) {

        iv.setVisibility(View.VISIBLE);
        int res;

        if (feedType.equals("B")) {
            res = R.drawable.gifts;
        } else if (feedType.equals("K")) {
            res = R.drawable.poke;
        } else if (feedType.equals("I")) {
            res = R.drawable.idea;
        } else if (feedType.equals("E") && !hasMore) {
            res = R.drawable.award;
        } else if (feedType.equals("O")) {
            res = R.drawable.poll;
        } else if (feedType.equals("T")) {
            res = R.drawable.task;
        } else if (feedType.equals("P")) {
            res = R.drawable.post;
        } else if (feedType.equals("Q")) {
            res = R.drawable.question;
        } else if (feedType.equals("G")) {
            res = R.drawable.post;
        } else if (feedType.equals("M")) {
            res = R.drawable.release;
        } else if (feedType.equals("W")) {
            res = R.drawable.wiki;
        } else if (feedType.equals("V")) {
            res = R.drawable.event;
        } else if (feedType.equals("S")) {
            res = R.drawable.idea_camp;
        } else if (feedType.equals("TR")) {
            res = R.drawable.tracker;
        } else if (feedType.equals("C")) {
            res = R.drawable.page_feed_icon;
        } else {
            iv.setVisibility(View.GONE);
            return;
        }

        iv.setImageResource(res);
    }


    private TextWatcher commentWatcher;

    // The composer is hidden for poll feeds ("O") and for conversations that allow replies or have
    // comments disabled. The send button starts disabled.
    private void setupComposer(LinearLayout commentAddLayout) {
        ImageView composerIcon;
        actionButton = commentAddLayout.findViewById(R.id.send_comment);
        actionButton.setEnabled(false);
        // Returning false lets the text field still handle the touch; performClick on ACTION_DOWN
        // keeps click handling consistent for the touch listener.
        commentInput.setOnTouchListener((v, event) -> {
            showKeyboard();
            if( event.getAction() == MotionEvent.ACTION_DOWN){
                v.performClick();
            }
            return false;
        });

        composerIcon = commentAddLayout.findViewById(R.id.compose_icon);

        if( isPoll() ||
                (isConversation && (canReply || feed.isCommentDisabled))) {
            commentAddLayout.setVisibility(View.GONE);
        }
        else {
            commentAddLayout.setVisibility(View.VISIBLE);

            // Question feeds ("Q") use the response hint and the post-as label.
            if( feed.feedType != null && feed.feedType.equalsIgnoreCase("Q")) {
                commentInput.setHint(R.string.str_write_response);
                actionButton.setText(R.string.str_post_as);
            }
            else if (isConversation && (feed.feedType != null && (feed.feedType.isEmpty() ||  (!feed.feedType.equalsIgnoreCase("GM")
                    && !feed.feedType.equalsIgnoreCase("B") && !feed.feedType.equalsIgnoreCase("K") && !feed.feedType.equalsIgnoreCase("E"))))) {
                    commentInput.setHint(R.string.str_reply_to_all);
                    actionButton.setText(R.string.reply);
            }
            composerIcon.setOnClickListener(activityRef.get());


            // The button is enabled, with its listener attached, only while the trimmed text is
            // non-empty, so whitespace alone can never be sent; both callbacks apply the same
            // rule.
            if (commentWatcher != null)
                commentInput.removeTextChangedListener(commentWatcher);
            commentWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (FeedDetailsView.this.commentInput.getText().toString().trim().length() == 0) {
                        actionButton.setEnabled(false);
                        actionButton.setOnClickListener(null);
                    } else {
                        actionButton.setEnabled(true);
                        actionButton.setOnClickListener(activityRef.get());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (FeedDetailsView.this.commentInput.getText().toString().trim().length() == 0) {
                        actionButton.setEnabled(false);
                        actionButton.setOnClickListener(null);
                    } else {
                        actionButton.setEnabled(true);
                        actionButton.setOnClickListener(activityRef.get());
                    }
                }
            };
            commentInput.addTextChangedListener(commentWatcher);
        }
    }


    // Chip padding is 4 without projects and 2 with them.
    private void bindMentionText(TextView headline, FeedActions mentionModel) {
        headline.setMovementMethod(SafeLinkMovementMethod.getInstance());
        headline.setHighlightColor(Color.TRANSPARENT);
        RoundedCornersBackgroundSpan.Builder ssb = new RoundedCornersBackgroundSpan.Builder(activityRef.get());

        ssb.setCornersRadius(2.0f);
        ssb.setStrokeWidth(0.0f);
        ssb.setStrokeColor(Color.TRANSPARENT);
        ssb.setTextPadding(mentionModel.getTeam().isEmpty() ? 4.0f : 2.0f);
        if (mentionModel.getTeam().isEmpty()) {

            bindMentionSpans(mentionModel,ssb);
        } else {
            // Project links first, then the mentioned members in parentheses
            for(final String spanSelectable : (Set<String>) (Set<?>) mentionModel.getTeam().keySet()){

                SpannableString spanString = new SpannableString(spanSelectable);

                // Each project name opens its project, looked up by name in the projects map when
                // tapped.
                spanString.setSpan(new ColorLinkSpan(activityRef.get().getResources().getColor(R.color.theme_selector)) {
                    @Override
                    public void onSpanClick(View v) {
                        super.onSpanClick(v);
                        Intent intent = new Intent(activityRef.get(), ProjectDetailsView.class);
                        intent.putExtra("projectId", (String) mentionModel.getTeam().get(spanSelectable));
                        intent.putExtra("FROM_LINK",true);
                        isActivityPerformed = true;
                        startActivity(intent);
                    }
                }, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                ssb.addTextPart(spanString, activityRef.get().getResources().getColor(R.color.transparentColor));
            }

            if(!mentionModel.getColleagues().isEmpty()) {
                ssb.addTextPart("( ");
                bindMentionSpans(mentionModel, ssb);
                ssb.addTextPart(" ) ");
            }
        }

        // With nothing appended the headline keeps its existing text.
        if(ssb.build().length() != 0)
            headline.setText(ssb.build());
    }


    private void setLinkText(TextView tv, String str) {
        tv.setText(UiUtility.getLinkifiedText(str));
        tv.setLinksClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }



    // Only the first URL is used; an empty list or an empty first entry hides the container.
    private void bindImageView(SimpleDraweeView imgView, View aspectView, ArrayList<String> list) {
        if (list.isEmpty() || list.get(0).isEmpty()) {
            aspectView.setVisibility(View.GONE);
        }
        else{
            aspectView.setVisibility(View.VISIBLE);
            GenericDraweeHierarchy hierarchy = imgView.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.placeholder_5);
            // Resizing runs on both the intermediate and the final image, so the view follows the
            // real image size as soon as any frame arrives.
            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    resizeGif(imgView, imageInfo);
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    Log.i("DraweeUpdate", "Image is fully loaded!");
                    resizeGif(imgView, imageInfo);
                }
            };
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequest.fromUri(list.get(0)))
                    .setOldController(imgView.getController())
                    .setAutoPlayAnimations(true)
                    .setTapToRetryEnabled(true)
                    .setControllerListener(controllerListener)
                    .build();
            if (controller != null) {
                imgView.setController(controller);
            }

            imgView.setOnClickListener((view1) -> Utility.openImage(activityRef.get(), list.get(0)));
        }
    }


    // A default image or a null URL loads Uri.EMPTY, so only the fallback avatar shows; spaces in
    // the URL are encoded as %20 before parsing.
    private void bindAvatar(SimpleDraweeView imgView, EngageUser item) {

        // Rounding params are only adjusted when image style is 2 and the hierarchy already has
        // them.
        if(Utility.getImageStyle(activityRef.get()) == 2){
            RoundingParams d = imgView.getHierarchy().getRoundingParams();
            if( d != null) {
                d.setRoundAsCircle(true);
                imgView.getHierarchy().setRoundingParams(d);
            }
        }
        imgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activityRef.get(), item));

        Uri uri;
        if (!item.hasDefaultPhoto && item.imageUrl != null){
            uri = Uri.parse(item.imageUrl.replaceAll(" ", "%20"));
        }else{
            uri = Uri.EMPTY;
        }

        imgView.setImageURI(uri);
    }


    // The aspect ratio is width / height, e.g. 400 x 200 gives 2.0; the height then wraps, and
    // gif_layout takes the image view's current height.
    private void resizeGif(SimpleDraweeView mImage, ImageInfo imageInfo) {

        if(imageInfo != null) {
            float h = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();
            mImage.setAspectRatio(h);
            mImage.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            rootView.findViewById(R.id.gif_layout).getLayoutParams().height = mImage.getHeight();
        }
    }


    // Any Throwable, including a failed parse, falls back to the placeholder with an empty URI; a
    // null link does the same.
    private void loadImage(SimpleDraweeView imgView, String link, int imgName) {
        try {
            if(link != null) {
                link = link.replaceAll(" ", "%20");

                imgView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(activityRef.get(), imgName));

                imgView.setImageURI(Uri.parse(link));
            }else {
                imgView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(activityRef.get(), imgName));
                imgView.setImageURI(Uri.EMPTY);
            }

        } catch (Throwable th) {
            imgView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(activityRef.get(), imgName));
            imgView.setImageURI(Uri.EMPTY);
        }
    }


    // At most one comment is best answer: the first one found is cleared and passed as
    // "currentanswer" only when it exists, and the newly accepted one is moved to index 0 after
    // sorting.
    private void confirmAcceptAnswer( Comment comment){
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.str_confirm));
        builder.setMessage(getString(R.string.accept_ans_msg));
        builder.setNegativeButton(getString(R.string.cancel_txt),
                (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(getString(R.string.str_accept),
                (dialog, which) ->
                {
                    Comment oldCmnt = null;
                    dialog.dismiss();
                    int size = feed.comments.size();
                    for(int i = 0 ; i < size ; i++){
                        if(((Comment) feed.comments.get(i)).isAcceptedAnswer) {
                            oldCmnt = (Comment) feed.comments.get(i);
                            oldCmnt.isAcceptedAnswer = false;
                            break;
                        }
                    }
                    HashMap<String,Object> objectHashMap = new HashMap<>();
                    objectHashMap.put("newanswer",comment);
                    objectHashMap.put("feed",feed);
                    if(oldCmnt != null){
                        objectHashMap.put("currentanswer",oldCmnt);
                    }
                    // The flag is set before the request and the local reorder, so the list shown
                    // below already reflects the new answer.
                    comment.isAcceptedAnswer = true;
                    RequestUtility.sendAcceptRejectAnswerRequest(activityRef.get(), 321, comment.id, objectHashMap);
                    feed.comments.remove(comment);

                    Cache.sortFeedComments(feed.comments);

                    feed.comments.insertElementAt(comment,0);

                    comment.formattedText = UiUtility.formatComment(comment, comment.message, comment.mentions);

                    showComments(feed.comments);

                    feed.notifyChanged();
                });
        builder.show();
    }


    // The popup toggles: it is dismissed if showing and shown at the anchor otherwise; a null
    // popup does nothing.
    private void showCommentPopup(Comment comment, View anchor){
        popupWindow = UiUtility.showAddaReactionDialog(comment, this, (reaction, emoticon) -> onReactionSelected(reaction, emoticon::getActionMap));
        if(popupWindow != null){
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            else{
                popupWindow.showOnAnchor(anchor, 1, 3, true);
            }
        }
    }


    // With an update pending, the story share opens instead of the comment share.
    private void shareComment(Comment comment, String parentId){
        if(hasPendingUpdate)
            openStoryShare();
        else {
            Intent intent = new Intent(activityRef.get(), ShareScreen.class);
            intent.putExtra("shareValue", 218);
            intent.putExtra("feedId", parentId);
            intent.putExtra("commentId", comment.id);
            // "-1" marks a comment with no parent, so parentCommentId is added only for replies.
            if (!comment.parentID.equalsIgnoreCase("-1")) {
                intent.putExtra("parentCommentId", comment.parentID);
            }
            intent.putExtra("data", comment.message);
            intent.putExtra("isComment", true);
            isActivityPerformed = true;
            startActivity(intent);
        }
    }


    // The static reaction lists are cleared first so the list screen does not show entries from a
    // previous comment.
    private void openReactionList(Comment comment, String commentId, String type){
        Cache.reactionMembers.clear();
        Cache.reactionFilters.clear();
        Intent in = new Intent(activityRef.get(), ListMemberReactionListView.class);
        in.putExtra("feedId", feedId);
        in.putExtra("commentId", commentId);
        in.putExtra("type", type);
        in.putExtra("from", 1);
        // Counts go in the fixed order like, love, laugh, wow, sad, angry, and are passed as
        // strings.
        ArrayList<String> reactionCounts = new ArrayList<>();
        reactionCounts.add(String.valueOf(comment.likeCount));
        reactionCounts.add(String.valueOf(comment.loveCount));
        reactionCounts.add(String.valueOf(comment.laughCount));
        reactionCounts.add(String.valueOf(comment.wowCount));
        reactionCounts.add(String.valueOf(comment.sadCount));
        reactionCounts.add(String.valueOf(comment.angryCount));
        in.putStringArrayListExtra("reactionCount",reactionCounts);
        in.putExtra("inital_reaction_type", type);
        isActivityPerformed = true;
        startActivityForResult(in, 4);
    }


    // Same toggle as the comment popup, with false as the last argument instead of true.
    private void showFeedPopup(Feed feed, View anchor){
        popupWindow = UiUtility.showAddaReactionDialog(feed, this, (reaction, emoticon) -> onReactionSelected(reaction, emoticon::getActionMap));
        if(popupWindow != null){
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            else{
                popupWindow.showOnAnchor(anchor, 1, 3, false);
            }
        }
    }


    private void applyFeedAction(Feed feed, String id){
        RequestUtility.sendLikeFeedRequest(feed,activityRef.get(),id);
    }


    // A comma separates member names, with none after the last: three members give "A,B,C".
    private void bindMentionSpans(final FeedActions mentionModel, RoundedCornersBackgroundSpan.Builder ssb) {

        int count = 0;
        Set<String> keys = (Set<String>) (Set<?>) mentionModel.getColleagues().keySet();
        int key_count = keys.size();

        for (final String spanSelectable : keys) {
            count++;
            SpannableString spanString = new SpannableString(spanSelectable);

            spanString.setSpan(new ColorLinkSpan(activityRef.get().getResources().getColor(R.color.theme_selector)) {
                @Override
                public void onSpanClick(View v) {
                    super.onSpanClick(v);
                    Intent intent;

                    // The signed-in user opens the own profile, others the colleague profile
                    if (((String) mentionModel.getColleagues().get(spanSelectable)).equalsIgnoreCase(Engage.felixId)) {
                        intent = new Intent(activityRef.get(), SelfProfileView.class);
                    } else {
                        intent = new Intent(activityRef.get(), ColleagueProfileView.class);
                    }
                    intent.putExtra("felixId", (String) mentionModel.getColleagues().get(spanSelectable));
                    intent.putExtra("currentTabNumber", 1);
                    intent.putExtra("FROM_LINK", true);
                    isActivityPerformed = true;
                    startActivity(intent);

                }
            }, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.addTextPart(spanString, activityRef.get().getResources().getColor(R.color.transparentColor));
            if (count != key_count) {
                ssb.addTextPart(",");
            }
        }
    }

    // The referenced activity is passed as the context, click listener, chart listener and
    // response listener throughout this class.
    private final WeakReference<FeedDetailsView> mRef = new WeakReference<>(this);

    Bundle fromBundle;

    private boolean isRefreshPending;

    private boolean isEditMode = false;

    private boolean isLoadingMore = false;


    // The two branches differ only in order. Text containing anchor tags is linkified before the
    // HTML is set, and other text is linkified after. Hashtags are enabled only for
    // non-conversation feeds with hashtags on and links allowed.
    void setFormattedText(final String text, TextView lableIdTxt) {
        if (text.contains("<a href=")) {
            Utility.linkify(lableIdTxt, mRef.get(), false,
                    true, !isConversation && hashtagsEnabled && feed.allowLinks);
            lableIdTxt.setText(KUtility.INSTANCE.fromHtml(text));
        } else {
            lableIdTxt.setText(KUtility.INSTANCE.fromHtml(text));
            Utility.linkify(lableIdTxt, mRef.get(), false,
                    true, !isConversation && hashtagsEnabled && feed.allowLinks);
        }
    }


    // Only the close button dismisses this dialog, because it cannot be cancelled. The approval
    // buttons are hidden.
    private void showApprovalResult(String msg, Boolean success) {
        Dialog dialog = new Dialog(mRef.get());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.approve_dialog);
        dialog.findViewById(R.id.approvalBtns).setVisibility(View.GONE);
        dialog.findViewById(R.id.closeBtnLayout).setVisibility(View.VISIBLE);

        MAColleaguesCache.getColleague(feed.fromUserId);

        ((TextView) dialog.findViewById(R.id.message))
                .setText(KUtility.INSTANCE.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT));


        ((TextView) dialog.findViewById(R.id.icon)).setText(R.string.far_fa_exclamation_triangle);

        if (!success) {
            ((TextView) dialog.findViewById(R.id.icon)).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.title)).setText("Success");
        } else {
            ((TextView) dialog.findViewById(R.id.title)).setText(R.string.decline_req_title);
        }
        ((TextView) dialog.findViewById(R.id.icon)).setTextColor(ContextCompat.getColor(mRef.get(),
                R.color.red));

        dialog.findViewById(R.id.btnClose).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }


    // The reply is shown at once. It is inserted with an empty id and the current time in
    // milliseconds, and commentCount and lastComment are updated before the POST is queued. A null
    // feed does nothing and sends no request. The feed parameter shadows the field, but the URL,
    // the post values and the refresh all use this.feed.
    private void postComment(String msg, String feedDTOId, Feed feed) {
        if (feed != null) {
            Comment reply;
            // The server expects the values in this order: DTO id, message, session id, feed id.
            String[] postvalues = {feedDTOId, "" + msg, Engage.sessionId, this.feed.feedId};
            reply = new Comment("", feedDTOId, Engage.myName, "Android", "" + System.currentTimeMillis(), Engage.felixId);
            reply.senderName = getUserName();
            reply.senderName = Utility.formatName(reply.senderName);
            reply.message = msg;
            reply.updatedAt = reply.createdAt;
            // Index 0 keeps the newest comment first in feed.comments.
            feed.comments.insertElementAt(reply, 0);
            feed.commentCount = feed.commentCount + 1;
            feed.lastComment = "" + msg;
            // Each comma separated value is an option index whose vote count goes up by one
            Vector<String> users = Utility.split(msg, ",");
            // Only entries that parse as integers and already have a count in pollOptionsValuesMap are
            // incremented. Unknown indexes are never added. For example, with pollOptionsValuesMap {2=3},
            // the message "2,x,7" makes it {2=4}: "x" is skipped and 7 is ignored.
            for (int k = 0; k < users.size(); k++) {
                int userId;
                try {
                    userId = Integer.parseInt("" + users.get(k));
                } catch (NumberFormatException e) {
                    continue;
                }
                Integer votes = (Integer) feed.pollOptionsValuesMap.get(userId);
                if (votes != null) {
                    feed.pollOptionsValuesMap.put(userId, votes + 1);
                }
            }
            String feedURL = Constants.JSON_GET_URL + "feeds/" + this.feed.feedId + "/comment.json";
            Transaction request = new Transaction(1, "POST", feedURL,
                    Utility.getCookie(), 129, postvalues,
                    Cache.responseHandler, mRef.get(), reply, 1);

            TransactionQManager.getInstance().addRoRToQueue(request);
            // The list and poll status are refreshed right after queueing, without waiting for the
            // server response.
            if (isPoll()) {
                feed.yourVote = msg; // the vote's choices, as a vote comment of the user sets it (Feed.updatePoll)
                reply.optionID = msg; // Vote again lowers these counts back (clearPollVote)
            }
            showComments(this.feed.comments);
            updatePollStatus(isPoll() ? "O" : this.feed.feedType);
        }
    }


    // Only the close-poll label closes the poll, and any other action reopens it. The local poll
    // state is changed immediately, without waiting for the server response.
    private void showConfirmDialog(final String title, String message, final String action) {

        final Dialog dialog = new Dialog(mRef.get());
        dialog.setContentView(R.layout.feed_confirm_dialog);
        ((TextView) dialog.findViewById(R.id.confirm_message)).setText(message);
        dialog.setCancelable(true);
        dialog.setTitle(title);

        // The confirm layout may lack either button, so each listener is attached only when its
        // view exists.
        if (dialog.findViewById(R.id.signout_yes_btn_id) != null) {
            dialog.findViewById(R.id.signout_yes_btn_id)
                    .setOnClickListener(v -> {
                        dialog.dismiss();
                        if (action.equals(getString(R.string.str_close_poll))) {
                            // 333 is sent for closing and 334 for every other action.
                            RequestUtility.sendReopenClosePollRequest(feed.feedId, 333,
                                    (ICacheModifiedListener) mRef.get());
                            // Closing clears pollEndDate, while reopening leaves it unchanged.
                            feed.isPollClosed = true;
                            feed.pollEndDate = null;
                        } else {
                            RequestUtility.sendReopenClosePollRequest(feed.feedId, 334,
                                    (ICacheModifiedListener) mRef.get());
                            feed.isPollClosed = false;
                        }
                        updatePollStatus(feed.feedType);
                    });
        }
        if (dialog.findViewById(R.id.signout_no_btn_id) != null) {
            dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(
                    v -> dialog.dismiss());
        }

        dialog.show();
    }


    // "M" shows status and due date. "S" hides the due date and shows the status only when
    // campaignStatus is non-empty. "I" reuses the due date row for the campaign status and the
    // status row for the campaign name. A null or any other type hides both rows.
    // The feed's status shows in the status row; a milestone keeps its own status and due date.
    private void setupStatus(String status) {
        updateMilestoneStatus(feed.milestoneStatus, feed.milestoneDueDate, feed.feedType, status, "", "");
    }

    private void updateMilestoneStatus(String status, String dueDate, String fTp, String campaignStatus, String campaignName, String campaignID) {

        if (fTp != null && fTp.equals("M")) {
            rootView.findViewById(R.id.milestone_status_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.milestone_due_date_layout).setVisibility(View.VISIBLE);

            TextView statusTxt = rootView.findViewById(R.id.status_txt);
            statusTxt.setText(status);
            statusTxt.setVisibility(View.VISIBLE);

            TextView dueDateTxt = rootView.findViewById(R.id.due_date_txt);
            dueDateTxt.setText(dueDate);
            dueDateTxt.setVisibility(View.VISIBLE);
        } else if (fTp != null && (fTp.equals("I") || fTp.equals("S"))) {
            if(fTp.equals("S")) {
                rootView.findViewById(R.id.milestone_due_date_layout).setVisibility(View.GONE);
                if (campaignStatus != null && !campaignStatus.isEmpty()) {
                    rootView.findViewById(R.id.milestone_status_layout).setVisibility(View.VISIBLE);
                    TextView statusTxt = rootView.findViewById(R.id.status_txt);
                    statusTxt.setText(campaignStatus);
                }
                else {
                    rootView.findViewById(R.id.milestone_status_layout).setVisibility(View.GONE);
                }
            }
            else {
                if (campaignStatus != null && !campaignStatus.isEmpty()) {
                    rootView.findViewById(R.id.milestone_due_date_layout).setVisibility(View.VISIBLE);

                    TextView dueDateLabel = rootView.findViewById(R.id.due_date_label);
                    // The row labels are replaced here, and nothing in this method sets them back
                    // for the other types.
                    dueDateLabel.setText(R.string.str_status);

                    TextView dueDateTxt = rootView.findViewById(R.id.due_date_txt);
                    dueDateTxt.setText(campaignStatus);

                    if (campaignName != null && !campaignName.isEmpty()) {
                        rootView.findViewById(R.id.milestone_status_layout).setVisibility(View.VISIBLE);

                        TextView statusLabel = rootView.findViewById(R.id.status_label);
                        statusLabel.setText(R.string.str_campaign);

                        TextView statusTxt = rootView.findViewById(R.id.status_txt);
                        String text = "<font color='39372'>" + campaignName + "</font>";
                        statusTxt.setText(KUtility.INSTANCE.fromHtml(text));

                        // The status row is clickable only when a campaign id exists, and its tag
                        // carries that id to onClick.
                        if (campaignID != null && !campaignID.isEmpty()) {
                            rootView.findViewById(R.id.milestone_status_layout).setOnClickListener(mRef.get());
                            rootView.findViewById(R.id.milestone_status_layout).setTag(campaignID);
                        }
                    }
                } else {
                    rootView.findViewById(R.id.milestone_due_date_layout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.milestone_status_layout).setVisibility(View.GONE);
                }
            }

        } else {
            rootView.findViewById(R.id.milestone_status_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.milestone_due_date_layout).setVisibility(View.GONE);
        }

    }


    // This is true only for a non-null feed whose category is "GRP" (ignoring case) and that
    // should show the join button.
    private boolean isGroupFeed(Feed feed) {
        if (feed != null && feed.category != null)
            if (feed.category.equalsIgnoreCase("GRP"))
                return shouldShowJoinButton(feed);
        return false;
    }


    private void setupPieChart(ArrayList<String> choices) {
        final PieChart chart = rootView.findViewById(R.id.chart1);

        if (focusChart)
            chart.requestFocus();

        int sum = 0;
        for (Object votes : feed.pollOptionsValuesMap.values()) {
            sum += (Integer) votes;
        }

        // A zero vote total hides the chart and skips the options list, which also keeps the
        // division below from running with a zero sum.
        if (sum != 0) {
            chart.setVisibility(View.VISIBLE);

            chart.setUsePercentValues(true);
            chart.getDescription().setEnabled(false);
            chart.setExtraOffsets(5, 10, 5, 5);

            chart.setDragDecelerationFrictionCoef(0.95f);

            chart.setDrawHoleEnabled(false);
            chart.setTransparentCircleColor(Color.WHITE);
            chart.setTransparentCircleAlpha(110);

            chart.setTransparentCircleRadius(32f);

            chart.setDrawCenterText(true);

            chart.setRotationAngle(270);
            chart.setRotationEnabled(false);
            chart.setHighlightPerTapEnabled(true);

            chart.getLegend().setEnabled(false);

            chart.setEntryLabelColor(Color.WHITE);
            chart.setEntryLabelTextSize(Utils.convertDpToPixel(12f));

            ArrayList<PieEntry> entries = new ArrayList<>();

            for (int i = 0; i < choices.size(); i++) {
                int id = i;

                // With four options and an empty first one, vote counts are keyed from 1
                if (feed.pollOptionsList.size() == 4 && ((String) feed.pollOptionsList.get(0)).isEmpty())
                    id++;
                // A choice with no recorded count is drawn as 0 votes.
                Integer value = (Integer) feed.pollOptionsValuesMap.get(id);
                value = value == null ? 0 : value;
                // This is the share of all votes in pollOptionsValuesMap. For example, counts 1 and 3 give
                // a sum of 4, so the slices are 25% and 75%, and the second label reads "<choice>
                // 3 [75%]".
                float per_val = value * 100f / sum;

                // The entry carries the vote key and the feed id so the chart selection listener
                // can map a tapped slice back to its option.
                PieEntry entry = new PieEntry(per_val, choices.get(i) + " " + value + " [" + Math.round(per_val) + "%]", id, feed.feedId);
                entries.add(entry);
            }
            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.setColors(pieColors, mRef.get());

            dataSet.setSliceSpace(2f);
            dataSet.setSelectionShift(1f);
            chart.invalidate();

            PieData data = new PieData(dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(5f);
            data.setValueTextColor(Color.WHITE);
            chart.setData(data);
            chart.getLegend().setEnabled(false);
            chart.setOnChartValueSelectedListener(mRef.get());
            setupOptionsList(rootView, entries);
        } else {
            chart.setVisibility(View.GONE);
        }
    }


    // The comment list is shown only for feeds whose type is not "O" and only when a response is
    // given. A type "O" feed, or a null response, falls through to the options pie chart instead.
    private void showComments(Vector<Comment> response) {
        try {
            if (!isPoll() && response != null) {
                if (!isConversation) {
                    // The adapter is given this same Vector, so it is cleared and refilled in
                    // place rather than replaced.
                    commentList.clear();
                    commentList.addAll(response);
                } else {
                    populateVisibleFeeds(response);
                    selectedIndex = -1;
                }

                // The recycler is found and configured only once. The adapter is rebuilt on every
                // call, so the closed state from isNotClosed() is captured at that moment.
                if (commentsRecycler == null) {
                    commentsRecycler = findViewById(R.id.comments_recycler_id);
                    commentsRecycler.setVisibility(View.VISIBLE);
                    commentsRecycler.setNestedScrollingEnabled(false);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                    mLayoutManager.setItemPrefetchEnabled(true);
                    commentsRecycler.setLayoutManager(mLayoutManager);
                    mLayoutManager.setMeasurementCacheEnabled(true);
                    commentsRecycler.setPlayerSelector(PlayerSelector.DEFAULT);
                }
                commentAdapter = new CommentListExpandableRecyclerAdapter(mRef.get(), mRef.get(), mRef.get(), R.layout.feed_comment_item, commentList, mHandler, isNotClosed(), mRef.get());
                commentAdapter.setFeedId(feed.feedId);
                commentAdapter.setCanHide(canHide);
                if (!isConversation)
                    updateCommentVisibility();
                else {
                    if (canAddVote()) {
                        updateReactions(true);
                    } else {
                        updateReactions(false);
                    }
                }

                commentsRecycler.setAdapter(commentAdapter);
                commentsRecycler.setCacheManager(commentAdapter);

                View view = findViewById(R.id.nestedScroll);
                // This stops the parent from taking touch events away from the nested scroll area.
                view.getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                ArrayList<String> data;
                if (isPoll()) {
                    findViewById(R.id.optionsRecycler)
                            .setVisibility(View.GONE);
                    // This is the same four-options-with-empty-first rule as the vote keys. The
                    // options are copied before the empty entry is dropped, so feed.pollOptionsList
                    // itself keeps all four.
                    if (feed.pollOptionsList.size() == 4 && ((String) feed.pollOptionsList.get(0)).isEmpty()) {
                        data = new ArrayList<>(feed.pollOptionsList);
                        data.remove(0);
                    } else
                        data = feed.pollOptionsList;
                } else {
                    findViewById(R.id.optionsRecycler)
                            .setVisibility(View.GONE);
                    data = feed.pollOptionsList;
                }
                setupPieChart(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void extractUrls(URLSpan[] urls) {
        if (urls.length > 0) {
            choiceList = new ArrayList<>();
            for (URLSpan span : urls) {
                String url = span.getURL();
                if (!url.contains("http")) {
                    if (url.contains("tel") || url.contains("mailto")) {
                        url = url.substring(url.indexOf(":") + 1);
                    } else
                        continue;
                }
                choiceList.add(url);
            }
        }
    }



    // Load-more is turned off when the comment count row is hidden, or when selectedIndex is a
    // known position below 20. With -1 (no selection), it is enabled. For "NTO" order it appears
    // at the top, otherwise at the bottom.
    private void updateCommentVisibility() {
        if (!isConversation) {
            if (rootView.findViewById(R.id.comment_txt_count).getVisibility() == View.VISIBLE) {
                if (selectedIndex < 20 && selectedIndex != -1) {
                    commentAdapter.setFooter(false);
                    commentAdapter.setHeader(false);
                    return;
                }
            } else {
                commentAdapter.setFooter(false);
                commentAdapter.setHeader(false);
                return;
            }

            if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                commentAdapter.setHeader(true);
            } else {
                commentAdapter.setFooter(true);
            }


        } else {
            if (rootView.findViewById(R.id.comment_txt_count).getVisibility() == View.VISIBLE) {
                // Conversations also turn load-more off when selectedIndex equals commentCount,
                // and they read the order from ConversationConfig instead of Engage.
                if ((selectedIndex < 20 && selectedIndex != -1) || selectedIndex == feed.commentCount) {
                    commentAdapter.setFooter(false);
                    commentAdapter.setHeader(false);
                    return;
                }
            } else {
                commentAdapter.setFooter(false);
                commentAdapter.setHeader(false);
                return;
            }
            if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                commentAdapter.setHeader(true);
            } else {
                commentAdapter.setFooter(true);
            }
        }
    }


    // Only PollFeedData supplies liker lists. For any other feed, the names are null and the text
    // is just the current user's name. At most two names are listed, and the rest are summarised
    // as ", +N". Names are appended after a leading space.
    private String buildLikersText(Feed dumyFeed) {
        ArrayList<String> buddieDotNames = null;
        ArrayList<String> buddieDotId = null;
        ArrayList<EngageUser> likeMembersList = null;
        if (dumyFeed instanceof DirectMessage) {
            buddieDotNames = ((DirectMessage) dumyFeed).likerNames;
            buddieDotId = ((DirectMessage) dumyFeed).likerIds;
            likeMembersList = ((DirectMessage) dumyFeed).likers;
        }

        int missedMembers = 0;
        StringBuilder likeMembers = new StringBuilder(" ");
        try {
            int countNames = 0;
            if (buddieDotNames == null) {
                likeMembers = new StringBuilder(
                        Engage.myName);
            } else {
                // The count comes from the id list, while names are read at the same index, so the
                // id and name lists must stay parallel.
                countNames = buddieDotId.size();
                if (countNames > 0) {
                    if (countNames <= 2) {
                        for (int i = 0; i < countNames; i++) {
                            String memberName = buddieDotNames.get(i);

                            if (memberName == null
                                    || memberName
                                    .equalsIgnoreCase(getString(R.string.unknown))) {
                                EngageUser buddy = MAColleaguesCache.getColleague(buddieDotId.get(i));
                                if (buddy == null) {
                                    missedMembers++;
                                    continue;
                                } else {
                                    memberName = buddy.name;
                                }
                            }
                            likeMembers.append(memberName).append(", ");
                        }
                        if (likeMembers.toString().trim().length() > 0
                                && likeMembers.lastIndexOf(",") > -1)
                            likeMembers = new StringBuilder(likeMembers.substring(0,
                                    likeMembers.lastIndexOf(",")));
                    } else {
                        // With more than two likers, the names are read from likers rather than
                        // likerNames. Both lists are still indexed 0 and 1.
                        for (int i = 0; i < 2; i++) {
                            String name = likeMembersList.get(i).name;
                            if (name == null
                                    || name.equalsIgnoreCase(getString(R.string.unknown))) {
                                EngageUser buddy = MAColleaguesCache.getColleague(buddieDotId.get(i));
                                if (buddy == null) {
                                    missedMembers++;
                                    continue;
                                } else
                                    name = buddy.name;
                            }
                            likeMembers.append(name).append(", ");
                        }
                        if (likeMembers.toString().trim().length() > 0
                                && likeMembers.lastIndexOf(",") > -1)
                            likeMembers = new StringBuilder(likeMembers.substring(0,
                                    likeMembers.lastIndexOf(",")));
                    }
                } else
                    likeMembers = new StringBuilder(Engage.myName);
            }

            if (buddieDotId != null) {
                // A single liker who cannot be resolved is shown as the current user's name.
                if (missedMembers == 1 && buddieDotId.size() == 1) {
                    likeMembers = new StringBuilder(
                            Engage.myName);
                } else if (buddieDotId.size() == 2) {
                    switch (missedMembers) {
                        case 1:
                            likeMembers.append(", +").append(buddieDotId.size() - 1);
                            break;
                        case 2:
                            // When both of two likers are unresolved, the text becomes the user's
                            // full name plus ", +1".
                            likeMembers = new StringBuilder(Engage.myFullName + ", +" + (buddieDotId.size() - 1));
                            break;
                    }
                } else if (buddieDotNames != null && buddieDotNames.size() > 2) {
                    // additionalLikeCount is added to the liker ids beyond the first two. For
                    // example, 5 ids and "3" give ", +6". A non-numeric value throws here and
                    // falls through to the catch below.
                    if (dumyFeed.additionalLikeCount != null && !dumyFeed.additionalLikeCount.isEmpty() && !dumyFeed.additionalLikeCount.equals("0"))
                        likeMembers.append(", +").append((buddieDotId.size() - 2 + Integer.parseInt(dumyFeed.additionalLikeCount)));
                    else {
                        switch (missedMembers) {
                            case 0:
                                likeMembers.append(", +").append((buddieDotId
                                        .size() - 2));
                                break;
                            case 1:
                                likeMembers.append(", +").append((buddieDotId
                                        .size() - 1));
                                break;
                            case 2:
                                likeMembers = new StringBuilder(Engage.myFullName + ", +" + (buddieDotId.size() - 2));
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            likeMembers = new StringBuilder(
                    Engage.myName);
        }
        return likeMembers.toString();
    }


    // The view's tag must be the feed id as a String.
    private void openQuizList(View v, String displayFormat) {
        String feedId = (String) v.getTag();
        Intent intent = new Intent(mRef.get(), QuizPlayerList.class);
        intent.putExtra("feedID", feedId);
        intent.putExtra("category", displayFormat);
        isActivityPerformed = true;
        startActivity(intent);
    }


    // Options are collected in a fixed order, and no dialog is shown when none apply or the
    // comment is null. Downvote is offered in conversations too.
    private void showCommentOptions(Comment comment) {
        if (comment != null) {
            ArrayList<Integer> options = new ArrayList<>();
            if (!comment.hasVoted && !isConversation && comment.voteType == 1 && !comment.votingDisabled)
                options.add(R.string.str_upvote);
            if (comment.likeCount != 0 && !isConversation)
                options.add(comment.voteType == 1 ? R.string.str_view_upvotes : R.string.str_view_like);
            if (!comment.hasVoted && !comment.votingDisabled)
                options.add(R.string.str_downvote);
            if (comment.voteType == 1 && !isConversation && comment.disLikeCount > 0)
                options.add(R.string.str_view_downvote);
            if (feed.fromUserId.equals(Engage.felixId))
                options.add(comment.isAcceptedAnswer ? R.string.str_undo_answer : R.string.str_accept_answer);
            if (comment.fromUserId.equals(Engage.felixId))
                options.add(R.string.str_delete_answer);

            if (!options.isEmpty()) {
                int[] items = new int[options.size()];
                for (int i = 0; i < options.size(); i++) {
                    items[i] = options.get(i);
                }
                optionsDialog = UiUtility.showMuteDialog(items, this, new CommentOptionListener(comment));
                // The title is padded by 20dp on the left, 15dp at the top and bottom, and 0 on
                // the right.
                optionsDialog.findViewById(R.id.title)
                        .setPadding(Utility.dpToPx(20, mRef.get()), Utility.dpToPx(15, mRef.get()), 0,
                                Utility.dpToPx(15, mRef.get()));
                optionsDialog.show();
            }
        }
    }


    private void requestFeedAction(Feed targetFeed, String action) {
        RequestUtility.sendLikeFeedRequest(targetFeed, (ICacheModifiedListener) mRef.get(), action);
    }


    // The shared reaction lists are cleared first, so the list screen does not show members from a
    // previous feed.
    private void openReactionList(String feedId, String type) {
        Cache.reactionMembers.clear();
        Cache.reactionMembersByType.clear();
        Intent intent = new Intent(mRef.get(), ListMemberReactionListView.class);
        intent.putExtra("feedId", feedId);
        intent.putExtra("type", type);
        intent.putExtra("from", 1);
        // The six counts must stay in first-to-sixth order.
        ArrayList<String> reactionCounts = new ArrayList<>();
        reactionCounts.add(String.valueOf(feed.firstReactionCount));
        reactionCounts.add(String.valueOf(feed.secondReactionCount));
        reactionCounts.add(String.valueOf(feed.thirdReactionCount));
        reactionCounts.add(String.valueOf(feed.fourthReactionCount));
        reactionCounts.add(String.valueOf(feed.fifthReactionCount));
        reactionCounts.add(String.valueOf(feed.sixthReactionCount));
        intent.putStringArrayListExtra("reactionCount", reactionCounts);
        intent.putExtra("inital_reaction_type", type);
        isActivityPerformed = true;
        startActivityForResult(intent, 4);
    }

	private FeedListener feedListener;



	private void populateVisibleFeeds(Vector<Comment> feedComList) {
		commentList.clear();
		// Trimming applies only when no comment is selected and the feed has at least two
		// comments; in every other case the whole given list is shown. The check reads
		// feed.comments, not the list passed in.
		if (selectedIndex == -1 && feed.comments.size() >= 2) {
			String commentOrder = Engage.commentsOrder;
			if (isConversation)
				commentOrder = Engage.commentsOrder;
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
			Toolbar myToolbar = findViewById(R.id.headerBar);
			actionBarHelper = new MAToolBar(
					activityRef.get(), myToolbar);
		}

		// The helper is kept across calls, so its actions are cleared first; otherwise each
		// refresh would stack duplicate actions.
		actionBarHelper.removeAllActionViews();

		if (isConversation) {
			// A conversation with reply rights returns here, so it gets no watch control and no
			// more-actions entry.
			if (canReply) {
				actionBarHelper.setActivityName(
						getString(R.string.str_most_recent),
						((AppCompatActivity) activityRef.get()), true);
				return;
			} else {
				actionBarHelper.setActivityName(
						"", ((AppCompatActivity) activityRef
								.get()), true);
				if (feed != null) {
					// In a conversation without reply rights the feed must be a PollFeedData. Any
					// other Feed type throws ClassCastException on this cast.
					if (((DirectMessage) feed).isMute)
						actionBarHelper
								.setTextAwesomeButtonAction(
										R.drawable.ic_mute,
										R.string.far_fa_bell_slash,
										activityRef.get());

					findViewById(R.id.feed_status_outer_layout_pin_it).setVisibility(View.VISIBLE);
					TextAwesome pinHeaderIcon = findViewById(R.id.pin_icon_view);
					// Rotation 0 marks an unwatched feed and 45 a watched one; the button text
					// always matches the rotation.
					if (!feed.isWatched) {
						pinHeaderIcon.setRotation(0);
						TextView pinButton = findViewById(R.id.pin_btn);
						pinButton.setText(getString(R.string.str_watch));
					} else {
						pinHeaderIcon.setRotation(45);
						TextView pinButton = findViewById(R.id.pin_btn);
						pinButton.setText(getString(R.string.str_dm_unwatch_it));
					}
					findViewById(R.id.feed_status_outer_layout_pin_it).setOnClickListener(this);
				}
			}
		} else {
			findViewById(R.id.feed_status_outer_layout_pin_it).setVisibility(View.VISIBLE);
			TextAwesome pinHeaderIcon = findViewById(R.id.pin_icon_view);
			if (feed != null && !feed.isWatched) {
				pinHeaderIcon.setRotation(0);
				TextView pinButton = findViewById(R.id.pin_btn);
				pinButton.setText(getString(R.string.str_watch));
			} else {
				pinHeaderIcon.setRotation(45);
				TextView pinButton = findViewById(R.id.pin_btn);
				pinButton.setText(getString(R.string.str_dm_unwatch_it));
			}
			findViewById(R.id.feed_status_outer_layout_pin_it).setOnClickListener(this);
			actionBarHelper.setActivityName(
					"", ((AppCompatActivity) activityRef
							.get()), true);
		}
		// The more-actions entry goes last so it sits after any mute action.
		actionBarHelper.setTextAwesomeButtonAction(
				R.drawable.more_action, R.string.far_fa_ellipsis_v,
				activityRef.get());
	}


	/**
	 * Sends the mark-read request for the given comment and notifies the
	 * listener about the selected comment.
	 */
	private void markFeedAsRead(Comment feedCom) {
		// The listener gets the id of selectedComment, not of feedCom, so selectedComment must be
		// set whenever a listener is present.
		RequestUtility.markRead(feedCom, (ICacheModifiedListener) activityRef.get());
		if (feedListener != null)
			feedListener.onCommentUpdated(selectedComment.id);
	}


	private void bindFeedContent(final String feedText, String feedType) {
		String content;
		// A null feed type binds nothing at all.
		if (feedType != null) {
			// Type "D" shows feed.message and ignores feedText.
			if (feedType.equals("D")) {

				if (feed.feedMessage != null && feed.feedMessage.trim().length() > 0) {
					rootView.findViewById(R.id.wall_feed_layout).setVisibility(
							View.VISIBLE);
					TextView feedTextView = rootView.findViewById(R.id.feed_txt);
					feedTextView.setVisibility(View.VISIBLE);
					// Hashtag links are enabled only outside conversations, and only when they are
					// on both globally and for this feed.
					Utility.setupLinks(feedTextView, (Context) activityRef.get(), false,
							true, !isConversation && hashtagsEnabled && feed.allowHashtags);
					feedTextView.setText(KUtility.INSTANCE
							.fromHtml(feed.feedMessage));
				} else {
					rootView.findViewById(R.id.wall_feed_layout).setVisibility(View.GONE);
				}
			} else if ((feedText != null
                    && feedText.trim().length() > 0)
					|| feedType.equals("E")
					|| feedType.equals("GR")
					|| feed.contentFormat
							.equalsIgnoreCase("HTML")) {
				TextView feedTextView = rootView.findViewById(R.id.feed_txt);
				final CustomWebView feedWebview = findViewById(R.id.feed_web_view);
				// A transparent web view shows the layout's background.
				feedWebview.setBackgroundColor(Color.TRANSPARENT);
				feedWebview.setActivity(activityRef.get());
				final ProgressBar loadingIndicator = findViewById(R.id.web_feed_loading_indicator);
				if (feedType.equalsIgnoreCase("QZ")
						|| feedType.equals("SU")) {
					content = "<b>" + feedText + "</b>";
					// The text view's grandparent must be a LinearLayout, or this cast throws.
					LinearLayout feedLayout = (LinearLayout) feedTextView.getParent().getParent();
					feedLayout.setBackgroundResource(R.color.white);
				} else
					content = feedText;
				rootView.findViewById(R.id.wall_feed_layout).setVisibility(
						View.VISIBLE);
				final LinearLayout causeTitleView = findViewById(R.id.feed_title_view);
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
						feedWebview.loadUrl(feed.msgContentUrl);

					} else {
						feedTextView.setVisibility(View.VISIBLE);
						feedWebview.setVisibility(View.GONE);
						loadingIndicator.setVisibility(View.GONE);
                        if (feed.contentFormat.equalsIgnoreCase("RICH")) {
                            com.chinalwb.are.android.inner.Html.sContext = activityRef.get();
                            com.chinalwb.are.render.AreTagHandler mConfig = new com.chinalwb.are.render.AreTagHandler();
                            feedTextView.setText(com.chinalwb.are.android.inner.Html.noTrailingwhiteLines(Utility.addLinks(com.chinalwb.are.android.inner.Html.fromHtml(Utility.prepareHtml(content), 1, null, mConfig), Linkify.ALL)));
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
					feedTextView.setMaxLines(feed.viewProperty.maxLineCountToShow);
					findViewById(R.id.view_post_layout).setVisibility(View.VISIBLE);
					TextView btnViewPost = rootView.findViewById(R.id.view_post_btn);

					PressEffectHelper.attach(btnViewPost);
					btnViewPost.setOnClickListener(activityRef.get());
                    if (feedType.equals("P")) {
                        // The tap-to-view label shows only until the post has been viewed once.
                        if (feed.isTapToView && !feed.isViewed)
                            viewPostLabel = getResources().getString(R.string.tap_to_view);
                        else
                            viewPostLabel = getResources().getString(R.string.view_post);
                    }
                    else if (feedType.equals("C")) {
                        viewPostLabel = getResources().getString(R.string.view_page);
                    } else if (feedType.equals("G")) {
                        viewPostLabel = getResources().getString(R.string.view_blog);
                    } else if (feedType.equals("W")) {
                        viewPostLabel = getResources().getString(R.string.view_wiki);
                    } else if (feedType.equals("I")) {
                        viewPostLabel = getResources().getString(R.string.view_idea);
                    } else if (feedType.equals("S")) {
                        viewPostLabel = getResources().getString(R.string.view_idea_camp);
                    } else if (feedType.equals("TR")) {
                        if (feed.trackerType != null && feed.trackerType.equalsIgnoreCase("R"))
                            viewPostLabel = getResources().getString(R.string.str_view_entry);
                        else
                            viewPostLabel = getResources().getString(R.string.view_tracker);
                    } else if (feedType.equals("T")) {
                        viewPostLabel = String.format(getResources().getString(R.string.str_format_view), com.ms.engage.Cache.TaskCache.taskLabel);
                    }
                    else {
						findViewById(R.id.view_post_layout).setVisibility(View.GONE);
						btnViewPost.setOnClickListener(null);
						viewPostLabel = null;
					}
					if (viewPostLabel != null)
						btnViewPost.setText(viewPostLabel);
				} else {
					findViewById(R.id.view_post_layout).setVisibility(View.GONE);
				}
				causeTitleView.setOnClickListener(activityRef.get());
				// Award types with more data replace the plain text layout with the award preview.
				if ((feedType.equals("E") || feedType
						.equals("GR")) && hasMore) {
					rootView.findViewById(R.id.wall_feed_layout).setVisibility(
							View.GONE);
					rootView.findViewById(R.id.award_preview_layout)
							.setVisibility(View.VISIBLE);
					ArrayList<CoreValue> coreValues = feed.recFeedCoreValues;
					if (coreValues != null
							&& !coreValues.isEmpty()) {
						rootView.findViewById(R.id.core_values_layout)
								.setVisibility(View.VISIBLE);
						FlowLayout taggedCoreValues = findViewById(R.id.core_values_flow_layout);
						UiUtility.showCoreValues(feed.recFeedCoreValues, taggedCoreValues, true,
								false, null);
					}
					final SimpleDraweeView awardImage = (SimpleDraweeView) rootView
							.findViewById(R.id.award_preview_image);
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
						((TextView) rootView.findViewById(R.id.award_title_view)).setVisibility(View.GONE);
						findViewById(R.id.points_layout).setVisibility(View.GONE);
						if (Utility.canShowRewardPoints((Context) activityRef.get(), feed)) {
							findViewById(R.id.reward_points_layout).setVisibility(View.VISIBLE);
							String rewardPoints = String.format(activityRef.get().getString(R.string.str_reward_point_fromated), feed.rewardPoints);
							TextView rewardPointTV = findViewById(R.id.reward_points);
							rewardPointTV.setText(rewardPoints);
						} else {
							findViewById(R.id.reward_points_layout).setVisibility(View.GONE);
						}
						// Gamification points appear only when the feature is on and the feed
						// carries a non-empty value.
						if (com.ms.engage.Cache.AppManager.isGamification) {
							if (feed.gamificationPoints != null && !feed.gamificationPoints.isEmpty()) {
								findViewById(R.id.points_layout).setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.points)).setText(getString(R.string.str_gamification_point_fromated, feed.gamificationPoints));
							} else
								findViewById(R.id.points_layout).setVisibility(View.GONE);
						} else
							findViewById(R.id.points_layout).setVisibility(View.GONE);

						// feed.title must be non-null, because its length sets the end of the span
						// below.
						SpannableString spannableTitle = new SpannableString(KUtility.INSTANCE.fromHtml(
								"<b>" + feed.title + "</b><br>"
										+ feed.feedMessage));
						// The span covers only the title's characters at the start of the text. A
						// title "Star" enlarges characters 0 to 4 by 1.1×, and the message keeps
						// its normal size.
						spannableTitle.setSpan(new RelativeSizeSpan(1.1f), 0,
								feed.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						((TextView) rootView.findViewById(R.id.award_desc_text_view))
								.setText(spannableTitle);
					} else {
						rootView.findViewById(R.id.award_title_view).setVisibility(View.GONE);
						rootView.findViewById(R.id.award_desc_text_view).setVisibility(View.GONE);
						findViewById(R.id.points_layout).setVisibility(View.GONE);
					}
					// The recipient avatar appears only when there is exactly one awardee;
					// otherwise the image and its container are both hidden.
					if (feed instanceof Feed
							&& feed.awardees
									.size() == 1) {
						findViewById(R.id.to_awardee_img).setVisibility(View.VISIBLE);
						bindAvatar((SimpleDraweeView) findViewById(R.id.to_awardee_img),
								feed.awardees
										.get(0));
					} else {
						findViewById(R.id.to_awardee_img).setVisibility(View.GONE);
						findViewById(R.id.to_awardee_img_view).setVisibility(
								View.GONE);
					}
					// When stories are enabled and present, the feed must be an AwardFeed, because
					// storyMembers is read through a cast below.
					if (feed.hasStories
							&& feed.hasStories) {
						rootView.findViewById(R.id.story_info_layout).setVisibility(
								View.VISIBLE);
						// Old avatars are removed first so repeated binds do not append
						// duplicates.
						ArrayList<String> users = new ArrayList<>();
						((LinearLayout) rootView.findViewById(R.id.user_story_img_layout))
								.removeAllViews();
						((LinearLayout) rootView.findViewById(R.id.user_story_img_layout))
								.setVisibility(View.VISIBLE);
						LayoutInflater layoutInflater = LayoutInflater.from(activityRef.get());
						for (EngageUser storyMember : feed.storyMembers) {
							SimpleDraweeView view = (SimpleDraweeView) layoutInflater
									.inflate(R.layout.simple_drawee_view_layout,
											(ViewGroup) rootView
													.findViewById(R.id.user_story_img_layout),
											false);
							bindAvatar(view, storyMember);
							((LinearLayout) rootView.findViewById(R.id.user_story_img_layout))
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
											.format(getString(R.string.str_story_user_formatted),
													mStrUsers,
													feed.storyCount);
								} else {
									storyTxt = String
											.format(getString(R.string.str_story_users_formatted),
													mStrUsers,
													feed.storyCount);
								}
							} else {
								storyTxt = String.format(
										getString(R.string.str_posted_to_celebrate),
										mStrUsers);
							}

							((TextView) rootView.findViewById(R.id.user_story_text))
									.setText(KUtility.INSTANCE.fromHtml(storyTxt));
						}
						rootView.findViewById(R.id.view_user_stories)
								.setOnClickListener(
										v -> UiUtility.openShowMyStory(activityRef.get(), feed));
					}
				}
			} else if (feedType.equals("E")) {
				rootView.findViewById(R.id.wall_feed_layout).setVisibility(
						View.GONE);
			}
			// Type "Z", or a tracker entry with integration fields, shows a key/value list instead
			// of the feed text.
			if (feedType.equals("Z")
					|| (feedType.equals("TR") && feed.trackerType != null
							&& feed.trackerType.equalsIgnoreCase("R") && !feed.integrationFields
							.isEmpty())) {
				LinearLayout integrationLayout = rootView.findViewById(R.id.integration_feed_layout);
				integrationLayout.setVisibility(View.VISIBLE);
				// The list is emptied first so a rebind does not repeat rows.
				integrationLayout.removeAllViews();
				rootView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.feed_txt).setVisibility(View.GONE);

				// Row ids are numbered from 1 in map iteration order; three fields get ids 1, 2
				// and 3.
				int i = 0;
				for (Map.Entry ent : feed.integrationFields.entrySet()) {
					i++;
					final View view = LayoutInflater.from(activityRef.get())
							.inflate(R.layout.integration_feed_item, null);
					final TextView keyTV = view.findViewById(R.id.int_feed_key);
					final TextView valueTV = view.findViewById(R.id.int_feed_value);
					keyTV.setText(KUtility.INSTANCE.fromHtml(ent
							.getKey().toString()));
					valueTV.setText(Utility.addLinks(
									KUtility.INSTANCE.fromHtml(ent
											.getValue().toString())
							, Linkify.ALL));
					// Without a movement method the links added to the value would not respond to
					// taps.
					valueTV.setMovementMethod(LinkMovementMethod.getInstance());
					Utility.applyEntryLinks(ent, valueTV, activityRef.get());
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

		final EngageUser user = MAColleaguesCache.getColleague(feed.fromUserId);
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
				&& user.id.equalsIgnoreCase(Engage.felixId)
				&& !user.isRemoved && user.isActive && !feed.hasJoined)
			return true;
		// Past the checks above, moderators always see the button. Anyone else sees it only as the
		// feed's author, and only if the member is cached, has an id, is active and is not
		// removed.
		return !(!Utility
						.isDomainAdmin(activityRef.get())
						&& (!feed.fromUserId.equalsIgnoreCase(Engage.felixId)
                        || user == null || user.id == null || user.isRemoved || !user.isActive));

	}


	/**
	 * Hide Join Huddle Layout
	 */
	private void hideJoinHuddleLayout() {
		rootView.findViewById(R.id.join_huddle_layout).setVisibility(View.GONE);
	}


	/**
	 * Fires a request to process feed type action
	 */
	private void processFeedAction(Comment selectedFeedComment) {
		// The progress dialog is shown before the request is sent, so it is up for the whole
		// action.
		ProgressDialogHandler.show(activityRef.get(),
				getString(R.string.processing_str), true, false, "1");
		RequestUtility.performAction(selectedFeedComment, (ICacheModifiedListener) activityRef.get(),
				feed.id);
	}


	private void setCategoryIcon(Feed feed) {
		((ImageView) findViewById(R.id.row_company_news_categoryicon))
				.setBackgroundResource((feed.isAnnouncement || feed.isAnnouncementUnread)
						&& (feed.isMustRead || feed.isMustReadUnread) ? R.drawable.ic_announcement_must_read
                        : ((feed.isMustRead || feed.isMustReadUnread) ? R.drawable.ic_commnet
                        : (feed.isAnnouncement || feed.isAnnouncementUnread) ? R.drawable.ic_announcement : 0));

	}

	private RadioGroup radioGroup;


	private void showVoteDialog(String item, String text) {
		progressDialog = new AppCompatDialog(activityRef.get(), R.style.AppCompatAlertDialogStyle);
		String title = getString(R.string.str_submit_vote_title);
		progressDialog.setContentView(R.layout.edit_task_title_dialog);
		progressDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
		progressDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
		progressDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
		progressDialog.setTitle(title);
		final EditText editText = (EditText) progressDialog.findViewById(R.id.edit_task_title);
		editText.setHint(getString(R.string.str_submit_vote_hint));
		((TextView) progressDialog.findViewById(R.id.description))
				.setText(String.format(getString(R.string.str_vote_response_value), text));
		editText.setFocusable(true);
		progressDialog.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		Button ok = (Button) progressDialog.findViewById(R.id.edit_title_btn_ok);
		ok.setText(R.string.str_submit);
		Button cancel = (Button) progressDialog.findViewById(R.id.edit_title_btn_cancel);
		// The typed text goes to postComment as is, an empty string included, together with the
		// chosen poll item.
		ok.setOnClickListener(v -> {
			String s = editText.getText().toString();
			postComment(item, s, feed);
			InputMethodManager imm =
					(InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText
						.getWindowToken(), 0);
			}
			progressDialog.dismiss();
		});
		cancel.setOnClickListener(v -> {
			InputMethodManager imm =
					(InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText
						.getWindowToken(), 0);
			}
			// On cancel the poll selection is cleared, so no option stays checked for a vote that
			// was never sent.
			if (radioGroup != null) {
				radioGroup.clearCheck();
			}
			progressDialog.dismiss();
		});
		progressDialog.show();
	}


	/**
	 * Forwards a push notification payload to the handler, tagged with its push type.
	 *
	 * @param obj : object
	 */
	private void handlePushMessage(HashMap obj) {

		// A null or empty payload sends no message at all.
		if (obj != null && obj.size() > 0) {
			int pushType = -1;
			// The value must be an Integer; any other type under this key throws
			// ClassCastException here.
			if (obj.get("pushType") != null) {
				pushType = ((Integer) obj.get("pushType")).intValue();
			}

			// what is 2, arg1 is -129 and arg2 carries the push type, or -1 when the payload has
			// no "pushType" key; the whole payload rides along as obj.
			Message msg = mHandler.obtainMessage(2, -129, pushType, obj);
			mHandler.sendMessage(msg);
		}
	}


	private void restoreLandingPage() {
		// && binds tighter than ||, so fromNotification alone restores the saved landing page;
		// otherwise the intent must carry "from_menu_drawer". pendingFeed is cleared in every
		// case.
		if (fromNotification || getIntent() != null && getIntent().hasExtra("from_menu_drawer")) {
			SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
			int index = prefs.getInt("landing_page_index", Constants.DEFAULT_LANDING_PAGE_INDEX);
			MenuDrawer.setSelectedIndex(index);
		}
		Engage.pendingFeed = null;
	}


	private void showDeleteDialog(Comment comment) {
		String str;
		// A parentId other than "-1" marks a reply, and this is tested first, so a reply gets the
		// reply wording whatever its commentType. A null parentId throws here.
		if (!comment.parentID.equals("-1")) {
			str = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.reply).toLowerCase() + "?";
		} else if (comment.commentType == 1) {
			str = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_one_answer).toLowerCase() + "?";
		} else {
			str = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.comment).toLowerCase() + "?";
		}

		dialog = UiUtility.createConfirmDialog(activityRef.get(), activityRef.get(), getString(R.string.str_delete), str);
		dialog.setTitle(R.string.str_delete);
		// Both buttons carry the comment as their tag so the shared click handler can tell which
		// comment the answer refers to.
		dialog.findViewById(R.id.signout_yes_btn_id).setTag(comment);
		dialog.findViewById(R.id.signout_no_btn_id).setTag(comment);
		dialog.setCancelable(true);
		dialog.show();
	}


	private void showHeader(Feed feed2) {
		rootView.findViewById(R.id.feed_details_header_mainheader).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.innerlayout2_Separator).setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(R.id.row_comany_news_headline)).setText(feed2.companyNewsHeader);
	}


	private void setupCommentBox() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.bottom_comment_layout);
		commentInput = (MentionMultiAutoCompleteTextView) layout.findViewById(R.id.write_Comment);
		layout.setVisibility(View.VISIBLE);
		commentInput.setText("");
		commentInput.requestFocus();
		commentInput.setComposeView(false);
		final ArrayList<EngageUser> list = new ArrayList<>();
		mentionAdapter = new MentionPickerAdapter(this, list, R.layout.mention_item_layout,
				commentInput, activityRef.get(), commentInput.getClickListener());

		// For a feed whose project is cached, a restricted project turns off the all-members
		// mention. Without a cached project, only the "FAV" category (any case) turns it off, and
		// a null feed leaves it on.
		if (feed != null && MATeamsCache.getProject(feed.projectId) != null) {
			Project modulePermissionObj = MATeamsCache
					.getProject(feed.projectId);
			if (modulePermissionObj != null && !modulePermissionObj.isMentionEnabled) {
				mentionAdapter.setTeamMentionFlag(false);
			} else {
				mentionAdapter.setTeamMentionFlag(true);
			}
		} else if (feed == null || !feed.category.equalsIgnoreCase("FAV")) {
			mentionAdapter.setTeamMentionFlag(true);
		} else {
			mentionAdapter.setTeamMentionFlag(false);
		}
		// Poll feeds get no mention or hashtag suggestions; the flags are set before the adapter
		// is attached.
		if (feed != null && feed instanceof DirectMessage) {
			commentInput.isMentionEnable = false;
			commentInput.isHashFilter = false;
		}
		commentInput.setAdapter(mentionAdapter);

		// The keyboard opens on focus only while the input is visible.
		commentInput.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				if (commentInput.getVisibility() == View.VISIBLE) {
					showKeyboard();
				}
			}
		});
	}


	private void showUndoDialog(Comment response) {
		AlertDialog.Builder bg = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
		bg.setCancelable(true);
		bg.setTitle(R.string.str_undo);
		bg.setMessage(getString(R.string.undo_accept_ans_msg));
		bg.setNegativeButton(getString(R.string.cancel_txt), (dialog1, id) -> dialog1.dismiss());
		bg.setPositiveButton(R.string.str_undo_answer, (dialog12, id) -> {
			dialog12.dismiss();
			// The accepted flag is cleared locally and the list redrawn right away, without
			// waiting on the request's result.
			response.isAcceptedAnswer = false;
			HashMap bundle = new HashMap();
			bundle.put("newanswer", response);
			// This local shadows the field so the lambdas below read the feed as it was when Undo
			// was tapped.
			Feed feed = this.feed;
			bundle.put("feed", feed);
			RequestUtility.sendAcceptRejectAnswerRequest((ICacheModifiedListener) activityRef.get(), 322, response.id, bundle);
			response.formattedText = UiUtility.formatComment(response, response.message, response.mentions);
			Cache.updateComments(feed.comments);
			showComments(feed.comments);
		});
		bg.show();
	}


	private void hideBookmarkIcon(Feed feed2) {
		findViewById(R.id.bookmark_category_img).setVisibility(View.GONE);
	}


	private void loadProfileImage() {
		String userid = feed.fromUserId;
		EngageUser likeMember = MAColleaguesCache.getColleague(userid);
		EngageUser member = likeMember;
		SimpleDraweeView userImage = (SimpleDraweeView) findViewById(R.id.profile_img);
		DraweeHelper.setup(userImage);
		userImage.setOnClickListener(activityRef.get());
		String image;
		if (member != null) {
			userImage.setVisibility(View.VISIBLE);
			int avatarShape = Utility.getAvatarShape(activityRef.get());
			if (avatarShape == 2) {
				RoundingParams roundingParams = userImage.getHierarchy().getRoundingParams();
				if (roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					userImage.getHierarchy().setRoundingParams(roundingParams);
				}
			}

			if (feed.categoryType == 18) {
				userImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activityRef.get(), feed.name));
			} else {
				userImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activityRef.get(), member));
			}

			Uri uri = Uri.EMPTY;
			// A sender image URL is used only when the member has no default image. Spaces become
			// %20, so "a b.png" becomes "a%20b.png". Otherwise Uri.EMPTY is set and the
			// placeholder shows.
			if (!member.hasDefaultPhoto && feed.imgUrl != null) {
				image = feed.imgUrl.replaceAll(" ", "%20");
				uri = Uri.parse(image);
			}

			userImage.setImageURI(uri);
			String presenceString = member.presenceStr;
			TextView statusText = (TextView) findViewById(R.id.status_text_img);
			ImageView presence = (ImageView) findViewById(R.id.presence_bottom_imageview);
			// Presence shows only when the user's own saved presence isn't "Offline" (the default
			// when unset) and the member's presence is visible; otherwise both views are hidden.
			final String prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getString("self_presence", "Offline");
			if (!prefs.equalsIgnoreCase("Offline")
					&& Utility.isPresenceVisible(member)) {
				statusText.setText(member.presenceStr);
				statusText.setVisibility(View.GONE);
				presence.setImageResource(UiUtility.getPresenceStatusIcon(member));
				// A mobile presence swaps in the on-mobile icon and also updates presenceStatus on
				// the cached member object.
				if ((presenceString.length() != 0 && presenceString.equalsIgnoreCase("On mobile"))
						|| presenceString.equalsIgnoreCase("Online on mobile")) {
					presence.setImageResource(R.drawable.onmobile_bullet);
					member.presence = 3;
				}
			} else {
				statusText.setVisibility(View.GONE);
				presence.setVisibility(View.GONE);
			}
		} else if (feed.imgUrl != null && feed.imgUrl.length() > 0) {
			userImage.setVisibility(View.VISIBLE);
			member = new EngageUser(userid, feed.name);
			member.presence = 1;
			member.presenceStr = "";
			member.title = "";
			member.imageUrl = feed.imgUrl;
			member.imageId = null;
			MAColleaguesCache.addColleague(member);
			boolean imageExists = Utility.isDefaultImage(
					member.imageUrl);
			member.hasDefaultPhoto = imageExists;

			int avatarShape = Utility.getAvatarShape(activityRef.get());
			if (avatarShape == 2) {
				RoundingParams roundingParams = userImage.getHierarchy().getRoundingParams();
				if (roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					userImage.getHierarchy().setRoundingParams(roundingParams);
				}
			}
			userImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activityRef.get(), feed.name));

			Uri uri = Uri.EMPTY;
			if (!member.hasDefaultPhoto && feed.imgUrl != null) {
				image = feed.imgUrl.replaceAll(" ", "%20");
				uri = Uri.parse(image);
			}
			userImage.setImageURI(uri);
		}
	}


	private void openLikeMembers(Comment response) {
		// likedMembers is a shared static list, so it is emptied before the list screen opens to
		// keep entries from an earlier comment out.
		Cache.likeList.clear();
		Intent intent = new Intent(activityRef.get(), LikeMembersListView.class);
		intent.putExtra("commentId", response.id);
		intent.putExtra("feedId", feedId);
		intent.putExtra("from", R.string.str_downvote);
		isActivityPerformed = true;
		startActivity(intent);
	}


	private void updateReactions(boolean isNews) {
		// Conversations read ConversationData's tab and everything else reads Engage's; only the
		// "NTO" tab, in any case, updates news reactions.
		if ((isConversation ? Engage.currentFeedTab : Engage.currentFeedTab)
				.equalsIgnoreCase("NTO")) {
			commentAdapter.setShowReactionsLayout(isNews);
		} else {
			commentAdapter.setShowReactionsLayout(isNews);
		}
	}


	private void openTaskDetails() {
		if (feed != null) {
			// Without account type 1 or the tasks module this does nothing. The project ID is
			// passed only when it is not blank.
			if (Engage.getAccountType() == 1
					|| Engage.tasksEnabled) {
				Intent intent = new Intent(activityRef.get(), AdvancedTaskDetails.class);
				intent.putExtra("feed_to_task", true);
				intent.putExtra("feed_title", feed.title);
				intent.putExtra("feed_id", feed.id);
				if (feed.projectId != null && feed.projectId.trim().length() > 0) {
					intent.putExtra("createTaskForProjectID", feed.projectId);
				}
				isActivityPerformed = true;
				startActivity(intent);
			}
		}
	}

	private boolean areReactionsHidden;


	private void bindQuizInfo() {
		if (feed == null) return;
		// The category check ignores case, but the later "QZ" and "SU" branches compare exactly.
		if (feed.category == null || (!(feed.category.equalsIgnoreCase("QZ")) && !(feed.category.equalsIgnoreCase("SU")))) {
			return;
		}

		String fduetype = resolveFeedType(feed.category);
		// When the user can manage quizzes, the comments visibility is left unchanged.
		if(!canManageQuiz) {
			commentsRecycler.setVisibility(View.VISIBLE);
		}
		LinearLayout quizTypeLayout = (LinearLayout) rootView.findViewById(R.id.quiz_type_layout);

		if(canManageQuiz || feed.isquizMandatory || feed.isAnonymousQuizSurvey) {
			quizTypeLayout.setVisibility(View.VISIBLE);

			if(feed.isquizMandatory) {
				((TextView) quizTypeLayout.findViewById(R.id.quiz_text1)).setText(R.string.mandatory_quiz);
				quizTypeLayout.findViewById(R.id.quiz_text1).setVisibility(View.VISIBLE);
			}
			else {
				quizTypeLayout.findViewById(R.id.quiz_text1).setVisibility(View.GONE);
			}
			if(canManageQuiz) {
				((TextView) quizTypeLayout.findViewById(R.id.quiz_text2)).setText(String.format(activityRef.get().getString(R.string.test_quiz), fduetype));
				quizTypeLayout.findViewById(R.id.quiz_text2).setVisibility(View.VISIBLE);
			}
			else {
				quizTypeLayout.findViewById(R.id.quiz_text2).setVisibility(View.GONE);
			}

			if(feed.sourceType == 20 && feed.isAnonymousQuizSurvey)
				quizTypeLayout.findViewById(R.id.quiz_text3).setVisibility(View.VISIBLE);
			else
				quizTypeLayout.findViewById(R.id.quiz_text3).setVisibility(View.GONE);
		}
		else
			quizTypeLayout.setVisibility(View.GONE);

		TextView quizCountView = (TextView) rootView.findViewById(R.id.quiz_question_count_view);
		TextView quizActionBtn = (TextView) rootView.findViewById(R.id.quiz_action_button);

		// quizStatus stays NOT_DEFINED when the button is hidden, so no status text is built.
		final int NOT_DEFINED = -1;
		final int UNATTEMPTED = 1;
		final int INCOMPLETE = 2;
		final int ATTEMPTED = 3;
		int quizStatus = NOT_DEFINED;

		if(feed.noOfQuestions != 0) {
			quizCountView.setVisibility(View.VISIBLE);
			quizCountView.setText(feed.noOfQuestions + " " + getString(feed.noOfQuestions == 1 ? R.string.str_question : R.string.str_questions));
		}
		else {
			quizCountView.setVisibility(View.GONE);
		}

		// attemptStatus drives the button: -1 shows start, 0 shows resume, and 1 shows the result
		// view for quizzes only. Start and resume appear only if the user can manage quizzes,
		// sourceType is 20, or someone else sent the feed. The result branch does not accept
		// sourceType 20.
		if(feed.isOpen && feed.attemptStatus ==
			-1 && (canManageQuiz || feed.sourceType == 20 || !feed.fromUserId.equals(Engage.felixId))) {
			quizActionBtn.setVisibility(View.VISIBLE);
			quizActionBtn.setText(String.format(getString(R.string.start_quiz), fduetype));
			quizActionBtn.setBackgroundColor(getResources().getColor(R.color.theme_color));
			quizActionBtn.setTextColor(getResources().getColor(R.color.white));
			quizActionBtn.setOnClickListener(v -> openQuiz(v, false, feed.category));
			quizActionBtn.setTag(feed.id);
			PressEffectHelper.attach(quizActionBtn);
			quizStatus = UNATTEMPTED;
		}
		else if(feed.isOpen && feed.attemptStatus == 0 && (canManageQuiz || feed.sourceType == 20 || !feed.fromUserId.equals(Engage.felixId))) {
			quizActionBtn.setVisibility(View.VISIBLE);
			quizActionBtn.setOnClickListener(v -> openQuiz(v, false, feed.category));
			quizActionBtn.setTag(feed.id);
			quizActionBtn.setBackgroundColor(getResources().getColor(R.color.theme_color));
			quizActionBtn.setTextColor(getResources().getColor(R.color.white));
			quizActionBtn.setText(String.format(getString(R.string.str_resume_quiz), fduetype));
			PressEffectHelper.attach(quizActionBtn);
			quizStatus = INCOMPLETE;
		}
		else if(feed.category.equals("QZ") && feed.attemptStatus == 1 &&
			(canManageQuiz || !feed.fromUserId.equals(Engage.felixId))) {
			quizActionBtn.setVisibility(View.VISIBLE);
			quizActionBtn.setText( R.string.view_my_result);

			quizActionBtn.setBackground(getResources().getDrawable(R.drawable.quiz_feed_result_bg));
			quizActionBtn.setTextColor(getResources().getColor(R.color.theme_color));

			quizActionBtn.setOnClickListener(v-> openQuiz(v, true, feed.category));
			quizActionBtn.setTag(feed.id);
			PressEffectHelper.attach(quizActionBtn);
			quizStatus = ATTEMPTED;
		}
		else {
			quizActionBtn.setVisibility(View.GONE);
		}

		LinearLayout quizDescLayout = (LinearLayout) rootView.findViewById(R.id.quiz_desc_layout);
		boolean isDetailsLayoutVisible = false;

		if(feed.strippedDesc != null && !feed.strippedDesc.isEmpty()) {
			quizDescLayout.findViewById(R.id.quiz_desc_text).setVisibility(View.VISIBLE);
			((TextView) quizDescLayout.findViewById(R.id.quiz_desc_text)).setText(KUtility.INSTANCE.fromHtml(feed.description));
			isDetailsLayoutVisible = true;
		}
		else
			quizDescLayout.findViewById(R.id.quiz_desc_text).setVisibility(View.GONE);

		// The lowercase form is used inside sentences, while fduetype is used where the type
		// starts a phrase.
		String quizOrSurveyText = fduetype.toLowerCase();

		if(feed.isEndDateEnabled && feed.endDate != null && !feed.endDate.isEmpty()) {
			quizDescLayout.findViewById(R.id.quiz_end_date_text).setVisibility(View.VISIBLE);

			String content;
			// A closed feed shows the closed text whether or not it has an end date.
			if(!feed.isOpen) {
				content = "<font color='0xff1d1d'>" + String.format("<i>" + getString(R.string.quiz_closed) + "</i></font>", quizOrSurveyText);
			} else {
				// endDate must be a numeric string here, or parseLong throws
				// NumberFormatException.
				long date = Long.parseLong(feed.endDate);
				String time = TimeUtility.formatDate(date);
				content = String.format("<i>" + getString(R.string.quiz_closes) + "</i> ", fduetype) + time;
			}

			((TextView) quizDescLayout.findViewById(R.id.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(content));
			isDetailsLayoutVisible = true;
		}
		else {
			if(feed.isOpen)
				quizDescLayout.findViewById(R.id.quiz_end_date_text).setVisibility(View.GONE);
			else {
				quizDescLayout.findViewById(R.id.quiz_end_date_text).setVisibility(View.VISIBLE);
				String content = "<font color='0xff1d1d'>" + String.format("<i>" + getString(R.string.quiz_closed) + "</i></font>", quizOrSurveyText);
				((TextView) quizDescLayout.findViewById(R.id.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(content));
				isDetailsLayoutVisible = true;
			}
		}

		// Status text follows the action button, so a hidden button also hides the status. For
		// example, an incomplete quiz with answeredCount 3 and questionCount 5 reads "3/5
		// questions answered".
		if(quizActionBtn.getVisibility() == View.VISIBLE) {
			quizDescLayout.findViewById(R.id.quiz_status_text).setVisibility(View.VISIBLE);

			String status = "<i>" + getString(R.string.str_your_status) + " ";
			if(feed.attemptStatus == -1 && quizStatus == UNATTEMPTED)
				status += getString(R.string.str_not_yet_taken) + quizOrSurveyText + "</i>";
			else if(quizStatus == INCOMPLETE)
				status += feed.answeredCount + "/" + feed.noOfQuestions + " " + getString(R.string.str_questions_answered) + "</i>";
			else if(quizStatus == ATTEMPTED && (feed.takenOn != null && !feed.takenOn.isEmpty()))
				status += getString(R.string.str_you_took) + " " + quizOrSurveyText + " " + getString(R.string.str_on) + " " + TimeUtility.formatDate(Long.parseLong(feed.takenOn)) + "</i>";

			((TextView) quizDescLayout.findViewById(R.id.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(status));

			isDetailsLayoutVisible = true;
		}
		else {
			quizDescLayout.findViewById(R.id.quiz_status_text).setVisibility(View.GONE);
		}

		// Survey text
		if(feed.category.equals("SU")) {
			if(feed.attemptStatus == 1) {
				quizDescLayout.findViewById(R.id.quiz_status_text).setVisibility(View.VISIBLE);

				String status = "<i>" + getString(R.string.str_your_status) + " ";
				if(feed.takenOn != null && !feed.takenOn.isEmpty())
					status += getString(R.string.str_you_took) + " " + quizOrSurveyText + " " + getString(R.string.str_on) + " " + TimeUtility.formatDate(Long.parseLong(feed.takenOn)) + "</i>";

				((TextView) quizDescLayout.findViewById(R.id.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(status));
				isDetailsLayoutVisible = true;
			}
		}

		// The description block shows only if the description, end date or status line was filled.
		if(isDetailsLayoutVisible) quizDescLayout.setVisibility(View.VISIBLE);
		else 	quizDescLayout.setVisibility(View.GONE);

		RelativeLayout playersLayout = (RelativeLayout) rootView.findViewById(R.id.quiz_players_layout);

		if(!feed.quizUserNameList.isEmpty()) {
			playersLayout.setVisibility(View.VISIBLE);

			String userString = "";
			if(feed.isAnonymousQuizSurvey) {
				// The anonymous count is the listed names plus otherTakersCount. For example, 2
				// names and "3" give 5 users. Integer.parseInt throws on a non-numeric count.
				int finalCount = feed.quizUserNameList.size();
				if(feed.remaining_audience_count != null && !feed.remaining_audience_count.isEmpty())
					finalCount += Integer.parseInt(feed.remaining_audience_count);

				userString =  finalCount == 1 ? "<b>" + finalCount + " " + getString(R.string.str_user) + "</b> " + getString(R.string.str_has_taken) + " " + quizOrSurveyText : "<b>" + finalCount + " " + getString(R.string.str_users) + "</b> " + getString(R.string.str_have_taken)  + " " + quizOrSurveyText;
			} else {
				userString = "<b>" + TextUtils.join(", ", feed.quizUserNameList) + "</b>";
				// otherTakersCount is dereferenced without a null check on this path. With names
				// "A, B" and "1", it reads "A, B and 1 other has taken".
				if(!feed.remaining_audience_count.isEmpty() && !feed.remaining_audience_count.equals("0"))
					userString += " " + getString(R.string.str_and) + "<b> " + feed.remaining_audience_count + (feed.remaining_audience_count.equals("1") ? " " + getString(R.string.other).toLowerCase() : " " + getString(R.string.others)) + "</b> " + getString(R.string.str_has_taken);
				else
					userString += (feed.quizUserNameList.size() == 1 ? " " + getString(R.string.str_has_taken) : " " + getString(R.string.str_have_taken)) + " ";
				userString += quizOrSurveyText;

				// Only the named, non-anonymous taker row opens the taker list.
				playersLayout.setTag(feed.id);
				playersLayout.setOnClickListener(v -> openQuizList(v, feed.category));
			}
			((TextView)playersLayout.findViewById(R.id.quiz_players_txt)).setText(KUtility.INSTANCE.fromHtml(userString));
		}
		else
			playersLayout.setVisibility(View.GONE);
	}

	private void showLikeMembers(Comment comment) {
		// Nothing is launched when the shared like list is null. Otherwise the list is emptied
		// first.
		if(Cache.likeList !=null) {
			Cache.likeList.clear();
			Intent likeMembersIntent = new Intent(activityRef.get(), LikeMembersListView.class);
			likeMembersIntent.putExtra("commentId", comment.id);
			likeMembersIntent.putExtra("feedId", feedId);
			likeMembersIntent.putExtra("parentCommentId", comment.parentID);

			// The entries carry no labels, so their order is the only key: like, superlike, haha,
			// yay, wow, sad.
			ArrayList<String> likeCountList = new ArrayList<>();
			likeCountList.add(String.valueOf(comment.likeCount));
			likeCountList.add(String.valueOf(comment.superlikeCount));
			likeCountList.add(String.valueOf(comment.hahaCount));
			likeCountList.add(String.valueOf(comment.yayCount));
			likeCountList.add(String.valueOf(comment.wowCount));
			likeCountList.add(String.valueOf(comment.sadCount));

			likeMembersIntent.putStringArrayListExtra("reactionCount", likeCountList);
			// This passes the upvote string id when voteType is 1, and 0 otherwise.
			likeMembersIntent.putExtra("from", comment.voteType == 1 ? R.string.str_upvote : 0);
			likeMembersIntent.putExtra("inital_reaction_type", "Like");
			// The flag is set before startActivity so it is already true when this screen pauses.
			isActivityPerformed = true;
			activityRef.get().startActivity(likeMembersIntent);
		}
	}


	private void openFeedMenu() {
		// The activity behind activityRef must be a FeedActionHost, or the cast throws
		// ClassCastException.
		RequestUtility.sendArchiveUnarchiveDirectMessageRequest((ICacheModifiedListener) activityRef.get(), feed, (Context) activityRef.get());
	}


	private void bindReactions() {
		rootView.findViewById(R.id.like_count_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.like_icon_view).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.like_btn).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.like_btn).setOnClickListener(activityRef.get());

		// When all six counts are zero the holder is hidden, and areReactionsHidden is left as it
		// was. Only the non-zero branch clears it.
		if (feed.likeCount==0 && feed.superlikeCount==0 && feed.hahaCount==0 &&
			feed.yayCount==0 && feed.wowCount==0 && feed.sadCount==0)
			rootView.findViewById(R.id.reaction_view_holder).setVisibility(View.GONE);
		else {
			areReactionsHidden = false;
			rootView.findViewById(R.id.reaction_view_holder).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.feed_status_reaction_layout).setVisibility(View.VISIBLE);

			marginApplied = false;
			showBadge(feed.likeCount, rootView.findViewById(R.id.reaction_like_img));
			showBadge(feed.hahaCount, rootView.findViewById(R.id.reaction_haha_img));
			showBadge(feed.yayCount, rootView.findViewById(R.id.reaction_yay_img));
			showBadge(feed.wowCount, rootView.findViewById(R.id.reaction_wow_img));
			showBadge(feed.superlikeCount, rootView.findViewById(R.id.reaction_superlike_img));
			showBadge(feed.sadCount, rootView.findViewById(R.id.reaction_sad_img));

			// The total sums all six counts. For example, 3 likes and 2 haha give 5, which is then
			// formatted by CountUtils.
			int total = feed.likeCount+feed.superlikeCount+feed.sadCount+feed.wowCount+feed.yayCount+feed.hahaCount;
			TextView reactionsCountText = (TextView) rootView.findViewById(R.id.reaction_count_total);
			reactionsCountText.setOnClickListener(activityRef.get());
			reactionsCountText.setText(Utility.formatTotalCount(total));
		}
	}

    Bundle bundle;

    private LinearLayout choicesLayout;


    // Binding order matters. On a rebind the old views are reset first, and the type-specific
    // views are only created on the first bind. Any exception is caught and logged, so a failure
    // part-way leaves the screen partly bound and skips every later step, including finishBinding.
    private void populateFeed() {
        try {
            if (feed != null) {
                if (hasLoaded) {
                    resetFeedViews(feed);
                }
                bindFeedHeader(feed);

                if (!hasLoaded) {
                    initTypeViews(feed.feedType);
                }

                // The header name is skipped only when subType is "E" and the target is "GRP"
                // together. On a rebind the name is looked up from senderId and senderName; on the
                // first bind displayName is used.
                if (!"E".equals(feed.subType) || !"GRP".equals(feed.targetType)) {
                    setHeaderName(hasLoaded ? UiUtility.getUserName(feed.fromUserId, feed.name) : feed.name);
                }

                // canManageQuiz is only recomputed for QZ and SU feeds. Other types keep whatever
                // value it already had.
                if (feed.feedType != null && (feed.feedType.equalsIgnoreCase("QZ") || feed.feedType.equalsIgnoreCase("SU"))) {
                    canManageQuiz = Utility.canManageQuiz(feed);
                }

                updateGuestTeamInfo();

                updateToolbar();

                if (isRequestFeed()) {
                    String status = ((DirectMessage) feed).requestInfo.getRequestType();
                    // Form submissions and feedback requests overwrite feed.canComment here.
                    // Feedback requests can never be commented on, and form submissions follow
                    // allowFormComments. This has to run before the comment bar check further
                    // down, which reads canComment.
                    if (status.equalsIgnoreCase("FORM_SUBMISSION") || status.equalsIgnoreCase("FEEDBACK_REQUEST")) {
                        rootView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.feed_txt).setVisibility(View.VISIBLE);
                        ((TextView) rootView.findViewById(R.id.feed_txt)).setText(KUtility.INSTANCE.fromHtml(feed.description));
                        rootView.findViewById(R.id.feed_status_reaction_layout).setVisibility(View.GONE);
                        feed.areCommentsEnabled = feed.allowFormComments;
                        if (status.equalsIgnoreCase("FEEDBACK_REQUEST"))
                            feed.areCommentsEnabled = false;
                    } else {
                        rootView.findViewById(R.id.wall_feed_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.feed_txt).setVisibility(View.GONE);
                    }
                } else {
                    if (feed.attachments != null && !feed.attachments.isEmpty()) {

                        // Content is cut at the first escaped "&lt;div" and written back into
                        // feed.content, so a later rebind finds no marker and leaves it alone.
                        // With several Note attachments, the last one decides the preview title
                        // and the link that opens.
                        for (Attachment note : feed.attachments)
                            if (note.getType().equalsIgnoreCase("Note")) {
                                // The content is cut off where the escaped div markup begins
                                int index = feed.feedMessage.indexOf("&lt;div");
                                if (index != -1) {
                                    feed.feedMessage = feed.feedMessage.substring(0, index);
                                }
                                rootView.findViewById(R.id.notes_preview_layout).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.notes_preview_layout).setOnClickListener(v -> {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(note.getUrl()));
                                    new LinkifyWithMangoApps(activityRef.get(), intent).handleLinkifyText();
                                    isActivityPerformed = true;
                                });
                                ((TextView) rootView.findViewById(R.id.note_title)).setText(
                                    note.getTitle());
                            }
                    } else
                        rootView.findViewById(R.id.notes_preview_layout).setVisibility(View.GONE);

                    // altContent is used only when useAltContent is set and altContent is
                    // non-empty. Otherwise the normal content is bound.
                    bindFeedContent(feed.useAltContent && feed.altContent != null && !feed.altContent.isEmpty() ? feed.altContent : feed.feedMessage, feed.feedType);
                }

                // For IE feeds outside conversations this replaces the feed text with the subject.
                // A blank subject shows "-".
                if (!isConversation && feed.feedType != null && feed.feedType.equalsIgnoreCase("IE")) {
                    TextView tv_feed_txt = rootView.findViewById(R.id.feed_txt);
                    tv_feed_txt.setText(getString(R.string.str_subject) + ": " + (feed.subject.trim().isEmpty() ? "-" : feed.subject.trim()));
                    tv_feed_txt.setVisibility(View.VISIBLE);
                    FontDrawable.Builder attachment = new FontDrawable.Builder(activityRef.get(),
                        '\uf0e0', Utility.getIconTypeface(activityRef.get()));
                    attachment.setColor(ContextCompat.getColor(activityRef.get(), R.color.login_hint_color));
                    attachment.setSizeDp(20);
                    tv_feed_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        attachment.build(), null, null, null);
                    tv_feed_txt.setCompoundDrawablePadding(UiUtility.dpToPx(activityRef.get(), 10.0F));
                }

                setupLinkPreview(
                    feed.linkTitle, feed.linkDescription, feed.feedType, feed.linkImageUrl, feed.linkUrl,
                    feed.linkType);

                setupViews();
                setGroupIcon(feed.targetType);

                setupStatus(feed.status);
                applyStatusVisibility(feed.category); // the like / acknowledge / reactions row (the like button is wired only here and after an action)

                updateViews();

                setupTypeHeader(feed.feedType);

                setupTypeActions(feed.feedType);

                setupTypeContent(feed.feedType);

                setupTypeFooter(feed.feedType);

                bindCommentCount("");

                showComments(feed.comments);

                loadGif((SimpleDraweeView) rootView.findViewById(
                    R.id.gifImage), rootView.findViewById(R.id.gif_layout), feed.gifUrl);

                LinearLayout bottomcommentbar = (LinearLayout) findViewById(
                    R.id.bottom_comment_layout);
                // The comment bar is hidden when replying is already allowed elsewhere, for type
                // "O", or when commenting is off, including the canComment value forced for
                // requests above.
                if (canReply || isPoll() || !feed.areCommentsEnabled)
                    bottomcommentbar.setVisibility(View.GONE);
                else {
                    // a linked feed's loadFeed returned before setupCommentBox
                    if (commentInput == null)
                        setupCommentBox();
                    setupComposer(bottomcommentbar);
                }

                finishBinding();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Player videoPlayer;

    private void setHeaderName(String name) {
        TextView nameView = rootView.findViewById(R.id.feed_header_name);
        if (nameView != null)
            nameView.setText(name);
    }

    // A feed without a link URL hides the preview card; tapping the card opens the link.
    private void setupLinkPreview(String title, String description, String feedType, String imageUrl,
                                  String url, String linkType) {
        View layout = rootView.findViewById(R.id.link_preview_layout);
        if (layout == null) return;
        if (url == null || url.trim().isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.link_title)).setText(title);
        ((TextView) layout.findViewById(R.id.link_description)).setText(description);
        ((SimpleDraweeView) layout.findViewById(R.id.link_image)).setImageURI(imageUrl == null ? "" : imageUrl);
        layout.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            new LinkifyWithMangoApps(activityRef.get(), intent).handleLinkifyText();
            isActivityPerformed = true;
        });
    }

    private void loadGif(SimpleDraweeView gifImage, View gifLayout, String gifUrl) {
        if (gifUrl == null || gifUrl.trim().isEmpty()) {
            gifLayout.setVisibility(View.GONE);
            return;
        }
        gifLayout.setVisibility(View.VISIBLE);
        gifImage.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(gifUrl)).setAutoPlayAnimations(true).build());
    }

    private void resetFeedViews(Feed feed) {
        rootView.findViewById(R.id.notes_preview_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.title_txt).setVisibility(View.GONE);
        hideLockIcon();
    }

    private void bindFeedHeader(Feed feed) {
        if (rootView == null)
            rootView = findViewById(R.id.details_item_layout);
        showHeader(feed);
        setCategoryIcon(feed);
    }

    // Rebinds the parts of the header that depend on the loaded details.
    private void bindFeedHeader() {
        if (feed == null) return;
        bindTranslationOption();
        updateToUsers();
    }

    private void initTypeViews(String feedType) {
        if (rootView == null)
            rootView = findViewById(R.id.details_item_layout);
        if (isPoll())
            setupVoteOptions();
    }

    private boolean isRequestFeed() {
        return feed instanceof DirectMessage && ((DirectMessage) feed).requestInfo != null;
    }

    private void setupViews() {
        bindFeedTime(feed.updatedAt);
        showTitle(feed.title);
    }

    private void updateViews() {
        bindPreviewImage(feed.badgeText);
        linkifyUrls();
    }

    private void setupTypeHeader(String feedType) {
        setCategoryIcon(feed);
    }

    private void setupTypeActions(String feedType) {
        if (isPoll())
            updatePollStatus("O");
    }

    private void setupTypeContent(String feedType) {
        if (feedType != null)
            bindEventDetails(feedType);
    }

    private void setupTypeFooter(String feedType) {
        if (feed.attachments != null && !feed.attachments.isEmpty())
            showAttachments();
    }

    // The first complete bind marks the screen as loaded and stops the refresh spinner.
    private void finishBinding() {
        hasLoaded = true;
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    private void refreshFeedList() {
        if (feed != null)
            showComments(feed.comments);
    }

    private String getRecipientNames(Feed feed) {
        return feed instanceof DirectMessage ? ((DirectMessage) feed).getToUserString() : feed.toUserName;
    }

    private void showRecipientList() {
        if (!(feed instanceof DirectMessage) || ((DirectMessage) feed).toUserNameList == null) return;
        new AlertDialog.Builder(activityRef.get())
                .setTitle(R.string.str_view_recipient_list)
                .setItems(((DirectMessage) feed).toUserNameList.toArray(new String[0]), null)
                .show();
    }

    private void showDownvoteMembers(Comment comment) {
        Intent intent = new Intent(activityRef.get(), LikeMembersListView.class);
        intent.putExtra("commentId", comment.id);
        intent.putExtra("feedId", feedId);
        intent.putExtra("parentCommentId", comment.parentID);
        intent.putExtra("from", R.string.str_downvote);
        isActivityPerformed = true;
        activityRef.get().startActivity(intent);
    }

    private void replyToComment() {
        commentInput.requestFocus();
        showKeyboard();
    }

    private void showShareApproveDialog() {
        dialog = UiUtility.createConfirmDialog(activityRef.get(), (View.OnClickListener) null,
                R.string.approve_request, R.string.approve_dialog_msg);
        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(v -> {
            if (Utility.isNetworkAvailable(activityRef.get())) {
                RequestUtility.sendAwardApprovedRequest(activityRef.get(), feedId);
                ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "1");
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(v -> dialog.dismiss());
        dialog.setCancelable(true);
        dialog.show();
    }

    private void updateToUsers() {
        if (isConversation) {
            String type = feed.feedType;
            // In conversations the recipient row is hidden for types B, E, K and GM. A null type
            // shows it.
            if (type != null && (type.equals("B") || feed.feedType.equals("E") || feed.feedType.equals("K")
                || feed.feedType.equals("GM")))
                findViewById(R.id.to_users_layout).setVisibility(View.GONE);
            else {
                findViewById(R.id.to_users_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.to_users_layout).setOnClickListener(activityRef.get());
                ((TextView) (findViewById(R.id.to_users_txt))).setText(getRecipientNames(feed));
            }
        }
    }


    private void showApproveDialog(View view) {
        final Dialog dialog = new Dialog(activityRef.get());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.approve_dialog);
        String requesterName = MAColleaguesCache.getColleague(feed.fromUserId).name;

        // The names are the keys of the approver map. The default approvers are used only when
        // defaults exist and the explicit approver map is null or empty. Otherwise the explicit
        // approvers are listed.
        String approverNames = TextUtils.join(", ", ((((DirectMessage) feed).requestInfo.hasDefaultApprovers()
                && (((DirectMessage) feed).requestInfo.getApprovers() == null || ((DirectMessage) feed).requestInfo.getApprovers().isEmpty())) ? ((DirectMessage) feed).requestInfo.getDefaultApprovers() : ((DirectMessage) feed).requestInfo.getApprovers()).keySet());
        String msg;
        if (view.getTag().equals("NOTE_APPROVAL")) {
            ((TextView) dialog.findViewById(R.id.title)).setText(R.string.approve_request);
            msg = String.format(getString(R.string.note_approval_msg),
                    requesterName);
        } else {
            // An empty points string counts as zero and picks the zero-reward message. For
            // example, "25" gives 25 and the points message, while "" gives 0. A value that is not
            // an integer throws NumberFormatException.
            String value = ((DirectMessage) feed).requestInfo.getPoints();
            int point = 0;
            if (!value.isEmpty())
                point = Integer.parseInt(value);

            if (point > 0) {
                msg = String.format(getString(R.string.approve_dialog_msg),
                        approverNames, requesterName,
                        ((DirectMessage) feed).requestInfo.getPoints());
            } else {
                msg = String.format(
                        getString(R.string.approve_dialog_msg_reward_transfered_zero),
                        approverNames, requesterName);
            }
        }


        ((TextView) dialog.findViewById(R.id.message)).setText(KUtility.INSTANCE.fromHtml(msg));

        dialog.findViewById(R.id.btnApproveIt)
                .setOnClickListener(v -> {
                    // The progress dialog opens before the network check, and the approval request
                    // is sent only when a network is available.
                    ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "1");
                    if (Utility.isNetworkAvailable(activityRef.get())) {
                        RequestUtility.sendAwardApprovedRequest(activityRef.get(),
                                feedId);
                    }
                    dialog.dismiss();
                });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }


    // True only when commentList and the loaded comments are the same size but the total differs.
    // For example, 10 and 10 loaded with commentCount 25 gives true; 10 and 10 with commentCount
    // 10 gives false.
    private boolean isSelectionChanged() {
        int size = commentList.size();
        if (size == feed.comments.size()) {
            return feed.comments.size() != feed.commentCount;
        }
        return false;
    }


    private void setupVoteOptions() {
        LinearLayout voteLayout = (LinearLayout) rootView.findViewById(
                R.id.voteLayout);
        LayoutInflater inflater = LayoutInflater.from(activityRef.get());
        if (feed.pollMultiplVoteAllowed) {
            choicesLayout = voteLayout.findViewById(
                    R.id.voteMultiChoiceLayout);
            // Old rows are removed first so a rebind does not add the options twice.
            choicesLayout.removeAllViews();
            choicesLayout.setVisibility(View.VISIBLE);
            // Each checkbox id is its option index, so checked boxes map back to pollOptions
            // positions.
            for (int i = 0; i < feed.pollOptionsList.size(); i++) {
                View rowView = inflater.inflate(
                        R.layout.checkbox_layout, null);
                CheckBox checkbox = rowView.findViewById(R.id.checktxtview);
                checkbox.setText((String) feed.pollOptionsList.get(i));
                checkbox.setId(i);
                choicesLayout.addView(checkbox);
            }
        } else {
            radioGroup = voteLayout.findViewById(
                    R.id.voteRadioGrpLayout);
            radioGroup.setVisibility(View.VISIBLE);
            radioGroup.removeAllViews();
            // Empty options get no button, but each button's id stays the option's index. So ids
            // can skip: options ["A", "", "C"] give radio ids 0 and 2, and a checked id always
            // maps straight back to pollOptions.
            for (int i = 0; i < feed.pollOptionsList.size(); i++) {
                String opt = (String) feed.pollOptionsList.get(i);
                if (!opt.isEmpty()) {
                    View rowView = inflater.inflate(
                            R.layout.checkbox_radio_button, null);
                    RadioButton radio = rowView.findViewById(R.id.radio_button);
                    radio.setText(opt);
                    radio.setId(i);
                    radioGroup.addView(rowView);
                }
            }
            // Clearing the group means no option starts out selected.
            radioGroup.clearCheck();
        }
        Button sendVote = (Button) rootView.findViewById(R.id.voteBtn);
        sendVote.setOnClickListener(activityRef.get());
    }


    private void showDeclineDialog(View v1) {
        final Dialog dialog = new Dialog(activityRef.get());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.decline_dialog);
        dialog.setCanceledOnTouchOutside(true);
        final EditText reason_txt = (EditText) dialog.findViewById(R.id.message);
        // For non-note requests a reason is required. The watcher enables the decline button only
        // while the trimmed text is non-empty, and the button starts disabled below. A note
        // approval needs no reason, so its button starts enabled and its hint says the text is
        // optional.
        if (v1.getTag() != null && !v1.getTag().equals("NOTE_APPROVAL")) {
            reason_txt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                    if (s.toString().trim().isEmpty()) {
                        dialog.findViewById(
                                R.id.btnDeclineIt).setClickable(false);
                        dialog.findViewById(
                                R.id.btnDeclineIt).setEnabled(false);
                        ((CardView) dialog.findViewById(
                                R.id.btnDeclineIt)).setCardBackgroundColor(
                                getResources().getColor(R.color.default_subpage_icon_color));
                    } else {
                        dialog.findViewById(
                                R.id.btnDeclineIt).setClickable(true);
                        dialog.findViewById(
                                R.id.btnDeclineIt).setEnabled(true);
                        ((CardView) dialog.findViewById(
                                R.id.btnDeclineIt)).setCardBackgroundColor(
                                getResources().getColor(R.color.award_request_accepted_color));
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                              int arg3) {


                }

                @Override
                public void afterTextChanged(Editable arg0) {


                }
            });
        }

        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());

        dialog.findViewById(R.id.btnDeclineIt)
                .setOnClickListener(v -> {
                    ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "1");
                    // The reason is sent exactly as typed, untrimmed. Whitespace only decides
                    // whether the button is enabled.
                    String reason = reason_txt.getText().toString();
                    if (Utility.isNetworkAvailable(activityRef.get())) {
                        RequestUtility.sendAwardDeclinedRequest(activityRef.get(),
                                feedId, reason);
                    }
                    Utility.hideKeyboard(activityRef.get());
                    dialog.dismiss();
                });
        reason_txt.requestFocus();
        reason_txt.requestFocusFromTouch();

        if (v1.getTag() != null && v1.getTag().equals("NOTE_APPROVAL")) {
            dialog.findViewById(R.id.btnDeclineIt).setClickable(true);
            dialog.findViewById(R.id.btnDeclineIt).setEnabled(true);
            ((CardView) dialog.findViewById(R.id.btnDeclineIt)).setCardBackgroundColor(
                    getResources().getColor(R.color.award_request_accepted_color));
            ((TextView) dialog.findViewById(R.id.message)).setHint(R.string.str_decline_placeholder_optional_text);
        } else {
            dialog.findViewById(R.id.btnDeclineIt).setClickable(false);
            dialog.findViewById(R.id.btnDeclineIt).setEnabled(false);
            ((CardView) dialog.findViewById(R.id.btnDeclineIt)).setCardBackgroundColor(
                    getResources().getColor(R.color.default_subpage_icon_color));
        }

        dialog.show();
    }


    // selectedIndex of -1 means no comment is selected. In that case voting is blocked when more
    // comments are loaded than commentCount, or when commentList already holds commentCount items.
    // With a selection, it is blocked once every comment is loaded or the index reaches
    // commentCount.
    private boolean canAddVote() {
        boolean canSubmitVote = true;
        if (selectedIndex == -1) {
            if (feed.comments.size() > feed.commentCount
                    || commentList.size() == feed.commentCount)
                canSubmitVote = false;
        } else {
            if (feed.comments.size() == feed.commentCount
                    || selectedIndex >= feed.commentCount)
                canSubmitVote = false;
        }

        return canSubmitVote;
    }


    private void linkifyUrls() {
        if (feed != null) {
            TextView feed_txt = (TextView) rootView.findViewById(R.id.feed_txt);
            URLSpan[] urlSpans = feed_txt.getUrls();
            if (urlSpans.length > 0) {
                CharSequence text = feed_txt.getText();
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);

                // Each URLSpan gets a ClickableSpan over the same range and flags, so a tap opens
                // LinkShare. The original URLSpan stays in the text.
                for (URLSpan urlSpan1 : urlSpans) {
                    final String url = urlSpan1.getURL();
                    int start = strBuilder.getSpanStart(urlSpan1);
                    int end = strBuilder.getSpanEnd(urlSpan1);
                    int flags = strBuilder.getSpanFlags(urlSpan1);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {

                            Log.d(logTag, "ClickableSpan onClick() - link :: " + url);

                            Intent intent = new Intent(activityRef.get(), LinkShare.class);
                            String url1 = url;
                            if (!url1.contains("http") && (url1.contains("tel") || url1.contains("mailto")))
                                url1 = url1.substring(url1.indexOf(":") + 1);


                            intent.putExtra("link", url1);
                            intent.setAction(Intent.ACTION_VIEW);
                            isActivityPerformed = true;
                            startActivity(intent);
                        }
                    };
                    if (start != -1 || end != -1) {
                        strBuilder.setSpan(clickableSpan, start, end, flags);
                        feed_txt.setText(strBuilder);
                        feed_txt.setMovementMethod(LinkMovementMethod.getInstance());
                        feed_txt.setLinksClickable(true);
                    }
                }
            }
        }
    }


    private void stopVideoPlayer() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }


    private void openCalendarEvent() {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", feed.feedEventTitle);
        intent.putExtra("eventLocation", feed.feedEventLocation);
        intent.putExtra("description", feed.eventDescription);
        // Start and end are parsed as epoch milliseconds from strings, and a missing value means
        // now. A non-numeric value throws NumberFormatException.
        intent.putExtra("beginTime", feed.feedEventStartDate != null ? Long.parseLong(feed.feedEventStartDate) : System.currentTimeMillis());
        intent.putExtra("endTime", feed.feedEventEndDate != null ? Long.parseLong(feed.feedEventEndDate) : System.currentTimeMillis());
        isActivityPerformed = true;
        startActivity(intent);
    }


    private void copyFeedText() {
        TextView content = (TextView) rootView.findViewById(R.id.feed_txt);
        // For request feeds other than form submissions and feedback requests, the greeting
        // message is what gets copied instead of the feed text.
        if (isRequestFeed()) {
            String status = ((DirectMessage) feed).requestInfo.getRequestType();
            if (status.equalsIgnoreCase("FORM_SUBMISSION") || status.equalsIgnoreCase("FEEDBACK_REQUEST"))
                content = (TextView) rootView.findViewById(R.id.feed_txt);
            else
                content = (TextView) findViewById(R.id.greetingMsg);
        }

        // Suggestion spans are stripped so that only plain text reaches the clipboard.
        String contentStr = stripSuggestionSpans(content.getText()).toString();
        if (Utility.copyToClipboard(contentStr, activityRef.get())) {
            // A message with what -1 carries the toast text to the handler. It is sent only when
            // the copy succeeded.
            Message msg = mHandler.obtainMessage(-1, 0, 0,
                    getString(R.string.copied_to_clipboard));
            mHandler.sendMessage(msg);
        }
    }


    private void showShareDeclineDialog() {
        dialog = UiUtility.createConfirmDialog(activityRef.get(), (View.OnClickListener) null,
                R.string.str_decline,
                R.string.share_story_decline_msg);
        ((TextView) dialog.findViewById(R.id.signout_no_btn_id)).setText(
                R.string.str_no_dnt_decline);
        ((TextView) dialog.findViewById(R.id.signout_yes_btn_id)).setText(R.string.str_yes_decline);
        ((TextView) dialog.findViewById(R.id.signout_no_btn_id)).setAllCaps(false);
        ((TextView) dialog.findViewById(R.id.signout_yes_btn_id)).setAllCaps(false);
        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(v -> {
            // Offline, the decline is not sent and no progress is shown, but the dialog still
            // closes.
            if (Utility.isNetworkAvailable(activityRef.get())) {
                RequestUtility.sendDeclineStoryRequest(activityRef.get(),
                        feedId);
                ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "1");
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(v -> dialog.dismiss());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    private void copyContent() {
        if (Utility.copyToClipboard(feed.plainText, activityRef.get())) {
            Message msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
            mHandler.sendMessage(msg);
        }
    }


    private void updateGuestTeamInfo() {
        View primaryView = findViewById(
                R.id.guest_user_team_info_container);
        // The guest banner is shown only to a non-guest viewer, when ideas are accessible, the
        // feed has guest users, and the team type is null or DEFAULT. A missing or empty team name
        // falls back to the generic "this team" text.
        if (Engage.isGuestUser || !ideaAccessible || feed == null || !feed.convHasGuestUsers || !(feed.teamType == null || feed.teamType.equals("DEFAULT"))) {
            primaryView.setVisibility(View.GONE);
        } else {
            primaryView.setVisibility(View.VISIBLE);
            String team = getString(R.string.this_team);
            if (feed != null && feed.convName != null && !feed.convName.isEmpty())
                team = feed.convName;
            ((TextView) primaryView.findViewById(
                    R.id.guest_team_info_view)).setText(String.format(
                    getString(R.string.str_has_guest_users),
                    team));
        }
    }


    private void showDeleteDialog() {
        dialog = UiUtility.createConfirmDialog(activityRef.get(), activityRef.get(),
                R.string.str_delete,
                isConversation
                        ? R.string.delete_message_comments_attachment_dialog_txt
                        : R.string.delete_feed_comments_attachment_dialog_txt);
        dialog.findViewById(
                R.id.signout_yes_btn_id).setTag("TAG_DELETE");
        dialog.findViewById(
                R.id.signout_no_btn_id).setTag("TAG_DELETE");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    private void updateHashtags() {
        // Hashtags are not bound before the root view exists.
        if (rootView != null) {
            ChipGroup chipGroup = rootView.findViewById(R.id.hashtags_layout);
            if (hashtagsEnabled) {
                chipGroup.setVisibility(View.VISIBLE);
                KUtility.INSTANCE.updateTagsToLayout(chipGroup, activityRef.get(), feed.hashTags, true);
            } else {
                chipGroup.setVisibility(View.GONE);
            }
        }
    }


    /**
     * This function is used for changing screen from push/external link
     */
    private void handlePushIntent() {

        Log.d(logTag, "________________________PUSH TEST FEED ID: " + feedId);
        // The "from" extra must equal "c2dm" exactly. This branch, like the third, only shows the
        // spinner and then falls through to the request below with the flag false.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("from") != null &&
                ("" + getIntent().getExtras().getString("from")).equals("c2dm")) {
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            findViewById(R.id.feed_details_swipeRefreshLayout).setVisibility(View.GONE);
            Log.d(logTag, "________________________PUSH TEST FROM C2DM,SEND REQUEST");
        } else if (fromLink) {
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            findViewById(R.id.feed_details_swipeRefreshLayout).setVisibility(View.GONE);
            isLoading = true;
            RequestUtility
                    .sendGetFeedDetailsRequest(activityRef.get(),
                            activityRef.get(), feedId, true);
            return;

        } else if (loadFeedFromId(feedId)) {
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            findViewById(R.id.feed_details_swipeRefreshLayout).setVisibility(View.GONE);
            Log.d(logTag, "________________________PUSH TEST FEED ID NOT PRESENT IN CACHE,SEND REQUEST");
        } else {
            isLoading = false;
            Cache.needsRefresh = false;
            feed = FeedsCache.getInstance().getFeed(feedId);
            cancelNotification();
            Log.d(logTag, "________________________PUSH TEST FEED ID ALREADY PRESENT IN CACHE");
            // When setFeedDetailsData returns false, the feed is neither marked read nor
            // populated, and no request is sent.
            if (setFeedDetailsData()) {
                if ((feed instanceof DirectMessage)) {
                    // Each counter is decremented only while it is non-zero, so it never goes
                    // below 0. A poll lowers the poll count and the total; any other feed lowers
                    // the feed count and the total.
                    if (Cache.unreadPollCount != 0)
                        Cache.unreadPollCount--;
                    if (Cache.unreadTotalCount != 0)
                        Cache.unreadTotalCount--;
                    FeedsCache.getInstance().removeWhatsNewFeed(feedId, new HashMap());
                } else {
                    if (Cache.feedUnreadCount != 0)
                        Cache.feedUnreadCount--;
                    if (Cache.unreadTotalCount != 0)
                        Cache.unreadTotalCount--;
                    HashMap map = new HashMap();
                    FeedsCache.getInstance().removeWhatsNewFeed(feedId, map);
                }
                populateFeed();
            }
            return;
        }

        isLoading = true;
        RequestUtility
                .sendGetFeedDetailsRequest(activityRef.get(), activityRef
                        .get(), feedId, false);
    }


    /**
     * This function is used for showing keyboard
     */
    private void showKeyboard() {
        // Does nothing once the activity reference is unset or cleared.
        if (activityRef == null || activityRef.get() == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
            commentInput.setCursorVisible(true);
        }
    }


    /**
     * This function is used for getting username
     *
     * @return String type
     */
    private String getUserName() {
        // Never returns null. With no current user or no name, the result is the empty string.
        String fullName = "";
        if (Engage.myUser != null) {
            if (Engage.myUser.name != null) {
                fullName = Engage.myUser.name;
            }
        }
        return fullName;
    }


    /**
     * This function is used for showing Action Menu at Details Screen
     */
    private void showActionMenu() {

        boolean canDelete = Utility.canDelete(feed);
        boolean isTaskOwner = Utility.isTaskOwner(feed);
        boolean canEdit = Utility.canEdit(feed,
                activityRef.get());
        boolean canFlag = Utility.canFlag(feed,
                activityRef.get());
        boolean canHide = Utility.canHide(feed);
        if (isPollFeed()) {
            DirectMessage pollFeedData = (DirectMessage) feed;
            // A poll that already has responses cannot be edited, whatever Utility.canEdit
            // returned.
            if (!pollFeedData.approval.getResponses()
                    .isEmpty()) {
                canEdit = false;
            }
        }
        if (isConversation) {
            buildConversationMenu();

            // Reads the field this.canHide, not the local canHide declared above; the local value
            // only governs the non-conversation branch. The fixed positions 5, 6 and 2 depend on
            // the order buildConversationMenu fills menuIds: a read feed has its archive entry
            // at 5, an unread one at 6.
            if (this.canHide) {
                DirectMessage pollFeedObj = (DirectMessage) feed;
                int resId = pollFeedObj.isArchived ? R.string.str_dm_unarchive_conversation : R.string.str_dm_archive_conversation;
                menuIds.set(feed.isRead ? 5 : 6, resId);
                if (!pollFeedObj.isMute)
                    menuIds.set(2, R.string.str_dm_mute);
            }

            if (!canDelete)
                menuIds.remove(Integer.valueOf(R.string.str_delete));

            if (!canEdit)
                menuIds.remove(Integer.valueOf(R.string.str_edit));
        } else {
            buildTaskMenu();
            if (!canHide)
                menuIds.remove(Integer.valueOf(R.string.str_hide_feed));

            if (!Engage.isRestrictedUser && isGroupFeed(feed)) {
                // The visibility entry goes only when visibility is non-null but blank. A null
                // visibility keeps it.
                if (feed.prjFeedVisibility != null && feed.prjFeedVisibility.trim().isEmpty()) {
                    menuIds.remove(Integer.valueOf(R.string.str_visibility));
                }


                if (!isTaskOwner) {
                    // A non-owner of a "T" feed keeps "view task", and any other non-owner loses
                    // both task entries. An owner keeps "add a task" and loses "view task".
                    if (feed.feedType.equalsIgnoreCase("T")) {
                        menuIds.remove(Integer.valueOf(R.string.str_add_a_task));
                    } else {
                        menuIds.remove(Integer.valueOf(R.string.str_add_a_task));
                        menuIds.remove(Integer.valueOf(R.string.view_task));
                    }
                } else {
                    menuIds.remove(Integer.valueOf(R.string.view_task));
                }
                if (!canDelete)
                    menuIds.remove(Integer.valueOf(R.string.str_delete));

                if (!canEdit)
                    menuIds.remove(Integer.valueOf(R.string.str_edit));

            } else {
                menuIds.remove(Integer.valueOf(R.string.str_visibility));

                if (!isTaskOwner) {
                    if (feed.feedType.equalsIgnoreCase("T")) {
                        menuIds.remove(Integer.valueOf(R.string.str_add_a_task));
                    } else {
                        menuIds.remove(Integer.valueOf(R.string.str_add_a_task));
                        menuIds.remove(Integer.valueOf(R.string.view_task));
                    }
                } else {
                    menuIds.remove(Integer.valueOf(R.string.view_task));
                }

                if (!canDelete)
                    menuIds.remove(Integer.valueOf(R.string.str_delete));

                if (!canEdit)
                    menuIds.remove(Integer.valueOf(R.string.str_edit));
            }

            if (!canFlag)
                menuIds.remove(Integer.valueOf(R.string.str_flag_this_feed));
        }
        if (isPollFeed()) {
            // For a poll, edit survives only while the approval status is "request", any case. Add
            // colleagues is always removed.
            if (!((DirectMessage) feed).approval.getStatus()
                    .equalsIgnoreCase("request"))
                menuIds.remove(Integer.valueOf(R.string.str_edit));
            menuIds.remove(Integer.valueOf(R.string.add_colleagues_btn));
        }
        int[] arr = new int[menuIds.size()];

        for (int i = 0; i < menuIds.size(); i++)
            arr[i] = menuIds.get(i);

        View anchor = findViewById(R.id.image_action_btn);

        // Without the anchor view no popup is built, and actionPopup keeps its earlier value.
        if (anchor != null) {
            actionPopup = UiUtility
                    .showMoreOptionsAsPopup(arr,
                            activityRef.get(), new CommentOptionListener(),
                            getString(R.string.copy_link_conv));
            // The popup sits at the top right, inset horizontally by arrow_padding and vertically
            // by half the header bar height plus arrow_padding.
            actionPopup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT,
                    (int) getResources().getDimension(
                            R.dimen.arrow_padding),
                    (int) (getResources().getDimension(
                                    R.dimen.headerbar_height) / 2 +
                            (int) getResources().getDimension(
                                    R.dimen.arrow_padding)
                    ));
        }
    }


    private String resolveFeedType(String feedType) {
        // Case-sensitive: only "QZ" uses the quiz report type. feedType must not be null.
        if (feedType.equals("QZ")) {
            return Engage.quizReportType;
        } else {
            return Engage.defaultReportType;
        }
    }


    private String getCommentText() {
        // Works only while secondaryDialog is built and contains the ed_comment field.
        return ((EditText) secondaryDialog.findViewById(R.id.ed_comment)).getText().toString();
    }


    private void showPostAsDialog() {
        dialog = UiUtility.createConfirmDialog(
                activityRef.get(), activityRef
                        .get(), R.string.str_post_as, R.string.post_as_msg);
        dialog.setCancelable(true);
        // Both buttons get the same tag, so the click handler has to tell them apart by view id.
        dialog.findViewById(R.id.signout_yes_btn_id).setTag(
                "QuestionComment");
        ((TextView) dialog.findViewById(R.id.signout_yes_btn_id))
                .setText(R.string.str_one_answer);
        dialog.findViewById(R.id.signout_no_btn_id).setTag(
                "QuestionComment");
        ((TextView) dialog.findViewById(R.id.signout_no_btn_id))
                .setText(R.string.one_comment_str);
        dialog.show();
    }


    private String toYesNo(int status) {
        String stringStatus = "N";
        // Status 0 gives "Y"; 1 and every other value give "N".
        switch (status) {
            case 0:
                stringStatus = "Y";
                break;
            case 1:
                stringStatus = "N";
                break;
            default:
                break;
        }
        return stringStatus;
    }


    private String extractIdFromUrl(String url) {
        int startIndex;
        int endIndex;

        // Returns the last path segment. For example, ".../feeds/123?x=1" gives "123", and a URL
        // with no '/' is returned whole. When there is a '?', it must come after the last '/', or
        // substring throws.
        if (url.contains("?")) {
            startIndex = url.lastIndexOf('/') + 1;
            endIndex = url.lastIndexOf('?');
            return url.substring(startIndex, endIndex);
        } else {
            startIndex = url.lastIndexOf('/') + 1;
            return url.substring(startIndex);
        }
    }


    private int computePageCount() {
        // Comments come in pages of 20. For example, 45 comments give 45 / 20 + 1 = 3. Because 45
        // % 20 is not 0, a set selectedIndex makes it 4. Exactly 40 comments give 3 with nothing
        // added.
        int pageCount = commentList.size() / 20 + 1;
        if (!isConversation) {
            if (commentList.size() % 20 != 0) {
                if (selectedIndex != -1)
                    pageCount += 1;
            }
        } else {
            if (commentList.size() % 20 != 0) {
                if (selectedIndex != -1 && selectedIndex != 0 && !hasPendingRefresh) {
                    pageCount += 1;
                }
            }
            if (hasPendingRefresh)
                hasPendingRefresh = false;
            // Side effect: every conversation call clears hasPendingRefresh and sets selectedIndex
            // to the comment count. From then on, a partial page adds one more page unless the
            // feed had no comments and selectedIndex became 0.
            selectedIndex = feed.comments.size();
        }
        return pageCount;
    }


    private boolean isNotClosed() {
        // A null feed or a null type also counts as not closed. Only type "C", any case, counts as
        // closed.
        return !(feed != null && feed.feedType != null && feed.feedType
                .equalsIgnoreCase("C"));
    }


    private void sendRsvp(int buttonBackgroundID) {
        String status = toYesNo(buttonBackgroundID);
        String message = getCommentText();
        // Nothing is sent when the chosen answer already matches the current status, compared
        // ignoring case.
        if (!status.equalsIgnoreCase(feed.eventStatus)) {
            // Order: user id, new status, dialog text, feed id.
            String[] additionalData = new String[4];
            additionalData[0] = "" + Engage.felixId;
            additionalData[1] = status;
            additionalData[2] = message;
            additionalData[3] = feed.id;

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("feed_event_status",
                    feed.eventStatus);

            String link = "https://"
                    + Engage.subDomain + "."
                    + Engage.hostDomain
                    + "/api/events/" + feed.feedEventID + "/"
                    + "rsvp.json";

            Transaction json = new Transaction(1,
                    "POST", link, Utility.getCookie(),
                    130,
                    additionalData, Cache.responseHandler, activityRef.get(), map,
                    1);
            TransactionQManager.getInstance().addRoRToQueue(json);
            // The local state changes as soon as the request is queued, without waiting for the
            // server's response.
            feed.eventStatus = status = Utility.toEventStatus(status);
            bindRsvpButton();
            Message message1 = mHandler.obtainMessage(2,
                    -140,
                    -140, feed);
            mHandler.sendMessage(message1);
        }
    }


    private void changeVisibility(String newVisibility) {
        String visibility = "";

        // Only the exact "only employees" label selects EMPLOYEE_ONLY. Any other text, in any
        // case, becomes DEFAULT.
        if (newVisibility
                .equalsIgnoreCase(getString(R.string.str_only_employees))) {
            visibility = "EMPLOYEE_ONLY";
        } else {
            visibility = "DEFAULT";
        }

        String[] params = new String[3];
        params[0] = feed.refId;
        params[1] = visibility;
        // The third parameter keeps the visibility from before the change, because feed.visibility
        // is replaced right after queuing.
        params[2] = feed.prjFeedVisibility;

        String url = Constants.apiBaseUrl
                + "feeds/change_feed_visibility.json?id="
                + feed.id
                + "&" + "visibility=" + visibility;
        Transaction json = new Transaction(
                1, "PUT", url,
                Utility.getCookie(),
                128, params, Cache.responseHandler,
                activityRef.get(), params, 1);
        TransactionQManager.getInstance().addRoRToQueue(json);
        feed.prjFeedVisibility = visibility;

        Message message = mHandler.obtainMessage(2,
                -141, -141,
                feed);
        mHandler.sendMessage(message);
    }


    private void shareFeed() {
        Intent shareIntent = new Intent(activityRef.get(), ShareScreen.class);
        shareIntent.putExtra("shareValue",
                217);
        shareIntent.putExtra("feedId", feed.id);
        // Poll feeds share the approval content instead of feed.content.
        if (isPollFeed()) {
            shareIntent.putExtra("data",
                    ((DirectMessage) feed).approval.getContent());
            shareIntent.putExtra("isApproval", true);
        } else {
            shareIntent.putExtra("data", feed.feedMessage);
        }
        isActivityPerformed = true;
        startActivity(shareIntent);
    }


    private void showRevoteDialog() {
        AlertDialog.Builder builder;
        final AlertDialog dialog;

        builder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.str_revote));
        builder.setMessage(getString(R.string.revote_confirm_msg));
        builder.setPositiveButton(getString(R.string.yes_txt),
                (dialog1, arg1) -> {
                    dialog1.dismiss();
                    clearPollVote();

                });

        builder.setNegativeButton(getString(R.string.no_txt),
                (dialog12, arg1) -> {
                    // Declining clears the pending radio choice, so the old vote stays shown with
                    // nothing newly selected.
                    if (radioGroup != null) {
                        radioGroup.clearCheck();
                    }
                    dialog12.dismiss();
                });

        dialog = builder.create();
        dialog.show();
    }


    private void postComment(int commentType) {
        String comment = Utility
                .toPlainText(commentInput.getText());
        Comment commentObject;
        commentObject = new FeedCommentCreator()
                .createComment(String.valueOf(--Constants.tempCommentId), comment,
                        Engage.loginId, "Android",
                        String.valueOf(System.currentTimeMillis()),
                        Engage.felixId, getUserName(), false, 0, false);
        commentObject.commentType = commentType;

        commentObject.format = "PLAIN";

        if (commentType == 1) {
            commentObject.formattedText = UiUtility
                    .parseMentions(commentObject, commentObject.message, commentObject.mentions);
        }
        if ((isConversation ? Engage.conversationCommentOrder : Engage.commentsOrder)
                .equalsIgnoreCase("NTO")) {
            // With "NTO" ordering the new comment goes to the top. A pinned comment at index 0
            // keeps its place, so the new one goes in at index 1. Any other ordering appends it at
            // the end.
            if (feed.comments.isEmpty()
                    || !((Comment) feed.comments.get(0)).isPinned)
                feed.comments.add(0, commentObject);
            else
                feed.comments.add(1, commentObject);
        } else
            feed.comments.add(
                    commentObject);
        feed.commentCount = feed.commentCount + 1;
        showComments(feed.comments);
        bindCommentCount(feed.category);
        RequestUtility
                .sendFeedCommentRequest("[]", comment,
                        feed.id, commentObject,
                        (ICacheModifiedListener) activityRef.get(), Utility
                                .isServerVersion13_00((Context) activityRef.get()) ? commentObject.msgContentType
                                : "");
        // A question feed resets the hint and the button label for the next response.
        if (feed.feedType != null && feed.feedType.equalsIgnoreCase("Q")) {
            commentInput.setHint(R.string.str_write_response);
            commentInput.setText("");
            actionButton.setText(R.string.str_post_as);
        } else
            commentInput.setText("");
        // The summary is recomputed after the new comment has been added to feed.comments.
        feed.likeInfo.summary = UiUtility
                .getLikeSummary(feed);
    }


    private void updatePollStatus(String pollStatus) {

        // Anyone who can reply gets no poll status area at all. Only status "O" builds the voting
        // UI, and status "A" or a pinned feed shows the pin row.
        if (canReply) {
            rootView.findViewById(
                    R.id.feed_status_outer_layout).setVisibility(
                    View.GONE);
        } else {
            if (pollStatus != null) {
                if (pollStatus.equalsIgnoreCase("O")) {
                    rootView.findViewById(
                            R.id.feed_status_outer_layout_add_reaction)
                            .setVisibility(View.INVISIBLE);
                    rootView.findViewById(
                            R.id.your_vote_layout).setVisibility(
                            View.VISIBLE);
                    rootView.findViewById(
                            R.id.poll_layout).setVisibility(
                            View.GONE);

                    // A blank or whitespace-only vote counts as not voted.
                    if (feed.yourVote != null && feed.yourVote.trim().length() > 0) {
                        TextView view = (TextView) rootView
                                .findViewById(R.id.poll_your_vote);
                        view.setText(KUtility.INSTANCE.fromHtml("<font color='0'>"
                                + getString(R.string.your_vote_txt) + "</font>" + " " + UiUtility
                                .getVoteLabel(feed, true)));

                        rootView.findViewById(
                                R.id.voteLayout).setVisibility(
                                View.GONE);

                        FontDrawable.Builder pieDrawable = new FontDrawable.Builder(
                                activityRef.get(), (char) 0xf074,
                                Utility.getIconTypeface(activityRef
                                        .get()));
                        pieDrawable.setColor(getResources().getColor(
                                R.color.black_dark));
                        pieDrawable.setSizeDp(12);
                        FontDrawable revoteIcon = pieDrawable.build();

                        TextView convStatus = (TextView) rootView
                                .findViewById(R.id.revote_view);

                        convStatus.setCompoundDrawablesWithIntrinsicBounds(
                                revoteIcon, null, null, null);
                        rootView.findViewById(
                                R.id.revote_view).setVisibility(
                                View.VISIBLE);

                        rootView.findViewById(
                                R.id.revote_view).setOnClickListener(
                                activityRef.get());

                        hidePollViews();
                    } else {
                        String str = "<font color='0'>"
                                + getString(R.string.your_vote_txt) + "</font>"
                                + " " + getString(R.string.not_voted_txt) + " ";
                        TextView view = (TextView) rootView
                                .findViewById(R.id.poll_your_vote);
                        view.setText(KUtility.INSTANCE.fromHtml(str));
                        rootView.findViewById(
                                R.id.pollResultDivider)
                                .setVisibility(View.GONE);
                        rootView.findViewById(
                                R.id.revote_view).setVisibility(
                                View.GONE);
                        rootView.findViewById(
                                R.id.voteLayout).setVisibility(
                                View.VISIBLE);
                        setupVoteOptions();
                    }

                    if (feed.fromUserId != null
                            && feed.fromUserId.equalsIgnoreCase(Engage.felixId)) {
                        TextView view = (TextView) rootView
                                .findViewById(R.id.poll_action_btn);
                        view.setVisibility(View.VISIBLE);
                        FontDrawable.Builder pieDrawable = new FontDrawable.Builder(
                                activityRef.get(), (char) 0xf681,
                                Utility.getIconTypeface(activityRef
                                        .get()));
                        pieDrawable.setColor(getResources().getColor(
                                R.color.black_dark));
                        pieDrawable.setSizeDp(12);
                        view.setCompoundDrawablesWithIntrinsicBounds(
                                pieDrawable.build(), null, null, null);

                        rootView.findViewById(
                                R.id.poll_dot_txt)
                                .setVisibility(View.VISIBLE);
                        view.setOnClickListener(activityRef.get());
                        if (feed.isPollClosed) {
                            rootView.findViewById(
                                    R.id.poll_dot_txt)
                                    .setVisibility(View.GONE);
                            view.setText(R.string.str_reopen);
                        } else {
                            // While the poll is open, the dot appears only next to an existing
                            // vote.
                            if (feed.yourVote == null
                                    || feed.yourVote.trim().length() == 0) {
                                rootView.findViewById(
                                        R.id.poll_dot_txt)
                                        .setVisibility(View.GONE);
                            }
                            view.setText(R.string.str_close_poll);
                        }
                        // The tag repeats the label just set, reopen or close, so the click
                        // handler can tell which action was shown.
                        view.setTag(view.getText().toString());
                    }
                    if (feed.pollCloseTime != null && !feed.pollCloseTime.isEmpty()) {
                        rootView.findViewById(
                                R.id.poll_close_date_layout)
                                .setVisibility(View.VISIBLE);
                        TextView pollClosedTime = (TextView) rootView
                                .findViewById(R.id.poll_close_date_view);

                        if (!feed.isPollClosed) {
                            long pollMillis = Long
                                    .parseLong(feed.pollCloseTime);
                            // A 10-digit value is taken as seconds and multiplied by 1000 to give
                            // milliseconds; a 13-digit value is used as it is. Long.parseLong
                            // throws on text that is not a number.
                            if (("" + feed.pollCloseTime).length() == 10)
                                pollMillis = pollMillis * 1000;
                            pollClosedTime.setTextColor(getResources()
                                    .getColor(R.color.grey));
                            pollClosedTime
                                    .setText(getString(R.string.voting_closes)
                                            + " "
                                            + TimeUtility.changeDateFormat(pollMillis, Engage.dateFormat));
                        } else {
                            pollClosedTime
                                    .setText(R.string.poll_closed_txt);
                            pollClosedTime.setTextColor(getResources()
                                    .getColor(R.color.light_red));
                        }

                    } else {
                        if (feed.isPollClosed) {
                            rootView.findViewById(
                                    R.id.poll_close_date_layout)
                                    .setVisibility(View.VISIBLE);
                            TextView pollClosedTime = (TextView) rootView
                                    .findViewById(R.id.poll_close_date_view);
                            pollClosedTime
                                    .setText(R.string.poll_closed_txt);
                            pollClosedTime.setTextColor(getResources()
                                    .getColor(R.color.light_red));
                        } else {
                            rootView.findViewById(
                                    R.id.poll_close_date_layout)
                                    .setVisibility(View.GONE);
                        }
                    }

                    Log.d(logTag,
                            " Feed is poll closed:: " + feed.isPollClosed);
                    // A closed poll hides the dot, the revote view and the poll views at the end,
                    // overriding whatever the branches above made visible.
                    if (feed.isPollClosed) {
                        rootView.findViewById(
                                R.id.poll_dot_txt).setVisibility(
                                View.GONE);
                        rootView.findViewById(
                                R.id.revote_view).setVisibility(
                                View.GONE);
                        hidePollViews();
                    }

                } else if (pollStatus.equalsIgnoreCase("A") || feed.isPinned) {
                    rootView.findViewById(
                            R.id.feed_status_outer_layout_pin_it)
                            .setVisibility(View.VISIBLE);
                    rootView.findViewById(
                            R.id.feed_status_outer_layout_add_reaction)
                            .setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    // Ten slice colors, indexed from 0 to 9.
    public static final int[] PIE_COLORS = {R.color.pie_c1, R.color.pie_c2, R.color.pie_c3, R.color.pie_c4,
            R.color.pie_c5, R.color.pie_c6, R.color.pie_c7, R.color.pie_c8, R.color.pie_c9, R.color.pie_c10};

    private void showUpdateVisibilityDialog() {
        final String updateWithChoice = getString(R.string.str_update_with);

        String[] visibilityArray = getResources().getStringArray(R.array.feed_visibility);
        // Entry 0 of the resource array is replaced by the "all" and members labels joined with a
        // space.
        visibilityArray[0] = getString(R.string.all) + " "
                + getString(R.string.tab_members_str);
        String visibility = feed.prjFeedVisibility;
        // Preselects entry 1 only for EMPLOYEE_ONLY (any case) and entry 0 otherwise.
        // feed.visibility must be non-null here.
        int index = visibility.equalsIgnoreCase("EMPLOYEE_ONLY") ? 1
                : 0;

        final String[] finalVisibilityArray = visibilityArray;

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
        builder.setIcon(0); // hide default icon of the dialog interface
        builder.setTitle(updateWithChoice);
        builder.setSingleChoiceItems(finalVisibilityArray, index,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The displayed label is passed on, not a visibility code.
                        String visibility = finalVisibilityArray[item];
                        changeVisibility(visibility);
                        dialog.dismiss();
                    }
                });
        // The dialog can also be dismissed by touching outside it, leaving visibility unchanged.
        builder.show().setCanceledOnTouchOutside(true);
    }


    private void showCategoryDialog() {
        category = feed.categoryId;

        String updateWithChoice = getString(R.string.str_watch);

        List<String> categoryList = new ArrayList<>(Arrays.asList(getResources()
                .getStringArray(R.array.bookmark_category_types)));
        // Dropping the first category type shifts the rest down by one; the adapter and the click
        // handler both use positions in this shortened list.
        categoryList.remove(0);
        // The unwatch entry is appended last, and only for watched feeds; the title switches to
        // the unwatch wording.
        if (feed.isWatched) {
            categoryList.add(getString(R.string.str_unwatch));
            updateWithChoice = getString(R.string.unwatch);
        }
        final String[] categoryArray = categoryList.toArray(new String[0]);

        int index = Utility.getCategoryIndex(category);

        final int finalIndex = index;

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);

        BookmarkCategoryAdapter listAdapter = new BookmarkCategoryAdapter(activityRef.get(),
                R.layout.bookmark_category_item_layout, categoryArray, index);
        ListView listview = new ListView(activityRef.get());
        listview.setAdapter(listAdapter);
        listview.setClickable(true);
        listview.setItemsCanFocus(false);

        listview.setSelection(finalIndex);

        listview.setOnItemClickListener((arg0, arg1, arg2, arg3) -> {
            String catSelected = categoryArray[arg2];
            Log.d("catListview onItemClick", "type:" + catSelected);

            // The label is matched case-insensitively against localized strings and mapped to a
            // one-letter code. A label matching none leaves category as feed.categoryId, and
            // updateAcknowledgement still runs.
            if (catSelected
                    .equalsIgnoreCase(getString(R.string.str_important))) {
                category = "I";
            } else if (catSelected
                    .equalsIgnoreCase(getString(R.string.str_urgent))) {
                category = "U";
            } else if (catSelected
                    .equalsIgnoreCase(getString(R.string.str_follow_up))) {
                category = "F";
            } else if (catSelected
                    .equalsIgnoreCase(getString(R.string.str_remember))) {
                category = "R";
            } else if (catSelected
                    .equalsIgnoreCase(getString(R.string.str_unwatch))) {
                category = "N";
            }

            updateAcknowledgement();
            categoryDialog.dismiss();
        });
        listview.setDivider(null);
        listview.setPadding(0, Utility.convertDpToPixels(10, activityRef.get()), 0,
                0);
        builder.setView(listview);

        categoryDialog = builder.create();
        categoryDialog.setTitle(updateWithChoice);
        categoryDialog.show();
    }


    /** A choice from a link list dialog (DialogClickDispatcher) opens that link. */
    public static void onDialogItemClick(FeedDetailsView screen, DialogInterface dialog, int which) {
        screen.openLinkAt(which);
    }

    // Reply is offered on system comments too when the user may reply to this feed.
    private boolean isCommentOptionEnabled() {
        return canReply;
    }

    private void openLinkAt(int pos) {
        // open link
        if (choiceList != null && choiceList.size() > 0) {
            Intent intent = new Intent(activityRef.get(), LinkShare.class);
            intent.putExtra("link", choiceList.get(pos));
            isActivityPerformed = true;
            startActivity(intent);
        }
    }


    private void bindPreviewImage(String badgeType) {
        if (rootView == null)
            rootView = findViewById(R.id.details_item_layout);

        ImageView activityImage = (ImageView) rootView.findViewById(R.id.activity_img);
        SimpleDraweeView badgeImage = (SimpleDraweeView) rootView.findViewById(R.id.badge_img);
        SimpleDraweeView previewImage = (SimpleDraweeView) rootView.findViewById(
                R.id.post_preview_image);

        // A null or blank badge type hides the activity, badge and preview images.
        if (badgeType != null && badgeType.trim().length() > 0) {
            // "GM" shows the badge image loaded from feed.badgeUrl, with the award drawable as
            // placeholder.
            if (badgeType.equals("GM")) {
                activityImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                badgeImage.setVisibility(View.VISIBLE);
                loadImage(badgeImage, feed.badgeUrl, R.drawable.award);
            } else if (badgeType.equals("QZ") || badgeType.equals("SU")) {
                activityImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                badgeImage.setVisibility(View.GONE);
                rootView.findViewById(R.id.quiz_img_layout).setVisibility(View.VISIBLE);
                if (badgeType.equals("SU"))
                    ((ImageView) rootView.findViewById(R.id.quiz_img_layout)
                            .findViewById(R.id.quiz_image)).setImageResource(R.drawable.survey_icon);
                else
                    ((ImageView) rootView.findViewById(R.id.quiz_img_layout)
                            .findViewById(R.id.quiz_image)).setImageResource(R.drawable.quiz_icon);
            } else {
                // The preview path is taken only when a preview exists and the feed is either not
                // animated or forceImage is set. An animated feed without forceImage falls through
                // to the gift icon.
                if (Utility.hasPreviewImage(feed)) {
                    if (!feed.isAnimated || feed.forceImage) {
                        activityImage.setVisibility(View.GONE);
                        badgeImage.setVisibility(View.GONE);
                        previewImage.setVisibility(View.VISIBLE);
                        // Height is 300dp, while width is the screen width minus 100 raw pixels.
                        // For example, a 1080 px screen gives 980 px.
                        int imgHeight = 300;
                        int imgWidth = UiUtility
                                .getDisplayPixelWidth(activityRef.get()) - 100;
                        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                                imgWidth, Utility.dpToPixels(activityRef.get(), imgHeight));
                        layoutParam.leftMargin = Utility.dpToPixels(
                                activityRef.get(), 5);
                        layoutParam.bottomMargin = Utility.dpToPixels(
                                activityRef.get(), 20);
                        previewImage.setLayoutParams(layoutParam);
                        loadImage(previewImage, feed.previewImageUrl, R.drawable.place_holder_blank_bg);

                        previewImage.setOnClickListener(activityRef.get());
                        // Returning here keeps the gift icon from replacing the preview.
                        return;
                    }
                } else if (badgeType.equals("TR")) {
                    badgeImage.setVisibility(View.GONE);
                    previewImage.setVisibility(View.GONE);

                    // Access type "R" (any case) hides the activity image entirely.
                    if (feed.accessType != null && feed.accessType.equalsIgnoreCase("R")) {
                        activityImage.setVisibility(View.GONE);
                    } else {
                        activityImage.setVisibility(View.VISIBLE);
                        // An empty or null badge color falls back to the theme color. A non-empty
                        // value must be a format Color.parseColor accepts, or it throws
                        // IllegalArgumentException.
                        activityImage.setImageDrawable(TextDrawable.createDrawable(activityRef.get(),
                                feed.badgeText == null ? "" : feed.badgeText, 85.0,
                                (feed.badgeColor != null && !feed.badgeColor.isEmpty())
                                        ? Color.parseColor(feed.badgeColor)
                                        : ContextCompat.getColor(activityRef.get(),
                                        R.color.theme_color),
                                150, Color.parseColor("#FFFFFF"), 2, true));
                    }
                    return;
                }
                badgeImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                setGiftIcon(activityImage, badgeType);
            }
        } else {
            activityImage.setVisibility(View.GONE);
            badgeImage.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
        }
    }


    private void openFeedItem() {
        // The feed is flagged read locally before the request, so the flag is set whatever the
        // request returns.
        feed.isRead = true;
        RequestUtility.sendMarkFeedAsReadRequest(activityRef.get(), activityRef.get(),
                feed.id, null);
    }


    private void bindTranslationOption() {
        LinearLayout translationLayout = (LinearLayout) rootView.findViewById(R.id.translation_layout);
        // The translation link is hidden only when the feed is both a poll and a conversation,
        // when feed is null, or when no translation exists.
        if ((!isPollFeed() || !isConversation) && !(feed == null) && feed.hasTranslation) {
            translationLayout.setVisibility(View.VISIBLE);
            // The label toggles between "see original" and "see translation" depending on the
            // current state.
            if (feed.isTranslated) {
                ((TextView) translationLayout.findViewById(R.id.translation_txt)).setText(R.string.str_see_original);
            } else {
                ((TextView) translationLayout.findViewById(R.id.translation_txt)).setText(R.string.str_see_translation);
            }
            translationLayout.setOnClickListener(activityRef.get());

        } else {
            translationLayout.setVisibility(View.GONE);
        }
    }


    private void bindCommentCount(String badgeType) {
        int commentc = feed.commentCount;

        // Hidden status removes the reaction row; INVISIBLE keeps the add-reaction layout's space.
        // The comment count is still bound below.
        if (feed.isStatusHidden) {
            rootView.findViewById(R.id.feed_status_reaction_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.feed_status_outer_layout_add_reaction).setVisibility(View.INVISIBLE);
        } else {
            // While an update is pending, the reaction row is hidden and the comment count is left
            // untouched.
            if (hasPendingUpdate) {
                rootView.findViewById(R.id.feed_status_reaction_layout).setVisibility(View.GONE);
                return;
            }
            // Quiz and survey feeds hide the comment count and the like/comment row unless
            // Utility.canShowComments allows them.
            if (badgeType == null || (!badgeType.equalsIgnoreCase("QZ") && !badgeType.equals("SU"))
                    || Utility.canShowComments(feed)) {
                // do nothing
            } else {

                rootView.findViewById(R.id.comment_txt_count).setVisibility(View.GONE);
                rootView.findViewById(R.id.like_comment_count_layout).setVisibility(View.GONE);
                return;
            }
        }
        // A zero server count falls back to the local comment list size, except when the list
        // holds exactly one comment with a negative id. That first id must parse as an int, or
        // Integer.parseInt throws NumberFormatException.
        if (commentc == 0 && !(feed.comments.size() == 1 && Integer.parseInt(((Comment) feed.comments.get(0)).id) < 0)) {
            commentc = feed.comments.size();
        }

        // Badge type "O" hides the count like a zero count does; the like row stays only when
        // showLikeCount is set.
        if (commentc == 0 || (badgeType != null && badgeType.equalsIgnoreCase("O"))) {
            rootView.findViewById(R.id.comment_txt_count).setVisibility(View.GONE);
            if (!feed.showLikeCount)
                rootView.findViewById(R.id.like_comment_count_layout).setVisibility(View.GONE);
        } else {
            if (rootView == null)
                rootView = findViewById(R.id.details_item_layout);
            // feedType 14 uses response wording, other types comment wording; the singular is used
            // only when the count is exactly 1.
            rootView.findViewById(R.id.like_comment_count_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.comment_txt_count).setVisibility(View.VISIBLE);

            ((TextView) rootView.findViewById(R.id.comment_txt_count)).setText(commentc
                    + " "
                    + (feed.intCategory == 14 ? commentc == 1 ? getString(R.string.str_response) : getString(R.string.str_responses) : commentc == 1 ? getString(R.string.one_comment_str) : getString(R.string.comments_str)));
        }

    }


    private void loadFeedPage() {
        // Non-conversations, or conversations whose selection changed, fetch comments from the
        // server. Otherwise the local list is shown and selectedIndex becomes its size.
        if (!isConversation
                || isSelectionChanged()) {
            RequestUtility.sendOlderCommentsRequest(
                    activityRef.get(), feed.id, 131,
                    computePageCount());
        } else {
            selectedIndex = feed.comments.size();
            showComments(feed.comments);
        }
    }



    private void bindRsvpButton() {
        // A null or blank status leaves the button styling as it is.
        if (feed.feedEventRSVPValue == null || feed.feedEventRSVPValue.trim().equals(""))
            return;

        // "N" and "Y" (any case) get their own backgrounds with white text; every other status
        // gets the maybe style.
        if (feed.feedEventRSVPValue.equalsIgnoreCase("N")) {
            rootView.findViewById(R.id.rsvp_btn).setBackgroundResource(
                    R.drawable.rsvp_not_attending_bg_selector);
            ((TextView) rootView.findViewById(R.id.rsvp_btn)).setTextColor(getResources()
                    .getColor(R.color.white));
        } else if (feed.feedEventRSVPValue.equalsIgnoreCase("Y")) {
            rootView.findViewById(R.id.rsvp_btn)
                    .setBackgroundResource(R.drawable.rsvp_attending_bg_selector);
            ((TextView) rootView.findViewById(R.id.rsvp_btn)).setTextColor(getResources()
                    .getColor(R.color.white));
        } else {
            rootView.findViewById(R.id.rsvp_btn)
                    .setBackgroundResource(R.drawable.rsvp_maybe_bg_selector);
            ((TextView) rootView.findViewById(R.id.rsvp_btn)).setTextColor(getResources()
                    .getColor(R.color.msg_summary_color));
        }
    }


    private void bindEventDetails(String eventType) {
        if (eventType.equals("V")) {
            rootView.findViewById(R.id.event_option_layout)
                    .setVisibility(View.VISIBLE);

            String description = feed.eventDescription;
            if (description != null && description.length() > 0) {
                TextView textView = (TextView) rootView
                        .findViewById(R.id.feed_txt);
                Utility.applyLinkStyle(textView, activityRef.get(), false,
                        true);
                textView.setText(KUtility.INSTANCE.fromHtml(feed.eventDescription));
            } else {
                ((TextView) rootView.findViewById(R.id.feed_txt))
                        .setText("");
            }

            // The owner gets no RSVP button. Engage.currentUserId must be non-null for this
            // comparison.
            if (Engage.felixId.equalsIgnoreCase(feed.fromUserId)) {
                rootView.findViewById(R.id.rsvp_btn).setVisibility(View.GONE);
            } else {
                if (feed.feedEventRSVPValue == null
                        || feed.feedEventRSVPValue.trim().equalsIgnoreCase("")) {
                    ((TextView) rootView.findViewById(R.id.rsvp_btn))
                            .setText(R.string.str_rsvp_now);
                } else {
                    ((TextView) rootView.findViewById(R.id.rsvp_btn))
                            .setText(Utility.getRsvpLabel(feed.feedEventRSVPValue, activityRef.get()));
                    // Styling is applied only when a status exists; a status-less button keeps the
                    // "RSVP now" text.
                    bindRsvpButton();
                }
            }

            rootView.findViewById(R.id.rsvp_btn).setOnClickListener(activityRef.get());
            rootView.findViewById(R.id.calender_event_btn)
                    .setOnClickListener(activityRef.get());
            rootView.findViewById(R.id.event_detail_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.wall_feed_layout).setVisibility(View.GONE);

            // startTime and endTime must be epoch-millisecond strings; Long.parseLong throws on
            // null or non-numeric text.
            Date startDate = new Date(Long.parseLong(feed.startTime));
            Date endDate = new Date(Long.parseLong(feed.endTime));
            // Whole hours between start and end; integer division truncates, so 25h30m gives 25.
            long hours = (endDate.getTime() - startDate.getTime()) / (60 * 60 * 1000);

            Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            int endDay = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(startDate);
            int startDay = cal.get(Calendar.DAY_OF_MONTH);

            TextView timeStmpTxt = (TextView) rootView.findViewById(R.id.feed_event_start_time_txt);
            TextView timeStmpTxt_recur = (TextView) rootView.findViewById(R.id.feed_event_rec_last);

            // actualStartTime is parsed only when isStarted is true, because of the short-circuit.
            if (!feed.isStarted || Long.parseLong(feed.actualStartTime) > System.currentTimeMillis()) {
                timeStmpTxt.setText(KUtility.INSTANCE
                        .fromHtml(getString(R.string.str_when)
                                + TimeUtility.formatDateAndTime(Long.parseLong(feed.startTime))));
                timeStmpTxt_recur.setVisibility(View.GONE);
            } else {
                timeStmpTxt.setText(KUtility.INSTANCE
                        .fromHtml(getString(R.string.str_started_on)
                                + TimeUtility.formatDateAndTime(Long.parseLong(feed.startTime))));

                timeStmpTxt_recur.setVisibility(View.VISIBLE);
                // The last recording is shown only when there is no next one and it lies in the
                // past. If neither branch matches, the line stays visible with its previous text.
                if (feed.nextRecordingTime == null && feed.lastRecordingTime != null && Long.parseLong(feed.lastRecordingTime) < System.currentTimeMillis()) {
                    long time = (Long.parseLong(feed.lastRecordingTime));
                    timeStmpTxt_recur.setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_last_rec_on)
                            + TimeUtility.formatDateAndTime(time)));
                } else if (feed.nextRecordingTime != null) {
                    long time = (Long.parseLong(feed.nextRecordingTime));
                    timeStmpTxt_recur.setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_next_rec_on)
                            + TimeUtility.formatDateAndTime(time)));
                }
            }

            String requiredString = "";
            // A suffix is added only when the event runs past 24 hours or ends on a different day
            // of the month. For example, 30 hours gives the "next day" label; 3 hours from 22:00
            // to 01:00 takes the dated branch.
            if (!(hours <= 24 && startDay == endDay)) {
                if (24 <= hours && hours < 48) {
                    requiredString = getString(R.string.str_next_day);
                    requiredString = " ( " + requiredString + " )";
                } else {
                    // Once the event has started, the actual end time is used for the date, not
                    // the scheduled one.
                    requiredString = TimeUtility.formatDate(Long.parseLong(feed.isStarted ? feed.actualEndTime : feed.endTime));
                    requiredString = " ( " + getString(R.string.str_on) + " " + requiredString + " )";
                }

            }

            CharSequence leftTime = KUtility.INSTANCE
                    .fromHtml(getString(R.string.str_time)
                            + TimeUtility.formatTime(Long.parseLong(feed.isStarted ? feed.actualStartTime : feed.startTime)) + " - "
                            + TimeUtility.formatTime(Long.parseLong(feed.endTime)) + requiredString);
            ((TextView) rootView.findViewById(R.id.feed_event_time_txt))
                    .setText(leftTime);

            String notes = feed.notes;
            if (!TextUtils.isEmpty(notes)) {
                String agenda = getString(R.string.notes_txt);
                ((TextView) rootView.findViewById(R.id.feed_event_agenda_txt)).setText(KUtility.INSTANCE.fromHtml(agenda + ": " + notes));
                rootView.findViewById(R.id.feed_event_agenda_txt).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.feed_event_agenda_txt).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(feed.location)) {
                String where = getString(R.string.str_where);
                ((TextView) rootView.findViewById(R.id.feed_event_where_txt))
                        .setText(KUtility.INSTANCE.fromHtml(where + feed.location));
                rootView.findViewById(R.id.feed_event_where_txt).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.feed_event_where_txt).setVisibility(View.GONE);
            }

            // Past events hide the RSVP button even if the owner check above showed it.
            if (feed.isPastEvent) {
                rootView.findViewById(R.id.rsvp_btn).setVisibility(View.GONE);
                ((TextView) rootView
                        .findViewById(R.id.feed_event_end_time_txt))
                        .setText(R.string.str_past_event);
                ((TextView) rootView.findViewById(R.id.feed_event_end_time_txt)).setTextColor(getResources()
                        .getColor(R.color.time_stamp_color));
            } else if (feed.feedEventRSVPValue == null
                    || feed.feedEventRSVPValue.trim().equals("")) {
                rootView.findViewById(R.id.feed_event_end_time_txt).setVisibility(View.GONE);
            } else {
                String text;
                // "Y" adds the organizer suffix only for the owner; unknown statuses read as maybe
                // attending.
                if (feed.feedEventRSVPValue.equalsIgnoreCase("N")) {
                    text = getString(R.string.str_not_attending);
                } else if (feed.feedEventRSVPValue.equalsIgnoreCase("Y")) {
                    text = getString(R.string.str_org_by) + " " + getString(R.string.str_attending).toLowerCase();
                    if (Engage.felixId
                            .equalsIgnoreCase(feed.fromUserId)) {
                        text = text + " " + getString(R.string.str_organizer);
                    }
                } else {
                    text = getString(R.string.str_maybe_attending);
                }

                ((TextView) rootView.findViewById(R.id.feed_event_end_time_txt))
                        .setText(text);
                ((TextView) rootView.findViewById(R.id.feed_event_end_time_txt)).setTextColor(getResources()
                        .getColor(R.color.black));
            }
        } else {
            rootView.findViewById(R.id.event_option_layout)
                    .setVisibility(View.GONE);
            rootView.findViewById(R.id.event_detail_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
        }
    }


    private void loadFeedPageAgain() {
        // Same rule as loadFeedPage: fetch unless this is an unchanged conversation.
        if (!isConversation
                || isSelectionChanged()) {
            RequestUtility.sendOlderCommentsRequest(
                    activityRef.get(), feed.id, 131,
                    computePageCount());
        } else {
            selectedIndex = feed.comments.size();
            showComments(feed.comments);
        }
    }


    // The comment list's load-more row asks for the next page the same way a refresh does.
    @Override
    public void onLoadMore() {
        loadFeedPageAgain();
    }

    // Taps on a comment row's views remember the comment and go through this screen's onClick.
    @Override
    public void onParentClick(Object item, int clickEvent, View v) {
        selectedComment = (Comment) item;
        onClick(v);
    }

    @Override
    public void onChildClick(Object item, int clickEvent, View v) {
        selectedComment = (Comment) item;
        onClick(v);
    }


    private void openLikeMembers() {
        Intent intent = new Intent(activityRef.get(), LikeMembersListView.class);
        intent.putExtra("feedId", feedId);
        intent.putExtra("isDirectMessage", isConversation);
        intent.putExtra("isReadOnlyView", canReply);
        isActivityPerformed = true;
        // Request code 4 identifies this result when it comes back to onActivityResult.
        startActivityForResult(intent, 4);
    }


    private String errorMessage = "";


    private void showTitle(String text) {
        // Null or whitespace-only text leaves the title hidden.
        if (text != null && text.trim().length() > 0) {
            TextView title_txt = rootView.findViewById(R.id.title_txt);
            title_txt.setVisibility(View.VISIBLE);
            // Bold is applied only once the details have loaded.
            if (hasLoaded)
                title_txt.setTypeface(null, Typeface.BOLD);
            // Conversations use 15sp titles. Everything else uses 13sp.
            title_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, isConversation ? 15 : 13);

            title_txt.setText(text);
        }
    }


    private void clearPollVote() {
        // The local feed is the cached copy, the one this.feed holds: the counts lowered here are
        // the ones the refresh at the end draws.
        Feed feed = FeedsCache.getInstance().getFeed(this.feed.id);

        if (feed != null) {
            Vector<Comment> comments = feed.comments;
            int count = comments.size();
            Comment comment = null;
            for (int index = 0; index < count; index++) {
                comment = comments.get(index);
                // Stops at the first comment whose userId matches the signed-in user, ignoring
                // case.
                if (comment.fromUserId.equalsIgnoreCase(Engage.felixId))
                    break;
            }

            if (comment != null) {
                String choices = comment.optionID;
                if (choices == null)
                    choices = "";
                // optionID is a comma-separated list of choice indexes. For "0,2", the counts
                // at keys 0 and 2 each drop by one. A null list is treated as empty, empty tokens
                // are skipped, and keys with no count are left alone.
                Vector<String> userIdsvector = Utility.split(choices, ",");
                for (int choiceIndex = 0; choiceIndex < userIdsvector.size(); choiceIndex++) {
                    if (!(userIdsvector.get(choiceIndex) + "").isEmpty()) {
                        int indx = Integer.parseInt(userIdsvector.get(choiceIndex) + "");
                        if (feed.pollOptionsValuesMap.get(indx) != null)
                            feed.pollOptionsValuesMap.put(indx, (Integer) feed.pollOptionsValuesMap.get(indx) - 1);
                    }
                }

                // The delete request is sent before the local choices and yourVote are cleared.
                RequestUtility.sendDeleteCommentRequest(comment, (ICacheModifiedListener) activityRef.get(), feed.id);
                comment.optionID = "";
                feed.yourVote = null;
            }
            updatePollStatus(isPoll() ? "O" : this.feed.feedType);
            showComments(this.feed.comments);
        }
    }


    private void openFeedTarget() {
        // Does nothing once the weak reference to this activity has been cleared.
        if (activityRef != null && activityRef.get() != null) {
            String link = feed.mLink;
            if (link == null || link.length() <= 0 || !feed.mLink.contains("https://")) {
                link = "https://" + feed.mLink;
            }
            if (feed.feedType.equals("TR")) {
                // A non-empty targetLink is used in preference to the normalised link.
                UiUtility.openWebView(((feed.targetLink != null && !feed.targetLink
                        .isEmpty()) ? feed.targetLink : link), this);
            } else if (feed.feedType.equals("I")) {
                // Without idea access, idea and campaign feeds open the plain feed link instead of
                // the detail screen.
                if (!ideaAccessible) {
                    openFeedLink();
                    return;
                }
                Intent intent = new Intent(activityRef.get(), IdeaDetailView.class);
                intent.putExtra("id", feed.id);
                // isNavigating is set before each startActivity or finish in this class.
                isActivityPerformed = true;
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
            } else if (feed.feedType.equals("S")) {
                if (!ideaAccessible) {
                    openFeedLink();
                    return;
                }
                String url;
                if (feed.mLink != null)
                    url = link;
                else
                    url = feed.url;
                Intent intent = new Intent(activityRef.get(), IdeaCampaignDetailActivity.class);
                intent.putExtra("id", url.substring(url.lastIndexOf(
                        "/") + 1));
                isActivityPerformed = true;

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
            } else if (feed.feedType.equals("T")) {
                openLinkedTask();
            } else {
                if (feed.isRestricted) {
                    if (feed.hasAccess) {
                        // contentType 15 opens PageDetailActivity. Every other type opens
                        // NewReaderPostDetailActivity.
                        Intent intent = new Intent(activityRef.get(), feed.contentType == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class);
                        String url;
                        if (feed.mLink != null)
                            url = link;
                        else
                            url = feed.url;
                        intent.putExtra("url", url);
                        intent.putExtra("feed_id", feed.id);
                        intent.putExtra("id", url.substring(url.lastIndexOf(
                                "/") + 1));
                        intent.putExtra("projectID", feed.projectId);
                        intent.putExtra("post_type", feed.feedType);
                        intent.putExtra("headertitle", feed.feedHeaderTitle == null ? "" : feed.feedHeaderTitle);
                        intent.putExtra("showHeaderBar", true);
                        isActivityPerformed = true;
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
                    } else if (Utility.isNetworkAvailable(activityRef.get())) {
                        // With no access and a network, access is requested using the id after the
                        // last "/" of the link.
                        RequestUtility.requestPostAccess((ICacheModifiedListener) activityRef.get(), (Context) activityRef.get(),
                                link.substring(link.lastIndexOf(
                                        "/") + 1),
                                Engage.felixId);
                        // The button's click listener is removed once the access request is sent,
                        // so repeated taps send nothing more.
                        findViewById(R.id.view_post_btn).setOnClickListener(null);
                        if (actionBarHelper != null)
                            actionBarHelper.refresh();
                    }
                } else {
                    Intent intent = new Intent(activityRef.get(), feed.contentType == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class);
                    String url;
                    if (feed.mLink != null)
                        url = link;
                    else
                        url = feed.url;
                    intent.putExtra("url", url);
                    intent.putExtra("feed_id", feed.id);
                    intent.putExtra("id", url.substring(url.lastIndexOf(
                            "/") + 1));
                    intent.putExtra("projectID", feed.projectId);
                    intent.putExtra("post_type", feed.feedType);
                    intent.putExtra("headertitle", feed.feedHeaderTitle == null ? "" : feed.feedHeaderTitle);
                    intent.putExtra("showHeaderBar", true);
                    isActivityPerformed = true;
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
                }
            }
        }
    }


    private void setGroupIcon(String feedtype) {
        if (feedtype != null && feedtype.equalsIgnoreCase("GRP")) {
            if (feed.groupType != null && feed.groupType.trim().length() != 0) {
                ImageView groupIcon = rootView.findViewById(R.id.group_img);
                groupIcon.setImageDrawable(ContextCompat.getDrawable(activityRef.get(), feed.groupType
                        .equalsIgnoreCase("DEFAULT") ? R.drawable.all_members_light
                        : R.drawable.only_employee_light));
                groupIcon.setVisibility(View.GONE);
            }
        }
    }


    private void submitPollVote() {
        String voteChoices = "";
        // A radio group takes precedence, and the checkbox layout is used only when there is none.
        if (radioGroup != null) {
            int selectedChoice = radioGroup.getCheckedRadioButtonId();
            // -1 means no button is checked. The value passed on is the checked button's view id,
            // not its position in the group.
            if (selectedChoice != -1) {
                String choice = ((RadioButton) rootView.findViewById(selectedChoice))
                        .getText().toString().trim();
                if (feed.isCommentPoll)
                    showVoteDialog(selectedChoice + "", choice);
                else
                    postComment(selectedChoice + "", voteChoices, feed);
            } else
                MAToast
                        .makeText(activityRef.get(), getString(R.string.str_select_poll_choice), 0);

        } else if (choicesLayout != null) {
            StringBuilder selectedChoices = new StringBuilder();
            int childCount = choicesLayout.getChildCount();
            for (int index = 0; index < childCount; index++) {
                // Every child of choicesLayout is cast to CheckBox, so the layout must hold
                // nothing else.
                boolean checked = ((CheckBox) choicesLayout
                        .getChildAt(index)).isChecked();
                if (checked) {
                    selectedChoices.append(index).append(",");
                }
            }
            if (selectedChoices.length() > 0) {
                // Drops the trailing comma. Checking boxes 0 and 2 gives "0,2".
                String gett = selectedChoices.substring(0, selectedChoices
                        .length() - 1);
                voteChoices = new StringBuilder(gett).toString();
                postComment(voteChoices, "", feed);
            } else
                MAToast.makeText(activityRef.get(), getString(R.string.str_select_poll_choice),
                        Toast.LENGTH_SHORT);
        }
    }


    private void openLinkedTask() {
        // When this screen was opened from a task, finishing returns there instead of stacking
        // another task screen.
        if (isFromTask) {
            isActivityPerformed = true;
            finish();
        } else {
            // With no targetLink the task id is sent as an empty string.
            String taskId = feed.targetLink != null ? extractIdFromUrl(feed.targetLink) : "";
            Intent intent = new Intent(activityRef.get(), AdvancedTaskDetails.class);
            intent.putExtra("task_id", "" + taskId);
            intent.putExtra("FROM_LINK", true);
            intent.putExtra("from_details", true);
            isActivityPerformed = true;
            startActivity(intent);
        }
    }


    @Override
    public MResponse cacheModified(MTransaction request) {
        HashMap<String, Object> extras = request.mResponse.response;
        MResponse result = super.cacheModified(request);
        // pendingCount holds the type of the request that just finished, not a count. All branches
        // below switch on it.
        pendingCount = request.requestType;

        if (result.isHandled)
            return result;

        Message msg;
        if (result.isError) {
            ProgressDialogHandler.hide(activityRef.get(), "1");
            errorMessage = result.errorString;
            // Error code 1003 sets the message to null, so receivers get a null errString for that
            // code.
            if (result.code != null && result.code.trim().length() > 0 && result.code
                    .equalsIgnoreCase("1003")) {
                errorMessage = null;
            }
            // Each failed request is reported to the UI handler first; a generic error message follows
            switch (pendingCount) {
                case 8: {
                    boolean registerFlag;
                    try {
                        // String.valueOf(-1L) is "-1", so this tests whether a comment with id
                        // "-1" is still in the feed. Any exception from the lookup counts as not
                        // found.
                        registerFlag = feed.findComment(String.valueOf(-1L)) != null;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        registerFlag = false;
                    }
                    HashMap<Object, Object> map = new HashMap<>();
                    map.clear();
                    map.put("errString", errorMessage);
                    map.put("registerFlag", registerFlag);
                    mHandler.sendMessage(mHandler.obtainMessage(1, pendingCount, 4, map));
                    break;
                }
                case 7:
                case 44:
                case 84:
                case 88:
                case 99:
                case 128:
                case 129:
                case 130:
                case 131:
                case 321:
                case 322:
                case 333:
                case 334: {
                    String[] params = request.requestParam;
                    HashMap<Object, Object> map = new HashMap<>();
                    map.put("errString", errorMessage);
                    map.put("feed", feed);
                    // Only type 130 adds a feedId, taken from the fourth request parameter. Its
                    // params must have at least four entries.
                    if (pendingCount == 130)
                        map.put("feedId", params[3]);
                    mHandler.sendMessage(mHandler.obtainMessage(1, pendingCount, 4, map));
                    break;
                }
                case 6:
                case 9:
                case 123:
                case 319:
                case 342: {
                    if (pendingCount == 9) {
                        if (activeFragment != null && activeFragment.isVisible())
                            activeFragment.dismiss();
                    } else if (pendingCount == 123) {
                        selectedComment.iLiked = false;
                        selectedComment.likeCount--;
                    } else if (pendingCount == 319) {
                        selectedComment.isMarked = false;
                        selectedComment.marksCount--;
                    }
                    HashMap<Object, Object> map = new HashMap<>();
                    map.clear();
                    map.put("errString", errorMessage);
                    map.put("feed", feed);
                    mHandler.sendMessage(mHandler.obtainMessage(1, pendingCount, 4, map));
                    break;
                }
                case 343:
                case 472:
                    mHandler.sendMessage(mHandler.obtainMessage(1, pendingCount, 4, extras.get("error")));
                    break;
                case 136:
                    // The notification is cancelled only when error_code is absent or "200" and
                    // gotResponse is absent or not "exception".
                    if ((!extras.containsKey("error_code") || extras.get("error_code").equals("200"))
                            && (!extras.containsKey("gotResponse") || !extras.get("gotResponse").equals("exception"))) {
                        cancelNotification();
                    }
                    isLoading = true;
                    if (errorMessage == null || errorMessage.length() <= 0)
                        errorMessage = getString(R.string.feed_details_unavailable);
                    // what -1 carries the text to show. The screen then closes because the feed
                    // could not be loaded. A FEED_FLAGGED status sets result 101 first, so the
                    // caller sees it.
                    mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, errorMessage));

                    if (result.response.get("status") != null && result.response.get("status").equals("FEED_FLAGGED"))
                        this.setResult(101);
                    isActivityPerformed = true;
                    finish();
                    break;
                case 367:
                    ProgressDialogHandler.hide(activityRef.get(), "1");
                    if (errorMessage == null || errorMessage.length() <= 0)
                        errorMessage = getString(R.string.feed_details_unavailable);
                    mHandler.sendMessage(mHandler.obtainMessage(-1, 1, 1, errorMessage));
                    if (result.response.get("status") != null && result.response.get("status").equals("FEED_FLAGGED")) {
                        this.setResult(101);
                        // For a flagged feed an extra what 1 message is posted with arg2 3, the
                        // success code, on top of the error text.
                        mHandler.sendMessage(mHandler.obtainMessage(1, pendingCount, 3));
                    }
                    break;
                case 573:
                    ProgressDialogHandler.hide(activityRef.get(), "1");
                    break;
                default:
                    break;
            }
            msg = mHandler.obtainMessage(2, -134, 3);
        } else {
            // On success arg2 is 3. Types that return early here post nothing, and the shared send
            // at the end is skipped.
            switch (pendingCount) {
                case 6:
                case 342: {
                    Log.d(logTag, "HashMap :: updateLikeDataBase()");
                    HashMap<Object, Object> map = new HashMap<>();
                    map.put("errString", errorMessage);
                    map.put("feed", feed);
                    msg = mHandler.obtainMessage(1, pendingCount, 3, map);
                    break;
                }
                case 7:
                    setResult(101);
                    msg = mHandler.obtainMessage(1, pendingCount, 3);
                    break;
                case 9: {
                    if (activeFragment != null && activeFragment.isVisible())
                        activeFragment.dismiss();
                    HashMap<Object, Object> map = new HashMap<>();
                    map.clear();
                    map.put("errString", "");
                    map.put("feed", feed);
                    msg = mHandler.obtainMessage(1, pendingCount, 3, map);
                    break;
                }
                case 10:
                    return result;
                case 88:
                case 99:
                    setResult(101);
                    msg = mHandler.obtainMessage(1, pendingCount, 3, request.mResponse.response);
                    break;
                case 136:
                    result.isHandled = true;
                    isLoading = false;
                    cancelNotification();
                    msg = mHandler.obtainMessage(1, pendingCount, 3);
                    break;
                case 290: {
                    String searchString = (String) ((HashMap<String, Object>) request.extraInfo)
                            .get("searchString");
                    // Mention search results are dropped if the input or its filter is gone. They
                    // are also dropped when the search text differs from the filter's last
                    // constraint, ignoring case, so a slow reply cannot overwrite newer
                    // suggestions.
                    if (commentInput == null || commentInput.getAdapter() == null
                            || ((MentionPickerAdapter) commentInput.getAdapter()).contactFilter == null)
                        return result;
                    CharSequence lastConstraint = ((MentionPickerAdapter) commentInput.getAdapter()).contactFilter.currentConstraint;
                    if (lastConstraint == null || !searchString.equalsIgnoreCase(lastConstraint.toString()))
                        return result;
                    msg = mHandler.obtainMessage(1, pendingCount, 3);
                    break;
                }
                case 367: {
                    ProgressDialogHandler.hide(activityRef.get(), "1");
                    setResult(101);
                    String responseMsg = "";
                    HashMap<?, ?> dataMap = (HashMap<?, ?>) extras.get("data");
                    // The message is read from data.success.message. It stays empty when there is
                    // no success entry, and becomes "null" if that entry has no message.
                    if (dataMap != null && dataMap.containsKey("success")) {
                        responseMsg = "" + ((HashMap<?, ?>) dataMap.get("success")).get("message");
                    }
                    msg = mHandler.obtainMessage(1, pendingCount, 3, responseMsg);
                    break;
                }
                case 467:
                    MAToast.makeText(activityRef.get(),
                            archived ? getString(R.string.archived_sccessfully)
                                    : getString(R.string.unarchived_sccessfully),
                            Toast.LENGTH_SHORT);
                    return result;
                case 573:
                    // Posts its own what 2 message with the type in both args and skips the shared
                    // send.
                    mHandler.sendMessage(mHandler.obtainMessage(2,
                            pendingCount, pendingCount));
                    return result;
                case 128:
                case 343:
                    msg = mHandler.obtainMessage(1, pendingCount, 3);
                    break;
                case 525:
                case 526:
                    msg = mHandler.obtainMessage(1, pendingCount, 3, (HashMap<?, ?>) extras.get("data"));
                    break;
                case 129:
                    ProgressDialogHandler.hide(activityRef.get(), "1");
                    return result;
                case 131:
                    result.isHandled = true;
                    msg = mHandler.obtainMessage(1, pendingCount, 3, request.extraInfo);
                    break;
                default:
                    return result;
            }
        }
        mHandler.sendMessage(msg);

        return result;
    }


    @Override
    public void onRefresh() {
        // Offline, the spinner is stopped at once, since no reload will come to stop it.
        if (Utility.isNetworkAvailable(activityRef.get())) {
            forceReload();
        } else
            swipeRefreshLayout.setRefreshing(false);
    }


    // Dispatches on msg.what (1 or 2), then on msg.arg1, and for most cases on msg.arg2. Under
    // what 1, arg2 3 and arg2 4 run separate branches, and any other arg2 does nothing for those
    // codes. msg.obj is cast without a type check in most branches, so each sender must put a
    // HashMap there wherever one is cast.
    @Override
    public void handleUI(Message msg) {
        String err;

        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case 7:
                    case 88:
                    case 99:
                    case 44:
                    case 128:
                    case 130:
                    case 129:
                    case 131:
                    case 321:
                    case 322:
                    case 333:
                    case 334:
                    case 84:
                    case 367:
                        if (msg.arg2 == 3) {
                            // The order of this chain matters. arg1 7 and 367 are tested first and
                            // always close the screen. The next tests use pendingCount rather than
                            // arg1, so while pendingCount is 88, 99, 128 or 472, a response with
                            // arg1 44 or 131 goes to that pendingCount branch instead of its own.
                            if (msg.arg1 == 7 || msg.arg1 == 367) {
                                if (msg.obj != null && !(msg.obj + "").isEmpty())
                                    MAToast.makeText(activityRef.get(), msg.obj + "", Toast.LENGTH_SHORT);
                                if (activeFragment != null && activeFragment.isVisible())
                                    activeFragment.dismiss();

                                Intent intent = new Intent();
                                intent.putExtra("feedId", feedId);
                                // Result code 7 carries feedId back so the caller can tell which
                                // feed this screen closed on. isClosing is set before finish() on
                                // every path here that closes the screen.
                                setResult(7, intent);
                                isActivityPerformed = true;
                                finish();
                            } else if (pendingCount == 88) {
                                if (msg.obj != null) {
                                    ProgressDialogHandler.hide(activityRef.get(), "1");
                                    // Both keys must be present. "success" must map to a non-null
                                    // Boolean, because the cast unboxes it and a null value would
                                    // throw.
                                    final HashMap hm = (HashMap) msg.obj;
                                    if (hm.containsKey("success") && hm.containsKey("message")) {
                                        if ((Boolean) hm.get("success")) {
                                            UiUtility.showHideFeedDialog(this, (dialogInterface, which) -> {
                                                // This runs only when the user dismisses the alert,
                                                // not when the response arrives. The view is
                                                // recorded while the feed is still in FeedCache, and
                                                // the feed is removed right after.
                                                if (feed.isTracked) recordFeedView();

                                                FeedsCache.getInstance().deleteFeed(feedId);
                                                Intent intent = new Intent();
                                                intent.putExtra("feedId", feedId);
                                                setResult(7, intent);
                                                isActivityPerformed = true;
                                                finish();
                                            }, (String) hm.get("message"), feedId, "1");
                                        }
                                    }
                                }

                            } else if (pendingCount == 99) {
                                if (msg.obj != null) {
                                    ProgressDialogHandler.hide(activityRef.get(), "1");
                                    HashMap hm = (HashMap) msg.obj;
                                    if (hm.containsKey("success") && hm.containsKey("message")) {
                                        ((Boolean) hm.get("success")).booleanValue();
                                    }
                                }

                            } else if (pendingCount == 128) {
                                updateGuestTeamInfo();

                            } else if (pendingCount == 472) {
                                updateToolbar();
                            } else if (msg.arg1 == 44) {
                                hideBookmarkIcon((Feed) msg.obj);
                                if (isConversation) {
                                    updateToolbar();
                                }
                                ProgressDialogHandler.hide(activityRef.get(), "1");

                            } else if (msg.arg1 == 131) {
                                if (msg.obj instanceof HashMap) {
                                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                                    // The server comment count is kept in selectedIndex. The value
                                    // must be an Integer. If msg.obj is not a map, selectedIndex
                                    // keeps its old value, but the count is still rebound.
                                    if (map.containsKey("serverCommentsSize"))
                                        selectedIndex = (Integer) map.get("serverCommentsSize");
                                }
                                bindCommentCount("");
                            }
                        } else if (msg.arg2 == 4) {
                            if (msg.arg1 == 44) {
                                hideBookmarkIcon(feed);
                                updateToolbar();
                            } else {
                                HashMap hm = (HashMap) msg.obj;
                                err = (String) hm.get("errString");
                                // This local feed hides the field, so every update in the switch
                                // below uses the feed from the response, not this.feed.
                                Feed feed = (Feed) hm.get("feed");
                                String responseFeedId = "";
                                if (hm.containsKey("feedId")) {
                                    responseFeedId = (String) hm.get("feedId");
                                }
                                if (err != null && err.trim().length() > 0 && activityRef.get() != null) {
                                    MAToast.makeText(activityRef.get(), err, Toast.LENGTH_SHORT);
                                }
                                // The failure handling here is chosen by pendingCount, not by the
                                // arg1 that arrived.
                                switch (this.pendingCount) {
                                    case 129:
                                    case 333:
                                    case 334:
                                        updatePollStatus(feed.category);
                                        showComments(feed.comments);
                                        break;
                                    case 321:
                                    case 322:
                                        showComments(feed.comments);
                                        break;
                                    case 130: {
                                        // The creator check reads the cached copy found under the
                                        // response's feedId. The RSVP text still comes from the
                                        // response feed.
                                        Feed cachedFeed = FeedsCache.getInstance().getFeed(responseFeedId);
                                        if (!Engage.felixId.equalsIgnoreCase(cachedFeed.fromUserId)) {
                                            TextView actionTextView = rootView.findViewById(R.id.rsvp_btn);
                                            actionTextView.setText(Utility.getRsvpStatusText(feed.feedEventRSVPValue, activityRef.get()));
                                            bindRsvpButton();
                                        }
                                        break;
                                    }
                                    case 128:
                                        if (UiUtility.isActivityAlive(activityRef.get())) {
                                            setGroupIcon(feed.groupImageUrl);
                                        }
                                        break;
                                }
                            }
                        }
                        break;
                    case 8:
                        if (msg.arg2 == 4) {
                            HashMap hm = (HashMap) msg.obj;
                            err = (String) hm.get("errString");
                            if (err != null && err.trim().length() > 0)
                                MAToast.makeText(activityRef.get(), err, Toast.LENGTH_SHORT);
                            if (commentAdapter == null)
                                return;
                            stopVideoPlayer();
                            commentAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 6:
                    case 342:
                        if (msg.arg2 == 3) {
                            HashMap hm = (HashMap) msg.obj;
                            err = (String) hm.get("errString");
                            // The feed is taken from the response map, and the field is left
                            // untouched.
                            Feed feed = (Feed) hm.get("feed");
                            applyStatusVisibility(feed.category);
                            if (err != null && err.trim().length() > 0)
                                MAToast.makeText(activityRef.get(), err, Toast.LENGTH_SHORT);
                        } else if (msg.arg2 == 4) {
                            HashMap hm = (HashMap) msg.obj;
                            Feed feed = (Feed) hm.get("feed");
                            applyStatusVisibility(feed.category);
                        }
                        break;

                    case 525:
                    case 526: {
                        // Both progress indicators are hidden before arg2 is checked, so they
                        // clear even when the handler returns early.
                        ProgressDialogHandler.hide(activityRef.get(), "1");
                        Utility.dismissProgress(activityRef.get());

                        if (msg.arg2 != 3)
                            return;
                        HashMap hm = (HashMap) msg.obj;
                        if (hm.containsKey("message")) {
                            err = (String) hm.get("message");
                            // The message is shown only when it is non-empty. A failure shows it
                            // through showApprovalResult and a success as a toast. The refresh
                            // below depends only on "success", not on whether a message came.
                            boolean isDRError = err != null && !err.isEmpty();
                            if (isDRError) {
                                if (hm.containsKey("success")) {
                                    boolean isSuccess = (Boolean) hm.get("success");
                                    if (!isSuccess) {
                                        showApprovalResult(err, true);
                                    } else {
                                        MAToast.makeText(activityRef.get(), err, Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        }

                        if (hm.containsKey("success") && (Boolean) hm.get("success")) {
                            onRefresh();
                        }
                        break;
                    }
                    case 123:
                    case 319:
                    case 219:
                        if (msg.arg2 == 4) {
                            // After a failure, the comment the user acted on is reset in the
                            // adapter.
                            if (commentAdapter != null && selectedComment != null)
                                commentAdapter.notifyItemByCommentID(selectedComment.id);
                            HashMap hmap = (HashMap) msg.obj;
                            err = (String) hmap.get("errString");
                            if (err != null && err.trim().length() > 0)
                                MAToast.makeText(activityRef.get(), err, Toast.LENGTH_SHORT);
                        }
                        break;
                    case 9: {
                        HashMap hmap = (HashMap) msg.obj;
                        err = (String) hmap.get("errString");
                        Feed feedObj = (Feed) hmap.get("feed");
                        // Only arg2 4 shows the error text. The restore and the hiding of the
                        // progress dialog below run for every arg2.
                        if (msg.arg2 == 4 && err != null && err.trim().length() > 0)
                            MAToast.makeText(activityRef.get(), err, Toast.LENGTH_SHORT);
                        // Feeds with category "O" skip the comment count. A null category also
                        // skips it.
                        if (feedObj.category != null && !feedObj.category.equalsIgnoreCase("O")) {
                            bindCommentCount(feedObj.category);
                        }
                        if (commentAdapter != null && selectedComment != null)
                            commentAdapter.notifyItemByCommentID(selectedComment.id);
                        ProgressDialogHandler.hide(activityRef.get(), "1");
                        break;
                    }
                    case 136:
                        // Ignored once the activity is no longer running.
                        if (!UiUtility.isActivityAlive(activityRef.get()))
                            return;

                        // The toolbar is built here only if it was never built before.
                        if (actionBarHelper == null) updateToolbar();

                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);

                        // The field is reloaded from the cache on every 136 message. If the feed
                        // is no longer cached, the screen shows a toast and closes instead of
                        // rendering.
                        feed = FeedsCache.getInstance().getFeed(feedId);
                        Log.d(logTag, "_________________PUSH TEST RESPONSE SUCCESSFUL,FEED ID:" + feedId);
                        if (feed == null) {
                            Log.d("FEED DETAILS", "_________________PUSH TEST RESPONSE SUCCESSFUL,FEED NOT PRESENT IN CACHE,CALL FINISH");
                            MAToast.makeText(activityRef.get(), this.getString(R.string.feed_details_unavailable), Toast.LENGTH_SHORT);
                            isActivityPerformed = true;
                            finish();
                            return;
                        } else
                            Log.d(logTag, "_________________PUSH TEST RESPONSE SUCCESSFUL,FEED PRESENT IN CACHE");
                        // When the cache holds fewer comments than commentsCount, selectedIndex
                        // goes back to -1.
                        if (feed.commentCount > feed.comments.size()) {
                            selectedIndex = -1;
                        }

                        // populateFeed and bindFeedHeader run only if setFeedDetailsData returns
                        // true.
                        if (!setFeedDetailsData()) return;
                        populateFeed();
                        bindFeedHeader();

                        // Polls and other feeds keep separate unread counters and separate read
                        // markers. Neither is touched when the screen was opened from a link.
                        if (feed instanceof DirectMessage) {
                            if (!fromLink) {
                                // The counter is decremented only when it is nonzero, so a zero
                                // count stays at zero.
                                if (Cache.unreadPollCount != 0)
                                    Cache.unreadPollCount--;
                                FeedsCache.getInstance().removeWhatsNewFeed(feedId, new HashMap());
                            }
                        } else {
                            if (!fromLink) {
                                if (Cache.feedUnreadCount != 0)
                                    Cache.feedUnreadCount--;
                                FeedsCache.getInstance().removeWhatsNewFeed(feedId, new HashMap<String, Object>());
                            }
                        }

                        // The large progress view is hidden for every feed. The comments list is
                        // shown only for categories other than "O".
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        if (feed.category != null && !feed.category.equalsIgnoreCase("O")) {
                            commentsRecycler.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 290:
                        if (mentionAdapter != null) {
                            // The filter flag is cleared before new data goes in. The mention list
                            // is rebuilt from all users and from a new Vector copied from
                            // GroupStore.groups.
                            if (mentionAdapter.contactFilter != null)
                                mentionAdapter.contactFilter.isFilteringON = false;
                            mentionAdapter.setContactList(MentionMultiAutoCompleteTextView.getAllMentionModel(MAColleaguesCache.colleaguesList, new Vector<>(MATeamsCache.projects), activityRef.get()));
                        }
                        break;
                    case 343:
                        if (msg.arg2 == 4) {
                            Object obj = msg.obj;
                            if (obj != null) {
                                HashMap<String, String> map = (HashMap<String, String>) obj;
                                String message = map.get("message");
                                String status = map.get("status");
                                // An already-acknowledged post triggers a reload instead of a
                                // toast. The toolbar refresh and populateFeed below run for every
                                // arg2.
                                if (status != null && status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED"))
                                    forceReload();
                                else
                                    MAToast.makeText(activityRef.get(), message, Toast.LENGTH_SHORT);
                            }
                        }
                        if (actionBarHelper != null) {
                            actionBarHelper.refresh();
                        }
                        populateFeed();
                        break;
                }
                break;
            case 2:
                switch (msg.arg1) {
                    case -137:
                        updateToolbar();
                        // For arg2 -137, the event screen starts in a new task and this activity
                        // finishes. Execution continues afterwards, so refreshFeedList and the
                        // adapter call below still run. For arg2 -215, the method returns right
                        // after finish().
                        if (msg.obj != null && msg.arg2 == -137) {
                            Intent intent = new Intent(activityRef.get(), RoosterReactActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("eventID", msg.obj.toString());
                            intent.putExtra("screenType", "showeventdetails");
                            isActivityPerformed = true;
                            startActivity(intent);
                            finish();
                        }
                        if (msg.obj != null && msg.arg2 == -215) {
                            Intent intent = new Intent(activityRef.get(), NotesDetailsViewKt.class);
                            intent.putExtra("noteId", msg.obj.toString());
                            isActivityPerformed = true;
                            startActivity(intent);
                            finish();
                            return;
                        }
                        refreshFeedList();
                        if (commentAdapter != null)
                            commentAdapter.notifyDataSetChanged();
                        break;
                    case -204:
                        updateToolbar();
                        refreshFeedList();
                        if (commentAdapter != null)
                            commentAdapter.notifyDataSetChanged();
                        break;
                    case -129:
                        // Only arg2 3 and 4 do the targeted updates. Any other arg2 repopulates
                        // the whole feed.
                        if (msg.arg2 == 3 || msg.arg2 == 4) {
                            if (feed == null) return;
                            HashMap hmap = (HashMap) msg.obj;
                            if (hmap != null) {
                                if (hmap.containsKey("to_users_list")) {
                                    updateToUsers();
                                }
                            }
                            // Category "O" updates the poll status instead of the comment count.
                            if (feed.category != null && feed.category.equalsIgnoreCase("O")) updatePollStatus(feed.category);
                            else bindCommentCount(feed.category);
                            showComments(feed.comments);
                        } else {
                            populateFeed();
                        }
                        break;
                    case -132:
                        if (commentAdapter != null) {
                            stopVideoPlayer();
                            commentAdapter.notifyDataSetChanged();
                        }
                        showAttachments();
                        if (isConversation) {
                            updateToUsers();
                        }
                        break;
                    case -138:
                        MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_LONG);

                        // This alternates between two toasts. Starting from 0, the first -138
                        // shows msg.obj and sets the count to 1. The next -138 shows msg.obj, then
                        // errorMessage, and resets the count to 0.
                        if (Engage.errorCount > 0) {
                            Engage.errorCount = 0;
                            MAToast.makeText(activityRef.get(), errorMessage, Toast.LENGTH_LONG);
                        } else {
                            Engage.errorCount++;
                        }
                        break;
                    case -135:
                        // The network error is shown only for arg2 2.
                        if (msg.arg2 == 2) {
                            Utility.showNetworkError(activityRef.get());
                        }
                        break;
                    case -134:
                        if (msg.arg2 == 3) {
                            // The progress view is hidden before the feed null check, so it clears
                            // even when no feed is loaded.
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            if (feed == null) return;
                            if (feed.category != null && !feed.category.equalsIgnoreCase("O")) {
                                if (commentsRecycler != null) {
                                    commentsRecycler.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;

                    case -139:
                        loadProfileImage();
                        break;

                    case -141:
                        Feed getgGroupResponse = (Feed) msg.obj;
                        if (UiUtility.isActivityAlive(activityRef.get())) {
                            setGroupIcon(getgGroupResponse.groupImageUrl);
                        }
                        break;

                    case -140:
                        Feed getFeedResponse = (Feed) msg.obj;
                        if (UiUtility.isActivityAlive(activityRef.get())) {

                            if (!Engage.felixId.equalsIgnoreCase(getFeedResponse.fromUserId)) {
                                TextView actionTextView = rootView.findViewById(R.id.rsvp_btn);
                                actionTextView.setText(Utility.getRsvpStatusText(getFeedResponse.feedEventRSVPValue, activityRef.get()));
                            }
                        }
                        break;
                    case 403:
                        if (commentAdapter != null) {
                            stopVideoPlayer();
                            commentAdapter.notifyDataSetChanged();
                        }
                        showAttachments();
                        break;
                    case -143:
                        switch (msg.arg2) {
                            case 8:
                                if (feed == null)
                                    return;
                                showComments(feed.comments);
                                bindCommentCount("");
                                break;
                            case 63:
                                if (commentAdapter != null)
                                    commentAdapter.notifyDataSetChanged();
                                if (feed == null)
                                    return;
                                applyStatusVisibility(feed.category);
                                break;
                            case 220:
                                if (feed == null) return;
                                updateToolbar();
                                updateToUsers();
                                showComments(feed.comments);
                                bindCommentCount("");
                                break;
                            case 323:
                                // The flag is set before the null check, so it is recorded even
                                // when no feed is loaded.
                                feedUpdated = true;
                                if (feed == null) return;
                                showComments(feed.comments);
                                bindCommentCount("");
                                break;
                            case 527:
                                forceReload();
                                break;
                            case 572:
                            case 573:
                                ProgressDialogHandler.hide(activityRef.get(), "1");
                                // The spinner is turned on by hand so the refresh sent next is
                                // visible to the user.
                                swipeRefreshLayout.setRefreshing(true);
                                onRefresh();
                                break;
                            case 9:
                            case 131:
                                if (feed == null) return;
                                showComments(feed.comments);
                                break;
                            case 136:
                                if (feed == null) return;
                                if (isConversation) {
                                    updateToUsers();
                                }
                                populateFeed();
                                break;
                        }
                        break;
                }
                break;
        }
    }



    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The selected slice must be a PieEntry. Its label, converted to a string, selects which
        // poll comments to open.
        pieChart = (PieEntry) e;
        openPollComments("" + pieChart.getLabel());
        Log.e(TAG, "onValueSelected: " + pieChart.getLabel());

    }


    public void onCommentAction(Object obj, int id, View view) {
        // selectedComment is replaced on every action, even when the id matches none of the
        // branches below.
        selectedComment = (Comment) obj;
        if (id == R.id.comment_like_txt) {
            // Every action needs both feedId and a selected comment, and does nothing without
            // them.
            if (feedId != null && selectedComment != null) {
                showCommentPopup(selectedComment, view);
            }
        } else if (id == R.id.comment_edit_txt) {
            String nameTag;
            if ((nameTag = feedId) != null) {
                Comment nAction;
                if ((nAction = selectedComment) != null) {
                    shareComment(nAction, nameTag);
                }
            }
        } else if (id == R.id.comment_delete_txt) {
            if (feedId != null) {
                Comment nAction;
                if ((nAction = selectedComment) != null) {
                    showDeleteDialog(nAction);
                }
            }
        }
    }


    public void onReactionSelected(String type, ReactionView.Reaction layoutStyle) {
        // This throwaway View only carries the reaction's tag into applyAction. It is never
        // attached to a layout.
        View view = new View(getApplicationContext());
        switch (type) {
            case "Like":
                view.setTag(layoutStyle.getTagValue());
                applyAction(view, "Like");
                break;
            // The label includes the line break, so it must match the reaction's text exactly.
            case "Super\nLike":
                view.setTag(layoutStyle.getTagValue());
                applyAction(view, "SuperLike");
                break;
            case "HaHa":
                view.setTag(layoutStyle.getTagValue());
                applyAction(view, "Haha");
                break;
            case "Wow":
                view.setTag(layoutStyle.getTagValue());
                applyAction(view, "Wow");
                break;
            case "Yay":
                view.setTag(layoutStyle.getTagValue());
                applyAction(view, "Yay");
                break;
            case "Sad":
                view.setTag(layoutStyle.getTagValue());
                applyAction(view, "Sad");
                break;
        }
        // The popup is dismissed even when the type matches none of the cases.
        popupWindow.dismiss();
    }


    public void onCommentLongClick(Object obj, int id, View view) {
        selectedComment = (Comment) obj;
        if (id == R.id.comment_like_txt) {
            if (feed != null && feed.comments != null && feed.comments.size() > 0) {
                // The tag is compared with the string resource id, not with the text. When they
                // differ, only a comment that is not yet liked is passed to markFeedAsRead.
                if (view.getTag() != null && view.getTag().equals(R.string.str_add_a_reaction)) {
                    showCommentPopup(selectedComment, view);
                } else {
                    if (!selectedComment.iLiked)
                        markFeedAsRead(selectedComment);
                }
            }
        } else if (id == R.id.comment_edit_txt) {
            // Edit, delete and more-options require a loaded feed with at least one comment.
            if (feed != null && feed.comments != null && feed.comments.size() > 0)
                shareComment(selectedComment, feed.id);
        } else if (id == R.id.comment_delete_txt) {
            if (feed != null && feed.comments != null && feed.comments.size() > 0)
                showDeleteDialog(selectedComment);
        } else if (id == R.id.comment_more_options) {
            if (feed != null && feed.comments != null && feed.comments.size() > 0)
                showCommentOptions(selectedComment);
        } else if (id == R.id.comment_reply_txt) {
            // Reply runs without the feed and comment checks the other actions use.
            replyToComment();
        }

    }

    private int selectedPosition = -1;


    // Push payloads carry either an error "code" or a "pushType". When both keys are present,
    // "code" wins. A null or empty map does nothing. UI changes are sent as uiHandler messages
    // with what 2, not made here.
    @Override
    public void gotPush(HashMap data) {
        Log.d(logTag, "gotPush - begin -" + data);
        if (data != null && data.size() > 0) {
            if (data.containsKey("code")) {
                // The value under "code" must be a String. Only these four codes are passed on,
                // and any other code is ignored.
                String errorCode = (String) data.get("code");
                if (errorCode.equals("MSSUB_001") || errorCode.equals("MSSUB_002") || errorCode.equals("ERR_001")
                        || errorCode.equals("ERR_002")) {
                    errorMessage = (String) data.get("text");
                    Message msg = mHandler.obtainMessage(2, -138, -138, errorMessage);
                    mHandler.sendMessage(msg);
                }
            } else if (data.containsKey("pushType")) {
                Engage.unreadPushCount = 0;
                // The value under "pushType" must be an Integer. A missing value fails on
                // unboxing.
                int type = ((Integer) data.get("pushType"));
                if (type == 2) {// Delete Feed
                    // Concatenating with "" lets the id be compared whatever its type, so a
                    // numeric 42 becomes "42". feedId must be non-null for the equals call.
                    String pushFeedId = "" + data.get("feedId");
                    if (feedId.equals(pushFeedId)) {
                        if (activeFragment != null) {
                            if (activeFragment.isVisible()) {
                                activeFragment.dismiss();
                            }
                        }
                        isActivityPerformed = true;
                        finish();
                    }
                } else if (type == 1 || type == 3) {
                    String pushFeedId = "" + data.get("feedId");
                    if (feed != null && feed.isUnseen) {
                        FeedsCache.getInstance().setUnread(feed.feedId, false);
                    }
                    if (feed != null) {
                        if (feed.feedId.equals(pushFeedId)) {
                            recordFeedView();

                            // arg2 carries the push type so the handler can tell an update of type
                            // 1 from one of type 3.
                            Message msg = mHandler.obtainMessage(2, -129, type, data);
                            mHandler.sendMessage(msg);
                        }
                    }

                    // Only a type 3 push for this same feed marks it as updated.
                    if (type == 3) {
                        if (feedId.equals(pushFeedId)) {
                            feedUpdated = true;
                        }
                    }

                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (mNotifyMgr != null) {
                        mNotifyMgr.cancel(R.layout.dynamic_dashboard);
                    }

                    if (activeFragment != null) {
                        if (activeFragment.isVisible()) {
                            activeFragment.dismiss();
                        }
                    }

                    String feedId1 = "" + data.get("feedId");
                    if (feedId.equals(feedId1)) {
                        handlePushMessage(data);
                    }
                    String feedId2 = "" + data.get("feedId");
                    if (feedId.equals(feedId2)) {
                        handlePushMessage(data);
                    }
                    if (feed != null && feed.isUnseen) {
                        FeedsCache.getInstance().setUnread(feed.feedId, false);
                    }
                } else if (type == 4 || type == 5) {
                    if (type == 4) {
                        if (activeFragment != null) {
                            if (activeFragment.isVisible()) {
                                activeFragment.dismiss();
                            }
                        }
                        String pushFeedId = "" + data.get("feedId");
                        if (feedId.equals(pushFeedId)) {
                            handlePushMessage(data);
                        }
                    }
                    String feedId2 = "" + data.get("feedId");
                    if (feedId.equals(feedId2)) {
                        handlePushMessage(data);
                    }
                    if (feed != null && feed.isUnseen) {
                        FeedsCache.getInstance().setUnread(feed.feedId, false);
                    }
                } else if (type == 8) {
                    // Reacts only when the push comes from this feed's author. The feed category
                    // travels as the message object.
                    String from = "" + data.get("from");
                    if (feed != null && feed.fromUserId.equals(from)) {
                        Message msg = mHandler.obtainMessage(2, -139, -139, feed.feedCategory);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
        Log.d(logTag, "gotPush - end -");
    }


    // True only for a PollFeedData whose options are loaded.
    public boolean isPollFeed() {
        return (this.feed instanceof DirectMessage) && ((DirectMessage) this.feed).pollOptionsList != null;
    }


    // For "NTO" sort order (case-insensitive) the page is loaded with loadFeedPage, and for any
    // other order with loadFeedPageAgain. Conversations read their own sort setting.
    public void onReload() {
        if ((isConversation ? Engage.commentsOrder
                : Engage.commentsOrder).equalsIgnoreCase("NTO")) {
            loadFeedPage();
        } else {
            loadFeedPageAgain();
        }

    }


    // Code 343 is handled right here. Every other code becomes a uiHandler message.
    @Override
    public void UIStale(int type) {
        Log.d(logTag, "UIStale: " + type);
        if (type == 343) {
            handlePushIntent();
        } else {
            Message msg;
            if (type == 403) {
                msg = mHandler.obtainMessage(2, 403, -132);
            } else if (type == 123) {
                msg = mHandler.obtainMessage(2, 123, 123);
            } else if (type == 219) {
                msg = mHandler.obtainMessage(2, 219, 219);
            } else if (type != 290 || type != 527) {
                // always true: every other code is reported with -143
                msg = mHandler.obtainMessage(2, -143, type);
            } else {
                if (type != 572) {
                    return;
                }
                msg = mHandler.obtainMessage(2, type, type);
            }
            mHandler.sendMessage(msg);
        }
    }


    // Reloads the feed on each resume. A resume that came from a notification sends message -137
    // once; later resumes take the setFeedDetailsData path, unless the feed is not held yet and
    // is being loaded (a link's first open): its answer binds it.
    @Override
    protected void onResume() {
        super.onResume();

        loadFeed();

        if (fromNotification) {
            // The flag is cleared and the extra is removed so that returning to this screen does
            // not send -137 again.
            fromNotification = false;
            getIntent().removeExtra("FROM_NOTIFICATION");
            Message msg = mHandler.obtainMessage(2, -137, -137);
            mHandler.sendMessage(msg);
        } else if (feed != null || !isLoading) {
            setFeedDetailsData();
        }

        Utility.setActiveFeedId(feedId);
        PushService service = PushService.getPushService();
        if (service != null) {
            // The push listener is set again on every resume. activityRef must still hold this
            // activity here.
            service.registerPushNotifier((IPushNotifier) activityRef.get());
        }

        populateFeed();
        linkifyUrls();
        // The dynamic_dashboard notification is cleared on every resume, as it is for type 1 and 3
        // pushes.
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.cancel(R.layout.dynamic_dashboard);
        }
    }


    // Request 4 is the like-members list started from this screen. LikeStore is cleared both
    // before launch and after return, so a new list starts empty.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case (4): {
                updateToolbar();
                updateToUsers();
                Cache.members.clear();
                Cache.reactions.clear();
                break;
            }
            case (40): {
                // Result 1015 closes this screen too and reports 7 to the caller.
                if (resultCode == 1015) {
                    setResult(7);
                    isActivityPerformed = true;
                    finish();
                }
                break;
            }
            case (52):
                updateToolbar();
                updateToUsers();
                Cache.members.clear();
                Cache.reactions.clear();
                break;
            case (53): {
                // Result 1023 is passed on to the caller. The feed counts as acknowledged on every
                // return from request 53.
                if (resultCode == 1023) {
                    setResult(1023);
                    isActivityPerformed = true;
                    finish();
                }
                isAcknowledged = true;
                break;
            }
            case (4000): {
                bindQuizInfo();
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
    }


    // Acts only when groupPosition is not -1 and childPosition is inside that group's reply list.
    // feed.comments must be non-null and groupPosition must be less than its size. Returns false,
    // so the list's own click handling still runs.
    @Override
    public boolean onChildClick(ExpandableListView arg0, View view,
                                int groupPosition, int childPosition, long arg4) {
        if (groupPosition != -1
                && ((Comment) this.feed.comments.get(groupPosition)).childCommentList.size() > childPosition) {
            selectedComment = (Comment) this.feed.comments.get(groupPosition);
            if (view.getId() == R.id.comment_like_txt) {
                if (feedId != null) {
                    if (this.selectedComment.childCommentList != null
                            && this.selectedComment.childCommentList.size() > 0) {
                        Comment obj = (Comment) this.selectedComment.childCommentList
                                .get(childPosition);
                        // Only unread replies are marked as read.
                        if (!obj.isRead)
                            markFeedAsRead(obj);
                    }
                }
            }
            if (view.getId() == R.id.comment_edit_txt) {
                if (feedId != null) {
                    if (this.selectedComment.childCommentList != null
                            && this.selectedComment.childCommentList.size() > 0)
                        shareComment((Comment) this.selectedComment.childCommentList.get(childPosition),
                                feedId);
                }
            }
            if (view.getId() == R.id.comment_delete_txt) {
                if (feedId != null) {
                    if (this.selectedComment.childCommentList != null
                            && this.selectedComment.childCommentList.size() > 0)
                        showDeleteDialog((Comment) this.selectedComment.childCommentList
                                .get(childPosition));
                }
            }
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        // Several confirmation dialogs share this button, and the tag picks the action.
        // "QuestionComment" posts with 1 and "TAG_DELETE" shares. Otherwise the tag must be a
        // FeedComment. Tag matching ignores case.
        if (view.getId() == R.id.signout_yes_btn_id) {
            if(view.getTag() instanceof String && ((String) view.getTag()).equalsIgnoreCase("QuestionComment"))
                postComment(1);
            else if(view.getTag() instanceof String && ((String) view.getTag()).equalsIgnoreCase("TAG_DELETE"))
                processAndShareFeed();
            else
                processFeedAction((Comment) view.getTag());

            // The dialog may already be gone, so check before dismissing.
            if (this.dialog == null)
                return;
            this.dialog.dismiss();
        } else if (view.getId() == R.id.signout_no_btn_id) {

            // On "no", only the question dialog does anything: it posts with 0. Other dialogs are
            // just dismissed.
            if(view.getTag() instanceof String && ((String) view.getTag()).equalsIgnoreCase("QuestionComment"))
                postComment(0);
            if (this.dialog == null)
                return;
            this.dialog.dismiss();
        } else if (view.getId() == R.id.view_post_btn || view.getId() == R.id.post_preview_image) {
            openFeedTarget();
        } else if (view.getId() == R.id.post_view_btn) {
            Intent share = new Intent(activityRef.get(), BaseWebView.class);
            share.putExtra("url", feed.url);
            share.putExtra("headertitle", feed.title == null ? "" : feed.title);
            share.putExtra("showHeaderBar", true);
            isActivityPerformed = true;
            startActivity(share);
            overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        } else if (view.getId() == R.id.feed_title_view) {
            TextView textView = view.findViewById(R.id.feed_txt);
            URLSpan[] urls = textView.getUrls();
            // The link choice dialog appears only when the text holds at least one link.
            if (urls.length > 0) {
                extractUrls(urls);
                showChoiceDialog();
            }
        } else if (view.getId() == R.id.attachments_layout) {
            showAttachmentDialog(feed.feedId);
        } else if (view.getId() == R.id.action_btn) {
            int val = Utility.getIntTag(view);
            if (val == R.string.reply) {
                Intent share = new Intent(activityRef.get(), ShareScreen.class);
                share.putExtra("shareValue", 207);
                share.putExtra("feedId", feedId);
                isActivityPerformed = true;
                startActivity(share);
            }
        } else if (view.getId() == R.id.like_img
                || view.getId() == R.id.like_txt_count) {
            Cache.members.clear();
            Cache.reactions.clear();
            Intent intent = new Intent(activityRef.get(), LikeMembersListView.class);
            intent.putExtra("feedId", feed.id);
            activityRef.get().isActivityPerformed = true;
            activityRef.get().startActivityForResult(intent, 4);
        } else if (view.getId() == R.id.feed_visibility_btn) {
            showUpdateVisibilityDialog();
        } else if (view.getId() == R.id.rsvp_btn) {
            secondaryDialog = UiUtility.showRSVPDialog((Context) activityRef.get(),
                    (View.OnClickListener) activityRef.get(), feed);
            secondaryDialog.show();
        } else if (view.getId() == R.id.calender_event_btn) {
            openCalendarEvent();
        } else if (view.getId() == R.id.rsvp_btn_cancel) {
            secondaryDialog.dismiss();
        } else if (view.getId() == R.id.poll_label_fetch_Older
                || view.getId() == R.id.old_feeds_list_layout_id) {
            loadFeedPage();
        } else if (view.getId() == R.id.like_btn) {
            // Modes 4 and 3, and directLike, like the feed at once. Any other mode opens the popup
            // and returns before applyStatusVisibility. An already liked feed is left as it is.
            if (feed.likeMode == 4 || feed.directLike) {
                if (feed.isLiked) {
                    return;
                }
                // likeTargetId is set before applyFeedAction, in both direct-like branches.
                likeTargetId = feed.id;

                applyFeedAction(feed, "ALL");
            } else {
                if (feed.likeMode != 3) {
                    showFeedPopup(feed, view);
                    return;
                } else {
                    if (feed.isLiked) {
                        return;
                    }
                    likeTargetId = feed.id;
                    applyFeedAction(feed, "ALL");
                }
            }
            applyStatusVisibility(feed.feedCategory);
        } else if (view.getId() == R.id.compose_icon_layout || view.getId() == R.id.compose_icon) {
            if (isConversation) {
                shareFeedText();
            } else {
                Intent intent = new Intent(activityRef.get(), ShareScreen.class);
                intent.putExtra("feedId", feedId);
                intent.putExtra("data", Utility.getComposedText(commentInput.getText()));
                intent.putExtra("shareValue", 207);
                isActivityPerformed = true;
                startActivity(intent);
                // The input is cleared only after its composed text has been copied into the
                // intent.
                commentInput.setText("");
            }
        } else if (view.getId() == R.id.send_comment) {
            Utility.hideKeyboard(activityRef.get());
            // Question feeds (category "Q") first ask how to post. The answer comes back through
            // the yes/no buttons above as postComment(1) or postComment(0).
            if(this.feed.feedCategory != null && this.feed.feedCategory.equals("Q"))
                showPostAsDialog();
            else
                postComment(0);
        } else if (view.getId() == R.id.app_header_logo) {
            isActivityPerformed = true;
            finish();
        } else if (view.getId() == R.id.activity_title_logo) {
            isActivityPerformed = true;
            finish();
        } else if (view.getId() == R.id.feed_status_outer_layout_pin_it) {
            // Toggles pinning: a pinned feed sends "N" and an unpinned one sends "U". The value is
            // kept in category for updateAcknowledgement to read.
            String status = !feed.isPinned ? "U" : "N";
            category = status;
            updateAcknowledgement();
        } else if (view.getId() == R.id.image_action_btn) {
            // The tag holds a drawable id, and that id picks the action. An id not listed here
            // does nothing.
            int status = Utility.getIntTag(view);

            if (status == R.drawable.ic_not_visible) {
                restoreFeedFromCache();
            } else if (status == R.drawable.ic_mute) {
                saveFeed();
            } else if (status == R.drawable.add_coworker_to_dm) {
                openShareScreen();
            } else if (status == R.drawable.ic_pin) {
                String status1 = !feed.isPinned ? "U" : "N";
                category = status1;
                updateAcknowledgement();
            } else if (status == R.drawable.more_action) {
                if (feed != null) {
                    showActionMenu();
                }
            }
        } else if (view.getId() == R.id.profile_img && !canReply) {
            openProfile(feed.fromUserId);
        } else if (view.getId() == R.id.old_comments) {
            loadFeedPageAgain();
        } else if (view.getId() == R.id.voteBtn) {
            if (Utility.isNetworkAvailable(activityRef.get()))
                submitPollVote();
        } else if (view.getId() == R.id.revote_view) {
            if (Utility.isNetworkAvailable(activityRef.get()))
                showRevoteDialog();
        } else if (view.getId() == R.id.poll_action_btn) {
            // The tag is the button's label. If it equals the close-poll text, a close
            // confirmation is shown; any other label gets the reopen texts. The tag must be a
            // String.
            String tag = (String) view.getTag();

            if (Utility.isNetworkAvailable(activityRef.get())) {
                String title = getString(R.string.str_close_poll);
                String message = getString(R.string.close_poll_msg);

                if (!tag.equals(getString(R.string.str_close_poll))) {
                    title = getString(R.string.str_reopen);
                    message = getString(R.string.reopen_poll_msg);
                }
                showConfirmDialog(title, message, tag);
            }
        } else if (view.getId() == R.id.reaction_like_img
                || view.getId() == R.id.reaction_count_total) {
            // A FeedComment tag opens that comment's reaction list, and no tag opens the feed's.
            // The same rule holds for each reaction type below.
            if (view.getTag() != null)
                openReactionList((Comment) view.getTag(), ((Comment) view.getTag()).id, "Like");
            else
                openReactionList(feedId, "Like");
        } else if (view.getId() == R.id.reaction_superlike_img) {
            if (view.getTag() != null)
                openReactionList((Comment) view.getTag(), ((Comment) view.getTag()).id, "SuperLike");
            else
                openReactionList(feedId, "SuperLike");
        } else if (view.getId() == R.id.reaction_haha_img) {
            if (view.getTag() != null)
                openReactionList((Comment) view.getTag(), ((Comment) view.getTag()).id, "Haha");
            else
                openReactionList(feedId, "Haha");
        } else if (view.getId() == R.id.reaction_yay_img) {
            if (view.getTag() != null)
                openReactionList((Comment) view.getTag(), ((Comment) view.getTag()).id, "Yay");
            else
                openReactionList(feedId, "Yay");
        } else if (view.getId() == R.id.reaction_wow_img) {
            if (view.getTag() != null)
                openReactionList((Comment) view.getTag(), ((Comment) view.getTag()).id, "Wow");
            else
                openReactionList(feedId, "Wow");
        } else if (view.getId() == R.id.reaction_sad_img) {
            if (view.getTag() != null)
                openReactionList((Comment) view.getTag(), ((Comment) view.getTag()).id, "Sad");
            else
                openReactionList(feedId, "Sad");
        } else if (view.getId() == R.id.reaction_like_action) {
            applyAction(view, "Like");
        } else if (view.getId() == R.id.reaction_superlike_action) {
            applyAction(view, "SuperLike");
        } else if (view.getId() == R.id.reaction_haha_action) {
            applyAction(view, "Haha");
        } else if (view.getId() == R.id.reaction_yay_action) {
            applyAction(view, "Yay");
        } else if (view.getId() == R.id.reaction_wow_action) {
            applyAction(view, "Wow");
        } else if (view.getId() == R.id.reaction_sad_action) {
            applyAction(view, "Sad");
        } else if (view.getId() == R.id.to_users_layout) {
            openLikeMembers();
        } else if (view.getId() == R.id.milestone_status_layout) {
            String idea_campaign_id = (String) view.getTag();
            Intent share = new Intent(activityRef.get(), IdeaCampaignDetailActivity.class);
            share.putExtra("id", idea_campaign_id);
            isActivityPerformed = true;
            startActivity(share);
            overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        } else if (view.getId() == R.id.submit_btn) {
            // opt1 sends RSVP 0 and opt3 sends RSVP 1. Any other choice, including none, keeps the
            // dialog open and shows a toast.
            if (secondaryDialog != null) {
                RadioGroup rsvpGroup = secondaryDialog
                        .findViewById(R.id.rsvp_radio);
                if (rsvpGroup.getCheckedRadioButtonId() == R.id.opt1) {
                    this.secondaryDialog.dismiss();
                    sendRsvp(0);
                } else if (rsvpGroup.getCheckedRadioButtonId() == R.id.opt3) {
                    this.secondaryDialog.dismiss();
                    sendRsvp(1);
                } else {
                    MAToast.makeText(activityRef.get(), getString(R.string.str_select_RSVP), Toast.LENGTH_SHORT);
                }
            }
        } else if (view.getId() == R.id.approvalBtn) {
            // A pending update switches approve and decline to their share variants.
            if (hasPendingUpdate) {
                showShareApproveDialog();
            } else {
                showApproveDialog(view);
            }
        } else if (view.getId() == R.id.declineBtn) {
            if (hasPendingUpdate) {
                showShareDeclineDialog();
            } else {
                showDeclineDialog(view);
            }
        } else if (view.getId() == R.id.translation_layout) {
            // Toggles between original and translated text. A stored translation is reused, and a
            // request goes out only when none is stored yet.
            if (feed.isTranslated) {
                feed.isTranslated = false;
                ((TextView) view.findViewById(R.id.translation_txt)).setText(R.string.str_see_translation);
                setFormattedText(feed.feedMessage, rootView.findViewById(R.id.feed_txt));
            } else {
                final Feed data = feed;
                if (data.translatedText == null || data.translatedText.isEmpty()) {
                    (view.findViewById(R.id.translation_action_progress)).setVisibility(View.VISIBLE);

                    com.amazonaws.services.translate.AmazonTranslateAsyncClient awsTranslator = new com.amazonaws.services.translate.AmazonTranslateAsyncClient(Utility.getTranslateCredentials(activityRef.get()));
                    com.amazonaws.services.translate.model.TranslateTextRequest awsRequest = new com.amazonaws.services.translate.model.TranslateTextRequest();
                    // Line breaks are sent as newlines, so "a<br>b" becomes "a\nb". The source
                    // language is feed.languageCode and the target is locale.
                    awsRequest.setText(feed.feedMessage.replaceAll("<br>", "\n"));
                    awsRequest.setSourceLanguageCode(feed.feedMsgLocale); /**source language**/
                    awsRequest.setTargetLanguageCode(locale);
                    Log.d("AWS Translate", "sourcelang:" + awsRequest.getSourceLanguageCode());
                    Log.d("AWS Translate", "targetlang:" + awsRequest.getTargetLanguageCode());
                    // The result arrives later through TranslationCallback. The progress indicator
                    // shown above stays visible until then.
                    awsTranslator.translateTextAsync(awsRequest, new TranslationCallback(this, view));

                } else {
                    feed.isTranslated = true;
                    ((TextView) view.findViewById(R.id.translation_txt)).setText(R.string.str_see_original);

                    setFormattedText(feed.translatedText, rootView.findViewById(R.id.feed_txt));
                }
            }
        } else {
            // BaseActivity handles no view clicks of its own.
        }
    }

    // Entry points of the shared click, touch and dialog listeners (FeedDetailsClickListener,
    // FeedDetailsViewClickListener, FeedDetailsClickListener3, FeedDetailsOtherClickListener,
    // FeedDetailsTouchListener, MultiActionClickListener). The view clicks go through this
    // screen's onClick.
    public static void onDetailsViewClick(FeedDetailsView view, View v) {
        view.onClick(v);
    }

    public static void onPrimaryDetailsClick(FeedDetailsView view, View v) {
        view.onClick(v);
    }

    public static void onSecondaryDetailsClick(FeedDetailsView view, View v) {
        view.onClick(v);
    }

    public static void onPrimaryOtherClick(FeedDetailsView view, View v) {
        view.onClick(v);
    }

    public static void onSecondaryOtherClick(FeedDetailsView view, View v) {
        view.onClick(v);
    }

    // A button of one of this screen's dialogs: the dialog closes, then the button acts.
    public static void onDialogViewClick(FeedDetailsView view, Dialog dialog, View v) {
        dialog.dismiss();
        view.onClick(v);
    }

    // A button of one of this screen's edit dialogs: the dialog closes, then the button acts.
    public static void onEditDialogClick(FeedDetailsView view, EditText editText, Dialog dialog, View v) {
        dialog.dismiss();
        view.onClick(v);
    }

    // A tap on the comment field opens the keyboard for it.
    public static void onEditTextViewClick(FeedDetailsView view, EditText editText, View v) {
        editText.requestFocus();
        view.showKeyboard();
    }

    // A touch outside the comment field closes the keyboard.
    public static void handleTouch(FeedDetailsView view, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && v != view.commentInput)
            Utility.hideKeyboard(view);
    }

    public static void onFeedDialogClick(FeedDetailsView view, DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onFeedOptionDialogClick(FeedDetailsView view, DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
