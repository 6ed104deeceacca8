package com.jalnotra.mobile.recetas.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Esta clase será utilizada para almacenar información acerca de vídeos 
 * y fotografías relativas a cada receta.
 */
public class Tuple implements Serializable {
	
	private static final long serialVersionUID = 6988420312725372888L;
	
	/**
	 * One shape serves cost, time, difficulty, photos, videos and categories, so each use fills
	 * only some of these fields.
	 */
	public int id;
	public String index;
	public String name;
	public String descripcion;
	public String titulo;
	public String explicacion;
	public String youtube_key;
	public String foto_relativa;
	public Tuple foto_absoluta;
	public String grande;
	public Bitmap imagen;
}
