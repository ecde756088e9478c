/*
 * Lets the user pick one category from a category tree held in Cache, either for posts (fromPost)
 * or for the team kind named by whichTeam: GRP, PRJ or DEP. onCreate reads the intent extras and
 * seeds tempCategoryID from the matching Cache selection. callOnCreate then shows the cached list
 * or requests it from the server, and cacheModified rebuilds the list when a response arrives.
 * Back, home, logo and cancel presses climb the tree through navigateUpCategory until the top,
 * where the activity finishes with RESULT_CANCELED. The Done button returns the chosen ID as
 * SELECTED_PROJECT_CATEGORY_ID with RESULT_OK.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.FilterTeamCategory;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class CategoryChooserView extends EngageBaseActivity implements
			SwipeRefreshLayout.OnRefreshListener {
	
	CategoryListViewItemCheckboxBaseAdapter adapter;
	/**
	 * Soft reference to this activity, cast wherever a Context, AppCompatActivity or click
	 * listener is needed.
	 */
	protected SoftReference _instance;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	MAToolBar toolbar;
	ListView listView;
	/**
	 * When true, the post category maps in Cache are used and whichTeam is ignored for every
	 * lookup.
	 */
	boolean fromPost = false;
	/**
	 * ID of the category whose level is shown. "0" stands for the top level when navigating up.
	 */
	protected String tempCategoryID = "0";
	/**
	 * Compared case-insensitively. A value other than GRP, PRJ or DEP matches no branch, which
	 * leaves the size at 0 and the lists empty.
	 */
	public String whichTeam = "PRJ";
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		_instance = new SoftReference<>(this);
		Intent i = getIntent();
		if(i!=null) {
			Bundle bundle = i.getExtras();
			if (bundle != null) {
				// A missing extra keeps the default "PRJ".
				if (bundle.getString("whichTeam") != null)
					whichTeam = bundle.getString("whichTeam");
				if (bundle.containsKey("fromPost"))
					fromPost = bundle.getBoolean("fromPost", false);
			}
		}

		setContentView(R.layout.category_chooser_list_layout);
		Toolbar toolbarView = (Toolbar) findViewById(R.id.headerBar);
		toolbar = new MAToolBar((AppCompatActivity) _instance.get(), toolbarView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, (Context)_instance.get());
		listView = (ListView) findViewById(R.id.list_view_with_checkbox);
		toolbar.setActivityName(getString(R.string.choose_category),(AppCompatActivity) _instance.get(), true);
		// The Done button is added only for team categories, not when opened from a post.
		if(!fromPost)
		toolbar.setTextButtonAction(R.string.done,getString(R.string.done),(View.OnClickListener) _instance.get());
		// If no branch matches, tempCategoryID keeps its initial "0".
		if(fromPost)
			tempCategoryID = Cache.selectedPostCategoryID;
		else if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
			tempCategoryID = Cache.selectedGroupCategoryID;
		else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
			tempCategoryID = Cache.selectedProjectCategoryID;
		else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
			tempCategoryID = Cache.selectedDepartmentCategoryID;
		
		callOnCreate();
	}

	protected void callOnCreate() {
		
		// The size of the top-level cached list decides whether a server request is needed.
		int size = 0;
		if(fromPost)
			size = Cache.categoriesPostFilter.size();
		else if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
			size = Cache.categoryGrouplistItems.size();
		else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
			size = Cache.categoryProjectlistItems.size();
		else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
			size = Cache.categoryDepartmentlistItems.size();
		// An empty cache shows the large spinner and sends a request whose listener is
		// BaseActivity.baseIntsance. When the response reaches this activity's cacheModified, the
		// list is built.
		if (size == 0) {
			this.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			if(fromPost)
				RequestUtility.sendPostCategoryRequest(((ICacheModifiedListener)BaseActivity.baseIntsance.get()));
			else
				RequestUtility.sendProjectCategoryRequest(((ICacheModifiedListener)BaseActivity.baseIntsance.get()), getApplicationContext(), whichTeam);
		} else {
			setCategoryListViewAdapter();
		}
	}
	
	/**
	 * The base class handles the transaction first. The list is then rebuilt whichever transaction
	 * arrived.
	 */
	public MResponse cacheModified(MTransaction obj) {
		 HashMap response=obj.mResponse.response;
		 MResponse result = super.cacheModified(obj);
		 setCategoryListViewAdapter();
		 return result;
	}

	/**
	 * Shows the siblings of tempCategoryID. If the category has no parent ("-1" or null) or is not
	 * in the master map, the top-level list is used. Otherwise the parent's childrenList is used.
	 * Example: tempCategoryID "12" with parentID "5" lists the children of category 5, which
	 * include 12.
	 */
	public void setCategoryListViewAdapter() {
		
		mSwipeRefreshLayout.setRefreshing(false);
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		ArrayList<FilterTeamCategory> allVals = new ArrayList<>();
		FilterTeamCategory tmp = null;
		/** get parent ID  of the tmp ID*/
		String parentID = "-1" ;
		if(fromPost)
			tmp = (FilterTeamCategory) Cache.masterCategoriesPostFilter.get(tempCategoryID);
		else if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
			tmp = (FilterTeamCategory) Cache.masterGroupCategorylist.get(tempCategoryID);
		else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
			tmp = (FilterTeamCategory) Cache.masterProjectCategorylist.get(tempCategoryID);
		else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
			tmp = (FilterTeamCategory) Cache.masterDepartmentCategorylist.get(tempCategoryID);
		// Only the parentID assignment depends on this check. The branches below run in every
		// case, with parentID still "-1" when tempCategoryID was not found.
		if(tmp != null)
			parentID = tmp.parentID;
			if(fromPost) {
				if (parentID == null || parentID.equals("-1"))
					allVals.addAll(Cache.categoriesPostFilter);
				else {
					// The parent must be present in the master map, otherwise tmp is null here.
					tmp = (FilterTeamCategory) Cache.masterCategoriesPostFilter.get(parentID);
					allVals.addAll(tmp.childrenList);
				}
			}
			else if(parentID == null || parentID.equals("-1")) {
				if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
					allVals.addAll(Cache.categoryGrouplistItems);
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
					allVals.addAll(Cache.categoryProjectlistItems);
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
					allVals.addAll(Cache.categoryDepartmentlistItems);
			}
			else {
				if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP")) {
					tmp = (FilterTeamCategory) Cache.masterGroupCategorylist.get(parentID);
					allVals.addAll(tmp.childrenList);
				}
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ")) {
					tmp = (FilterTeamCategory) Cache.masterProjectCategorylist.get(parentID);
					allVals.addAll(tmp.childrenList);
				}
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP")) {
					tmp = (FilterTeamCategory) Cache.masterDepartmentCategorylist.get(parentID);
					allVals.addAll(tmp.childrenList);
				}
			}
			/** found children */
			adapter = new CategoryListViewItemCheckboxBaseAdapter((Context)_instance.get(),allVals);
			// An empty result shows the no-category view in place of the list.
			if(allVals.size() == 0) {
				findViewById(R.id.viewNoCategory).setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				findViewById(R.id.viewNoCategory).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				// A ScreenActionRunnable of kind 2 is posted on mHandler 300 ms after the adapter
				// is attached.
				mHandler.postDelayed(new ScreenActionRunnable(this, 2), 300);

			}
		
	}

	/**
	 * Refreshes only when the network is up and the list is at the top. In every other case the
	 * refresh indicator is stopped at once. A response follows the same path as in callOnCreate.
	 */
	@Override
	public void onRefresh() {

		if(Utility.isNetworkAvailable(getApplicationContext())) {
			if (listView.getScrollY() == 0) {
				this.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				if(fromPost)
					RequestUtility.sendPostCategoryRequest(((ICacheModifiedListener)BaseActivity.baseIntsance.get()));
				else
					RequestUtility.sendProjectCategoryRequest(((ICacheModifiedListener)BaseActivity.baseIntsance.get()), getApplicationContext(),whichTeam);
			} else {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}else{
			mSwipeRefreshLayout.setRefreshing(false);
			}
		
	}

	/**
	 * The logo and cancel go up one level instead of finishing directly. The action button returns
	 * the selected ID.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo) {
			
			navigateUpCategory(Activity.RESULT_CANCELED,null);
			return;
		
		} else if (v.getId()== R.id.action_cancel) {
			
			navigateUpCategory(Activity.RESULT_CANCELED,null);
			return;
		
		}else if (v.getId() == R.id.action_btn) {

			Intent mIntent = new Intent();
			// "0" is returned when there is no adapter or no selection.
			String tmpStrID = "0";
			if(adapter != null && adapter.getSelectedCategory() != null)
				tmpStrID = adapter.getSelectedCategory().getItemID();
			mIntent.putExtra("SELECTED_PROJECT_CATEGORY_ID", tmpStrID);
			setResult(RESULT_OK, mIntent);
			isActivityPerformed = true;
			finish();
			return;
			
		}
	}
	
	/**
	 * Home goes up one level, and the event is consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			navigateUpCategory(Activity.RESULT_CANCELED,null);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
	/**
	 * Back goes up one level rather than finishing, and the key is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			navigateUpCategory(Activity.RESULT_CANCELED,null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * When the current category has a parent, the view moves to the parent's parent:
	 * tempCategoryID becomes that ID, or "0" if the parent is top-level, and the adapter shows its
	 * children. Example with tree 5→12→30 and tempCategoryID 30: the parent is 12, whose parent is
	 * 5, so tempCategoryID becomes 5 and the children of 5 are shown. A second press sees 5 with
	 * parent "-1" and finishes.
	 */
	private void navigateUpCategory(int result, Intent _intent) {
		/** get the object of tempCategoryID */
		FilterTeamCategory tmp = null;
		if(fromPost)
			tmp = (FilterTeamCategory) Cache.masterCategoriesPostFilter.get(tempCategoryID);
		else if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
			tmp = (FilterTeamCategory) Cache.masterGroupCategorylist.get(tempCategoryID);
		else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
			tmp = (FilterTeamCategory) Cache.masterProjectCategorylist.get(tempCategoryID);
		else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
			tmp = (FilterTeamCategory) Cache.masterDepartmentCategorylist.get(tempCategoryID);
		/** get parent ID */
		final String parentID=(tmp != null) ? tmp.parentID : "-1";
		if(parentID != null && !parentID.equals("-1")) {
			/** back navigate */
			/** get the parent object to get the its the parent of it*/
			if(fromPost)
				tmp = (FilterTeamCategory) Cache.masterCategoriesPostFilter.get(parentID);
			else if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
				tmp = (FilterTeamCategory) Cache.masterGroupCategorylist.get(parentID);
			else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
				tmp = (FilterTeamCategory) Cache.masterProjectCategorylist.get(parentID);
			else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
					tmp = (FilterTeamCategory) Cache.masterDepartmentCategorylist.get(parentID);
			/** back navigate */
			if(tmp.parentID!=null && !tmp.parentID.equals("-1")) {
				/** set the new tempCategoryID */
				tempCategoryID=tmp.parentID;
			} else {
				// The adapter then looks up the key "0" in the master map, so that map must hold
				// an entry keyed "0".
				tempCategoryID="0";
			}
			/** new ID set */
			if (tempCategoryID.equalsIgnoreCase("0")) {
				// Pull-to-refresh works only at the top level.
				mSwipeRefreshLayout.setEnabled(true);
			} else {
				mSwipeRefreshLayout.setEnabled(false);
			}
			if(adapter != null) {
				if(fromPost)
					adapter.setData(((FilterTeamCategory) Cache.masterCategoriesPostFilter.get(tempCategoryID)).childrenList);
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
					adapter.setData(((FilterTeamCategory) Cache.masterGroupCategorylist.get(tempCategoryID)).childrenList);
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
					adapter.setData(((FilterTeamCategory) Cache.masterProjectCategorylist.get(tempCategoryID)).childrenList);
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
					adapter.setData(((FilterTeamCategory) Cache.masterDepartmentCategorylist.get(tempCategoryID)).childrenList);
			}
			
		} else {
			// With no parent, the activity finishes with the given result and plays the bottom
			// exit transition.
			isActivityPerformed = true;
			setResult(result);
			finish();
			UiUtility.endActivityTransitionToBottom((Activity) _instance.get());
			return;
		}
	}
}
