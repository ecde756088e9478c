package com.ms.engage.model;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

/**
 * A user who viewed a wiki page: how often, when last (updatedAt, milliseconds as text) and from
 * which platforms (platform codes).
 */
public class WikiViewer extends MModel {

	public String name;
	public String userImageUrl;
	public String userViewCount;
	public String updatedAt;
	public ArrayList<String> platforms = new ArrayList<String>();

	public WikiViewer(String id, String name) {
		super(id);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
