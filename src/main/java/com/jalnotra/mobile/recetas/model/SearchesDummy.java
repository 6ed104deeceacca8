package com.jalnotra.mobile.recetas.model;

/**
 * Es necesario crear objetos intermedios como éste para que el objeto json
 * sea correctamente interpretado. Se deberá crear uno análogo para cada
 * objeto retornado por el servidor.
 */
public class SearchesDummy {
	/**
	 * Named continente to match the key that wraps this object in the JSON, even though it holds a
	 * Searches.
	 */
	public Searches continente;
}
