/*
 * Builds the category tree from static factory methods, each taking a Context only to read
 * localized names from string resources. Every call creates new Category objects, so callers get
 * separate instances. Special lists use negative IDs from -1 to -4 and have no children. Top-level
 * sections use IDs 2 to 7 and 99. Sections with children pass them to the varargs constructor,
 * which sets HAS_SUBCATEGORIES.
 */
package com.jalnotra.mobile.recetas.model;

import android.content.Context;

import com.jalnotra.mobile.recetas.R;

import java.io.Serializable;

/**
 * Clase empleada para crear el árbol de categorías.
 */
public class Categories implements Serializable {

	private static final long serialVersionUID = -8857341015929765658L;
	
	/**
	 * The negative ID keeps this list apart from the positive category IDs; it is built with the
	 * two-argument constructor, so it has no children.
	 */
	public static Category SEARCH_RESULTS (Context c) {
		return new Category(c.getResources().getString(R.string.RESULTADOS), -1);
	}
	
	public static Category CONCURSO (Context c) {
		return new Category(c.getResources().getString(R.string.CONCURSO), -3);
	}
	
	public static Category VIDEOS (Context c) {
		return new Category(c.getResources().getString(R.string.VIDEOS), -4);
	}
	
	public static Category FAVORITES (Context c) {
		return new Category(c.getResources().getString(R.string.FAVORITOS), -2);
	}
	
	// Categorías
	public static Category ENTRANTES (Context c) {
		// Children keep the order given here, and their IDs are not a contiguous range: 8, 9, 10,
		// 21, 25.
		return new Category(c.getResources().getString(R.string.ENTRANTES), 2,
			new Category(c.getResources().getString(R.string.APERITIVOS), 8),
			new Category(c.getResources().getString(R.string.QUESOS), 9),
			new Category(c.getResources().getString(R.string.TAPAS), 10),
			new Category(c.getResources().getString(R.string.SOPAS), 21),
			new Category(c.getResources().getString(R.string.PANES), 25));
	}
	
	public static Category PRIMEROS (Context c) {
		return new Category(c.getResources().getString(R.string.PRIMEROS), 3,
				new Category(c.getResources().getString(R.string.ENSALADAS), 11),
				new Category(c.getResources().getString(R.string.CREMAS), 12),
				new Category(c.getResources().getString(R.string.VERDURAS), 13),
				new Category(c.getResources().getString(R.string.PASTA), 14),
				new Category(c.getResources().getString(R.string.HUEVOS), 15),
				new Category(c.getResources().getString(R.string.PATATAS), 16),
				new Category(c.getResources().getString(R.string.SANDWICH), 26),
				new Category(c.getResources().getString(R.string.HONGOS), 33));
	}
	
	public static Category SEGUNDOS (Context c) {
		return new Category(c.getResources().getString(R.string.SEGUNDOS), 4,
				new Category(c.getResources().getString(R.string.ARROCES), 17),
				new Category(c.getResources().getString(R.string.CARNES), 18),
				new Category(c.getResources().getString(R.string.PESCADOS), 19),
				new Category(c.getResources().getString(R.string.GUISOS), 20),
				new Category(c.getResources().getString(R.string.CAZA), 30),
				new Category(c.getResources().getString(R.string.PIZZAS), 32));
	}
	
	public static Category GUARNICIONES_Y_SALSAS (Context c) {
		// Built with the two-argument constructor, so HAS_SUBCATEGORIES is false and
		// getSubcategories returns null; the same holds for COCTELES_Y_BEBIDAS and TOP_RECETAS.
		return new Category(c.getResources().getString(R.string.GUARNICIONES), 5);
	}
	
	public static Category POSTRES (Context c) {
		return new Category(c.getResources().getString(R.string.POSTRES), 6,
				new Category(c.getResources().getString(R.string.DULCES), 27),
				new Category(c.getResources().getString(R.string.HELADOS), 28),
				new Category(c.getResources().getString(R.string.MERMELADAS), 29),
				new Category(c.getResources().getString(R.string.TARTAS), 31));
	}
	
	public static Category COCTELES_Y_BEBIDAS (Context c) {
		return new Category(c.getResources().getString(R.string.COCTELES), 7);
	}
	
	/**
	 * ID 99 lies outside the 2 to 7 range used by the other top-level sections.
	 */
	public static Category TOP_RECETAS (Context c) {
		return new Category(c.getResources().getString(R.string.TOP), 99);
	}
}
