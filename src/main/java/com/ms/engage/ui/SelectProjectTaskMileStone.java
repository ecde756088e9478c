/*
 * Shows a filterable single-choice list of task milestones and returns the tapped one to the
 * caller. onStart copies Cache.tempTaskMileStoneList into milestones, reads the preselected id
 * from the launching intent, builds or refreshes the adapter, and finds and styles the search box.
 * onResume then clears that box and attaches filterWatcher, so onStart must run first. Each
 * keystroke reloads the adapter from milestones and runs a new MyFilter, whose results replace the
 * rows shown. A tap puts the milestone id and action code 3 into the result intent and finishes;
 * list and search setup happen only while PushService.isRunning is set.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.TaskMileStone;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

public class SelectProjectTaskMileStone extends EngageBaseActivity implements AdapterView.OnItemClickListener
{
    ListView listView;
    SelectProjectTaskMileStoneAdapter adapter;
    /**
     * Activity-side copy of the cached milestones, refilled in onStart. The watcher reloads the
     * adapter from it before every filter pass, so matching always starts from the full set and
     * not from an earlier, narrower result.
     */
    ArrayList milestones;
    private EditText filterEditText;
    public static String query;
    
    private Intent intent;
    /**
     * Id from the "selected_id" extra; getView checks the row whose milestone id equals it, and an
     * empty value leaves every row unchecked.
     */
    private String selectedId = "";
    private SoftReference<SelectProjectTaskMileStone> activityRef;
    private String logTag = "SelectProjectTaskMileStone";
    
    /**
     * Only redraws the rows: message what 1 with arg1 344 or 345 (344 falls through) and arg2 3.
     * No data is reloaded, so rows are redrawn from the adapter's current items.
     */
    @Override
	public void handleUI(Message msg) {
		if(msg.what == 1) {
			switch (msg.arg1) {
	    		case 344:
	    		case 345:{
	    			if (msg.arg2 == 3) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
	    		}
			}
		}
	}

    /**
     * Either toolbar logo closes the screen without setting a result, so the caller sees a cancel.
     */
    @Override
    public void onClick(View v)
    {
    	isActivityPerformed = true;
    	if (v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo) {
			isActivityPerformed = true;
			finish();
		}
    }

    /**
     * Reuses the team-member layout, hiding its recipient area and divider. The list is only
     * located here; its data arrives in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(logTag, "onCreate : BEGIN");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_team_member_layout);
        activityRef = new SoftReference<>(this);
		intent = getIntent();
        findViewById(R.id.to_layout).setVisibility(View.GONE);

		findViewById(R.id.contact_item_divider).setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.headerBar);//Create Toolbar
        MAToolBar maToolBar = new MAToolBar(activityRef.get(), toolbar);
        maToolBar.setActivityName(getString(R.string.select_str)+" "+getString(R.string.str_milestone), activityRef.get(), true);

        listView = findViewById(R.id.list);
        
        Log.d(logTag, "onCreate : END");
    }
    
    /**
     * Keeps two lists: items is what the list shows, and allItems is the unfiltered snapshot that
     * filtering searches. getCount and getItem read items, so positions always refer to the latest
     * filter result.
     */
    class SelectProjectTaskMileStoneAdapter extends ArrayAdapter
    {
        public ArrayList items;
        public ArrayList allItems;
        
        private LayoutInflater inflater;
        private int filterOnlyDummy=-1;

        /**
         * textViewResourceId goes only to the superclass; rows are inflated from dummyId in
         * getView. items starts as the caller's list object, and allItems is a clone so it
         * survives when publishResults later swaps items out.
         */
        public SelectProjectTaskMileStoneAdapter(Context context, int textViewResourceId, ArrayList alist, int dummyId)
        {
            super(context, textViewResourceId);
            items = alist;
            allItems = (ArrayList) items.clone();
            filterOnlyDummy = dummyId;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        /**
         * Replaces both lists with new copies of list; a null list leaves the adapter untouched.
         * It does not redraw, so callers follow with notifyDataSetChanged or a filter run.
         */
        public void updateList(ArrayList list)
        {
        	if(list!=null)
        	{
        		if(items==null)
        			items = new ArrayList();
        		
        		items = new ArrayList();
        		items.addAll(list);
        		allItems = (ArrayList) items.clone();
        	}
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return ((TaskMileStone)items.get(position));
        }

        /**
         * A new filter is built on each call, so isFilteringON is never shared between calls.
         */
        @Override
        public Filter getFilter()
        {
        	return new MyFilter();
        }
        

        public class MyFilter extends Filter
        {
        	public boolean ifFilteringON()
        	{
        		return isFilteringON;
        	}
        	public boolean isFilteringON = false;
        	/**
        	 * Non-null results become the visible items and trigger a redraw; null results only
        	 * clear the flag and keep the current rows.
        	 */
        	@Override
        	protected void publishResults(CharSequence constraint, FilterResults results)
        	{
        		if(results.values != null)
        		{
        		    items = (ArrayList) results.values;
        		    isFilteringON = true;
        		    notifyDataSetChanged();	            		    
        		}
        		else
        			isFilteringON = false;
        	}
        	

        	/**
        	 * Lowercases and trims the constraint; empty returns allItems unchanged. Otherwise a
        	 * milestone matches when any space-separated word of its lowercased name starts with
        	 * the query, and break keeps it from being added twice. Example: "Phase Two Review"
        	 * with query "tw" splits to "phase", "two", "review"; "two" matches. A query that
        	 * still contains a space, such as "se t", matches no single word.
        	 */
        	@Override
        	protected FilterResults performFiltering(CharSequence constraint)
        	{
        		String filterString = constraint == null ? "" : constraint.toString().toLowerCase().trim();
        		FilterResults results = new FilterResults();
        		if (!TextUtils.isEmpty(filterString))
        		{	
        		    ArrayList filteredItems = new ArrayList();
        		    for (Iterator<?> i = allItems.iterator(); i.hasNext();)
        		    {
        		    	TaskMileStone mileStone = (TaskMileStone) i.next();
        		        String str = mileStone.name;
        		        String[] surname = str.toLowerCase().split(" ");
        		        for(int j=0;j<surname.length;j++){
        		        	if (surname[j].startsWith(filterString) || surname[j].equalsIgnoreCase(filterString))
        		            {
        		            	filteredItems.add(mileStone);
        		            	break;
        		            }
        		        }
        		    }
        		    results.values = filteredItems;
        		    results.count = filteredItems.size();
        		}
        		else
        		{
                    results.values = allItems;
                    results.count = allItems.size();
        		 }
        		return results;
        	}
         }
        
        /**
         * Caches the name view and radio button on the row so recycled rows skip the lookups.
         */
        public class Holder
         {
        	 public TextView name;
        	 RadioButton radioButton;
         }
        
        /**
         * New rows are inflated only when a row layout id was supplied, with the separator and
         * project layout hidden. The radio state is recomputed on every bind, checked only when
         * selectedId is non-empty and equal to this milestone's id, so a recycled row never keeps
         * an old check.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	View view = convertView;
        	Holder holder;
	        	if(view == null && filterOnlyDummy != -1)
	             {
	        		view = inflater.inflate(filterOnlyDummy,null);
	        		holder = new Holder();
	        		
	        		view.findViewById(R.id.separator).setVisibility(View.GONE);
	        		view.findViewById(R.id.project_item_layout).setVisibility(View.GONE);

					holder.name = view.findViewById(R.id.project_name);
					holder.radioButton = view.findViewById(R.id.radio_btn);
					holder.radioButton.setTag(items.get(position));
					holder.radioButton.setVisibility(View.VISIBLE);

					view.setTag(holder);
	             }
	        	else
	        	{
	        		holder = (Holder) view.getTag();
	        	}
	        	        	
	        	holder.name.setText(((TaskMileStone) items.get(position)).name);

	        	if(!selectedId.isEmpty())
				{
					if(selectedId.equals(((TaskMileStone) items.get(position)).id))
						holder.radioButton.setChecked(true);
					else
						holder.radioButton.setChecked(false);
				}
				else
					holder.radioButton.setChecked(false);
        	
            return view;
        }
    }


	/**
	 * Reads the milestone through the list's adapter, whose items are the filtered rows, so pos
	 * matches the visible row. A milestone with a null id does nothing and the screen stays open.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id)
	{
		TaskMileStone mode = (TaskMileStone) listView.getAdapter().getItem(pos);
		
		String selectedMileStone = mode.id;
		
		if(selectedMileStone!=null)
		{
			final Intent currentIntent = new Intent();
			currentIntent.putExtra("sel_milestone_id", selectedMileStone);
			currentIntent.putExtra("action", 3);
			setResult(RESULT_OK, currentIntent);
			isActivityPerformed = true;            		
			finish();
		}			
	}

	/**
	 * Back closes without a result, then still passes the key to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				isActivityPerformed = true;
				finish();
				break;
			}
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stores the new intent in the field that onStart reads. setIntent is not called, so getIntent
	 * keeps returning the first intent.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		activityRef.get().intent = intent;
		super.onNewIntent(intent);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home: {
				isActivityPerformed = true;
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
    
    /**
     * The text is cleared before the watcher is attached, so on first resume the clearing does not
     * start a filter pass. The field then has cursor and focus switched off until
     * updateFilterCursorVisibility(true) is called.
     */
    @Override
    protected void onResume() 
    {
    	Log.d(logTag, "onResume() Start");
    	
    	super.onResume();
    	if(PushService.isRunning)
    	{
    		filterEditText.setText("");
    		filterEditText.addTextChangedListener(filterWatcher);
    		updateFilterCursorVisibility(false);
    		filterEditText.setOnTouchListener(new MilestoneTouchListener(SelectProjectTaskMileStone.this));
    	}
    	
    	Log.d(logTag, "onResume() End");
    }

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
	}
    
    /**
     * Runs on every start, so the list is rebuilt from the cache each time the screen returns.
     * clear then addAll keeps the same milestones object, which is the list the adapter was first
     * built on.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	if(PushService.isRunning)
    	{
    		Bundle bundle = intent.getExtras();
        	if (bundle != null) {
        		selectedId = bundle.getString("selected_id","");
        	    String projectId = bundle.getString("projectId");
				if(milestones == null)
					milestones = new ArrayList();
        		
        	    milestones.clear();
				milestones.addAll(Cache.tempTaskMileStoneList);
            	
            	ArrayList tempVector = milestones;
				listView.setVisibility(View.VISIBLE);

	    	    if(adapter == null){
	    	    	adapter = new SelectProjectTaskMileStoneAdapter(this, android.R.layout.simple_list_item_1, tempVector, R.layout.select_project_list_item);
	    	        listView.setAdapter(adapter);
				}
				else
				{
					adapter.updateList(tempVector);
					adapter.notifyDataSetChanged();
				}
	    
	    	    listView.setOnItemClickListener(this);
        	}
	    	
	    	
    		// The hint is built with a three-space prefix, and its first character is covered by
    		// the search icon sized to 1.25 times the text size. Example: 32 px text gives a 40 by
    		// 40 icon.
    		findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
    		if(filterEditText==null)
    			filterEditText = (EditText) findViewById(R.id.filter_edit_text);
    		filterEditText.setHint(getString(R.string.quick_find));
    		String hint=EditTextHintReader.appendHint(filterEditText, new StringBuilder("   "));
    		SpannableString ssb = new SpannableString(hint);
    		Drawable searchDrawable = getResources().getDrawable( R.drawable.search_icon );
    		double textSize = filterEditText.getTextSize() * 1.25;
    		searchDrawable.setBounds(0,0,(int)textSize,(int)textSize );
    		ImageSpan imageSpan = new ImageSpan(searchDrawable);
    		ssb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		filterEditText.setHint(ssb);
    	}
    }

    @Override
    protected void onStop() {
    	Log.d(logTag, "onStop() Start");
    	
    	super.onStop();
    	
    	Log.d(logTag, "onStop() End");
    }
    
    
    /**
     * Filtering runs asynchronously. Results reach the list through publishResults, not through
     * this callback.
     */
    private final TextWatcher filterWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// Resets the adapter to the full milestone list first, so deleting characters widens
			// the match again.
			if(s!=null && adapter!=null)
			{
				adapter.updateList(milestones);
				SelectProjectTaskMileStoneAdapter.MyFilter filter = adapter.new MyFilter();
				filter.filter(s.toString().trim());
			}
		}
	};
	
	/**
	 * Turns the cursor and both focus modes on or off together. Before onStart has found the
	 * field, the call does nothing.
	 */
	public void updateFilterCursorVisibility(boolean isEnable)
	{
		if(filterEditText!=null)
		{
			filterEditText.setCursorVisible(isEnable);
			filterEditText.setFocusable(isEnable);
			filterEditText.setFocusableInTouchMode(isEnable);
		}
	}
}
