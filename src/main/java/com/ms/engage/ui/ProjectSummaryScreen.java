/*
 * Shows a team's summary (a type-specific label, description, owner, last activity and creation
 * date) and, for members when awards are enabled, a paged list of awards with core-value chips.
 * onCreate resolves the project from the team cache or the search results and closes the screen
 * when neither has it. It then either renders at once or requests the team details. Server
 * responses arrive in cacheModified, which posts coded messages that handleUI switches on to
 * update views. Award paging state (currentPage, lastPageReached, loadingMore, showFooter) is
 * shared by onLoadMore, cacheModified and handleUI, along with the static
 * FeedsCache.teamAwardFeedList.
 */
package com.ms.engage.ui;

import android.util.Log;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.AwardListViewModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ProjectSummaryScreen extends ProjectBaseActivity implements IPushNotifier, OnLoadMoreListener, UiUtility.CoreValueCallBack {

	/**
	 * Static, so it points at the most recently created instance; it serves as the request
	 * listener, the context and the push notifier.
	 */
	private static WeakReference activityRef;
	private boolean fromLink;
	private Project project;
	/**
	 * Static and shared across instances; each onCreate with extras overwrites it, and it becomes
	 * null if the extra is absent.
	 */
	private static String projectId = "";
	private MAToolBar toolBar;

	/**
	 * Defaults to true; passing "showHeader" as false skips all toolbar setup.
	 */
	private boolean showHeader = true;
	/**
	 * Set when the user leaves by back, home or the logo, and reset in onResume; while it is set,
	 * onPause leaves isActivityPerformed as it is.
	 */
	public boolean isKeyPressed = false;


	// Clears the cached awards and requests the first page again.
	public static void refreshAwardList(ProjectSummaryScreen screen) {
		FeedsCache.teamAwardFeedList.clear();
		screen.currentPage = 1;
		// The same progressloader view is hidden again by handleUI once the award response has
		// been processed.
		screen.findViewById(R.id.progressloader).setVisibility(View.VISIBLE);
		screen.requestAwardList(screen.currentPage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Supplies the layout whose views every later findViewById lookup depends on, so it must
		// come first.
		setProjectMenuDrawer(R.layout.project_summary_layout, true);
		activityRef = new WeakReference(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			projectId = extras.getString("projectId");
			if (extras.containsKey("FROM_LINK")) {
				fromLink = extras.getBoolean("FROM_LINK");
			}
			if(extras.containsKey("showHeader"))
				showHeader = extras.getBoolean("showHeader");
		}
		// Tries the team cache first and then the search results. finish() followed by return
		// means the rest of the class can assume project is non-null.
		project = MATeamsCache.getProject(projectId);
		if(project == null){
			if(Cache.searchTeams != null && !Cache.searchTeams.isEmpty())
				project = MATeamsCache.getProject(Cache.searchTeams,projectId);
		}
		if (project == null) {
			finish();
			return;
		}

		if(showHeader){
			// The toolbar wrapper is created only once; its action views are cleared on every call
			// before being set again.
			if(toolBar == null) {
				Toolbar toolbar = findViewById(R.id.headerBar);
				toolBar = new MAToolBar(((AppCompatActivity) activityRef.get()), toolbar);
			}

			toolBar.removeAllActionViews();

			toolBar.setActivityName(getString(R.string.str_view_summary), ((AppCompatActivity) activityRef.get()), true);

			// With no parent the screen runs on its own and gets a menu button; when embedded in a
			// parent, the action bar is hidden instead.
			if(getParent() == null) {
				toolBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef.get());
			}
		}

		if(getParent() != null) {
			if(getSupportActionBar() != null)
				getSupportActionBar().hide();
		}

		// Cached details are rendered immediately; otherwise a spinner is shown and the team
		// details request is sent, and its response comes back as request type 121.
		if (project.isDetailsAvailable) {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			updateSummaryViews();
		}else {
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			RequestUtility.sendTeamDetailsRequest((ICacheModifiedListener) activityRef.get(), project, (Context) activityRef.get(),fromLink);
		}
		// The award views, progressBar and awardRecyclerView are set up only in this branch.
		// Otherwise the award title and core value sections are hidden.
		if(Utility.isServerVersion13_00((Context) activityRef.get()) && (AppManager.isMangoAwards || Engage.isGuestUser) && project.isMyGroup){
			((TextView) findViewById(R.id.project_award_title)).setText(ConfigurationCache.RecognitionPluralName);
			awardRecyclerView = (EmptyRecyclerView) findViewById(R.id.award_recyclerview);
			awardRecyclerView.setVisibility(View.VISIBLE);
			awardRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			awardRecyclerView.setEmptyView(findViewById(R.id.awards_empty_label));
			((TextView) findViewById(R.id.awards_empty_label)).setText(String.format(getString(R.string.str_format_no_available), ConfigurationCache.RecognitionPluralName));
			awardRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
			progressBar = (ProgressBar) findViewById(R.id.progressloader);
			progressBar.setVisibility(View.VISIBLE);
			// The first award page is requested one second (1000 ms) after onCreate, through
			// refreshAwardList.
			new Handler().postDelayed(() -> refreshAwardList(this), 1000L);
		}
		else{
			findViewById(R.id.project_award_title_layout).setVisibility(View.GONE);
			findViewById(R.id.core_values_parent_layout).setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();

		if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			makeActivityPerfromed();
			finish();
		} else if (id == R.id.award_container){
			// The award container's tag carries the award link; a null or empty link is ignored.
			String link = (String) v.getTag();
			if (link != null && !link.isEmpty()) {
				Intent browsable = new Intent(Intent.ACTION_VIEW,
						Uri.parse(link.trim()));
				new LinkifyWithMangoApps(this, browsable).handleLinkifyText();
			}

		}
		else if (v.getId() == R.id.image_action_btn && (int) v.getTag() == R.drawable.main_menu_logo){
			toggleDrawerLayoutNew();
		}
	}

	/**
	 * Marks the exit as user-driven on this screen, and also on the parent ProjectDetailsView when
	 * the screen is embedded.
	 */
	private void makeActivityPerfromed() {
		isKeyPressed = true;
		isActivityPerformed = true;
		if (this.getParent() != null) {
			((ProjectDetailsView) this.getParent()).isActivityPerformed = true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:	
			makeActivityPerfromed();
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		// When the pause did not come from a key, an embedded screen counts as performing an
		// activity only if the parent's own onPause has not been called; a standalone screen
		// leaves the flag unchanged.
		if (!isKeyPressed) {
			if (this.getParent() != null) {
				isActivityPerformed = !((ProjectDetailsView) this.getParent()).isParentOnPauseCalled();
			}
		}
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			makeActivityPerfromed();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The selected core values are a shared static list. Clearing them here means the next
		// award response is again allowed to refill project.coreValues.
		Cache.selectedCoreValues.clear();
	}
	
	@Override
	protected void onResume() {
		isKeyPressed = false;
		super.onResume();
        // Registering in onResume and unregistering in onStop keeps pushes flowing only while the
        // screen is in the foreground. The null checks skip both calls if the service or the
        // reference is missing.
        if (PushService.getPushService() != null && activityRef != null && activityRef.get() != null) {
            PushService.getPushService().registerPushNotifier((IPushNotifier) activityRef.get());
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (PushService.getPushService() != null && activityRef != null && activityRef.get()!= null) {
			PushService.getPushService().unRegisterPushNotifier((IPushNotifier) activityRef.get());
			
		}
	}
	
	@Override
	public MResponse cacheModified(MTransaction transaction) {		
		Log.d("ProjectWallScreen", "cacheModified() " + transaction.mResponse.response);
        MResponse mResponse = super.cacheModified(transaction);
        int requestType = transaction.requestType;


		// Only responses the base class left unhandled are processed. Every error is posted as
		// message (1, 4), with the error text as its object.
		if(!mResponse.isHandled) {
			if (mResponse.isError) {
				if (requestType == 484)
					mResponse.isHandled = true;
				// parse the error code if present

				String errorCode = mResponse.code;
				if (errorCode != null && errorCode.trim().length() > 0) {
					// Error code "1003" nulls the text, so handleUI hides the spinner but shows no
					// toast.
					if (errorCode.equalsIgnoreCase("1003")) {
						mResponse.errorString = null;
					}
				}
				String errorMsg = mResponse.errorString;
				Message message = mHandler.obtainMessage(1, 4, 4, errorMsg);
				mHandler.sendMessage(message);

			} else if (requestType == 121) {
				project.isDetailsAvailable = true;
				Message message = mHandler.obtainMessage(1, requestType, 3);
				mHandler.sendMessage(message);
			}
			else if (requestType == 484){
				mResponse.isHandled = true;
				if (mResponse.response.get("data") != null) {
					HashMap<String, Object> hashMap = (HashMap<String, Object>) mResponse.response.get("data");
					ArrayList feedList = null;
					if (hashMap != null)
						feedList = (ArrayList) hashMap.get("FEED_LIST");

					lastPageReached = !(feedList != null && !feedList.isEmpty());
				}

				// Core value chips are refreshed from the response only while no core value filter
				// is selected.
				if(Cache.selectedCoreValues.isEmpty() && mResponse.response.get("CoreValueTags") != null){
					ArrayList coreValueList = (ArrayList) mResponse.response.get("CoreValueTags");
					project.coreValues.clear();
					project.coreValues.addAll(coreValueList);
				}

				Message message = mHandler.obtainMessage(1, requestType, 3);
				mHandler.sendMessage(message);
			}

		}
        return super.cacheModified(transaction);
	}

	@Override
	public void gotPush(HashMap hashPushData) {
		// Four subscription and error codes forward their "text" under what -1. Content push types
		// 1 to 5 and 8 post (2, -139), which makes the summary render again.
		if (hashPushData != null && hashPushData.size() > 0) {
			if (hashPushData.containsKey("code")) {
				String code = (String) hashPushData.get("code");
				if (code.equals("MSSUB_001") || code.equals("MSSUB_002")
						|| code.equals("ERR_001") || code.equals("ERR_002")) {
					String string = (String) hashPushData.get("text");
					Message message = mHandler.obtainMessage(-1, 1, 1, string);
					mHandler.sendMessage(message);
				}
			} else if (hashPushData.size() > 0 && hashPushData.containsKey("pushType")) {
				int pushtype = (Integer) hashPushData.get("pushType");
				if (pushtype == 1 || pushtype == 2 || pushtype == 3 || pushtype == 4 || pushtype == 5 || pushtype == 8) {
					Message message = mHandler.obtainMessage(2,-139, -139);
					mHandler.sendMessage(message);
				}
			}

		}
	}
	@Override
	public void handleUI(Message message) {
		int what = message.what;
		switch (what) {
			// arg1 names the request type, or 4 for errors, and arg2 3 marks success.
			case 1:
				if (message.arg1 == 121) {
					if (message.arg2 == 3) {
						findViewById(R.id.progress_large).setVisibility(View.GONE);
						updateSummaryViews();
					}
				} else if (message.arg1 == 484) {
					if (message.arg2 == 3) {
						findViewById(R.id.progress_large).setVisibility(View.GONE);
						if (awardAdapter != null) {
							// Treats 10 as the page size. An empty list hides the footer. A
							// partial page (23 items) or a reached last page hides the footer and,
							// when no filter is active, shows a "no more awards" toast. A full
							// page such as 20 items keeps the footer as the load-more trigger.
							int itemcount = FeedsCache.teamAwardFeedList.size();
							if (FeedsCache.teamAwardFeedList.isEmpty())
								showFooter = false;
							else if (itemcount % 10 != 0 || lastPageReached)
							{
								if (Cache.selectedCoreValues.isEmpty())
									MAToast.makeText(this, getString(R.string.no_more_awards_available), Toast.LENGTH_SHORT);
								showFooter = false;
							}
							else
								showFooter = true;
							awardAdapter.setData(createAwardViewModels());
							awardAdapter.setFooterFlag(showFooter);
						} else {
							// The first response creates the adapter. Here 0 items counts as a
							// full page (0 % 10 == 0), so the footer depends only on
							// lastPageReached.
							awardAdapter = new AwardListAdapter(createAwardViewModels(), this,this);
							awardRecyclerView.setAdapter(awardAdapter);
							showFooter = FeedsCache.teamAwardFeedList.size() % 10 == 0 && !lastPageReached;
							awardAdapter.setFooterFlag(showFooter);
						}
						progressBar.setVisibility(View.GONE);
						// Clearing loadingMore is what lets onLoadMore request the next page.
						loadingMore = false;

						if(project.coreValues.isEmpty())
							findViewById(R.id.core_values_parent_layout).setVisibility(View.GONE);
						else {
							findViewById(R.id.core_values_parent_layout).setVisibility(View.VISIBLE);

							((TextView) findViewById(R.id.recognize_to)).setText(String.format(getString(R.string.is_recognice_for), project.name));

							UiUtility.showCoreValues(project.coreValues, ((FlowLayout) findViewById(R.id.core_values_flow_layout)), true, true, this);
						}
					}
				} else if (message.arg1 == 4) {
					String msg = (String) message.obj;
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					if (msg != null && msg.trim().length() > 0) {
						MAToast.makeText((Context) activityRef.get(), msg,
								Toast.LENGTH_SHORT);
					}
				}
				break;
			case 2:
				if (message.arg1 == -139) {
					updateSummaryViews();
				}
				break;

		}
	}

	/**
	 * The label branches are checked in order and the first match wins: an ad hoc group, then
	 * teamType 1, an opportunity, teamType 2 and teamType 3; any other type keeps the layout's
	 * label. Each of the following rows is hidden when its value is empty or 0.
	 */
	private void updateSummaryViews() {
		if (Utility.isAdhocGroup(project))
			((TextView) findViewById(R.id.project_summary_label)).setText(getResources().getString(R.string.str_group_summary));
		else if (project.teamType == 1)
			((TextView) findViewById(R.id.project_summary_label)).setText(getResources().getString(R.string.str_project_summary));
		else if(project.isOpportunity)
			((TextView) findViewById(R.id.project_summary_label)).setText(getResources().getString(R.string.summary_str));
		else if(project.teamType == 2)
			((TextView) findViewById(R.id.project_summary_label)).setText(getResources().getString(R.string.str_group_summary));
		else if(project.teamType == 3)
			((TextView) findViewById(R.id.project_summary_label)).setText(getResources().getString(R.string.str_department_summary));

		if (project.description != null && !project.description.isEmpty()){
			((TextView) findViewById(R.id.project_summary_txt)).setText(project.description);
		}
		else
			findViewById(R.id.project_summary).setVisibility(View.GONE);

		if (project.creatorName != null && !project.creatorName.isEmpty())
			((TextView) findViewById(R.id.owner_txt)).setText(project.creatorName);
		else
			findViewById(R.id.ownerLayout).setVisibility(View.GONE);
		if (project.getTimeOfLastActivity() == 0) {
			findViewById(R.id.last_activityLayout)
					.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.last_activity_txt)).setText(TimeUtility.formatTime(project
					.getTimeOfLastActivity()));
		}
		if (project.createdAt == 0)
			findViewById(R.id.created_at_layout).setVisibility(View.GONE);
		else
			((TextView) findViewById(R.id.created_at_txt)).setText(TimeUtility.formatTime(project.createdAt));
	}


	private ProgressBar progressBar;
	private EmptyRecyclerView awardRecyclerView;
	AwardListAdapter awardAdapter;
	/**
	 * The award page number, starting at 1 and reset to 1 whenever the list is cleared.
	 */
	int currentPage = 1;
	boolean lastPageReached = false;

	/**
	 * Rebuilds one view model for each cached award feed, in cache order, so the adapter always
	 * receives the whole list rather than only the newest page.
	 */
	private List createAwardViewModels() {
		List awardCards = new ArrayList();
		for (int i = 0; i < FeedsCache.teamAwardFeedList.size(); i++) {
			Feed feed = FeedsCache.teamAwardFeedList.get(i);
			awardCards.add(new AwardListViewModel(feed.pollLable1, feed.name, feed.activityImgurl, feed.gamificationPoints, feed.createdAt, feed.mLink, feed.recFeedCoreValues, feed.rewardPoints,feed));
		}
		return awardCards;
	}

	@Override
	public void onLoadMore() {
		// Ignored while a page is still loading or after the last page. Otherwise, with page 1
		// handled, it sets loadingMore and requests page 2.
		if (!loadingMore && !lastPageReached) {
			loadingMore = true;
			currentPage++;
			requestAwardList(currentPage);
		}
	}

	@Override
	public void updateCoreValues() {
		// After a filter change paging restarts at page 1 with an empty award list.
		FeedsCache.teamAwardFeedList.clear();
		// Unlike onLoadMore, this does not check loadingMore, so it requests page 1 even while
		// another page is pending.
		currentPage = 1;
		findViewById(R.id.progressloader).setVisibility(View.VISIBLE);
		requestAwardList(currentPage);
	}
	private boolean showFooter = true;
	/**
	 * Starts as true, so onLoadMore does nothing until handleUI has processed the first award
	 * page.
	 */
	private boolean loadingMore = true;
	private void requestAwardList(int pageNo){
		RequestUtility.sendTeamAwardListRequest((ICacheModifiedListener) activityRef.get(), project,(Context)activityRef.get(), pageNo);
	}
}
