package com.jalnotra.mobile.recetas.model.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.jalnotra.mobile.recetas.URLs;
import com.jalnotra.mobile.recetas.model.Recipe;
import com.jalnotra.mobile.recetas.model.RecipeDummy;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.model.RecipeListElementDummy;
import com.jalnotra.mobile.recetas.utils.GSONManager;
import com.jalnotra.mobile.recetas.utils.L;

import java.util.HashMap;

/**
 * Responsible for communcating with the server in order to fetch recipes and recipe listings.
 * 
 * Communication with the backend may fail or take indefinite time (slow connection), so access to implementing
 * asynchronous tasks is mandatory. Use the provided AsyncTasks for fetching data when needed.
 * 
 * A cache of recipes is offered for faster access.
 *
 */

@SuppressLint("UseSparseArrays")
public class RecipeManager {
	
	/**
	 * Upper bound for inMemoryRecipeCache, also used as the map's initial capacity.
	 */
	public static final int INMEMORY_CACHE_SIZE = 3;
	
	/**
	 * The number of items to fetch on each call to the listing API method.
	 */
	public static final int RECIPE_LIST_PAGE_LENGTH = 20;
	
	/**
	 * Created lazily by createInstance; every later getInstance call returns this same object and
	 * ignores its context argument.
	 */
	private static RecipeManager INSTANCE = null;

	private HashMap<Integer, Recipe> inMemoryRecipeCache;
	
	private Context context;

	private RecipeManager(Context context) {
		inMemoryRecipeCache = new HashMap<Integer, Recipe>(INMEMORY_CACHE_SIZE);
		
		// Keeps the application context rather than the caller's, so the long-lived singleton does
		// not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Creates the single instance of the manager with the associated context, if it does not exist yet.
	 * @param context The context of the current activity/task.
	 */
	private static void createInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (RecipeManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new RecipeManager(context);
				}
			}
		}
	}
	
	/**
	 * Creates an instance of the manager with the associated context and returns it.
	 * @param context The context of the current activity/task.
	 * @return The single instance of the manager.
	 * @see #createInstance(Context)
	 */
	public static RecipeManager getInstance(Context context) {
		createInstance(context);
		return INSTANCE;
	}

	/**
	 * Fetches one recipe into the in-memory cache and returns nothing. It must be run with exactly
	 * one recipe ID, otherwise it only logs an error.
	 */
	public class FetchRecipeTask extends AsyncTask<Integer, String, Void> {

		@Override
		protected Void doInBackground(Integer... recipeId) {
			if (recipeId.length != 1) {
				L.e("Called FetchRecipeTask with "+ recipeId.length +" parameters.");
			} else {
				fetchRecipe(recipeId[0]);
			}
			return null;
		}
		
	}
	
	/**
	 * Returns the cached recipe, or fetches it first. Without exactly one ID, or when the fetch
	 * fails, the result is null.
	 */
	public class GetRecipeTask extends AsyncTask<Integer, String, Recipe> {
		@Override
		protected Recipe doInBackground(Integer... recipeId) {
			Recipe recipe = null;
			if (recipeId.length != 1) {
				L.e("Called GetRecipeTask with "+ recipeId.length +" parameters.");
			} else {
				recipe = getRecipe(recipeId[0]);
			}
			
			return recipe;
		}
	}
	
	public class FetchListOfRecipesTask extends AsyncTask<Integer, String, RecipeListElement[]> {
		private int categoryID;
		private int con_video=0;
		/**
		 * con_video 1 selects the video listing URL; any other value selects the plain category
		 * listing.
		 */
		public FetchListOfRecipesTask(int categoryID, int con_video) {
			this.categoryID = categoryID;
			this.con_video = con_video;
		}
		
		@Override
		protected RecipeListElement[] doInBackground(Integer... page) {
			RecipeListElement[] recipes = null;
			if (page.length != 1) {
				L.e("Called FetchListOfRecipesTask with "+ page.length +" parameters.");
			} else {
				recipes = fetchListOfRecipes(categoryID, page[0], con_video);
			}

			return recipes;
		}
	}
	
	public void saveRecipeInMemory(Recipe recipe) {
		int recipeID = recipe.id;
		if (!inMemoryRecipeCache.containsKey(recipeID)) {
			// An entry is evicted when the map is full, so it never holds more than
			// INMEMORY_CACHE_SIZE entries. Recipes already cached are never replaced.
			if (inMemoryRecipeCache.size() >= INMEMORY_CACHE_SIZE) {
				// Removes the first key in HashMap iteration order, which does not follow
				// insertion order.
				inMemoryRecipeCache.remove(inMemoryRecipeCache.keySet().toArray()[0]);
			}
			inMemoryRecipeCache.put(recipeID, recipe);
		}
	}

	/**
	 * Fetches a list of lightweight recipes for a given category.
	 * 
	 * @param categoryCode The category code, as available in Categories.java, of the category to fetch.
	 * @param pageNumber Since all listing API methods support paging, indicate the number of the page to request.
	 * A page's size is RECIPE_LIST_PAGE_LENGTH
	 * @return An array of RecipeListElements collected directly from the backend.
	 * @see com.jalnotra.mobile.recetas.model.managers.RecipeManager#RECIPE_LIST_PAGE_LENGTH RECIPE_LIST_PAGE_LENGTH
	 * @see com.jalnotra.mobile.recetas.model.Categories Categories.java
	 */
	private RecipeListElement[] fetchListOfRecipes(int categoryCode, int pageNumber, int con_video) {
		String url = null;
		if(con_video==1){
			url = URLs.fetchRecipesFromCategoryWithVideoURL(categoryCode, pageNumber, context);
		}else{
			url = URLs.fetchRecipesFromCategoryURL(categoryCode, pageNumber, context);
		}
		Object obj = GSONManager.getJSONfromURL(url, RecipeListElementDummy[].class);
		RecipeListElement[] recipeElemList = null;
		
		if (obj == null) {
			// A failed or empty download yields an empty array, never null.
			recipeElemList = new RecipeListElement[0];
		} else {
			RecipeListElementDummy[] rawRecipeElems = (RecipeListElementDummy[])obj;
			recipeElemList = new RecipeListElement[rawRecipeElems.length];
			
			for (int i = 0; i < recipeElemList.length; i++) {
				recipeElemList[i] = rawRecipeElems[i].receta;
				// List entries without a photo are tagged with the category they were listed
				// under.
				if (recipeElemList[i].foto_absoluta == null) {
					recipeElemList[i].categoria_sin_foto = categoryCode;
				}
			}
		}
		
		return recipeElemList;
	}

	private void fetchRecipe(int recipeID) {
		String url = URLs.fetchRecipeDetailsURL(recipeID, context);
		
		Object rawObj = GSONManager.getJSONfromURL(url, RecipeDummy.class);
		
		// On a failed download nothing is cached, so a later cache lookup for this ID misses.
		if (rawObj != null) {
			Recipe recipe = ((RecipeDummy)rawObj).receta;
			saveRecipeInMemory(recipe);
		}
	}

	private Recipe getRecipe(int recipeID) {
		Recipe recipe = null;
		
		if (inMemoryRecipeCache.containsKey(recipeID)) {
			recipe = inMemoryRecipeCache.get(recipeID);
		} else {
			fetchRecipe(recipeID);
			// fetchRecipe returns nothing, so the result is read back from the cache. It is still
			// null if the fetch or caching failed.
			if (inMemoryRecipeCache.containsKey(recipeID)) {
				recipe = inMemoryRecipeCache.get(recipeID);
			}
		}
		
		return recipe;
	}
}
