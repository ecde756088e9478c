package com.ms.engage.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of the category checkbox list, kept as the row's tag.
 */
public class CategoryListViewItemViewHolder {
	public TextView itemTextView;
	public CheckBox itemCheckbox;
	public ImageView itemImageView;
	public TextView subCategory;
}
