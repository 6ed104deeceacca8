/*
 * Start screen of the app. It hosts a LandingFragment, records the package name in the shared
 * Codes.PACKAGE_NAME field on each creation, and opens a web page from its one handled button.
 */
package com.jalnotra.mobile.recetas.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.fragments.LandingFragment;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Initial activity of the app.
 * 
 * 
 */
public class LandingActivity extends ActivityWithSideMenu{

	private LandingFragment fr;	
	private boolean statusTracingAnalytics = false;

	@Override
	protected SherlockFragment getContentFragment() {
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	    // Created before super.onCreate because the base onCreate inserts it through
	    // getContentFragment.
	    fr = new LandingFragment();
		super.onCreate(savedInstanceState);
		Codes.PACKAGE_NAME=getApplicationContext().getPackageName();
		SharedPreferences sharedPreferences = getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, MODE_PRIVATE);
		statusTracingAnalytics = sharedPreferences.getBoolean(Codes.SWITCH_STATUS, true);
	}

	// Buttons
	public void onBtnClicked(View v) {
		String goTo;
		int codigoBoton = v.getId();
	// Only botoncookpad has a target; any other id opens nothing.
	if (codigoBoton == R.id.botoncookpad) {
			goTo = "http://company.example/es";
		} else {
			goTo = null;
		}

		if (goTo != null)
			goToURL(goTo);

	}

	// Go to URL
	public void goToURL(String URL) {
		// There is no catch here, so an ActivityNotFoundException is thrown if no app handles the
		// URL.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		startActivity(myIntent);
	}
	
	/**
	 * With the menu closed, back finishes this activity instead of using the default behaviour.
	 */
	@Override	
	public void onBackPressed(){	
		SlidingMenu sm = getSlidingMenu();
		if (sm.isMenuShowing()) {
			sm.showContent();
		}else{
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
