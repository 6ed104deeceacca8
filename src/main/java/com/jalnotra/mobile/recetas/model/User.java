package com.jalnotra.mobile.recetas.model;

import java.io.Serializable;

/**
 * Para información acerca del autor de una receta.
 */
public class User implements Serializable {
	
	private static final long serialVersionUID = 647809750922545769L;
	
	/**
	 * Author sent with a recipe, and only its id and login are kept.
	 */
	public int id;
	public String login;
}
