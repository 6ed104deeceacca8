/*
 * Holds one category's name and id, plus an optional list of child categories.
 */
package com.jalnotra.mobile.recetas.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Category implements Serializable {

	private static final long serialVersionUID = 540157793500263103L;
	
	public final String NAME;
	public final int ID;
	public final boolean HAS_SUBCATEGORIES;
	
	private final List<Category> subcategories;
	
	public Category (String name, int id, Category ... categories) {
		this.NAME = name;
		this.ID = id;
		// Set to true even when no children are passed, which leaves an empty list.
		HAS_SUBCATEGORIES = true;
		subcategories = new ArrayList<Category>(Arrays.asList(categories));
	}
	
	public Category (String name, int id) {
		this.NAME = name;
		this.ID = id;
		HAS_SUBCATEGORIES = false;
		// Callers should check HAS_SUBCATEGORIES first, because getSubcategories returns this
		// null.
		subcategories = null;
	}
	
	public final List<Category> getSubcategories() {
		return subcategories;
	}
}
