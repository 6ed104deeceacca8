/*
 * Builds the search filter trees with static factory methods that read localized names from string
 * resources through the given Context. Each call creates new Search objects. Every parent has ID
 * 0, and its children are numbered consecutively from 0, so a parent shares its ID with its first
 * child.
 */
package com.jalnotra.mobile.recetas.model;

import android.content.Context;

import com.jalnotra.mobile.recetas.R;

import java.io.Serializable;

public class SearchParams implements Serializable {
	
	private static final long serialVersionUID = 3821953943691340795L;

	/**
	 * Six difficulty options, IDs 0 to 5, each paired with the resource of the same suffix.
	 */
	public static Search DIFFICULTY (Context c) {
		return new Search(c.getResources().getString(R.string.difficulty_main), 0,
				new Search(c.getResources().getString(R.string.difficulty_0), 0),
				new Search(c.getResources().getString(R.string.difficulty_1), 1),
				new Search(c.getResources().getString(R.string.difficulty_2), 2),
				new Search(c.getResources().getString(R.string.difficulty_3), 3),
				new Search(c.getResources().getString(R.string.difficulty_4), 4),
				new Search(c.getResources().getString(R.string.difficulty_5), 5));
	}
	
	/**
	 * Ten type options, IDs 0 to 9, matching the resource suffixes type_0 to type_9.
	 */
	public static Search TYPE (Context c) {
		return new Search(c.getResources().getString(R.string.type_main), 0,
				new Search(c.getResources().getString(R.string.type_0), 0),
				new Search(c.getResources().getString(R.string.type_1), 1),
				new Search(c.getResources().getString(R.string.type_2), 2),
				new Search(c.getResources().getString(R.string.type_3), 3),
				new Search(c.getResources().getString(R.string.type_4), 4),
				new Search(c.getResources().getString(R.string.type_5), 5),
				new Search(c.getResources().getString(R.string.type_6), 6),
				new Search(c.getResources().getString(R.string.type_7), 7),
				new Search(c.getResources().getString(R.string.type_8), 8),
				new Search(c.getResources().getString(R.string.type_9), 9));
	}
	
	/**
	 * Five time options, IDs 0 to 4.
	 */
	public static Search TIME (Context c) {
		return new Search(c.getResources().getString(R.string.time_main), 0, 
				new Search(c.getResources().getString(R.string.time_0), 0),
				new Search(c.getResources().getString(R.string.time_1), 1),
				new Search(c.getResources().getString(R.string.time_2), 2),
				new Search(c.getResources().getString(R.string.time_3), 3),
				new Search(c.getResources().getString(R.string.time_4), 4));
	}
	
	/**
	 * Four cost options, IDs 0 to 3; like the others, the parent's ID 0 repeats its first child's
	 * ID.
	 */
	public static Search COST (Context c) {
		return new Search(c.getResources().getString(R.string.cost_main), 0,
				new Search(c.getResources().getString(R.string.cost_0), 0),
				new Search(c.getResources().getString(R.string.cost_1), 1),
				new Search(c.getResources().getString(R.string.cost_2), 2),
				new Search(c.getResources().getString(R.string.cost_3), 3));
	}
}
