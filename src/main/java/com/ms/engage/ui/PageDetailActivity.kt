/*
 * Shows one intranet page (a CompanyInfoModel) or a post (a Post) inside a WebView, with reaction,
 * comment, view and attachment counts and toolbar actions around it. onCreate reads the intent
 * extras, maps post_type to postType, looks the model up in Cache, picks a layout, builds the
 * toolbar and WebView, and then calls init. init either sends a company info request when nothing
 * is cached, or builds pageUrl and calls refreshContent. Request results come back through
 * cacheModified, which posts Messages to mHandler; handleUI then applies them. The companion flag
 * isPostRefreshed and the shared Cache objects carry state across calls and across instances.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LayoutAnimationController
import android.view.animation.TranslateAnimation
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.PostPageBaseModel
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.model.CompanyInfoModel
import com.ms.engage.service.AudioExoService
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.UrlUtils
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NestedWebView
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.reactions.ReactionView

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.Hashtable

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Activity that renders the page and routes every view tap through onClick. Also receives reaction
 * picks, feed count updates and compose touches. When postType is 4 it works from currentParent;
 * for the other post types it works from mPost.
 */
open class PageDetailActivity : ProjectBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener, IUpdateFeedCountListener, OnComposeActionTouch {

    /**
     * Set in onCreate only when the cached model is not a CompanyInfoModel. Because it is
     * lateinit, code reads it only behind an isInitialized check or on a postType branch that
     * implies it was set.
     */
    private lateinit var mPost: Post
    /**
     * The page being shown. It comes from Cache in onCreate or is built as a placeholder in init.
     * cacheModified and handleUI replace it when a response carries a parent whose id matches.
     */
    private lateinit var currentParent: CompanyInfoModel
    /**
     * Subpage picked from the title popup list. onItemClick links it back to currentParent as its
     * parent before opening it.
     */
    private var selectedSubpage: CompanyInfoModel? = null
    private var cookieManager: CookieManager? = null
    private var fromLinked = false
    /**
     * Attachment list chosen in refreshContent, with currentParent taking precedence over mPost.
     * The attachment count click reads its size, and that click listener is only set when this
     * list is non-empty.
     */
    private var attachments: ArrayList<*>? = null

    /**
     * Popup returned by UiUtility.showAddaReactionDialog. handleReactionAction and
     * onSelectReaction both dismiss it, so it must be set before either of them runs.
     */
    private var reactionPopupWindow: RelativePopupWindow? = null
    /**
     * Weak handle to this activity. It is passed as context and listener to requests, intents and
     * click handlers, and onCreate assigns it before anything reads it.
     */
    protected lateinit var instance: WeakReference<PageDetailActivity>

    /**
     * True only when a projectID extra exists and either this is a
     * NewReaderPostDetailActivityAsLandingPage or the extras contain isProjectLanding. Together
     * with a non-empty projectId6, it adds the list button to the toolbar.
     */
    private var projectLanding = false
    var headerBar: MAToolBar? = null
    private var popupWindow: PopupWindow? = null
    /**
     * URL loaded into the WebView and used as the first cookie target. For pages it is mobileUrl
     * with a ?lang= suffix.
     */
    private var pageUrl = ""
    /**
     * Comes from the feed_id extra when present. Otherwise init, openComments and handleUI fill it
     * from the model's assocFeedID.
     */
    private var feedId = ""
    private var pageId = ""

    var headerBarName = ""

    private var hasSubpage = false
    /**
     * Numeric form of the post_type extra: "C" gives 4, "W" gives 3, "P" and "G" give 2, and
     * anything else gives 0. Only 4 selects the page behaviour.
     */
    private var postType = 0

    /**
     * Project id from the projectID extra, or empty when the extra is absent. It is forwarded to
     * comment, share and subpage screens and stored in Cache.tempProjectID.
     */
    private var projectId6 = ""

    /**
     * Picks Cache.tempRootCompanyInfo instead of Cache.rootCompanyInfo as the placeholder's parent
     * in init.
     */
    var isTemp = false

    /**
     * Second stage of setup, called from onCreate after the toolbar and WebView exist. With no
     * cached model it requests one and returns; handleUI finishes the load later. With a cached
     * model it prepares pageUrl and renders.
     */
    fun init() {
        val resourceId = this.resources
            .getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            this.resources.getDimensionPixelSize(resourceId)
        }

        // Runs before any model may exist, so only the name, the navigation icon and, for pages,
        // the subpage arrow and archive badge are set here.
        updateTitle(true)
        // Nothing was cached for pageId. The progress overlay stays up until onPageFinished hides
        // it after handleUI loads the page.
        if (!this::mPost.isInitialized && !this::currentParent.isInitialized) {
            showReactionViews()
            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
            if (!this::currentParent.isInitialized) {
                // Placeholder carrying only pageId, a parent and a tile name. cacheModified
                // compares its id with the response's parent, so it must exist before the request
                // goes out.
                currentParent = CompanyInfoModel(pageId)
                if (!isTemp)
                    currentParent.parent = Cache.rootCompanyInfo
                else
                    currentParent.parent = Cache.tempRootCompanyInfo
                currentParent.tileName = headerBarName
            }
            // Request for the page. Everything after this runs later in handleUI once the response
            // is processed.
            RequestUtility.sendCompanyInfoRequest(
                pageId,
                null,
                instance.get(),
                currentParent,
                isTemp,
                false
            )
            return
        }
        // Only pages (postType 4) build their URL here; posts keep pageUrl empty.
        if (postType == 4) {
            pageUrl = currentParent.mobileUrl
            // Everything below depends on lang. With no language set, the URL suffix, the feed id
            // fallback and the external redirect are all skipped here.
            if (this::currentParent.isInitialized && currentParent.lang != null) {
                pageUrl = "$pageUrl?lang=${currentParent.lang}"
                Log.d("page", "updatePostData: $pageUrl")

                // Keeps a feed id already passed in by the intent; it only falls back to the
                // page's associated feed id.
                if (feedId.isEmpty() && currentParent.assocFeedID != null)
                    feedId = currentParent.assocFeedID

                // External pages are not shown here. The activity finishes, and when an external
                // URL exists it is handed to the link handler as an ACTION_VIEW intent.
                if (currentParent.isExternalPage) {
                    if (currentParent.isExternalPage) {
                        if (currentParent.externalPageURL != null && currentParent.externalPageURL.isNotEmpty()) {
                            isActivityPerformed = true
                            finish()
                            val uriUrl = Uri.parse(currentParent.externalPageURL)
                            val launchBrowser = Intent(Intent.ACTION_VIEW, uriUrl)
                            LinkifyWithMangoApps(this@PageDetailActivity, launchBrowser)
                                .handleLinkifyText()
                        } else {
                            isActivityPerformed = true
                            finish()
                        }
                    } else {
                        isActivityPerformed = true
                        finish()
                    }
                } else {
                    // Asks the server again for a cached page marked dirty, unless Cache says the
                    // screen was opened from a post notification. The cached copy is still
                    // rendered meanwhile by refreshContent below.
                    if (currentParent.isDirty && !currentParent.isExternalPage && !Cache.isFromPostNotification) {
                        RequestUtility.sendCompanyInfoRequest(pageId, null, instance.get(), currentParent, isTemp, false)
                    }
                }

            }
        }
        // Reached for any cached model, posts included, after which loadPage loads whatever
        // pageUrl now holds.
        refreshContent()
    }

    /**
     * Makes the reaction bar visible, refreshes its counts and hides the third separator.
     */
    private fun showReactionViews() {
        findViewById<View>(R.id.separator_view).visibility = View.VISIBLE
        findViewById<View>(R.id.wiki_reaction_view_layout).visibility = View.VISIBLE
        updateReactionCount()
        findViewById<View>(R.id.separator_view3).visibility = View.GONE
    }

    companion object {
        /**
         * Request codes for startActivityForResult; onActivityResult switches on them to update
         * likes, comments and views.
         */
        const val LIKE_FEED_REQUEST = 2001
        const val SHOW_COMMENT_REQUEST = 2002
        const val VIEWS_COUNT_REQUEST = 2003
        const val TAG = "PageDetailActivity"
        const val DIALOG = "DIALOG"
        const val DIALOG_CHOICE_PROCESSING = "3"

        // Shared by all instances; set while a page refresh request is pending.
        private var isPostRefreshed = false

        /**
         * Opens CompanyInfoActivity in list mode with FLAG_ACTIVITY_CLEAR_TOP. When the projectID
         * extra is non-empty it adds that id and isTemp=true. It uses request code 1, whose
         * RESULT_OK without data makes onActivityResult finish this screen.
         */
        private fun showPageList(pageDetailActivity: PageDetailActivity) {
            pageDetailActivity.isOverridePendingTransition = true
            val activityIntent = Intent(pageDetailActivity.instance.get(), CompanyInfoActivity::class.java)
            activityIntent.putExtra("showList", true)
            activityIntent.putExtra("from_side_navigation", false)
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (pageDetailActivity.intent != null && pageDetailActivity.intent.extras!!.getString("projectID") != null) {
                val id = pageDetailActivity.intent!!.extras!!.getString("projectID", "")
                if (id.isNotEmpty()) {
                    activityIntent.putExtra("projectId", pageDetailActivity.intent.extras!!.getString("projectID"))
                    activityIntent.putExtra("isTemp", true)
                }
            }
            pageDetailActivity.isActivityPerformed = true
            pageDetailActivity.startActivityForResult(activityIntent, 1)
            pageDetailActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            // The landing subclass stays on the back stack; any other instance finishes right
            // after starting the list.
            if (pageDetailActivity.instance.get() !is NewReaderPostDetailActivityAsLandingPage) pageDetailActivity.finish()
        }
    }

    /**
     * Updates the reaction total and the layout that holds it. Example: likeCount 2 and hahaCount
     * 1 give a total of 3, shown with str_reactions_count as "3"; a total of 1 uses the singular
     * str_reaction_count.
     */
    private fun updateReactionCount() {

        // A page whose feed id is present but empty has nothing to react to, so no listener or
        // count is set.
        if (this::currentParent.isInitialized && currentParent.assocFeedID != null && currentParent.assocFeedID.isEmpty())
            return

        findViewById<LinearLayout>(R.id.add_reaction_view).setOnClickListener(instance.get())

        if (!this::currentParent.isInitialized)
            return

        currentParent.apply {
            // viewsCount is part of this test but not of the total. A page with only views ends in
            // the inner else and hides the reaction count.
            if (likeCount != 0 || superlikeCount != 0 || hahaCount != 0 || yayCount != 0 || wowCount != 0 || sadCount != 0 || viewsCount != 0) {
                val totalReactions = likeCount + superlikeCount + sadCount + wowCount + yayCount + hahaCount

                if (totalReactions > 0) {
                    if (currentParent.canShowReactions) {
                        findViewById<LinearLayout>(R.id.reaction_count_layout).visibility =
                            View.VISIBLE

                        if (totalReactions == 1)
                            findViewById<TextView>(R.id.reaction_count_total).text =
                                String.format(
                                    getString(R.string.str_reaction_count),
                                    "$totalReactions"
                                )
                        else
                            findViewById<TextView>(R.id.reaction_count_total).text = String.format(
                                getString(R.string.str_reactions_count),
                                "$totalReactions"
                            )
                        findViewById<TextView>(R.id.reaction_count_total).setOnClickListener(
                            instance.get(),
                        )


                        // Without attachments the count is placed at START when the view count is
                        // shown and at END otherwise. With attachments it is CENTER or END, with
                        // padding cleared. Reassigning the same layoutParams makes the view lay
                        // itself out again.
                        if (currentParent.attachments.isEmpty()) {
                            val lpParentViewCount =
                                findViewById<LinearLayout>(R.id.reaction_count_layout).layoutParams as LinearLayout.LayoutParams

                            if (currentParent.viewsCount != 0) {
                                if (currentParent.canShowViewCount)
                                    findViewById<LinearLayout>(R.id.reaction_count_layout).gravity =
                                        Gravity.START

                                else
                                    findViewById<LinearLayout>(R.id.reaction_count_layout).gravity =
                                        Gravity.END
                            } else
                                findViewById<LinearLayout>(R.id.reaction_count_layout).gravity = Gravity.END

                            findViewById<LinearLayout>(R.id.reaction_count_layout).layoutParams =
                                lpParentViewCount
                        } else {
                            val lpParentViewCount =
                                findViewById<LinearLayout>(R.id.reaction_count_layout).layoutParams as LinearLayout.LayoutParams

                            if (currentParent.viewsCount != 0) {
                                if (currentParent.canShowViewCount)
                                    findViewById<LinearLayout>(R.id.reaction_count_layout).gravity =
                                        Gravity.CENTER
                                else
                                    findViewById<LinearLayout>(R.id.reaction_count_layout).gravity =
                                        Gravity.END
                            } else
                                findViewById<LinearLayout>(R.id.reaction_count_layout).gravity = Gravity.END


                            findViewById<LinearLayout>(R.id.reaction_count_layout).setPadding(
                                0,
                                0,
                                0,
                                0
                            )
                            findViewById<LinearLayout>(R.id.reaction_count_layout).layoutParams =
                                lpParentViewCount
                        }
                    } else
                        findViewById<LinearLayout>(R.id.reaction_count_layout).visibility =
                            View.GONE
                } else
                    findViewById<LinearLayout>(R.id.reaction_count_layout).visibility = View.GONE
            } else
                findViewById<LinearLayout>(R.id.reaction_count_layout).visibility = View.GONE
        }
    }

    /**
     * Opens the member list for one reaction type. The shared like lists in Cache are cleared
     * first so the new screen starts empty. The six counts go in the fixed order like, superlike,
     * haha, yay, wow, sad, so changing the order changes which count sits at each index.
     */
    private fun openReactionList(feedID: String, type: String, mDetailsFeedItem: PostPageBaseModel) {
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val likeListViewActivity =
            Intent(instance.get(), ListMemberReactionListView::class.java)
        likeListViewActivity.putExtra("feedId", feedID)
        likeListViewActivity.putExtra("type", type)
        likeListViewActivity.putExtra("from", 1)
        val mArrayList: ArrayList<String> = ArrayList()
        mArrayList.add(mDetailsFeedItem.likeCount.toString())
        mArrayList.add(mDetailsFeedItem.superlikeCount.toString())
        mArrayList.add(mDetailsFeedItem.hahaCount.toString())
        mArrayList.add(mDetailsFeedItem.yayCount.toString())
        mArrayList.add(mDetailsFeedItem.wowCount.toString())
        mArrayList.add(mDetailsFeedItem.sadCount.toString())
        likeListViewActivity.putStringArrayListExtra("reactionCount", mArrayList)
        likeListViewActivity.putExtra("inital_reaction_type", "Like")
        isActivityPerformed = true
        startActivityForResult(likeListViewActivity, LIKE_FEED_REQUEST)
    }

    /**
     * Opens the comment list with permission and count taken from the page (postType 4) or from
     * the post. The result code SHOW_COMMENT_REQUEST lets onActivityResult store the returned
     * comment count.
     */
    private fun openComments() {
        val showPostCommentListScreen =
            Intent(instance.get(), PostCommentListView::class.java)
        if (postType == 4) {
            showPostCommentListScreen.putExtra("canComment", currentParent.canComment)
            showPostCommentListScreen.putExtra("commentCount", currentParent.commentCount)
        } else {
            showPostCommentListScreen.putExtra("canComment", mPost.canComment)
            showPostCommentListScreen.putExtra("commentCount", mPost.commentCount)
        }
        // Resolves feedId once and keeps it in the field, so later likes and comment opens reuse
        // it. A post without an associated feed id gives "".
        if (feedId.isEmpty()) {
            feedId =
                if (postType == 4) currentParent.assocFeedID
                else if (mPost.assocFeedID != null && mPost.assocFeedID.isNotEmpty()) mPost.assocFeedID
                else ""
        }
        showPostCommentListScreen.putExtra("feedId", feedId)

        if (postType != 4) {
            showPostCommentListScreen.putExtra("creatorImageURL", "")
            showPostCommentListScreen.putExtra("creatorName", "")
        }
        showPostCommentListScreen.putExtra("postType", postType)
        showPostCommentListScreen.putExtra("title", headerBarName)
        // Tells the comment screen whether a page refresh is still pending.
        showPostCommentListScreen.putExtra("isPostRefreshed", isPostRefreshed)
        showPostCommentListScreen.putExtra("projectId", projectId6)
        isActivityPerformed = true
        startActivityForResult(showPostCommentListScreen, SHOW_COMMENT_REQUEST)
    }

    /**
     * Renders the current model in a fixed order: reaction bar, WebView load, attachment count,
     * title, bottom bar, and mark-as-read. handleUI calls it again after responses, so every step
     * must cope with being repeated.
     */
    private fun refreshContent() {
        showReactionViews()
        updateReactionCount()
        if (this@PageDetailActivity::mPost.isInitialized) {
            findViewById<NestedWebView>(R.id.pageWebView).visibility = View.VISIBLE
            loadPage()
        } else
            loadPage()


        /*adding number of post attachment*/
        if (this@PageDetailActivity::currentParent.isInitialized && currentParent.attachments.isNotEmpty())
            attachments = currentParent.attachments
        else if (this@PageDetailActivity::mPost.isInitialized && mPost.attachments.isNotEmpty())
            attachments = mPost.attachments

        if (!attachments.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.attachment_count_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.wiki_status_reaction_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.attachment_count_total).visibility = View.VISIBLE
            findViewById<TextView>(R.id.attachment_count_total).setOnClickListener(instance.get())
            // Example: three attachments give the attachments_count string formatted with "3".
            findViewById<TextView>(R.id.attachment_count_total).text = String.format(
                instance.get()!!.getString(R.string.attachments_count),
                "${attachments!!.size}"
            )

            Cache.tempProjectID = projectId6
        } else
            findViewById<LinearLayout>(R.id.attachment_count_layout).visibility = View.GONE
        updateTitle()
        updateBottomBar()
        handleMarkAsRead()
    }

    /**
     * Shares the post link when there is one, otherwise the page link, as plain text through the
     * system chooser.
     */
    private fun sharePost() {
        val shareText = if (this@PageDetailActivity::mPost.isInitialized && mPost.mLink != null)
            mPost.mLink
        else currentParent.mLink

        isActivityPerformed = true

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        startActivity(
            Intent.createChooser(
                sharingIntent,
                resources.getString(R.string.str_share)
            )
        )
    }

    /**
     * Rebuilds the toolbar actions and the comment, reaction and view controls. Action views are
     * removed first, so repeated calls after likes, comments or refreshes do not stack duplicate
     * buttons.
     */
    private fun updateBottomBar() {
        headerBar!!.removeAllActionViews()
        if (this::currentParent.isInitialized) {
            if (postType == 4) {
                // Page type "D" suppresses the comment box in the test below.
                val isDiscoverableGroupPage = currentParent.pageType == "D"
                val showPinIt = !isDiscoverableGroupPage
                findViewById<LinearLayout>(R.id.pinItParent).visibility = View.GONE

                (findViewById<RelativeLayout>(R.id.write_comment_txt).layoutParams as RelativeLayout.LayoutParams).addRule(
                    RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.TRUE
                )
                (findViewById<RelativeLayout>(R.id.write_comment_txt).layoutParams as RelativeLayout.LayoutParams).addRule(
                    RelativeLayout.RIGHT_OF,
                    0
                )
                (findViewById<RelativeLayout>(R.id.write_comment_txt).layoutParams as RelativeLayout.LayoutParams).addRule(
                    RelativeLayout.LEFT_OF,
                    0
                )

                // The comment box appears only for a commentable, unarchived page that is not type
                // "D" and has a non-empty feed id. Otherwise the view count area takes its place.
                if (currentParent.canComment && !currentParent.isArchived && showPinIt && currentParent.assocFeedID.isNotEmpty()) {
                    findViewById<RelativeLayout>(R.id.write_comment_txt).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.write_comment_txt).setOnClickListener(instance.get())

                    // Example: commentCount 5 shows str_comment_count with "5"; 0 shows
                    // str_comment_like instead.
                    if (currentParent.commentCount != 0) findViewById<TextView>(R.id.write_comment_txt_view).text = String.format(getString(R.string.str_comment_count), "${currentParent.commentCount}")
                    else findViewById<TextView>(R.id.write_comment_txt_view).text = getString(R.string.str_comment_like)

                    findViewById<LinearLayout>(R.id.views_count_layout).visibility = View.GONE

                    if (currentParent.canShowReactions) {
                        findViewById<LinearLayout>(R.id.add_reaction_view).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.add_reaction_view).setOnClickListener(instance.get())
                    } else
                        findViewById<LinearLayout>(R.id.add_reaction_view).visibility = View.GONE
                } else {
                    // A page with no feed id loses the whole reaction layout, not just the add
                    // button.
                    if (currentParent.assocFeedID.isEmpty()) {
                        findViewById<LinearLayout>(R.id.add_reaction_view).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.reactionLayout).visibility = View.GONE
                    } else if (currentParent.canShowReactions) findViewById<LinearLayout>(
                        R.id.add_reaction_view
                    ).visibility = View.VISIBLE else findViewById<LinearLayout>(
                        R.id.add_reaction_view
                    ).visibility = View.GONE

                    findViewById<RelativeLayout>(R.id.write_comment_txt).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.views_count_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.wiki_status_reaction_layout).visibility =
                        View.VISIBLE
                }

                // Example: viewsCount 1 shows view_count; 7 shows views_count with "7". A zero
                // count or canShowViewCount false hides the area, overriding the VISIBLE set just
                // above.
                if (currentParent.viewsCount != 0) {
                    if (currentParent.canShowViewCount) {
                        findViewById<LinearLayout>(R.id.views_count_layout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.views_txt).text = if (currentParent.viewsCount == 1)
                            getString(R.string.view_count)
                        else String.format(
                            getString(R.string.views_count),
                            "${currentParent.viewsCount}"
                        )
                    } else
                        findViewById<LinearLayout>(R.id.views_count_layout).visibility =
                            View.GONE
                } else
                    findViewById<LinearLayout>(R.id.views_count_layout).visibility = View.GONE

                findViewById<TextView>(R.id.views_txt).setOnClickListener(instance.get())

                // Share and refresh are toolbar buttons whose ids end up as tags; onClick reads
                // those tags under image_action_btn.
                headerBar!!.setTextAwesomeButtonAction(
                    R.id.more_option_menu,
                    R.string.far_fa_share_alt,
                    instance.get()
                )
                headerBar!!.setTextAwesomeButtonAction(
                    R.id.refreshIcon,
                    R.string.far_fa_redo_alt,
                    instance.get()
                )
                // The list button appears only on a project landing screen that has a project id.
                if (projectId6.isNotEmpty() && projectLanding) {
                    headerBar!!.setTextAwesomeButtonAction(
                        R.id.more_menu,
                        R.string.far_fa_list_ul,
                        instance.get()
                    )
                }
            }
        } else if (::mPost.isInitialized) {
            // Posts get only the share and refresh buttons.
            headerBar!!.setTextAwesomeButtonAction(
                R.id.more_option_menu,
                R.string.far_fa_share_alt,
                instance.get()
            )
            headerBar!!.setTextAwesomeButtonAction(
                R.id.refreshIcon,
                R.string.far_fa_redo_alt,
                instance.get()
            )
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        findViewById<NestedWebView>(R.id.pageWebView).webViewClient =
            object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    Log.d(TAG, "onPageFinished url ::$url")
                    // Hides the overlay that init shows while the first request runs.
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                    super.onPageFinished(view, url)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    view!!.stopLoading()
                    // When the screen was opened from the menu drawer, tapping a link also closes
                    // it.
                    if (intent != null && intent.hasExtra("from_menu_drawer")) {
                        isActivityPerformed = true
                        finish()
                    }
                    return handleUrl(url!!)
                }

                // Newer-API variant of the override above with the same behaviour, taking the URL
                // from the request.
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    webView: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    webView!!.stopLoading()
                    if (intent != null && intent.hasExtra("from_menu_drawer")) {
                        isActivityPerformed = true
                        finish()
                    }
                    val url = request!!.url.toString()
                    return handleUrl(url)
                }


            }

        // Handles full-screen video by swapping the WebView for a container; see MyChromeClient.
        findViewById<NestedWebView>(R.id.pageWebView).webChromeClient = MyChromeClient()

        findViewById<NestedWebView>(R.id.pageWebView).settings.builtInZoomControls = true

        findViewById<NestedWebView>(R.id.pageWebView).settings.displayZoomControls = false
        findViewById<NestedWebView>(R.id.pageWebView).settings.javaScriptEnabled = true

        findViewById<NestedWebView>(R.id.pageWebView).settings.javaScriptCanOpenWindowsAutomatically =
            true
        // File access is on, but file URLs may not read other files or other origins.
        findViewById<NestedWebView>(R.id.pageWebView).settings.allowFileAccess = true
        findViewById<NestedWebView>(R.id.pageWebView).settings.allowUniversalAccessFromFileURLs =
            false
        findViewById<NestedWebView>(R.id.pageWebView).settings.allowFileAccessFromFileURLs =
            false
        findViewById<NestedWebView>(R.id.pageWebView).settings.domStorageEnabled = true
        findViewById<NestedWebView>(R.id.pageWebView).settings.databaseEnabled = true
        // Web database storage goes in the app's private "database" directory.
        val databasePath = applicationContext.getDir("database", Context.MODE_PRIVATE)
        findViewById<NestedWebView>(R.id.pageWebView).settings.databasePath = databasePath.path
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start without a user tap.
            findViewById<NestedWebView>(R.id.pageWebView).settings.mediaPlaybackRequiresUserGesture =
                false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows some insecure subresources on secure pages, as the WebView's compatibility
            // mode defines.
            findViewById<NestedWebView>(R.id.pageWebView).settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // Before API 21 cookies need CookieSyncManager to be created and synced; later versions
        // only need CookieManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this).startSync()
        } else {
            CookieManager.getInstance()
        }
        cookieManager = CookieManager.getInstance()
        cookieManager!!.setAcceptCookie(true)

        // The app cookie is set for pageUrl, for Engage.url with a Domain attribute, and for the
        // https domain URL. It is then synced or flushed so the first page request sends it. When
        // getCookie returns null nothing is set.
        val cookieVal = Utility.getCookie()
        if (cookieVal != null) {
            cookieManager!!.setCookie(pageUrl, cookieVal)
            cookieManager!!.setCookie(
                Engage.url,
                "$cookieVal  Domain=${Engage.url}"
            )
            cookieManager!!.setCookie(
                "https://${Engage.domain}.${Engage.url}/",
                cookieVal
            )
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync()
            } else {
                CookieManager.getInstance().flush()
            }
        }

        // Third-party cookies are accepted from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager!!.setAcceptThirdPartyCookies(
                findViewById<NestedWebView>(
                    R.id.pageWebView
                ), true
            )
        }

        // Pull-to-refresh is off; onRefresh is reached from the toolbar refresh icon and resumes,
        // and it drives the spinner itself.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false

        findViewById<NestedWebView>(R.id.pageWebView).setDownloadListener(object : DownloadListener {
            // Without storage permission it asks for it and drops this download. URLs not starting
            // with https open in an outside app; https files go to DownloadManager with the
            // WebView's cookies for that URL.
            override fun onDownloadStart(
                url: String?,
                userAgent: String?,
                contentDisposition: String?,
                mimetype: String?,
                contentLength: Long
            ) {
                var mimetype = mimetype
                if (!PermissionUtil.checkStoragePermission(instance.get())) {
                    PermissionUtil.askStorageStatePermission(instance.get())
                    return
                }
                if (!url!!.startsWith("https") && !url.startsWith("https://")) {
                    val uriUrl = Uri.parse(url)
                    val launchBrowser = Intent(Intent.ACTION_VIEW, uriUrl)
                    startActivity(launchBrowser)
                    findViewById<NestedWebView>(R.id.pageWebView).stopLoading()
                } else {
                    // A missing MIME type is guessed from the file extension. If it is still null,
                    // no download is queued.
                    if (mimetype == null) {
                        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                        if (extension != null) {
                            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                        }
                    }
                    if (mimetype != null) {
                        val request = DownloadManager.Request(Uri.parse(url))
                        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                        request.allowScanningByMediaScanner()
                        request.setMimeType(mimetype)
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        try {
                            // setDestinationInExternalPublicDir throws when the public Downloads
                            // folder can't be used. The exception is ignored and the request keeps
                            // DownloadManager's default location.
                            request.setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS,
                                URLUtil.guessFileName(url, contentDisposition, mimetype)
                            )
                        } catch (ignored: Exception) {
                        }
                        request.setDescription(getString(R.string.str_download_via) + " " + Utility.getApplicationName(instance.get()) + "...")
                        MAToast.makeText(instance.get(), R.string.str_download_started, Toast.LENGTH_LONG)
                        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        manager.enqueue(request)
                        findViewById<NestedWebView>(R.id.pageWebView).stopLoading()
                    }
                }
            }

        })
    }

    /**
     * Normal loads prefer cached content, and use only the cache when there is no network. After
     * onRefresh has set isPostRefreshed, the page loads with LOAD_DEFAULT and the flag is cleared
     * so later loads return to cache-first.
     */
    private fun loadPage() {
        if (!isPostRefreshed) {
            findViewById<NestedWebView>(R.id.pageWebView).loadUrl(pageUrl)
            if (Utility.isNetworkAvailable(instance.get())) {
                findViewById<NestedWebView>(R.id.pageWebView).settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            } else {
                findViewById<NestedWebView>(R.id.pageWebView).settings.cacheMode = WebSettings.LOAD_CACHE_ONLY
            }
        } else {
            findViewById<NestedWebView>(R.id.pageWebView).settings.cacheMode = WebSettings.LOAD_DEFAULT
            findViewById<NestedWebView>(R.id.pageWebView).loadUrl(pageUrl)
            isPostRefreshed = false
        }

        Log.d(TAG, "pageurl $pageUrl")
    }

    override fun showComposeBtn() {
        // Alpha only; visibility and layout stay as set elsewhere.
        findViewById<View>(R.id.compose_btn).alpha = 1.0f
    }

    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 0.0f
    }

    @SuppressLint("InflateParams")
    open fun updateTitle(formInit: Boolean = false) {
        headerBar!!.setActivityName(headerBarName, instance.get(), true)

        if (this.resources.getBoolean(R.bool.showCompanyListAsLanding) && (isTemp || isFromLinked()))
            headerBar!!.toolbar.setNavigationIcon(R.drawable.logo_with_arrow)
        else
            headerBar!!.toolbar.setNavigationIcon(R.drawable.company_main_menu)


        if (postType == 4 && ::currentParent.isInitialized) {
            if (currentParent.subpages.size > 0)
                headerBar!!.setDownIcon()
            else
                headerBar!!.hideDownIcon()
            if (currentParent.isArchived)
                findViewById<TextView>(R.id.isArchive).show()
            else
                findViewById<TextView>(R.id.isArchive).hide()
        }
    }

    open fun isFromLinked(): Boolean = fromLinked

    /**
     * Set from the isFromLink extra in onCreate; it gates handleMarkAsRead and the navigation
     * icon.
     */
    open fun setFromLinked(fromLinked: Boolean) {
        this.fromLinked = fromLinked
    }

    /**
     * Reads the "post", "page" and "type" entries from the view's tag, which must be a HashMap.
     * Type "do" sends a reaction request and "undo" removes one; a page takes precedence over a
     * post. Any other type only dismisses the popup.
     */
    private fun handleReactionAction(actionView: View, action: String) {
        var post: PostPageBaseModel? = null
        var parent: CompanyInfoModel? = null
        var hoverType: String? = null

        val tagMap = actionView.tag as HashMap<String?, Any?>
        if (tagMap.isNotEmpty()) {
            if (tagMap["post"] != null) {
                post = tagMap["post"] as PostPageBaseModel
            }
            if (tagMap["page"] != null) {
                parent = tagMap["page"] as CompanyInfoModel
            }
            hoverType = tagMap["type"] as String
        }

        reactionPopupWindow!!.dismiss()

        if ("do".equals(hoverType, ignoreCase = true)) {
            if (parent != null)
                RequestUtility.sendLikeWikiRequest(parent, instance.get(), action)
            else if (post != null)
                RequestUtility.sendLikeWikiRequest(post, instance.get(), action)
        } else if ("undo".equals(hoverType, ignoreCase = true)) {
            if (parent != null)
                RequestUtility.sendUndoLikeWikiRequest(parent, instance.get(), action)
            else if (post != null)
                RequestUtility.sendUndoLikeWikiRequest(post, instance.get(), action)
        }

        // Redraws page counts straight away; the request result is not awaited here.
        if (parent != null)
            updateReactionCount()
    }

    /**
     * Order matters. instance must be set before anything calls instance.get(). The layout must be
     * chosen before views are looked up. headerBar and the WebView must exist before init, because
     * init uses both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        readIntent()

        val intent = intent
        val bundle = intent.extras

        val fontAwesome = ConfigurationCache.fontAwesomeIconStyle
        if (bundle != null) {
            if (bundle.containsKey("id"))
                pageId = bundle.getString("id", null)

            if (bundle.containsKey("isTemp"))
                isTemp = bundle.getBoolean("isTemp")

            if (bundle.containsKey("isFromLink"))
                setFromLinked(bundle.getBoolean("isFromLink", false))

            projectId6 = bundle.getString("projectID", "")

            hasSubpage = bundle.getBoolean("hasSubpage")
            val posType = bundle.getString("post_type", "C")
            // Example: post_type "W" gives 3 and a missing extra defaults to "C", so 4.
            postType = when (posType) {
                "C" ->
                    4
                "W" ->
                    3
                "P", "G" ->
                    2
                else ->
                    0
            }


            // A cached CompanyInfoModel becomes currentParent; any other non-null model must be a
            // Post. A null result leaves both unset, and init then requests the page.
            val post = Cache.getPost(pageId, postType, projectId6)

            if (post is CompanyInfoModel) {
                currentParent = post
                // News and location pages have their own screens. This one forwards the id, and
                // for news sets the label in ConfigurationCache, then finishes.
                if (currentParent.isNewsPage) {
                    val newsLandingIntent = Intent(instance.get(), CompanyNewsScreen::class.java)
                    ConfigurationCache.CompanyNewsLabelName = currentParent.name
                    newsLandingIntent.putExtra("id", currentParent.id)
                    startActivity(newsLandingIntent)
                    isActivityPerformed = true
                    finish()
                } else if (currentParent.isLocationPage) {
                    val locationLandingIntent = Intent(instance.get(), LocationScreen::class.java)
                    locationLandingIntent.putExtra("id", currentParent.id)
                    locationLandingIntent.putExtra("name", currentParent.name)
                    startActivity(locationLandingIntent)
                    isActivityPerformed = true
                    finish()
                }
            } else if (post != null) {
                this.mPost = post as Post
            }

            val name: String = if (post != null) post.name else ""
            // Title priority is the headertitle extra, then the model name; an empty extra also
            // falls back to the name.
            headerBarName = bundle.getString("headertitle", name)
            if (headerBarName.isEmpty()) headerBarName = name

            feedId = bundle.getString("feed_id", "")
        }

        if (intent != null && intent.extras != null && intent.extras!!.getString("projectID") != null) {
            // Example: a plain PageDetailActivity with projectID but no isProjectLanding key gets
            // false; adding the key, or being the landing subclass, gives true.
            projectLanding = !(this !is NewReaderPostDetailActivityAsLandingPage && !intent.extras!!.containsKey(
                "isProjectLanding"
            ))

            super.setProjectMenuDrawer(R.layout.activity_page_view_navigation, projectLanding)
        } else if (this !is NewReaderPostDetailActivityAsLandingPage && !isFromLink) {
            super.setContentView(R.layout.activity_page_view)
        } else {
            super.setMenuDrawer(R.layout.activity_page_view)
        }

        findViewById<View>(R.id.compose_btn).visibility = View.GONE

        // The bottom navigation shows only for pages. Without a link it needs either the landing
        // subclass or isProjectLanding, and is always hidden when the company list is the landing
        // screen. With a link it needs the from_menu_drawer extra.
        if (postType != 4) {
            findViewById<View>(R.id.bottom_navigation)?.visibility = View.GONE
        } else if (!isFromLink) {
            if (this.resources.getBoolean(R.bool.showCompanyListAsLanding)) {
                findViewById<View>(R.id.bottom_navigation)?.visibility = View.GONE
            } else if (this !is NewReaderPostDetailActivityAsLandingPage && !isProjectLanding) {
                findViewById<View>(R.id.bottom_navigation)?.visibility = View.GONE
            } else {
                findViewById<View>(R.id.bottom_navigation)?.visibility = View.VISIBLE
            }
        } else if (isFromLink) {
            if (intent != null && intent.extras != null && intent.extras!!.get("from_menu_drawer") != null) {
                findViewById<View>(R.id.bottom_navigation)?.visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.bottom_navigation)?.visibility = View.GONE
            }
        }



        val swipeRefreshLayout =
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, instance.get())


        val toolbar: Toolbar =
            findViewById<Toolbar>(R.id.toolBar)
        // Built after the content view is set, since it wraps the layout's toolBar.
        headerBar = MAToolBar(instance.get(), toolbar)

        setupWebView()

        init()

    }

    override fun onClick(view: View?) {
        // The view id selects the action. Toolbar icons all share image_action_btn and are told
        // apart by their tag. Unknown ids go to the base class.
        when (view!!.id) {
            R.id.app_header_logo -> onBackPressed()
            R.id.activity_title -> {
                // Toggles the subpage list popup below the title. A second tap while it is showing
                // dismisses it. Pages without subpages ignore the tap.
                if (this::currentParent.isInitialized && currentParent.subpages.size > 0) {
                    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val layout =
                        inflater.inflate(R.layout.intranet_subpages_list, null, false)

                    val subpages = currentParent.subpages
                    val adapter = IntranetSubPagesListAdapter(subpages)
                    val optionsList = layout.findViewById<ListView>(R.id.subpages_list_id)
                    optionsList.adapter = adapter
                    // Item taps arrive in onItemClick; because this list's id is not
                    // options_list_id, they open the chosen subpage.
                    optionsList.onItemClickListener = instance.get()

                    headerBar!!.setDownSelectedIcon()

                    if (popupWindow != null && popupWindow!!.isShowing) {
                        popupWindow!!.dismiss()
                        popupWindow = null
                    } else {
                        popupWindow = PopupWindow(
                            layout, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true
                        )
                        popupWindow!!.isFocusable = true
                        popupWindow!!.isTouchable = true
                        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        popupWindow?.isOutsideTouchable = true


                        val toolbar = headerBar!!.toolbar
                        layout.findViewById<View>(R.id.intranet_pages_layout)
                            .setOnClickListener(instance.get())

                        layout.findViewById<View>(R.id.arrow_up).visibility = View.GONE
                        val notifyContainerView =
                            layout.findViewById<View>(R.id.notifications_list_container)

                        val params =
                            notifyContainerView.layoutParams as RelativeLayout.LayoutParams
                        // From API 25 the list container is pushed down by the header bar height;
                        // earlier versions use no margin.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) params.setMargins(
                            0,
                            resources.getDimension(R.dimen.headerbar_height).toInt(),
                            0,
                            0
                        ) else params.setMargins(0, 0, 0, 0)


                        notifyContainerView.layoutParams = params

                        UiUtility.showPopupWindowWithPointer(
                            BaseActivity.baseIntsance.get(),
                            popupWindow,
                            layout,
                            toolbar,
                            this.resources.getDimension(R.dimen.notification_popup_xoffset)
                                .toInt(),
                            this.resources.getDimension(R.dimen.notification_popup_xoffset)
                                .toInt()
                        )

                        // Dismissal by any route resets the arrow icon and clears popupWindow, so
                        // the next tap opens a new popup.
                        popupWindow!!.setOnDismissListener { clearPopup() }

                        // Each row fades in over 50 ms while sliding down one row height over 100
                        // ms. The 0.5 delay is a fraction of the 100 ms set duration, so row n
                        // starts at n×50 ms; row 2 starts at 100 ms.
                        val set = AnimationSet(true)

                        val animation: Animation = AlphaAnimation(0.0f, 1.0f)
                        animation.duration = 50
                        set.addAnimation(animation)

                        val aManager: Animation = TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                            -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
                        )
                        aManager.duration = 100
                        set.addAnimation(aManager)
                        val controller = LayoutAnimationController(set, 0.5f)
                        optionsList.layoutAnimation = controller
                    }
                }
            }
            R.id.like_btn -> {
                // Raises the like count locally before any reply, and only when the network is up.
                // Nothing here undoes it; the request-type-6 error path in cacheModified lowers
                // mPost.likeCount again.
                if (Utility.isNetworkAvailable(instance.get())) {
                    RequestUtility.sendPostFeedLikeRequest(feedId, instance.get())
                    if (postType == 4) {
                        currentParent.likeCount += 1
                        currentParent.isLiked = true
                    } else {
                        mPost.likeCount += 1
                        mPost.isLiked = true
                    }
                    updateBottomBar()
                }
            }
            R.id.comment_btn -> {
                // Opens the compose screen for a comment on this feed; its result comes back under
                // SHOW_COMMENT_REQUEST.
                val intent = Intent(instance.get(), ShareScreen::class.java)
                intent.putExtra("shareValue", 207)
                intent.putExtra(
                    "feedId",
                    if (feedId.isEmpty()) "" else feedId
                )
                intent.putExtra("fromReader", true)
                intent.putExtra("projectId", projectId6)
                isActivityPerformed = true
                startActivityForResult(intent, SHOW_COMMENT_REQUEST)
            }
            R.id.share_btn -> sharePost()
            R.id.comment_count, R.id.write_comment_txt -> openComments()
            R.id.like_count -> {
                // Clears the shared like list first, as openReactionList does.
                Cache.likeList.clear()
                val likeListViewActivity =
                    Intent(instance.get(), LikeMembersListView::class.java)
                likeListViewActivity.putExtra("feedId", feedId)
                likeListViewActivity.putExtra("isPost", true)
                likeListViewActivity.putExtra("title", headerBarName)
                isActivityPerformed = true
                startActivityForResult(likeListViewActivity, LIKE_FEED_REQUEST)
            }
            R.id.views_txt -> {
                // Pages send pageID with their view count. Posts send newsID, and when mPost is
                // set its count is written last and wins.
                val viewListIntent =
                    Intent(instance.get(), WikiUserViewList::class.java)
                if (this::currentParent.isInitialized && currentParent.type == 4) {
                    viewListIntent.putExtra("pageID", currentParent.id)
                    viewListIntent.putExtra(
                        "totalCount",
                        "${currentParent.viewsCount}" + ""
                    )
                } else if (this::mPost.isInitialized) {
                    viewListIntent.putExtra("newsID", mPost.id)
                }
                if (this::mPost.isInitialized)
                    viewListIntent.putExtra("totalCount", "${mPost.viewsCount}" + "")
                isActivityPerformed = true
                startActivityForResult(viewListIntent, VIEWS_COUNT_REQUEST)
            }
            R.id.more_menu -> {
                toggleDrawerLayoutNew()
            }
            R.id.notificationIcon -> openNotificationCombination()

            // The tag holds the id given to setTextAwesomeButtonAction in updateBottomBar:
            // refresh, share or list.
            R.id.image_action_btn ->
                if (view.tag == R.id.refreshIcon) {
                    onRefresh()
                } else if (view.tag == R.id.more_option_menu) {
                    sharePost()
                } else if (view.tag == R.id.more_menu) {
                    toggleDrawerLayoutNew()
                }

            R.id.add_reaction_view -> {
                // A new popup is built on every tap, anchored to the tapped view. When the
                // returned popup is already showing, it is dismissed instead.
                val base: PostPageBaseModel? = if (this::currentParent.isInitialized) currentParent
                else if (this::mPost.isInitialized) mPost
                else null
                if (base != null) {
                    reactionPopupWindow = UiUtility.showAddaReactionDialog(base, instance.get(), this)
                    if (reactionPopupWindow != null && reactionPopupWindow!!.isShowing) {
                        reactionPopupWindow!!.dismiss()
                    } else if (reactionPopupWindow is RelativePopupWindow) {
                        reactionPopupWindow!!.showOnAnchor(
                            view,
                            1,
                            3,
                            false
                        )
                    }
                }
            }

            R.id.reaction_like_img, R.id.reaction_count_total -> {
                // The page is preferred over the post. Each reaction image opens the same list,
                // preselected to its own type.
                val baseModel: PostPageBaseModel = if (this::currentParent.isInitialized) currentParent else mPost
                openReactionList(baseModel.assocFeedID, "Like", baseModel)
            }

            R.id.reaction_superlike_img -> {
                val baseModel: PostPageBaseModel = if (this::currentParent.isInitialized) currentParent else mPost
                openReactionList(baseModel.assocFeedID, "SuperLike", baseModel)
            }

            R.id.reaction_haha_img -> {
                val baseModel: PostPageBaseModel = if (this::currentParent.isInitialized) currentParent else mPost
                openReactionList(baseModel.assocFeedID, "Haha", baseModel)
            }

            R.id.reaction_yay_img -> {
                val baseModel: PostPageBaseModel = if (this::currentParent.isInitialized) currentParent else mPost
                openReactionList(baseModel.assocFeedID, "Yay", baseModel)
            }

            R.id.reaction_wow_img -> {
                val baseModel: PostPageBaseModel = if (this::currentParent.isInitialized) currentParent else mPost
                openReactionList(baseModel.assocFeedID, "Wow", baseModel)
            }

            R.id.reaction_sad_img -> {
                val baseModel: PostPageBaseModel = if (this::currentParent.isInitialized) currentParent else mPost
                openReactionList(baseModel.assocFeedID, "Sad", baseModel)
            }

            // Reaction buttons inside the popup carry their action map as the view tag.
            R.id.reaction_like_action -> handleReactionAction(view, "Like")
            R.id.reaction_superlike_action -> handleReactionAction(view, "SuperLike")
            R.id.reaction_haha_action -> handleReactionAction(view, "Haha")
            R.id.reaction_yay_action -> handleReactionAction(view, "Yay")
            R.id.reaction_wow_action -> handleReactionAction(view, "Wow")
            R.id.reaction_sad_action -> handleReactionAction(view, "Sad")
            R.id.attachment_count_total -> {
                // The pageID and postType extras are added only for pages of type 4. The total
                // comes from attachments, which refreshContent filled before it made this view
                // clickable.
                val attachmentViewListIntent =
                    Intent(instance.get(), AttachmentViewList::class.java)

                if (this::currentParent.isInitialized && currentParent.type == 4) {
                    attachmentViewListIntent.putExtra("pageID", currentParent.id)
                    attachmentViewListIntent.putExtra("postType", 4)
                }
                attachmentViewListIntent.putExtra(
                    "totalCount",
                    "${attachments!!.size}" + ""
                )
                isActivityPerformed = true
                startActivityForResult(attachmentViewListIntent, VIEWS_COUNT_REQUEST)
            }
            else -> {
                super.onClick(view)
            }
        }
    }


    override fun onMoreClick() {
        // Builds the compose dialog from the share actions for "Company". The result of
        // getAppsRelatedShareActions must be non-null here.
        val shareActions = Utility.getAppsRelatedShareActions(instance.get(), "Company", true)
        val activity = instance.get()
        val shareActionsList = shareActions?.toList()
        val composeDialog = Utility.openComposeDialog(activity, ArrayList(shareActionsList!!))
        composeDialog!!.show()
    }

    /**
     * Only for screens opened from a link whose page has a feed id. A cached unseen feed is marked
     * read. An uncached feed is fetched; when a type-136 request succeeds, handleUI calls this
     * again so the cached feed can be checked.
     */
    private fun handleMarkAsRead() {
        if (isFromLinked()
            && (this@PageDetailActivity::currentParent.isInitialized && currentParent.assocFeedID != null && currentParent.assocFeedID.isNotEmpty())
        ) {
            FeedsCache.getInstance().getFeed(currentParent.assocFeedID).also {
                if (it != null) {
                    if (it.isUnseen) {
                        val readInfo = Hashtable<String, Any>()
                        readInfo["from"] = 9
                        readInfo["isDirectMessage"] = false
                        readInfo["fromTab"] = "tab3"
                        RequestUtility.sendMarkFeedAsReadRequest(instance.get(), instance.get(), it.id, readInfo)
                    }
                } else {
                    RequestUtility.sendGetFeedDetailsRequest(instance.get(), instance.get(), currentParent.assocFeedID, true)
                }

            }
        }
    }

    override fun onSelectReaction(
        selectedReaction: String?,
        emoticon: ReactionView.Emoticon?
    ) {
        // Throwaway view used only to carry the emoticon's action map as a tag in the shape
        // handleReactionAction reads.
        val cView = View(applicationContext)
        when (selectedReaction) {
            "Sad" -> {
                cView.tag = emoticon!!.actionMap
                handleReactionAction(cView, "Sad")
            }

            "Wow" -> {
                cView.tag = emoticon!!.actionMap
                handleReactionAction(cView, "Wow")
            }

            "Yay" -> {
                cView.tag = emoticon!!.actionMap
                handleReactionAction(cView, "Yay")
            }

            "HaHa" -> {
                cView.tag = emoticon!!.actionMap
                handleReactionAction(cView, "Haha")
            }

            "Like" -> {
                cView.tag = emoticon!!.actionMap
                handleReactionAction(cView, "Like")
            }

            "Super\nLike" -> {
                cView.tag = emoticon!!.actionMap
                handleReactionAction(cView, "SuperLike")
            }
        }
        reactionPopupWindow!!.dismiss()
    }

    /**
     * Taps on the base options list go to the base class. Any other list is treated as the subpage
     * list: the subpage at that position opens in a new PageDetailActivity with post_type "C", so
     * it takes the page path. This screen stays open.
     */
    override fun onItemClick(aView: AdapterView<*>, clickView: View, position: Int, id: Long) {
        if (aView.id == R.id.options_list_id) {
            super.onItemClick(aView, clickView, position, id)
        } else {
            selectedSubpage = currentParent.subpages[position] as CompanyInfoModel?
            selectedSubpage?.apply {
                parent = currentParent
            }
            val intent = Intent(instance.get(), PageDetailActivity::class.java)
            intent.putExtra("id", selectedSubpage!!.id)
            intent.putExtra("projectID", projectId6)
            intent.putExtra("hasSubpage", hasSubpage)
            intent.putExtra("post_type", "C")
            intent.putExtra("headertitle", selectedSubpage!!.tileName)
            intent.putExtra("showHeaderBar", true)
            isActivityPerformed = true
            instance.get()!!.startActivity(intent)
        }
    }

    /**
     * Full-screen video swaps the WebView, bottom nav and action bar for the custom view
     * container, and the hide callback swaps them back. The bottomNav and
     * layout_custom_view_container views and the support action bar must exist, or the non-null
     * assertions throw.
     */
    inner class MyChromeClient : WebChromeClient() {
        override fun onHideCustomView() {
            super.onHideCustomView()

            // Make the web view visible again and hide the custom view container
            findViewById<NestedWebView>(R.id.pageWebView).visibility = View.VISIBLE
            findViewById<BottomNavigationView>(R.id.bottomNav).visibility = View.VISIBLE
            supportActionBar!!.show()
            findViewById<FrameLayout>(R.id.layout_custom_view_container).visibility = View.GONE
        }

        override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
            super.onShowCustomView(view, callback)

            findViewById<NestedWebView>(R.id.pageWebView).visibility = View.GONE
            findViewById<BottomNavigationView>(R.id.bottomNav).visibility = View.GONE
            supportActionBar!!.hide()
            findViewById<FrameLayout>(R.id.layout_custom_view_container).visibility =
                View.VISIBLE
            findViewById<FrameLayout>(R.id.layout_custom_view_container).addView(view)
        }
    }

    /**
     * Dismiss listener for the subpage popup; it restores the down arrow.
     */
    fun clearPopup() {
        popupWindow!!.dismiss()
        headerBar!!.setDownIcon()
        popupWindow = null
    }

    /**
     * Routes a tapped link. tel: opens the dialer, mailto: opens an email composer, and anything
     * else goes to the link handler. Only a tel: link on a device without a telephony service
     * returns false, which leaves the WebView to load it.
     */
    private fun handleUrl(url: String): Boolean {
        if (url.startsWith("tel:")) {
            if (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? == null) return false
            val phoneNumber = Uri.parse(url)
            val mIntent = Intent(Intent.ACTION_DIAL, phoneNumber)
            isActivityPerformed = true
            startActivity(mIntent)
        } else if (url.startsWith("mailto:")) {
            val start = url.indexOf(":") + 1
            val end =
                if (url.indexOf("?") != -1) url.indexOf("?") else url.length
            val to = url.substring(start, end)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            intent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(UrlUtils.urlDecode(to))
            )
            if (url.contains("subject") || url.contains("body")) {
                val map = Utility.getURLQueryMap(url)
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    if (map["subject"] != null) UrlUtils.urlDecode(map["subject"] as String) else ""
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    if (map["body"] != null) UrlUtils.urlDecode(map["body"] as String) else ""
                )
            }
            isActivityPerformed = true
            startActivity(intent)
        } else {
            val uriUrl = Uri.parse(url)

            val launchBrowser = Intent(Intent.ACTION_VIEW, uriUrl)

            LinkifyWithMangoApps(
                instance.get(),
                launchBrowser
            ).handleLinkifyText()

        }
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home opens the page list, unless the company list is itself the landing screen, in which
        // case it acts as back.
        if (item.itemId == android.R.id.home) {
            if (!resources.getBoolean(R.bool.showCompanyListAsLanding)) showPageList(this)
            else onBackPressed()

        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with registerFeedCountListener in onResume.
        unRegisterFeedCountListener()
    }

    /**
     * Applies results from the screens this activity started. Request code 1 with RESULT_OK and no
     * data comes from the page list opened by showPageList, and closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == LIKE_FEED_REQUEST && resultCode == Activity.RESULT_OK) {
                val likesCount = data.getIntExtra("like_count", 0)
                // A returned count of zero is ignored, so this path never lowers the like count to
                // 0.
                if (likesCount != 0) {
                    if (postType == 4) {
                        currentParent.likeCount = likesCount
                    } else {
                        mPost.likeCount = likesCount
                    }
                }
                updateReactionCount()
            } else if (requestCode == SHOW_COMMENT_REQUEST && resultCode == Activity.RESULT_OK) {
                // The new comment count is stored and redrawn only for pages with a feed id. Any
                // result carrying a comment count clears the pending-refresh flag.
                if (data.extras?.containsKey("comment_count") == true) {
                    val commentCount = data.getIntExtra("comment_count", 0)
                    if (postType == 4) {
                        if ((this@PageDetailActivity::currentParent.isInitialized) && currentParent.assocFeedID != null) {
                            currentParent.commentCount = commentCount
                            updateBottomBar()
                        }
                    }
                    isPostRefreshed = false
                }
            } else if (requestCode == VIEWS_COUNT_REQUEST && resultCode == Activity.RESULT_OK) {
                val viewsCount = data.getIntExtra("view_count", 0)
                if (viewsCount != 0) {
                    // The page takes the new view count when set, otherwise the post does. That
                    // model's canShowViewCount decides whether the count is shown.
                    val canShowViewCount = if (this::currentParent.isInitialized) {
                        currentParent.viewsCount = viewsCount
                        currentParent.canShowViewCount
                    } else {
                        mPost.viewsCount = viewsCount
                        mPost.canShowViewCount
                    }
                    if (canShowViewCount) {
                        findViewById<LinearLayout>(R.id.views_count_layout).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.views_txt).setOnClickListener(instance.get())
                        findViewById<TextView>(R.id.views_txt).text =
                            if (viewsCount == 1) getString(R.string.view_count) else String.format(getString(R.string.views_count), "$viewsCount")

                    } else {
                        findViewById<View>(R.id.views_count_layout).visibility = View.GONE
                    }
                }
            }
        } else {
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                isActivityPerformed = true
                finish()
            }
        }
    }

    override fun onBackPressed() {
        isActivityPerformed = true
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * Refreshes only pages with a network connection and a URL already loaded in the WebView.
     * isPostRefreshed makes the next loadPage bypass the cache. The spinner stops at the end of
     * handleUI for any type-1 message, or right here when nothing is sent.
     */
    override fun onRefresh() {
        if (Utility.isNetworkAvailable(applicationContext)) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                true

            val view =
                findViewById<NestedWebView>(R.id.pageWebView)
            if (view.url != null && postType == 4) {
                isPostRefreshed = true
                RequestUtility.sendCompanyInfoRequest(
                    pageId,
                    null,
                    instance.get(),
                    currentParent,
                    isTemp,
                    false
                )
            } else {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    false
            }
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false
        }
    }

    /**
     * Passes a stale notice for request type 8 to the base handler as message 2 with arg 129
     * negated.
     */
    override fun UIStale(requestType: Int) {
        if (requestType == 8) {
            val msg = mHandler.obtainMessage(2, -129, -129)
            mHandler.sendMessage(msg)
        }
    }

    /**
     * Called with each finished transaction. It keeps the raw response map before the base class
     * handles it and always posts message 2 with arg 149 negated. For unhandled results it posts
     * message 1, with arg1 4 for errors carrying text or a map, or arg1 3 for successes carrying
     * the model, and arg2 the request type.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {

        val response0 = transaction.mResponse.response
        val response = super.cacheModified(transaction)
        val requestType = transaction.requestType
        var msg = mHandler.obtainMessage(2, -149, -149)
        mHandler.sendMessage(msg)
        if (!response.isHandled) {
            if (response.isError) {

                val err = response.errorString
                if (requestType == 6) {
                    val extraMap = HashMap<String, Any>()
                    var feedId = ""
                    // For request type 6 on a post that is not type 3, the feed id is taken from
                    // the transaction's extra info: a Feed, a model, or a plain string id.
                    if (this::mPost.isInitialized && (mPost.type != 3)) {
                        val extraInfo = transaction.extraInfo
                        if (extraInfo is HashMap<*, *>) {
                            val trMapData = extraInfo as HashMap<String, Any>
                            var tempFeed: Feed? = null
                            var tempPost: PostPageBaseModel? = null
                            if (trMapData.isNotEmpty()) {
                                tempFeed = trMapData["feed"] as Feed?
                                tempPost = trMapData["post"] as PostPageBaseModel?
                            }
                            if (tempFeed != null) {
                                extraMap["feed"] = tempFeed
                                feedId = tempFeed.feedId
                            } else if (tempPost != null) {
                                feedId = tempPost.assocFeedID
                            }
                        } else {
                            extraMap["errString"] = err
                            feedId = transaction.extraInfo as String
                        }
                        // Undoes the local like raised in onClick. Example: this.feedId "f1" with
                        // a reply id "" or "f1" removes one like; a reply id "f2" changes nothing.
                        if (this.feedId.isNotEmpty() && feedId.isEmpty()) {
                            mPost.likeCount = mPost.likeCount - 1
                            mPost.isLiked = false
                        } else if (feedId.equals(this.feedId, true)) {
                            mPost.likeCount = mPost.likeCount - 1
                            mPost.isLiked = false
                        }
                    }

                    msg = mHandler.obtainMessage(
                        1,
                        4,
                        requestType,
                        extraMap
                    )
                    mHandler.sendMessage(msg)
                } else if (requestType == 343) {
                    msg = mHandler.obtainMessage(
                        1,
                        4,
                        requestType,
                        response0["error"]
                    )

                    mHandler.sendMessage(msg)
                } else if (requestType == 393) {

                    ProgressDialogHandler.dismiss(instance.get(), DIALOG)

                    msg = mHandler.obtainMessage(
                        1,
                        4,
                        requestType,
                        ""
                    )

                    mHandler.sendMessage(msg)
                } else if (requestType == 387) {

                    ProgressDialogHandler.dismiss(instance.get(), DIALOG)

                    msg = mHandler.obtainMessage(
                        1,
                        4,
                        requestType,
                        err
                    )

                    mHandler.sendMessage(msg)
                } else if (requestType == 391) {
                    //do nothing
                } else {
                    msg = mHandler.obtainMessage(
                        1,
                        4,
                        requestType,
                        err
                    )
                    mHandler.sendMessage(msg)
                }
            } else {
                // Only a response for the page on screen replaces currentParent; replies for other
                // ids, such as subpages, are dropped.
                if (requestType == 69 || requestType == 327) {
                    val trMapData = transaction.extraInfo as HashMap<String, Any>
                    val parent = trMapData["parent"] as CompanyInfoModel
                    Log.d("CompanyInfo ", "server parent$parent")
                    if (::currentParent.isInitialized && currentParent.id == parent.id) {
                        currentParent = trMapData["parent"] as CompanyInfoModel
                        msg = mHandler.obtainMessage(
                            1,
                            3,
                            requestType,
                            currentParent
                        )
                        mHandler.sendMessage(msg)
                    }
                } else if (requestType == 136) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, 3, requestType))
                } else if (requestType == 316) {
                    msg =
                        mHandler.obtainMessage(
                            1,
                            3,
                            requestType,
                            transaction.extraInfo
                        )
                    mHandler.sendMessage(msg)
                }
            }
        }
        return response
    }

    /**
     * Runs the messages posted by cacheModified, UIStale and updateCounts. Message 1 with arg1 4
     * reports an error; arg1 3 applies a success. Any type-1 message stops the refresh spinner.
     * Message 2 goes to the base class, except the counts update.
     */
    override fun handleUI(msg: Message) {

        val messageType = msg.what
        if (messageType == 1) {
            when (msg.arg1) {
                4 -> {
                    if (msg.arg2 != 6) {
                        // For errors other than type 6 the payload must be a String. Blank text
                        // shows no toast; request type 393 sends "" for that reason.
                        val s = msg.obj as String
                        val err = s.trim { it <= ' ' }
                        if (err.isNotEmpty()) {
                            MAToast.makeText(this, s, Toast.LENGTH_SHORT)
                        }

                        if (instance.get() !is NewReaderPostDetailActivityAsLandingPage) {
                            // An error on request types 314, 315, 316 or 327 closes this screen,
                            // unless it is the landing subclass.
                            if (msg.arg2 == 315 ||
                                msg.arg2 == 314 ||
                                msg.arg2 == 316 ||
                                msg.arg2 == 327
                            ) {
                                isActivityPerformed = true
                                finish()
                            }

                        }
                    } else {
                        // A type-6 error redraws the content so the rolled-back like count is
                        // shown, then toasts any error text.
                        val extraMap = msg.obj as HashMap<String, Any>
                        var errStr: String? = null
                        if (extraMap["errString"] != null) {
                            errStr = "" + extraMap["errString"]
                        }
                        if (extraMap["feed"] != null) {
                            refreshContent()
                        } else {
                            refreshContent()
                        }

                        if (errStr != null) {
                            val err = errStr.trim { it <= ' ' }
                            if (err.isNotEmpty()) {
                                MAToast.makeText(instance.get(), errStr, Toast.LENGTH_SHORT)
                            }
                        }
                    }
                }

                3 -> {
                    val requestType = msg.arg2
                    // A page reply refreshes the name, feed id and URL. News and location pages
                    // are redirected after the WebView is destroyed. Any other page restarts this
                    // activity with the same intent, which runs onCreate again. Post replies
                    // instead reset the WebView and redraw in place.
                    if (requestType == 316 || requestType == 327 || requestType == 69) {
                        val obj = msg.obj
                        if (obj != null && obj is PostPageBaseModel) {
                            if (postType == 4) {
                                currentParent = obj as CompanyInfoModel
                                headerBarName = currentParent.shortName
                                if (currentParent.assocFeedID != null) {
                                    feedId = currentParent.assocFeedID
                                }

                                pageUrl = currentParent.mobileUrl
                                pageUrl = "$pageUrl?lang=" + currentParent.lang
                                if (currentParent.isNewsPage) {
                                    findViewById<NestedWebView>(R.id.pageWebView).stopLoading()
                                    findViewById<NestedWebView>(R.id.pageWebView).destroy()
                                    val newsLandingIntent = Intent(instance.get(), CompanyNewsScreen::class.java)
                                    ConfigurationCache.CompanyNewsLabelName = currentParent.name
                                    newsLandingIntent.putExtra("id", currentParent.id)
                                    startActivity(newsLandingIntent)
                                    isActivityPerformed = true
                                    finish()
                                    return
                                } else if (currentParent.isLocationPage) {
                                    findViewById<NestedWebView>(R.id.pageWebView).stopLoading()
                                    findViewById<NestedWebView>(R.id.pageWebView).destroy()
                                    val locationLandingIntent = Intent(instance.get(), LocationScreen::class.java)
                                    locationLandingIntent.putExtra("id", currentParent.id)
                                    locationLandingIntent.putExtra("name", currentParent.name)
                                    startActivity(locationLandingIntent)
                                    isActivityPerformed = true
                                    finish()
                                    return
                                }
                                val intent = intent
                                finish()
                                isActivityPerformed = true
                                startActivity(intent)
                                return
                            }
                            findViewById<NestedWebView>(R.id.pageWebView).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                            setupWebView()
                            refreshContent()
                        }
                    } else if (requestType == 136)
                        handleMarkAsRead()
                    else
                        super.handleUI(msg)
                }
            }
            (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)).isRefreshing = false
        } else if (messageType == 2) {
            // Counts updates (arg 133 negated, from updateCounts) only refresh the what's-new
            // icon; other type-2 messages go to the base class.
            if (msg.arg1 != -133)
                super.handleUI(msg)
            else
                setWhatNewIcon()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The layout may be gone, hence the safe call; the WebView is destroyed after the base
        // teardown.
        findViewById<NestedWebView>(R.id.pageWebView)?.apply {
            destroy()
        }
    }

    override fun onResume() {
        super.onResume()
        registerFeedCountListener(instance.get())
        // Another screen can ask for a reload through Cache.forceRefreshWebView. The flag is
        // cleared after one refresh so later resumes don't reload.
        if (Cache.forceRefreshWebView) {
            onRefresh();
            Cache.forceRefreshWebView = false;
        }
    }

    override fun updateCounts() {
        // Defers the counts update to handleUI, which calls setWhatNewIcon.
        val msg =
            mHandler.obtainMessage(2, -133, -133)
        mHandler.sendMessage(msg)

    }

    override fun updateWhatsNewChats() {}

    fun setWhatNewIcon() {

        // Shows the unread notification and conversation counts from the shared caches on the
        // toolbar icon.
        headerBar!!.setWhatsNewIcon(
            instance.get(),
            Cache.allUnreadNotifyCount,
            MAConversationCache.convUnreadCount
        )
    }

    /**
     * Rebuilds the compose action list for "Company" and hides the compose button when it is
     * empty. When AudioExoService.player is non-null the button's bottom margin becomes 90 dp, for
     * either layout params type.
     */
    override fun updateUniversalComposeOptions() {
        val filterArray: Array<String> =
            Utility.getAppsRelatedShareActions(instance.get(), "Company", false)
        list = ArrayList(listOf(*filterArray))

        if (list!!.isEmpty()) findViewById<View>(R.id.compose_btn).visibility = View.GONE
        else if (AudioExoService.player != null) {
            val lp = findViewById<View>(R.id.compose_btn).layoutParams
            if (lp is RelativeLayout.LayoutParams) lp.bottomMargin = UiUtility.dpToPx(
                instance.get(),
                90f
            ) else if (lp is LinearLayout.LayoutParams) lp.bottomMargin = UiUtility.dpToPx(
                instance.get(),
                90f
            )
        }
    }
}
