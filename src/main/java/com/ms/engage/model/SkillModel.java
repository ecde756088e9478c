/*
 * Holds a profile skill, as an id and a name, in a form that can be passed in a Parcel. Equality
 * and hashing use only the id, so skills with the same id but different names count as one in a
 * set or a contains check.
 */
package com.ms.engage.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A skill of a profile. Two skills are equal when their ids are.
 */
public class SkillModel implements Parcelable {

	public String id;
	public String name;

	public SkillModel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Reads id then name, the order writeToParcel writes them; changing one order without the
	 * other swaps or shifts the fields.
	 */
	protected SkillModel(Parcel in) {
		id = in.readString();
		name = in.readString();
	}

	public static final Creator<SkillModel> CREATOR = new Creator<SkillModel>() {
		@Override
		public SkillModel createFromParcel(Parcel in) {
			return new SkillModel(in);
		}

		@Override
		public SkillModel[] newArray(int size) {
			return new SkillModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SkillModel))
			return false;
		// Two null ids count as equal, and the name is never compared.
		return id != null ? id.equals(((SkillModel) o).id) : ((SkillModel) o).id == null;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
