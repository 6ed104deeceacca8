/*
 * Information screen that hosts an InfoFragment and promotes another app. The app is picked at
 * random from resource arrays on every onStart. onBtnClicked maps each button id to a store or web
 * URL opened by goToURL, or to a mail chooser, and the download button uses the package chosen by
 * randomApp.
 */
package com.jalnotra.mobile.recetas.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.fragments.InfoFragment;
import com.jalnotra.mobile.recetas.utils.L;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Random;

/**
 * Display some useful information and promote other apps.
 */
public class InfoActivity extends ActivityWithSideMenu{

	private static Context context;
	private InfoFragment fr;
	private boolean statusTracingAnalytics = false;

	// Package of the promoted app, replaced in randomApp()
	private String idRandomApp = "com.jalnotra.mobile.recetas";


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
		fr = new InfoFragment();
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, MODE_PRIVATE);
		statusTracingAnalytics = sharedPreferences.getBoolean(Codes.SWITCH_STATUS, true);
		setTitle("Información");
	}


	@Override	
	public void onBackPressed(){	
		SlidingMenu sm = getSlidingMenu();
		if (sm.isMenuShowing()) {
			sm.showContent();
		}else{
			super.onBackPressed();
		}
		// Runs after either branch above. A landing intent that clears the task is queued and
		// opened, waiting for the menu to close if it is still showing.
		Intent intent = new Intent(this, LandingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
				Intent.FLAG_ACTIVITY_CLEAR_TASK);				
		super.setActivityToStart(intent);
		closeSidebarAndOpenPendingActivity(false);
	}


	/**
	 * Analytics
	 */
	@Override
	public void onStart(){
		super.onStart();
		// Runs on every return to the foreground, so the promoted app may change each time.
		randomApp();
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

	// Buttons
	public void onBtnClicked(View v) {
		// Button ids map to a URL. The mail buttons and unknown ids leave goTo null, so goToURL is
		// not called for them.
		String goTo;
		int codigoBoton = v.getId();

		if (codigoBoton == R.id.downloadbutton) {
			// Uses the package chosen by randomApp; before that it points to the main app's own
			// package.
			goTo = "market://details?id=" + idRandomApp;
		} else if (codigoBoton == R.id.arrowmisrecetasButton || codigoBoton == R.id.misrecetasButton
				|| codigoBoton == R.id.botoncookpad) {
			goTo = "http://recipes-site.example";
		} else if (codigoBoton == R.id.mailButton || codigoBoton == R.id.mailTextButton) {
			// ACTION_SEND sent through a chooser lets the user pick the mail app.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("plain/text");
			String[] to = {"team@company.example"};
			i.putExtra(Intent.EXTRA_EMAIL, to);
			i.putExtra(Intent.EXTRA_SUBJECT, "Hola Ejemplo!");
			i.putExtra(Intent.EXTRA_TEXT, "Escribe tu consulta");
			startActivity(Intent.createChooser(i, ""));
			goTo = null;
		} else if (codigoBoton == R.id.heartButton || codigoBoton == R.id.heartTextButton) {
			// Store page of whichever package is running, which may differ from the main app
			// package.
			goTo = "market://details?id=" + v.getContext().getPackageName();
		} else if (codigoBoton == R.id.googleplaybutton) {
			goTo = "market://search?q=pub:Example+Publisher";
		} else if (codigoBoton == R.id.gplusbutton) {
			goTo = "https://plus.google.com/+examplerecipes";
		} else if (codigoBoton == R.id.facebookbutton) {
			goTo = "https://facebook.com/pages/Example-page/00000000000";
		} else if (codigoBoton == R.id.twitterbutton) {
			goTo = "https://twitter.com/examplerecipes";
		} else {
			goTo = null;
		}

		if (goTo != null)
			goToURL(goTo);

	}

	// Go to URL
	public void goToURL(String URL) {
		// When no installed app handles the URI, for example a market: link with no store app,
		// nothing opens.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		try {
			startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
			L.e("No app opens " + URL);
		}
	}


	// Rules for random
	public void randomApp(){
		Resources res;
        res = getResources();
		// Each entry refers to a string array laid out as icon drawable name, description, title
		// and store package.
		TypedArray allTheApps = res.obtainTypedArray(R.array.array0); 
		final int nApps = allTheApps.length();
		Random rng = new Random();
		// Picks an index from 1 to nApps - 1 and skips entry 0. For example, with 4 entries
		// nextInt(3) gives 0 to 2, so index 1 to 3. The array needs at least 2 entries, since
		// nextInt(0) throws.
		int random = (1 + rng.nextInt(nApps - 1));
		// Sized for every entry, but only the chosen row is filled.
		String[][] details = new String[nApps][];

		if (!(getPackageName().equals("com.jalnotra.mobile.recetas"))) {
			// Outside the main app always promote the first entry
			random = 0;
		}


		int resId = allTheApps.getResourceId(random, 0);
		// getResourceId returns the default 0 when the entry is not a resource reference, and that
		// case is logged instead.
		if (resId>0){ 
			ImageView appicon = (ImageView) findViewById(R.id.ad_app_icon);
			details[random] = res.getStringArray(resId);
			// Look up the icon drawable by its name
			int resIds = getResources().getIdentifier("drawable/" + details[random][0], null, getPackageName());
			Drawable image = getResources().getDrawable(resIds);
			appicon.setImageDrawable(image);

			TextView appdescription = (TextView) findViewById(R.id.ad_app_description);
			appdescription.setText(details[random][1]);

			TextView apptitle = (TextView) findViewById(R.id.ad_app_title);
			apptitle.setText(details[random][2]);

			// The download button links to this package.
			idRandomApp = details[random][3];
			L.i("Random " + random);
			L.i("Array " + details[random][1]);
			L.i("Array " + details[random][2]);
			L.i("Array " + details[random][3]);
		} else { 
			L.i("Something wrong with XML"); 
		}
		// The TypedArray is released here and must not be read afterwards.
		allTheApps.recycle();
	}

}
