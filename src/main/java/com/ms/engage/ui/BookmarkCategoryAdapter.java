/*
 * Supplies rows for a single-choice list of category names, marking the row at a fixed index with
 * a checked radio button. Each row is inflated from the layout given to the constructor, and its
 * child views are cached in a holder stored as the view's tag, so recycled rows skip the lookups.
 * A row whose text matches the localized unwatch string, ignoring case, is drawn as a title with
 * no radio button, and each row shows the icon UiUtility returns for its text, if any.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;

public class BookmarkCategoryAdapter extends BaseAdapter {

	/**
	 * Every use casts get() to Context and uses it directly, so the context must still be
	 * reachable while rows are built.
	 */
	private final SoftReference contextRef;
	private final String[] items;
	/**
	 * Fixed when the adapter is made; a value outside 0 to count minus 1 leaves every radio button
	 * unchecked.
	 */
	private final int selectedPosition;
	private final int layoutResId;

	public BookmarkCategoryAdapter(final Context context, final int layoutResId,
								   final String[] items, final int selectedPosition) {
		super();
		this.layoutResId = layoutResId;
		this.contextRef = new SoftReference<>(context);
		this.items = items;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public String getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		if (convertView == null) {
			final LayoutInflater layoutInflater = LayoutInflater.from((Context) contextRef.get());
			convertView = layoutInflater.inflate(layoutResId, parent, false);

			holder = new CategoryViewHolder();
			holder.categoryText = convertView.findViewById(R.id.category_txt);
			holder.textLayout = convertView.findViewById(R.id.category_txt_layout);
			holder.selectionButton = convertView.findViewById(R.id.category_selection_btn);
			holder.titleText = convertView.findViewById(R.id.category_txt_title);
			holder.iconView = convertView.findViewById(R.id.category_icon);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The 12 passes through Utility.convertPixelsToDP before becoming the icon's left
			// margin.
			layoutParams.setMargins(Utility.convertPixelsToDP(12, (Context) contextRef.get()), 0, 0, 0);
			// -1 is the value of RelativeLayout.TRUE, which turns vertical centring on.
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			holder.iconView.setLayoutParams(layoutParams);

			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		// Every branch sets both visibility and text, because a recycled view keeps whatever the
		// previous row left on it.
		if (items[position].equalsIgnoreCase(((Context) contextRef.get()).getString(R.string.str_unwatch))) {
			holder.categoryText.setVisibility(View.GONE);
			holder.textLayout.findViewById(R.id.category_txt_layout).setVisibility(View.VISIBLE);
			holder.titleText.setText(items[position]);
			holder.selectionButton.setVisibility(View.GONE);
		} else {
			holder.categoryText.setVisibility(View.VISIBLE);
			holder.textLayout.findViewById(R.id.category_txt_layout).setVisibility(View.GONE);
			holder.categoryText.setText(items[position]);
			holder.selectionButton.setVisibility(View.VISIBLE);
		}

		final Drawable imageDrawable = UiUtility.getImageForBookmarkCategory((Context) contextRef.get(), items[position]);
		if (imageDrawable != null) {
			holder.iconView.setVisibility(View.VISIBLE);
			holder.iconView.setImageDrawable(imageDrawable);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so rows with and without icons
			// keep the same layout.
			holder.iconView.setVisibility(View.INVISIBLE);
		}

		// Both states are set explicitly since a recycled row may still be checked from its
		// earlier position.
		if (position == selectedPosition) {
			holder.selectionButton.setChecked(true);
		} else {
			holder.selectionButton.setChecked(false);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so getView finds them through the tag instead of new lookups.
	 */
	static class CategoryViewHolder {
		TextView categoryText;
		View textLayout;
		TextView titleText;
		ImageView iconView;
		RadioButton selectionButton;
	}

}
