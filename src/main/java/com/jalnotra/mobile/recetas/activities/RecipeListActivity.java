/*
 * Lists the recipes of one category. The category and the fragment arguments come from the launch
 * intent, or from the bundle that onSaveInstanceState stores under this class name. openRecipe
 * shows a chosen recipe inside the container fragment on tablets. On phones it queues
 * RecipeDetailActivity and launches it through the base pending-intent path. The title is picked
 * by comparing the category ID with each known category.
 */
package com.jalnotra.mobile.recetas.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.fragments.RecipeListContainerFragment;
import com.jalnotra.mobile.recetas.model.Categories;
import com.jalnotra.mobile.recetas.model.Category;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.utils.L;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Shows a list of recipes belonging to a category
 * 
 */
public class RecipeListActivity extends ActivityWithSideMenu{

	private RecipeListContainerFragment fr;
	private Category category;
	private RecipeListElement selected;
	private int cat;
	private Bundle extras;
	private boolean statusTracingAnalytics = false;

	/**
	 * Nothing is selected and no category is known until onCreate reads the intent.
	 */
	public RecipeListActivity() {
		super();
		selected = null;
		category = null;
	}

	/**
	 * fr is only created in onCreate, so this must not be called before then.
	 */
	public void setSelected(RecipeListElement re, int cat) {
		selected = re;
		this.cat = cat;
		fr.loadSelectedRecipe(selected, this.cat);
	}
	
	@Override
	protected SherlockFragment getContentFragment() {
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, MODE_PRIVATE);
        statusTracingAnalytics = sharedPreferences.getBoolean(Codes.SWITCH_STATUS, true);


		// If the intent carries no extras, getExtras returns null, the lookup throws, and the
		// saved bundle is tried instead.
		try{
			Intent call = getIntent();
			extras = call.getExtras();

			category = (Category)(extras.getSerializable(Codes.RECIPE_CATEGORY));
		}catch(Exception e){
			//Did the user minimize the app with this activity on the foreground?
			//If this is the case recover it (trying to avoid a crush).
			try{
				extras = savedInstanceState.getBundle(this.getClass().getName());
				category = (Category)(extras.getSerializable(Codes.RECIPE_CATEGORY));
			}catch(Exception e2){
				L.e("RecipeListActivity called without specifying RecipeCategory in the intent.");
				e.printStackTrace();
				e2.printStackTrace();
				finish();
			}
		}

		// Created before super.onCreate because the base onCreate inserts it through
		// getContentFragment.
		fr = new RecipeListContainerFragment();
		fr.setArguments(extras);

		super.onCreate(savedInstanceState);

		setTitle(category);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key that onCreate reads back when the intent has no extras.
		outState.putBundle(this.getClass().getName(), extras);
	}
	
	/**
	 * Returns true when the recipe is shown inside this activity (tablet) and false when a detail
	 * activity is launched (phone).
	 */
	public boolean openRecipe(RecipeListElement re){
		boolean tablet = false;
		if (isTablet){
			setSelected(re, category.ID);
			tablet = true;
		}else{
			Intent intent = new Intent(this, RecipeDetailActivity.class);
			intent.putExtra(Codes.RECIPE_LIST_ELEMENT, re);
			intent.putExtra(Codes.RECIPE_CATEGORY, category.ID);
			// The launch is deferred until an open menu has closed, and this activity is not
			// finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			super.setActivityToStart(intent);
			closeSidebarAndOpenPendingActivity(false);
		} 
		return tablet;
	}
	
	private void setTitle(Category category){
		// IDs are compared with each category in turn. An unmatched ID leaves the title unchanged,
		// and these string calls bypass the base setTitle(int).
		if (category.ID == Categories.SEARCH_RESULTS(this).ID){
			setTitle("Resultados");
		}else if (category.ID == Categories.CONCURSO(this).ID){
			setTitle("Recetas concurso");
		}else if (category.ID == Categories.VIDEOS(this).ID){
			setTitle("Recetas con videos");
		}else if (category.ID == Categories.COCTELES_Y_BEBIDAS(this).ID){
			setTitle("Cócteles y bebidas");
		}else if (category.ID == Categories.ENTRANTES(this).ID){
			setTitle("Entrantes");
		}else if (category.ID == Categories.FAVORITES(this).ID){
			setTitle("Favoritos");
		}else if (category.ID == Categories.GUARNICIONES_Y_SALSAS(this).ID){
			setTitle("Salsas");
		}else if (category.ID == Categories.POSTRES(this).ID){
			setTitle("Postres");
		}else if (category.ID == Categories.PRIMEROS(this).ID){
			setTitle("Primeros");
		}else if (category.ID == Categories.SEGUNDOS(this).ID){
			setTitle("Segundos");
		}else if (category.ID == Categories.TOP_RECETAS(this).ID){
			setTitle("Top Recetas");
		}
	}
	
	/**
	 * Back first closes an open menu; otherwise it starts LandingActivity and finishes this one.
	 */
	@Override	
	public void onBackPressed(){	
		SlidingMenu sm = getSlidingMenu();
		if (sm.isMenuShowing()) {
			sm.showContent();
		}else{
			Intent intent = new Intent(this, LandingActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Analytics
	 */
	@Override
	public void onStart(){
		super.onStart();
        // Defaults to true when the switch was never saved.
        if(statusTracingAnalytics){
            //Track activity
        	EasyTracker.getInstance().activityStart(this);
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
