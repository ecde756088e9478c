/*
 * Shows the comment thread of one feed post or tracker entry and lets the user add, delete, share
 * and react to comments. onCreate decides between reactions and plain likes from the stored server
 * version, then initView reads the intent extras, seeds the list from FeedsCache and wires the
 * input bar; if the push service is not yet running, onServiceStartCompleted does this later.
 * Pages of comments are requested through RequestUtility as request type 131, answers come back
 * through cacheModified and are posted to mHandler, and handleUI uses their what, arg1 and arg2
 * values to rebuild the list with setupCommentList. The shown vector is mirrored into the shared
 * Cache.tempCommentList, which UIStale and onActivityResult copy back when other screens have
 * changed it. Pushes for the same feed, delivered only between onStart and onStop, trigger a
 * refresh.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapterHelper;
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * The activity is its own listener for everything: dialog cancel, pull-to-refresh, pushes, paging,
 * row clicks and reaction picks, and it is passed to every request and adapter through
 * activityRef.
 */
public class PostCommentListView extends EngageBaseActivity implements DialogInterface.OnCancelListener,SwipeRefreshLayout.OnRefreshListener,IPushListener, IPushNotifier, OnLoadMoreListener, OnExpandableItemClickListner, ReactionView.SelectedReactionListener {

    /**
     * Holds this activity. Every request and adapter receives it as context or listener through
     * get(). onDestroy clears it, so any later get() returns null.
     */
    private WeakReference activityRef;
    /**
     * The vector behind the adapter. It may be swapped for a feed's own comment vector, so edits
     * made here can also change the cached feed.
     */
    private MModelVector comments = new MModelVector();
    private final String logTag = "PostCommentListView";
    /**
     * Link targets from the comment most recently opened for actions. Each tap resets it to null
     * and rebuilds it from that comment's URL spans.
     */
    private List links = null;
    private boolean hasAttachments = false;
    private Button sendButton;
    private MentionPickerAdapter mentionAdapter;
    /**
     * Holds the tapped comment's attachments that have a repositoryType. splitAttachments rewrites
     * it on every call.
     */
    private final ArrayList repoAttachments = new ArrayList<>();
    /**
     * Holds the tapped comment's attachments that have no repositoryType. splitAttachments
     * rewrites it on every call.
     */
    private final ArrayList plainAttachments = new ArrayList<>();
    private Feed feed;
    private CommentListExpandableRecyclerAdapter commentAdapter;
    private String selectedFromUserId;
    /**
     * True when the stored server version is 12.92 or higher. In that case the like button opens
     * the reaction picker, and the like and view-likes menu entries are left out.
     */
    private boolean showReactionsLayout=false;
    private AttachmentsDialogFragment attachmentsDialog;
    /**
     * Set once a page returns fewer than 20 items, which hides the load-more row. onRefresh clears
     * it again.
     */
    private boolean commentsExhausted;
    private boolean isLatestServer;
    /**
     * A non-empty value sends every page request to the tracker-entry endpoint instead of the feed
     * endpoint.
     */
    private String trackerEntryId = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private EmptyRecyclerView commentsRecycler;
    private MentionMultiAutoCompleteTextView commentInput;
    /**
     * Number of parent and child rows in the last page received. setupCommentList uses it to
     * choose the scroll position.
     */
    int newCommentCount;
    boolean canComment;
    /**
     * Comment count returned to the caller on back. It is taken from the extras, overwritten by
     * the page responses, raised by a successful request 8 and lowered by a successful delete.
     */
    private int totalCommentCount;
    String feedId;
    String selectedCommentId;
    /**
     * The comment the last tap or menu acted on. The like-failure branch of cacheModified and the
     * 123/219 refresh in handleUI both read it.
     */
    Comment selectedComment;
    Dialog confirmDialog;
    private String projectId;
    private RelativePopupWindow reactionPopup;
    /**
     * Taken from the extras, with -1 when missing. A value of 4 turns off the adapter flag that
     * setupCommentList computes.
     */
    private int postType;


    /**
     * The first call creates the adapter and attaches it to the recycler. Later calls only swap in
     * the list and rebind it.
     */
    private void setupCommentList(Vector commentList) {
        if(commentAdapter == null) {

            // The boolean argument is true unless the feed category is "C" (any case) or postType
            // is 4. For example, a null feed with postType -1 gives true.
            commentAdapter = new CommentListExpandableRecyclerAdapter((Activity) activityRef.get(),(Context) activityRef.get(),(OnExpandableItemClickListner) activityRef.get(),
                    R.layout.feed_comment_item, commentList, mHandler,
                    (feed == null || feed.category == null || !feed.category.equalsIgnoreCase("C")) && postType != 4,(OnLoadMoreListener) activityRef.get());
            commentAdapter.setFeedId(feedId);
            commentAdapter.setCanComment(canComment);

            commentAdapter.setShowReactionsLayout(showReactionsLayout);

            // Handling for Tracker's comment view
            if(trackerEntryId != null && !trackerEntryId.isEmpty()){
                commentAdapter.isStoryRequestDone = true;
                commentAdapter.trackerEntryId = trackerEntryId;
            }

            // Called after the adapter exists, because updateLoadMoreIndicator returns early while
            // commentAdapter is null.
            updateLoadMoreIndicator(commentList.size());

            LinearLayoutManager linearlm = new LinearLayoutManager(this);
            commentsRecycler.setLayoutManager(linearlm);
            commentsRecycler.setAdapter(commentAdapter);
            // The adapter also serves as the recycler's cache manager, so it must be created
            // before this call.
            commentsRecycler.setCacheManager(commentAdapter);
        }
        else
        {
            commentAdapter.setCommentList(commentList);
            updateLoadMoreIndicator(commentList.size());
            // The list may have gained rows at either end since the last response, so every row
            // is rebound.
            commentAdapter.notifyDataSetChanged();
            // Only runs after a page has arrived, in non-"NTO" order, with more than 20 rows. It
            // puts row newCommentCount-1 at the top; for example, 20 new rows scroll to position
            // 19.
            if (newCommentCount > 0 && !Engage.commentsOrder.equalsIgnoreCase("NTO") && commentList.size() > 20){
                ((LinearLayoutManager) commentsRecycler.getLayoutManager())
                        .scrollToPositionWithOffset(newCommentCount-1, 0);
            }
        }

    }

    /**
     * Builds the whole screen from the intent. Both onCreate and onServiceStartCompleted call it,
     * so each view and field it sets may be set again.
     */
    private void initView() {
        Intent intent = getIntent();
        Log.d(logTag,"onCreate() - intent.getAction() :: "+intent.getAction());
        setContentView(R.layout.post_comment_list_layout);

        // The shared mirror list is emptied first, so it only ever holds this thread's comments.
        Cache.tempCommentList.clear();
        Toolbar toolbar = findViewById(R.id.headerBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.comments_str);
        MAToolBar mAToolBar = new MAToolBar((AppCompatActivity)activityRef.get(), toolbar);
        mAToolBar.setActivityName(getString(R.string.comments_str), (AppCompatActivity)activityRef.get(), true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
                finish();
            }
        });
        Bundle extras = intent.getExtras();
        // Without extras there is no feed or tracker id to load, so the activity closes at once.
        if(extras == null) {
            isActivityPerformed = true;
            finish();
            return;
        }
        isLatestServer = Utility.isLatestServer((Context)activityRef.get()) == 1;
        feedId = extras.getString("feedId");

        trackerEntryId = extras.getString("trackerEntryID");

        // Tracker entries show "activity" instead of "comments"
        if(trackerEntryId != null && !trackerEntryId.isEmpty()){
            mAToolBar.setActivityName(getString(R.string.activity_txt),(AppCompatActivity) activityRef.get(),true);
            TextView noCommentsTxt = findViewById(R.id.empty_list_label);
            noCommentsTxt.setText(R.string.str_empty_tracker_activity);
        }

        totalCommentCount = extras.getInt("commentCount");
        projectId = extras.getString("projectId", "");
        if(feedId != null) {
            FeedsCache feedsCache = FeedsCache.getInstance();
            feed = feedsCache.getFeed(feedId);
            // Cached comments are reused only when the feed already holds at least commentCount of
            // them. For example, 5 of 5 are reused, while 5 of 6 leave the list empty for
            // showCommentsList to fetch.
            if(feed != null && feed.comments != null && feed.commentCount <= feed.comments.size()) {
                // Adopts the feed's own vector, not a copy, and then mirrors it into the temp
                // list.
                comments = feed.comments;
                Cache.tempCommentList.addAll(comments);
            }
        }
        postType = extras.getInt("postType", -1);

        String title = extras.getString("title", "");
        // The title is always shown when present. The avatar row and its separator appear only
        // when a creator name is also given.
        if(title.length() != 0) {
            String photoUrl = extras.getString("creatorImageURL");
            String senderName = extras.getString("creatorName", "");
            if(!senderName.isEmpty()) {
                findViewById(R.id.post_header_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.post_header_separator).setVisibility(View.VISIBLE);
                SimpleDraweeView senderImg = findViewById(R.id.sender_profile_img);
                // A photo shape of 2 turns on circular rounding, but only when the image already
                // has rounding parameters.
                if (Utility.getPhotoShape((Context) activityRef.get()) == 2) {
                    RoundingParams roundingParams = senderImg.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        senderImg.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                senderImg.getHierarchy()
                        .setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName((Context) activityRef.get(), senderName));
                // Missing or default photo URLs load Uri.EMPTY, which leaves the name-based
                // placeholder in view.
                if (photoUrl != null && !photoUrl.isEmpty() && !Utility.isDefaultPhoto(photoUrl))
                    senderImg.setImageURI(Uri.parse(photoUrl));
                else
                    senderImg.setImageURI(Uri.EMPTY);
            }
            TextView titleView = findViewById(R.id.post_title);
            titleView.setText(title);
        }

        // When commenting is allowed, the input bar, guest label, mention picker and send button
        // are set up. Otherwise the input bar is hidden and none of these fields are set.
        canComment = extras.getBoolean("canComment", true);
        if(canComment){

            // Show guest user label
            View guestUserLabel = findViewById(R.id.guest_user_team_info_container);
            // The guest notice is only for non-guest users on the latest server. The feed's flag
            // is checked first, then the project from the team cache, then the project from the
            // search list.
            if(!Engage.isGuestUser && isLatestServer){
                if(feed != null && feed.convHasGuestUsers) {
                    guestUserLabel.setVisibility(View.VISIBLE);

                    String teamName = getString(R.string.this_team);
                    if(feed != null){
                        if(feed.convName != null && !feed.convName.isEmpty()){
                            teamName = feed.convName;
                        }
                    }

                    TextView guestTeamInfo = guestUserLabel.findViewById(R.id.guest_team_info_view);

                    String message = String.format(getString(R.string.str_has_guest_users), teamName);
                    guestTeamInfo.setText(message);
                }else {
                    MATeamsCache.getInstance();
                    Project project = MATeamsCache.getProject(projectId);
                    if (project == null) {
                        project = MATeamsCache.getProjectFromSearchList(projectId);
                    }

                    if(project != null && project.hasGuestUsers){
                        guestUserLabel.setVisibility(View.VISIBLE);

                        String teamName = getString(R.string.this_team);
                        if(project.name != null && !project.name.isEmpty()){
                            teamName = project.name;
                        }

                        TextView guestTeamInfo = guestUserLabel.findViewById(R.id.guest_team_info_view);

                        String message = String.format(getString(R.string.str_has_guest_users), teamName);
                        guestTeamInfo.setText(message);
                    }else {
                        guestUserLabel.setVisibility(View.GONE);
                    }
                }
            }else {
                guestUserLabel.setVisibility(View.GONE);
            }

            View commentInputLayout = findViewById(R.id.bottom_comment_layout);
            commentInputLayout.setVisibility(View.VISIBLE);
            sendButton = findViewById(R.id.send_comment);
            // The send button starts disabled. The text watcher below enables it and attaches the
            // click listener only while the text has non-whitespace content.
            sendButton.setEnabled(false);
            commentInput = findViewById(R.id.write_Comment);
            findViewById(R.id.compose_icon).setOnClickListener((View.OnClickListener) activityRef.get());
            commentInput.setText("");
            commentInput.requestFocus();
            commentInput.setComposeView(false);
            ArrayList suggList = new ArrayList();
            // The mention picker starts with an empty list. It is filled when a 290 search
            // response matching the current text reaches handleUI.
            mentionAdapter = new MentionPickerAdapter(this, suggList, R.layout.mention_item_layout, commentInput, (ICacheModifiedListener) activityRef.get(), commentInput.getClickListener());
            commentInput.setAdapter(mentionAdapter);
            commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus) {
                        showKeyboard(PostCommentListView.this);
                    }
                }
            });

            commentInput.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent arg1) {
                    showKeyboard(PostCommentListView.this);
                    return false;
                }
            });

            commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Whitespace-only text both disables the button and removes its listener, so a
                    // click cannot send an empty comment.
                    if(commentInput.getText().toString().trim().length() == 0) {
                        sendButton.setEnabled(false);
                        sendButton.setOnClickListener(null);
                    } else {
                        sendButton.setEnabled(true);
                        sendButton.setOnClickListener((View.OnClickListener) activityRef.get());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Repeats the onTextChanged check after the edit is applied, so the button
                    // state follows the final text.
                    if(commentInput.getText().toString().trim().length() == 0) {
                        sendButton.setEnabled(false);
                        sendButton.setOnClickListener(null);
                    } else {
                        sendButton.setEnabled(true);
                        sendButton.setOnClickListener((View.OnClickListener) activityRef.get());
                    }
                }
            });
        } else {
            View commentInputLayout = findViewById(R.id.bottom_comment_layout);
            commentInputLayout.setVisibility(View.GONE);
        }

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        commentsRecycler = findViewById(R.id.comments_recycler_id);

        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,(Context)activityRef.get());
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(true);

        UiUtility.setRecyclerDecoration(commentsRecycler, R.id.empty_list_label, (Activity) activityRef.get(), null);
        // When cached comments are already shown, page 1 is fetched again in the background with
        // the pull spinner visible. An empty list is fetched instead by showCommentsList with the
        // large progress view.
        if(comments != null && comments.size() > 0) {
            swipeRefreshLayout.setRefreshing(true);
            if (trackerEntryId != null && !trackerEntryId.isEmpty()){
                RequestUtility.sendOlderTrackerEntryCommentsRequest((ICacheModifiedListener) activityRef.get(),trackerEntryId,
                        131,1);
            }else
                RequestUtility.sendOlderCommentsRequest((ICacheModifiedListener) activityRef.get(),feedId != null ? feedId : "", 131,1);
        }
    }

    private void collectLinks(URLSpan[] urlSpans) {
        if(urlSpans.length > 0) {
            links = new ArrayList<>();
            for (URLSpan urlSpan : urlSpans) {
                String url = urlSpan.getURL();
                if(url.contains("http"))
                    links.add(url);
                else if(url.contains("tel") || url.contains("mailto")) {
                    String contactInfo = url.split(":")[1];
                    links.add(contactInfo);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate() - start");
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        String currentVersion = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get())
                .getString("mangoapps_current_version", "0.0");
        // With no stored version the default "0.0" compares as lower, so plain likes are used.
        // "12.100" compares as higher than "12.92" because 100 > 92.
        showReactionsLayout = compareVersions(currentVersion, "12.92") > -1;
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            getResources().getDimensionPixelSize(identifier);
        }
        Cache.tempComment = null;
        // initView needs the push service. When it is not yet running, onServiceStartCompleted
        // builds the screen later.
        if (PushService.getPushService() != null) {
            initView();
        }
        Log.d(logTag, "onCreate() - end");
    }

    // Compares dotted version strings part by part: -1 if lower, 0 if equal, 1 if higher
    private static int compareVersions(String version, String otherVersion) {
        // A missing part counts as 0, so "12.92" and "12.92.0" compare as equal.
        String[] parts = version.split("\\.");
        String[] otherParts = otherVersion.split("\\.");
        int length = Math.max(parts.length, otherParts.length);
        for (int i = 0; i < length; i++) {
            int part = i < parts.length ? parseVersionPart(parts[i]) : 0;
            int otherPart = i < otherParts.length ? parseVersionPart(otherParts[i]) : 0;
            if (part != otherPart) {
                return part < otherPart ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Any part that is not a plain integer, such as "92b", counts as 0 instead of throwing.
     */
    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Back stores the result with handleBack, then returns super's result so the normal back
     * handling still runs. The search key only sets the activity-performed flag.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(logTag, "onKeyDown() - start " + keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                handleBack();
                break;
            }
            case KeyEvent.KEYCODE_SEARCH: {
                isActivityPerformed = true;
                break;
            }
            default: {
                break;
            }
        }
        Log.d(logTag,"onKeyDown() - end");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Messages with what 1 come from cacheModified: arg1 is the request type, and arg2 is 4 for an
     * error or 3 for success. Messages with what 2 come from pushes, UIStale and the
     * exhausted-page signal.
     */
    @Override
    public void handleUI(android.os.Message msg) {
        if(msg.what == 1) {
            if(msg.arg2 == 4) {
                if(msg.obj instanceof HashMap) {
                    // A failed new comment (request 8): the placeholder comment has already been
                    // removed in cacheModified, so the list is only rebound and the error shown.
                    if(msg.arg1 == 8) {
                        HashMap result = (HashMap) msg.obj;
                        String errString = (String) result.get("errString");
                        boolean registerFlag = (boolean) result.get("registerFlag");
                        if (errString != null && errString.trim().length() > 0) {
                            MAToast.makeText((Context) activityRef.get(), errString, Toast.LENGTH_SHORT);
                        }
                        if (commentAdapter != null) {
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else if(msg.arg1 == 123 || msg.arg1 == 219) {
                        if(commentAdapter != null  && selectedComment!=null)
                            commentAdapter.notifyItemByCommentID(selectedComment.id);
                        String errString = (String)((HashMap)msg.obj).get("errString");
                        if(errString != null && errString.trim().length()>0) {
                            MAToast.makeText((Context)activityRef.get(),
                                    errString , Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    // Errors carrying a plain string, or no payload, end loading and show the
                    // empty-list label. For example, showNoCommentsMessage posts (1, 131, 4) with
                    // no payload, which takes this path without a toast.
                    findViewById(R.id.post_progress_large).setVisibility(View.GONE);
                    findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
                    String errString = (String)msg.obj;
                    if(errString != null && errString.trim().length()>0) {
                        MAToast.makeText((Context)activityRef.get(), errString, Toast.LENGTH_SHORT);
                    }
                }
            } else if(msg.arg2 == 3) {
                // Success from a page load, a delete or a mention search. The list is rebound and
                // the pull spinner stopped in every case.
                findViewById(R.id.post_progress_large).setVisibility(View.GONE);
                setupCommentList(comments);

                swipeRefreshLayout.setRefreshing(false);
                // A 290 search result reloads the mention picker from the colleague and team
                // search lists and marks its filter as no longer running.
                if(msg.arg1 == 290  && mentionAdapter != null) {
                    MentionPickerAdapter.MyFilter filter = mentionAdapter.contactFilter;
                    if (filter != null)
                        filter.isFilteringON = false;
                    mentionAdapter.setContactList(MentionMultiAutoCompleteTextView.getAllMentionModel(MAColleaguesCache.searchColleaguesList, new Vector<>(MATeamsCache.searchProjectsList), (Context) activityRef.get()));
                }
            }
        } else if(msg.what == 2) {
            switch (msg.arg1) {
                case 403: {
                    // A 403 from UIStale rebinds the current list.
                    setupCommentList(comments);
                    break;
                }
                case 4: {
                    // Request type 4 reruns showCommentsList, which fetches if the list is empty.
                    showCommentsList();
                    break;
                }
                case -129: {
                    // -129 comes from pushes for this feed and from UIStale after the list was
                    // recopied.
                    setupCommentList(comments);
                    break;
                }
                case 123:
                case 219: {
                    if(commentAdapter != null && selectedComment!=null)
                        commentAdapter.notifyItemByCommentID(selectedComment.id);
                    break;
                }
                case -131: {
                    // Posted when a page had fewer than 20 items. It hides the load-more row at
                    // whichever end the order uses.
                    if(commentAdapter!=null && commentsExhausted){

                        if(Engage.commentsOrder.equalsIgnoreCase("NTO"))
                            commentAdapter.setFooter(false);
                        else
                            commentAdapter.setHeader(false);

                        commentAdapter.notifyDataSetChanged();

                    }
                    break;
                }
            }
        }
    }

    @Override
    public void gotRawIM(String rawIM) {
    }

    /**
     * Status codes become a (2, -138) message carrying the push text. Push types other than 3 and
     * 4 are ignored.
     */
    @Override
    public void gotPush(HashMap result) {
        Log.d(logTag,"gotPush - begin -"+result);
        if(result == null || result.size() <= 0)
            return;
        if(result.containsKey("code")) {
            String code = (String) result.get("code");
            if(code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002")) {
                String text = (String) result.get("text");
                android.os.Message message = mHandler.obtainMessage(2, -138, -138,text);
                mHandler.sendMessage(message);
            }
        } else if(result.containsKey("pushType")) {
            // Any typed push resets the auto-login counter before its type is checked.
            Engage.autoLoginCounter = 0;
            int pushType = (Integer)result.get("pushType");
            if(pushType != 3) {
                if(pushType != 4)
                    return;
            } else {
                String pushFeedId = "" + result.get("feedId");

                // The open feed's unseen flag is cleared on any type 3 push, even one for another
                // feed.
                if(feed != null && feed.isUnseen){
                    FeedsCache.getInstance().updateIsUnseenFlag(feed.feedId,false);
                }

                // A type 3 push for the open feed posts one refresh here and a second one below,
                // because both compare against the same feed id.
                if(feed != null && feed.feedId.equals(pushFeedId)) {
                    android.os.Message message = mHandler.obtainMessage(2,
                            -129, pushType, result);
                    mHandler.sendMessage(message);
                }
            }

            // An open attachments dialog is closed on any type 3 or 4 push, since the data behind
            // it may have changed.
            if(attachmentsDialog != null) {
                if (attachmentsDialog.isVisible()) {
                    attachmentsDialog.dismiss();
                }
            }
            // Missing feed ids become the string "null", which does not match a normal feed id.
            String pushFeedId = "" + result.get("feedId");
            if(pushFeedId.equals(feedId)) {
                if(result.size() > 0) {

                    android.os.Message message = mHandler.obtainMessage(2,
                            -129, -129);
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Copies Cache.tempCommentList into the shown list when the mirror is non-empty and either the
     * result is 8 or the sizes differ. For example, 6 mirrored against 5 shown copies all 6 and
     * refreshes.
     */
    @Override
    public void UIStale(int result) {

        // An empty mirror never overwrites the shown list. Result codes then fall through to the
        // specific refreshes below.
        if(comments!=null && !Cache.tempCommentList.isEmpty() && (result == 8 || comments.size() != Cache.tempCommentList.size()) ){
            comments.clear();
            comments.addAll(Cache.tempCommentList);
            android.os.Message message = mHandler.obtainMessage(2,
                    -129,-129);
            mHandler.sendMessage(message);
        }
        else if(result==403)
        {
            android.os.Message message = mHandler.obtainMessage(2,
                    403,403);
            mHandler.sendMessage(message);
        }
        else if(result==123)
        {

            android.os.Message message = mHandler.obtainMessage(2,
                    123,123);
            mHandler.sendMessage(message);
        }else if(result==219)
        {
            android.os.Message message = mHandler.obtainMessage(2,
                    219,219);
            mHandler.sendMessage(message);

        }else{
            android.os.Message message = mHandler.obtainMessage(2,
                    -129,-129);
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void gotPush(Transaction transaction) {
    }
    /**
     * Pushes are only received while the screen is started; onStop unregisters the same listener.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(logTag,"onStart() - start() ");
        PushService psService = PushService.getPushService();
        if(psService != null)
            psService.registerPushNotifier((IPushNotifier) activityRef.get());
        Log.d(logTag,"onStart() - end() ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag," onPause() - start() ");
        Log.d(logTag," onPause() - end() ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(logTag," onStop() - start() ");
        PushService psService = PushService.getPushService();
        if(psService != null)
            psService.unRegisterPushNotifier((IPushNotifier)  activityRef.get());
        Log.d(logTag," onStop() - end() ");
    }

    /**
     * Clears the weak reference and the shared temporary comment feeds, so neither outlives this
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(logTag," onDestroy() - start() ");
        activityRef.clear();
        FeedsCache.tempCommentFeed.clear();
        Log.d(logTag," onDestroy() - end() ");
    }

    /**
     * Returns the current totalCommentCount to the caller as "comment_count" and empties the
     * shared mirror list.
     */
    private void handleBack() {
        isActivityPerformed = true;
        Intent data = new Intent();
        data.putExtra("comment_count", totalCommentCount);
        setResult(RESULT_OK, data);
        Cache.tempCommentList.clear();
    }

    /**
     * Opens the share screen with shareValue 218 and the comment's text; the edit buttons call
     * this. A parent id is added only for replies, whose parentID is not "-1".
     */
    final void shareComment(Comment sComment){
        Intent screen = new Intent((Context)activityRef.get(), ShareScreen.class);
        screen.putExtra("shareValue", 218);
        screen.putExtra("feedId", feedId);
        screen.putExtra("commentId", sComment.id);
        if(!(sComment.parentID.equalsIgnoreCase("-1")))
            screen.putExtra("parentCommentId",sComment.parentID);
        screen.putExtra("data", sComment.message);
        screen.putExtra("fromReader", true);
        screen.putExtra("isComment", true);
        screen.putExtra("projectId", projectId);
        isActivityPerformed = true;
        selectedComment = sComment;
        startActivity(screen);
    }

    /**
     * which indexes links in the order collectLinks added them.
     */
    private void openLink(int which) {
        if(links != null && links.size() > 0) {
            Intent intent = new Intent((Context)activityRef.get(), LinkShare.class);
            intent.putExtra("link", (String) links.get(which));
            isActivityPerformed = true;
            startActivity(intent);
        }
    }

    /**
     * With no comments, a (1, 131, 4) message with no payload makes handleUI show the empty label.
     * Otherwise a what -1 message carries the no-comments text.
     */
    private void showNoCommentsMessage() {
        if(comments.size() == 0) {
            android.os.Message message = mHandler.obtainMessage(1, 131, 4);
            mHandler.sendMessage(message);
        } else {
            android.os.Message message = mHandler.obtainMessage(-1,
                    0,0,getString(R.string.no_comments_avialable));
            mHandler.sendMessage(message);
        }
    }

    /**
     * super runs first, and a response it marks as handled is not processed here. The progress
     * dialog with tag "1", shown during deletes, is dismissed on every response.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        ProgressDialogHandler.dismiss((FragmentActivity) activityRef.get(),"1");
        if(!response.isHandled) {
            if (response.isError) {

                String errString = response.errorString;
                switch (requestType) {
                    // A failed comment post: the optimistic placeholder is taken from extraInfo
                    // under "dummyComment" and removed by id from both lists.
                    case 8: {
                        Comment dummyComment = null;
                        boolean registerFlag = false;

                        try {
                            if ((HashMap) transaction.extraInfo != null
                                    && ((HashMap) transaction.extraInfo).containsKey("dummyComment")) {
                                HashMap dummyCommentMap =(HashMap) transaction.extraInfo;
                                dummyComment = (Comment) dummyCommentMap.get("dummyComment");
                            }
                            if (dummyComment != null) {
                                comments.remove(dummyComment.id);
                                Cache.tempCommentList.remove(dummyComment.id);
                                registerFlag = true;
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                        HashMap result = new HashMap();
                        result.clear();
                        result.put("errString", errString);
                        result.put("registerFlag", registerFlag);
                        android.os.Message message = mHandler.obtainMessage(1,requestType, 4, result);
                        mHandler.sendMessage(message);
                        break;
                    }
                    // A failed like is undone locally by clearing iLiked and lowering likeCount by
                    // one on the selected comment.
                    case 123: {
                        selectedComment.iLiked = false;
                        selectedComment.likeCount--;

                        HashMap result = new HashMap();
                        result.clear();
                        result.put("errString", errString);
                        result.put("feed", feed);

                        android.os.Message message = mHandler.obtainMessage(1,requestType, 4, result);
                        mHandler.sendMessage(message);
                        break;
                    }

                    default:
                    {
                        android.os.Message message = mHandler.obtainMessage(1,requestType, 4, errString);
                        mHandler.sendMessage(message);
                    }
                    break;
                }
            } else {

                switch (requestType) {
                    case 131: {
                        Log.d(logTag, "gotResponse() - response :: " + transaction.mResponse.response);
                        // The page is used only when error_code is the string "200"; any other
                        // response shows the no-comments path.
                        if (transaction.mResponse.response.containsKey("error_code") && transaction.mResponse.response.get("error_code").equals("200")) {
                            ArrayList tempList = (ArrayList) ((HashMap) transaction.extraInfo).get("comments");

                            // Counts parent and child rows together, so a page of 15 comments with
                            // 5 replies gives 20.
                            newCommentCount = ExpandableRecyclerAdapterHelper.generateParentChildItemList(tempList).size();
                            Object responseCommentCount = ((HashMap) transaction.extraInfo).get("totalCommentCount");
                            if (responseCommentCount != null) {
                                totalCommentCount = (int) responseCommentCount;
                            }
                            Log.e(logTag,"handleCommentsResponse: "+newCommentCount);
                            // Fewer than a full page of 20 means no older comments remain
                            if(newCommentCount < 20){
                                commentsExhausted = true;
                                android.os.Message message4 = mHandler.obtainMessage(2,-131,-131);
                                mHandler.sendMessage(message4);
                            }

                            // The feed is looked up in FeedsCache first, then in the temporary
                            // comment feeds, keyed by tracker entry id when there is one and by
                            // feed id otherwise.
                            FeedsCache feedsCache = FeedsCache.getInstance();
                            Feed feedForComments = feedsCache.getFeed(feedId);
                            if (feedForComments == null) {
                                if (trackerEntryId != null && !trackerEntryId.isEmpty())
                                    feedForComments = (Feed) FeedsCache.tempCommentFeed.getElement(trackerEntryId);
                                else
                                    feedForComments = (Feed) FeedsCache.tempCommentFeed.getElement(feedId);
                            }

                            if (feedForComments != null && feedForComments.comments != null) {
                                // This adopts the feed's own comment vector, so later edits to
                                // comments also change the cached feed. The response list is
                                // appended only when no feed with a comment vector can be found
                                // in either cache.
                                comments = feedForComments.comments;
                            } else {
                                comments.addAll((ArrayList) ((HashMap) transaction.extraInfo).get("comments"));
                            }
                            // The mirror list is rebuilt from whichever vector comments now holds.
                            Cache.tempCommentList.clear();
                            Cache.tempCommentList.addAll(comments);
                            if (comments != null) {

                                android.os.Message message = mHandler.obtainMessage(1, 3, 3);
                                mHandler.sendMessage(message);
                            } else {
                                showNoCommentsMessage();
                            }
                        } else {
                            showNoCommentsMessage();
                        }
                        break;
                    }
                    case 9: {
                        // On a successful delete, extraInfo is the deleted comment's id, which is
                        // removed from both lists.
                        String commentId = (String) transaction.extraInfo;
                        if (commentId != null) {
                            comments.remove(commentId);
                            Cache.tempCommentList.remove(commentId);
                        }
                        // The count is lowered only when above zero, so it never goes negative.
                        if (totalCommentCount != 0)
                            totalCommentCount = totalCommentCount - 1;

                        android.os.Message message = mHandler.obtainMessage(1,
                                requestType, 3);
                        mHandler.sendMessage(message);
                        break;
                    }

                    case 8: {
                        // The new comment is already shown from the optimistic insert, so only the
                        // count changes.
                        totalCommentCount = totalCommentCount + 1;
                        break;
                    }

                    case 290: {
                        // Results are applied only when their search text matches the picker's
                        // current constraint, ignoring case. For example, a reply for "jo" that
                        // arrives after the user typed "joh" is dropped.
                        String searchString = (String) ((HashMap) transaction.extraInfo).get("searchString");
                        if (commentInput != null && commentInput.getAdapter() != null && ((MentionPickerAdapter) commentInput.getAdapter()).contactFilter != null) {
                            CharSequence currentConstraint = ((MentionPickerAdapter) commentInput.getAdapter()).contactFilter.currentConstraint;
                            if (currentConstraint != null && searchString.equalsIgnoreCase(currentConstraint.toString())) {
                                android.os.Message message = mHandler.obtainMessage(1,
                                        requestType, 3);
                                mHandler.sendMessage(message);
                            }
                        }
                        break;
                    }
                }
            }
        }
        return response;
    }

    /**
     * Does nothing once the activity is gone or before the layout exists. It is called from
     * onResume, so every resume either fetches an empty list or rebinds the current one.
     */
    private void showCommentsList() {
        Log.d(logTag," showCommentsList() - start()");
        if(activityRef != null && UiUtility.isActivityAlive((Activity) activityRef.get())
                && (findViewById(R.id.post_progress_large) != null)) {
            // An empty list shows the large progress view and requests page 1 from the tracker or
            // feed endpoint.
            if(comments == null || comments.size() == 0) {
                findViewById(R.id.post_progress_large).setVisibility(View.VISIBLE);
                if (trackerEntryId != null && !trackerEntryId.isEmpty()) {
                    RequestUtility.sendOlderTrackerEntryCommentsRequest((ICacheModifiedListener) activityRef.get(),trackerEntryId,
                            131,1);
                } else
                    RequestUtility.sendOlderCommentsRequest((ICacheModifiedListener) activityRef.get(),feedId != null ? feedId : "", 131,1);
            }
            if (comments != null && comments.size() > 0) {
                findViewById(R.id.post_progress_large).setVisibility(View.GONE);
                setupCommentList(comments);
            }
        }
        Log.d(logTag,"showCommentsList() - end() ");
    }

    @Override
    protected void onResume() {
        Log.d(logTag,"onResume() - start() ");
        super.onResume();
        showCommentsList();
        Log.d(logTag,"onResume() - end() ");
    }

    /**
     * Android's URLSpan puts the app's own package in the browser application id extra, so a match
     * means a link tapped inside this app. Those intents get the post title and go to the in-app
     * link handler first.
     */
    @Override
    public void startActivity(Intent intent) {
        boolean isMathingUrlFound = false;
        if(TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)){
            String referer = intent.getStringExtra("com.android.browser.application_id");
            if(getIntent() !=null && getIntent().getExtras().getString("title")!=null){
                intent.putExtra("title", getIntent().getExtras().getString("title"));
            }
            // The system start is skipped only when the in-app handler reports that it took the
            // URL.
            if (TextUtils.equals(getApplicationContext().getPackageName(),
                    referer)){
                isMathingUrlFound = new LinkifyWithMangoApps(((Context)activityRef.get()), intent).handleLinkifyText();
            }
        }
        if(!isMathingUrlFound)
            super.startActivity(intent);
    }

    /**
     * Handles taps inside reply rows. Unlike onParentClick, the plain like is sent here even when
     * the comment is already liked.
     */
    @Override
    public void onChildClick(Object tag, int id, View view) {
        this.selectedComment = (Comment)tag;

        if (id == R.id.comment_like_txt) {
            if(showReactionsLayout)
                showReactionPicker(this.selectedComment,view);
            else
                likeComment(this.selectedComment);
        } else if (id == R.id.comment_edit_txt) {
            shareComment(selectedComment);
        } else if (id == R.id.comment_delete_txt) {
            confirmDeleteReply(selectedComment);
        } else {
            // Other taps build an actions menu from the reply's state and open it only when at
            // least one action applies.
            Vector actions = new Vector();
            links = null;
            try {
                Comment comment = null;
                if(this.selectedComment != null) {
                    comment = this.selectedComment;
                    selectedCommentId = comment.id;
                    TextView textView = view.findViewById(R.id.comment_txt);
                    URLSpan[] urlSpans = textView.getUrls();
                    // Gathers the reply's links before the menu is built, so the view-link entry
                    // appears only when the text has links.
                    collectLinks(urlSpans);
                }
                if(comment != null) {
                    if (!showReactionsLayout && !comment.iLiked)
                        actions.add(getString(R.string.str_like));

                    // Edit appears only for the user's own non-system comments, when editing is
                    // allowed and not in a tracker entry.
                    if(!comment.isSystem && this.selectedComment.fromUserId.equals(Engage.felixId) && canEditComment()) {
                        actions.add(getString(R.string.str_edit));
                    }
                    if (!showReactionsLayout && comment.likeCount != 0) {
                        actions.add(getString(R.string.str_view_like));
                    }

                    if (links != null && links.size() > 0) {
                        actions.add(getString(R.string.str_view_link));
                    }


                    String fromUserId=comment.fromUserId;
                    if(fromUserId != null && fromUserId.equals(Engage.felixId)) {
                        actions.add(getString(R.string.str_delete_reply));
                    }
                    // Entry order is like, edit, view likes, view link, delete.
                    // CommentMenuListener gets the same array, so it can match the chosen entry.
                    String[] availableActions = new String[actions.size()];
                    availableActions = (String[])actions.toArray(availableActions);
                    if(availableActions.length == 0)
                        return;
                    android.app.AlertDialog optionsDialog = new android.app.AlertDialog.Builder((Context)activityRef.get())
                            .setTitle(getString(R.string.str_actions))
                            .setItems(availableActions, new CommentMenuListener(this, availableActions, comment))
                            .create();
                    optionsDialog.setCanceledOnTouchOutside(true);
                    optionsDialog.show();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles taps inside top-level comment rows. Reply opens the share screen with shareValue 207
     * and the comment id, while other taps go to showCommentActions.
     */
    @Override
    public void onParentClick(Object tag, int id, View view) {
        this.selectedComment = (Comment)tag;

        if (id == R.id.comment_like_txt) {
            if(showReactionsLayout)
                showReactionPicker(this.selectedComment,view);
            else if(!this.selectedComment.iLiked)
                likeComment(this.selectedComment);
        } else if (id == R.id.comment_edit_txt) {
            shareComment(selectedComment);
        } else if (id == R.id.comment_delete_txt) {
            confirmDeleteComment(selectedComment);
        } else if (id == R.id.comment_reply_txt) {
            Intent screen = new Intent((Context)activityRef.get(), ShareScreen.class);
            screen.putExtra("shareValue", 207);
            screen.putExtra("feedId",feedId);
            screen.putExtra("commentId", ((MModel)selectedComment).id);
            screen.putExtra("data", "");
            screen.putExtra("projectId", projectId);
            isActivityPerformed = true;
            startActivity(screen);
        } else {
            showCommentActions(this.selectedComment, view);
        }
    }

    /**
     * Runs once the push service is up: it builds the screen, loads or binds comments and
     * registers for pushes, since onCreate and onStart may have run before the service existed.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.d(logTag,"onServiceStartCompleted : BEGIN ");
        super.onServiceStartCompleted();
        initView();
        showCommentsList();
        PushService psService = PushService.getPushService();
        if(psService != null)
            psService.registerPushNotifier((IPushNotifier) activityRef.get());
        Log.d(logTag,"onServiceStartCompleted : END");
    }

    /**
     * Records the tapped comment's author, id, links and attachments, then builds its actions
     * menu.
     */
    private void showCommentActions(Comment comment, View view) {
        Vector actions = new Vector();
        links = null;

        try {
            if(comment != null) {
                selectedFromUserId = comment.fromUserId;
                selectedCommentId = comment.id;
                TextView textView = view.findViewById(R.id.comment_txt);
                URLSpan[] urlSpans = textView.getUrls();
                collectLinks(urlSpans);
                // Sets hasAttachments again on every call, so an earlier comment's value never
                // carries over.
                ArrayList Attachments = comment.attachments;
                if (Attachments != null && Attachments.size() > 0) {
                    hasAttachments = true;
                }else{
                    hasAttachments = false;
                }

            }
            if(comment != null) {
                if (!showReactionsLayout && !comment.iLiked)
                    actions.add(getString(R.string.str_like));

                if(!comment.isSystem && comment.fromUserId.equals(Engage.felixId) && canEditComment()) {
                    actions.add(getString(R.string.str_edit));
                }
                if (!showReactionsLayout && comment.likeCount != 0) {
                    actions.add(getString(R.string.str_view_like));
                }

                if (links != null && links.size() > 0) {
                    actions.add(getString(R.string.str_view_link));
                }


                // Plain attachments and repository references get separate menu entries, based on
                // the split made just before.
                if (hasAttachments) {
                    splitAttachments(comment.attachments);
                    if (plainAttachments.size() != 0) {
                        actions.add(getString(R.string.str_view_attachments));
                    }
                    if (repoAttachments.size() != 0) {
                        actions.add(getString(R.string.str_view_file_references));
                    }
                }
                if(selectedFromUserId != null && selectedFromUserId.equals(Engage.felixId)) {
                    actions.add(getString(R.string.str_delete_comment));
                }
                String[] availableActions = new String[actions.size()];
                availableActions = (String[])actions.toArray(availableActions);
                // With two or more actions a menu is shown. With exactly one, that action runs at
                // once; for example, someone else's comment that only has a link opens the link
                // directly.
                if(availableActions.length > 1) {
                    android.app.AlertDialog optionsDialog = new android.app.AlertDialog.Builder((Context)activityRef.get())
                            .setTitle(getString(R.string.str_actions))
                            .setItems(availableActions, new CommentOptionsListener(this, availableActions))
                            .create();
                    optionsDialog.setCanceledOnTouchOutside(true);
                    optionsDialog.show();
                } else if(availableActions.length == 1) {
                    if(getString(R.string.str_view_link).equals(availableActions[0])) {
                        showLinksDialog();
                    } else if(getString(R.string.str_view_attachments).equals(availableActions[0])) {
                        // Comment ids are parsed as longs here. The local placeholder ids are
                        // negative numbers such as "-3", which parse as well.
                        long commentId = Long.parseLong(selectedCommentId);
                        showAttachments(feedId, commentId, false);
                    } else if(getString(R.string.str_view_file_references).equals(availableActions[0])) {
                        long commentId = Long.parseLong(selectedCommentId);
                        showAttachments(feedId, commentId, true);
                    } else if(getString(R.string.str_delete_comment).equals(availableActions[0]) || getString(R.string.str_delete_answer).equals(availableActions[0])) {
                        confirmDeleteComment(comment);
                    } else if(getString(R.string.str_view_like).equals(availableActions[0])) {
                        openLikeList(comment);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With one link, or an empty list, it calls openLink(0), and openLink does nothing when the
     * list is empty.
     */
    final void showLinksDialog() {
        if(links == null) {
            return;
        }
        if(links.size() > 1) {
            AlertDialog optionsDialog = new AlertDialog.Builder((Context)activityRef.get(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.select_str))
                    .setItems((CharSequence[])links.toArray(new CharSequence[links.size()]), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openLink(which);
                        }

                    })
                    .create();
            optionsDialog.show();
        } else {
            openLink(0);
        }
    }

    /**
     * Requires mounted external storage; otherwise a what -1 message with the not-mounted text is
     * posted.
     */
    final void showAttachments(String feedId, long commentId, boolean isReferenceAvailable) {
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {

            android.os.Message message = mHandler.obtainMessage(-1,1,1,getString(R.string.sdcard_not_mounted_str));
            mHandler.sendMessage(message);
            return;
        }
        ArrayList<Attachment> attachments = null;
        String sender = "", time = "", fromUserId = "";
        // A commentId of -1 means the post's own attachments. Any other id looks the comment up in
        // the feed, then in the shown vector.
        if(commentId == -1) {
            if(feed != null) {
                attachments = feed.attachments;
                sender = feed.name;
                time = feed.updatedAt;
                fromUserId = feed.fromUserId;
            }
        } else {
            if(feed == null) {
                FeedsCache feedsCache = FeedsCache.getInstance();
                feed = feedsCache.getFeed(feedId);
            }
            Comment comment = null;
            if(this.feed != null) {
                comment = this.feed.getComment(String.valueOf(commentId));
            }
            if (comment == null) {
                comment = (Comment) comments.getElement("" + commentId);
            }
            if(comment != null) {
                attachments = comment.attachments;
                // Keeps only repository references or only plain files, according to
                // isReferenceAvailable.
                attachments = UiUtility.filterAttachments(attachments, isReferenceAvailable);
                sender = comment.senderName;
                time = comment.updatedAt;
                fromUserId = comment.fromUserId;
            }
        }

        if(attachments!=null)
        {
            FragmentManager fm = getSupportFragmentManager();
            if(fm!=null) {
                Bundle arguments=new Bundle();
                arguments.putSerializable("attachment_list", attachments);
                arguments.putString("ownerName", sender);
                arguments.putString("updatedAt", time);
                arguments.putString("fromUserId", fromUserId);
                arguments.putBoolean("isRepositoryAvailable", isReferenceAvailable);
                arguments.putString("feedId", feedId);
                arguments.putLong("commentId", commentId);
                // The dialog is kept in a field so gotPush can dismiss it when the thread changes.
                attachmentsDialog=new AttachmentsDialogFragment();
                attachmentsDialog.setArguments(arguments);
                attachmentsDialog.show(fm , "dialog");
            }
        }

    }

    /**
     * Nothing happens when Cache.likeList is null. The counts are always sent in the order like,
     * superlike, haha, yay, wow, sad.
     */
    final void openLikeList(Comment selectedComment) {
        if(Cache.likeList != null) {
            Cache.likeList.clear();
            Intent intent = new Intent((Context)activityRef.get(), ListMemberReactionListView.class);
            intent.putExtra("commentId",selectedComment.id);

            intent.putExtra("feedId", feedId);
            intent.putExtra("parentCommentId", selectedComment.parentID);


            ArrayList<String> tempArrayList = new ArrayList<>();
            tempArrayList.add(String.valueOf(selectedComment.likeCount));
            tempArrayList.add(String.valueOf(selectedComment.superlikeCount));
            tempArrayList.add(String.valueOf(selectedComment.hahaCount));
            tempArrayList.add(String.valueOf(selectedComment.yayCount));
            tempArrayList.add(String.valueOf(selectedComment.wowCount));
            tempArrayList.add(String.valueOf(selectedComment.sadCount));
            intent.putStringArrayListExtra("reactionCount", tempArrayList);
            intent.putExtra("from", 0);
            isActivityPerformed = true;
            ((PostCommentListView)activityRef.get()).startActivity(intent);
        }
    }

    /**
     * An attachment with a non-null repositoryType counts as a repository reference; all others
     * are plain files.
     */
    private void splitAttachments(ArrayList attachments) {

        repoAttachments.clear();
        plainAttachments.clear();

        for (int i = 0; i < attachments.size(); i++) {
            if (((Attachment) attachments.get(i)).repositoryType != null) {

                repoAttachments.add((Attachment) attachments.get(i));
            } else {
                plainAttachments.add((Attachment) attachments.get(i));
            }
        }

        Log.d("FD ", " AttachMents with Repo :: "+repoAttachments.size()+" without Repo : "+plainAttachments.size());

    }

    /**
     * The row is redrawn right after sending. A failed request 123 later restores iLiked and the
     * count in cacheModified.
     */
    final void likeComment(Comment comment) {
        RequestUtility.sendLikeCommentRequest(comment,(ICacheModifiedListener) activityRef.get());
        if(commentAdapter !=null) {
            commentAdapter.notifyItemByCommentID(comment.id);
        }
    }

    /**
     * The comment is stored as the tag of both dialog buttons, so onClick can read back which
     * comment to delete.
     */
    final void confirmDeleteComment(Comment comment) {
        String displayMessage ;
        displayMessage = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.comment)+"?";

        confirmDialog = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(),
                getString(R.string.str_delete), displayMessage);
        confirmDialog.setTitle(R.string.str_delete);
        confirmDialog.findViewById(R.id.signout_yes_btn_id).setTag(comment);
        confirmDialog.findViewById(R.id.signout_no_btn_id).setTag(comment);
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    /**
     * The wording depends on the kind: a reply when parentID is not "-1", an answer when
     * commentType is 1, and a comment otherwise.
     */
    final void confirmDeleteReply(Comment comment) {
        String displayMessage = getString(R.string.delete_alert_are_you_sure_you);
        if(!comment.parentID.equals("-1")) {
            displayMessage += " " + getString(R.string.reply).toLowerCase()+"?";
        } else {
            if(comment.commentType == 1) {
                displayMessage += " " + getString(R.string.str_one_answer).toLowerCase()+"?";
            } else {
                displayMessage += " " + getString(R.string.comment)+"?";
            }
        }

        confirmDialog = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(),
                getString(R.string.str_delete), displayMessage);
        confirmDialog.setTitle(R.string.str_delete);
        confirmDialog.findViewById(R.id.signout_yes_btn_id).setTag(comment);
        confirmDialog.findViewById(R.id.signout_no_btn_id).setTag(comment);
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }
    /**
     * Starts again from page 1 and clears the exhausted flag. Without a network connection it only
     * stops the spinner. Any media player is also released on refresh.
     */
    @Override
    public void onRefresh() {
        if(Utility.isNetworkAvailable(getApplicationContext())){
            commentsExhausted = false;
            if (trackerEntryId != null && !trackerEntryId.isEmpty()){
                RequestUtility.sendOlderTrackerEntryCommentsRequest((ICacheModifiedListener) activityRef.get(),trackerEntryId,
                        131,1);
            }else
                RequestUtility.sendOlderCommentsRequest((ICacheModifiedListener) activityRef.get(),feedId == null ? "" : feedId, 131,1);
            if (releasePlayer != null)
                releasePlayer.cleanUpPlayer();
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Shows the load-more row while pages remain and the total exceeds the list size. For example,
     * 45 total with 20 loaded shows it. It is a footer in "NTO" order and a header otherwise.
     */
    private void updateLoadMoreIndicator(int listSize) {
        if (commentAdapter == null)
            return;

        if (!commentsExhausted && totalCommentCount > listSize) {
            if (Engage.commentsOrder.equalsIgnoreCase("NTO"))
                commentAdapter.setFooter(true);
            else
                commentAdapter.setHeader(true);
        } else {
            if (Engage.commentsOrder.equalsIgnoreCase("NTO"))
                commentAdapter.setFooter(false);
            else {
                commentAdapter.setHeader(false);
            }
        }
    }

    /**
     * The next page comes from integer division of the current size. For example, 40 comments
     * request page 3, and 45 also request page 3.
     */
    @Override
    public void onLoadMore() {
        // Comments are loaded in pages of 20
        int pageNum  = (comments.size() / 20)+1;
        if (trackerEntryId != null && !trackerEntryId.isEmpty()){
            RequestUtility.sendOlderTrackerEntryCommentsRequest((ICacheModifiedListener) activityRef.get(),trackerEntryId,
                    131,pageNum);
        }else
            RequestUtility.sendOlderCommentsRequest((ICacheModifiedListener) activityRef.get(),feedId != null ? feedId : "", 131,pageNum);
    }

    /**
     * Does nothing once the activity reference is cleared or empty, so late focus or touch events
     * cannot reach a dead screen.
     */
    static void showKeyboard(PostCommentListView view) {
        if(view.activityRef != null && view.activityRef.get() != null) {
            InputMethodManager imm = (InputMethodManager) view.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view.commentInput, InputMethodManager.SHOW_IMPLICIT);
                view.commentInput.setCursorVisible(true);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Confirming shows the progress dialog with tag "1", which cacheModified dismisses on the
        // response, and sends the delete for the comment tagged on the button.
        if (v.getId() == R.id.signout_yes_btn_id) {
            Comment comment = (Comment) v.getTag();
            ProgressDialogHandler.show((FragmentActivity) activityRef.get(),getString(R.string.processing_str), true, false,"1");
            RequestUtility.sendDeleteCommentRequest(comment,(ICacheModifiedListener) activityRef.get(), feedId);
            if (confirmDialog != null)
                confirmDialog.dismiss();
        } else if (v.getId() == R.id.signout_no_btn_id) {
            if (confirmDialog != null)
                confirmDialog.dismiss();
        }

        if(v.getId() == R.id.send_comment)
        {
            String commentText = UiUtility.getTextFromSpan(commentInput.getText());

            // The placeholder gets the next negative id from --Constants.tempId and the current
            // time. The request 8 error branch removes it again if sending fails.
            Comment comment = new FeedCommentCreator().createComment(String.valueOf(--Constants.tempId),commentText,Engage.myFullName,"Android",String.valueOf(System.currentTimeMillis()),Engage.felixId,Engage.myUser.imageUrl,false,0,false);
            comment.msgContentType = "PLAIN";
            // "NTO" order puts the new comment at the head of both lists; any other order appends
            // it.
            if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                comments.insertElementAt(comment, 0);
                Cache.tempCommentList.add(0, comment);
            } else {
                comments.add(comment);
                Cache.tempCommentList.add(comment);
            }
            setupCommentList(comments);
            // The content type is sent only when the server is version 13.00; otherwise an empty
            // string is sent.
            RequestUtility.sendFeedCommentRequest("[]", commentText, feedId, comment, (ICacheModifiedListener) activityRef.get(), Utility.isServerVersion13_00((Context) activityRef.get()) ? comment.msgContentType : "");
            commentInput.setText("");
        }
        else if (v.getId() == R.id.compose_icon_layout || v.getId() == R.id.compose_icon) {
            // Opens the full composer with the current draft and request code 1, then clears the
            // inline input. onActivityResult later picks up comments added to the mirror list.
            Intent screen = new Intent((Context)activityRef.get(), ShareScreen.class);
            screen.putExtra("feedId",feedId);
            screen.putExtra("data", UiUtility.getTextFromSpan(commentInput.getText()));
            screen.putExtra("shareValue", 207);
            screen.putExtra("fromReader", true);
            screen.putExtra("projectId", projectId);
            isActivityPerformed = true;
            startActivityForResult(screen, 1);
            commentInput.setText("");
        }

        // These reaction checks form their own chain, so clicks handled above, such as delete,
        // send and compose, also reach super.onClick at the end.
        if (v.getId() == R.id.reaction_like_action) {
            sendReaction(v,"Like");
        } else if (v.getId() == R.id.reaction_superlike_action) {
            sendReaction(v,"SuperLike");
        } else if (v.getId() == R.id.reaction_haha_action) {
            sendReaction(v,"Haha");
        } else if (v.getId() == R.id.reaction_yay_action) {
            sendReaction(v, "Yay");
        } else if (v.getId() == R.id.reaction_wow_action) {
            sendReaction(v,"Wow");
        } else if (v.getId() == R.id.reaction_sad_action) {
            sendReaction(v,"Sad");
        } else if(v.getId() == R.id.reaction_like_img || v.getId() == R.id.reaction_count_total) {
            if(v.getTag() != null){
                Comment comment = (Comment)v.getTag();
                Cache.tempComment=comment;
                openCommentReactionList(comment,comment.id,"Like");
            }else{
                openFeedReactionList(feedId,"Like");
            }
        } else if(v.getId() == R.id.reaction_superlike_img) {
            if(v.getTag() != null){
                Comment comment = (Comment)v.getTag();
                Cache.tempComment=comment;
                openCommentReactionList(comment,comment.id,"SuperLike");
            }else{
                openFeedReactionList(feedId,"SuperLike");
            }
        } else if(v.getId() == R.id.reaction_haha_img) {
            if(v.getTag() != null){
                Comment comment = (Comment)v.getTag();
                Cache.tempComment=comment;
                openCommentReactionList(comment,comment.id,"Haha");
            }else{
                openFeedReactionList(feedId,"Haha");
            }

        } else if(v.getId() == R.id.reaction_yay_img) {
            if(v.getTag() != null){
                Comment comment = (Comment)v.getTag();
                Cache.tempComment=comment;
                openCommentReactionList(comment,comment.id,"Yay");
            }else{
                openFeedReactionList(feedId,"Yay");
            }
        } else if(v.getId() == R.id.reaction_wow_img) {
            if(v.getTag() != null){
                Comment comment = (Comment)v.getTag();
                Cache.tempComment=comment;
                openCommentReactionList(comment,comment.id,"Wow");
            }else{
                openFeedReactionList(feedId,"Wow");
            }
        } else if(v.getId() == R.id.reaction_sad_img) {
            if(v.getTag() != null){
                Comment comment = (Comment)v.getTag();
                Cache.tempComment=comment;
                openCommentReactionList(comment,comment.id,"Sad");
            }else{
                openFeedReactionList(feedId,"Sad");
            }
        } else {
            super.onClick(v);
        }
    }


    /**
     * Ignores -1 ids or positions and positions beyond the list. A like is sent only when the
     * comment is not already liked.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if(id == -1 || position == -1 || comments.size() <= position) {
            return;
        }
        this.selectedComment = (Comment)view.getTag();

        if (view.getId() == R.id.comment_like_txt) {
            if(!this.selectedComment.iLiked)
                likeComment(this.selectedComment);
        } else if (view.getId() == R.id.comment_edit_txt) {
            shareComment(this.selectedComment);
        } else if (view.getId() == R.id.comment_delete_txt) {
            confirmDeleteComment(this.selectedComment);
        } else if (view.getId() == R.id.comment_reply_txt) {
            Intent screen = new Intent((Context)activityRef.get(), ShareScreen.class);
            screen.putExtra("shareValue", 207);
            screen.putExtra("feedId",feedId);
            screen.putExtra("commentId", ((MModel)this.selectedComment).id);
            screen.putExtra("data", "");
            screen.putExtra("projectId", projectId);
            isActivityPerformed = true;
            startActivity(screen);
        } else {
            showCommentActions(this.selectedComment, view);
        }
    }

    /**
     * Reads its counts from the feed field, so the post must be loaded before this is called.
     */
    final void openFeedReactionList(String feedId,String type){

        Cache.likeList.clear();
        Cache.allLikeList.clear();
        Intent intent = new Intent((Context)activityRef.get(), ListMemberReactionListView.class);


        intent.putExtra("feedId", feedId);
        intent.putExtra("type", type);
        intent.putExtra("from", 1);

        ArrayList<String> tempArrayList = new ArrayList<>();
        tempArrayList.add(String.valueOf(feed.likeCount));
        tempArrayList.add(String.valueOf(feed.superlikeCount));
        tempArrayList.add(String.valueOf(feed.hahaCount));
        tempArrayList.add(String.valueOf(feed.yayCount));
        tempArrayList.add(String.valueOf(feed.wowCount));
        tempArrayList.add(String.valueOf(feed.sadCount));
        intent.putStringArrayListExtra("reactionCount", tempArrayList);

        intent.putExtra("inital_reaction_type",type);

        isActivityPerformed = true;
        startActivityForResult(intent, 4);
    }

    /**
     * Clears both shared reaction lists before opening, so the list screen starts empty. It is
     * opened for a result with request code 4.
     */
    final void openCommentReactionList(Comment selectedComment,String commentId,String type) {
        Cache.likeList.clear();
        Cache.allLikeList.clear();
        Intent intent = new Intent((Context)activityRef.get(), ListMemberReactionListView.class);


        intent.putExtra("feedId", feedId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("type", type);
        intent.putExtra("from", 1);

        ArrayList<String> tempArrayList = new ArrayList<>();
        tempArrayList.add(String.valueOf(selectedComment.likeCount));
        tempArrayList.add(String.valueOf(selectedComment.superlikeCount));
        tempArrayList.add(String.valueOf(selectedComment.hahaCount));
        tempArrayList.add(String.valueOf(selectedComment.yayCount));
        tempArrayList.add(String.valueOf(selectedComment.wowCount));
        tempArrayList.add(String.valueOf(selectedComment.sadCount));
        intent.putStringArrayListExtra("reactionCount", tempArrayList);

        intent.putExtra("inital_reaction_type",type);
        isActivityPerformed = true;
        startActivityForResult(intent, 4);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * After the composer (request 1), the mirror list is copied in only when it has grown. For
     * example, 5 shown and 6 mirrored copies all 6.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean upadteComment = false;
        if(requestCode == 1) {
            if(comments.size() != Cache.tempCommentList.size() && Cache.tempCommentList.size() > comments.size()) {
                upadteComment = true;
            }
            if(upadteComment) {
                comments.clear();
                comments.addAll(Cache.tempCommentList);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Editing also needs Utility.canEdit, and is never offered inside a tracker entry.
     */
    private boolean canEditComment(){

        return Utility.canEdit((Context)activityRef.get()) && (trackerEntryId==null || trackerEntryId.isEmpty());
    }

    /**
     * A new popup is built for the comment on each call and anchored to the tapped view.
     */
    private void showReactionPicker(Comment comment,View v){
        reactionPopup = UiUtility.showAddaReactionDialog(comment,this,this);
        if(reactionPopup!=null && reactionPopup.isShowing())
            reactionPopup.dismiss();
        else
            reactionPopup.showOnAnchor(v, 1, 3,true);
    }

    /**
     * Maps the picker's labels to request names, such as "Super\nLike" to "SuperLike" and "HaHa"
     * to "Haha". The emoticon's action map is placed on a throwaway view so sendReaction reads it
     * just as it does for button clicks. Unknown labels send nothing, but the popup is still
     * closed.
     */
    @Override
    public void onSelectReaction(String reactionName, ReactionView.Emoticon emoticon) {

        View view = new View(getApplicationContext());
        switch (reactionName){
            case ("Like"):view.setTag(emoticon.getActionMap());sendReaction(view,"Like");break;
            case ("Super\nLike"):view.setTag(emoticon.getActionMap());sendReaction(view,"SuperLike");break;
            case ("HaHa"):view.setTag(emoticon.getActionMap());sendReaction(view,"Haha");break;
            case ("Yay"):view.setTag(emoticon.getActionMap());sendReaction(view,"Yay");break;
            case ("Wow"):view.setTag(emoticon.getActionMap());sendReaction(view,"Wow");break;
            case ("Sad"):view.setTag(emoticon.getActionMap());sendReaction(view,"Sad");break;
        }
        reactionPopup.dismiss();
    }
    /**
     * The tag map's "type" decides whether to add ("do") or remove ("undo") a reaction. A non-null
     * "feed" targets the post; otherwise "comment" is used.
     */
    private void sendReaction(View v,String reactionType){
        HashMap<String,Object> actionMap = (HashMap<String, Object>) v.getTag();
        Feed selectedFeed = (Feed)actionMap.get("feed");
        String actionType = (String)actionMap.get("type");
        Comment comment = (Comment)actionMap.get("comment");

        reactionPopup.dismiss();
        if(actionType.equalsIgnoreCase("do")){
            if(selectedFeed!=null)

                RequestUtility.sendLikeFeedRequest(selectedFeed,(ICacheModifiedListener) activityRef.get(),reactionType);
            else
                RequestUtility.sendReactionCommentRequest(comment,(ICacheModifiedListener) activityRef.get(),reactionType);
        }else if(actionType.equalsIgnoreCase("undo")){
            if(selectedFeed!=null)
                RequestUtility.sendUndoLikeFeedRequest(selectedFeed,(ICacheModifiedListener) activityRef.get(),reactionType);
            else
                RequestUtility.sendUndoReactionCommentRequest(comment,(ICacheModifiedListener) activityRef.get(),reactionType);
        }
        // The whole list is rebound, since a reaction may change the post header as well as a
        // comment row.
        if(commentAdapter!=null)
            commentAdapter.notifyDataSetChanged();
    }
}
