package com.jalnotra.mobile.recetas.purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.activities.VideoRecipes;
import com.jalnotra.mobile.recetas.model.Recipe;
import com.jalnotra.mobile.recetas.utils.L;
import com.jalnotra.mobile.recetas.utils.RecetasApp;

/**
 * Purchase screen for the video recipes product. It shows the title, description and price held by
 * the shared VideoRecipesPurchase and, once the purchase completes, opens VideoRecipes with the
 * same recipe.
 */
public class VideoPurchaseActivity extends Activity {
	private static final String TAG = "RECETAS/VideoPurchaseActivity";
	private Bundle extras;
	private Recipe re;
	private boolean statusTracingAnalytics = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Landscape is forced only when portrait_only is false, and it is requested before
		// super.onCreate and setContentView.
		if (!getResources().getBoolean(R.bool.portrait_only)) {
			// Forzar landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_dialog);
		
		// Obtenemos si el seguimiento de Analytics está activado
		// Tracking defaults to on when the preference was never stored. This value gates both
		// EasyTracker calls in onStart and onStop.
		statusTracingAnalytics = getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, MODE_PRIVATE).getBoolean(Codes.SWITCH_STATUS, true);
		
		// Obtener argumentos (dos maneras posibles de hacerlo), uno de los return es obligatorio o se matara la actividad
		try {
			// Recuperar parametros por el marco del intent
			Intent call = getIntent();
			// getExtras returns null when the intent has no extras. The resulting exception, like
			// a missing RECIPE key, falls through to the saved state.
			extras = call.getExtras();
			if (!extras.containsKey(Codes.RECIPE))
				throw new Exception();
	    }
	    catch (Exception e) {
	    	// On a first launch savedInstanceState is null, so this lands in the inner catch.
	    	try {
	    		// Cuando se vuelve de estar en segundo plano
	    		extras = savedInstanceState.getBundle(this.getClass().getName());
	    	}
	    	catch (Exception e2) {
	    		L.e("RecipeDetailActivity called without specifying RecipeCategory in the intent. ");
	    		e.printStackTrace();
	    		e2.printStackTrace();
	    		// finish() does not end onCreate, so the code below still runs.
	    		finish();
	    	}
	    }
		try {
			// A null extras throws here, and the recipe is then read directly from
			// savedInstanceState.
			re = (Recipe) extras.getSerializable(Codes.RECIPE);
	    }
	    catch (Exception e) {
	    	try {
	    		re = (Recipe) savedInstanceState.getSerializable(Codes.RECIPE);
	    		if (re==null) throw new Exception();
	    	}
	    	catch (Exception e1) {
	    		L.e("RecipeDetailContainerFragment created without RecipeListElement argument. ");
	    		e.printStackTrace();
	    		try {finish();} catch (Exception e2) {};
	    	}
	    }
		
		// Outside emulator mode the getters read the helper's inventory, so getInventory must have
		// succeeded before this screen opens.
		RecetasApp app = (RecetasApp) RecetasApp.from(this);
		VideoRecipesPurchase typ = app.getVideoRecipesPurchase();
		TextView title = (TextView) findViewById(R.id.purchase_title);
		title.setText(typ.getTitle());
		TextView description = (TextView) findViewById(R.id.purchase_description);
		description.setText(typ.getDescription());
		ImageView iv = (ImageView) findViewById(R.id.purchase_background);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		Button but = (Button) findViewById(R.id.purchase_buy);
		// The button text acts as a format pattern. For example, "Comprar %s" with price "0,75 €"
		// becomes "Comprar 0,75 €".
		String label = String.format(but.getText().toString(), typ.getPrice());
		but.setText(label);
	}
	
	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void buyProduct(View v) {
		RecetasApp app = (RecetasApp) RecetasApp.from(this);
		VideoRecipesPurchase typ = app.getVideoRecipesPurchase();
		typ.buyProduct(this, new VideoRecipesPurchase.BuyProductListener() {
			@Override
			public void onBuyProductFinished(VideoRecipesPurchase helper) {
				Log.d(TAG, "onBuyProductFinished - Seguimos para Recetas Video");
				// Ir a recetas video
				Intent call = new Intent(VideoPurchaseActivity.this, VideoRecipes.class);
				// NO_ANIMATION matches the zero transition used in closePurchase.
				call.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The recipe received by this screen is passed on under the same RECIPE key.
				call.putExtra(Codes.RECIPE, re);
				startActivity(call);
				finish();
			}
		});
	}
	
	/**
	 * The billing purchase flow returns here. Its result must reach the helper, or the listener
	 * given to buyProduct is never called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		RecetasApp app = (RecetasApp) RecetasApp.from(this);
		VideoRecipesPurchase typ = app.getVideoRecipesPurchase();

		// Pass on the activity result to the helper for handling
		if (!typ.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by VideoRecipesPurchase.");
		}
	}
	
	public void closePurchase(View v) {
		finish();
		// Zero resources cancel the closing animation.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (statusTracingAnalytics) EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (statusTracingAnalytics) EasyTracker.getInstance().activityStop(this);
	}
}
