/*
 * Lets the user pick one open idea campaign from a paged list and returns its id to the caller.
 * onStart reads the preselected id and an optional project id from the intent extras. It then
 * fills the list from the global or per-team campaign cache, or requests the first page of 20 when
 * that cache is empty. Server replies reach cacheModified, which posts a message; handleUI turns
 * that message into a fresh copy of the cache and an updateList call. Typing filters titles
 * locally by word prefix and asks the server to search when few rows match, while SelectAdapter's
 * footer row requests further pages through onLoadMore.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.util.Iterator;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectIdeaCampaign extends EngageBaseActivity implements OnLoadMoreListener
{
	/**
	 * Reruns the search on every text change; onResume detaches it while clearing the box so that
	 * reset does not start a search.
	 */
	private final TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (s != null && adapter != null)
			{
				// The adapter is reset to the full open-campaign list before the filter is built,
				// because CampaignFilter copies allItems when it is constructed; swapping the two
				// calls would filter the previous query's results.
				adapter.setData(filterCampaigns(ideaCampaigns));
				adapter.newFilter().filter(s.toString().trim());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
	private EmptyRecyclerView recyclerView;
	/**
	 * Id of the campaign whose radio button is checked; taken from the "selected_id" extra and
	 * replaced when a row is tapped.
	 */
	private String selectedId = "";
	private SelectAdapter adapter;
	private final String tag="SelectIdeaCampaign";
	private Intent intent;
	private EditText searchEditText;
	/**
	 * Empty or null means the global campaign list; otherwise the campaigns of that project's team
	 * are shown and requested.
	 */
	private String projectId = "";
	/**
	 * Local copy of the cached campaigns; it is refilled with addAll rather than pointing at the
	 * cache, so clearing it leaves the cache as it was.
	 */
	private MModelVector ideaCampaigns;
	/**
	 * Blocks a second page request until cacheModified sees a reply for request type 406, 407 or
	 * 366.
	 */
	private boolean loadingMore;
	private SoftReference activityRef;

	/**
	 * Shows the open campaigns from vector and decides whether the paging footer appears. While a
	 * search is typed the count is the filtered list size; otherwise it is the size of whichever
	 * cache backs the screen.
	 */
	private void updateList(MModelVector vector)
	{
		MModelVector list = filterCampaigns(vector);
		recyclerView.setVisibility(View.VISIBLE);
		int total_count;
		if (searchEditText != null && searchEditText.getText().length() != 0)
			total_count = list.size();
		else if (projectId == null || projectId.isEmpty())
			total_count = Cache.ideaCampaignListLite.size();
		else
			total_count = com.ms.engage.Cache.Project.teamIdeaCampaignListLite.size();

		TextView tv = findViewById(R.id.empty_list_txt);
		tv.setText(R.string.empty_idea_camp_msg);
		recyclerView.setEmptyView(findViewById(R.id.empty_list_txt));
		if (adapter == null)
		{
			adapter = new SelectAdapter((Context) activityRef.get(), list,null);
			// A new adapter offers more pages when at least one full page of 20 is known.
			if (total_count >= 20)
			{
				adapter.setHasMore(true);
			}
			else
			{
				adapter.setHasMore(false);
			}
			recyclerView.setAdapter(adapter);
		}
		else
		{
			adapter.setData(list);
			// On refresh, more pages are assumed only when the count is a positive multiple of 20.
			// With 40 cached campaigns the footer stays; with 45 the last page came back short and
			// the footer is dropped.
			if (total_count % 20 != 0 || total_count < 20)
			{
				adapter.setHasMore(false);
			}
			else
			{
				adapter.setHasMore(true);
				Log.d(tag,"buildSelectList: size of list " + list.size());
			}

			adapter.notifyDataSetChanged();
		}
		recyclerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps campaigns whose status is set and not "closed". Without a project id it also drops
	 * campaigns that carry a team id, so the global list shows only non-team campaigns.
	 */
	private MModelVector filterCampaigns(MModelVector vector)
	{
		MModelVector list = new MModelVector();
		for (IdeaCampaign campaign : (Iterable<IdeaCampaign>) vector)
		{
			if (projectId != null && !projectId.isEmpty())
			{
				if (campaign.status != null && !campaign.status.equalsIgnoreCase("closed"))
					list.add(campaign);
			}
			else
			{
				if (campaign.status != null && !campaign.status.equalsIgnoreCase("closed") && (campaign.teamId == null || campaign.teamId.isEmpty()))
					list.add(campaign);
			}
		}
		// A non-empty result gets a leading "None" row with id "-1", which is returned like any
		// other id when tapped. An empty result stays empty so the empty view can appear.
		if(list.size() != 0) {
			IdeaCampaign ideaCampaign = new IdeaCampaign("-1", "None");
			list.add(0, ideaCampaign);
		}
		return list;
	}

	/**
	 * Reacts only to request types 406, 407 and 366 that the base class left unhandled. Both
	 * outcomes post message 2 with the request type in arg1. arg2 is 4 after an error and 3 after
	 * success, and on success obj carries the transaction's extra info, which handleUI compares
	 * with the search text for type 366.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction)
	{
		MResponse response = super.cacheModified(transaction);
		int msgType = transaction.requestType;
		if(!response.isHandled)
		{
			if(response.isError)
			{
				String errorMsg = response.errorString;
				switch (msgType)
				{
					case 406 : 
					case 407 :
					case 366 :
					{
						// A non-blank server error is posted separately as message -1, ahead of
						// the list refresh.
						if(errorMsg != null && errorMsg.trim().length() > 0)
						{
							Message message=mHandler.obtainMessage(-1, 0, 0,errorMsg);
							mHandler.sendMessage(message);
						}
						Message message=mHandler.obtainMessage(2, msgType, 4);
						mHandler.sendMessage(message);
						// Cleared on both paths so a failed page request does not stop later
						// onLoadMore calls.
						loadingMore = false;
						break;
					}
				}
			}
			else
			{
				switch (msgType)
				{
					case 406 : 
					case 407 :
					case 366 :
					{
						Message message=mHandler.obtainMessage(2, msgType, 3, transaction.extraInfo);
						mHandler.sendMessage(message);
						loadingMore = false;
						break;
					}
				}
			}
		}
		return response;
	}
	
	/**
	 * arg2 is not read here, so after an error the list is still rebuilt from whatever the cache
	 * holds.
	 */
	@Override
	public void handleUI(Message msg)
	{
		switch(msg.what)
		{
			case 2 :
			{
				switch(msg.arg1)
				{
					case 406 :
					case 407 :
					{
						(findViewById(R.id.progress_large)).setVisibility(View.GONE);
						if(projectId != null && !projectId.isEmpty())
						{
							ideaCampaigns.clear();
							ideaCampaigns.addAll(Project.teamIdeaCampaignListLite);
							// Records which project the team cache now belongs to; onStart checks
							// this before reusing it.
							Cache.teamLastIdeaCampaignID = projectId;
						}
						else
						{
							// Copy instead of aliasing, so clearing the local list leaves the cache intact
							ideaCampaigns.clear();
							ideaCampaigns.addAll(Cache.ideaCampaignListLite);
						}
						updateList(ideaCampaigns);
						break;
					}
					case 366 :
					{
						(findViewById(R.id.progress_large)).setVisibility(View.GONE);
						// A reply is applied only when its key equals the current trimmed search
						// text, so a slow reply for an earlier query cannot overwrite newer
						// results.
						String searchKey = ""+ msg.obj;
						if(searchKey.equals(searchEditText.getText().toString().trim()))
						updateList(Cache.searchIdeaCampaignList);
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Tapping either header logo closes the picker without setting a result.
		if(v.getId() == R.id.activity_title_logo ||  v.getId() == R.id.app_header_logo)
		{
			isActivityPerformed = true;
			finish();
		}
	}
	/**
	 * Reuses a team-member layout, hiding its recipient row, divider and plain list so only the
	 * search box and recycler remain. The list itself is filled in onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(tag,"onCreate : BEGIN");

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.manage_team_member_layout);
		activityRef=new SoftReference(this);
		intent = getIntent();
		(findViewById(R.id.to_layout)).setVisibility(View.GONE);
		(findViewById(R.id.contact_item_divider)).setVisibility(View.GONE);
		Toolbar rootToolbar = findViewById(R.id.headerBar);
		MAToolBar toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), rootToolbar);
		toolBar.setActivityName(getString(R.string.select_str)+" "+getString(R.string.str_idea_campaign), (AppCompatActivity) activityRef.get(), true);
		recyclerView = findViewById(R.id.listRecycler);
		UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_list_txt, (Activity) activityRef.get(), null);
		recyclerView.setHasFixedSize(true);
		(findViewById(R.id.list)).setVisibility(View.GONE);
		
		Log.d(tag,"onCreate : END");
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			isActivityPerformed = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLoadMore()
	{
		// Derives the next page from how many campaigns the backing cache holds. With 45 cached,
		// 45 / 20 is 2 in integer division, so page 3 is requested. Nothing is sent while an
		// earlier request is still pending.
		int size;
		if (projectId == null || projectId.isEmpty())
			size = Cache.ideaCampaignListLite.size();
		else
			size = Project.teamIdeaCampaignListLite.size();
		int pageNo = (int) Math.floor(size / 20);
		pageNo += 1;
		if (!loadingMore)
		{
			RequestUtility.sendGetIdeaCampaignRequestLite((ICacheModifiedListener) activityRef.get(), pageNo, 20, false, projectId);
			loadingMore = true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		((SelectIdeaCampaign) activityRef.get()).intent = intent;
		super.onNewIntent(intent);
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
        	{
        		return super.onOptionsItemSelected(item);
        	}
        }
    }
	@Override
	protected void onResume()
	{
		Log.d(tag,"onResume() Start");
		
		super.onResume();
		// Runs under the same PushService.isRunning condition as onStart, which always runs first
		// and looks up searchEditText.
		if (PushService.isRunning)
		{
			// The watcher is detached while the text is cleared, so the reset runs neither a
			// filter nor a server search.
			searchEditText.removeTextChangedListener(textWatcher);
			searchEditText.setText("");
			searchEditText.addTextChangedListener(textWatcher);

			if (searchEditText != null)
			{
				// The box starts neither focusable nor showing a cursor; the touch listener set
				// below receives touches on it.
				searchEditText.setCursorVisible(false);
				searchEditText.setFocusable(false);
				searchEditText.setFocusableInTouchMode(false);
			}
			searchEditText.setOnTouchListener(new CampaignTouchListener(this));
		}
		
		Log.d(tag,"onResume() End");
	}

	/**
	 * Turns the cursor and both kinds of focus on or off together; does nothing before the search
	 * box has been looked up.
	 */
	static void setSearchEditable(SelectIdeaCampaign activity, boolean val)
	{
		if (activity.searchEditText != null)
		{
			activity.searchEditText.setCursorVisible(val);
			activity.searchEditText.setFocusable(val);
			activity.searchEditText.setFocusableInTouchMode(val);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Without the push service running, nothing is loaded and the search box is never looked
		// up.
		if (!PushService.isRunning)
			return;

		Bundle bundle = intent.getExtras();
		if (null != bundle)
		{
			selectedId = bundle.getString("selected_id", "");
			projectId = bundle.getString("projectID", "");
		}

		if (ideaCampaigns == null)
			ideaCampaigns = new MModelVector();
		ideaCampaigns.clear();

		if (projectId == null || projectId.isEmpty())
		{
			// Guest users get an empty list, which filterCampaigns keeps empty, so only the empty
			// message shows.
			if (Engage.isGuestUser)
			{
				ideaCampaigns.clear();
				updateList(ideaCampaigns);
			}
			else
			{
				ideaCampaigns.addAll(Cache.ideaCampaignListLite);
				if (ideaCampaigns == null || ideaCampaigns.isEmpty())
				{
					// Page 0 is requested only when the cache has never been fetched; a fetched
					// but empty cache just shows the empty message. The recycler stays hidden
					// until handleUI gets the reply.
					if (!Cache.isIdeaCampaignListFetched)
					{
						(findViewById(R.id.progress_large)).setVisibility(View.VISIBLE);
						RequestUtility.sendGetIdeaCampaignRequestLite(((ICacheModifiedListener) activityRef.get()), 0, 20, false, projectId);
						recyclerView.setVisibility(View.GONE);
					}
					else
					{
						(findViewById(R.id.progress_large)).setVisibility(View.GONE);
						updateList(ideaCampaigns);
					}
				}
				else
				{
					(findViewById(R.id.progress_large)).setVisibility(View.GONE);
					updateList(ideaCampaigns);
				}
			}
		}
		else
		{
			// The team cache is reused only if it was filled for this same project and is
			// non-empty. Otherwise it is cleared so another project's campaigns cannot show, and
			// page 0 is requested for this project.
			if (Cache.teamLastIdeaCampaignID.equalsIgnoreCase(projectId) && com.ms.engage.Cache.Project.teamIdeaCampaignListLite.size() > 0)
			{
				ideaCampaigns.addAll(com.ms.engage.Cache.Project.teamIdeaCampaignListLite);
				(findViewById(R.id.progress_large)).setVisibility(View.GONE);
				updateList(ideaCampaigns);
				Cache.teamLastIdeaCampaignID = projectId;
			}
			else
			{
				if (com.ms.engage.Cache.Project.teamIdeaCampaignListLite != null)
					com.ms.engage.Cache.Project.teamIdeaCampaignListLite.clear();
				(findViewById(R.id.progress_large)).setVisibility(View.VISIBLE);
				RequestUtility.sendGetIdeaCampaignRequestLite(((ICacheModifiedListener) activityRef.get()), 0, 20, true, projectId);
				recyclerView.setVisibility(View.GONE);
			}
		}

		(findViewById(R.id.search_box_layout)).setVisibility(View.VISIBLE);

		if(searchEditText == null)
			searchEditText = findViewById(R.id.filter_edit_text);
		searchEditText.setHint(getString(R.string.quick_find));
		// The hint starts with three spaces; the first is covered below by the search icon.
		StringBuilder hint = new StringBuilder("   ");
		String hintText = EditTextHintReader.appendHint(searchEditText,hint);
		SpannableString ss = new SpannableString(hintText);

		Drawable d = ContextCompat.getDrawable((Context) activityRef.get(), R.drawable.search_icon);

		// The icon is a square 1.25 times the text size; for example, 40 px text gives a 50 px
		// icon.
		int sz=(int)(1.25*searchEditText.getTextSize());
		if (d != null)
			d.setBounds(0, 0, sz, sz);
		// Search icon drawn over the leading spaces of the hint
		ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
		ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		searchEditText.setHint(ss);

	}
	/**
	 * Shows items plus, while hasMore is set, one footer row at position items.size(). allItems
	 * holds the unfiltered rows that filters start from; filtering replaces items only, while
	 * setData resets both.
	 */
	private class SelectAdapter extends RecyclerView.Adapter implements Filterable
	{

		private MModelVector items = new MModelVector();
		private final MModelVector allItems;
		private final LayoutInflater inflater;
		// When set, a footer row that triggers loading the next page is appended
		private boolean hasMore;

		SelectAdapter(Context context, MModelVector dataList,CampaignTouchListener campaignTouchListener)
		{
			items.addAll(dataList);
			allItems = (MModelVector) items.clone();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (dataList.size() >= 20)
			{
				hasMore = true;
			}
			else
			{
				hasMore = false;
			}
		}
		void setHasMore(boolean hasMore)
		{
			this.hasMore = hasMore;
		}

		public CampaignFilter newFilter()
		{
			return new CampaignFilter();
		}
		@Override
		public Filter getFilter()
		{
			return new CampaignFilter();
		}
		
		/**
		 * performFiltering runs on the Filter's worker thread and publishResults on the main
		 * thread, so matching works on its own copy of allItems taken at construction.
		 */
		private class CampaignFilter extends Filter
		{
			int resultCount = 0;
			CharSequence lastQuery = "";
			// Copy taken on the main thread when the filter is created
			final MModelVector source = (MModelVector) allItems.clone();
		
			@Override
			protected FilterResults performFiltering(CharSequence searchText)
			{
				int count;
				
				String searchString;
				if (searchText == null)
					searchString = "";
				else
					searchString = searchText.toString();
				String lcSearchText = searchString.toLowerCase().trim();
					
				FilterResults filterResults = new FilterResults();
				if(!TextUtils.isEmpty(lcSearchText))
				{
					MModelVector tempList = new MModelVector();
					IdeaCampaign campaign;
					for (Iterator<IdeaCampaign> iterator = source.iterator(); iterator.hasNext();)
					{
						campaign =  iterator.next();
						// A campaign matches when any space-separated word of its lowercased title
						// starts with the query, so "gre" matches "Green Ideas" through "green".
						// Closed campaigns are skipped, and break keeps a campaign from being
						// added twice.
						for (String word : campaign.title.toLowerCase().split(" "))
						{
							if (word.startsWith(lcSearchText) || word.equalsIgnoreCase(lcSearchText))
							{
								if (!campaign.status.equalsIgnoreCase("closed"))
								{
									tempList.add(campaign);
									break;
								}
							}
						}
					}
				
					count = tempList.size();
	                filterResults.values = tempList;
	                filterResults.count = count;
				}
				else
				{
					// An empty query restores every row of the snapshot, including the "None" row.
					count = source.size();
	                filterResults.values = source;
	                filterResults.count = count;
				}
			
				return filterResults;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence typedString,FilterResults filterResult)
			{
				if (null != filterResult.values)
				{
					items = (MModelVector) filterResult.values;
					resultCount =  filterResult.count;
					// Filtered results show the footer only when more than 20 rows match.
					if (resultCount <= 20)
					{
						hasMore = false;
					}
					else
					{
						hasMore = true;
					}
					
					notifyDataSetChanged();
					
					// Few local matches: ask the server for more results
					if (resultCount <= 3 && lastQuery!=null)
					{
						if(typedString.length()>0)
						{
							if (!lastQuery.toString().equalsIgnoreCase(typedString.toString()))
							{
								RequestUtility.sendSearchIdeaCampaignRequest(typedString.toString(), (ICacheModifiedListener) activityRef.get(), (Context) activityRef.get(), projectId);
							}
						}
						
					}
					lastQuery = typedString;
				}
			}
		
		}
		
		@Override
		public int getItemCount()
		{
			// The extra row is the paging footer.
			if(hasMore)
			{
				return items.size() + 1;
			}
			else
			{
				return items.size();
			}
		}

		@Override
		public int getItemViewType(int position)
		{
			// Position items.size() exists only when getItemCount added the footer, so view type 2
			// is the footer and 1 is a campaign row.
			if (position == items.size())
				return 2;
			return 1;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
		{
			if (holder.getItemViewType() == 1)
			{
				final SelectItemHolder itemHolder = (SelectItemHolder) holder;
				itemHolder.titleView.setText(((IdeaCampaign) items.get(position)).title);

				// Only the row whose id equals selectedId is checked; every other recycled row is
				// explicitly unchecked.
				if (!selectedId.isEmpty())
				{
					if (selectedId.equals(((IdeaCampaign) items.get(position)).id))
					{
						itemHolder.radioButton.setChecked(true);
					}
					else
					{
						itemHolder.radioButton.setChecked(false);
					}
				}
				else
				{
					itemHolder.radioButton.setChecked(false);
				}

				itemHolder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Tapping a row returns its id under "ideaCampId" with RESULT_OK and
						// closes the picker; the "None" row returns "-1".
						selectedId = ((IdeaCampaign) items.get(position)).id;
						itemHolder.radioButton.setChecked(true);
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
						if (selectedId != null)
						{
							Intent data = new Intent();
							data.putExtra("ideaCampId", selectedId);
							setResult(Activity.RESULT_OK, data);
							isActivityPerformed = true;
							finish();
						}

					}
				});
			}
			else
			{
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				// If every campaign row already fits on screen there is nothing to page in, so the
				// footer is dropped. The refresh is posted 200 ms later so the adapter is not
				// changed while RecyclerView is still binding.
				if (items.size() == 0)
				{
					return;
				}

				if (linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 >= items.size())
				{

					hasMore = false;
					new Handler().postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							notifyDataSetChanged();
						}
					}, 200);
					return;
				}
				// Otherwise a page is requested when the footer is the row just after the last
				// visible one, that is, as it scrolls into view.
				if (linearLayoutManager.findLastVisibleItemPosition() + 1 == position)
				{

					onLoadMore();
					return;
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			if (viewType == 1)
			{
				View v = inflater.inflate(R.layout.select_project_list_item, parent, false);
				return new SelectItemHolder(v, null);
			}
			else
			{
				View footerView = inflater.inflate(R.layout.old_feeds_footer_layout, parent, false);
				return new FooterHolder(footerView);
			}
		}

		/**
		 * Refills items and allItems in place from vector without notifying, so callers must call
		 * notifyDataSetChanged or run a filter afterwards for the change to show.
		 */
		public void setData(MModelVector vector)
		{
			if (items == null)
			{
				items = new MModelVector();
			}
			items.clear();
			items.addAll(vector);
			allItems.clear();
			allItems.addAll(items);
		}
		
		
		private class SelectItemHolder extends RecyclerView.ViewHolder
		{
			public TextView titleView;
			View checkBox;
			RadioButton radioButton;

			/**
			 * Shows a radio button and hides the layout's checkbox and project section, turning
			 * the project-row layout into a single-choice row.
			 */
			SelectItemHolder(View itemView, CampaignTouchListener campaignTouchListener)
			{
				super(itemView);
				titleView = itemView.findViewById(R.id.project_name);
				checkBox = itemView.findViewById(R.id.checkBox);
				radioButton = itemView.findViewById(R.id.radio_btn);
				itemView.findViewById(R.id.project_item_layout).setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
				radioButton.setVisibility(View.VISIBLE);
			}
		}
		
		class FooterHolder extends RecyclerView.ViewHolder
		{
			/**
			 * The footer reuses a feed layout, relabelled as the prompt to fetch more campaigns.
			 */
			public FooterHolder(View itemView)
			{
				super(itemView);
				TextView textView = itemView.findViewById(R.id.old_feeds_id);
				textView.setText(getString(R.string.str_fetch_idea_camp));
			}
		}
		

	}

	/**
	 * Only logs around the base class's stop handling; no pending request is cancelled here.
	 */
	@Override
	protected void onStop()
	{
		Log.d(tag,"onStop() Start");
		super.onStop();
		Log.d(tag,"onStop() End");
	}
	
}
