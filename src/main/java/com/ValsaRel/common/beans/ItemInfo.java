package com.ValsaRel.common.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the user's check-mark history or favorites: its name and when it was last checked
 * (.NET ticks, 0 when unknown). Two infos are equal when their names are.
 */
public class ItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private long lastModified;
	private int daysBetween;

	/**
	 * Reads "name" (required) and "lastModified" of a GetCheckmarkHistory entry.
	 */
	public ItemInfo(JSONObject json) throws JSONException {
		this.name = json.getString("name");
		this.lastModified = json.optLong("lastModified", 0);
	}

	public ItemInfo(ProductCatalogItem item) {
		this.name = item.getItemName();
	}

	public String getName() {
		return name;
	}

	public long getLastModified() {
		return lastModified;
	}

	public int getDaysBetween() {
		return daysBetween;
	}

	public void setDaysBetween(int daysBetween) {
		this.daysBetween = daysBetween;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof ItemInfo) && String.valueOf(name).equals(((ItemInfo) o).name);
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode();
	}
}
