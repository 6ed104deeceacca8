/*
 * Holds the app-wide criteria for the next recipe search and turns them into paged result lists
 * from the server. The search methods store the criteria in the single shared instance, then open
 * the recipe list activity through the caller's side menu. A BasicQueryTask run after that reads
 * the stored criteria in doBasicQuery, builds a query or contest URL, and unwraps the JSON reply.
 * The criteria must therefore be set before the task executes, and they stay in place between
 * searches until they are overwritten.
 */
package com.jalnotra.mobile.recetas.model.managers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.URLs;
import com.jalnotra.mobile.recetas.activities.ActivityWithSideMenu;
import com.jalnotra.mobile.recetas.activities.RecipeListActivity;
import com.jalnotra.mobile.recetas.model.Categories;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.model.RecipeListElementDummy;
import com.jalnotra.mobile.recetas.utils.GSONManager;
import com.jalnotra.mobile.recetas.utils.L;

/**
 * Responsible for executing user queries on the server side and fetching the results.
 * User queries can be simple or complex, so access to implementing
 * asynchronous tasks is mandatory. Use the provided AsyncTasks for fetching data when needed. 
 */

public class RecipeSearchManager {

	private static RecipeSearchManager INSTANCE = null;
	
	RecipeListElement[] recipelist;
	
	/**
	 * Pending search criteria start as empty strings in the constructor. nextQuery through
	 * nextCost go into the query URL, and a non-empty nextPropuesta switches doBasicQuery to the
	 * contest URL.
	 */
	private String nextQuery;
	private String nextIngredient;
	private String nextCountry;
	private String nextType;
	private String nextDifficult;
	private String nextTime;
	private String nextCost;
	private String nextApp;
	private String nextPropuesta;
	
	private Context context;

	private RecipeSearchManager(Context context) {
		nextQuery = "";
		nextIngredient = "";
		nextCountry = "";
		nextType = "";
		nextDifficult = "";
		nextTime = "";
		nextCost = "";
		nextApp = "";
		nextPropuesta = "";
		
		// Keeping the application context stops this long-lived singleton from holding on to the
		// activity that first asked for it.
		this.context = context.getApplicationContext();
	}

	/**
	 * The outer check skips locking once the instance exists. The inner check stops two threads
	 * that both passed the outer check from each building an instance. The context is only used by
	 * whichever call creates the instance.
	 */
	private static void createInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (RecipeSearchManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new RecipeSearchManager(context);
				}
			}
		}
	}
	
	/**
	 * Later calls return the existing instance, and their context is not used.
	 */
	public static RecipeSearchManager getInstance(Context context) {
		createInstance(context.getApplicationContext());
		return INSTANCE;
	}
	
	public void setNextQuery(String nextQuery){
		this.nextQuery=nextQuery;
	}
	
	public void setNextIngredient(String nextIngredient){
		this.nextIngredient=nextIngredient;
	}
	
	public void setnextCountry(String nextCountry){
		this.nextCountry=nextCountry;
	}
	
	public void setnextType(String nextType){
		this.nextType=nextType;
	}
	
	public void setnextDifficult(String nextDifficult){
		this.nextDifficult=nextDifficult;
	}
	
	public void setnextTime(String nextTime){
		this.nextTime=nextTime;
	}
	
	public void setnextCost(String nextCost){
		this.nextCost=nextCost;
	}
	
	public void setNextApp(String nextApp){
		this.nextApp=nextApp;
	}
	
	public void setNextPropuesta(String nextPropuesta){
		this.nextPropuesta=nextPropuesta;
	}
	
	public void basicSearchAndOpenResults(String query, ActivityWithSideMenu caller) {
		// Only the text query is replaced and the contest proposal cleared; the other filters keep
		// their earlier values.
		this.nextQuery = query;
		this.nextPropuesta = "";

		// The flags start a new task and clear the old one, so the results list becomes the root
		// activity. The caller stores the intent and opens it once its sidebar has closed.
		Intent intentToStart = new Intent(caller, RecipeListActivity.class);
		intentToStart.putExtra(Codes.RECIPE_CATEGORY, Categories.SEARCH_RESULTS(context));
		intentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		caller.setActivityToStart(intentToStart);
		caller.closeSidebarAndOpenPendingActivity(false);
	}
	
	
	/**
	 * Clearing nextQuery and setting the proposal makes doBasicQuery use the contest URL. The
	 * other filters keep their values, but that URL does not use them.
	 */
	public void searchConcursoAndOpenResults(String nextPropuesta, ActivityWithSideMenu caller) {
		this.nextQuery = "";
		this.nextPropuesta=nextPropuesta;
		Intent intentToStart = new Intent(caller, RecipeListActivity.class);
		intentToStart.putExtra(Codes.RECIPE_CATEGORY, Categories.CONCURSO(context));
		intentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		caller.setActivityToStart(intentToStart);
		caller.closeSidebarAndOpenPendingActivity(false);
	}
	
	public void advancedSearchAndOpenResults(String query, String select_ingredients, String select_country,
			String select_type, String select_difficult, String select_time, String select_cost, ActivityWithSideMenu caller, boolean showVideos) {
		// A contest proposal set earlier is cleared, so doBasicQuery runs this search.
		this.nextPropuesta = "";
		this.nextQuery = query;
		this.nextIngredient = select_ingredients;
		this.nextCountry = select_country;
		this.nextType = select_type;
		this.nextDifficult = select_difficult;
		this.nextTime = select_time;
		this.nextCost = select_cost;

		Intent intentToStart = new Intent(caller, RecipeListActivity.class);
		
		// A video search marks the intent with SHOW_VIDEOS = 1 and opens the videos category
		// instead of search results.
		if (showVideos) {
			intentToStart.putExtra(Codes.SHOW_VIDEOS, 1);
			intentToStart.putExtra(Codes.RECIPE_CATEGORY, Categories.VIDEOS(context));
		} else {
			intentToStart.putExtra(Codes.RECIPE_CATEGORY, Categories.SEARCH_RESULTS(context));
		}
		
		intentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		caller.setActivityToStart(intentToStart);
		caller.closeSidebarAndOpenPendingActivity(false);
	}

	
	/**
	 * Builds the request from whatever criteria are stored when it runs. Only con_video == 1 asks
	 * for the video-filtered query; for example, con_video 1 with page 2 requests page 2 with
	 * videos only. A non-empty proposal then replaces the URL.
	 */
	private RecipeListElement[] doBasicQuery(int page, int con_video) {
		String url;
		if (con_video == 1) {
			url = URLs.fetchRecipesFromSimpleQueryURL(nextQuery, nextIngredient, nextCountry, nextType, nextDifficult, nextTime, nextCost, page, context, true);
		} else {
			url = URLs.fetchRecipesFromSimpleQueryURL(nextQuery, nextIngredient, nextCountry, nextType, nextDifficult, nextTime, nextCost, page, context, false);
		}
		// A pending contest proposal overrides the regular search
		if(!"".equals(nextPropuesta)){
			url = URLs.fetchRecipesFromConcurso(nextPropuesta, page, context);	
		}
		Object obj = GSONManager.getJSONfromURL(url, RecipeListElementDummy[].class);
		RecipeListElement[] recipeElemList = null;
		
		// A null parse result becomes an empty array, so callers get zero elements instead of
		// null.
		if (obj == null) {
			recipeElemList = new RecipeListElement[0];
			
		} else {
			RecipeListElementDummy[] rawRecipeElems = (RecipeListElementDummy[])obj;
			recipeElemList = new RecipeListElement[rawRecipeElems.length];
			recipelist = new RecipeListElement[recipeElemList.length];
			
			// Each raw item wraps its list element in its receta field, and only that element is
			// returned.
			for (int i = 0; i < recipeElemList.length; i++) {
				recipeElemList[i] = rawRecipeElems[i].receta;
			}
		}
		return recipeElemList;
	}
	
	public class BasicQueryTask extends AsyncTask<Integer, String, RecipeListElement[]> {
		
		private int con_video=0;
		
		public BasicQueryTask(int con_video) {
			this.con_video = con_video;
		}
		
		@Override
		protected RecipeListElement[] doInBackground(Integer... pageNumber) {
			// If the task is not called with exactly one argument, the error is logged and page 1
			// is fetched anyway. For example, execute() with no pages requests page 1.
			int requestedPageNumber = 1;
			if (pageNumber.length == 1) {
				requestedPageNumber = pageNumber[0];
			} else {
				L.e("Called BasicQueryTask with "+ pageNumber.length +" parameters.");
			}
			RecipeListElement[] recipes = doBasicQuery(requestedPageNumber, con_video);
			return recipes;
		}
	}
	
}
