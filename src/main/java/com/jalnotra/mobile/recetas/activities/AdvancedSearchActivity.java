/*
 * Search-preferences screen that hosts an AdvancedSearchFragment inside the side-menu base and
 * sends the back key to the landing screen.
 */
package com.jalnotra.mobile.recetas.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.fragments.AdvancedSearchFragment;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Displays the search preferences 
 *
 */

public class AdvancedSearchActivity extends ActivityWithSideMenu{

	private AdvancedSearchFragment fr;
	private boolean statusTracingAnalytics = false;


	@Override
	protected SherlockFragment getContentFragment() {
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (!getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Created before super.onCreate because the base onCreate inserts it through
		// getContentFragment.
		fr = new AdvancedSearchFragment();
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, MODE_PRIVATE);
		// Defaults to true when the switch was never saved.
		statusTracingAnalytics = sharedPreferences.getBoolean(Codes.SWITCH_STATUS, true);
		setTitle("Búsqueda avanzada");
	}
	
	/**
	 * Back first closes an open menu; otherwise it starts LandingActivity and finishes this one,
	 * so back never returns to whatever screen came before.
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
