package com.jalnotra.mobile.recetas.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.fragments.RecipeDetailContainerFragment;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.utils.L;

/**
 * Displays the details of a recipe, received as the RECIPE_LIST_ELEMENT extra.
 * 
 */
public class RecipeDetailActivity extends ActivityWithSideMenu {

	private RecipeListElement re;
	private Tracker tracker;
	private Bundle extras;
	
	private RecipeDetailContainerFragment fr;	
	private boolean statusTracingAnalytics = false;

	
	@Override
	protected SherlockFragment getContentFragment() {
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

        SharedPreferences sharedPreferences = getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, MODE_PRIVATE);
        // The tracker is fetched only when analytics is enabled. Any failure leaves it null, which
        // onStart checks.
        try{
        	statusTracingAnalytics = sharedPreferences.getBoolean(Codes.SWITCH_STATUS, true);
        	if(statusTracingAnalytics)
        		tracker = EasyTracker.getTracker();
        }catch(Exception e){
        	//Do nothing
        }

		// Extras come from the launching intent. If the RECIPE_LIST_ELEMENT key is missing, the
		// bundle saved under this class name is used instead. If neither exists, finish() is
		// called but creation carries on.
		try {
			//Do we receive the extra as intent (the activity is called from a list)?
			Intent intent = getIntent();
			String action = intent.getAction();
			Uri data = intent.getData();
			L.i("ACTION -> "+action + " DATA -> "+data);

			extras = intent.getExtras();
			if (!extras.containsKey(Codes.RECIPE_LIST_ELEMENT))
				throw new Exception();
		} catch (Exception e) {
			//Did the user minimize the app with this activity on the foreground?
			//If this is the case recover it (trying to avoid a crush).
			try{
				extras = savedInstanceState.getBundle(this.getClass().getName());
			}catch(Exception e2){
				L.e("RecipeDetailActivity called without specifying RecipeCategory in the intent. ");
				e.printStackTrace();
				e2.printStackTrace();
				finish();
			}
		}

		// The fragment gets the extras as arguments and must exist before super.onCreate.
		fr = new RecipeDetailContainerFragment();
		fr.setArguments(extras);

		super.onCreate(savedInstanceState);

		setTitle("Receta");

		try{
			re = (RecipeListElement)(extras.getSerializable(Codes.RECIPE_LIST_ELEMENT));


		}catch(Exception e){
			// Falls back to the saved state, and a null element counts as a failure.
			try{//Did the user change the configuration?
				re = (RecipeListElement)savedInstanceState.getSerializable(Codes.RECIPE_LIST_ELEMENT);
				if (re==null) throw new Exception();
			}catch(Exception e2){
				L.e("RecipeDetailContainerFragment created without RecipeListElement argument. ");
				e.printStackTrace();
			try{finish();}catch(Exception e3){}
			}
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the class name so that onCreate can recover the same extras when the
		// activity is recreated.
		outState.putBundle(this.getClass().getName(), extras);
	}


	/**
	 * Analytics
	 */
	@Override
	public void onStart(){
		super.onStart();
		if(statusTracingAnalytics){
			//Track activity
			if(tracker!=null && re!=null){
				// Custom dimension 1 carries the recipe id for each detail view; a detail opened
				// without a recipe has finished in onCreate and sends nothing.
				tracker.setCustomDimension(1, String.valueOf(re.id));			
				tracker.sendView();
				EasyTracker.getInstance().activityStart(this);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(statusTracingAnalytics){
			EasyTracker.getInstance().activityStop(this);
		}
	}


}
