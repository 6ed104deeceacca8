/*
 * Serializable holder for an id, a name, continente text and an array of Tuple entries in
 * internacionals.
 */
package com.jalnotra.mobile.recetas.model;

import java.io.Serializable;

public class Searches implements Serializable {
	private static final long serialVersionUID = 2589170296828938868L;
	public int id;
	public String name;
	public String continente;
	public Tuple[] internacionals;
}
