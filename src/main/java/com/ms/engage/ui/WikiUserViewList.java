/*
 * An activity that lists who viewed a wiki, news post, page or course. onCreate reads the content
 * id from the intent extras to choose a viewer mode, fills a header from cached post or feed data,
 * and calls onRefresh to request the first viewers. Results come back through cacheModified, which
 * posts a message to mHandler for request type 388, and handleUI copies Cache.wikisViewerList into
 * viewers and builds or refreshes the WikiViewerAdapter. onLoadMore asks for more viewers starting
 * after those already loaded.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class WikiUserViewList extends EngageBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    /**
     * A static weak reference to the current screen, passed as listener and context to requests
     * and adapters; the field itself does not keep a finished activity in memory.
     */
    public static WeakReference _instance;
    SwipeRefreshLayout refreshLayout;
    EmptyRecyclerView viewerList;
    /**
     * The rows shown by the adapter, replaced from Cache.wikisViewerList on each successful
     * response.
     */
    ArrayList viewers = new ArrayList();
    WikiViewerAdapter viewerAdapter;
    private boolean fromPost;
    /**
     * Sent with every viewer request; in the news branch it can be replaced by the last segment of
     * the feed's details URL.
     */
    String contentId = "";
    String viewerMode = "";
    private boolean wikiMode;
    private boolean courseMode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<>(this);
        setContentView(R.layout.activity_post_user_view_list);
        Toolbar mToolBar = findViewById(R.id.headerBar);
        MAToolBar handler = new MAToolBar((AppCompatActivity) _instance.get(), mToolBar);
        String totalViews = getString(R.string.total_views);
        Bundle bundle = getIntent().getExtras();
        // Extras are checked in order wikiID, newsID, pageID, courseID, and the first present one
        // wins. A wikiID with fromPost true is treated as news: viewerMode becomes
        // NEWS_VIEWER_MODE and wikiMode stays false, so the header comes from the feed branch.
        if (bundle != null) {
            if (bundle.getString("totalCount") != null) {
                String views = bundle.getString("totalCount");
            }
            if (bundle.getString("wikiID") != null) {
                contentId = bundle.getString("wikiID");
                fromPost = bundle.getBoolean("fromPost", false);
                if (fromPost) {
                    viewerMode = Constants.NEWS_VIEWER_MODE;
                } else {
                    viewerMode = Constants.WIKI_VIEWER_MODE;
                    wikiMode=true;
                }
            } else if (bundle.getString("newsID") != null) {
                contentId = bundle.getString("newsID");
                viewerMode = Constants.NEWS_VIEWER_MODE;
                fromPost = true;
            }else if(bundle.getString("pageID") != null){
                contentId = bundle.getString("pageID");
                viewerMode = Constants.PAGE_VIEWER_MODE;
            }else if(bundle.getString("courseID") != null){
                contentId = bundle.getString("courseID");
                viewerMode = Constants.COURSE_VIEWER_MODE;
                courseMode=true;
            } else {
                // finish() does not end onCreate, so the steps below still run with the empty
                // default contentId and viewerMode.
                isActivityPerformed = true;
                finish();
            }
        } else {
            isActivityPerformed = true;
            finish();
        }

        // The toolbar title is the total-views label in every mode.
        handler.setActivityName(totalViews, (AppCompatActivity) _instance.get(), true);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        viewerList = findViewById(R.id.viewer_list);
        UiUtility.setSwipeRefreshLayoutColor(refreshLayout, (Context) _instance.get());
        UiUtility.setRecyclerDecoration(viewerList, R.id.empty_list, (Activity) _instance.get(), refreshLayout);
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(((SwipeRefreshLayout.OnRefreshListener) _instance.get()));
        // Header source depends on mode: wiki mode reads a cached post, course mode hides the
        // header, and news or page mode reads a cached feed.
        if (wikiMode){
            // Tries the master post list first, then getPostFromId; if both miss, the header
            // layout stays hidden.
            Post post = Cache.masterPostList.get(contentId);
            if (post == null) {
                post = (Post) Cache.getPostFromId(contentId);
            }
            if (post != null) {
                String wikiName = post.name;
                // updatedAt is parsed as a long timestamp; a non-numeric value throws
                // NumberFormatException here.
                String formatLabelTxt = getString(R.string.str_modified) + " " + TimeUtility.formatActiveAtTime(Long.parseLong(post.updatedAt), false);
                if (post.children_count != 0) {
                    findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
                    String subpageCount = "";
                    // Exactly one child uses the singular label; e.g. 3 children give "3 "
                    // followed by the plural string.
                    if (post.children_count == 1) {
                        subpageCount = post.children_count + " " + getString(R.string.subwiki);
                    } else {
                        subpageCount = post.children_count + " " + getString(R.string.subwikis);
                    }
                    findViewById(R.id.sub_wiki_count).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.sub_wiki_count)).setText(subpageCount);
                }
                ((TextView) findViewById(R.id.file_name_view)).setText(wikiName);
                ((TextView) findViewById(R.id.file_parent_name_view)).setText(formatLabelTxt);
                SimpleDraweeView pic = findViewById(R.id.profile_img);
                GenericDraweeHierarchy hierarchy = pic.getHierarchy();
                hierarchy.setPlaceholderImage(R.drawable.wikis_icon);
                // An empty URI leaves the placeholder icon showing.
                pic.setImageURI(Uri.EMPTY);
                findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
            }
            if(fromPost){
                SimpleDraweeView pic = findViewById(R.id.profile_img);
                GenericDraweeHierarchy hierarchy = pic.getHierarchy();
                hierarchy.setPlaceholderImage(R.drawable.company_news);
                pic.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.gray_holo_dark), PorterDuff.Mode.SRC_IN));
                pic.setImageURI(Uri.EMPTY);
                pic.setVisibility(View.VISIBLE);
            }
        }else if (courseMode){
            findViewById(R.id.header).setVisibility(View.GONE);
        } else {
            Feed feed = null;
            // Scans the whole company news list without breaking, so the last feed with a matching
            // id wins; FeedsCache.getFeed is the fallback.
            for (Feed tempFeed : (ArrayList<Feed>) FeedsCache.companyNewsFeedsList) {
                if (tempFeed.id.equalsIgnoreCase(contentId)) {
                    feed = tempFeed;
                }
            }
            if (feed == null) {
                feed = FeedsCache.getInstance().getFeed(contentId);
            }
            if (feed != null) {
                // Requests use the id after the last slash of detailsURL, e.g. "a/b/123" gives
                // "123".
                contentId = feed.detailsURL.substring(feed.detailsURL.lastIndexOf("/") + 1);
                String wikiName = feed.companyNewsHeader;
                String formatLabelTxt = getString(R.string.str_modified) + " " + TimeUtility.formatActiveAtTime(Long.parseLong(feed.updatedAt), false);
                ((TextView) findViewById(R.id.file_name_view)).setText(wikiName);
                ((TextView) findViewById(R.id.file_parent_name_view)).setText(formatLabelTxt);
                SimpleDraweeView pic = findViewById(R.id.profile_img);
                GenericDraweeHierarchy hierarchy = pic.getHierarchy();
                hierarchy.setPlaceholderImage(R.drawable.company_news);
                pic.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.gray_holo_dark), PorterDuff.Mode.SRC_IN));
                pic.setImageURI(Uri.EMPTY);
                findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
            }
        }
        // The first request goes out at the end of onCreate, after the mode and contentId are
        // settled.
        onRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the home button is handled; every item returns true, so none reaches the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                isActivityPerformed = true;
                finish();
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction){
        // Clears the shared requestInProgress flag before the base class processes the response.
        Cache.requestInProgress = false;
        MResponse response = super.cacheModified(transaction);
        int requestType = transaction.requestType;

        // Handled responses need nothing more. Errors and successes are forwarded only for request
        // type 388: arg2 4 carries the error text in obj, and arg2 3 carries
        // transaction.extraInfo.
        if(response.isHandled) {

        }else if(response.isError)
        {
            if(requestType == 388)
            {
                Message message = mHandler.obtainMessage(1, requestType, 4, response.errorString);
                mHandler.sendMessage(message);
            }
        }else{
            if(requestType == 388){
                Message message = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo);
                mHandler.sendMessage(message);
            }
        }
        return response;
    }

    @Override
    public void handleUI(Message message)
    {
        switch (message.what)
        {
            case 1:
                // arg2 4 shows the error as a toast; any other value replaces viewers with the
                // cached list.
                if (message.arg1 == 388) {
                    if(message.arg2 == 4){
                        MAToast.makeText((Context)_instance.get(), (String)message.obj, Toast.LENGTH_LONG);
                    }else{
                        viewers.clear();
                        viewers.addAll(Cache.wikisViewerList);
                        // obj is read as an int count for the fetched batch; below 20 means no
                        // further batch, so the footer is turned off.
                        if (message.obj != null && (int) message.obj < 20 && viewerAdapter != null) {
                            viewerAdapter.setFooter(false);
                        }
                    }
                    // The adapter is built on the first response, even after an error, so the
                    // empty view can show; later responses reuse it through setData. E.g. 15
                    // viewers turn the footer off, while 40 leave it as it is.
                    if(viewerAdapter == null) {
                        viewerAdapter = new WikiViewerAdapter(viewers, (Context) _instance.get(), (OnLoadMoreListener) _instance.get(), viewerList);
                        viewerList.setAdapter(viewerAdapter);
                    }else{
                        if(viewers.size() < 20){
                            viewerAdapter.setFooter(false);
                        }
                        viewerAdapter.setData(viewers);
                    }
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
                // Runs for every what == 1 message, showing the list and stopping any
                // pull-to-refresh spinner.
                refreshLayout.setVisibility(View.VISIBLE);
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                break;
            default: 
                super.handleUI(message);
        }
	}

    @Override
    public void onRefresh() {
        // Passes 1 to start over; handleUI then replaces viewers with whatever the cache holds.
        RequestUtility.sendWikiViewers((ICacheModifiedListener) _instance.get(), viewerMode, contentId, (Context) _instance.get(), 1);
    }

    @Override
    public void onLoadMore() {
        // Passes one past the loaded count, e.g. 20 viewers loaded gives 21.
        RequestUtility.sendWikiViewers((ICacheModifiedListener) _instance.get(), viewerMode, contentId, (Context) _instance.get(), viewers.size() + 1);
    }
}
