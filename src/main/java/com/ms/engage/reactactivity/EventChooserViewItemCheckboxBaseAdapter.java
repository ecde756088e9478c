/*
 * Backs a list of event filter categories with check boxes in one of two modes. Single choice
 * tracks one selected id in selectedCat. Multiple choice tracks ids in selectedCategoryMap. Row
 * clicks go through handleItemCheck, which updates that state, shows or clears the owning
 * chooser's Done button and redraws the list; getView then derives each box's checked state from
 * that state rather than from the view. Tapping a row's arrow swaps the list to that category's
 * children and adopts their parent's selection mode, so the chooser must track which level is
 * shown in order to navigate back.
 */
package com.ms.engage.reactactivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.ui.CategoryListViewItemViewHolder;
import com.ms.engage.utils.LogUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventChooserViewItemCheckboxBaseAdapter extends BaseAdapter
{
	/**
	 * The adapter's own list of rows: the constructor and setData empty it and add the given
	 * items, so it is never the caller's list object.
	 */
	private List categories = new ArrayList();
	/**
	 * Set in getView when the single-choice row matching selectedCat is drawn, so it stays null
	 * until that row has been rendered at least once, unless a click sets it.
	 */
	EventFilterCategory selectedCategory;
	private EventFilterChooserView chooserView = null;
	/**
	 * Stays -1 until the matching single-choice row is drawn; the chooser scrolls to it after a
	 * delay.
	 */
	int selectedPosition = -1;
	public String selectedCat;
	/**
	 * Keyed by category id and read only in multiple-choice mode; a non-null value for an id means
	 * that row is checked.
	 */
	public HashMap selectedCategoryMap = new HashMap();
	public static int SINGLE_CHOICE = 1;
	public static int MULTIPLE_CHOICE = 2;
	/**
	 * Mode of the list currently shown; replaced by a category's own mode when moving into or out
	 * of a child list.
	 */
	int selectionMode = SINGLE_CHOICE;
	
	public EventChooserViewItemCheckboxBaseAdapter(EventFilterChooserView chooserView, List categories)
	{
		this.chooserView = chooserView;
		this.categories.clear();
		this.categories.addAll(categories);
		// Initial single selection comes from the cache; the chooser may overwrite it right after
		// construction.
		selectedCat = Cache.selectedEventFilterMenu;
	}
	
	@Override
	public int getCount()
	{
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return categories != null? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Replaces all rows and redraws; used when moving between levels of the category tree.
	 */
	protected void setData(ArrayList category)
	{
		categories.clear();
		categories.addAll(category);
		notifyDataSetChanged();
	}

	public EventFilterCategory getSelectedCategory() {
		return selectedCategory;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final EventFilterCategory category = (EventFilterCategory) categories.get(position);
		final CategoryListViewItemViewHolder holder;
		if (convertView != null)
		{
			holder = (CategoryListViewItemViewHolder) convertView.getTag();
		}
		else
		{
			convertView = View.inflate(chooserView, R.layout.categorylistitem, null);
			holder = new CategoryListViewItemViewHolder();
			convertView.setTag(holder);
		}

		// Views are looked up again on every call, recycled rows included, so the holder mainly
		// carries them to the listeners below.
		holder.itemTextView = (TextView) convertView.findViewById(R.id.list_view_item_text);
		holder.itemCheckbox = (CheckBox) convertView.findViewById(R.id.list_view_item_checkbox);
		holder.itemImageView=(ImageView) convertView.findViewById(R.id.list_view_right_arrow);
		holder.subCategory = (TextView) convertView.findViewById(R.id.childCount);
		
		// Only categories with children get the arrow that opens their child list.
		if(category.childrenList.size()>0)
		{
			holder.itemImageView.setVisibility(View.VISIBLE);
			holder.subCategory.setVisibility(View.GONE);
			holder.subCategory.setText(String.format(chooserView.getString(R.string.str_custom_events), ""+category.childrenList.size()));
			holder.itemImageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					StringBuilder localStringBuilder = new StringBuilder();
					localStringBuilder.append("Category Clicked>>>" + category.name + "::");

					for(int j = 0; j < category.childrenList.size(); j++){
						Object localObject = category.childrenList.get(j);
						localStringBuilder.append(((EventFilterCategory)localObject).id + "," + ((EventFilterCategory)localObject).name + ",");
					}
					LogUtility.log("CategoryListView", localStringBuilder.toString());
					// Records the opened category so back navigation can find its parent in the
					// chooser's masterEventFilter.
					chooserView.tempCategoryID = category.id;
					setData(category.childrenList);
					selectionMode = category.selectionMode;
					// With no multiple selections pending, all toolbar actions, including Done,
					// are removed on entering the child list.
					if(selectedCategoryMap.isEmpty())
						chooserView.toolBar.removeAllActionViews();
				}
			});
		}
		else
		{	
			holder.itemImageView.setVisibility(View.GONE);
			holder.subCategory.setVisibility(View.GONE);
		}

		// The whole row, not just the check box, toggles selection.
		convertView.setOnClickListener(v -> handleItemCheck(this, holder, category, v));
	
		// Checked state is recomputed on every call so a recycled row doesn't keep another row's
		// box. In single mode with selectedCat "Birthday", only the row whose id equals that
		// string exactly, case included, is checked.
		if(selectionMode==SINGLE_CHOICE)
		{
			if(selectedCat!=null && selectedCat.equals(category.id))
			{
				holder.itemCheckbox.setChecked(true);
				selectedCategory = category;
				selectedPosition = position;
			}
			else
			{
				holder.itemCheckbox.setChecked(false);
			}
		}
		else
		{
			if(selectedCategoryMap.get(category.id)!=null)
			{
				holder.itemCheckbox.setChecked(true);
			}
			else
			{
				holder.itemCheckbox.setChecked(false);
			}
		}

		EventFilterCategory eventFilterCategory = (EventFilterCategory) categories.get(position);
		holder.itemTextView.setText(eventFilterCategory.getItemText());

		return convertView;
	}

	/**
	 * In single mode a checked row is cleared by nulling the selection without unchecking the box
	 * here; the final notifyDataSetChanged redraws the row, and getView unchecks it because
	 * selectedCat no longer matches. A selection shows the Done button through updateHeaderBar,
	 * while no selection removes all toolbar actions.
	 */
	public static void handleItemCheck(EventChooserViewItemCheckboxBaseAdapter adapter, CategoryListViewItemViewHolder holder, EventFilterCategory category, View v) {

		if(adapter.selectionMode == adapter.SINGLE_CHOICE)
		{

			if(holder.itemCheckbox.isChecked())
			{
				adapter.selectedCat=null;
				adapter.selectedCategory = null;
			}
			else
			{
				adapter.selectedCat = category.id;
				adapter.selectedCategory = category;
				holder.itemCheckbox.setChecked(true);
			}

			if(adapter.selectedCategory != null)
				adapter.chooserView.updateHeaderBar();
			else
				adapter.chooserView.toolBar.removeAllActionViews();
		}
		else
		{

			// Multiple mode toggles the id in the map, so clicking a row twice leaves it
			// unselected.
			if(adapter.selectedCategoryMap.get(category.id) != null)
			{
				adapter.selectedCategoryMap.remove(category.id);
				holder.itemCheckbox.setChecked(false);
			}
			else
			{
				adapter.selectedCategoryMap.put(category.id, category);
				holder.itemCheckbox.setChecked(true);
			}

			if(!adapter.selectedCategoryMap.isEmpty())
				adapter.chooserView.updateHeaderBar();
			else
				adapter.chooserView.toolBar.removeAllActionViews();
		}

		adapter.notifyDataSetChanged();
	}
}
