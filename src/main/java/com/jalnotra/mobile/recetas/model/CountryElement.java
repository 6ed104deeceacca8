/*
 * Plain holder for one country spinner row: setAll fills every field at once, and setImage
 * together with setLoaded mark the flag once it has been fetched.
 */
package com.jalnotra.mobile.recetas.model;

import android.graphics.Bitmap;

/**
 * One row of the country spinner: its flag, name, flag path on the server and whether the flag
 * has been fetched.
 */
public class CountryElement {

	private Bitmap image;
	private String name;
	private String fotoRelativa;
	/**
	 * A Boolean object rather than a boolean, so it stays null until setAll or setLoaded gives it
	 * a value.
	 */
	private Boolean loaded;

	public void setAll(Bitmap image, String name, String fotoRelativa, Boolean loaded) {
		this.image = image;
		this.name = name;
		this.fotoRelativa = fotoRelativa;
		this.loaded = loaded;
	}

	public String getName() {
		return name;
	}

	public String getFotoRelativa() {
		return fotoRelativa;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public Boolean getLoaded() {
		return loaded;
	}

	public void setLoaded(Boolean loaded) {
		this.loaded = loaded;
	}
}
