/*
 * Shows the user's teams as a searchable, pull-to-refresh list inside the OCNewHomeScreen
 * activity. Tapping a team opens a compose screen, and the header row or empty-state button opens
 * team creation. onCreateView builds the views only while PushService is running. Each onResume
 * copies MATeamsCache.teamsList into a private Vector, builds or updates the list adapter, and
 * registers this fragment with Cache and PushService; onPause unregisters the Cache listeners.
 * Listener callbacks do not touch views: they post message codes to homeScreen.mHandler, and
 * handleUI turns those codes into refreshTeamsList or onTeamsRefreshed calls.
 */
package com.ms.officechat.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IGotConversationDetailsListener;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;

import java.lang.ref.SoftReference;
import java.util.Vector;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

/**
 * Fragment that is also its own click, item-click, refresh and Cache listener, always handed out
 * through listenerRef.
 */
public class OCTeamsListScreen extends Fragment implements OnClickListener, OnItemClickListener,
IGotConversationsListener, IGotConversationDetailsListener, IGotColleaguesListener, SwipeRefreshLayout.OnRefreshListener
{
	public static final String TAG = OCTeamsListScreen.class.getSimpleName();
	private OCNewHomeScreen homeScreen;
	private EditText filterEditText;
	private ListView colleaguesListView;
	private ColleagueTeamSubListAdapter teamsAdapter;
	private RelativeLayout rootLayout;
	private Resources resources;
	/**
	 * Soft reference to this fragment, used whenever the fragment registers itself as a listener;
	 * createView dereferences it, so it must be set before createView runs.
	 */
	private SoftReference listenerRef;
	/**
	 * Private copy of the cached team list, replaced wholesale by copyTeams; buildTeamListView
	 * treats null as "nothing loaded yet".
	 */
	private Vector teams;
	/**
	 * Request code used when launching the compose screen; onActivityResult matches it to run the
	 * post-compose cleanup.
	 */
	protected static final int MESSAGES_SCREEN_REQUEST_CODE = 1000;
	/**
	 * Optional "create team" list header, inflated once in createView and re-attached by
	 * buildTeamListView.
	 */
	private View createTeamHeaderView;
	/**
	 * Ten units converted by Utility.convertPixelsToDP, used as the top and bottom margin of the
	 * empty-teams label.
	 */
	private int dividerMargin;
	SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Reset to false on every onResume.
	 */
	public boolean isKeyPressed= false;

	/**
	 * Supplies the shared OCCache response handler; it is protected, so subclasses can return a
	 * different listener.
	 */
	protected IHttpTransactionListener getIHttpTransactionListener()
	{
		return OCCache.responseHandler;
	}

	/**
	 * Builds the Intent that showComposeScreen fills with extras; overridable to target another
	 * activity.
	 */
	protected Intent getComposeIntent(Context context)
	{
		return new Intent(context, ComposeScreen.class);
	}

	/**
	 * Returns null, leaving the fragment without a view, when PushService is not running. Data is
	 * loaded later in onResume, not here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView() BEGIN");
		// Created before createView because createView reads listenerRef.get() to wire the refresh
		// listener.
		listenerRef = new SoftReference(this);
		homeScreen = (OCNewHomeScreen) super.getActivity();

		// Pan mode lets the keyboard slide the window instead of resizing the list when the filter
		// field gains focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		resources = homeScreen.getResources();
		View rootView = null;
		if (PushService.isRunning)
		{
			rootView = createView();
		}
		Log.d(TAG, "onCreateView() END");
		return rootView;
	}

	/**
	 * Rebuilds views and data in one call without checking PushService, keeping an existing
	 * listenerRef if its referent is still alive. The new root is kept only in rootLayout, because
	 * createView's return value is not passed on here.
	 */
	public void recoverFragmentAfterCrash()
	{
		if (listenerRef == null || listenerRef.get() == null)
		{
			listenerRef = new SoftReference(this);
		}
		homeScreen = (OCNewHomeScreen) super.getActivity();
		resources = homeScreen.getResources();

		createView();
		setColleaguesView();
	}

	/**
	 * Inflates the list layout, hooks up pull-to-refresh, hides the search box and builds the
	 * filter hint. It stores the views in fields that every later method reads.
	 */
	private View createView()
	{
		LayoutInflater layoutInflator = (LayoutInflater) homeScreen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (RelativeLayout) layoutInflator.inflate(R.layout.ma_select_colleague_layout, null, false);

		colleaguesListView = (ListView) rootLayout.findViewById(R.id.colleagues_list);
		swipeRefreshLayout = rootLayout.findViewById(R.id.refreshLayout);
		// The referent of listenerRef is this fragment, so this passes the same homeScreen field.
		UiUtility.setSwipeRefreshLayoutColorForOfficechat(swipeRefreshLayout, ((OCTeamsListScreen)listenerRef.get()).homeScreen);
		swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener)listenerRef.get());

		rootLayout.findViewById(R.id.search_box_layout).setVisibility(View.GONE);

		filterEditText = (EditText) rootLayout.findViewById(R.id.filter_edit_text);
		filterEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Three leading spaces: the first is replaced by the icon span below and the other two
		// leave a gap before the hint text.
		SpannableString spannableString = new SpannableString("   "+getString(R.string.str_search)+" "+getString(R.string.group));
		filterEditText.setGravity(Gravity.LEFT);
		Drawable d = resources.getDrawable(R.drawable.search_icon);
		// The icon is a square 1.25 times the text size; with 40 px text, d is 50 by 50 px.
		int multiplyFactor = (int) (filterEditText.getTextSize() * 1.25) ;
		d.setBounds(0, 0, multiplyFactor, multiplyFactor);
		// Search icon drawn in place of the leading space of the hint
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		spannableString.setSpan(span, 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		filterEditText.setHint(spannableString);
		Utility.setEmojiFilter(filterEditText);

		// Divider margin (see field dividerMargin).
		dividerMargin = Utility.convertPixelsToDP(10, homeScreen);

		// Inflated with no parent so it can be added as a ListView header later.
		createTeamHeaderView = layoutInflator.inflate(R.layout.create_new_team_layout, null, false);

		return rootLayout;
	}

	/**
	 * Loads the current team snapshot into the list and registers listeners; runs on every
	 * onResume. The list part is skipped when PushService is not running, but the listeners are
	 * still registered.
	 */
	private void setColleaguesView()
	{
		if (PushService.isRunning)
		{
			Log.d(TAG, "setColleaguesView() - BEGIN");

			homeScreen.updateHeaderBarName();

			MATeamsCache.getInstance();
			// Works on a copy, so later changes to the cache list reach the adapter only when
			// copyTeams runs again.
			copyTeams(MATeamsCache.teamsList);
			buildTeamListView();
			Log.d(TAG, "setColleaguesView() - END");
			// Runs after buildTeamListView so the adapter the filter uses already exists.
			setupSearchFilter();
		}

		if(PushService.getPushService() != null)
		{
			// The home activity, not this fragment, receives IM and push callbacks.
			PushService.getPushService().setGotIMListener(homeScreen);
			PushService.getPushService().registerPushNotifier(homeScreen);
		}

		// Registration is paired with the unregister calls in onPause, so these callbacks arrive
		// only while the fragment is resumed.
		Cache.registerGotConversationDetailsListener((IGotConversationDetailsListener) listenerRef.get());
		Cache.registerGotConversationsListener((IGotConversationsListener) listenerRef.get());
	}

	/**
	 * Always hides the spinner and stops the refresh indicator. The list is rebuilt from the cache
	 * only when reloadData is false; handleUI passes true on its error paths, which just clears
	 * the loading state.
	 */
	private void onTeamsRefreshed(boolean reloadData)
	{
		rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
		if (!reloadData)
		{
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			MATeamsCache.getInstance();
			copyTeams(MATeamsCache.teamsList);
			buildTeamListView();
			setupSearchFilter();

		}

		if (swipeRefreshLayout != null)
		{
			swipeRefreshLayout.setRefreshing(false);
		}

	}

	private void markActivityPerformed()
	{
		homeScreen.isActivityPerformed	= true;
	}

	/**
	 * With a non-empty list and an existing adapter, it recopies the cache, sorts the cache list
	 * by name and pushes the copy to the adapter. An empty or null list takes the full rebuild
	 * path through onTeamsRefreshed(false) instead.
	 */
	private void refreshTeamsList()
	{
		if (teams != null && teams.size() != 0)
		{
			if (teamsAdapter != null)
			{
				MATeamsCache.getInstance();
				copyTeams(MATeamsCache.teamsList);
				
				MATeamsCache.getInstance();
				MATeamsCache.sortTeamsByName();
				teamsAdapter.setData(teams);
				teamsAdapter.notifyData();
			}
		}
		else
		{
			onTeamsRefreshed(false);
		}
	}

	/**
	 * Cursor and focusability are switched together: setupSearchFilter turns them off and the
	 * first touch on the field turns them back on.
	 */
	public void updateFilterCursorVisibility(boolean visibility)
	{
		if (filterEditText != null)
		{
			filterEditText.setCursorVisible(visibility);
			filterEditText.setFocusable(visibility);
			filterEditText.setFocusableInTouchMode(visibility);
		}
	}

	/**
	 * A fresh Vector each time means the adapter's earlier list object is never changed in place;
	 * a null argument throws.
	 */
	private void copyTeams(Vector list)
	{
		teams = new Vector();
		teams.addAll(list);
	}

	/**
	 * Sets a circular crop and a placeholder built from the team, then loads the photo URL with
	 * spaces encoded, for example "a b.png" becomes "a%20b.png". Teams with a default photo get
	 * Uri.EMPTY so only the placeholder shows. Any exception falls back to placeholder plus empty
	 * Uri.
	 */
	public void processTeamImage(SimpleDraweeView colleagueImage, Project teamsObject)
	{
		if (colleagueImage != null)
		{
			try
			{
				colleagueImage.setVisibility(View.VISIBLE);
				RoundingParams roundingParams = colleagueImage.getHierarchy().getRoundingParams();
				if (roundingParams != null)
				{
					roundingParams.setRoundAsCircle(true);
					colleagueImage.getHierarchy().setRoundingParams(roundingParams);
				}

				Cache.getInstance();
				colleagueImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(homeScreen, teamsObject));
				if (teamsObject != null)
				{
					if (! teamsObject.hasDefaultPhoto)
					{
						if (teamsObject.profileImageUrl != null)
						{
							colleagueImage.setImageURI(Uri.parse(teamsObject.profileImageUrl.replaceAll(" ", "%20")));
						}
					}
					else
					{
						colleagueImage.setImageURI(Uri.EMPTY);
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				Cache.getInstance();
				colleagueImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(homeScreen, teamsObject));
				colleagueImage.setImageURI(Uri.EMPTY);
			}
		}

	}

	/**
	 * Clears the field before adding the watcher, so on the first call the clear does not start a
	 * filter. The touch listener returns false, so the EditText still handles the touch normally.
	 */
	private void setupSearchFilter() {
		filterEditText.setText("");
		filterEditText.addTextChangedListener(mTextEditorWatcher);
		updateFilterCursorVisibility(false);
		filterEditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event)
			{
				updateFilterCursorVisibility(true);
				return false;
			}
		});
	}

	/**
	 * After each edit, the shadow overlay stays visible only while the query is empty and the
	 * search box is open. The trimmed query then goes to the adapter filter, so "  dev " filters
	 * by "dev".
	 */
	public final TextWatcher mTextEditorWatcher = new TextWatcher()
	{
		public void afterTextChanged(Editable editable)
		{
         if(editable.length() == 0)
			{
				if(rootLayout.findViewById(R.id.search_box_layout).getVisibility() == View.VISIBLE)
				{
					rootLayout.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
				}
				else
				{
					rootLayout.findViewById(R.id.shadow).setVisibility(View.GONE);
				}
			}
			else
			{
				rootLayout.findViewById(R.id.shadow).setVisibility(View.GONE);
			}
			homeScreen.setTabDivider();
			refreshTeamsView(editable.toString().trim());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	};

	/**
	 * A null query, or no adapter yet, leaves the list unfiltered.
	 */
	public void refreshTeamsView(String searchQuery)
	{
		if(searchQuery != null)
		{
			if (teamsAdapter != null)
			{
				teamsAdapter.getFilter().filter(searchQuery);
			}
		}
	}

	/**
	 * On return from the compose screen it rebuilds the list and resets the filter. If the
	 * returned conversation has no messages (convers null, or empty with no lastMessage), it is
	 * dropped from the cache and its database row is deleted.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MESSAGES_SCREEN_REQUEST_CODE)
		{
			buildTeamListView();
			setupSearchFilter();
			if (data != null && data.getExtras() != null)
			{
				String id = data.getExtras().getString("convId");
				if (id != null && id.length() > 0)
				{
					MConversation conv =  MAConversationCache.getInstance().getConversationFromMaster(id);
					if(conv != null)
					{
						if(conv.convers == null || (conv.convers != null && conv.convers.size() == 0 && conv.lastMessage == null))
						{
							// Delete conv entry from storage
							MAConversationCache.getInstance().removeConversation(id);
							SQLiteDatabase db = null;
							// Holding Cache.lock serialises this delete with other code that locks
							// on Cache.lock; the finally block closes the database even if the
							// delete throws.
							synchronized(Cache.lock)
							{
								try
								{
									db = new DBManager(homeScreen.getApplicationContext()).getWritableDatabase();

									MAConversationTable.deleteRecord(db,id);

								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								finally
								{
									if(db != null)
									{
										db.close();
									}
								}
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Chooses between spinner and list from the teams copy and Cache's colleague-request flags,
	 * then adds the create-team header and creates or refreshes the adapter. It also picks which
	 * empty view to show. The second spinner check runs after the first, so it wins when
	 * colleagues are not cached and teams is null.
	 */
	private void buildTeamListView()
	{
		Log.d(TAG, "buildTeamListView() - BEGIN");
		if ((teams == null || teams.size() == 0) && (Cache.colleaguesRequestResponse == 1))
		{
			rootLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
		}
		else
		{
			if (Cache.colleaguesRequestResponse == 3)
			{
				rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
			}
			else if (Cache.colleaguesRequestResponse == 2)
			{
				rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
			}
		}
		if(Cache.colleaguesCached == false && (teams == null))
		{
			rootLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
		}
		else
		{
			try
			{
				// The header appears only when any domain user may create teams, or the user is an
				// admin and creation is limited to admins.
				if(Engage.teamCreationSettings.equalsIgnoreCase(Constants.ANY_DOMAIN_USER) ||
						(Engage.isAdmin && Engage.teamCreationSettings.equalsIgnoreCase(Constants.ONLY_DOMAIN_ADMIN)))
				{
					// Removing then adding only when no header is present keeps a single copy of
					// the header across repeated rebuilds.
					if(createTeamHeaderView != null && colleaguesListView.getAdapter() != null)
					{
						colleaguesListView.removeHeaderView(createTeamHeaderView);
					}
					if(colleaguesListView.getHeaderViewsCount() == 0)
					{
						colleaguesListView.addHeaderView(createTeamHeaderView);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
			if (teams != null)
			{
				// One adapter per view hierarchy; onDestroyView clears it so a recreated view gets
				// a new adapter bound to its new ListView.
				if (teamsAdapter == null)
				{
					teamsAdapter = new ColleagueTeamSubListAdapter(homeScreen, homeScreen.getApplicationContext(), teams, R.layout.ma_contact_item_layout, new int[] {
							R.id.checkbox_btn, R.id.contact_item_image, R.id.contact_name, R.id.bottom_imageview }, null);
					colleaguesListView.setOnItemClickListener((OnItemClickListener) listenerRef.get());
					colleaguesListView.setAdapter(teamsAdapter);

				}
				else
				{
					teamsAdapter.setData(teams);
					colleaguesListView.setOnItemClickListener((OnItemClickListener) listenerRef.get());
					teamsAdapter.notifyData();
				}

			}
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			MATeamsCache.getInstance();
			// An empty cache shows the empty-teams layout, with the create button only under the
			// same team-creation rule as the header.
			if (MATeamsCache.teamsList.isEmpty())
			{
				rootLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
				colleaguesListView.setEmptyView(rootLayout.findViewById(R.id.empty_teams_layout));
				if(Engage.teamCreationSettings.equalsIgnoreCase(Constants.ANY_DOMAIN_USER) ||
						(Engage.isAdmin && Engage.teamCreationSettings.equalsIgnoreCase(Constants.ONLY_DOMAIN_ADMIN)))
				{
					Button startConvBtn = UiUtility.createImagewithTextButton(homeScreen, R.id.start_conv_btn,
							R.string.str_create_group, R.drawable.conversation_btn_2);
					if (startConvBtn != null)
					{
						startConvBtn.setOnClickListener((OnClickListener) listenerRef.get());
					}
				}
				else
				{
					rootLayout.findViewById(R.id.start_conv_btn).setVisibility(View.GONE);
				}

				TextView emptyTeamLabel=(TextView) rootLayout.findViewById(R.id.empty_team_lable);
				emptyTeamLabel.setText(resources.getString(R.string.empty_team_msg));
				LinearLayout.LayoutParams lparams=(LinearLayout.LayoutParams) emptyTeamLabel.getLayoutParams();
				lparams.setMargins(0, dividerMargin, 0, dividerMargin);
				emptyTeamLabel.setLayoutParams(lparams);
				rootLayout.findViewById(R.id.single_item_layout).setVisibility(View.GONE);
				rootLayout.findViewById(R.id.divider_line).setVisibility(View.GONE);
			}
			else
			{
				MATeamsCache.getInstance();
				if(!MATeamsCache.teamsList.isEmpty())
				{
					((TextView) rootLayout.findViewById(R.id.empty_list_label)).setText(getString(R.string.empty_team_list_msg));
					rootLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
					// The label starts hidden; once set as the empty view, ListView shows it
					// itself when a filter leaves no rows.
					colleaguesListView.setEmptyView(rootLayout.findViewById(R.id.empty_list_label));
				}

			}
			swipeRefreshLayout.setRefreshing(false);
		}

		Log.d(TAG, "buildTeamListView() - END");
	}

	/**
	 * Dispatches on the clicked view's id. img_search opens the search box with a shadow overlay
	 * and focuses the field after a 5 ms delay; txt_cancel closes it again.
	 */
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.start_conv_btn)
		{
			startCreateTeam();
		}
		else if (id == R.id.single_item_layout)
		{
			showComposeScreen((MConversation) view.getTag());
		}
		else if (id == R.id.img_search)
		{
			rootLayout.findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
			filterEditText.setFocusable(true);
			rootLayout.findViewById(R.id.txt_cancel).setVisibility(View.VISIBLE);
			rootLayout.findViewById(R.id.txt_cancel).setOnClickListener((OnClickListener) listenerRef.get());
			rootLayout.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
			homeScreen.tabHost.setBackgroundColor(getResources().getColor(R.color.black_trans));

			filterEditText.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					// Simulate a tap so the filter field gets focus and the keyboard opens
					filterEditText.requestFocus();
					// The synthetic tap also reaches the field's own touch listener, which turns
					// its cursor and focus back on.
					filterEditText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
					filterEditText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

				}
			}, 5);

			// Consume touches on the shadow overlay
			rootLayout.findViewById(R.id.shadow).setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return true;
				}
			});
		}
		else if (id == R.id.txt_cancel)
		{
			hideSearchLayout();
		}
	}

	@Override
	public void onDestroyView()
	{
		Log.d(TAG, "onDestroyView()");
		super.onDestroyView();
		// Dropped so the next buildTeamListView creates an adapter for the new ListView instead of
		// updating one tied to the destroyed view.
		teamsAdapter = null;
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy() BEGIN");
		super.onDestroy();
		Log.d(TAG, "onDestroy() END");
	}

	@Override
	public void onStart()
	{
		Log.d(TAG, "onStart() - BEGIN");
		super.onStart();
		Log.d(TAG, "onStart() - END");
	}

	/**
	 * setColleaguesView runs on every resume, so the list reloads from the cache and listeners
	 * re-register each time the screen returns.
	 */
	@Override
	public void onResume()
	{
		Log.d(TAG, "onResume() - BEGIN");
		isKeyPressed = false;
		super.onResume();
		setColleaguesView();
		AnalyticsUtility.sendScreenName("a_rhs_teams");
		Log.d(TAG, "onResume() - END");
	}

	@Override
	public void onPause()
	{
		Log.d(TAG, "onPause() BEGIN");
		// Undoes the registrations made in setColleaguesView so no callbacks post messages while
		// the fragment is paused.
		Cache.unregisterGotConversationDetailsListener();
		Cache.unregisterGotConversationsListener();
		super.onPause();
		Log.d(TAG, "onPause() END");
	}

	/**
	 * Clearing the text fires the watcher with an empty query, which restores the full unfiltered
	 * list.
	 */
	public void hideSearchLayout()
	{
		rootLayout.findViewById(R.id.search_box_layout).setVisibility(View.GONE);
		rootLayout.findViewById(R.id.shadow).setVisibility(View.GONE);
		filterEditText.setText("");
		homeScreen.setTabDivider();
		Utility.hideKeyboard(homeScreen);
	}

	/**
	 * A null tag only marks activity and launches nothing. For a one-to-one conversation, the
	 * colleague is the first member whose user id differs from Engage.myUser; if myUser is null,
	 * no colleague id is sent. The screen starts from homeScreen, so the activity receives the
	 * result for MESSAGES_SCREEN_REQUEST_CODE.
	 */
	protected void showComposeScreen(Object tag)
	{
		Log.d(TAG, "showComposeScreen() : BEGIN");
		markActivityPerformed();
		Intent intent = getComposeIntent(homeScreen);
		intent.putExtra("isNewConversation", false);
		intent.putExtra("fromInfo", false);

		if (tag != null)
		{
			String colleagueId = null;
			MConversation conv = (MConversation) tag;
			intent.putExtra("conv_id", conv.id);
			MModel colleague = null;
			if (!conv.isGroup)
			{
				for (int i = 0; i < conv.members.size(); i++)
				{
					MMember mMember = (MMember) conv.members.get(i);
					if (mMember != null && mMember.user != null && mMember.user.id != null && Engage.myUser != null && !mMember.user.id.equals(Engage.myUser.id))
					{
						colleague = (EngageUser) mMember.user;
						break;
					}
				}
			}
			if(!conv.isDataStale)
			{
				intent.putExtra("FROM_NOTIFICATION", true);
			}
			if (colleague != null)
			{
				colleagueId = colleague.id;
				intent.putExtra("colleague_felix_id", colleagueId);
			}
			homeScreen.startActivityForResult(intent, MESSAGES_SCREEN_REQUEST_CODE);
			UiUtility.startActivityTransition(homeScreen);
		}
		Log.d(TAG, "showComposeScreen() : END");
	}

	/**
	 * Started from the fragment without a request code, so no result comes back here.
	 */
	private void startCreateTeam()
	{
		Intent intent = new Intent(homeScreen, CreateTeamActivity.class);
		intent.putExtra("fromCompose", false);
		markActivityPerformed();
		startActivity(intent);
		UiUtility.startActivityTransition(homeScreen);
	}

	/**
	 * Handles handler messages: msg.what picks one of two code families, arg1 picks the event and
	 * arg2 a sub-case. Codes this fragment does not handle go to homeScreen.handleUIinParent.
	 */
	public void handleUI(Message msg)
	{
		if (msg.what == 1)
		{
			switch (msg.arg1)
			{
				case 256:
				{
					swipeRefreshLayout.setRefreshing(false);
					switch (msg.arg2)
					{
						case 4:
						{
							String errorMessage = (String) msg.obj;
							if (errorMessage != null && errorMessage.trim().length() > 0)
							{
								MAToast.makeText(homeScreen, errorMessage, Toast.LENGTH_SHORT);
							}
							onTeamsRefreshed(true);
						}
						break;
						case 3:
						{
							onTeamsRefreshed(false);
						}
						break;
					}
				}
				break;
				case 251:
				// With arg2 4, either code shows the message, logs out through the shared handler,
				// sets result 1020, finishes the activity and shows the login screen.
				case 1:
				{
					if (msg.arg2 == 4)
					{
						String msgStr = (String) msg.obj;
						if (msgStr != null && msgStr.trim().length() > 0)
						{
							MAToast.makeText(homeScreen, msgStr, Toast.LENGTH_LONG);
						}
						Utility.logoutOnDeviceDisabledForService(homeScreen, OCCache.responseHandler, "");
						homeScreen.setResult(1020);
						homeScreen.finish();
						homeScreen.showLoginScreenUI();
					}
				}
				break;
				default:
				{
					if(homeScreen != null)
					{
						homeScreen.handleUIinParent(msg);
					}
				}
				break;
			}
		}
		else if (2 == msg.what)
		{
			switch (msg.arg1)
			{
				// -164 and -165 are the codes this fragment's own conversation callbacks post;
				// these and the other listed codes all lead to refreshTeamsList.
				case -130:
				case 1:
				case -164:
				case -165:
				case 121:
					{
					refreshTeamsList();
				}
				break;
				case -163:
				{
					// Deletes the conversation first, then shows its message bytes as a
					// non-cancelable dialog. Pressing OK clears the chat notification and
					// refreshes the list.
					EngageMMessage toastMsg = (EngageMMessage) msg.obj;
					AlertDialog.Builder dialog = new AlertDialog.Builder(homeScreen, R.style.customMaterialDialogNoTiitle);
					Utility.deleteConv(homeScreen, ((MModel)toastMsg.conv).id);
					dialog.setMessage(new String(toastMsg.data));
					dialog.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							NotificationManager mNotificationManager = (NotificationManager) homeScreen.getSystemService(Context.NOTIFICATION_SERVICE);
							mNotificationManager.cancel(R.layout.chat_main_layout);
							Cache.isChatNotificationVisible = false;
							refreshTeamsList();
						}
					});
					dialog.setCancelable(false);
					AlertDialog alrt = dialog.create();
					alrt.show();

				}
				break;
				case 256:
				{
					if (msg.arg2 == 4)
					{
						if(swipeRefreshLayout != null)
						{
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				}
				break;
				// Posted by gotColleaguesData with Cache.colleaguesRequestResponse as arg2: 2
				// rebuilds the list, 3 only clears the loading state.
				case -150:
				{
					switch (msg.arg2)
					{
						case 2:
						{
							onTeamsRefreshed(false);
						}
						break;
						case 3:
						{
							onTeamsRefreshed(true);
						}
						break;
					}

				}
				break;
				default:
				{
					if(homeScreen != null)
					{
						homeScreen.handleUIinParent(msg);
					}
				}
				break;
			}
		}

	}

	/**
	 * Posts nothing until an adapter exists; the -165 code sends handleUI into refreshTeamsList.
	 */
	@Override
	public void gotConversationDetails(String id)
	{
		if (teamsAdapter != null)
		{
			Message msg = homeScreen.mHandler.obtainMessage(2, -165,-165);
			homeScreen.mHandler.sendMessage(msg);
		}
	}

	/**
	 * Always posts; requestType rides in msg.obj, but handleUI's -164 case does not read it.
	 */
	@Override
	public void gotConversationsList(int requestType)
	{
		Log.d(TAG, "gotConversationsList() :: BEGIN");
		Message msg = homeScreen.mHandler.obtainMessage(2, -164, -164, requestType);
		homeScreen.mHandler.sendMessage(msg);
		Log.d(TAG, "gotConversationsList() :: END");
	}

	/**
	 * Passes the colleague request state as arg2, read when handleUI reaches its -150 case.
	 */
	@Override
	public void gotColleaguesData()
	{
		Message msg = homeScreen.mHandler.obtainMessage(2, -150, Cache.colleaguesRequestResponse);
		homeScreen.mHandler.sendMessage(msg);
	}

	/**
	 * ListView gives header rows the id -1, so -1 means the create-team header. Any other row uses
	 * the ListView's adapter, which includes the header, so position maps to the correct item.
	 */
	@Override
	public void onItemClick(AdapterView viewgroup, View view, int position, long originalElementPos)
	{
		markActivityPerformed();
		if(originalElementPos != -1)
		{
			if (colleaguesListView.getAdapter() != null)
				showComposeScreen(colleaguesListView.getAdapter().getItem(position));
		}
		else
		{
		  startCreateTeam();
		}
	}

	/**
	 * Only sends the teams request; the outcome comes back through Cache callbacks and handleUI,
	 * which stop the refresh indicator.
	 */
	@Override
	public void onRefresh()
	{
		RequestUtility.sendOCColleaguesTeamsRequest(homeScreen,homeScreen.getApplicationContext(), OCCache.responseHandler, 1);
	}
}
