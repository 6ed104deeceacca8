/*
 * Shows the shopping list screen inside the side-menu activity. onCreate builds the list fragment
 * before the parent's onCreate, then reads the analytics switch from shared preferences. onStart
 * and onStop report to EasyTracker only while that switch, read once at creation, is on. Back
 * closes an open side menu first; otherwise it opens the landing screen.
 */
package com.jalnotra.mobile.recetas.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.fragments.ShoppingListFragment;
import com.slidingmenu.lib.SlidingMenu;

public class ShoppingListActivity extends ActivityWithSideMenu {

	private boolean statusTracingAnalytics = false;
	private ShoppingListFragment fr;

	@Override
	protected SherlockFragment getContentFragment() {
		// Returns the fragment made in onCreate, so it is null until onCreate has run.
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so that getContentFragment does not return null if the
		// parent's setup asks for the content fragment.
		this.fr = new ShoppingListFragment();
		
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, MODE_PRIVATE);
		// A missing key defaults to true, so tracking is on until the user turns it off.
		statusTracingAnalytics = sp.getBoolean(Codes.SWITCH_STATUS, true);
		setTitle("Lista de la compra");

	}

	@Override
	public void onBackPressed(){
		SlidingMenu sm = getSlidingMenu();
		if(sm.isMenuShowing()){
			sm.showContent();
		}else{
			// Starts the landing screen and finishes this one, so this screen is not left on the
			// back stack.
			final Intent intent = new Intent(this, LandingActivity.class);
			startActivity(intent);
			finish();
		}


	} 

	@Override
	public void onStart() {
	  super.onStart();
	  if (statusTracingAnalytics) {
		  EasyTracker.getInstance().activityStart(this);
		  
	  }
	  
	}

	@Override
	public void onStop() {
	  super.onStop();
	  if (statusTracingAnalytics) {
		  EasyTracker.getInstance().activityStop(this);
	  }
	}

}
