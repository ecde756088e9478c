/*
 * Displays the comments and replies of one document, whose id comes from the docId extra, and lets
 * the user add, edit, delete, like or react to them. Setup happens in setupViews, which runs from
 * onCreate when PushService is already running and otherwise from onServiceStartCompleted. After
 * setup, showCommentsList either renders what is loaded or requests page 1, and onLoadMore
 * requests later pages. Results come back through cacheModified, UIStale and gotPush, which update
 * comments and the shared Cache.tempCommentList and post Messages on mHandler for handleUI to
 * apply to the views. New comments go in as local placeholders before the server answers; because
 * several paths overwrite comments with Cache.tempCommentList, every change must reach both lists,
 * and the shared list is cleared on entry and on back.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.communication.LogUtils;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.SubstringUtils;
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
 * The activity implements the listener interfaces itself. Views, dialogs, the push service, the
 * request layer and the adapter all call back into this one instance, which is usually passed by
 * casting activityRef.get().
 */
public class DocumentCommentListView extends EngageBaseActivity implements ExpandableListView.OnChildClickListener,
        DialogInterface.OnCancelListener,
        SwipeRefreshLayout.OnRefreshListener, IPushListener, IPushNotifier, OnLoadMoreListener, OnExpandableItemClickListner, ReactionView.SelectedReactionListener {

    /**
     * The comment most recently tapped. The like-failure branch in cacheModified and the 123/219
     * row refreshes in handleUI act on it, so the comment click handlers set it before they send a
     * like.
     */
    Comment selectedComment;
    /**
     * The delete confirmation on screen. Both delete dialog builders replace it, and onClick
     * dismisses it after yes or no.
     */
    Dialog confirmDialog;
    /**
     * Comments shown in the list, in display order. Several handlers replace its contents
     * wholesale with Cache.tempCommentList, so a local change must also go into that shared list
     * or the next refresh loses it.
     */
    private MModelVector comments = new MModelVector();
    /**
     * Created lazily by the first refreshCommentList call and reused afterwards. Many paths
     * null-check it because handler messages can arrive before the list was ever rendered.
     */
    private CommentListExpandableRecyclerAdapter commentAdapter;
    /**
     * Weak reference to this activity, cleared in onDestroy. Callback code reaches the activity
     * through it, and showCommentsList and showKeyboard check it before use.
     */
    private WeakReference activityRef;
    private String documentId;
    private final String TAG3 = "DocumentCommentListView";
    /**
     * hasAttachments is set on each parent-comment tap. postRefreshed is seeded from the intent
     * and set by pull-to-refresh; while it is true, showCommentsList requests page 1 again even
     * when comments are present.
     */
    private boolean hasAttachments, postRefreshed = false;
    /**
     * True when compareStoredString against 12.92 returns 0 or more. When true, the reaction popup
     * replaces the plain like action and the like entries are left out of the action menus.
     */
    private boolean showReactions = false;
    /**
     * Created by showReactionPopup. sendReaction and onSelectReaction dismiss it without a null
     * check, so it must exist before either of them runs.
     */
    private RelativePopupWindow reactionPopup;
    private Button sendButton;
    private MentionMultiAutoCompleteTextView commentEditText;
    /**
     * Mention suggestions for commentEditText. The 290 success path in handleUI loads the searched
     * colleagues and teams into it.
     */
    private MentionPickerAdapter mentionAdapter;
    /**
     * Read from the canComment extra, defaulting to true. False hides the compose bar, and the
     * value is handed to the adapter on every refresh.
     */
    boolean canComment;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EmptyRecyclerView commentsRecycler;
    /**
     * The postType extra, or -1 when it is absent. Only whether it differs from 4 is passed to the
     * adapter.
     */
    private int postType;
    /**
     * Author id of the tapped parent comment. It is compared with Engage.felixId to decide whether
     * the delete entry is offered.
     */
    private String selectedUserId;
    /**
     * True when Utility.isLatestServer returns 1. setGuestUserView hides the guest banner when it
     * is false, so it must be set before that call.
     */
    private boolean latestServer;
    /**
     * Once true, refreshCommentList stops adding the header or footer item. The 370 response sets
     * it when a page is short or when the stored version is below 12.0.
     */
    private boolean extraItemShown;
    /**
     * Row count of the last comment page after flattening. refreshCommentList uses it to choose a
     * scroll position.
     */
    int commentItemCount;
    /**
     * URLs collected from the tapped comment's text. It is reset to null before each action menu
     * is built, and openLinks reads it.
     */
    private List links = null;
    /**
     * Attachments of the tapped parent comment, split by splitAttachments into those with a
     * repository type and the rest. Both lists are reused and cleared on each split.
     */
    private final ArrayList repoAttachments = new ArrayList();
    private final ArrayList otherAttachments = new ArrayList();

    /**
     * Inflates the layout and wires the toolbar, the optional post header, the compose bar and
     * pull-to-refresh. activityRef must already be set, because most listeners and contexts are
     * taken from it.
     */
    private void setupViews() {

        Intent intent = getIntent();
        Log.d(TAG3, "onCreate() - intent.getAction() :: "
                + intent.getAction());
        setContentView(R.layout.post_comment_list_layout);
        // Entries left from an earlier screen would otherwise be picked up when the handlers copy
        // this list into comments.
        Cache.tempCommentList.clear();

        Toolbar toolbar = findViewById(R.id.headerBar);

        MAToolBar maToolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
        maToolBar.setActivityName(getString(R.string.comments_str), (AppCompatActivity) activityRef.get(), true);
        // Toolbar back does the same as the back key: handleBack records the result and clears the
        // shared list, then the activity finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
                finish();
            }
        });
        Bundle bundle = intent.getExtras();
        // Without extras there is no document id, so the activity closes at once. Returning here
        // also leaves swipeRefreshLayout unset, which stops onResume from loading.
        if (bundle == null) {
            isActivityPerformed = true;
            finish();
            return;
        }

        // Evaluated before the setGuestUserView call further down, which reads it.
        latestServer = Utility.isLatestServer((Context)activityRef.get()) == 1;

        documentId = bundle.getString("docId");

        TextView emptyMsg = findViewById(R.id.empty_list_label);
        emptyMsg.setText(getString(R.string.file_empty_text_hint));

        postRefreshed = bundle.getBoolean("isPostRefreshed");
        postType = bundle.getInt("postType", -1);
        String title = bundle.getString("title", "");
        // The header block appears only when a title is passed, and its author row only when a
        // creator name is passed as well.
        if(title.length() != 0) {
            String creatorImageURL = bundle.getString("creatorImageURL");
            String creatorName = bundle.getString("creatorName", "");
            if(!creatorName.isEmpty()) {
                findViewById(R.id.post_header_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.post_header_separator).setVisibility(View.VISIBLE);
                SimpleDraweeView senderImg = findViewById(R.id.sender_profile_img);
                // Photo shape setting 2 turns the avatar into a circle by editing its existing
                // rounding params. If the hierarchy has no rounding params, the shape is left
                // unchanged.
                if(Utility.getPhotoShape((Context)activityRef.get()) == 2) {
                    RoundingParams roundingParams = senderImg.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        senderImg.getHierarchy().setRoundingParams(roundingParams);
                    }
                }

                // The placeholder is derived from the creator's name and covers the case where no
                // photo is loaded.
                senderImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName((Context) activityRef.get(), creatorName));

                // A photo is loaded only from a non-empty URL that is not the default photo;
                // otherwise the image is set to Uri.EMPTY.
                if (creatorImageURL != null && !creatorImageURL.isEmpty() && !Utility.isDefaultPhoto(creatorImageURL)) {
                    senderImg.setImageURI(Uri.parse(creatorImageURL));
                } else {
                    senderImg.setImageURI(Uri.EMPTY);
                }
            }
            TextView tv = findViewById(R.id.post_title);
            tv.setText(title);
        }
        canComment = bundle.getBoolean("canComment", true);
        if (!canComment){
            findViewById(R.id.bottom_comment_layout).setVisibility(View.GONE);
        } else{
            setGuestUserView();
            findViewById(R.id.bottom_comment_layout).setVisibility(View.VISIBLE);
            sendButton = findViewById(R.id.send_comment);
            // Stays disabled until the text watcher sees non-blank text.
            sendButton.setEnabled(false);

            // For this icon, the activity's onClick opens ShareScreen and carries over whatever
            // text has been typed.
            findViewById(R.id.compose_icon).setOnClickListener((View.OnClickListener) activityRef.get());
            commentEditText = findViewById(R.id.write_Comment);
            commentEditText.setText("");
            commentEditText.setHint(R.string.leave_a_comment);
            commentEditText.requestFocus();
            commentEditText.setComposeView(false);

            ArrayList modelList = new ArrayList<>();
            // The adapter starts with an empty list and is filled later from mention search
            // results.
            mentionAdapter = new MentionPickerAdapter(this, modelList, R.layout.mention_item_layout, commentEditText, (ICacheModifiedListener) activityRef.get(), commentEditText.getClickListener());
            commentEditText.setAdapter(mentionAdapter);

            // Both focus and touch bring up the soft keyboard. The touch listener returns false so
            // the field still handles the touch itself.
            commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        DocumentCommentListView.showKeyboard(DocumentCommentListView.this);
                    }
                }
            });

            commentEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    DocumentCommentListView.showKeyboard(DocumentCommentListView.this);
                    return false;
                }
            });

            // Send is enabled, and given the activity as its click listener, only when the trimmed
            // text is non-empty. For example, "  " trims to nothing and leaves it disabled with no
            // listener, so a blank comment cannot be sent. Both callbacks apply the same check.
            commentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (commentEditText.getText().toString().trim().length() == 0) {
                        sendButton.setEnabled(false);
                        sendButton.setOnClickListener(null);
                    } else {
                        sendButton.setEnabled(true);
                        sendButton.setOnClickListener((View.OnClickListener) activityRef.get());
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (commentEditText.getText().toString().trim().length() == 0) {
                        sendButton.setEnabled(false);
                        sendButton.setOnClickListener(null);
                    } else {
                        sendButton.setEnabled(true);
                        sendButton.setOnClickListener((View.OnClickListener) activityRef.get());
                    }
                }
            });
        }
        findViewById(R.id.compose_icon).setVisibility(View.VISIBLE);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        commentsRecycler = findViewById(R.id.comments_recycler_id);

        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, (Context) activityRef.get());

        swipeRefreshLayout.setOnRefreshListener(DocumentCommentListView.this);
        UiUtility.setRecyclerDecoration(commentsRecycler, R.id.empty_list_label, (Activity) activityRef.get(), null);
    }

    /**
     * Shows a banner saying the current team has guest users. It stays hidden for guest users,
     * when latestServer is false, when no project is found, or when the project has no guest
     * users.
     */
    private void setGuestUserView() {

        View guestTeamInfoTv = findViewById(R.id.guest_user_team_info_container);
        if (Engage.isGuestUser || !latestServer) {
            guestTeamInfoTv.setVisibility(View.GONE);
            return;
        }
        // The project is looked up with a null id, first in the teams cache and then in the search
        // list.
        Project project = MATeamsCache.getInstance().getProject(null);
        if (project == null)
            project = MATeamsCache.getProjectFromSearchList(null);
        if (project == null || !project.hasGuestUsers) {
            guestTeamInfoTv.setVisibility(View.GONE);
            return;
        }

        guestTeamInfoTv.setVisibility(View.VISIBLE);

        // Falls back to the this_team string when the project has no name.
        String teamName = getString(R.string.this_team);
        if (project.name != null && !project.name.isEmpty())
            teamName = project.name;

        TextView tv = guestTeamInfoTv.findViewById(R.id.guest_team_info_view);
        String string = String.format(getString(R.string.str_has_guest_users), teamName);
        tv.setText(string);
    }

    /**
     * Either asks for page 1 while showing the large progress (nothing loaded yet), or renders
     * comments at once and requests page 1 again when postRefreshed is set. Does nothing when the
     * activity is no longer alive.
     */
    private void showCommentsList() {
        Log.d(TAG3, " showCommentsList() - start()");
        boolean isAlive = false;
        if (activityRef != null) {
            isAlive = UiUtility.isActivityAlive((Activity) activityRef.get());
        }
        if (isAlive) {
            if (comments == null || comments.size() == 0) {
                View progress = findViewById(R.id.post_progress_large);
                progress.setVisibility(View.VISIBLE);
                View hint = findViewById(R.id.empty_list_label);
                hint.setVisibility(View.GONE);
                RequestUtility.getDocumentComments((ICacheModifiedListener) activityRef.get(), documentId, (Context) activityRef.get(), 1);
            } else if (comments != null && comments.size() > 0) {
                findViewById(R.id.empty_list_label).setVisibility(View.GONE);

                View progress = findViewById(R.id.post_progress_large);
                progress.setVisibility(View.GONE);

                refreshCommentList(comments);
                // The shared list is cleared before the request because the 370 success branch
                // replaces comments with that list's contents.
                if (postRefreshed) {
                    Cache.tempCommentList.clear();
                    RequestUtility.getDocumentComments((ICacheModifiedListener) activityRef.get(), documentId, (Context) activityRef.get(), 1);
                }
            }
        }
        Log.d(TAG3, "showCommentsList() - end() ");
    }

    /**
     * Used when a load ended with nothing to show: the spinner is hidden and the empty hint shown.
     */
    private void showEmptyState() {
        View progress = findViewById(R.id.post_progress_large);
        progress.setVisibility(View.GONE);
        View hint = findViewById(R.id.empty_list_label);
        hint.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the adapter on the first call; later calls only swap in the list. While
     * extraItemShown is false, NTO order gets a footer item and any other order a header item.
     * Info type -131 removes that item again after a short page.
     */
    private void refreshCommentList(Vector list) {
        if (commentAdapter == null) {
            commentAdapter = new CommentListExpandableRecyclerAdapter((Activity) activityRef.get(), (Context) activityRef.get(), (OnExpandableItemClickListner) activityRef.get(), R.layout.feed_comment_item, list, mHandler, postType != 4, (OnLoadMoreListener) activityRef.get());
            commentAdapter.setShowReactionsLayout(showReactions);
            commentAdapter.setCanComment(canComment);
            if (!extraItemShown) {
                if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                    commentAdapter.setFooter(true);
                } else
                    commentAdapter.setHeader(true);
            }
            // The layout manager is attached only with the first adapter. Later calls cast it back
            // when they need to scroll.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            commentsRecycler.setLayoutManager(layoutManager);
            commentsRecycler.setAdapter(commentAdapter);
        } else {
            commentAdapter.setCommentList(list);
            if (commentAdapter != null && !extraItemShown) {
                if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                    commentAdapter.setFooter(true);
                } else
                    commentAdapter.setHeader(true);
            }
            commentAdapter.setCanComment(canComment);
            commentAdapter.notifyDataSetChanged();
            // Scrolls only in non-NTO order with more than 20 comments, putting row
            // commentItemCount - 1 at the top. With 45 comments and a last page that flattened to
            // 20 rows, row 19 is aligned to the top.
            if (commentItemCount > 0 && !Engage.commentsOrder.equalsIgnoreCase("NTO") && list.size() > 20) {
                ((LinearLayoutManager) commentsRecycler.getLayoutManager()).scrollToPositionWithOffset(commentItemCount - 1, 0);
            }
        }
    }

    /**
     * Transaction pushes are ignored; only map pushes are handled.
     */
    @Override
    public void gotPush(Transaction tranx) {
    }

    /**
     * A code of MSSUB_001, MSSUB_002, ERR_001 or ERR_002 forwards its text to the handler as info
     * type -138. A pushType of 3 or 4 for this document redraws the list, and any other pushType
     * returns.
     */
    @Override
    public void gotPush(HashMap tranxObj) {
        Log.d(TAG3, "gotPush - begin -" + tranxObj);
        if (tranxObj != null && tranxObj.size() > 0) {
            if (tranxObj.containsKey("code")) {
                String code = (String) tranxObj.get("code");
                if (code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002")) {
                    String text = (String) tranxObj.get("text");
                    Message message = mHandler.obtainMessage(2, -138, -138, text);
                    mHandler.sendMessage(message);
                }
            } else if (tranxObj.containsKey("pushType")) {
                // Every push carrying a pushType resets the auto-login counter, including types
                // that are then ignored.
                Engage.autoLoginCounter = 0;
                Integer pushType = (Integer) tranxObj.get("pushType");
                int iPushType = pushType.intValue();
                switch (iPushType) {
                    case 3:
                        Object msgId = tranxObj.get("feedId");
                        String elemId = null;
                        if (msgId != null) {
                            elemId = (String) msgId;
                        }
                        break;
                    case 4:
                        break;
                    default:
                        return;
                }
                // The push's feedId must equal documentId, so a push about another document does
                // not redraw this list.
                String elemID = CacheIntentUtils.appendMapValue(tranxObj, "feedId", new StringBuilder(""));
                if (documentId.equals(elemID)) {
                    boolean hasData = false;
                    if (tranxObj.size() > 0) {
                        hasData = true;
                    }
                    // Info type -129 only redraws from the current comments; it fetches nothing.
                    if (hasData) {
                        Message message = mHandler.obtainMessage(2, -129, -129);
                        mHandler.sendMessage(message);
                    }
                }
            }
        }
    }

    @Override
    public void gotRawIM(String data) {
    }

    @Override
    public void onCancel(DialogInterface arg0) {
    }

    /**
     * Routes clicks from the delete confirmation, the send and compose buttons, and the reaction
     * views. Any id not matched by the reaction chain at the end also goes to super.onClick,
     * including ids already handled in the first two blocks.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signout_yes_btn_id) {
            // showDeleteDialog or showDeleteReplyDialog stored the comment on this button's tag.
            Comment comment = (Comment) v.getTag();
            // The dialog is tagged "1", and cacheModified dismisses it when any response arrives.
            ProgressDialogHandler.show((FragmentActivity) activityRef.get(), getString(R.string.processing_str), true, false, "1");
            RequestUtility.sendDeleteCommentRequest(comment, (ICacheModifiedListener) activityRef.get(), documentId);
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        } else if (v.getId() == R.id.signout_no_btn_id) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        }
        if (v.getId() == R.id.send_comment) {
            String commentText = UiUtility.getTextFromSpan(commentEditText.getText());
            // Builds a local placeholder so the comment shows before the server replies. Its id
            // comes from the decremented Constants.tempId, and it carries the current user's name,
            // id and photo and the current time.
            Comment tempComment = new FeedCommentCreator().createComment(String.valueOf(--Constants.tempId), commentText, Engage.myFullName, "Android", String.valueOf(System.currentTimeMillis()), Engage.felixId, Engage.myUser.imageUrl, false, 0, false);

            // NTO order lists the newest comment first, so the placeholder goes to index 0; every
            // other order appends it.
            if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                comments.insertElementAt(tempComment, 0);
            } else
                comments.add(tempComment);

            // Added to the shared list too, because later refreshes rebuild comments from it. The
            // request receives the same object, and a failed type 33 response removes whatever it
            // finds under dummyComment.
            Cache.tempCommentList.add(tempComment);
            refreshCommentList(comments);

            RequestUtility.sendDocumentComment((ICacheModifiedListener) activityRef.get(), documentId, commentText, null, null, tempComment, null, (Context) activityRef.get());
            // Clearing the field also disables send through the text watcher.
            commentEditText.setText("");
        } else if (v.getId() == R.id.compose_icon_layout || v.getId() == R.id.compose_icon) {
            // Request code 1 lets onActivityResult copy Cache.tempCommentList back into comments
            // if that list grew.
            Intent intent = new Intent((Context) activityRef.get(), ShareScreen.class);
            intent.putExtra("docId", documentId);
            intent.putExtra("data", UiUtility.getTextFromSpan(commentEditText.getText()));
            intent.putExtra("shareValue", 207);
            intent.putExtra("fromReader", true);
            intent.putExtra("projectId", (String) null);
            isActivityPerformed = true;
            startActivityForResult(intent, 1);
            commentEditText.setText("");
        }

        // The reaction action views carry a map tag that sendReaction reads. The count and icon
        // views carry a comment, or no tag for the document itself, which openReactionList reads.
        if (v.getId() == R.id.reaction_like_action) {
            sendReaction(v, "Like");
        } else if (v.getId() == R.id.reaction_superlike_action) {
            sendReaction(v, "SuperLike");
        } else if (v.getId() == R.id.reaction_haha_action) {
            sendReaction(v, "Haha");
        } else if (v.getId() == R.id.reaction_yay_action) {
            sendReaction(v, "Yay");
        } else if (v.getId() == R.id.reaction_wow_action) {
            sendReaction(v, "Wow");
        } else if (v.getId() == R.id.reaction_sad_action) {
            sendReaction(v, "Sad");
        } else if (v.getId() == R.id.reaction_count_total || v.getId() == R.id.reaction_like_img) {
            openReactionList(v, "Like");
        } else if (v.getId() == R.id.reaction_superlike_img) {
            openReactionList(v, "SuperLike");
        } else if (v.getId() == R.id.reaction_haha_img) {
            openReactionList(v, "Haha");
        } else if (v.getId() == R.id.reaction_yay_img) {
            openReactionList(v, "Yay");
        } else if (v.getId() == R.id.reaction_wow_img) {
            openReactionList(v, "Wow");
        } else if (v.getId() == R.id.reaction_sad_img) {
            openReactionList(v, "Sad");
        } else {
            super.onClick(v);
        }
    }


    /**
     * Reads the reaction flag before any list is rendered, because the adapter picks it up when it
     * is created. The views are built here only when PushService is running; otherwise
     * onServiceStartCompleted builds them.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        Log.d(TAG3, "onCreate() - start");
        super.onCreate(savedInstance);
        // Must come before setupViews, which reaches the activity through this reference.
        activityRef = new WeakReference(this);
        showReactions = PreferenceHtmlUtils.compareStoredString(PulsePreferencesUtility.INSTANCE, (Context) activityRef.get(), "mangoapps_current_version", "0.0", "12.92") > -1;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resId > 0) {
            height = getResources().getDimensionPixelSize(resId);
        }
        // Clears the comment that openReactionList shares with the reaction list screen.
        Cache.tempComment = null;
        if (PushService.isRunning) {
            setupViews();
        }
        Log.d(TAG3, "onCreate() - end");
    }

    /**
     * Callbacks that arrive after destruction get null from activityRef.get().
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG3, " onDestroy() - start() ");
        activityRef.clear();
        Log.d(TAG3, " onDestroy() - end() ");
    }

    /**
     * Back records the result through handleBack before the base class handles the key; search
     * only sets isActivityPerformed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.logMessage("onKeyDown() - start ", keyCode, TAG3);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            isActivityPerformed = true;
        }
        Log.d(TAG3, "onKeyDown() - end");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadMore() {
        // Pages are assumed to hold 20 comments. With 40 loaded, page is 3 and nextPage is 3. With
        // 45 loaded, page and nextPage are also 3. With none loaded, both are
        // 1.
        int page = comments.size() / 20 + 1;
        int nextPage = page;
        RequestUtility.getDocumentComments((ICacheModifiedListener) activityRef.get(), documentId, (Context) activityRef.get(), nextPage);
    }

    /**
     * Handler for the expandable list interface. It indexes Cache.tempCommentList by
     * groupPosition, so that list must be in group order, and it does nothing when the group has
     * no child at childPosition. A like is sent only for a reply not yet liked; the method always
     * returns false.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        if (groupPosition != -1 && ((Comment) Cache.tempCommentList.get(groupPosition)).childCommentList.size() > childPosition) {
            selectedComment = (Comment) Cache.tempCommentList.get(groupPosition);
            if (v.getId() == R.id.comment_like_txt) {
                if (selectedComment.childCommentList != null && selectedComment.childCommentList.size() > 0) {
                    Comment comment = (Comment) selectedComment.childCommentList.get(childPosition);
                    if (!comment.iLiked) {
                        likeComment(comment);
                    }
                }
            } else if (v.getId() == R.id.comment_edit_txt) {
                if (selectedComment.childCommentList != null && selectedComment.childCommentList.size() > 0) {
                    editComment(((Comment) selectedComment.childCommentList.get(childPosition)));
                }
            } else if (v.getId() == R.id.comment_delete_txt) {
                if (selectedComment.childCommentList != null && selectedComment.childCommentList.size() > 0) {
                    showDeleteReplyDialog(((Comment) selectedComment.childCommentList.get(childPosition)));
                }
            } else
                showCommentActions((Comment) ((Comment) Cache.tempCommentList.get(groupPosition)).childCommentList.get(childPosition), v);
        }
        return false;
    }

    /**
     * Handles taps on a reply row. Like opens the reaction popup when reactions are on, and
     * otherwise sends a like without checking iLiked. Delete uses showDeleteReplyDialog, and any
     * other click opens the reply action menu.
     */
    @Override
    public void onChildClick(Object item, int clickEvent, View v) {
        selectedComment = (Comment) item;
        if (clickEvent == R.id.comment_like_txt) {
            if (showReactions) {
                showReactionPopup(selectedComment, v);
            } else
                likeComment(selectedComment);
        } else if (clickEvent == R.id.comment_edit_txt) {
            editComment(selectedComment);
        } else if (clickEvent == R.id.comment_delete_txt) {
            showDeleteReplyDialog(selectedComment);
        } else
            showCommentActions(selectedComment, v);

    }

    /**
     * Handles taps on a top-level comment. Like, edit, delete and reply go straight to their
     * action; any other click builds an action menu from the comment's state.
     */
    @Override
    public void onParentClick(Object item, int clickEvent, View v) {
        Comment comment = (Comment) item;
        selectedComment = comment;
        if (clickEvent == R.id.comment_like_txt) {
            if (showReactions) {
                showReactionPopup(comment, v);
            } else if (!comment.iLiked)
                likeComment(comment);
        } else if (clickEvent == R.id.comment_edit_txt) {
            editComment(comment);
        } else if (clickEvent == R.id.comment_delete_txt) {
            showDeleteDialog(comment);
        } else if (clickEvent == R.id.comment_reply_txt) {
            // Opens ShareScreen with shareValue 207 and this comment's id. It uses startActivity
            // without a request code, so onActivityResult does not copy the shared list
            // afterwards.
            Intent intent = new Intent((Context) activityRef.get(), ShareScreen.class);
            intent.putExtra("docId", documentId);
            intent.putExtra("shareValue", 207);
            intent.putExtra("feedId", "");
            intent.putExtra("commentId", selectedComment.id);
            intent.putExtra("data", "");
            intent.putExtra("projectId", (String) null);
            isActivityPerformed = true;
            startActivity(intent);
        } else {
            Vector<String> actionList = new Vector<>();
            // Reset so that links from an earlier tap cannot appear; collectLinks assigns a new
            // list only when spans exist.
            links = null;
            try {
                selectedComment = comment;
                if (comment != null) {
                    selectedUserId = comment.fromUserId;
                    TextView message = v.findViewById(R.id.comment_txt);
                    // Links are read from the rendered TextView's URL spans, not from the
                    // comment's stored text.
                    collectLinks(message.getUrls());
                    if (comment.attachments != null && comment.attachments.size() > 0)
                        hasAttachments = true;
                    else
                        hasAttachments = false;
                }
                // For example, another user's comment, with reactions on, one link and no
                // attachments, yields only the view-link entry, which then runs directly.
                if (comment != null) {
                    if (!showReactions && !comment.iLiked)
                        actionList.add(getString(R.string.str_like));
                    // fromUserId is dereferenced here without a null check; an exception lands in
                    // the catch below, and no menu is shown.
                    if (!comment.isSystem && comment.fromUserId.equals(Engage.felixId))
                        actionList.add(getString(R.string.str_edit));
                    if (!showReactions && comment.likeCount != 0)
                        actionList.add(getString(R.string.str_view_like));
                    if (links != null && links.size() > 0)
                        actionList.add(getString(R.string.str_view_link));
                    // splitAttachments fills the two attachment lists, and their sizes decide
                    // whether the attachment and file-reference entries appear.
                    if (hasAttachments) {
                        splitAttachments(comment.attachments);
                        if (otherAttachments.size() != 0)
                            actionList.add(getString(R.string.str_view_attachments));
                        if (repoAttachments.size() != 0)
                            actionList.add(getString(R.string.str_view_file_references));
                    }
                    if (selectedUserId != null && selectedUserId.equals(Engage.felixId))
                        actionList.add(getString(R.string.str_delete_comment));

                    String[] actions = actionList.toArray(new String[actionList.size()]);

                    // Two or more entries open a dialog handled by
                    // DocumentParentCommentOptionsListener. A single entry runs at once only for
                    // view link, delete or view likes; a lone like or attachment entry opens
                    // nothing.
                    if (actions.length > 1) {
                        android.app.AlertDialog alert = new android.app.AlertDialog.Builder((Context) activityRef.get())
                                .setTitle(getString(R.string.str_actions))
                                .setItems(actions, new DocumentParentCommentOptionsListener(this, actions)).create();
                        alert.setCanceledOnTouchOutside(true);
                        alert.show();
                    } else if (actions.length == 1) {
                        if (getString(R.string.str_view_link).equals(actions[0])) {
                            openLinks();
                        } else if (getString(R.string.str_delete_comment).equals(actions[0])
                                || getString(R.string.str_delete_answer).equals(actions[0])) {
                            showDeleteDialog(comment);
                        } else if (getString(R.string.str_view_like).equals(actions[0])) {
                            showLikeList(comment);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG3, " onPause() - start() ");
        Log.d(TAG3, " onPause() - end() ");
    }

    /**
     * Offline, the spinner stops at once. Online, postRefreshed makes showCommentsList request
     * page 1 even when comments are already shown.
     */
    @Override
    public void onRefresh() {
        if (!Utility.isNetworkAvailable(getApplicationContext())) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            postRefreshed = true;
            showCommentsList();
        }

    }

    /**
     * swipeRefreshLayout is set only after setupViews has run, so resuming before the push service
     * finishes starting loads nothing.
     */
    @Override
    protected void onResume() {

        Log.d(TAG3, "onResume() - start() ");
        super.onResume();
        if (swipeRefreshLayout != null) {
            showCommentsList();
        }
        Log.d(TAG3, "onResume() - end() ");
    }

    /**
     * Request code 1 is the compose screen. comments is replaced only when the shared list has
     * grown: 5 shown and 6 cached copies all 6, while 6 shown and 5 cached changes nothing.
     * resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            int currentSize = comments.size();
            int cacheSize = Cache.tempCommentList.size();
            if (currentSize != cacheSize && cacheSize > currentSize) {
                comments.clear();
                comments.addAll(Cache.tempCommentList);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Completes the deferred setup once the service is up: views, first load and push
     * registration. The registration is repeated here because onStart may have found no service.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG3, "onServiceStartCompleted : BEGIN ");
        super.onServiceStartCompleted();
        setupViews();
        showCommentsList();
        PushService pushService = PushService.getPushService();
        if (null != pushService) {
            pushService.registerPushNotifier((IPushNotifier) activityRef.get());
        }
        Log.d(TAG3, "onServiceStartCompleted : END");
    }

    /**
     * Registering here and unregistering in onStop means pushes reach the activity only between
     * start and stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG3, "onStart() - start() ");
        PushService pushService = PushService.getPushService();
        if (null != pushService) {
            pushService.registerPushNotifier((IPushNotifier) activityRef.get());
        }
        Log.d(TAG3, "onStart() - end() ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG3, " onStop() - start() ");
        PushService pushService = PushService.getPushService();
        if (null != pushService) {
            pushService.unRegisterPushNotifier((IPushNotifier) activityRef.get());
        }
        Log.d(TAG3, " onStop() - end() ");
    }

    /**
     * A link span tapped in this app's text views starts ACTION_VIEW with the browser application
     * id set to this package. Such intents go to the in-app link handler first, and only unhandled
     * ones are passed to the system.
     */
    @Override
    public void startActivity(Intent intent) {
        boolean isHandled = false;
        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
            String browserAppId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            if (TextUtils.equals(getApplicationContext().getPackageName(), browserAppId)) {
                LinkifyWithMangoApps linkify = new LinkifyWithMangoApps((Context) activityRef.get(), intent);
                isHandled = linkify.handleLinkifyText();
            }
        }
        if (!isHandled) {
            super.startActivity(intent);
        }
    }

    /**
     * When the shared list is non-empty and either the type is 8 or its size differs from
     * comments, comments is refreshed from it and redrawn. Otherwise types 403, 123 and 219 are
     * forwarded as their own info types, and anything else redraws. For example, a type 123 change
     * with equal sizes refreshes only the selected comment's row.
     */
    @Override
    public void UIStale(int transactionType) {
        if ((comments != null && !Cache.tempCommentList.isEmpty() && (transactionType == 8 || comments.size() != Cache.tempCommentList.size()))) {
            comments.clear();
            comments.addAll(Cache.tempCommentList);
            Message msg = mHandler.obtainMessage(2, -129, -129);
            mHandler.sendMessage(msg);
        } else if (transactionType == 403) {
            Message msg = mHandler.obtainMessage(2, 403, 403);
            mHandler.sendMessage(msg);
        } else if (transactionType == 123) {
            Message msg = mHandler.obtainMessage(2, 123, 123);
            mHandler.sendMessage(msg);
        } else if (transactionType == 219) {
            Message msg = mHandler.obtainMessage(2, 219, 219);
            mHandler.sendMessage(msg);
        } else {
            Message msg = mHandler.obtainMessage(2, -129, -129);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs the base handler first and returns early if it handled the response. The progress
     * dialog tagged "1" is dismissed for every response, and results are then turned into handler
     * messages keyed by request type.
     */
    @Override
    public MResponse cacheModified(MTransaction tranx) {
        MResponse response = super.cacheModified(tranx);
        int type = tranx.requestType;
        ProgressDialogHandler.dismiss((FragmentActivity) activityRef.get(), "1");
        if (response.isHandled)
            return response;
        if (response.isError) {
            String errString = response.errorString;
            switch (type) {
                // A failed type 33 request removes the placeholder found under dummyComment from
                // both lists by its id. The error text, and whether a placeholder was found, go to
                // handleUI; a failed cast is caught and the error is still reported.
                case 33: {
                    boolean isObject = false;
                    MModel delComent = null;
                    try {
                        if ((((HashMap) tranx.extraInfo).containsKey("dummyComment"))) {
                            delComent = (Comment) ((HashMap) tranx.extraInfo).get("dummyComment");
                        }
                        if (delComent != null) {
                            comments.remove(delComent.id);
                            Cache.tempCommentList.remove(delComent.id);
                            isObject = true;
                        }
                    } catch (Throwable throwable) {
                         throwable.printStackTrace();
                    }
                    HashMap<String, Object> mapAddView = new HashMap<>();
                    mapAddView.clear();
                    mapAddView.put("errString", errString);
                    mapAddView.put("registerFlag", isObject);
                    Message msg2 = mHandler.obtainMessage(1, type, 4, mapAddView);
                    mHandler.sendMessage(msg2);
                    break;
                }
                // A failed like is undone on selectedComment by clearing iLiked and lowering
                // likeCount by one, so selectedComment must still be the liked comment.
                case 123: {
                    selectedComment.iLiked = false;
                    selectedComment.likeCount--;
                    HashMap<String, Object> mapAddView2 = new HashMap<>();
                    mapAddView2.clear();
                    mapAddView2.put("errString", errString);
                    mapAddView2.put("feed", null);
                    Message msg2 = mHandler.obtainMessage(1, type, 4, mapAddView2);
                    mHandler.sendMessage(msg2);
                    break;
                }
                // Other failures send the bare error string, which handleUI shows as a toast while
                // stopping both spinners.
                default: {
                    Message msg = mHandler.obtainMessage(1, type, 4, errString);
                    mHandler.sendMessage(msg);
                    break;
                }
            }
        } else {
            switch (type) {
                // A successful delete carries the comment id in extraInfo, and it is removed from
                // both lists before the redraw.
                case 9: {
                    String elmID = (String) tranx.extraInfo;
                    if (elmID != null) {
                        comments.remove(elmID);
                        Cache.tempCommentList.remove(elmID);
                    }
                    Message msg = mHandler.obtainMessage(1, type, 3);
                    mHandler.sendMessage(msg);
                    break;
                }
                // Comment page loaded. The page counts only when error_code is "200"; otherwise
                // the no-comments path runs.
                case 370: {
                    Log.d(TAG3, "gotResponse() - response :: " + tranx.mResponse.response);
                    if (tranx.mResponse.response.containsKey("error_code") && tranx.mResponse.response.get("error_code").equals("200")) {
                        // Counts this page's rows as flattened by generateParentChildItemList.
                        // Fewer than 20 rows is treated as a short page.
                        commentItemCount = ExpandableRecyclerAdapterHelper.generateParentChildItemList((ArrayList) ((HashMap) tranx.extraInfo).get("comments")).size();
                        Object totalObject = ((HashMap) tranx.extraInfo).get("totalCommentCount");
                        int totalCount = 0;
                        if (totalObject != null) {
                            totalCount = (Integer) totalObject;
                        }
                        Log.e(TAG3, "handleCommentsResponse: " + commentItemCount);
                        // At stored version 12.0 or above, a short page sets extraItemShown and
                        // sends info type -131 to drop the header or footer item. Below 12.0,
                        // extraItemShown is set at once, so later refreshCommentList calls do not
                        // add the item.
                        if (PreferenceHtmlUtils.compareStoredString(
                                PulsePreferencesUtility.INSTANCE, (Context) activityRef.get(), "mangoapps_current_version", "0.0", "12.0") >= 0) {
                            if (commentItemCount < 20) {
                                extraItemShown = true;
                                Message msg = mHandler.obtainMessage(2, -131, -131);
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            extraItemShown = true;
                        }

                        // comments is rebuilt from the shared list, not from the response map.
                        comments.clear();
                        comments.addAll(Cache.tempCommentList);

                        if (comments != null) {
                            Message msg2 = mHandler.obtainMessage(1, 3, 3);
                            mHandler.sendMessage(msg2);

                        } else {
                            sendNoCommentsMessage();
                        }
                    } else
                        sendNoCommentsMessage();
                    break;
                }
                // Mention search results are forwarded only while the filter's current constraint
                // still equals the searched string, so results for an older query are dropped.
                case 290: {
                    String searchStr = null;
                    searchStr = (String) ((HashMap) tranx.extraInfo).get("searchString");

                    if (commentEditText == null || commentEditText.getAdapter() == null ||
                            ((MentionPickerAdapter) commentEditText.getAdapter()).contactFilter == null)
                        break;

                    CharSequence current = ((MentionPickerAdapter) commentEditText.getAdapter()).contactFilter.currentConstraint;

                    if (current == null || !searchStr.equalsIgnoreCase(current.toString()))
                        break;
                    Message msg3 = mHandler.obtainMessage(1, type, 3);
                    mHandler.sendMessage(msg3);
                    break;
                }
                // A successful type 33 request only triggers a redraw through the success path.
                case 33: {
                    Message msg4 = mHandler.obtainMessage(1, 3, 3);
                    mHandler.sendMessage(msg4);
                    break;
                }
            }
        }

        return response;
    }

    /**
     * Applies the messages built above to the UI. what 1 is a request result, with the request
     * type in arg1 and arg2 set to 4 for an error or 3 for success. what 2 is a refresh
     * instruction, with its info type in arg1.
     */
    @Override
    public void handleUI(Message msg) {
        String error_message = null;
        switch (msg.what) {
            case 1:
                // Errors with a map come from type 33 or type 123 and only toast and redraw. An
                // error with a plain string also hides the progress and the pull-to-refresh
                // spinner.
                if (msg.arg2 == 4) {
                    if (msg.obj instanceof HashMap) {
                        switch (msg.arg1) {
                            case 33: // Comment
                                if (msg.arg2 == 4) {
                                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                                    error_message = (String) map.get("errString");
                                    boolean deleteFlag = (Boolean) map.get("registerFlag");

                                    if (error_message != null && error_message.trim().length() > 0) {
                                        MAToast.makeText((Context) activityRef.get(), error_message, Toast.LENGTH_SHORT);
                                    }
                                    if (commentAdapter != null)
                                        commentAdapter.notifyDataSetChanged();
                                }
                                break;

                            case 123: // Comment Like
                                if (msg.arg2 == 4) {
                                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                                    error_message = (String) map.get("errString");
                                    refreshCommentList(comments);
                                    if (error_message != null && error_message.trim().length() > 0) {
                                        MAToast.makeText((Context) activityRef.get(), error_message, Toast.LENGTH_SHORT);
                                    }
                                }

                                break;
                        }
                    } else {
                        View progress = findViewById(R.id.post_progress_large);
                        progress.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        error_message = (String) msg.obj;
                        if ((error_message != null) && (error_message.trim().length() > 0)) {
                            MAToast.makeText((Context) activityRef.get(), error_message, Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                }

                // Success always ends the pull-to-refresh spinner and clears postRefreshed, so the
                // next showCommentsList does not fetch again.
                if (msg.arg2 == 3) {
                    postRefreshed = false;

                    // An empty list after success shows the empty hint instead of calling
                    // showCommentsList, which would request page 1 again.
                    if (!comments.isEmpty()) {
                        showCommentsList();
                    } else {
                        showEmptyState();
                    }
                    swipeRefreshLayout.setRefreshing(false);

                    // A type 290 success also turns the mention filter off and fills the
                    // suggestions from the colleague and team search lists.
                    if (msg.arg1 == 290) {
                        if (mentionAdapter != null) {
                            MentionPickerAdapter.MyFilter filter = mentionAdapter.contactFilter;
                            if (filter != null) {
                                filter.isFilteringON = false;
                            }
                            //Convert the search list in display MentionModel list
                            Vector searchTeamList = new Vector<>(MATeamsCache.searchProjectsList);
                            mentionAdapter.setContactList(MentionMultiAutoCompleteTextView.getAllMentionModel(MAColleaguesCache.searchColleaguesList, searchTeamList, (Context) activityRef.get()));
                        }
                        break;
                    }
                    break;
                }
                break;
            // Info types 403 and -129 redraw, 4 shows the empty state, and 123 and 219 refresh
            // only the selected comment's row. -131 removes the header or footer item, but only
            // once extraItemShown is set.
            case 2:
                int infoType = 0;
                infoType = msg.arg1;
                if (infoType == 403) {
                    refreshCommentList(comments);
                } else if (infoType == 4) {
                    showEmptyState();
                } else if (infoType == -129) {
                    refreshCommentList(comments);
                } else if (infoType == 123 || infoType == 219) {
                    if (commentAdapter != null && selectedComment != null) {
                        commentAdapter.notifyItemByCommentID(selectedComment.id);
                    }
                } else if (infoType == -131) {
                    if (commentAdapter != null && extraItemShown) {
                        if (Engage.commentsOrder.equalsIgnoreCase("NTO"))
                            commentAdapter.setFooter(false);
                        else
                            commentAdapter.setHeader(false);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Sends the like, then refreshes that row by id. A failure comes back as type 123 and is
     * undone on selectedComment.
     */
    final void likeComment(Comment selectedComment) {
        RequestUtility.sendLikeCommentRequest(selectedComment, (ICacheModifiedListener) activityRef.get());
        if (commentAdapter != null)
            commentAdapter.notifyItemByCommentID(selectedComment.id);
    }

    /**
     * Opens ShareScreen in edit mode (shareValue 218) with the current text. parentID "-1" marks a
     * top-level comment, so parentCommentId is sent only for replies; parentID must not be null.
     */
    final void editComment(Comment selectedComment) {
        Intent intent = new Intent((Context) activityRef.get(), ShareScreen.class);
        intent.putExtra("docId", documentId);
        intent.putExtra("shareValue", 218);
        intent.putExtra("feedId", documentId);
        intent.putExtra("commentId", selectedComment.id);
        if (!selectedComment.parentID.equalsIgnoreCase("-1"))
            intent.putExtra("parentCommentId", selectedComment.parentID);
        intent.putExtra("data", selectedComment.message);
        intent.putExtra("fromReader", true);
        intent.putExtra("isComment", true);
        intent.putExtra("projectId", (String) null);
        isActivityPerformed = true;
        startActivity(intent);
    }


    /**
     * Opens the member reaction list in mode 0 with six counts in the order like, superlike, haha,
     * yay, wow, sad. Nothing happens when Cache.likeList is null; otherwise that list is emptied
     * first.
     */
    final void showLikeList(Comment item) {

        Vector likeList = Cache.likeList;
        if (likeList != null) {
            likeList.clear();
            Intent intent = new Intent((Context) activityRef.get(), ListMemberReactionListView.class);
            intent.putExtra("commentId", item.id);
            intent.putExtra("feedId", documentId);
            intent.putExtra("parentCommentId", item.parentID);
            intent.putExtra("from", 0);
            ArrayList<String> list = new ArrayList<>();

            list.add(String.valueOf(item.likeCount));
            list.add(String.valueOf(item.superlikeCount));
            list.add(String.valueOf(item.hahaCount));
            list.add(String.valueOf(item.yayCount));
            list.add(String.valueOf(item.wowCount));
            list.add(String.valueOf(item.sadCount));

            intent.putExtra("reactionCount", list);
            isActivityPerformed = true;
            ((DocumentCommentListView) activityRef.get()).startActivity(intent);
        }
    }

    /**
     * Action menu for a reply. Like and view-likes appear only when reactions are off, edit only
     * for the user's own non-system reply, delete for any reply by the user, and view link when
     * the text has links. Unlike the parent menu, a single entry still opens a dialog, and no
     * entries shows nothing.
     */
    private void showCommentActions(Comment item, View v) {

        Comment temp = null;
        Vector<String> actionList = new Vector<>();
        links = null;
        try {
            if (item != null) {
                TextView message = v.findViewById(R.id.comment_txt);
                URLSpan[] urlSpans = message.getUrls();
                collectLinks(urlSpans);
                temp = item;
            }
            if (temp != null) {
                if (!showReactions && !item.iLiked)
                    actionList.add(getString(R.string.str_like));
                if (!item.isSystem && item.fromUserId.equals(Engage.felixId))
                    actionList.add(getString(R.string.str_edit));
                if (!showReactions && item.likeCount != 0)
                    actionList.add(getString(R.string.str_view_like));
                if (links != null && links.size() > 0)
                    actionList.add(getString(R.string.str_view_link));
                if (item.fromUserId != null && item.fromUserId.equals(Engage.felixId))
                    actionList.add(getString(R.string.str_delete_reply));

                String[] actions = actionList.toArray(new String[actionList.size()]);

                if (actions.length == 0) {
                    return;
                }

                android.app.AlertDialog alert = new android.app.AlertDialog.Builder((Context) activityRef.get())
                        .setTitle(getString(R.string.str_actions))
                        .setItems(actions, new DocumentCommentOptionsListener(this, actions, item)).create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new popup on each call. If it is already showing it is closed; otherwise it opens
     * anchored to the tapped view.
     */
    private void showReactionPopup(Comment item, View v) {
        reactionPopup = UiUtility.showAddaReactionDialog(item, this, this);
        if (reactionPopup != null && reactionPopup.isShowing())
            reactionPopup.dismiss();
        else
            reactionPopup.showOnAnchor(v, 1, 3, true);
    }

    /**
     * Several links open a picker whose choice goes to openLink by index; a single link opens
     * directly.
     */
    final void openLinks() {
        if (links != null) {
            if (links.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder((Context) activityRef.get(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(R.string.select_str));
                builder.setItems((CharSequence[]) links.toArray(new CharSequence[links.size()]), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialoginterface, int which) {
                        openLink(which);
                    }
                });
                builder.create().show();
            } else {
                openLink(0);
            }
        }
    }

    /**
     * Opens the link at pos in LinkShare, and does nothing for a null or empty list.
     */
    private void openLink(int pos) {
        if (links != null && links.size() > 0) {
            Intent intent = new Intent((Context) activityRef.get(), LinkShare.class);
            intent.putExtra("link", (String) links.get(pos));
            isActivityPerformed = true;
            startActivity(intent);
        }
    }

    /**
     * URLs containing "http" are kept whole. For those containing "tel" or "mailto", the part
     * after the colon returned by substringAfter is kept, and all others are skipped. With no
     * spans, links keeps its previous value, which is why callers set it to null first.
     */
    private void collectLinks(URLSpan[] urlSpans) {
        if (urlSpans.length > 0) {
            links = new ArrayList();
            for (URLSpan span : urlSpans) {
                String url = span.getURL();
                if (url.contains("http"))
                    links.add(url);
                else if (url.contains("tel") || url.contains("mailto")) {
                    String link = SubstringUtils.substringAfter(url, ":", 1);
                    links.add(link);
                }
            }
        }
    }

    /**
     * An empty list sends info type 4 for the empty state; otherwise a message with what -1 and
     * the no-comments string is posted.
     */
    private void sendNoCommentsMessage() {
        if (comments.size() == 0) {
            Message msg1 = mHandler.obtainMessage(2, 4, 4);
            mHandler.sendMessage(msg1);
        } else {
            Message msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.no_comments_avialable));
            mHandler.sendMessage(msg);
        }

    }


    /**
     * Confirmation for a top-level comment. Both buttons are tagged with the comment and report to
     * onClick through the activity listener.
     */
    final void showDeleteDialog(Comment item) {
        confirmDialog = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(), getString(R.string.str_delete), getString(R.string.delete_alert_are_you_sure_you) + (" ") + getString(R.string.comment) + ("?"));
        confirmDialog.setTitle(R.string.str_delete);
        confirmDialog.findViewById(R.id.signout_yes_btn_id).setTag(item);
        confirmDialog.findViewById(R.id.signout_no_btn_id).setTag(item);
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    /**
     * showDeleteReplyDialog
     * @param item - Comment
     */
    final void showDeleteReplyDialog(Comment item) {
        // The question ends with the reply wording when parentID is not "-1", with the answer
        // wording for a top-level comment of commentType 1, and has no ending otherwise.
        String message = getString(R.string.delete_alert_are_you_sure_you);
        if (!item.parentID.equals("-1")) {
            message = message + (" ") + getString(R.string.reply).toLowerCase() + ("?");
        } else if (item.commentType == 1) {
            message = message + (" ") + getString(R.string.str_one_answer).toLowerCase() + ("?");
        }
        confirmDialog = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(), getString(R.string.str_delete), message);
        confirmDialog.setTitle(R.string.str_delete);
        confirmDialog.findViewById(R.id.signout_yes_btn_id).setTag(item);
        confirmDialog.findViewById(R.id.signout_no_btn_id).setTag(item);
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    /**
     * Returns the number of comments shown, placeholders included, as comment_count with
     * RESULT_OK. It then empties the shared list so the next comment screen starts from nothing.
     */
    private void handleBack() {
        isActivityPerformed = true;
        Intent intent = new Intent();
        int size = 0;
        if (comments != null)
            size = comments.size();
        intent.putExtra("comment_count", size);
        setResult(RESULT_OK, intent);
        Cache.tempCommentList.clear();
    }

    /**
     * Takes the activity as a parameter so the listener classes can call it. Does nothing once the
     * weak reference is cleared.
     */
    static void showKeyboard(DocumentCommentListView cmpActivity) {
        if (cmpActivity.activityRef != null && cmpActivity.activityRef.get() != null) {
            InputMethodManager imm = (InputMethodManager) cmpActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(cmpActivity.commentEditText, InputMethodManager.SHOW_IMPLICIT);
                cmpActivity.commentEditText.setCursorVisible(true);
            }
        }
    }

    /**
     * Attachments with a repositoryType count as file references and the others as plain
     * attachments. For example, three files of which one has a repository type give counts of 1
     * and 2.
     */
    private void splitAttachments(ArrayList files) {
        repoAttachments.clear();
        otherAttachments.clear();
        for (int i = 0; i < files.size(); i++) {
            if (((Attachment) files.get(i)).repositoryType != null)
                repoAttachments.add((Attachment) files.get(i));
            else
                otherAttachments.add((Attachment) files.get(i));
        }
        Log.d("FD ", " AttachMents with Repo :: " + repoAttachments.size() + " without Repo : " + otherAttachments.size());
    }


    /**
     * With a comment in the tag, opens that comment's reaction list with its six counts and stores
     * it in Cache.tempComment. With no tag, opens the document's reaction list without counts.
     * Both clear the shared like lists first and use request code 4 and mode 1.
     */
    private void openReactionList(View view, String selectedReactionMode) {

        if (view.getTag() != null) {
            Comment item = (Comment) view.getTag();
            Cache.tempComment = item;
            String feedOrCommentID = item.id;
            Cache.likeList.clear();
            Cache.allLikeList.clear();
            Intent intent = new Intent((Context) activityRef.get(), ListMemberReactionListView.class);
            intent.putExtra("feedId", documentId);
            intent.putExtra("commentId", feedOrCommentID);
            intent.putExtra("type", selectedReactionMode);
            intent.putExtra("from", 1);

            ArrayList<String> list = new ArrayList<>();

            list.add(String.valueOf(item.likeCount));
            list.add(String.valueOf(item.superlikeCount));
            list.add(String.valueOf(item.hahaCount));
            list.add(String.valueOf(item.yayCount));
            list.add(String.valueOf(item.wowCount));
            list.add(String.valueOf(item.sadCount));

            intent.putExtra("reactionCount", list);
            intent.putExtra("inital_reaction_type", selectedReactionMode);
            isActivityPerformed = true;
            startActivityForResult(intent, 4);
        } else {
            String feedOrCommentID = documentId;
            Cache.likeList.clear();
            Cache.allLikeList.clear();
            Intent intent = new Intent((Context) activityRef.get(), ListMemberReactionListView.class);
            intent.putExtra("feedId", feedOrCommentID);
            intent.putExtra("type", selectedReactionMode);
            intent.putExtra("from", 1);
            intent.putExtra("inital_reaction_type", selectedReactionMode);
            isActivityPerformed = true;
            startActivityForResult(intent, 4);
        }
    }

    /**
     * The tag is a map holding feed, type and comment. Type "do" adds the reaction and "undo"
     * removes it, on the feed when one is present and otherwise on the comment. Any other type
     * sends nothing but still dismisses the popup and redraws.
     */
    private void sendReaction(View view, String selectedReactionMode) {
        HashMap map = (HashMap) view.getTag();
        Feed feedObject = (Feed) map.get("feed");
        String reactionAction = (String) map.get("type");
        Comment commentObject = (Comment) map.get("comment");
        reactionPopup.dismiss();
        if (reactionAction.equalsIgnoreCase("do")) {
            if (feedObject != null) {
                RequestUtility.sendLikeFeedRequest(feedObject, (ICacheModifiedListener) activityRef.get(), selectedReactionMode);
            } else
                RequestUtility.sendReactionCommentRequest(commentObject, (ICacheModifiedListener) activityRef.get(), selectedReactionMode);

        } else if (reactionAction.equalsIgnoreCase("undo")) {
            if (feedObject != null) {
                RequestUtility.sendUndoLikeFeedRequest(feedObject, (ICacheModifiedListener) activityRef.get(), selectedReactionMode);
            } else
                RequestUtility.sendUndoReactionCommentRequest(commentObject, (ICacheModifiedListener) activityRef.get(), selectedReactionMode);
        }
        if (commentAdapter != null)
            commentAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home does the same as toolbar back: set the result, clear the shared list, finish.
        if (itemId == android.R.id.home) {
            handleBack();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }


    /**
     * Maps popup labels to request names, such as "Super\nLike" to SuperLike and "HaHa" to Haha,
     * and unknown labels send nothing. The emoticon's action map is wrapped in a throwaway View
     * tag so that sendReaction can be reused.
     */
    @Override
    public void onSelectReaction(String reactionType, ReactionView.Emoticon emoticon) {
        View tempview = new View((Context) activityRef.get());
        switch (reactionType) {
            case "Like":
                tempview.setTag(emoticon.getActionMap());
                sendReaction(tempview, "Like");
                break;
            case "Super\nLike":
                tempview.setTag(emoticon.getActionMap());
                sendReaction(tempview, "SuperLike");
                break;
            case "HaHa":
                tempview.setTag(emoticon.getActionMap());
                sendReaction(tempview, "Haha");
                break;
            case "Yay":
                tempview.setTag(emoticon.getActionMap());
                sendReaction(tempview, "Yay");
                break;
            case "Wow":
                tempview.setTag(emoticon.getActionMap());
                sendReaction(tempview, "Wow");
                break;
            case "Sad":
                tempview.setTag(emoticon.getActionMap());
                sendReaction(tempview, "Sad");
                break;
        }
        // sendReaction has already dismissed the popup for known labels; this dismissal covers
        // unknown labels.
        reactionPopup.dismiss();

    }

}
