package com.ms.engage.Cache;

/**
 * One custom status option of the status list screens, kept by its text. Two options are the
 * same when their texts are.
 */
public class CustomStatusModel {
	public String name;
	/** Whether the row shows its edit/delete actions. */
	public boolean isVisible;

	public CustomStatusModel(String name) {
		this.name = name;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CustomStatusModel))
			return false;
		return name != null && name.equals(((CustomStatusModel) o).name);
	}

	@Override
	public int hashCode() {
		return name != null ? name.hashCode() : 0;
	}

	@Override
	public String toString() {
		return name;
	}
}
