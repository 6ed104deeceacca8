/*
 * Shows the landing screen: six category images, each opening the recipe list of its category,
 * plus a promotional popup with a store link. onCreateView reads the analytics preference, builds
 * the tracker only when analytics is on, wires every image to one shared click listener, and posts
 * showPopup to run shortly after. The static hasRun flag is shared by all instances in the
 * process, so the automatic popup appears once per process while the fragment is recreated.
 * Navigation goes through the host ActivityWithSideMenu: the intent is stored with
 * setActivityToStart and started by closeSidebarAndOpenPendingActivity.
 */
package com.jalnotra.mobile.recetas.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.activities.ActivityWithSideMenu;
import com.jalnotra.mobile.recetas.activities.RecipeDetailActivity;
import com.jalnotra.mobile.recetas.activities.RecipeListActivity;
import com.jalnotra.mobile.recetas.model.Categories;
import com.jalnotra.mobile.recetas.model.Category;
import com.jalnotra.mobile.recetas.model.Recipe;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.model.managers.RecipeManager;
import com.jalnotra.mobile.recetas.utils.L;

import java.util.ArrayList;

/**
 * The host activity must be an ActivityWithSideMenu, because navigation casts getActivity() to it;
 * any other host throws ClassCastException on the first category tap.
 */
public class LandingFragment extends SherlockFragment {

	private TextView toArbitraryRecipe;
	private Tracker myTracker;
	/**
	 * Static, so it survives recreation of the fragment and rotation for as long as the process
	 * lives, and it is shared by every LandingFragment instance.
	 */
	private static boolean hasRun = false;

	/**
	 * Filled once in onCreateView from the preference; the same value decides whether myTracker is
	 * built and whether each click sends an event, which keeps myTracker from being used while
	 * null.
	 */
	boolean switchTracingAnalytics = false;
	
	//popup publicar (Google Play)
	public void showPopup(final Activity context, boolean chequeando) {
		
		// With chequeando true the popup shows only on the first call in the process: the first
		// call finds hasRun false, shows it and sets hasRun, and later checked calls skip it. With
		// chequeando false it shows on every call.
		if (!hasRun || !chequeando) {
			hasRun = true;
	
		    L.e("OPEN POPUP");
		    RelativeLayout parent = (RelativeLayout) context.findViewById(R.id.RL_publicar); //the main layout of the current xml, will be used for positioning purposed, not important
		    
		    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		    
		    final View layout = layoutInflater.inflate(R.layout.fragment_publicar, parent);
		    
		    // MATCH_PARENT in both directions makes the popup cover the whole window.
		    final PopupWindow popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		    popup.setContentView(layout);
		    
		    // Focus lets the popup take input while it is shown instead of the activity window
		    // underneath.
		    popup.setFocusable(true);
		    popup.showAtLocation(layout, Gravity.CENTER, 30, 30);
		    
	        Button close = (Button) layout.findViewById(R.id.close_popup);
	        // The close button is the only way this code dismisses the popup.
	        close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
	        
		    ImageButton go = (ImageButton) layout.findViewById(R.id.googleplay_button);
		    go.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The referrer value is itself percent-encoded, so its inner equals and
					// ampersand signs stay inside the single referrer parameter of the market
					// link. The app name string is inserted as is, so a name with spaces or
					// symbols goes into the URI unencoded.
					Intent myIntent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("market://details?id=com.mufumbo.android.recipe.search" + 
							  "&referrer=utm_source%3D" + getResources().getString(R.string.appname_splash) + "%26utm_medium%3Dandroid_app%26utm_content%3Dsplashscreen_link"));
					// The market scheme has no handler on devices without a store app; the
					// exception is only logged, and the popup stays open.
					try {
						startActivity(myIntent);
					} catch (ActivityNotFoundException e) {
						L.e("No store app opens the market link");
					}
				}
			});
	        
		}
		
	}


	/**
	 * Runs on each view creation, so the preference and the tracker are read again whenever the
	 * fragment is recreated; changing the preference takes effect on the next creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Gets the SharedPreference of the tracing analytics
	    SharedPreferences sp = getActivity().getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, Context.MODE_PRIVATE);
	    
	    // A missing key defaults to true, so analytics is on until the preference is written as
	    // false.
	    switchTracingAnalytics = sp.getBoolean(Codes.SWITCH_STATUS, true);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_landing, container, false);

		Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.typeface_asset));

		ImageView toEntrantes = (ImageView) v.findViewById(R.id.BT_landing_toEntrantes);
		ImageView toPrimeros = (ImageView) v.findViewById(R.id.BT_landing_toPrimeros);
		ImageView toSegundos = (ImageView) v.findViewById(R.id.BT_landing_toSegundos);
		ImageView toBebidas = (ImageView) v.findViewById(R.id.BT_landing_toBebidas);
		ImageView toSalsas = (ImageView) v.findViewById(R.id.BT_landing_toSalsas);
		ImageView toPostres = (ImageView) v.findViewById(R.id.BT_landing_toPostres);

		// One listener serves all six images and tells them apart by view id in onClick, so a new
		// image needs both a setOnClickListener call here and a branch there.
		OnButtonClickListener clickListener = new OnButtonClickListener();
		toEntrantes.setOnClickListener(clickListener);
		toPrimeros.setOnClickListener(clickListener);
		toSegundos.setOnClickListener(clickListener);
		toBebidas.setOnClickListener(clickListener);
		toPostres.setOnClickListener(clickListener);
		toSalsas.setOnClickListener(clickListener);
		
        //Initialize Google Analytics tracker
	    if (switchTracingAnalytics) {
	    	// The tracker is built only when analytics is on; otherwise myTracker stays null.
	    	EasyTracker.getInstance().setContext(getActivity());
	    	myTracker = EasyTracker.getTracker();
	    }
      
        // The popup is posted 200 ms later instead of shown now, so the activity window is
        // attached before showAtLocation needs it; a fragment that has left its activity by then
        // shows none.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
    		   public void run() {
        			if (getActivity() != null) showPopup(getActivity(), true);
    		   }
    		}, 200);

		return v;
	}
	
	/**
	 * Each branch first sends an analytics event, with the section, the element type and a
	 * per-category event name, when analytics is on, then opens the category; an id without a
	 * branch does nothing.
	 */
	private class OnButtonClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			// The ids are compared in an if chain rather than a switch, which works whether or not
			// the resource ids are compile-time constants.
			int buttonID = v.getId();
			
			if (buttonID == R.id.BT_landing_toEntrantes) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.main_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_entrantes_analytics),	// nombre del evento en si
							null); 
				}
				
				// The Category comes from a Categories factory method that is passed the current
				// activity.
				goToCategory(Categories.ENTRANTES(getActivity()));

			} else if (buttonID == R.id.BT_landing_toPrimeros) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.main_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_primeros_analytics),	// nombre del evento en si
							null); 
				}
				
				goToCategory(Categories.PRIMEROS(getActivity()));

			} else if (buttonID == R.id.BT_landing_toSegundos) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.main_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_segundos_analytics),	// nombre del evento en si
							null); 
				}
				
				goToCategory(Categories.SEGUNDOS(getActivity()));

			} else if (buttonID == R.id.BT_landing_toBebidas) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.main_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_bebidas_analytics),	// nombre del evento en si
							null); 
				}
				
				goToCategory(Categories.COCTELES_Y_BEBIDAS(getActivity()));

			} else if (buttonID == R.id.BT_landing_toSalsas) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.main_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_salsas_analytics),	// nombre del evento en si
							null); 
				}
				
				goToCategory(Categories.GUARNICIONES_Y_SALSAS(getActivity()));

			} else if (buttonID == R.id.BT_landing_toPostres) {
				
				if (switchTracingAnalytics) {
					myTracker.sendEvent(
							getResources().getString(R.string.main_menu_analytics), // el nombre de la seccion (general, menu lateral...)
							getResources().getString(R.string.button_analytics),	// el tipo de elemento
							getResources().getString(R.string.to_postres_analytics),	// nombre del evento en si
							null); 
				}
				
				goToCategory(Categories.POSTRES(getActivity()));
			}

		}
		
		/**
		 * Builds the list intent for the chosen category and hands it to the host activity, which
		 * starts it only after closing its sidebar.
		 */
		private void goToCategory(Category category) {
			// 99 marks a pseudo category that has no recipe list to open
			if (category.ID == 99) {
				return;
			}
			
			// getActivity() must still be attached here; a click that arrives after detach gets
			// null and fails on setActivityToStart.
			ActivityWithSideMenu activity = (ActivityWithSideMenu) getActivity(); 
			Intent intent = new Intent(activity, RecipeListActivity.class);
			intent.putExtra(Codes.RECIPE_CATEGORY, category);
			// NEW_TASK together with CLEAR_TASK clears the existing task, so the recipe list
			// becomes its root and back does not return to the landing screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(Codes.SHOW_VIDEOS, 0);
			// The intent is only stored here; the next call starts it.
			activity.setActivityToStart(intent);
			activity.closeSidebarAndOpenPendingActivity(true);
		}
		
		// loads a recipe and opens the recipe list of the top-level category it belongs to
		private class GetRecipesFromTopList extends RecipeManager.GetRecipeTask{
			
			// category ids grouped under each top-level category
			ArrayList<Integer> entrantes = new ArrayList<Integer>() {{ add(2); add(8); add(9); add(10); add(21); add(25);}};
			ArrayList<Integer> primeros = new ArrayList<Integer>() {{ add(3); add(11); add(12); add(13); add(14); add(15); add(16); add(26); add(33);}};
			ArrayList<Integer> segundos = new ArrayList<Integer>() {{ add(4); add(17); add(18); add(19); add(20); add(30); add(32);}};
			ArrayList<Integer> postres = new ArrayList<Integer>() {{ add(6); add(27); add(28); add(29); add(31);}};
			int salsas = 5;
			int bebidas = 7;
			
			private Activity activity;
	        public GetRecipesFromTopList(Activity activity) {
	        	RecipeManager.getInstance(activity).super();
	        	this.activity = activity;
	        }

	        @Override
	        protected void onPostExecute(Recipe result) {
	        	
	        	// get variables to put in the intent
	        	int cat = result.categorias[0].id;
	        	
	        	// prepare starting new activity
	    		ActivityWithSideMenu activity = (ActivityWithSideMenu) getActivity(); 
	    		Intent intent = new Intent(activity, RecipeListActivity.class);
	    		
	        	if (entrantes.contains(cat)) {
	    			intent.putExtra(Codes.RECIPE_CATEGORY, Categories.ENTRANTES(getActivity()));
	        	} else if (primeros.contains(cat)){
	        		intent.putExtra(Codes.RECIPE_CATEGORY, Categories.PRIMEROS(getActivity()));
	        	} else if (segundos.contains(cat)){
	        		intent.putExtra(Codes.RECIPE_CATEGORY, Categories.SEGUNDOS(getActivity()));
	        	} else if (salsas == cat){
	        		intent.putExtra(Codes.RECIPE_CATEGORY, Categories.GUARNICIONES_Y_SALSAS(getActivity()));
	        	} else if (postres.contains(cat)){
	        		intent.putExtra(Codes.RECIPE_CATEGORY, Categories.POSTRES(getActivity()));
	        	} else if (bebidas == cat){
	        		intent.putExtra(Codes.RECIPE_CATEGORY, Categories.COCTELES_Y_BEBIDAS(getActivity()));
	        	}

				intent.putExtra(Codes.TOP_RECIPES, true);
				intent.putExtra(Codes.RECIPE, result);
				intent.putExtra(Codes.RECIPE_ID, result.id);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra(Codes.SHOW_VIDEOS, 0);
				activity.setActivityToStart(intent);
				activity.closeSidebarAndOpenPendingActivity(true);
	        }

		}

	}
	
	private void loadArbitraryRecipe(int ID) {
		
		ActivityWithSideMenu activity = (ActivityWithSideMenu) getActivity(); 
		
		RecipeListElement fakeRecipe = new RecipeListElement();
		fakeRecipe.id = ID;
		
		Intent intent = new Intent(activity, RecipeDetailActivity.class);
		intent.putExtra(Codes.RECIPE_LIST_ELEMENT, fakeRecipe);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		activity.setActivityToStart(intent);
		activity.closeSidebarAndOpenPendingActivity(false);
	}
}
