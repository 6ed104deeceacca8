package com.jalnotra.mobile.recetas.model;

/**
 * Es necesario crear objetos intermedios como éste para que el objeto json
 * sea correctamente interpretado. Se deberá crear uno análogo para cada
 * objeto retornado por el servidor.
 */
public class RecipeDummy {
	/**
	 * The field name must match the key that wraps the recipe in the server's JSON.
	 */
	public Recipe receta;
}
