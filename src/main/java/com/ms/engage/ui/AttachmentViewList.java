/*
 * Lists the attachments of a post or company page, looked up in Cache from ids passed as intent
 * extras. onCreate reads the extras and titles the toolbar with the passed count. For posts it
 * also fills a header with the name, modified time, sub-wiki count and a placeholder icon chosen
 * by type. The attachments go to a PostAttachmentAdapter that is built once and afterwards only
 * given new data.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AttachmentViewList extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnLoadMoreListener {

    /**
     * Static weak handle to the live instance. It is set in onCreate before being used as the
     * context for the toolbar, decoration and adapter.
     */
    public static WeakReference _instance;
    private MAToolBar toolbar;
    private PostAttachmentAdapter adapter;
    EmptyRecyclerView viewerList;
    String postId;
    String projectId;
    String pageId;

    int postType;
    /**
     * Shown as-is in the title, and empty when the extra is missing.
     */
    String totalCount = "";

    /**
     * The adapter's feed id falls back to the owner's own id when the associated feed id is null
     * or empty. A null list leaves the current adapter untouched.
     */
    private void showAttachments(ArrayList attachmentList, String assocFeedId, String id) {
        if (attachmentList != null) {
            if (adapter == null) {
                adapter = new PostAttachmentAdapter((Context) _instance.get(), attachmentList, mHandler,
                        assocFeedId == null || assocFeedId.isEmpty() ? id : assocFeedId);
                viewerList.setAdapter(adapter);
            } else
                adapter.setData(attachmentList);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference(this);

        setContentView(R.layout.activity_attachment_view_list);

        Toolbar toolbarWidget = findViewById(R.id.headerBar);
        toolbar = new MAToolBar((AppCompatActivity) _instance.get(), toolbarWidget);

        Bundle bundle = getIntent().getExtras();
        // A page id takes precedence over a post id; with neither, the activity finishes. finish
        // does not stop onCreate, so the code below still runs, and the empty-id check further
        // down ends it.
        if (bundle != null) {
            if (bundle.getString("totalCount") != null)
                totalCount = bundle.getString("totalCount");
            if (bundle.getString("pageID") != null) {
                postType = bundle.getInt("postType", -1);
                pageId = bundle.getString("pageID", "-1");
            } else if (bundle.getString("postID") != null) {
                postId = bundle.getString("postID");
                bundle.getBoolean("fromPost", false);

                postType = bundle.getInt("postType", -1);
                projectId = bundle.getString("projectID", "-1");
            } else {
                isActivityPerformed = true;
                finish();
            }
        } else {
            isActivityPerformed = true;
            finish();
        }

        String header = String.format(getString(R.string.attachments_count), "" + totalCount);
        toolbar.setActivityName(header, (AppCompatActivity) _instance.get(), true);

        viewerList = findViewById(R.id.viewer_list);
        UiUtility.setRecyclerDecoration(viewerList, R.id.empty_list, (Activity) _instance.get(), null);

        TextView emptyLayoutPostText = findViewById(R.id.empty_list);
        emptyLayoutPostText.setText(
                String.format(getString(R.string.str_format_no_available),
                        getString(R.string.attachments_text)));

        // Returns only when both ids are null or empty, after the empty-list text has already been
        // set.
        if (postId == null || postId.isEmpty())
            if (pageId == null || pageId.isEmpty())
                return;

        // Post type 4 reads a company page from the company info cache by page id; any other type
        // resolves a post.
        if (postType == 4) {
            CompanyInfoModel pageInfo = (CompanyInfoModel) Cache.masterCompanyInfo.get(pageId);
            this.showAttachments(pageInfo.attachments, pageInfo.assocFeedID, pageInfo.id);
        } else {
            // Tries the master post list, then a lookup by id alone, then one by id, type and
            // project, stopping at the first hit. If all three miss, only the empty list is shown.
            Post post = Cache.masterPostList.get(postId);
            if (post == null)
                post = (Post) Cache.getPostFromId(postId);
            if (post == null)
                post = (Post) Cache.getPost(postId, postType, projectId);
            if (post != null) {
                TextView textView = findViewById(R.id.file_name_view);
                textView.setText(post.name);

                // updatedAt is held as a numeric string and parsed as a long before formatting.
                String updatedAt = getString(R.string.str_modified) + " " + TimeUtility.formatActiveAtTime(Long.parseLong(post.updatedAt), false);
                if (post.children_count != 0) {
                    findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
                    String size;

                    // A count of 1 takes the singular label and any larger count the plural, so 1
                    // gives one subwiki and 2 gives two subwikis.
                    if (post.children_count == 1)
                        size = post.children_count + " " + getString(R.string.subwiki);
                    else
                        size = post.children_count + " " + getString(R.string.subwikis);
                    findViewById(R.id.sub_wiki_count).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.sub_wiki_count)).setText(size);
                }


                TextView parentNameView = findViewById(R.id.file_parent_name_view);
                parentNameView.setText(updatedAt);
                SimpleDraweeView profileImageSimpleDraweeView = findViewById(R.id.profile_img);
                // Placeholder by post type: 3 gets the wiki icon, 0 and 2 get the company news
                // icon tinted gray, and any other type gets the subpage icon.
                if (postType == 3) {
                    GenericDraweeHierarchy hierarchy = profileImageSimpleDraweeView.getHierarchy();
                    hierarchy.setPlaceholderImage(R.drawable.wikis_icon);
                } else if (postType != 0 && postType != 2) {
                    GenericDraweeHierarchy hierarchy = profileImageSimpleDraweeView.getHierarchy();
                    hierarchy.setPlaceholderImage(R.drawable.subpage_new);
                } else {
                    GenericDraweeHierarchy hierarchy = profileImageSimpleDraweeView.getHierarchy();
                    hierarchy.setPlaceholderImage(R.drawable.company_news);
                    profileImageSimpleDraweeView.setColorFilter(getResources().getColor(R.color.gray_holo_dark), PorterDuff.Mode.SRC_IN);
                }
                // An empty URI leaves the placeholder showing.
                profileImageSimpleDraweeView.setImageURI(Uri.EMPTY);

                findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
                showAttachments(post.attachments, post.assocFeedID, post.id);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar home button is acted on, by finishing. True is returned for every item,
        // so no selection falls through.
        switch (item.getItemId()) {
            case android.R.id.home:
                isActivityPerformed = true;
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
    }
}
