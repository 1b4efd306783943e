package com.VelleLin.pdn.beans;

import java.io.Serializable;

/**
 * One category of the Snap2Add category picker. A root category has the parent id "0"; level is
 * the indent of its row (0 for roots, 1 for children).
 */
public class PDNCategory implements Serializable {

	private static final long serialVersionUID = 5520913470218831640L;

	private String categoryID;
	private String parentCategoryID;
	private String categoryName;
	private int level;

	public PDNCategory(String categoryID, String parentCategoryID, String categoryName) {
		this.categoryID = categoryID;
		this.parentCategoryID = parentCategoryID;
		this.categoryName = categoryName;
	}

	/**
	 * Creates a root category (parent id "0") until setParentCategoryID says otherwise.
	 */
	public PDNCategory(String categoryID, String categoryName) {
		this(categoryID, "0", categoryName);
	}

	public String getCategoryID() {
		return categoryID;
	}

	public String getParentCategoryID() {
		return parentCategoryID;
	}

	public void setParentCategoryID(String parentCategoryID) {
		this.parentCategoryID = parentCategoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
