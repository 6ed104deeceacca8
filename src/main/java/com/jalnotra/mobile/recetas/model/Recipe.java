package com.jalnotra.mobile.recetas.model;

import java.io.Serializable;

/**
 * Mejora sobre el objeto RecipeListElement, al que añade mucha más información
 * sobre la receta.
 */
public class Recipe implements Serializable {
	
	/**
	 * Every field type has to be Serializable for a recipe to serialize, which is why Tuple and
	 * User implement it.
	 */
	private static final long serialVersionUID = -3238996874087104187L;

	public int id;
	public String name;
	public String subtitulo;
	public Tuple coste;
	public Tuple tiempo;
	public Tuple dificultad;
	public int comensales;
	public Tuple[] fotos;
	public String foto_relativa;
	public Tuple foto_absoluta;
	public Tuple[] categorias;
	public String introduccion;
	public String ingredientes;
	public String instrucciones;
	public Tuple[] videos;
	public User user;
}
