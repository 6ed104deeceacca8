package com.jalnotra.mobile.recetas.model;

import java.io.Serializable;

/**
 * Esta clase representa un elemento de la lista, esto es, las recetas en
 * sí mismas.
 */
public class RecipeListElement implements Serializable {
	
	/**
	 * A list entry carries the summary fields of Recipe plus categoria_sin_foto, but no texts and
	 * no author.
	 */
	private static final long serialVersionUID = 5579356005032098432L;
	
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
	public int categoria_sin_foto;
	public Tuple[] videos;
	
	@Override
	public String toString() {
		// name must be set, since a null name throws here.
		return this.name.toUpperCase();
	}
}
