/*
 * Wraps RecipeManager's GetRecipeTask so that a caller gets a fetched recipe back through a small
 * listener interface, using one lazily created shared instance.
 */
package com.jalnotra.mobile.recetas.model.managers;

import android.app.Activity;

import com.jalnotra.mobile.recetas.model.Recipe;

/**
 * Fetches a recipe's detail (through RecipeManager and its cache) to learn its categories.
 */
public class CategorySearchManager {

	private static CategorySearchManager INSTANCE = null;

	public interface OnDetailTaskFinishedListener {
		public void onFinished(int status, Recipe recipe);
	}

	public static synchronized CategorySearchManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CategorySearchManager();
		}
		return INSTANCE;
	}

	/** The listener is called on the UI thread with status 1 and the fetched recipe, or 0 and null when the fetch failed. */
	public void launchGetDetailTask(int recipeId, Activity activity, final OnDetailTaskFinishedListener listener) {
		// GetRecipeTask is an inner class of the RecipeManager instance, hence the instance.new
		// form; execute hands recipeId to the task as its parameter.
		RecipeManager.getInstance(activity).new GetRecipeTask() {
			@Override
			protected void onPostExecute(Recipe result) {
				listener.onFinished(result != null ? 1 : 0, result);
			}
		}.execute(recipeId);
	}
}
