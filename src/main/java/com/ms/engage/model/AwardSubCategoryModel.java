package com.ms.engage.model;

import ms.imfusion.model.MModel;

/**
 * An award (or greeting) of a category: name, description, picture and the points it gives.
 */
public class AwardSubCategoryModel extends MModel {

	public String name;
	public String description;
	public String attachment_url;
	public String points;
	public String rewardPoints;

	public AwardSubCategoryModel(String id, String name) {
		super(id);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getAttachment_url() {
		return attachment_url;
	}

	public String getPoints() {
		return points;
	}
}
