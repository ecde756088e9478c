/*
 * Shows a list of company or team pages, or opens one page directly, from the shared page tree in
 * Cache. A non-empty "projectId" extra switches to team mode, which uses the temp root cache, a
 * project drawer and a team title. Company mode uses the company root cache. When the current
 * model has no subpages, a page request goes out through RequestUtility with this activity as the
 * listener. cacheModified turns each response into a handler message, and handleUI then rebinds
 * currentModel, refreshes the adapter or empty view, or loads the banner. Static coverImageUrl and
 * showBannerFlag carry banner state from preferences and responses to loadBannerImage. Push and
 * feed-count listeners are registered in callOnStart and removed in onStop.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.tour.MaterialShowcaseSequence;
import com.ms.engage.tour.ShowcaseConfig;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Passes itself, through activityRef3, as the feed-count listener, push notifier, IM listener and
 * compose-button touch listener, so these callbacks reach the methods below.
 */
public class CompanyInfoActivity extends ProjectBaseActivity implements IUpdateFeedCountListener, IPushNotifier, OnHeaderItemClickListener, OnComposeActionTouch {
	/**
	 * Created only on the new-version path in setUpCompanyAdapter; while it is null,
	 * refreshAdapterData builds the list or opens a page instead of pushing new data.
	 */
	public CompanyAdapterNew adapter;
	/**
	 * Points at Cache.rootCompanyInfo or Cache.tempRootCompanyInfo depending on isTemp, or at the
	 * server's "parent" model after a matching page response.
	 */
	CompanyInfoModel currentModel;

	/**
	 * Every Context and listener argument in this class goes through this reference;
	 * onServiceStartCompleted recreates it if it has been cleared.
	 */
	WeakReference activityRef3;
	private ProgressBar progressBar;
	private TextView emptyView;
	LinearLayoutManager layoutManager;

	/**
	 * Read from the "projectId" extra, so it is null when that key is absent. Some checks treat
	 * only a non-empty value as team mode, while others (openSelectedPage, handleBackNavigation,
	 * the request model) test only for non-null.
	 */
	String projectId2 = "";
	SharedPreferences preferences;
	private MAToolBar toolBar;
	private String headerName;
	/**
	 * True from onCreate or onResume until onStop; openSelectedPage does not navigate while it is
	 * false.
	 */
	private boolean isVisible;

	/**
	 * Set by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted; while set,
	 * onPause leaves isActivityPerformed as it is.
	 */
	public boolean isKeyPressed = false;
	private String landingPage2 = "";
	/**
	 * Chooses a linear list with CompanyAdapterNew (true) or a grid with CompanyAdapter (false).
	 */
	private boolean isNewVersion = true;
	private boolean isProjectLanding =false;
	private boolean fromSideNavigation = false;
	/**
	 * Set when data arrives or the service restarts during a post-notification flow while the list
	 * cannot be shown; onResume acts on it.
	 */
	boolean pendingRefresh = false;

	/**
	 * Set by onLoadSubItem so that the next page response only redraws the adapter.
	 */
	boolean loadingSubItem = false;
	@Override
	public void updateCounts() {
		// Only the root model (no parent) posts the message; handleUI case 2/-133 then redraws the
		// bottom menu.
		if ((currentModel != null) && (currentModel.parent == null) && mHandler != null) {
			Message message = mHandler.obtainMessage(2, -133, -133);
			mHandler.sendMessage(message);
		}
	}


	/**
	 * Selects the temp root cache and the parent id "-2" instead of the company root and "-1".
	 */
	boolean isTemp = false;

	EmptyRecyclerView recyclerView;
	/**
	 * Static, so every instance shares it; onCreate seeds it from preferences and each page
	 * response overwrites it.
	 */
	static String coverImageUrl;
	private static boolean showBannerFlag;

	/**
	 * Forced true when showAsLanding is set, and also set by the "fromTeamShortcut" extra.
	 */
	private boolean showList = false;

	boolean fromTeamShortcut = false;
	SwipeRefreshLayout swipeRefreshLayout;
	private boolean showHeader = true;
	ArrayList composeOptions = null;

	private View composeButton;

	@Override
	public void UIStale(int retcode) {

		// For code 135 on the "I" landing page, posts arg1 135 so that handleUI rebuilds the
		// header and drawer, then opens the passcode screen. Code 69 posts arg1 3 with arg2 69,
		// which redraws from the cache. Every other code goes to the base class.
		if (retcode == 135) {

			if (landingPage2.equalsIgnoreCase("I")) {

				Message message = mHandler.obtainMessage(1, retcode, 3);
				mHandler.sendMessage(message);
				Utility.showSetPasscodeScreen((Context) activityRef3.get());
			} else
				super.UIStale(retcode);

		} else if(retcode == 69) {
			Message message = mHandler.obtainMessage(1, 3, retcode);
			mHandler.sendMessage(message);
		} else {
			super.UIStale(retcode);
		}
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {

		// The base class runs first; its isHandled flag decides which of the two branches below
		// applies.
		MResponse response = super.cacheModified(transaction);

		int mRequestType = transaction.requestType;

		String errorString = response.errorString;

		if (!response.isHandled) {
			if (response.isError) {
				if ((errorString != null) && (errorString.trim().length() > 0)) {
					// Any non-blank error text is posted as message what -1 with the text as obj.
					Message message = mHandler.obtainMessage(-1, 0, 0, errorString);
					mHandler.sendMessage(message);
				}

                // A failed page request stops the pull-to-refresh spinner, and for three of the
                // request types it also makes the list area visible again, so the screen does not
                // stay hidden behind the progress bar.
                switch (mRequestType) {
                    case 330:
                    case 327:
                    case 328:
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        break;
                    case 69:
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        break;
                }

			} else {
                // On success, showBannerFlag changes only when the response has the key, but
                // coverImageUrl is always replaced. For example, a response without a cover URL
                // sets it to null, and loadBannerImage then hides the banner.
                switch (mRequestType) {
                    case 330, 327 -> {
                        if (response.response.containsKey("show_banner_flag"))
                            showBannerFlag = Boolean.valueOf((String) response.response.get("show_banner_flag"));
                        coverImageUrl = (String) response.response.get(Constants.COVER_IMAGE_URL);
                    }
                    case 328 -> {
                        if (response.response.containsKey("show_banner_flag"))
                            showBannerFlag = Boolean.valueOf((String) response.response.get("show_banner_flag"));

                        coverImageUrl = (String) response.response.get(Constants.COVER_IMAGE_URL);
                    }
                }

                // Forwards transaction.extraInfo as obj with arg1 3 and arg2 the request type;
                // handleUI reads its "parent" entry for the page types.
                if (mRequestType == 330
						|| mRequestType == 327
						|| mRequestType == 328
						|| mRequestType == 324) {
                    Message message = mHandler.obtainMessage(1, 3, mRequestType, transaction.extraInfo);
                    mHandler.sendMessage(message);
                }
			}
		} else {
			if (response.isError) {
				// When the base class handled an error, posts 2/-149 and stops the spinner.
				Message message = mHandler.obtainMessage(2, -149, -149);
				mHandler.sendMessage(message);
				if (swipeRefreshLayout != null)
					swipeRefreshLayout.setRefreshing(false);
			}
		}

		return response;
	}


	@Override
	public void gotPush(HashMap msg) {
		Log.d("CompanyInfoActivity", "gotPush - begin -" + msg);
		// Only push types 1, 3 and 5 refresh the notification list; the value must be an Integer,
		// or the cast throws.
		if ((msg != null) && (msg.size() > 0) && (msg.containsKey("pushType"))) {
			int pushId = ((Integer) msg.get("pushType")).intValue();
			if ((pushId == 1) || (pushId == 3) || (pushId == 5))
				updateNotificationList(pushId);
		}
	}

	@Override
	public void handleListFilterActions(int item) {
		// Index 0 opens the news screen and index 1 restarts this activity, matching the order of
		// labels in setFilterListActions. Both paths mark the activity as performed and then
		// finish it.
		makeActivityPerfromed();
		if (item == 0 ) {
			Intent intent = new Intent((Context) activityRef3.get(), CompanyNewsScreen.class);
			intent.putExtra("from_side_navigation", true);
			startActivity(intent);
		} else if (item == 1 ) {

			Intent companyInfoIntent = new Intent((Context) activityRef3.get(), CompanyInfoActivity.class);
			startActivity(companyInfoIntent);
		}
		finish();
	}

	@Override
	public void handleListFilterActions(String assetId) {
	}

	@Override
	public void handleUI(Message msg) {
		switch (msg.what) {
			case 2: {
				switch (msg.arg1) {
					case -133: {
						// The bottom menu is redrawn only in company mode with the header shown
						// and a toolbar built.
						if ((toolBar != null) && (showHeader) && (projectId2 == null)) {
							if (bottomMenuAdapter != null)
								bottomMenuAdapter.notifyDataSetChanged();
						}
						break;
					}
					case -193: {
						// During a post-notification flow, this rebinds currentModel to the cache
						// root and defers the redraw to onResume through pendingRefresh.
						if (Cache.isFromPostNotification) {
							if (!isTemp) currentModel = Cache.rootCompanyInfo;
							else currentModel = Cache.tempRootCompanyInfo;
							pendingRefresh = true;
						} else
							super.handleUI(msg);
						break;
					}
					default:
						super.handleUI(msg);
                }
				break;
			}

			case 1: {

				if (msg.arg1 == 4) {
					String message = (String) msg.obj;
					if ((message != null) && (message.trim().length() > 0)) {
						// arg1 4 carries a message string that is toasted only when it is not
						// blank.
						MAToast.makeText(CompanyInfoActivity.this, message, Toast.LENGTH_SHORT);
					}
				} else if (msg.arg1 == 3) {

					if (msg.arg2 == 328 || msg.arg2 == 330 || msg.arg2 == 327) {

						HashMap response = (HashMap) msg.obj;
						MModel server = (CompanyInfoModel) response.get("parent");
						// A sub-item load only redraws the adapter and returns early, skipping the
						// model rebind and the spinner stop below.
						if (loadingSubItem) {
							adapter.notifyDataSetChanged();
							loadingSubItem=false;
							return;
						}
						Log.d("CompanyInfo ","server parent" + server);
						int messageWhat = msg.arg2;
						// Responses are applied only when their parent id equals the current
						// model's id. Any other response just stops the spinner.
						if (currentModel != null && server != null && currentModel.id.equals(server.id)) {

							// Team mode rebinds to the temp root cache, while company mode adopts
							// the parent object from the response.
							if (projectId2 != null && !projectId2.isEmpty() ) {
								currentModel = Cache.tempRootCompanyInfo;
							} else {
								currentModel = (CompanyInfoModel) response.get("parent");
							}
							// With no subpages, shows the empty message, using the pages label for
							// type 328 and the company-info label otherwise. For a team the user
							// has not joined, it also shows the join fragment in the container.
							if ((currentModel != null) && ((currentModel.subpages == null) || (currentModel.subpages.size() == 0))) {

								progressBar.setVisibility(View.GONE);
								if (msg.arg2 == 328) {
									emptyView.setText(String.format(getString(R.string.str_format_no_available),getString(R.string.str_pages)));
								}else{
									emptyView.setText(String.format(getString(R.string.str_format_no_available),ConfigurationCache.CompanyInfoLabelName));
								}

								swipeRefreshLayout.setVisibility(View.VISIBLE);
								Project team = MATeamsCache.getProject(projectId2);
								if (team != null && !team.isMyGroup) {
									findViewById(R.id.container).setVisibility(View.VISIBLE);
									attacheProjectJoinFragment(R.id.container,team);

								}
							} else {
								refreshAdapterData();
								if (showAsLanding) {
									loadBannerImage();
								}
								// hide loader after new api response
								progressBar.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.VISIBLE);
							}
						}
						swipeRefreshLayout.setRefreshing(false);
					}  else if (msg.arg2 == 69) {
						// arg2 69 redraws only when the current model is the company root (id
						// "-1"), setting the empty text if there are no pages. The banner is
						// reloaded in every case.
						if (currentModel != null && currentModel.id.equals("-1")) {
							if (currentModel.subpages != null && currentModel.subpages.size() != 0) {
								refreshAdapterData();
								swipeRefreshLayout.setVisibility(View.VISIBLE);
							} else {
								refreshAdapterData();
								emptyView.setText(String.format(getString(R.string.str_format_no_available),ConfigurationCache.CompanyInfoLabelName));
							}
						}
						loadBannerImage();

					} else if (msg.arg2 == 324) {

						if (adapter != null)
							adapter.notifyDataSetChanged();


					} else
						super.handleUI(msg);
				}
				// Any arg1 other than 135 also reaches super.handleUI, including the arg1 3 and 4
				// messages already handled above, except when the sub-item path returned early.
				if (msg.arg1 == 135) {
					if (landingPage2.equalsIgnoreCase("I")) {
						setHeaderBarUI(ConfigurationCache.CompanyInfoLabelName);
						updateMenuDrawer(true);
					} else
						updateMenuDrawer(false);
				} else
					super.handleUI(msg);
				break;
			}
		}
	}

	private void refreshAdapterData() {
		// Requires currentModel and its subpages. On the new version it reuses the adapter, or,
		// before one exists, builds the list or jumps into the first page depending on showList.
		// The old version builds a fresh grid adapter each time.
		if (isNewVersion) {
			if (null != adapter)
				adapter.setData(currentModel.subpages);
			else {
				if (showList) {
					setUpCompanyAdapter();
				} else
					openSelectedPage();
			}
		} else {

			CompanyAdapter adapter = new CompanyAdapter((CompanyInfoActivity) activityRef3.get(), currentModel.subpages, R.layout.company_grid_item, (View.OnClickListener) activityRef3.get(), 1);
			recyclerView.setAdapter(adapter);
		}
	}
	boolean showAsLanding = false;
	private void openSelectedPage() {
		// While the activity is hidden, nothing opens. A post-notification flow with the push
		// service running marks pendingRefresh so that onResume redraws instead.
		if (!isVisible) {
			if (Cache.isFromPostNotification && PushService.isRunning) {
				pendingRefresh = true;
			}
			return;
		}
		CompanyInfoModel model;
		// Takes the first subpage of the temp root whenever projectId2 is non-null, even if empty,
		// or of the company root otherwise. The list must not be empty, or get(0) throws.
		if (projectId2 != null)
			model = (CompanyInfoModel) Cache.tempRootCompanyInfo.subpages.get(0);
		else
			model = (CompanyInfoModel) Cache.rootCompanyInfo.subpages.get(0);
		if (model.isNewsPage) {
			Intent intent = new Intent((Context) activityRef3.get(), showAsLanding ? CompanyNewsScreen.class : CompanyNewsScreenAsLandingPage.class);
			ConfigurationCache.CompanyNewsLabelName = model.name;
			// CLEAR_TOP is skipped when the screen was opened from a notification, so the existing
			// back stack is kept.
			if (!fromNotification)
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("id", model.id);
			intent.putExtra("projectId", projectId2);
			startActivityForResult(intent, 10100);
		} else {
			// Plain pages open only when currentModel has subpages; the chosen model is linked to
			// currentModel as its parent before starting.
			if (currentModel != null && currentModel.subpages.size() > 0) {
				model.parent = currentModel;
				Intent intent = new Intent((Context) activityRef3.get(), showAsLanding ? PageDetailActivity.class : NewReaderPostDetailActivityAsLandingPage.class);
				intent.putExtra("id", model.id);
				intent.putExtra("projectID", projectId2);
				intent.putExtra("hasSubpage", model.hasSubpage);
				intent.putExtra("isProjectLanding", isProjectLanding);
				intent.putExtra("post_type", "C");
				intent.putExtra("headertitle", model.shortName);
				intent.putExtra("showHeaderBar", true);
				if (projectId2 == null || projectId2.isEmpty() ) {
					if(!fromNotification)
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
			}
		}

		// Inside the project tab host, the parent records the navigation; on its own, this
		// activity sets the flag itself.
		if (getParent() != null)
			((ProjectDetailsView) getParent()).markActivityAsPerformed();
		else
			isActivityPerformed = true;

		// Unless this list is the landing page, the activity finishes after opening the page.
		if(!showAsLanding)
			finish();
	}

	private void callOnStart() {

		// Only the root model registers the feed-count listener, push notifier and IM listener.
		// onPause clears the IM listener and onStop removes the other two.
		if ((currentModel != null) && (currentModel.parent == null)) {
			if (activityRef3 != null && activityRef3.get() != null) {
				PushService ps = PushService.getPushService();

				if (ps != null) {
					registerFeedCountListener((IUpdateFeedCountListener) activityRef3.get());

					ps.registerPushNotifier((IPushNotifier) activityRef3.get());
					ps.setGotIMListener((IGotIMPushCallback) activityRef3.get());
				}
			}
		}


		if (landingPage2.equalsIgnoreCase("I")) {
			if (activityRef3 != null && activityRef3.get() != null) {
				if (mMenuDrawer != null) {
					int drawerState = mMenuDrawer.getDrawerState();
					// Drawer states 8 and 4 are the ones treated as open, both here and in
					// onKeyDown.
					if (drawerState == 8 || drawerState == 4) {
						mMenuDrawer.closeMenu();
					}
				}
			}
		}

		// With network and an empty current model, the activity requests pages. Team mode passes a
		// new model keyed by getParentIdForRequest. Offline, it drops the spinner and shows the
		// empty list. onStart and onServiceStartCompleted both call this method, so each call can
		// send a request.
		if ((activityRef3 != null) && (activityRef3.get() != null) && (Utility.isNetworkAvailable((Context) activityRef3.get()))) {
			if (currentModel != null && (currentModel.subpages == null || currentModel.subpages.isEmpty())) {

				RequestUtility.sendCompanyInfoRequest(currentModel.id, projectId2, (ICacheModifiedListener) activityRef3.get(), projectId2 != null ? new CompanyInfoModel(getParentIdForRequest()) : currentModel, isTemp, false);
			}

		} else {
			progressBar.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
		}
	}

	final String getParentIdForRequest() {
		// For example, isTemp true gives "-2", the temp-root parent id; otherwise "-1".
		return isTemp ? "-2" : "-1";
	}

	private void setHeaderBarUI(String s) {
		Toolbar headerBar = (Toolbar) findViewById(R.id.headerBar);
		// A new MAToolBar wraps the header bar on every call.
		toolBar = new MAToolBar((AppCompatActivity) activityRef3.get(), headerBar);

		// Inside the project tab host, this activity's own action bar is hidden and the title goes
		// to the parent's centered header bar.
		if (getParent() != null && getSupportActionBar() != null) {
			getSupportActionBar().hide();
			((ProjectDetailsView) getParent()).headerBar.setActivityName(s, this);
			((ProjectDetailsView) getParent()).headerBar.setActivityTitleToCentre(true);
		} else {

			toolBar.removeAllActionViews();
			// Team titles use the team's non-empty pageLable, or the pages string otherwise.
			// Company mode shows the given title plus the what's-new icon with the unread
			// notification and conversation counts.
			if (projectId2 != null && !projectId2.isEmpty() ) {
				String title  = getString(R.string.str_pages);
				if (MATeamsCache.getTeam(projectId2) != null) {
					Project team = MATeamsCache.getTeam(projectId2);
					if (!team.pageLable.isEmpty())
						title = team.pageLable;
				}
				toolBar.setActivityName(title, this, true);
			} else {
				toolBar.setActivityName(s, this);
				toolBar.setWhatsNewIcon((View.OnClickListener) activityRef3.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
			}

			if (projectId2 != null && !projectId2.isEmpty() ) {
                toolBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef3.get());
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Header and title logos toggle the menu drawer, the image action button toggles the
		// drawer layout, and any other view goes to the base class.
		if (id == R.id.app_header_logo || id == R.id.activity_title_logo)
		{
			if (mMenuDrawer != null)
				mMenuDrawer.toggleMenu();
		}
		else  if (id == R.id.image_action_btn)
		{
			toggleDrawerLayoutNew();
		}else {
			super.onClick(v);
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (swipeRefreshLayout != null) {
			// Three columns in portrait and five in landscape, but the count only matters for the
			// old-version grid. The swipeRefreshLayout check skips this step when onCreate
			// finished without building the views.
			int spanCount = 3;
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				spanCount = 5;
			}

			if (isNewVersion)
				layoutManager = new LinearLayoutManager((Context) activityRef3.get());
			else
				layoutManager = new GridLayoutManager((Context) activityRef3.get(), spanCount);
			recyclerView.setLayoutManager(layoutManager);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned first, because every later step reaches this activity through it.
		activityRef3 = new WeakReference(this);
		super.onCreate(savedInstanceState);
		isVisible = true;
		if (getParent() != null)
			setTheme(R.style.AppThemeNoTitle);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		headerName = ConfigurationCache.CompanyInfoLabelName;
		showAsLanding = getResources().getBoolean(R.bool.showCompanyListAsLanding);
		// Without extras, the activity marks itself performed and finishes.
		if (bundle != null) {
			projectId2 = bundle.getString("projectId");

			if (bundle.containsKey("headerName"))
				headerName = bundle.getString("headerName");
			if (bundle.containsKey("isProjectLanding"))
				isProjectLanding = bundle.getBoolean("isProjectLanding");
			if (bundle.containsKey("isTemp"))
				isTemp = bundle.getBoolean("isTemp");
			if (bundle.containsKey("showHeader"))
				showHeader = bundle.getBoolean("showHeader");
			if (bundle.containsKey("showList"))
				showList = bundle.getBoolean("showList");

			if (bundle.containsKey("fromTeamShortcut"))
				showList = fromTeamShortcut = bundle.getBoolean("fromTeamShortcut");

		 readIntent();

			preferences = PulsePreferencesUtility.INSTANCE.get((Context) activityRef3.get());
			// The landing-page preference defaults to "D"; the value "I" changes the header,
			// drawer, back handling and showcase below.
			landingPage2 = preferences.getString("domain_landing_page", "D");
			// The version check compares the dotted parts as numbers: "12.6", "12.10" and
			// "13.0" pass, while "9.0" and the default "0.0" fail.
			isNewVersion = Utility.compareVersion(preferences.getString("mangoapps_current_version", "0.0"), "12.6");

			// Team mode inflates the project drawer layout, and company mode inflates the standard
			// one.
			if (projectId2 != null && !projectId2.isEmpty() ) {
                super.setProjectMenuDrawer(R.layout.company_info_layout_navigation_list, true);
			} else
				super.setMenuDrawer(R.layout.company_info_layout);

			fromSideNavigation = getIntent().getBooleanExtra("from_side_navigation", false);
			coverImageUrl = preferences.getString(Constants.COVER_IMAGE_URL, null);
			showBannerFlag = preferences.getBoolean("show_banner_flag", false);

			currentModel = !isTemp ? Cache.rootCompanyInfo : Cache.tempRootCompanyInfo;

			// Team mode outside list mode empties the shared temp cache, so callOnStart always
			// fetches fresh pages for it.
			if (isTemp && !showList)
				currentModel.subpages.clear();

			//Company Info is shared for Teams Info also
			progressBar = (ProgressBar) findViewById(R.id.company_info_progressbar);
			emptyView = (TextView) findViewById(R.id.info_empty_view);
			// handleUI replaces this text with the formatted "no available" string once a response
			// arrives.
			emptyView.setText("No " + ConfigurationCache.CompanyInfoLabelName + " Available");
			composeButton = findViewById(R.id.compose_btn);
			composeButton.setOnTouchListener((View.OnTouchListener) activityRef3.get());
			// In company mode from side navigation or as landing, the title is the model's text
			// when non-empty; otherwise it is the headerName extra, falling back to the
			// company-info label.
			if ((projectId2 == null) && ((fromSideNavigation) || (showAsLanding))) {
				setHeaderBarUI((currentModel.toString().equals("") ? ConfigurationCache.CompanyInfoLabelName : currentModel.toString()));
			} else {
				setHeaderBarUI(((headerName == null) || (headerName.isEmpty()) ? ConfigurationCache.CompanyInfoLabelName : headerName));
			}
			swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.company_info_gridview);
			UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, (Context) activityRef3.get());
			recyclerView = (EmptyRecyclerView) findViewById(R.id.company_list_id);
			recyclerView.setEmptyView(emptyView);
			int numOfColumn = 3;

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				numOfColumn = 5;
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				numOfColumn = 3;
			}
			if (isNewVersion) {
				layoutManager = new LinearLayoutManager((Context) activityRef3.get());
				UiUtility.setRecyclerDecoration(recyclerView, emptyView.getId(), (Activity) activityRef3.get(),swipeRefreshLayout);
			} else {
				layoutManager = new GridLayoutManager((Context) activityRef3.get(), numOfColumn);
				recyclerView.setLayoutManager(layoutManager);
			}

			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setEnabled(true);
				recyclerView.addOnScrollListener(new CompanyInfoScrollListener(this));
			}
			// As a landing page, the activity always lists the pages, and clearing
			// fromSideNavigation makes the cached path below build the adapter instead of jumping
			// in.
			if(showAsLanding){
				showList = true;
				fromSideNavigation = false;
			}
			if (projectId2 == null) {
				// With cached pages, company mode shows them at once; otherwise the spinner stays
				// until handleUI receives the response.
				if (Cache.rootCompanyInfo.subpages.size() > 0) { // Data already in cache
					progressBar.setVisibility(View.GONE);
					swipeRefreshLayout.setVisibility(View.VISIBLE);
					if (fromSideNavigation)
						openSelectedPage();
					else
						setUpCompanyAdapter();
				} else {
					progressBar.setVisibility(View.VISIBLE);
					swipeRefreshLayout.setVisibility(View.GONE);
				}

			} else {
				// Team mode follows the same pattern but uses showList to choose between list and
				// direct open, and it also hides the compose button while loading.
				if (currentModel.subpages.size() > 0) {
					progressBar.setVisibility(View.GONE);
					swipeRefreshLayout.setVisibility(View.VISIBLE);
					if(showList)
						setUpCompanyAdapter();
					else
						openSelectedPage();
				} else {
					progressBar.setVisibility(View.VISIBLE);
					swipeRefreshLayout.setVisibility(View.GONE);
					composeButton.setVisibility(View.GONE);
				}
			}

			swipeRefreshLayout.setOnRefreshListener(new CompanyInfoRefreshListener(this));

			composeOptions = updateUniversalComposeOptionsCust();
			// The compose button is hidden when there is nothing to compose. The showcase tour on
			// it runs only in company mode, for app type 7 or the "I" landing page.
			if (composeOptions.isEmpty()) {
				findViewById(R.id.compose_btn).setVisibility(View.GONE);
			}if((EngageApp.getAppType() == 7 || landingPage2.equalsIgnoreCase("I")) && (projectId2 == null)){
				ShowcaseConfig config = new ShowcaseConfig((Context) activityRef3.get());
				config.setDelay(100);

				MaterialShowcaseSequence sequence = new MaterialShowcaseSequence((Activity)activityRef3.get(), "feeds");
				sequence.setConfig(config);
				sequence.addSequenceItem(composeButton, getString(R.string.feed_showcase_text_two),getString(R.string.showcase_dismiss_text),85,10);
				sequence.start();
			}

			openScreenFromPendingIntent(intent);
		} else {
			isActivityPerformed = true;
			finish();
		}

	}

	private void setUpCompanyAdapter() {
		loadBannerImage();
		Log.d("CompanyInfoActivity", "cache modifies.._______________________________.must ve got response :" + Cache.rootCompanyInfo.subpages);
		if (isNewVersion) {
			// On the new version, a single subpage on a 13.2 server outside list mode is opened
			// directly through onItemClick. The adapter is still built afterward.
			if (currentModel.subpages.size() == 1 && Utility.isServerVersion13_2((Context) activityRef3.get()) && !showList) {
				CompanyInfoModel configuration = (CompanyInfoModel) currentModel.subpages.get(0);
				onItemClick(configuration, null);
			}
			adapter = new CompanyAdapterNew(((CompanyInfoActivity) (activityRef3.get())), currentModel.subpages, R.layout.company_grid_item, (View.OnClickListener) activityRef3.get(), 1);
			// Team-mode lists tell the adapter they show project pages.
			if(projectId2!=null && !projectId2.isEmpty()) {
			    adapter.isProjectPage(true);
            }
			recyclerView.setAdapter(adapter);
		} else {
			CompanyAdapter adapter = new CompanyAdapter(((CompanyInfoActivity) (activityRef3.get())), currentModel.subpages, R.layout.company_grid_item, (View.OnClickListener) activityRef3.get(), 1);
			recyclerView.setAdapter(adapter);

		}
	}


	private void loadBannerImage() {
		Log.d(getLocalClassName(), "setBannerImage: " + coverImageUrl);
		SimpleDraweeView bannerImage = findViewById(R.id.banner_img);

		// The banner shows only with a non-empty cover URL and the flag set. The Fresco controller
		// reuses the view's old controller, and both intermediate and final images resize the
		// view.
		if (coverImageUrl != null && !coverImageUrl.isEmpty() && showBannerFlag) {

			BaseControllerListener listener = new BaseControllerListener() {
				@Override
				public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
					super.onFinalImageSet(id, imageInfo, animatable);

					setBannerAspectRatio(CompanyInfoActivity.this, bannerImage, (ImageInfo) imageInfo);
				}

				@Override
				public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
					super.onIntermediateImageSet(id, imageInfo);

					setBannerAspectRatio(CompanyInfoActivity.this, bannerImage, (ImageInfo) imageInfo);
				}
			};
			PipelineDraweeControllerBuilder dcb = Fresco
					.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(coverImageUrl)).setOldController(bannerImage.getController()).setControllerListener(listener).setAutoPlayAnimations(false);
			bannerImage.setController(dcb.build());
			bannerImage.setVisibility(View.VISIBLE);
		} else bannerImage.setVisibility(View.GONE);

	}

	static void setBannerAspectRatio(CompanyInfoActivity companyInfoActivity, SimpleDraweeView bannerImage, @Nullable ImageInfo imageInfo) {
		if (imageInfo != null) {
			// The view takes the image's width-to-height ratio, so a 1200×400 image gives 3.0. A
			// null info leaves the current ratio unchanged.
			bannerImage.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
		}
	}





	public void makeActivityPerfromed() {
		// Also marks the project tab host as performed when there is one.
		isKeyPressed = true;
		isActivityPerformed = true;
		if (getParent() != null)
			((ProjectDetailsView) getParent()).isActivityPerformed = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 10002 only redraws the list when an adapter exists; in every other case the base
		// class handles it.
		if (resultCode == 10002) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	public void onItemClick(CompanyInfoModel model,View cardView) {
		// Clicking the company root's first subpage goes through openSelectedPage instead of the
		// branches below.
		if (!Cache.rootCompanyInfo.subpages.isEmpty() && ((CompanyInfoModel) Cache.rootCompanyInfo.subpages.get(0)).id.equalsIgnoreCase(model.id)) {
			openSelectedPage();
			return;
		}

		// News and location pages open their own screens with request 10100, and the activity
		// finishes first unless it is the landing page.
		if (model.isNewsPage) {
			Intent intent = new Intent((Context) activityRef3.get(), showAsLanding ? CompanyNewsScreen.class : CompanyNewsScreenAsLandingPage.class);
			ConfigurationCache.CompanyNewsLabelName = model.name;
			intent.putExtra("id", model.id);
			makeActivityPerfromed();
			if(!showAsLanding)
				finish();
			startActivityForResult(intent, 10100);
		} else if (model.isLocationPage) {

			Intent intent = new Intent((Context) activityRef3.get(), showAsLanding ? LocationScreen.class : LocationScreenAsLandingPage.class);
			intent.putExtra("id", model.id);
			intent.putExtra("name", model.name);
			makeActivityPerfromed();
			if (!showAsLanding)
				finish();
			startActivityForResult(intent, 10100);
		} else {
			// Other pages open PageDetailActivity with CLEAR_TOP, provided currentModel has
			// subpages.
			if (currentModel != null && currentModel.subpages.size() > 0) {
				model.parent = currentModel;
				isActivityPerformed = true;
				if(!showAsLanding)
					finish();

				String page_id = model.id;
				String page_name = model.shortName;
				boolean isHas_sub_page = model.hasSubpage;
				Intent intent = new Intent((Context) activityRef3.get(), PageDetailActivity.class);

				intent.putExtra("id", page_id);
				intent.putExtra("projectID", projectId2);
				intent.putExtra("hasSubpage", isHas_sub_page);
				if(projectId2!=null)
					intent.putExtra("isProjectLanding", false);
				intent.putExtra("post_type", "C");
				intent.putExtra("headertitle", page_name);
				intent.putExtra("showHeaderBar", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				makeActivityPerfromed();
				// With a card view, the page scales up from the card. If building the options
				// yields nothing or starting with them throws, it falls back to the zoom
				// transition.
				if (cardView != null) {
					ActivityOptions options = ActivityOptions.makeScaleUpAnimation(cardView, 0, 0, cardView.getWidth(), cardView.getHeight());
					if (options != null && options.toBundle() != null) {
						try {
							startActivity(intent, options.toBundle());
						} catch (Exception e) {
							startActivity(intent);
							overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
						}
					} else {
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					}
				}else {
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes an open drawer, or otherwise runs handleBackNavigation; either way the key
		// is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMenuDrawer != null) {
				int drawerState = mMenuDrawer.getDrawerState();
				if (drawerState == 8 || drawerState == 4) {
					mMenuDrawer.closeMenu();
					return true;
				}
			}
			handleBackNavigation();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean handleBackNavigation() {
		// In team mode the activity is marked performed, and inside the tab host the project's
		// data is cleaned.
		if (projectId2 != null) {
			makeActivityPerfromed();
			if (getParent() != null) { //Project Tab
				Utility.cleanProjectData(getProject());
			}
		} else {
			SharedPreferences myPref = PulsePreferencesUtility.INSTANCE.get((Context) activityRef3.get());
			String landingPage = myPref.getString("domain_landing_page", "D");
			// In company mode, unless the landing page is "I", the saved landing index (or
			// Constants.DEFAULT_MODEL_POSITION) is restored in the drawer and as the active
			// screen.
			if (!landingPage.equalsIgnoreCase("I")) {
				int savedPos = myPref.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
				MenuDrawer.setSelectedIndex(savedPos);
				Utility.setActiveScreenPosition((Context) activityRef3.get(), savedPos);
				makeActivityPerfromed();
			}
		}

		finish();

		return true;
	}

	@Override
	public void onMoreClick() {
		String[] feedCreationOptions = Utility.getAppsRelatedShareActions((Context) activityRef3.get(), "Company", true);
		ArrayList<String> options = new ArrayList<String>(Arrays.asList(feedCreationOptions));
		AlertDialog feedCreationDialog = Utility.openComposeDialog((Activity) activityRef3.get(), options);
		feedCreationDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				if (mMenuDrawer != null) {
					// When the current model is the company root object itself, the home button
					// toggles the drawer; otherwise it navigates back. With no drawer, it just
					// finishes.
					if (currentModel == Cache.rootCompanyInfo)
						mMenuDrawer.toggleMenu();
					else
						handleBackNavigation();
				}else{
					makeActivityPerfromed();
					finish();
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Unless the pause came from the activity's own navigation, inside the tab host
		// isActivityPerformed becomes false if the parent's onPause has already run and true
		// otherwise.
		if (!isKeyPressed) {
			if (getParent() != null) {
				if (((ProjectDetailsView) getParent()).isParentOnPauseCalled())
					isActivityPerformed = false;
				else
					isActivityPerformed = true;
			}
		}
		super.onPause();
		if (currentModel != null && currentModel.parent == null) {
			PushService ps = PushService.getPushService();
			if (ps != null)
				ps.setGotIMListener(null);
		}
	}

	@Override
	protected void onResume() {
		isKeyPressed = false;
		isVisible = true;

		// A deferred post-notification refresh either refetches when empty, showing the spinner
		// and leaving pendingRefresh set, or, for side-navigation launches, redraws and clears the
		// flag.
		if (Cache.isFromPostNotification && pendingRefresh) {
			if (currentModel.subpages == null || currentModel.subpages.isEmpty()) {
				RequestUtility.sendCompanyInfoRequest(currentModel.id, projectId2, (ICacheModifiedListener) activityRef3.get(),
						projectId2 != null ? new CompanyInfoModel(getParentIdForRequest()) : currentModel, isTemp, false);
				progressBar.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setVisibility(View.GONE);
			} else if (getIntent().hasExtra("from_side_navigation")) {
				refreshAdapterData();
				pendingRefresh = false;
			}
		}
		super.onResume();
	}


	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		Log.d("CompanyInfoActivity", "onServiceStartCompleted:BEGIN");

		if ((activityRef3 == null) || (activityRef3.get() == null))
			activityRef3 = new WeakReference(this);

		// currentModel is rebound to the cache root unless it already has null subpages, and a
		// pending refresh is marked during a post-notification flow before callOnStart runs.
		if (currentModel == null || (currentModel.subpages != null)) {
			if (!isTemp) currentModel = Cache.rootCompanyInfo;
			else currentModel = Cache.tempRootCompanyInfo;

			if (Cache.isFromPostNotification)
				pendingRefresh = true;
		}

		callOnStart();
		isKeyPressed = false;
		Log.d("CompanyInfoActivity", "onServiceStartCompleted:END");
	}

	@Override
	protected void onStart() {
		super.onStart();
		callOnStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the activity hidden so that openSelectedPage defers; only the root model
		// unregisters, matching callOnStart.
		isVisible = false;
		if ((currentModel != null) && (currentModel.parent == null)) {
			PushService ps = PushService.getPushService();
			if (ps != null) {
				unRegisterFeedCountListener();
				ps.unRegisterPushNotifier((IPushNotifier) activityRef3.get());
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.compose_btn) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// The compose button shrinks to half size on touch-down and springs back on up
					// or cancel. Only the up event rebuilds the options and opens the compose
					// dialog.
					v.animate().scaleX(0.5f).scaleY(0.5f).setInterpolator(new DecelerateInterpolator()).start();
					break;
				}
				case MotionEvent.ACTION_UP: {

					v.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new DecelerateInterpolator()).start();
					if (v.getId() == R.id.compose_btn) {

						composeOptions = updateUniversalComposeOptionsCust();
						AlertDialog feedCreationDialog = Utility.openComposeDialog((Activity) activityRef3.get(), composeOptions);
						feedCreationDialog.show();
					}
					break;
				}

				case MotionEvent.ACTION_CANCEL: {
					v.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new DecelerateInterpolator()).start();
					break;
				}
			}
		} else {
			super.onTouch(v,event);
		}
		// Every touch is reported as consumed, including those passed to the base class.
		return true;
	}

	@Override
	public void setFilterListActions(String selectedFilterLabel) {
		AlertDialog.Builder builder = new AlertDialog.Builder((Context) activityRef3.get());
		builder.setIcon(0);
		String filters [] = {ConfigurationCache.CompanyNewsLabelName, ConfigurationCache.CompanyInfoLabelName};
		ArrayList<String> listFilters = new ArrayList<>(Arrays.asList(filters));
		// If the current label is not one of the two entries, indexOf gives -1 and the dialog
		// starts with nothing selected.
		int selectedIndex = listFilters.indexOf(selectedFilterLabel);
		builder.setSingleChoiceItems(filters, selectedIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Choosing the already-selected entry only dismisses the dialog.
				if (item != selectedIndex) {
					handleListFilterActions(item);
				}
				dialog.dismiss();
			}

		});

		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

		alert.show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
	}

	@Override
	public void showComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(1.f);
	}

	@Override
	public void hideComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(0.f);
	}

	@Override
	public void updateWhatsNewChats() {
	}

	public ArrayList updateUniversalComposeOptionsCust() {

		//Feed Compose Options
		String[] feedCreationOptions = Utility.getAppsRelatedShareActions((Context) activityRef3.get(), "Company", false);
		ArrayList<String> options = new ArrayList<String>(Arrays.asList(feedCreationOptions));
		return options;
	}

	@Override
	protected void refreshView() {
		// Pull-to-refresh always reissues the page request, whatever the cached state, with the
		// same model choice as callOnStart.
		RequestUtility.sendCompanyInfoRequest(currentModel.id, projectId2, (ICacheModifiedListener) activityRef3.get(),
				projectId2 != null ? new CompanyInfoModel(getParentIdForRequest()) : currentModel, isTemp, false);
	}

	public void onLoadSubItem(CompanyInfoModel child){
		// Requests the child's pages under currentModel with no project id and the trailing flag
		// true. The flag set here makes handleUI only redraw the adapter when the response
		// arrives.
		loadingSubItem = true;
		RequestUtility.sendCompanyInfoRequest(child.id, null, this, currentModel, isTemp, true);
	}
}
