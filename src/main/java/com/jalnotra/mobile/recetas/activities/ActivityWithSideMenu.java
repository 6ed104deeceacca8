/*
 * Base activity that wraps each screen in a sliding side menu and a customised action bar.
 * onCreate reads the analytics switch, styles the action bar and builds the menu from
 * container_side_menu. It then places the fragment returned by getContentFragment into
 * FR_container, so a subclass must create that fragment before calling super.onCreate. Navigation
 * to another activity goes through one pending intent: setActivityToStart stores it, and
 * closeSidebarAndOpenPendingActivity launches it, after the menu has closed if it was open.
 * onStart and onStop report to EasyTracker only when the switch read in onCreate was on.
 */
package com.jalnotra.mobile.recetas.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.utils.L;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * All activities of private areas should extends this class
 * 
 */
public abstract class ActivityWithSideMenu extends SlidingFragmentActivity {

	/** Indicates if the app is currently running in a tablet. */
	protected boolean isTablet;
	private boolean statusTracingAnalytics = false;
	private Intent activityToStart = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// When the portrait_only resource is false, the screen is locked to landscape before the
		// window is created.
		if (!getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Subclasses read this flag to choose between an in-place layout and launching a new
		// activity.
		isTablet = getResources().getBoolean(R.bool.tablet);

		//Check status (activated/desactivated) analytics
		FutureTask<Boolean> getStatusTracingAnalytics =
				new FutureTask<Boolean>(
						new Callable<Boolean>() {
							@Override
							public Boolean call() throws Exception {
								SharedPreferences sharedPreferences = getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, MODE_PRIVATE);
								// A missing key defaults to true, so analytics stays on until the
								// switch is explicitly saved as off.
								return sharedPreferences.getBoolean(Codes.SWITCH_STATUS, true);
							}
						} 
						);
		Executor executor;
		// AsyncTask.THREAD_POOL_EXECUTOR only exists from API 11, so older devices get a fresh
		// cached pool.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
			executor = AsyncTask.THREAD_POOL_EXECUTOR;
		} else {
			// API <11
			executor = Executors.newCachedThreadPool();
		}
		executor.execute(getStatusTracingAnalytics);
		try {
			// get() blocks this thread until the preference has been read, so the flag is set
			// before onStart. Any failure is rethrown unchecked and aborts onCreate.
			statusTracingAnalytics = getStatusTracingAnalytics.get();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		}


		//Change app icon
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.ic_navigation_drawer);
		actionBar.setHomeButtonEnabled(true);

		// The colour resource is read as text and parsed, so it must be in a form Color.parseColor
		// accepts, such as "#RRGGBB".
		String tabBarColor = getString(R.color.tabbar);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(tabBarColor)));

		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The custom view is not displayed, but setTitle(int) still writes into its R.id.title
		// TextView through getCustomView.
		View v = inflator.inflate(R.layout.actionbar_title, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, 
				ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER_HORIZONTAL);

		getSupportActionBar().setCustomView(v, params);

		super.onCreate(savedInstanceState);

		//Create side menu
		setBehindContentView(R.layout.container_side_menu);

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);

		// The offset is what remains of the screen beside the menu. For example, a 720 px screen
		// and a 300 px menu width give 420 px.
		sm.setBehindOffset(calculateOffsetFromWidth(getResources().getDimension(R.dimen.navigation_menu_width)));

		sm.setFadeDegree(0.35f);
		// Swiping anywhere on the content opens the menu; setSwypeToOpenMenuEnabled can turn this
		// off later.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setSlidingActionBarEnabled(false);

		setContentView(R.layout.container_main_content);

		// Uses the subclass fragment, which must already exist at this point.
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.FR_container, getContentFragment())
		.commit();


	}

	protected abstract SherlockFragment getContentFragment();

	@Override
	protected void onDestroy() {
		// A failed removal is only logged, so super.onDestroy always runs.
		try{
			getSupportFragmentManager()
			.beginTransaction()
			.remove(getContentFragment())
			.commit();
		}catch(Exception e){
			L.i(getResources().getString(R.string.onDestroy_no_delete_fragments));
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The home icon is the navigation-drawer icon set in onCreate, and it toggles the menu.
		case android.R.id.home:
			toggle();
			handled=true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);			
			break;
		}
		return handled; 
	}

	/**
	 * With TOUCHMODE_NONE the menu can still be opened from the home icon.
	 */
	public void setSwypeToOpenMenuEnabled(boolean enabled) {
		getSlidingMenu().setTouchModeAbove(enabled?SlidingMenu.TOUCHMODE_FULLSCREEN:SlidingMenu.TOUCHMODE_NONE);
	}

	public void setActivityToStart(Intent intent){
		this.activityToStart  = intent;
	}

	/**
	 * Does nothing without a pending intent. The intent is cleared once started, so repeated calls
	 * launch it only once.
	 */
	private void openPendingActivity(boolean finishCallingActivity) {
		if(activityToStart!=null){
			startActivity(activityToStart);		
			overridePendingTransition(0,0); //0=No animation	
			activityToStart = null; //Allow only one time
			if (finishCallingActivity)
				finish();
		}
	}

	public void closeSidebarAndOpenPendingActivity(final boolean finishCallingActivity) {
		final SlidingMenu sm = getSlidingMenu();
		// When the menu is open, the launch waits for its close animation through a listener that
		// removes itself, so later closes start nothing.
		if (sm.isMenuShowing()) {
			sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
					sm.setOnClosedListener(null);
					openPendingActivity(finishCallingActivity);
				}
			});
			showContent();
		}else{
			openPendingActivity(finishCallingActivity);
		}
	}

	@Override	
	public void onBackPressed(){	
		SlidingMenu sm = getSlidingMenu();
		if (sm.isMenuShowing()) {
			sm.showContent();
		}else{
			super.onBackPressed();
		}
	}


	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean handled = false;
		// A long press on back only closes an open menu, and it is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SlidingMenu sm = getSlidingMenu();
			if (sm.isMenuShowing()) {
				sm.showContent();
			}
			handled = true;
		} 
		else handled = super.onKeyLongPress(keyCode, event);
		return handled;
	}


	/**
	 * Only this int overload updates the custom title view. Calls with a string go to the platform
	 * setTitle(CharSequence).
	 */
	@Override
	public void setTitle(int titleId){


		ActionBar ab = getSupportActionBar();
		View v = ab.getCustomView();
		TextView tv = (TextView) v.findViewById(R.id.title);
		tv.setText(titleId);
		super.setTitle(titleId);



	}

	//----------LOGICA----------

	private int calculateOffsetFromWidth(float objectWidth){		
		// getSize needs API 13; older platforms fall back to the deprecated getters.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		try{
			display.getSize(size);
		}catch(java.lang.NoSuchMethodError e){ // Older platforms lack Display.getSize()
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		float screenWidth = size.x;
		// Rounded to whole pixels. A menu wider than the screen gives a negative offset.
		return Math.round(screenWidth-objectWidth);
	}

	/**
	 * Analytics
	 */
	@Override
	public void onStart(){
		super.onStart();
		// Uses the flag captured in onCreate, so a change to the switch takes effect on the next
		// creation.
		if(statusTracingAnalytics){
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
