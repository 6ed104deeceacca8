/*
 * Opens one recipe's picture full size: onCreate reads the Recipe and category extras, builds the
 * URL with URLs.fetchDescriptionImageURL and hands it to the shared ImageManager, which loads it
 * off the UI thread into imageView.
 */
package com.jalnotra.mobile.recetas.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.URLs;
import com.jalnotra.mobile.recetas.model.Recipe;
import com.jalnotra.mobile.recetas.model.managers.ImageManager;

/**
 * Shows a recipe's description picture large: the RECIPE extra, with the RECIPE_CATEGORY it was
 * listed under.
 */
public class ImageDetailActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_image_detail);
		Recipe recipe = (Recipe) getIntent().getSerializableExtra(Codes.RECIPE);
		int category = getIntent().getIntExtra(Codes.RECIPE_CATEGORY, 0);
		// With no recipe there is nothing to show, so the screen closes; the return keeps the rest
		// of onCreate from dereferencing null.
		if (recipe == null) {
			finish();
			return;
		}
		// The same picture and category rule as the recipe's main page.
		String grande = recipe.foto_absoluta != null ? recipe.foto_absoluta.grande : null;
		// The values -1 and -2 are replaced by the recipe's first category id, or by 8 when it
		// lists none, so the URL always gets a concrete category for its no-photo fallback.
		if (category == -1 || category == -2) {
			category = recipe.categorias != null && recipe.categorias.length > 0 ? recipe.categorias[0].id : 8;
		}
		String url = URLs.fetchDescriptionImageURL(grande, category, this);
		// The picture is kept in the memory cache but not written to disk, and with no size
		// arguments it is decoded at full resolution.
		ImageManager.getInstance(this).launchGetImageTask(url, (ImageView) findViewById(R.id.imageView), true, false,
				new ImageManager.OnImageTaskFinishedListener() {
					@Override
					public void onFinished(int code, ImageView iv, Bitmap image) {
						if (image != null) {
							iv.setImageBitmap(image);
						}
					}
				});
	}
}
