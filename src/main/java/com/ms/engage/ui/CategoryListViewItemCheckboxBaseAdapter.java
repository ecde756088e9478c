/*
 * Shows a single-choice list of FilterTeamCategory rows inside a CategoryChooserView, whose
 * context it casts to and whose toolbar, swipe layout and fields it drives. The constructor seeds
 * the selected id from the Cache field that matches post mode or the team type, and getView checks
 * the row whose id matches. A row tap goes through onCheckboxClicked to toggle that id and redraw.
 * The arrow on a row with children goes through onCategoryClicked, which swaps the shown list for
 * those children via setData.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.FilterTeamCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryListViewItemCheckboxBaseAdapter extends BaseAdapter
{
	private List categories = null;
	private Context context = null;
	/**
	 * Position of the last drawn row that matched selectedCategoryId; only getView writes it, so
	 * clearing the selection leaves the old value.
	 */
	int selectedPosition = -1;
	/**
	 * Holds the single check state: at most one row can match it, so choosing one row unchecks the
	 * others on the next redraw.
	 */
	String selectedCategoryId;
	FilterTeamCategory selectedCategory;
	String teamType;
	public CategoryListViewItemCheckboxBaseAdapter(Context context, List projectLst)
	{
		this.context = context;

		categories = projectLst;
		CategoryChooserView categoryChooserView = (CategoryChooserView) context;
		if (categoryChooserView.fromPost) {
			selectedCategoryId = Cache.selectedPostCategoryID;
		}
		else {
			// A team type other than GRP, PRJ or DEP, or a null one, leaves selectedCategoryId
			// null, so no row starts checked.
			teamType = categoryChooserView.whichTeam;
			if (teamType != null && teamType.equalsIgnoreCase("GRP")) {
				selectedCategoryId = Cache.selectedGroupCategoryID;
			} else if (teamType != null && teamType.equalsIgnoreCase("PRJ")) {
				selectedCategoryId = Cache.selectedProjectCategoryID;
			} else if (teamType != null && teamType.equalsIgnoreCase("DEP")) {
				selectedCategoryId = Cache.selectedDepartmentCategoryID;
			}
		}
	}

	@Override
	public int getCount()
	{
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int arg0)
	{
		return categories != null ? categories.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	public FilterTeamCategory getSelectedCategory() {
		return selectedCategory;
	}
	
	@Override
	public View getView(final int position, View currentView, ViewGroup arg2)
	{
		CategoryListViewItemViewHolder itemViewHolder = null;
		View view = currentView;
		final FilterTeamCategory category = (FilterTeamCategory) categories.get(position);

		if (view != null)
			itemViewHolder = (CategoryListViewItemViewHolder) view.getTag();
		else 
		{
			view = View.inflate(context, R.layout.categorylistitem, null);
			itemViewHolder = new CategoryListViewItemViewHolder();
			view.setTag(itemViewHolder);
		}

		itemViewHolder.itemTextView = (TextView) view.findViewById(R.id.list_view_item_text);
		itemViewHolder.itemCheckbox = (CheckBox) view.findViewById(R.id.list_view_item_checkbox);
		itemViewHolder.itemImageView = (ImageView) view.findViewById(R.id.list_view_right_arrow);
		itemViewHolder.subCategory = (TextView) view.findViewById(R.id.childCount);

		// With 3 children the arrow shows and the label is sub_categories formatted with "3". With
		// none, both are set to GONE so a recycled view drops them.
		int childrenCount = category.childrenList.size();
		if (childrenCount > 0) {
			itemViewHolder.itemImageView.setVisibility(View.VISIBLE);
			itemViewHolder.subCategory.setVisibility(View.VISIBLE);
			String subCat = String.format(context.getString(R.string.sub_categories), childrenCount + "");
			itemViewHolder.subCategory.setText(subCat);
			// Arrow opens the sub categories of this category
			itemViewHolder.itemImageView.setOnClickListener(new MultiActionClickListener3(this, category, 1));
		} else {
			itemViewHolder.itemImageView.setVisibility(View.GONE);
			itemViewHolder.subCategory.setVisibility(View.GONE);
		}

		// Row click toggles the selection of this category
		final CategoryListViewItemViewHolder holder = itemViewHolder;
		view.setOnClickListener(new MultiClickListener(this, holder, category, 0));

		if (selectedCategoryId != null && selectedCategoryId.equals(category.id)) {
			itemViewHolder.itemCheckbox.setChecked(true);
			// selectedCategory is set as a side effect of drawing, so getSelectedCategory reflects
			// a stored id only after its row has been rendered or tapped.
			selectedCategory = category;
			selectedPosition = position;
		} else {
			itemViewHolder.itemCheckbox.setChecked(false);
		}

		FilterTeamCategory displayCategory = (FilterTeamCategory) categories.get(position);
		itemViewHolder.itemTextView.setText(displayCategory.getItemText());

		return view;
	}


	/** The arrow of a category with children (MultiActionClickListener3): opens its sub categories. */
	static void onCategoryClicked(CategoryListViewItemCheckboxBaseAdapter adapter, FilterTeamCategory category, View v)
	{
		CategoryChooserView categoryChooserView = (CategoryChooserView) adapter.context;
		if (categoryChooserView.fromPost) {
			categoryChooserView.toolbar.removeAllActionViews();
		}

		Log.d("CategoryListView", "Category Clicked>>>" + category.name + "::" + category.childrenList);
		((CategoryChooserView) adapter.context).tempCategoryID = category.getItemID();
		((CategoryChooserView) adapter.context).mSwipeRefreshLayout.setEnabled(false);
		// selectedCategoryId is kept, so a child whose id matches is shown checked in the new
		// list.
		adapter.setData(category.childrenList);
	}

	/** A category row (MultiClickListener): toggles the selection of this category. */
	static void onCheckboxClicked(CategoryListViewItemCheckboxBaseAdapter adapter, CategoryListViewItemViewHolder holder, FilterTeamCategory category, View v)
	{
		// The check state before the tap decides: a checked row clears the selection, and an
		// unchecked one becomes the only selected id.
		if (holder.itemCheckbox.isChecked()) {
			adapter.selectedCategoryId = null;
			adapter.selectedCategory = null;
		} else {
			adapter.selectedCategoryId = category.id;
			adapter.selectedCategory = category;
		}
		adapter.notifyDataSetChanged();

		CategoryChooserView categoryChooserView = (CategoryChooserView) adapter.context;
		// Each tap clears the toolbar first, so only one Done action is shown, wired to the
		// listener held in categoryChooserView._instance.
		categoryChooserView.toolbar.removeAllActionViews();
		categoryChooserView.toolbar.setTextButtonAction(R.string.done, categoryChooserView.getString(R.string.done), (View.OnClickListener) categoryChooserView._instance.get());
	}

	protected void setData(ArrayList list) {

		// categories is the list given to the constructor, so it is emptied and refilled in place,
		// and the caller's list shows the same contents.
		categories.clear();
		categories.addAll(list);
		notifyDataSetChanged();
	}

}
