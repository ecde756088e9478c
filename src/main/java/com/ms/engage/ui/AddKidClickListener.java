package com.ms.engage.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.ms.engage.Cache.KeyValue;

/**
 * The add button of the kid field: kind 0 adds one empty kid row to the field's rows.
 */
public final class AddKidClickListener implements View.OnClickListener {
	public final int kind;
	public final EditProfileFragment fragment;
	public final LinearLayout children;
	public final KeyValue field;

	public AddKidClickListener(EditProfileFragment fragment, LinearLayout children, KeyValue field, int kind) {
		this.kind = kind;
		this.fragment = fragment;
		this.children = children;
		this.field = field;
	}

	@Override
	public void onClick(View view) {
		EditProfileFragment.addChildField(fragment, children, field, view);
	}
}
