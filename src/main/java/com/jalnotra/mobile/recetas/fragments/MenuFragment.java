package com.jalnotra.mobile.recetas.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.widget.SearchView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.activities.ActivityWithSideMenu;
import com.jalnotra.mobile.recetas.activities.AdvancedSearchActivity;
import com.jalnotra.mobile.recetas.activities.InfoActivity;
import com.jalnotra.mobile.recetas.activities.RecipeListActivity;
import com.jalnotra.mobile.recetas.activities.ShoppingListActivity;
import com.jalnotra.mobile.recetas.model.Categories;
import com.jalnotra.mobile.recetas.model.Category;
import com.jalnotra.mobile.recetas.model.managers.RecipeSearchManager;
import com.jalnotra.mobile.recetas.utils.L;

/**
 * Side navigation menu: a simple search field plus buttons for categories, favourites, shopping
 * list, info and advanced search. Every action goes through the host's pending-activity mechanism.
 */
public class MenuFragment extends SherlockFragment {

	private Tracker myTracker;

	boolean switchTracingAnalytics = false;
	
	private ActivityWithSideMenu activity;

	/**
	 * The analytics flag is read here, and onActivityCreated, which runs after this method, relies
	 * on it when creating the tracker.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_navigation_menu,
				container, false);
		
		// Gets the SharedPreference of the tracing analytics
	    SharedPreferences sp = getActivity().getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, Context.MODE_PRIVATE);
	    
	    // A missing preference counts as on, the same default the landing screen uses.
	    switchTracingAnalytics = sp.getBoolean(Codes.SWITCH_STATUS, true);

		// Get the search bar
		SearchView searchBar = (SearchView) view.findViewById(R.id.SV_simple_search);
		
		// Keeps the search field expanded instead of collapsed to an icon.
		searchBar.setIconifiedByDefault(false);
		searchBar.setQueryHint(getText(R.string.hint_searchbar));
		
		searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				RecipeSearchManager rsm = RecipeSearchManager.getInstance(getActivity());
				// A simple search is an advanced search with only the query text set; every other
				// filter is passed as an empty string.
				rsm.advancedSearchAndOpenResults(query, "", "", "", "", "", "", 
						(ActivityWithSideMenu) getActivity(), false);
				// Returning true marks the submit as handled here.
				return true;
			}
			
			// Returning false leaves text changes to the SearchView's default handling.
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		// Initialize listener and register on all the buttons
		OnButtonClickListener onButtonClickListener = new OnButtonClickListener();
		// Every id listed must exist in this layout; registerOnButtons calls methods on each
		// lookup result without a null check.
		onButtonClickListener.registerOnButtons(new int[] { R.id.BT_nav_to_bebidas,
				R.id.BT_nav_to_entrantes, R.id.BT_nav_to_favs, R.id.BT_nav_to_postres,
				R.id.BT_nav_to_primeros, R.id.BT_nav_to_salsas, R.id.BT_nav_to_segundos,
				R.id.BT_nav_to_shoppinglist, R.id.BT_nav_to_info,
				R.id.BT_nav_to_advanced_search }, view);

		return view;
	}

	/**
	 * The host is cached here because clicks use it through goToCategory and openActivity. The
	 * tracker is created only when the switch read in onCreateView is on, matching the checks in
	 * onClick.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (ActivityWithSideMenu) getActivity();
		
        //Initialize Google Analytics tracker
	    if (switchTracingAnalytics) {
	    	EasyTracker.getInstance().setContext(getActivity());
	    	myTracker = EasyTracker.getTracker();
	    }
	}

	/**
	 * Handles both clicks and touches on the menu buttons: touch gives press feedback, click
	 * performs the navigation.
	 */
	private class OnButtonClickListener implements OnClickListener, OnTouchListener {

		@Override
		public void onClick(View v) {

			int buttonId = v.getId();

			if (buttonId == R.id.BT_nav_to_entrantes) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.side_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_entrantes_analytics),	// nombre del evento en si
							null); 
				}

				goToCategory(Categories.ENTRANTES(getActivity()));

			} else if (buttonId == R.id.BT_nav_to_salsas) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.side_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_salsas_analytics),	// nombre del evento en si
							null); 
				}

				goToCategory(Categories.GUARNICIONES_Y_SALSAS(getActivity()));

			} else if (buttonId == R.id.BT_nav_to_primeros) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.side_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_primeros_analytics),	// nombre del evento en si
							null); 
				}

				goToCategory(Categories.PRIMEROS(getActivity()));

			} else if (buttonId == R.id.BT_nav_to_segundos) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.side_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_segundos_analytics),	// nombre del evento en si
							null); 
				}

				goToCategory(Categories.SEGUNDOS(getActivity()));

			} else if (buttonId == R.id.BT_nav_to_bebidas) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.side_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_bebidas_analytics),	// nombre del evento en si
							null); 
				}

				goToCategory(Categories.COCTELES_Y_BEBIDAS(getActivity()));

			} else if (buttonId == R.id.BT_nav_to_postres) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.side_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_postres_analytics),	// nombre del evento en si
							null); 
				}

				goToCategory(Categories.POSTRES(getActivity()));

			} else if (buttonId == R.id.BT_nav_to_favs) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.side_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_favs_analytics),	// nombre del evento en si
							null); 
				}

				goToCategory(Categories.FAVORITES(getActivity()));

			} else if (buttonId == R.id.BT_nav_to_shoppinglist) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.side_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_lista_compra_analytics),	// nombre del evento en si
							null); 
				}

				Intent intent = new Intent(getActivity(), ShoppingListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				openActivity(intent);

			} else if (buttonId == R.id.BT_nav_to_info) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.side_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_info_analytics),	// nombre del evento en si
							null); 
				}

				Intent intent = new Intent(getActivity(), InfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				openActivity(intent);

			} else if (buttonId == R.id.BT_nav_to_advanced_search) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.side_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_advanced_search),	// nombre del evento en si
							null); 
				}

				Intent intent = new Intent(getActivity(), AdvancedSearchActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				openActivity(intent);

			} else {
				// Any view registered without a matching branch lands here and does nothing
				// besides logging.
				L.e("Clicked on an unknown view from MenuFragment");
			}

		}

		/**
		 * Attaches this listener as both click and touch handler to each id looked up in view.
		 */
		public void registerOnButtons(int[] buttons, View view) {
			for (int buttonId : buttons) {
				View bt = view.findViewById(buttonId);
				bt.setOnClickListener(this);
				bt.setOnTouchListener(this);
			}
		}
		
		/**
		 * Uses the activity cached in onActivityCreated, so it must not run before that callback.
		 */
		private void goToCategory(Category category) {
			Intent intent = new Intent(activity, RecipeListActivity.class);
			intent.putExtra(Codes.RECIPE_CATEGORY, category);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			openActivity(intent);
		}
		
		/**
		 * Passes false to the host, where the landing screen passes true for its category buttons.
		 */
		private void openActivity(Intent intent) {
			activity.setActivityToStart(intent);
			activity.closeSidebarAndOpenPendingActivity(false);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				// ARGB colour: alpha 0x99 is 153 of 255, roughly 60% opaque white, as press
				// feedback.
				v.setBackgroundColor(0x99ffffff);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				// Alpha 0x00 makes the background fully transparent again on release or cancel.
				v.setBackgroundColor(0x00ffffff);
			}
			// Returning false leaves the event unconsumed, so the click listener still receives
			// the click.
			return false;
		}
	}
}
