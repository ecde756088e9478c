/*
 * Award category holding a name and a model vector of sub-awards; the vector starts empty and
 * setSubAwards replaces it wholesale.
 */
package com.ms.engage.model;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

public class AwardCategoryModel extends MModel
{
	public String name;
	public MModelVector subAwards;
	public AwardCategoryModel(String id, String name)
	{
		super(id);
		subAwards = new MModelVector();
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setSubAwards(MModelVector subAwards)
	{
		this.subAwards = subAwards;
	}
}
