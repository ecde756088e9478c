/*
 * Shows the user's watched feeds, filtered by a category picked from the header drop-down, on top
 * of the FeedsList base screen. The picked position is saved under PINNED_SELECTED_POS in shared
 * preferences and mirrored in selectedCategoryIndex and its category string in currentCategory.
 * Position 0 is the unfiltered list and positions 1 to 4 are the U, I, F and R filters. Lists come
 * from FeedsCache, and per-category "response received" flags live in static Cache fields.
 * Requests go out through RequestUtility or a queued Transaction with this activity as listener;
 * cacheModified clears requestPending and posts a what-1 message that handleUI uses to rebuild the
 * visible state.
 */
package com.ms.engage.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class WatchedFeedList extends FeedsList
{

	/**
	 * Position in the category drop-down: 0 for the unfiltered list, 1 to 4 for U, I, F and R; it
	 * selects which Cache response flag the helpers below read and write.
	 */
	private int				selectedCategoryIndex;
	/**
	 * Replaced by a new popup on every showMoreOptionsPopup call; the item listener dismisses
	 * whichever popup was shown last.
	 */
	private PopupWindow		moreOptionsPopup;
	/**
	 * Category string of the list on screen; an empty or blank value means the full watched list
	 * rather than a filtered one.
	 */
	private String			currentCategory	= "";
	/**
	 * Set when a request is sent and cleared only in cacheModified; it blocks repeat requests and
	 * drives the swipe-refresh spinner in setFeedsListState.
	 */
	private boolean				requestPending	= false;
	private SharedPreferences	preferences;

	/**
	 * Finds the data for the watch feeds screen
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("WatchedFeedsList", "onCreate() - begin" + FeedsCache.myWatchedFeedsList + Cache.watchedFeedRequestResponse);
		// Assigned before super.onCreate runs, while the base activity is still being set up.
		isMenuDrawerEnabled = isBottomNavigationOn;

		super.onCreate(savedInstanceState);
		// The weak reference is cast back to this activity wherever a listener or context is
		// needed, so it must be set before any of those calls below.
		_instance = new WeakReference<> (this);

		// Loaded before the saved category is read just below.
		preferences = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());

		// When the service isn't running, onServiceStartCompleted does the same restore, request
		// and build later.
		if (PushService.isRunning)
		{
			selectedCategoryIndex = preferences.getInt("PINNED_SELECTED_POS", 0);
			currentCategory = Utility.getBookmarkedCategoryFromIndex(selectedCategoryIndex);
			Intent nextScreenIntent = getIntent();

			// Request again when opened with extras and the current category has no usable response
			if (nextScreenIntent != null && nextScreenIntent.getExtras() != null
					&& (!isCurrentCategoryResponded() || isCurrentCategoryEmpty()))
			{

				// Clearing the flag makes isCurrentCategoryResponded false, so
				// requestWatchedFeeds(true) hides the footer and buildFeedsList shows the loader
				// until the answer arrives.
				if (selectedCategoryIndex == 0)
				{
					Cache.watchedFeedRequestResponse = false;
				}
				else if (selectedCategoryIndex == 1)
				{
					Cache.urgentWatchedFeedRequestResponse = false;
				}
				else if (selectedCategoryIndex == 2)
				{
					Cache.importantWatchedFeedRequestResponse = false;
				}
				else if (selectedCategoryIndex == 3)
				{
					Cache.followWatchedFeedRequestResponse = false;
				}
				else if (selectedCategoryIndex == 4)
				{
					Cache.rememberWatchedFeedRequestResponse = false;
				}

				requestWatchedFeeds(true);
			}
			buildFeedsList(false);
		}
		Log.d("WatchedFeedsList", "onCreate() - end");
	}

	/**
	 * Determines whether the response is available for the current category requested by the user
	 */
	private boolean isCurrentCategoryResponded()
	{
		// Any index outside 0 to 4 falls back to the flag of the unfiltered list.
		if (selectedCategoryIndex == 0)
			return Cache.watchedFeedRequestResponse;
		else if (selectedCategoryIndex == 1)
			return Cache.urgentWatchedFeedRequestResponse;
		else if (selectedCategoryIndex == 2)
			return Cache.importantWatchedFeedRequestResponse;
		else if (selectedCategoryIndex == 3)
			return Cache.followWatchedFeedRequestResponse;
		else if (selectedCategoryIndex == 4)
			return Cache.rememberWatchedFeedRequestResponse;
		else
			return Cache.watchedFeedRequestResponse;
	}

	/**
	 * Marks the response for the current category as received
	 */
	private void setCurrentCategoryResponded()
	{
		// Index 0 and any out-of-range index both set the unfiltered flag, matching the fallback
		// in isCurrentCategoryResponded.
		if (selectedCategoryIndex == 1)
			Cache.urgentWatchedFeedRequestResponse = true;
		else if (selectedCategoryIndex == 2)
			Cache.importantWatchedFeedRequestResponse = true;
		else if (selectedCategoryIndex == 3)
			Cache.followWatchedFeedRequestResponse = true;
		else if (selectedCategoryIndex == 4)
			Cache.rememberWatchedFeedRequestResponse = true;
		else
			Cache.watchedFeedRequestResponse = true;
	}

	/**
	 * Returns the corresponding watched feed list based on the category given from UI
	 */
	private ArrayList getFeedsForCategory(String category)
	{
		// A blank category returns the full cached list itself. Otherwise it returns the filtered
		// list from the map, or a fresh empty list that is not stored back when the key has no
		// entry, so callers never get null.
		if (category.trim().length() == 0)
		{
			return FeedsCache.myWatchedFeedsList;
		}
		else
		{
			ArrayList resultList = (ArrayList) FeedsCache.filterWatchedFeedsList.get(category);
			return resultList == null ? new ArrayList() : resultList;
		}
	}

	/**
	 * Determines whether the feeds list corresponding to the currently selected category is empty or not
	 */
	private boolean isCurrentCategoryEmpty()
	{
		// A category with no entry in the filter map counts as not empty. For example, "U" with no
		// map entry gives false, while "U" mapped to an empty list gives true, so onCreate only
		// requests again for a missing entry when the flag is unset.
		if (currentCategory.trim().length() == 0)
		{
			return FeedsCache.myWatchedFeedsList.isEmpty();
		}
		else
		{
			ArrayList resultList = (ArrayList) FeedsCache.filterWatchedFeedsList.get(currentCategory.trim());
			return (resultList == null) ? false : resultList.isEmpty();
		}
	}

	/**
	 * Requests the watched feeds for the selected category
	 */
	private void requestWatchedFeeds(boolean showLoader)
	{
		// Only one request at a time per category. A call made while one is pending for the same
		// category is ignored.
		if (!requestPending || !TextUtils.equals(Utility.getBookmarkedCategoryFromIndex(selectedCategoryIndex), currentCategory))
		{
			// The footer is hidden only while no response has arrived for this category; a repeat
			// call after a response leaves it alone.
			if (showLoader && !isCurrentCategoryResponded())
			{
				findViewById(R.id.footer_layout).setVisibility(View.GONE);
			}

			// The category is re-derived from the index so the request and the later equality
			// check use the same value; offset 0 and an empty timestamp ask for the newest page.
			currentCategory = Utility.getBookmarkedCategoryFromIndex(selectedCategoryIndex);
			RequestUtility.sendWatchedFeedRequest((ICacheModifiedListener) _instance.get(), 0, getApplicationContext(), currentCategory, "");
			requestPending = true;
		}
	}

	/**
	 * Customizes the action bar like title, drop-down and more options button
	 * 
	 */
	@Override
	protected void customizeHeaderBar()
	{
		// Runs from both onStart and onServiceStartCompleted, so existing action views are cleared
		// before the drop-down and buttons are attached again.
		headerBar.removeAllActionViews();
		headerBar.setActivityName("", (AppCompatActivity) _instance.get(), true);
		String[] categories = getResources().getStringArray(R.array.bookmark_category_types);
		// The drop-down label comes from the saved preference, so handleListFilterActions commits
		// the new position before calling this.
		headerBar.setDropDownButtonAction(categories, getPinnedCategoryLabel(), (OnHeaderItemClickListener) _instance.get());
		findViewById(R.id.compose_btn).setOnClickListener((View.OnClickListener) _instance.get());
		// Clicks on the compose button and the ellipsis button both land in onClick below.
		headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, (View.OnClickListener) _instance.get());
	}

	/**
	 * Get pinned category label
	 * 
	 * @return categoryLabel
	 */
	private String getPinnedCategoryLabel()
	{
		String categoryLabel = "";
		// Reads the stored preference rather than selectedCategoryIndex; a position outside 0 to 4
		// yields an empty label.
		int selectedPos = preferences.getInt("PINNED_SELECTED_POS", 0);
		if (selectedPos == 0)
		{
			categoryLabel = getString(R.string.all);
		}
		else if (selectedPos == 1)
		{
			categoryLabel = getString(R.string.str_urgent);
		}
		else if (selectedPos == 2)
		{
			categoryLabel = getString(R.string.str_important);
		}
		else if (selectedPos == 3)
		{
			categoryLabel = getString(R.string.str_follow_up);
		}
		else if (selectedPos == 4)
		{
			categoryLabel = getString(R.string.str_remember);
		}
		return categoryLabel;
	}

	/**
	 * Refreshes the list of feeds in the feed adapter based on the category.
	 * 
	 * @param category
	 *            The category selected by the user. Used to filter the watch feeds.
	 */
	private void filterFeedsByCategoryType(String category, boolean showReload)
	{
		// Saving the category for later use.
		// Used in the case when the refresh is clicked.
		currentCategory = category;
		Log.d("WatchedFeedsList", "filterFeedsByCategoryType() - BEGIN" + category + currentCategory);
		ArrayList resultFilteredWatchedFeedsList = new ArrayList();
		resultFilteredWatchedFeedsList.clear();

		// The result is never null, since getFeedsForCategory substitutes an empty list for a
		// missing map entry.
		resultFilteredWatchedFeedsList = getFeedsForCategory(category);
		Log.d("WatchedFeedsList", "filterFeedsByCategoryType() - BEGIN" + resultFilteredWatchedFeedsList);
		if (resultFilteredWatchedFeedsList.size() == 0)
		{
			String emptyMsgText = getString(R.string.empty_watch_feed_list_msg);
			// Unfiltered and unknown categories keep the generic empty-list message; only I, U, F
			// and R get their own text.
			if (category.equalsIgnoreCase("I"))
			{
				emptyMsgText = getString(R.string.empty_important_feeds_msg);
			}
			else if (category.equalsIgnoreCase("U"))
			{
				emptyMsgText = getString(R.string.empty_urgent_feeds_msg);
			}
			else if (category.equalsIgnoreCase("F"))
			{
				emptyMsgText = getString(R.string.empty_follow_feeds_msg);
			}
			else if (category.equalsIgnoreCase("R"))
			{
				emptyMsgText = getString(R.string.empty_remember_feeds_msg);
			}

			((TextView) findViewById(R.id.empty_list_label)).setText(emptyMsgText);
			findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			if (findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE)
				findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);

			// Before the first response for this category the loader replaces the empty message
			// just shown, so an empty list is not reported as final.
			if (!isCurrentCategoryResponded())
			{
				if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
					findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				findViewById(R.id.empty_list_label).setVisibility(View.GONE);
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				findViewById(R.id.compose_btn).setVisibility(View.GONE);

			}

			// A non-empty category maps to one more than the helper's index, which keeps 0 for the
			// unfiltered list.
			selectedCategoryIndex = category.length() != 0 ? Utility.getBookmarkedCategoryIndex(category) + 1 : 0;
		}
		else
		{

			findViewById(R.id.progress_large).setVisibility(View.GONE);
			if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
			{
				findViewById(R.id.empty_list_label).setVisibility(View.GONE);
				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
			}
			feedRecyclerView.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			setFeedsList(resultFilteredWatchedFeedsList);
			// Calls the base build rather than the override here, because this class's
			// buildFeedsList calls filterFeedsByCategoryType and would loop back into this method.
			super.buildFeedsList(false);

			selectedCategoryIndex = category.length() != 0 ? Utility.getBookmarkedCategoryIndex(category) + 1 : 0;

			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
		}

		// With showReload set, an empty result also shows the reload link with this activity as
		// its click listener; otherwise any reload link left from before is hidden.
		if (resultFilteredWatchedFeedsList.size() == 0)
		{
			if (showReload)
			{
				findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setOnClickListener((View.OnClickListener) _instance.get());
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the watch feeds in the adapter if the request went fine. Otherwise shows the error message or loading
	 * indicator.
	 */
	@Override
	protected void buildFeedsList(boolean showReload)
	{
		Log.d("WatchedFeedList", "buildFeedsList() : Cache.watchedFeedRequestResponse "
				+ Cache.watchedFeedRequestResponse + " FeedsCache.myWatchedFeedsList.isEmpty() : "
				+ FeedsCache.myWatchedFeedsList.isEmpty());
		// Once a response is in and the list is empty, the adapter is cleared and the empty label
		// shown before filtering reapplies the category layout.
		if (isCurrentCategoryResponded() && isCurrentCategoryEmpty())
		{
			/* When watch feed list is empty, show the no data available message */
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			setFeedsList(new ArrayList<Feed>());
			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
		}

		// Filtering runs in every case so the adapter and empty message match currentCategory
		// before the response checks below adjust visibility.
		filterFeedsByCategoryType(currentCategory, false);

		if (isCurrentCategoryResponded())
		{
			// Determine whether the response is empty or not
			final boolean resultFromCacheFinal;
			// This differs from isCurrentCategoryEmpty for a missing map entry. For "U" with no
			// entry, resultFromCacheFinal is false, yet isCurrentCategoryEmpty is also false, so
			// with showReload off the else branch further down shows the list area.
			if (currentCategory.trim().length() == 0)
			{
				resultFromCacheFinal = !FeedsCache.myWatchedFeedsList.isEmpty();
			}
			else
			{
				ArrayList resultList = (ArrayList) FeedsCache.filterWatchedFeedsList.get(currentCategory.trim());
				resultFromCacheFinal = (resultList == null) ? false : !resultList.isEmpty();
			}

			// Determine whether to show/remove the list view or the error message

			/* If watch feed list is already populated info UI, don't show any messages */
			if (resultFromCacheFinal)
			{
				if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
					findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				feedRecyclerView.setVisibility(View.VISIBLE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);

				findViewById(R.id.progress_large).setVisibility(View.GONE);
				findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
			}
			else
			{
				// showReload is true only for the error path in handleUI, where the user is
				// offered the reload link.
				if (showReload)
				{
					findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
					findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
					findViewById(R.id.click_to_reload).setOnClickListener((View.OnClickListener) _instance.get());
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
				}
				else
				{
					if (isCurrentCategoryEmpty())
					{
						findViewById(R.id.progress_large).setVisibility(View.GONE);
						findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
						findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
					}
					else
					{
						if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
							findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
						feedRecyclerView.setVisibility(View.VISIBLE);
						mSwipeRefreshLayout.setVisibility(View.VISIBLE);

						findViewById(R.id.progress_large).setVisibility(View.GONE);
						findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
					}
				}
			}
		}
		else
		{
			/* If watch feed list request is pending, show loading view */
			if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
			findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		}
	}

	/**
	 * Called on resume of the application. The list is filtered again by the current category, showing the reload
	 * option when there is no network.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Without network the list is still filtered from the cache, but the reload link is
		// offered when it comes out empty.
		if (PushService.isRunning)
		{
			if (Utility.isNetworkAvailable(this))
			{
				filterFeedsByCategoryType(currentCategory, false);
			}
			else
			{
				filterFeedsByCategoryType(currentCategory, true);
			}
		}
	}

	/**
	 * Applies the category selected from the header drop-down.
	 */
	@Override
	public void handleListFilterActions(int menuOptionId)
	{
		// The position is committed synchronously and copied to the field before any filtering,
		// because getPinnedCategoryLabel reads the preference and requestWatchedFeeds reads the
		// field.
		SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).edit();
		editor.putInt("PINNED_SELECTED_POS", menuOptionId);
		selectedCategoryIndex = menuOptionId;
		editor.commit();

		// A refresh started from the popup shows the header loader; picking a category hides it.
		headerBar.hideProgressLoaderInUI();
		String[] categories = getResources().getStringArray(R.array.bookmark_category_types);
		headerBar.setDropDownButtonAction(categories, getPinnedCategoryLabel(), (OnHeaderItemClickListener) _instance.get());

		// The unfiltered list is requested again only when Cache.allWatchedFeedRequestResponse is
		// false; the other positions decide in filterByCategoryType.
		if (menuOptionId == 0)
		{
			filterFeedsByCategoryType("", false);
			if (mSwipeRefreshLayout != null)
			{
				mSwipeRefreshLayout.setRefreshing(false);
			}
			if (!Cache.allWatchedFeedRequestResponse)
			{
				requestWatchedFeeds(false);
			}
		}
		else if (menuOptionId == 1)
		{
			filterByCategoryType("U");
			if (mSwipeRefreshLayout != null)
			{
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
		else if (menuOptionId == 2)
		{
			filterByCategoryType("I");
			if (mSwipeRefreshLayout != null)
			{
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
		else if (menuOptionId == 3)
		{
			filterByCategoryType("F");
			if (mSwipeRefreshLayout != null)
			{
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
		else if (menuOptionId == 4)
		{
			filterByCategoryType("R");
			if (mSwipeRefreshLayout != null)
			{
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * Refreshes the list of feeds in the feed adapter based on the category.
	 * 
	 * @param category
	 *            The category selected by the user. Used to filter the watch feeds.
	 */
	private void filterByCategoryType(String category)
	{
		// A category already in the filter map is shown at once and, when online, requested again
		// only if its response flag is unset. A category with no entry triggers a request while
		// online and a loader, or the reload layout when offline.
		if (FeedsCache.filterWatchedFeedsList.get(category) != null)
		{
			if (Utility.isNetworkAvailable(this))
			{
				filterFeedsByCategoryType(category, false);
				if (category.equals("U"))
				{
					if (!Cache.urgentWatchedFeedRequestResponse)
					{
						requestWatchedFeeds(false);
					}
				}
				else if (category.equals("I"))
				{
					if (!Cache.importantWatchedFeedRequestResponse)
					{
						requestWatchedFeeds(false);
					}
				}
				else if (category.equals("F"))
				{
					if (!Cache.followWatchedFeedRequestResponse)
					{
						requestWatchedFeeds(false);
					}
				}
				else if (category.equals("R"))
				{
					if (!Cache.rememberWatchedFeedRequestResponse)
					{
						requestWatchedFeeds(false);
					}
				}
			}
			else
			{
				filterFeedsByCategoryType(category, true);
			}
		}
		else
		{
			if (Utility.isNetworkAvailable(this))
			{
				// currentCategory still holds the previous category here, so the pending-request
				// guard in requestWatchedFeeds lets this request through even if another
				// category's request is in flight.
				requestWatchedFeeds(false);
				findViewById(R.id.empty_list_label).setVisibility(View.GONE);
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			}
			else
			{
				filterFeedsByCategoryType(category, true);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultcode, final Intent data)
	{
		super.onActivityResult(requestCode, resultcode, data);
		// This result code from a started screen is passed on unchanged to this screen's caller
		// before closing.
		if (resultcode == 210)
		{
			setResult(210);
			finish();
		}
	}

	/**
	 * On click the title, the activity should finish
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo)
		{
			// The flag is set before finishing, as on every exit path in this class.
			isActivityPerformed = true;
			finish();
		}
		else if (id == R.id.image_action_btn)
		{
			showMoreOptionsPopup();
		}
		else
		{
			// The compose button and reload link are wired to this activity but not matched above,
			// so their clicks reach the base class here.
			super.onClick(v);
		}
	}

	/**
	 * More options item click listener
	 * 
	 */
	private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (parent.getId() == R.id.more_option_list)
			{
				// The tag is read as the string resource id and matched against the two ids that
				// showMoreOptionsPopup passes in.
				int itemId = (Integer) view.getTag();
				if (itemId == R.string.str_search)
				{
					moreOptionsPopup.dismiss();
					isActivityPerformed = true;
					onSearchRequested();
				}
				else if (itemId == R.string.refresh_feed_menu)
				{
					moreOptionsPopup.dismiss();
					headerBar.showProgressLoaderInUI();
					// Forced, so the refresh is sent even while another request is pending.
					refreshFeeds(true);
				}
			}
		}
	}

	private void showMoreOptionsPopup()
	{
		// The string ids double as item identifiers checked in MoreOptionsItemClickListener.
		int moreOptionIcons[] = new int[] { R.string.str_search, R.string.refresh_feed_menu };

		moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(moreOptionIcons, (Context) _instance.get(),
				new MoreOptionsItemClickListener(), getString(R.string.str_mark_all_as_read));

		View actionView = findViewById(R.id.image_action_btn);
		// The popup sits at the top right, inset by arrow_padding horizontally and by half the
		// header height plus arrow_padding vertically; for example a 56-pixel header and 8-pixel
		// padding give a y offset of 36.
		moreOptionsPopup.showAtLocation(actionView, Gravity.TOP | Gravity.RIGHT, (int) getResources().getDimension(R.dimen.arrow_padding),
				(int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				isActivityPerformed = true;
				finish();
				return true;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles the back key and opens the more options popup on the menu key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			// The cancelled result is set before the base class handles the back key, so the
			// caller sees it when the activity finishes.
			setResult(RESULT_CANCELED);
			isActivityPerformed = true;
			return super.onKeyDown(keyCode, event);
		}
		else
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			{
				// The menu key opens the popup and is still passed on to the base class.
				showMoreOptionsPopup();
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void refreshFeeds(boolean forceRequest)
	{
		// forceRequest bypasses the pending guard; otherwise a refresh is dropped while a request
		// is outstanding.
		if (!requestPending || forceRequest)
		{
			// The count defaults to the full list size and is replaced by the filtered list's size
			// whenever a category string is available.
			int feedsCount = FeedsCache.myWatchedFeedsList.size();
			String url = Constants.JSON_GET_URL + "feeds/watched.json?all_comments=N";
			url = url + "&exclude_dm=true";
			currentCategory = Utility.getBookmarkedCategoryFromIndex(selectedCategoryIndex);
			if (currentCategory != null)
			{
				// For example, category U gives
				// feeds/watched.json?all_comments=N&exclude_dm=true&marked_as=U after the base
				// URL; a blank category still appends an empty marked_as value.
				url = url + "&marked_as=" + currentCategory;
				feedsCount = getFeedsForCategory(currentCategory).size();
			}

			String[] httpKeys = { Engage.sessionId, "0", feedsCount + "", "2", "", "Y" };

			// arg1 -130 selects the loading-layout branch of what 2 in handleUI before the request
			// is queued.
			Message viewMessage = mHandler.obtainMessage(2, -130, -130);
			mHandler.sendMessage(viewMessage);

			// This activity is the listener, so the answer comes back through cacheModified, which
			// clears requestPending.
			Transaction transactionObject = new Transaction(1, "GET", url, Utility.getCookie(), 47, httpKeys,
					Cache.responseHandler, (ICacheModifiedListener) _instance.get(), currentCategory, 1);

			TransactionQManager.getInstance().addRoRToQueue(transactionObject);
			requestPending = true;
		}
	}

	/**
	 * Sends the request for older watched feeds, after the feed at the given position
	 */
	@Override
	protected void sendOldFeedsRequest(int oldSubcriptionEndpos, String updatedAt)
	{
		// Older pages are not requested while any request is pending.
		if (!requestPending)
		{
			currentCategory = Utility.getBookmarkedCategoryFromIndex(selectedCategoryIndex);
			String updatedString = "";

			if (oldSubcriptionEndpos != 0)
			{
				// The timestamp comes from the feed just before the given position, so position 20
				// reads feedsList.get(19); the position must not exceed the size of feedsList, and
				// 0 sends an empty timestamp.
				Feed feeds = feedsList.get(oldSubcriptionEndpos - 1);
				updatedString = feeds.updatedAt;
			}

			RequestUtility.sendWatchedFeedRequest((ICacheModifiedListener) _instance.get(), oldSubcriptionEndpos, getApplicationContext(), currentCategory, updatedString);

			requestPending = true;
		}
	}

	@Override
	public MResponse cacheModified(MTransaction caller)
	{
		Log.d("WatchedFeedsList", "cacheModified() - begin");

		// The base class handles the response first; requestPending is cleared afterwards even
		// when it reports the response as handled.
		MResponse response = super.cacheModified(caller);
		requestPending = false;

		Log.d("WatchedFeedsList", "cacheModified() - response.isHandled " + response.isHandled + " : "
				+ currentCategory);
		if (!response.isHandled)
		{
			if (response.isError)
			{
				// On error, the response flag of the current category is set.
				setCurrentCategoryResponded();
				// arg2 4 marks failure and 3 marks success for handleUI; arg1 carries the request
				// type.
				Message message = mHandler.obtainMessage(1, caller.requestType, 4);
				mHandler.sendMessage(message);
			}
			else
			{
				Message message = mHandler.obtainMessage(1, caller.requestType, 3);
				mHandler.sendMessage(message);
			}
		}

		Log.d("WatchedFeedsList", "cacheModified() - end");

		return response;
	}

	@Override
	protected void onDestroy()
	{
		Log.d("WatchedFeedsList", "onDestroy() - begin" + this);

		super.onDestroy();
	}

	@Override
	public void handleUI(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				// The error path builds with showReload set, then filters again with the reload
				// link so an empty category offers a retry.
				if (msg.arg2 == 4)
				{
					if (mSwipeRefreshLayout != null)
					{
						mSwipeRefreshLayout.setRefreshing(false);
					}
					buildFeedsList(true);
					filterFeedsByCategoryType(currentCategory, true);
				}
				else if (msg.arg2 == 3)
				{
					// On success the category is taken from the index again, since the selection
					// may have changed while the request was out.
					currentCategory = Utility.getBookmarkedCategoryFromIndex(selectedCategoryIndex);
					if (currentCategory != null)
					{
						filterFeedsByCategoryType(currentCategory, false);
					}
					else
					{
						buildFeedsList(false);
					}

					ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(), "IMPLICIT_LOGGING");

					doPostRefreshTask();

					// Only these two request types open the passcode screen and clear inline
					// media.
					if (msg.arg1 == 43 || msg.arg1 == 47)
					{
						Utility.showSetPasscodeScreen((Context) _instance.get());
						UiUtility.cleanUpMediaInline();
					}
				}
				// What-1 messages always go to the base handler after this class's handling; other
				// what values than 1 and 2 are not forwarded.
				super.handleUI(msg);
				break;
			case 2:
				if (msg.arg1 == -130)
				{
					// While the reload link is visible a new refresh replaces it: an empty
					// category shows the loader, a non-empty one shows the list and compose
					// button.
					if (findViewById(R.id.click_to_reload) != null && findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE)
					{
						findViewById(R.id.empty_data_layout).setVisibility(View.GONE);

						if (getFeedsForCategory(currentCategory) != null && getFeedsForCategory(currentCategory).isEmpty())
						{
							mSwipeRefreshLayout.setVisibility(View.GONE);
							findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
							findViewById(R.id.compose_btn).setVisibility(View.GONE);
						}
						else
						{
							feedRecyclerView.setVisibility(View.VISIBLE);
							mSwipeRefreshLayout.setVisibility(View.VISIBLE);
							findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
						}

					}
					else
					{
						// Without the reload link, only an empty category swaps to the loader;
						// otherwise the list stays and the loader is hidden.
						if (isCurrentCategoryEmpty())
						{
							mSwipeRefreshLayout.setVisibility(View.GONE);
							findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
							findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
						}
						else
						{
							feedRecyclerView.setVisibility(View.VISIBLE);
							mSwipeRefreshLayout.setVisibility(View.VISIBLE);
							findViewById(R.id.progress_large).setVisibility(View.GONE);

						}
					}
				}
				else
				{
					// Other what-2 messages are left to the base class.
					super.handleUI(msg);
				}
				break;
		}
	}

	/**
	 * Changes the state of the swipe to refresh layout. It keeps on showing the loading state when the request is
	 * pending and hide the state if there is no response.
	 */
	@Override
	protected void setFeedsListState()
	{
		// The spinner is left alone while the reload link is visible; otherwise it mirrors
		// requestPending.
		if (mSwipeRefreshLayout != null && findViewById(R.id.click_to_reload) != null
				&& findViewById(R.id.click_to_reload).getVisibility() != View.VISIBLE)
		{
			if (requestPending)
			{
				mSwipeRefreshLayout.setRefreshing(true);
			}
			else
			{
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	@Override
	protected void loadFeeds()
	{
		// The adapter list is set first so both builds below work on the current category's data.
		setFeedsList(getFeedsForCategory(currentCategory));
		buildFeedsList(false);
		buildList(false);
	}

	@Override
	protected void buildList(boolean shouldReload)
	{
		Log.d("WatchedFeedList",
				"buildList() FeedsCache.myWatchedFeedsList.isEmpty() " + FeedsCache.myWatchedFeedsList.isEmpty());
		// Cache.refreshFeedsRequestNotSent together with an empty category shows the generic empty
		// message with no reload link.
		if (Cache.refreshFeedsRequestNotSent && isCurrentCategoryEmpty())
		{
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			((TextView) findViewById(R.id.empty_list_label)).setText(R.string.empty_watch_feed_list_msg);
		}
		else
		{
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			feedRecyclerView.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}
		// The second check settles the loader and reload link: with a request sent and an empty
		// list only the loader is hidden, and with no request sent the empty layout is shown, plus
		// the reload link when shouldReload is set.
		if (isCurrentCategoryEmpty() && !Cache.refreshFeedsRequestNotSent)
		{
			findViewById(R.id.progress_large).setVisibility(View.GONE);
		}
		else if (isCurrentCategoryEmpty())
		{

			findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			findViewById(R.id.click_to_reload).setVisibility(View.GONE);

			if (shouldReload)
			{
				((TextView) findViewById(R.id.empty_list_label)).setText(R.string.empty_watch_feed_list_msg);
				findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setOnClickListener((View.OnClickListener) _instance.get());
			}

			findViewById(R.id.progress_large).setVisibility(View.GONE);
		}
		else
		{
			feedRecyclerView.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.progress_large).setVisibility(View.GONE);
		}
		// The options menu is invalidated after every build so it matches the new state.
		GreaterThanElevenHelper.invalidateOptionsMenu((Activity) _instance.get());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The header is rebuilt on every start so the drop-down label follows the saved category.
		customizeHeaderBar();
	}

	@Override
	public void onServiceStartCompleted()
	{
		/* Initialize Header Bar */
		super.onServiceStartCompleted();
		Toolbar customActionBarView = (Toolbar) findViewById(R.id.headerBar);
		customActionBarView.setVisibility(View.VISIBLE);

		// A new toolbar wrapper is created before customizeHeaderBar, which works through
		// headerBar.
		headerBar = new MAToolBar((AppCompatActivity) _instance.get(), customActionBarView);
		customizeHeaderBar();

		// Service start restores the stored category before requesting and building the layout,
		// so the list matches the header label.
		selectedCategoryIndex = preferences.getInt("PINNED_SELECTED_POS", 0);
		currentCategory = Utility.getBookmarkedCategoryFromIndex(selectedCategoryIndex);
		setFeedsList(getFeedsForCategory(currentCategory));
		requestWatchedFeeds(true);

		buildFeedsList(false);
	}

	@Override
	protected void clearData()
	{

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returns true without calling the base implementation, so the menu is shown as it stands.
		return true;
	}
}
