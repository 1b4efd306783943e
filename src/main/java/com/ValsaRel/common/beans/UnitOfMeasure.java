/*
 * A serializable record of one unit: its id, its singular and plural names, and whether it is a
 * default unit. The no-arg constructor is for filling by setters and the four-argument one sets
 * every field at once.
 */
package com.ValsaRel.common.beans;

import java.io.Serializable;

/**
 * A unit a list item's quantity is counted in, with its plural; default units come with the app.
 */
public class UnitOfMeasure implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is 0 and both names are null when the no-arg constructor is used.
	 */
	private int uomId;
	private String name;
	private String pluralName;
	private boolean isDefault;

	public UnitOfMeasure() {
	}

	public UnitOfMeasure(int uomId, String name, String pluralName, boolean isDefault) {
		this.uomId = uomId;
		this.name = name;
		this.pluralName = pluralName;
		this.isDefault = isDefault;
	}

	public int getUomId() {
		return uomId;
	}

	public void setUomId(int uomId) {
		this.uomId = uomId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPluralName() {
		return pluralName;
	}

	public void setPluralName(String pluralName) {
		this.pluralName = pluralName;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * This takes a Boolean that is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}
}
