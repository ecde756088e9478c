package com.ms.engage.ui;

import android.content.Context;

import com.ms.engage.Cache.EngageUser;

import java.util.ArrayList;

/**
 * The profile sections of a colleague on servers with the latest profile format
 * (ColleagueInfoFragment's serverVersionLatest): the same sections, fields and edit actions as
 * ColleagueInfoRecyclerAdapter, which draws them; the colleague and the hosting fragment are
 * those the sections belong to.
 */
public class ColleagueInfoRecyclerAdapterCard extends ColleagueInfoRecyclerAdapter {
	final EngageUser colleague;
	final ColleagueInfoFragment fragment;

	public ColleagueInfoRecyclerAdapterCard(ArrayList profile, Context context, EngageUser colleague, boolean inEditMode, ColleagueInfoFragment fragment) {
		super(profile, context, inEditMode);
		this.colleague = colleague;
		this.fragment = fragment;
	}
}
