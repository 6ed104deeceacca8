/*
 * A named, numbered search option with child options; the constructor copies the children into a
 * new list, which is empty when none are given.
 */
package com.jalnotra.mobile.recetas.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Search implements Serializable {
	
	private static final long serialVersionUID = -4971255769798576555L;
	
	public final String NAME;
	public final int ID;

	public final List<Search> params;

	public Search (String name, int id, Search ... searches) {
		this.NAME = name;
		this.ID = id;
		params = new ArrayList<Search>(Arrays.asList(searches));
	}
}
