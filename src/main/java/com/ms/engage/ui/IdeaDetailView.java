/*
 * Displays one idea. onCreate reads the "title" and "id" extras and looks the idea up in
 * Cache.masterIdeaList. On a hit it builds the screen at once through setupWebView; on a miss it
 * shows a spinner and requests the idea's details. Replies arrive through cacheModified and
 * UIStale, which post Messages to mHandler (cacheModified may also finish the activity). handleUI
 * then re-reads the cache, builds the web view, or repaints the vote, comment and attachment
 * views. The activity is its own click, refresh and cache listener, reached through activityRef.
 * Votes, comment counts returned from child screens and the more-options popup change the local
 * idea and repaint through updateVoteViews, updateCommentCount and refreshToolbar.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.Idea;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MultiSwipeRefreshLayout;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Detail view of an Idea. Loads the idea's mobile URL in a WebView, shows voting
 * icons, comment count, attachments, and a bottom action bar with upvote/downvote
 * buttons.
 */
public class IdeaDetailView extends EngageBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Weak reference to this activity, created first thing in onCreate. Most listeners, contexts
     * and the cache callback target are cast from it, so it must be set before any other method
     * runs.
     */
    WeakReference activityRef;
    /**
     * Starts empty so that setupWebView falls back to idea.title when the launching intent gave no
     * "title" extra.
     */
    private String ideaTitle = "";
    /**
     * Key into Cache.masterIdeaList and the id sent in detail and vote requests. If the intent
     * does not supply it, onCreate finishes the activity.
     */
    private String ideaId;
    /**
     * Assigned only in showAttachments. onClick checks it for null before scrolling, because
     * scrollToAttachments dereferences it.
     */
    LinearLayout attachmentsLayout;
    /**
     * Current idea model taken from Cache.masterIdeaList. It is null until found in the cache or
     * loaded, and sendVote and onActivityResult change it in place.
     */
    Idea idea;
    /**
     * Null until setupWebView runs, which is why onPause and onResume check it.
     */
    private WebView webView;
    NestedScrollView scrollView;
    /**
     * Hidden while a full-screen custom web view is shown. handleUI stops its refresh spinner on
     * every reply of kind 1.
     */
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept as a field so MoreOptionsItemClickListener can dismiss the popup that onClick opened.
     */
    private PopupWindow moreOptionsPopup;
    private MAToolBar toolbar;

    /**
     * Builds the idea content and requires idea to be non-null. The order is: title, JavaScript,
     * session cookies, URL load, then the vote, comment and toolbar views.
     */
    private void setupWebView() {
        // A title from the intent wins; the model title is used only when the intent title is
        // empty.
        if (ideaTitle.isEmpty()) {
            ideaTitle = idea.title;
        }
        ((TextView) findViewById(R.id.idea_title)).setText(ideaTitle);

        webView = findViewById(R.id.idea_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        CookieSyncManager.createInstance(this).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cooke = Utility.getCookie();
        if (cooke != null) {
            String url = idea.mobileUrl;

            if (url != null) {
                cookieManager.setCookie(url, cooke);
                cookieManager.setCookie(
                        "https://" + Engage.domain + "." + Engage.url + "/",
                        cooke);
                cookieManager.setCookie(Engage.url, cooke + "; Domain=" + Engage.url);
                // Before API 21 the cookie store is persisted through CookieSyncManager.sync; from
                // API 21 on, CookieManager.flush does it. Either way this happens before loadUrl
                // runs below.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    CookieManager.getInstance().flush();
                }
            }
        }
        // Applies from API 21, where setAcceptThirdPartyCookies is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Remote WebView debugging is turned on only for debuggable builds on API 19 and above.
        if (Utility.isAppDebuggable((Context) activityRef.get())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The web view client receives this activity, and CustomViewChromeClient handles
        // full-screen content.
        webView.setWebViewClient(new IdeaWebViewClient(this));
        webView.setWebChromeClient(new CustomViewChromeClient());
        webView.loadUrl(idea.mobileUrl);
        // updateVoteViews must run before updateCommentCount. The dot separator logic there reads
        // attachment_count's visibility, which updateVoteViews sets.
        updateVoteViews();
        updateCommentCount();
        refreshToolbar();
    }

    /**
     * Shows the web content's custom views in the overlay container, hiding the
     * swipe layout and toolbar meanwhile.
     */
    class CustomViewChromeClient extends WebChromeClient {

        @Override
        public void onHideCustomView() {
            // Undoes onShowCustomView: the container is hidden and the swipe layout restored
            // before super, and the toolbar returns afterwards.
            findViewById(R.id.layout_custom_view_container).setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            super.onHideCustomView();
            toolbar.show();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Shows the container and hides the swipe layout so the page's view takes the whole
            // content area. The toolbar is hidden after the super call.
            findViewById(R.id.layout_custom_view_container).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.layout_custom_view_container))
                    .addView(view);
            super.onShowCustomView(view, callback);
            toolbar.hide();
        }
    }

    /**
     * Records an upvote or downvote via the API, then optimistically updates
     * the local model and refreshes the vote icons.
     */
    private void sendVote(boolean upVoted) {
        // With no network nothing happens: no request, no local change and no message. A null
        // ideaId is sent as an empty string.
        if (Utility.isNetworkAvailable((Context) activityRef.get())) {
            RequestUtility.sendIdeaLikeRequest(ideaId == null ? "" : ideaId,
                    (ICacheModifiedListener) activityRef.get(), upVoted);
            // The count and flag change right after the request is sent, without waiting for a
            // reply. Once a flag is true, updateVoteViews hides both vote icons, so no second vote
            // can be cast from this screen.
            if (upVoted) {
                idea.upvoteCount++;
                idea.iUpvoted = true;
            } else {
                idea.downVoteCount++;
                idea.iDownVoted = true;
            }
            updateVoteViews();
            refreshToolbar();
        }
    }

    /**
     * Built-in helper to make attachments layout for ideas
     *
     * @param attachmentArray an {@link ArrayList} contain required data to build ui
     */
    @SuppressWarnings("ConstantConditions")
    final void showAttachments(ArrayList attachmentArray) {
        // A null list leaves the layout untouched, and an empty list hides it.
        if (attachmentArray != null) {
            attachmentsLayout = findViewById(R.id.attachments_layout);
            if (attachmentArray.size() <= 0) {
                attachmentsLayout.setVisibility(View.GONE);
            } else {
                attachmentsLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.attachments_arrow)
                        .setVisibility(View.GONE);
                // The shared static Cache.tempProjectID is set to this idea before the rows are
                // built by Utility.filterReaderAttachments, which receives mHandler and the idea
                // id.
                Cache.tempProjectID = ideaId;
                Utility.filterReaderAttachments(attachmentsLayout,
                        attachmentArray, (Activity) activityRef.get(),
                        mHandler, this.ideaId, null);

            }
        }
    }

    private void refreshToolbar() {
        // Clears action views first so repeated calls do not stack buttons.
        toolbar.removeAllActionViews();
        toolbar.setActivityName("", (AppCompatActivity) activityRef.get(), true);
        // The ellipsis button is added only once an idea is loaded, and its clicks go to this
        // activity's onClick.
        if (idea != null) {
            toolbar.setTextAwesomeButtonAction(R.drawable.more_action,
                    R.string.far_fa_ellipsis_v,
                    (View.OnClickListener) activityRef.get());
        }
    }

    /**
     * Sets the like/vote-count label text and colour depending on the count.
     */
    private void setVoteCountText(TextView textView, int count, boolean upVote) {
        // For example, an upvote count of 3 shows the ppl_who_u_vote text plus " 3" in the
        // hyperlink colour. A count of 0 uses the post_by_and_time colour. The label is always
        // made visible.
        textView.setText(upVote ? getString(R.string.ppl_who_u_vote) + " " + count
                : getString(R.string.ppl_who_d_vote) + " " + count);
        textView.setVisibility(View.VISIBLE);
        if (count > 0) {
            textView.setTextColor(ContextCompat.getColor((Context) activityRef.get(), R.color.mt_hyperlink_color));
        } else {
            textView.setTextColor(ContextCompat.getColor((Context) activityRef.get(), R.color.post_by_and_time));
        }
    }

    /**
     * Toggles the loading spinner vs web view visibility.
     */
    final void showLoading(boolean show) {
        // bottom_opt is toggled with the web view, so the action bar cannot be used while loading.
        if (show) {
            findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
            findViewById(R.id.idea_web_view).setVisibility(View.GONE);
            findViewById(R.id.bottom_opt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.progress_loading).setVisibility(View.GONE);
            findViewById(R.id.idea_web_view).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_opt).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-registers the click handler on every call; a count of zero hides the label.
     */
    private void updateCommentCount() {
        TextView comment_count = findViewById(R.id.comment_count);
        PressEffectHelper.attach(comment_count);
        comment_count.setOnClickListener((View.OnClickListener) activityRef.get());
        if (idea.commentCount == 0) {
            comment_count.setVisibility(View.GONE);
        } else {
            // For example, 1 gives "1 " plus the one_comment_str text, while 5 gives the same text
            // with "s" appended.
            comment_count.setText(idea.commentCount + " " + getString(R.string.one_comment_str)+ (idea.commentCount == 1 ? "" : "s"));
            comment_count.setVisibility(View.VISIBLE);
        }
        // The dot separator shows only when both the comment and attachment labels are visible.
        if (comment_count.getVisibility() == View.VISIBLE && findViewById(R.id.attachment_count).getVisibility() == View.VISIBLE) {
            findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.dot_txt).setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between two vote layouts: already voted or voting closed, versus votable. Counts and
     * attachments are refreshed in both.
     */
    private void updateVoteViews() {
        final TextView upvote_count = findViewById(R.id.upvote_count);
        final TextView downvote_count = findViewById(R.id.downvote_count);
        final TextView voteing_close = findViewById(R.id.voteing_close);
        final TextView attachment_count = findViewById(R.id.attachment_count);
        final ImageView upvote_icon = findViewById(R.id.upvote_icon);
        final ImageView downvote_icon = findViewById(R.id.downvote_icon);
        final ImageView idea_info = findViewById(R.id.idea_info);
        // The voting-closed label starts hidden and is shown again below only when voting is
        // closed.
        voteing_close.setVisibility(View.GONE);
        PressEffectHelper.attach(idea_info);
        idea_info.setOnClickListener((View.OnClickListener) activityRef.get());
        if (idea != null) {
            // Taken when the user has voted, when Utility.checkIdeaStatus accepts the status, or
            // when the parent campaign is closed. The status row gets the "your vote" text plus
            // the drawable of the vote cast.
            if (idea.iUpvoted || idea.iDownVoted
                    || Utility.checkIdeaStatus(idea.status)
                    || idea.isParentCampaignClose) {
                ((TextView) findViewById(R.id.idea_vote_status))
                        .setText(KUtility.INSTANCE.fromHtml("<b>"
                                + getString(R.string.idea_your_vote_str)
                                + "</b>:"));
                if (idea.iUpvoted) {
                    ((TextView) findViewById(R.id.idea_vote_status))
                            .setCompoundDrawablesWithIntrinsicBounds(null,
                                    null,
                                    ContextCompat.getDrawable((Context) activityRef.get(),
                                            R.drawable.upvote_circle), null);
                } else if (idea.iDownVoted) {
                    ((TextView) findViewById(R.id.idea_vote_status))
                            .setCompoundDrawablesWithIntrinsicBounds(null,
                                    null,
                                    ContextCompat.getDrawable((Context) activityRef.get(),
                                            R.drawable.downvote_circle),
                                    null);
                } else if (!Utility.checkIdeaStatus(idea.status) && !idea.isParentCampaignClose) {
                    findViewById(R.id.idea_vote_status).setVisibility(
                            View.GONE);
                }
                // In this branch both vote icons are hidden, so sendVote cannot be reached from
                // them.
                upvote_icon.setVisibility(View.GONE);
                downvote_icon.setVisibility(View.GONE);
                // When voting is closed, the closed label shows. The status row stays visible only
                // if the user voted; for example, a closed campaign with no vote shows the label
                // but hides the row.
                if ((Utility.checkIdeaStatus(idea.status) || idea.isParentCampaignClose)) {
                    voteing_close.setVisibility(View.VISIBLE);
                    if (idea.iUpvoted || idea.iDownVoted) {
                        findViewById(R.id.idea_vote_status).setVisibility(
                                View.VISIBLE);
                    } else {
                        findViewById(R.id.idea_vote_status).setVisibility(
                                View.GONE);
                    }
                }
            } else {
                // Votable state: the icons route clicks to onClick, and from there to sendVote.
                // The status row's drawable is cleared.
                upvote_icon.setOnClickListener((View.OnClickListener) activityRef.get());
                downvote_icon.setOnClickListener((View.OnClickListener) activityRef.get());
                upvote_icon.setImageDrawable(ContextCompat.getDrawable((Context) activityRef.get(), R.drawable.upvote_circle));
                downvote_icon.setImageDrawable(ContextCompat.getDrawable((Context) activityRef.get(), R.drawable.downvote_circle));
                upvote_icon.setVisibility(View.VISIBLE);
                downvote_icon.setVisibility(View.VISIBLE);
                PressEffectHelper.attach(upvote_icon);
                PressEffectHelper.attach(downvote_icon);
                voteing_close.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.idea_vote_status)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Counts are repainted in both states, so a local vote shows its new total at once.
            setVoteCountText(upvote_count, idea.upvoteCount, true);
            setVoteCountText(downvote_count, idea.downVoteCount, false);
            findViewById(R.id.idea_counts).setOnClickListener((View.OnClickListener) activityRef.get());
            // For example, 2 attachments give "2 " plus the str_attachment text plus "s". Tapping
            // the label scrolls to the attachments layout.
            if (idea.attachments.size() == 0) {
                attachment_count.setVisibility(View.GONE);
            } else {
                attachment_count.setText(idea.attachments.size() + " " + getString(R.string.str_attachment) + (idea.attachments.size() == 1 ? "" : "s"));
                attachment_count.setVisibility(View.VISIBLE);
                attachment_count.setOnClickListener((View.OnClickListener) activityRef.get());
            }
        } else {
            // With no idea, only the two count labels are hidden.
            upvote_count.setVisibility(View.GONE);
            downvote_count.setVisibility(View.GONE);
        }
    }

    /**
     * Centres the attachments layout in the scroll view. With top 800, bottom 1000 and viewport
     * height 600, the target is (1800 - 600) / 2 = 600, so the layout's midpoint 900 lands at the
     * viewport's centre, 600 + 300. It needs attachmentsLayout and scrollView to be non-null.
     */
    public static void scrollToAttachments(IdeaDetailView ideaDetailView) {
        int t = ideaDetailView.attachmentsLayout.getTop();
        int b = ideaDetailView.attachmentsLayout.getBottom();
        int h = ideaDetailView.scrollView.getHeight();
        ideaDetailView.scrollView.smoothScrollTo(0, (t + b - h) / 2);
    }

    @Override
    public void UIStale(int requestType) {
        Message message;
        // Request type 8 is passed on as message 2 with arg1 -129, which repaints the vote and
        // comment views. Type 403 passes arg1 403, which shows attachments. Any other type is
        // ignored.
        if (requestType == 8) {
            message = mHandler.obtainMessage(2, -129, -129);
            mHandler.sendMessage(message);
        } else if (requestType == 403) {
            message = mHandler.obtainMessage(2, 403, 403);
            mHandler.sendMessage(message);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction trans) {
        Message msg;
        HashMap response = trans.mResponse.response;
        // The response map is read from the transaction before the base class handles it. The base
        // result decides whether anything further is done here.
        MResponse r = super.cacheModified(trans);
        int requestType = trans.requestType;
        msg = mHandler.obtainMessage(2, -149, -149);
        mHandler.sendMessage(msg);

        // Only results the base class left unhandled are acted on. An error posts its text for a
        // toast and finishes the activity. A successful request type 362 posts the raw response as
        // the message object.
        if (!r.isHandled) {
            if (r.isError) {
                String message = r.errorString;
                msg = mHandler.obtainMessage(1, 4, 4, message);
                mHandler.sendMessage(msg);
                isActivityPerformed = true;
                finish();
            } else if (requestType == 362) {
                msg = mHandler.obtainMessage(1, 3, requestType, response);
                mHandler.sendMessage(msg);
            }
        }
        return r;
    }

    @Override
    public void handleUI(Message message) {
        switch (message.what) {
            case 1:
                // The swipe spinner is stopped first for every message of kind 1.
                swipeRefreshLayout.setRefreshing(false);
                // Error path: a non-blank message is toasted, then the vote views and toolbar are
                // repainted.
                if (message.arg1 == 4) {
                    String message2 = (String) message.obj;
                    if (message2 != null && message2.trim().length() > 0) {
                        MAToast.makeText((Context) activityRef.get(),
                                message2, Toast.LENGTH_SHORT);
                    }
                    updateVoteViews();
                    refreshToolbar();
                } else if (message.obj != null) {
                    idea = Cache.masterIdeaList.get(ideaId);
                    if (idea != null) {
                        setupWebView();
                        showLoading(false);
                    } else
                        MAToast.makeText(this, R.string.str_idea_not_found,
                                Toast.LENGTH_SHORT);
                }
                break;
            case 2:
                // Both refreshes require an idea, and attachments are drawn only when the list is
                // non-empty.
                if (message.arg1 == -129) {
                    if (idea != null) {
                        updateVoteViews();
                        updateCommentCount();
                    }
                } else if (message.arg1 == 403) {
                    if (idea != null && idea.attachments != null
                            && idea.attachments.size() > 0) {
                        showAttachments(idea.attachments);
                    }
                }
                break;
        }
    }

    /**
     * Handles rows of the popup built in onClick by comparing each row's Integer tag with the
     * string ids passed to showMoreOptionsAsPopup.
     */
    private class MoreOptionsItemClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
            if (adapterView.getId() == R.id.more_option_list) {
                int tag = (Integer) view.getTag();
                if (tag == R.string.str_get_link) {
                    moreOptionsPopup.dismiss();
                    if (idea != null) {
                        Utility.copytext(
                                "https://" + Engage.domain + "." + Engage.url
                                        + "/mlink/idea/"
                                        + Base64.encodeToString(
                                        idea.id.getBytes(),
                                        Base64.DEFAULT),
                                (Context) activityRef.get());
                        MAToast.makeText((Context) activityRef.get(),
                                getString(R.string.copy_to_clipboard),
                                Toast.LENGTH_SHORT);
                    }

                } else if (tag == R.string.write_comment) {
                    // Opens ShareScreen with shareValue 207 for this idea under request code 2002.
                    // That is the same code used for the comment list, so onActivityResult treats
                    // both alike.
                    moreOptionsPopup.dismiss();
                    Intent intent = new Intent((Context) activityRef.get(),
                            ShareScreen.class);
                    intent.putExtra("shareValue", 207);
                    intent.putExtra("feedId", idea.id != null ? idea.id : "");
                    intent.putExtra("fromReader", true);
                    isActivityPerformed = true;
                    startActivityForResult(intent,
                            2002);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        // Only an OK result for code 2002 is handled. For example, a returned comment_count of 4
        // shows the plural label, and a missing extra gives 0, which hides the label.
        if (requestcode == 2002
                && resultcode == RESULT_OK) {
            idea.commentCount = data.getIntExtra("comment_count", 0);
            updateCommentCount();
        }
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.image_action_btn) {
            // The popup is anchored at the top end of the screen. x is arrow_padding, and y is
            // half the header height plus arrow_padding; for example, 56px and 8px give y = 28 + 8
            // = 36.
            moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(new int[]{
                    R.string.str_get_link, R.string.write_comment},
                    (Context) activityRef.get(),
                    new MoreOptionsItemClickListener(),
                    getString(R.string.str_mark_all_as_read));
            moreOptionsPopup.showAtLocation((View) findViewById(viewID),
                    Gravity.TOP | Gravity.END,
                    (int) getResources().getDimension(
                            R.dimen.arrow_padding),
                    (int) ((getResources()
                            .getDimension(R.dimen.headerbar_height)) / 2)
                            + (int) getResources().getDimension(
                            R.dimen.arrow_padding));
        } else if (viewID == R.id.idea_counts) {
            if (idea != null) {
                // The shared Cache.allLikeList is cleared before the voters screen opens, so that
                // screen starts from an empty list.
                Cache.allLikeList.clear();
                Intent intent = new Intent((Context) activityRef.get(),
                        LikeMembersListView.class);
                intent.putExtra("feedId", idea.id);
                intent.putExtra("isPost", true);
                intent.putExtra("isIdea", true);
                intent.putExtra("type", "yes_vote");
                isActivityPerformed = true;
                startActivity(intent);
            }
        } else if (viewID == R.id.upvote_icon) {
            sendVote(true);
        } else if (viewID == R.id.downvote_icon) {
            sendVote(false);
        } else if (viewID == R.id.comment_count) {
            // The comment list is opened for result with code 2002, so the count updates on
            // return.
            Intent k = new Intent((Context) activityRef.get(),
                    PostCommentListView.class);
            k.putExtra("feedId", idea.id);
            k.putExtra("creatorImageURL", idea.creatorImgUrl);
            k.putExtra("creatorName", idea.creatorName);
            k.putExtra("title", idea.creatorName);
            k.putExtra("canComment", true);
            k.putExtra("commentCount", idea.commentCount);
            isActivityPerformed = true;
            startActivityForResult(k, 2002);
        } else if (viewID == R.id.idea_info) {
            final ImageView view = findViewById(R.id.idea_info);
            final Dialog dialog = new Dialog(IdeaDetailView.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.post_info);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setCanceledOnTouchOutside(true);
            // Each dialog field is set only when its value is present. The campaign row is hidden
            // when there is no campaign name.
            if (idea != null) {
                if (idea.creatorName != null && !idea.creatorName.isEmpty()) {
                    String string = getString(R.string.submmtted_by)
                            + " <b>" + idea.creatorName + " </b>";
                    ((TextView) dialog.findViewById(R.id.last_updated))
                            .setText(KUtility.INSTANCE.fromHtml(string));
                }
                if (idea.getTimeOfLastActivity() != 0) {
                    String string = TimeUtility
                            .formatTime(idea.getTimeOfLastActivity());
                    ((TextView) dialog.findViewById(R.id.updated_by)).setText(string);
                }
                if (idea.teamName != null && !idea.teamName.isEmpty()) {
                    dialog.findViewById(R.id.conversation_name_view).setVisibility(
                            View.VISIBLE);
                    String string = getString(R.string.str_In)
                            + " <b>" + idea.teamName + " </b>";
                    ((TextView) dialog.findViewById(R.id.conversation_name_view))
                            .setText(KUtility.INSTANCE.fromHtml(string));
                }
                if (idea.status != null && !idea.status.isEmpty()) {
                    String string = getString(R.string.str_status) + " <b>" + idea.status
                            + "</b>";
                    dialog.findViewById(R.id.status).setVisibility(View.VISIBLE);
                    ((TextView) dialog.findViewById(R.id.status))
                            .setText(KUtility.INSTANCE.fromHtml(string));
                }
                if (idea.parentCampaignName != null && !idea.parentCampaignName.isEmpty()) {
                    String string = getString(R.string.str_campaign) + " "
                            + "<b>" + idea.parentCampaignName + "</b>";
                    ((TextView) dialog.findViewById(R.id.start_date))
                            .setText(KUtility.INSTANCE.fromHtml(string));
                    dialog.findViewById(R.id.start_date).setVisibility(
                            View.VISIBLE);
                } else {
                    dialog.findViewById(R.id.start_date).setVisibility(
                            View.GONE);
                }
            }
            // The dialog sits at the bottom end, 20px from the side, with y equal to the info
            // icon's height minus 20. With bottom navigation, the bar's height is added; for
            // example, an icon of 48 and a bar of 56 give 28 + 56 = 84.
            final WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.BOTTOM | Gravity.END;
            wmlp.x = 20;
            wmlp.y = view.getHeight() - 20;
            if (isBottomNavigationOn) {
                if (findViewById(R.id.bottomNavigation) != null) {
                    final int bottomNavigationHeight = findViewById(R.id.bottomNavigation).getHeight();
                    wmlp.y = (view.getHeight() - 20) + (bottomNavigationHeight);
                }
            }

            dialog.setOnDismissListener(DialogInterface::dismiss);
            dialog.show();
        } else if (viewID == R.id.attachment_count) {
            // Scrolls only when the attachments layout exists and is visible. The scroll is posted
            // through mHandler so it runs on a later pass of the main looper.
            if (attachmentsLayout != null
                    && attachmentsLayout.getVisibility() == View.VISIBLE)
                mHandler.post(() -> scrollToAttachments(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because every later step casts listeners and contexts from activityRef.
        activityRef = new WeakReference(this);
        // With bottom navigation on, the layout is placed inside the menu drawer instead of being
        // set directly.
        if (isBottomNavigationOn) {
            setMenuDrawer(R.layout.idea_details);
        } else {
            setContentView(R.layout.idea_details);
        }
        Bundle bundleExtra = getIntent().getExtras();
        if (bundleExtra != null) {
            if (bundleExtra.containsKey("title")) {
                ideaTitle = bundleExtra.getString("title", "");
            }
            if (bundleExtra.containsKey("id")) {
                ideaId = bundleExtra.getString("id", "");
            }
        }
        final Toolbar headerBar = findViewById(R.id.headerBar);
        toolbar = new MAToolBar((AppCompatActivity) activityRef.get(), headerBar);

        swipeRefreshLayout = findViewById(R.id.mSwipeView);
        scrollView = findViewById(R.id.scroller);
        // Only the scroller child triggers swipe-to-refresh.
        swipeRefreshLayout.setSwipeableChildren(R.id.scroller);
        swipeRefreshLayout
                .setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) activityRef.get());
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, (Context) activityRef.get());
        // A cache hit builds the screen at once. A miss shows the spinner, draws the toolbar
        // without the ellipsis (idea is still null) and requests details; the reply arrives
        // through cacheModified and handleUI. Without an id the activity finishes.
        if (ideaId != null) {
            idea = Cache.masterIdeaList.get(ideaId);
            if (idea != null) {
                setupWebView();
            } else {
                showLoading(true);
                refreshToolbar();
                RequestUtility.sendRequestToGetIdeaDetails((ICacheModifiedListener) activityRef.get(), ideaId, true);
            }
        } else {
            isActivityPerformed = false;
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The home button finishes the activity and consumes the event.
        if (android.R.id.home == i) {
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pauses the web view, if built, before the base class pauses.
        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // The last argument is true when no idea is loaded or the loaded idea is not in
        // Cache.allIdeasList.
        RequestUtility.sendRequestToGetIdeaDetails(
                (ICacheModifiedListener) activityRef.get(), ideaId,
                idea == null || !Cache.allIdeasList.contains(idea));
    }

    @Override
    protected void onResume() {
        // Resumes the web view, if built, before the base class resumes.
        if (webView != null)
            webView.onResume();
        super.onResume();
    }
}
