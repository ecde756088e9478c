/*
 * Lets the user pick a parent wiki by walking a tree of wikis held in Cache.masterPostList,
 * starting either from the siblings of the wiki passed in or from the project's root level. Each
 * level's children are copied into the shared wikis list and shown through WikiChooseAdapter.
 * Tapping a row descends into it, and fetches the children from the server when the cache has
 * none. The back key, the home button and the toolbar flyout climb back up through each Post's
 * uiParentId. Server results reach cacheModified, which posts handler messages so that handleUI
 * rebuilds the list.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

public class ChooseWikiScreen extends EngageBaseActivity implements OnLoadMoreListener {
	/**
	 * Static weak handle to the live screen, set at the start of onCreate; the toolbar, adapter
	 * and request calls all receive this screen through it, and the weak reference does not keep a
	 * finished activity alive.
	 */
	public static WeakReference<ChooseWikiScreen> _instance = null;
	
	/**
	 * Id of the level whose children are on screen. Opened with a wikiID, it starts as that wiki's
	 * uiParentId; opened with only a projectId, it stays null until a row is tapped.
	 */
	String currentWikiId;
	/**
	 * Project id from the extras, also used as the key of the top level in Cache.masterPostList.
	 */
	String rootWikiId;
	EmptyRecyclerView wikiList;
	/**
	 * Wiki passed in as wikiID; refreshList restores it as the adapter's selection on every call.
	 */
	Post initialWiki;
	/**
	 * Rows currently shown; cleared and refilled from the cache on each level change, then handed
	 * to the adapter by refreshList.
	 */
	ArrayList<Post> wikis = new ArrayList<>();
	WikiChooseAdapter adapter;
	private MAToolBar toolBar;
	Project project;
    /**
     * Breadcrumb popup built by showFlyout; it is set back to null once dismissed.
     */
    private PopupWindow flyoutWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<>(this);
		setContentView(R.layout.activity_choose_wiki);

        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(_instance.get(), toolbar);
        toolBar.setActivityName(getString(R.string.pick_parent_wiki), _instance.get(), true);
        toolBar.setTextButtonAction(R.string.done, getString(R.string.done), _instance.get());
		wikiList = findViewById(R.id.wiki_list);
		UiUtility.setRecyclerDecoration(wikiList, R.id.empty_list_label1, _instance.get(), null);

		// The wikiID entry must already be in Cache.masterPostList, because its uiParentId is read
		// at once; without either id the final else closes the screen.
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
            if(bun.containsKey("projectId")) {
                rootWikiId = bun.getString("projectId");
                project = MATeamsCache.getProject(rootWikiId);
            }
			if (bun.containsKey("wikiID")) {
				String id = bun.getString("wikiID");
				initialWiki = Cache.masterPostList.get(id);
				currentWikiId = initialWiki.uiParentId;
			} else {
				initialWiki = null;
			}

		}
		if (initialWiki != null) {
			// The siblings are shown only when the parent is cached with children; otherwise the
			// list stays empty and no request is sent.
			if (initialWiki.uiParentId != null && Cache.masterPostList.get(initialWiki.uiParentId) != null
					&& Cache.masterPostList.get(initialWiki.uiParentId).posts.size() != 0) {
				wikis.addAll(Cache.masterPostList.get(initialWiki.uiParentId).posts);
				toolBar.setActivityName(Cache.masterPostList.get(initialWiki.uiParentId).name, _instance.get(), true);
				toolBar.setDownIcon();
				refreshList();
			}
		} else if(rootWikiId != null){
			// An uncached or empty root level is fetched as a first page of 20, and the spinner
			// replaces the list until handleUI gets the result.
			if (Cache.masterPostList.get(rootWikiId) == null || Cache.masterPostList.get(rootWikiId).posts.size() == 0) {
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				wikiList.setVisibility(View.GONE);
				RequestUtility.getWikisById(_instance.get(), rootWikiId, rootWikiId != null ? rootWikiId : "", _instance.get(), 0,20, true);
			} else {
				wikis.clear();
				wikis.addAll(Cache.masterPostList.get(rootWikiId).posts);
				// Tagging children with rootWikiId as uiParentId lets back navigation and the
				// flyout climb from them to the root.
				for (Post p : Cache.masterPostList.get(rootWikiId).posts)
					p.uiParentId = rootWikiId;
				refreshList();
			}

		} else {
			isActivityPerformed = true;
			finish();
		}

	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the wikis list. Each call resets the
	 * selection to initialWiki, so after any level change the selection is the wiki passed in.
	 */
	private void refreshList() {
		wikiList.setVisibility(View.VISIBLE);
		if (adapter == null) {
			adapter = new WikiChooseAdapter(_instance.get(), wikis, _instance.get(), _instance.get(), wikiList);
			wikiList.setAdapter(adapter);
		} else {
			adapter.setData(wikis);
		}
		adapter.selectedPost = initialWiki;
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back climbs one level only while the current level is a wiki below the root. At the
			// root, at one of the four Constants list ids, or with a null id, it closes the
			// screen, and the key still goes on to the superclass.
			if (currentWikiId != null
					&& !currentWikiId.equalsIgnoreCase(rootWikiId)
                    && !currentWikiId.equalsIgnoreCase(Constants.ALL_WIKIS_ID)
                    && !currentWikiId.equalsIgnoreCase(Constants.MY_WIKIS_ID)
					&& !currentWikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID)
					&& !currentWikiId.equalsIgnoreCase(Constants.PINNED_WIKI_ID)
			) {
				handleBackKey();
				return true;
			}
			else {
				isActivityPerformed = true;
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Moves to the parent recorded in uiParentId. The current wiki must be in Cache.masterPostList;
	 * when its parent is unset or not cached, the screen closes.
	 */
	private void handleBackKey() {
		String parentId = Cache.masterPostList.get(currentWikiId).uiParentId;
		if (parentId == null || Cache.masterPostList.get(parentId) == null) {
			isActivityPerformed = true;
			finish();
			return;
		}
		currentWikiId = parentId;
		wikis.clear();
		wikis.addAll(Cache.masterPostList.get(currentWikiId).posts);
		if (Cache.masterPostList.get(currentWikiId) != null)
			toolBar.setActivityName(Cache.masterPostList.get(currentWikiId).name, _instance.get(), true);
		// Reaching the root restores the default title and removes the down icon and the title's
		// click listener.
		if (currentWikiId.equalsIgnoreCase(rootWikiId)) {
			toolBar.hideDownIcon();
			toolBar.getTitleView().setOnClickListener(null);
			toolBar.setActivityName(getString(R.string.pick_parent_wiki), _instance.get(), true);
		}
		refreshList();
	}

	/**
	 * The Done action returns RESULT_OK with the selected post's id as "data", or with no extra
	 * when nothing is selected. A row container descends into the Post stored in its tag, and the
	 * toolbar title or its image opens the breadcrumb flyout.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_btn) {
			Intent res = new Intent();
			if (adapter != null && adapter.selectedPost != null)
				res.putExtra("data", adapter.selectedPost.id);
			setResult(RESULT_OK, res);
			isActivityPerformed = true;
			finish();
		} else if (v.getId() == R.id.container) {
			currentWikiId = ((Post)v.getTag()).id;
			showWiki();
		} else if(v.getId() == R.id.activity_title_img || v.getId() == R.id.activity_title) {
			showFlyout();
		} else
			super.onClick(v);
	}

	/**
	 * Shows the children of currentWikiId, taken from the cache when it holds any; otherwise it
	 * requests up to 50 sub-wikis and waits for handleUI. The title changes to that wiki's name
	 * with the down icon, except at the root.
	 */
	private void showWiki() {
		// Clearing the selection here is undone by refreshList, which puts initialWiki back.
		adapter.selectedPost = null;
		if (Cache.masterPostList.get(currentWikiId) != null
				&& Cache.masterPostList.get(currentWikiId).posts.size() != 0) {
			wikis.clear();
			wikis.addAll(Cache.masterPostList.get(currentWikiId).posts);
			for (Post p : wikis)
				p.uiParentId = currentWikiId;
			refreshList();
		} else {
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			wikiList.setVisibility(View.GONE);
			RequestUtility.getSubWikisById(_instance.get(), currentWikiId, _instance.get(), 0, 50);
		}
		// The load-more footer is turned off on every level change.
		adapter.setFooter(false);
		if (Cache.masterPostList.get(currentWikiId) != null) {
			toolBar.setActivityName(Cache.masterPostList.get(currentWikiId).name, _instance.get(), true);
			toolBar.setDownIcon();
		}
		if (currentWikiId.equalsIgnoreCase(rootWikiId)) {
			toolBar.hideDownIcon();
			toolBar.getTitleView().setOnClickListener(null);
			toolBar.setActivityName(getString(R.string.pick_parent_wiki), _instance.get(), true);
		}
	}

	/**
	 * The base class sees the response first, and only unhandled results for the two list types go
	 * on. arg1 carries the request type and arg2 the outcome: 3 for success, 4 for error. On
	 * error, a what -1 message with the error text is queued before the what 1 message.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse res = super.cacheModified(transaction);
		int type = transaction.requestType;
			if (!res.isHandled) {
				// 389 and 384 are the wiki list requests
				if (res.isError) {
					if (type == 389 || type == 384) {
						Message msg = mHandler.obtainMessage(-1, 0, 0, res.errorString);
						Message msg1 = mHandler.obtainMessage(1, type, 4);
						mHandler.sendMessage(msg);
						mHandler.sendMessage(msg1);
					}
				} else {
					if (type == 389 || type == 384) {
						Message msg = mHandler.obtainMessage(1, type, 3);
						mHandler.sendMessage(msg);
					}
				}
			}
		return res;
	}

	@Override
	public void handleUI(Message msg) {
		// A what 1 message ends a wiki request and hides the spinner. Unless arg2 is 4, wikis is
		// rebuilt from the cache for currentWikiId, or for rootWikiId while no level has been
		// entered, and the level must be cached by then. On error the previous rows are shown
		// again.
		if (msg.what == 1) {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			if(msg.arg2 != 4) {
				wikis.clear();
				if (currentWikiId == null) {
					if (rootWikiId != null) {
						wikis.addAll(Cache.masterPostList.get(rootWikiId).posts);
						for (Post p : Cache.masterPostList.get(rootWikiId).posts)
							p.uiParentId = rootWikiId;
					}
				} else {
					wikis.addAll(Cache.masterPostList.get(currentWikiId).posts);
					for (Post p : Cache.masterPostList.get(currentWikiId).posts)
						p.uiParentId = currentWikiId;
				}
			}
			refreshList();
		} else
			super.handleUI(msg);
	}

	@Override
	public void onLoadMore() {
		// Always pages the root level, starting after the rows already held. With 20 rows the next
		// start is 20.
		RequestUtility.getWikisById(_instance.get(), rootWikiId, rootWikiId != null ? rootWikiId : "", _instance.get(),
				wikis.size(), 0, true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar home button follows the same rule as the back key; every item returns true.
		case android.R.id.home:
			if (currentWikiId != null
					&& !currentWikiId.equalsIgnoreCase(rootWikiId)
                    && !currentWikiId.equalsIgnoreCase(Constants.ALL_WIKIS_ID)
                    && !currentWikiId.equalsIgnoreCase(Constants.MY_WIKIS_ID)
					&& !currentWikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID)
					&& !currentWikiId.equalsIgnoreCase(Constants.PINNED_WIKI_ID)
			) {
				handleBackKey();
			} else {
				isActivityPerformed = true;
				finish();
				return true;
			}
		}
		return true;
	}
	/**
	 * Opens a full-screen popup listing the ancestors of currentWikiId, from the root down to the
	 * direct parent, and jumps to the one tapped. Nothing opens before a level is entered or when
	 * that level is not cached.
	 */
	protected void showFlyout(){
        if (currentWikiId == null || currentWikiId.isEmpty())
            return;
	    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.intranet_subpages_list, null, false);

        layout.findViewById(R.id.arrow_up).setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
        View downloadLayout = layout.findViewById(R.id.notifications_list_container);
        downloadLayout.startAnimation(animation);

        Post parent = Cache.masterPostList.get(currentWikiId);
        ArrayList<Post> parents = new ArrayList<>();
        if(parent == null)
            return;
        // Climbs uiParentId links until the root has been added or a link is missing, and a null
        // link is looked up as the empty string. Example: current C has parent B, and B has parent
        // root R, which gives [B, R], reversed to [R, B].
        do {
            parent = Cache.masterPostList.get(parent.uiParentId == null ? "" : parent.uiParentId);
            if(parent != null) {
                parents.add(parent);
                if(parent.id.equalsIgnoreCase(rootWikiId))
                    break;
            } else
                break;
        } while (true);
        Collections.reverse(parents);
        // When projectId yielded no project, the "id" extra is tried first and then "team_id".
        if (project == null)
            project = MATeamsCache.getInstance().getProject(getIntent().getStringExtra("id"));
        if (project == null && getIntent().getStringExtra("team_id") != null)
            project = MATeamsCache.getInstance().getProject(getIntent().getStringExtra("team_id"));
        final WikiHierarchyAdapter hierarchyAdapter = new WikiHierarchyAdapter(parents, project, 1);
        ListView list = layout.findViewById(R.id.subpages_list_id);
        list.setAdapter(hierarchyAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Items are MModel instances; the tapped one's id becomes the new level.
                currentWikiId = ((MModel)hierarchyAdapter.getItem(position)).id;
                showWiki();
                flyoutWindow.dismiss();

            }
        });


        // Any touch on the popup's backdrop dismisses it.
        layout.findViewById(R.id.intranet_pages_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                flyoutWindow.dismiss();
                flyoutWindow = null;
                return false;
            }
        });

        flyoutWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        flyoutWindow.setOutsideTouchable(true);
        flyoutWindow.setBackgroundDrawable(new BitmapDrawable());



        Toolbar tb;

        // The popup anchors to this screen's toolbar, or to the parent activity's header bar when
        // there is none.
        if(toolBar != null)
            tb = toolBar.toolbar;
        else
            tb = ((ProjectDetailsView)getParent()).headerBar.toolbar;

        layout.findViewById(R.id.intranet_pages_layout).setOnClickListener(_instance.get());

        if(tb != null) {
            UiUtility.showPopupWindowWithPointer(BaseActivity.baseIntsance.get(), flyoutWindow,
                    layout, tb, (int) getResources().getDimension(R.dimen.notification_popup_xoffset),(int) getResources().getDimension(R.dimen.notification_popup_xoffset));
        }


        // While the popup is open the title shows nav_down_arrow; the dismiss listener switches it
        // back through setDownIcon.
        if(toolBar != null && toolBar.toolbar != null) {
            ((TextView) toolBar.toolbar.findViewById(R.id.activity_title))
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_down_arrow, 0);
        }


        // Any dismissal resets the icon and clears flyoutWindow, and the null check skips this
        // work once the field is already cleared.
        flyoutWindow.setOnDismissListener(() -> {
            if(flyoutWindow != null) {
                flyoutWindow.dismiss();
                toolBar.setDownIcon();
                flyoutWindow = null;
            }
        });
    }

}
