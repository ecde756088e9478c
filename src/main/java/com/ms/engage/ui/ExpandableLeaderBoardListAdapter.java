/*
 * Shows a leaderboard as an expandable list in which each group title has exactly one child row: a
 * three-column grid of the items stored under that title in children. Group headers carry a
 * spinner that applies a duration filter through the parent fragment, with group 0 for users and
 * group 1 for teams. Every header expands its group when drawn. Tapping a grid item opens a
 * profile screen for a user item or the project details screen for a team item.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.LeaderboardItem;

import java.util.HashMap;
import java.util.List;

public class ExpandableLeaderBoardListAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Group titles; getGroupView casts each one to String, and the same object is the key into
	 * children.
	 */
	private List groups;
	/**
	 * Maps each group title to the list of items shown in that group's grid.
	 */
	private HashMap children;
	private LayoutInflater inflater;
	LeaderboardParentFragment parentFragment;
	BaseActivity activity;

	public ExpandableLeaderBoardListAdapter(Context context, List groups, HashMap children, LeaderboardParentFragment parentFragment, BaseActivity activity) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.parentFragment = parentFragment;
		inflater = LayoutInflater.from(context);
		this.activity = activity ;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((List) children.get(groups.get(groupPosition))).size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		View __inflaterView = convertView;
		if (__inflaterView == null) {
			__inflaterView = inflater.inflate(R.layout.expandable_leaderboard_list_view, null);
		}
		CustomLeaderBoardGridView mGridView = (CustomLeaderBoardGridView)__inflaterView.findViewById(R.id.GridView_toolbar);
		mGridView.setNumColumns(3);
		mGridView.setHorizontalSpacing(35);
        mGridView.setVerticalSpacing(35);
		// Each grid cell is measured so the grid can be given a fixed height that fits every row,
		// with 100 added on top.
		if(children != null && children.size() > 0){
			LeaderBoardGridAdapter mAdapter = new LeaderBoardGridAdapter(context, (List) children.get(getGroup(groupPosition)));
			mGridView.setAdapter(mAdapter);
			int mTotalHeight = 0;
			int mTitleHeight = 0;
			for(int mCount = 0; mCount < mAdapter.getCount(); ++mCount){
				LinearLayout mSubGridLayout = (LinearLayout) mAdapter.getView(mCount, null, mGridView);
				mSubGridLayout.measure(0, 0);
				mTotalHeight += mSubGridLayout.getMeasuredHeight();
				mTitleHeight = mSubGridLayout.getMeasuredHeight();
			}
			if(mTitleHeight != 0){
				// Worked example: seven cells of height 100 give 700 / 100 = 7 cells and 7 / 3 ≈
				// 2.33 rows, rounded up to 3, so the height is 100 * 3 + 100 = 400. mTitleHeight
				// holds the last measured cell's height, so every cell is counted as that tall.
				double realHeight = mTotalHeight / mTitleHeight;
				realHeight = realHeight / 3d;
				// round the row count up
				int newHeight = realHeight - ((int) realHeight) > 0 ? ((int) realHeight + 1)
						: ((int) realHeight);
				mGridView.SetHeight((mTitleHeight * newHeight) + 100);
			}else
				mGridView.SetHeight(100);
		}
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {

                // The grid adapter stores its ViewHolder as the cell's tag; cells without one, or
                // without an item, are ignored.
                final LeaderBoardGridAdapter.ViewHolder holder = (LeaderBoardGridAdapter.ViewHolder)view.getTag();

                if(holder == null){
                    return;
                }

                if(holder.item == null){
                    return;
                }


                final LeaderboardItem selectedItem = holder.item;
                if (selectedItem.getType().equalsIgnoreCase("user")) {
                    String felixId = selectedItem.id + "";
                    Intent profileIntent;
                    // Ids are compared as strings: the user's own entry opens SelfProfileView and
                    // anyone else opens ColleagueProfileView.
                    if (felixId.equals(Engage.felixId)) {
                        profileIntent = new Intent(context, SelfProfileView.class);
                    } else {
                        profileIntent = new Intent(context, ColleagueProfileView.class);
                    }

                    profileIntent.putExtra("felixId", felixId + "");
                    profileIntent.putExtra("following", "");
                    profileIntent.putExtra("currentTabNumber", 1);
                    // NEW_TASK is required when starting an activity from a Context that is not an
                    // Activity.
                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if(activity != null){
						// Sets the hosting activity's isActivityPerformed flag before the launch;
						// this is skipped when activity is null.
						activity.isActivityPerformed = true;
					}
                    context.startActivity(profileIntent);

                } else if(selectedItem.getType().equalsIgnoreCase("team")) {
                    String pid = "" + selectedItem.id;

                    Intent intent = new Intent(context, ProjectDetailsView.class);
                    intent.putExtra("projectId", pid);
                    intent.putExtra("FROM_LINK", true);
					if(activity != null){
						activity.isActivityPerformed = true;
					}
                    context.startActivity(intent);
                }
			}
		});
		return __inflaterView;
	}

	@Override
	public int getChildrenCount(int arg0) {
		// Always one child per group: the single grid row that holds all of that group's items.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View __inflaterView = convertView;
		String title = (String) getGroup(groupPosition);
		if (__inflaterView == null) {
			__inflaterView = inflater.inflate(R.layout.leaderboard_expandablelist_group, null);
		}

		final TextView tv_headder = (TextView) __inflaterView.findViewById(R.id.tv_headder);
		final Spinner spinner = (Spinner)__inflaterView.findViewById(R.id.spinner1);
		// The position is stored on the spinner because the listener below is attached only once
		// and the header view may be recycled for another group; the listener reads the tag to
		// know which filter it drives.
		spinner.setTag(groupPosition);

		// The selection is restored from the fragment's current filter without animation; groups
		// other than 0 and 1 keep whatever selection the view had.
		if(groupPosition == 0)
		spinner.setSelection(parentFragment.getSelectedUserFilterPosition(),false);
		else if(groupPosition == 1)
			spinner.setSelection(parentFragment.getSelectedTeamFilterPosition(),false);
		if(spinner.getOnItemSelectedListener() == null) {
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					int selectedGroupNum = (int) spinner.getTag();

					if(selectedGroupNum == 0) {
						// The filter is set only when the choice differs from the current one, so
						// a callback raised by the setSelection calls above does not reapply the
						// same filter.
						if(position!=parentFragment.getSelectedUserFilterPosition()) {
							parentFragment.setUserDurationFilter(position);
						}
					}else if(selectedGroupNum == 1) {
						if(position!=parentFragment.getSelectedTeamFilterPosition()) {
							parentFragment.setTeamDurationFilter(position);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}

		tv_headder.setTypeface(null, Typeface.BOLD);
		tv_headder.setText(title);
		((ExpandableListView) parent).expandGroup(groupPosition);
		return __inflaterView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
}
