/*
 * Hosts one category's RecipeListView inside a ViewFlipper and, on a two-pane layout, a
 * RecipeDetailContainerFragment beside it. onCreateView builds the list from the RECIPE_CATEGORY
 * and SHOW_VIDEOS arguments and passes it the flipper, so the list itself can switch to the
 * empty-state children. onResume forwards to the list. loadSelectedRecipe creates the detail
 * fragment on the first pick and afterwards only swaps its recipe.
 */
package com.jalnotra.mobile.recetas.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.activities.RecipeListActivity;
import com.jalnotra.mobile.recetas.model.Category;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.views.RecipeListView;

/**
 * Holds a category's recipe list in a ViewFlipper: child 0 the list, child 1 the no-favourites
 * view, child 2 the no-results view. On a tablet the recipe picked opens beside it, in
 * FR_recipe_view.
 */
public class RecipeListContainerFragment extends SherlockFragment {

	/**
	 * Created in onCreateView, so onResume depends on onCreateView having run first.
	 */
	private RecipeListView list;
	/**
	 * Null until the first recipe is picked; from then on the same fragment is reused.
	 */
	private RecipeDetailContainerFragment detail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recipe_list_container, container, false);
		// The flipper is the view itself, or on a tablet the first child beside the detail pane.
		ViewFlipper flipper = (ViewFlipper) (v instanceof ViewFlipper ? v : ((ViewGroup) v).getChildAt(0));
		// The fragment must be created with arguments holding a Category under RECIPE_CATEGORY;
		// without an arguments bundle this line throws.
		Bundle args = getArguments();
		Category category = (Category) args.getSerializable(Codes.RECIPE_CATEGORY);
		// SHOW_VIDEOS defaults to 0 when it is absent.
		int showVideos = args.getInt(Codes.SHOW_VIDEOS, 0);
		// The hosting activity must be a RecipeListActivity, or this cast fails.
		list = new RecipeListView(getActivity(), category, (RecipeListActivity) getActivity(), flipper, showVideos);
		list.setId(R.id.LV_recipe_list);
		((FrameLayout) flipper.getChildAt(0)).addView(list);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		list.onResume();
	}

	/** Shows the recipe in the tablet's detail pane. */
	public void loadSelectedRecipe(RecipeListElement re, int cat) {
		// The first pick adds the fragment with the recipe in its arguments; later picks call
		// setRecipe on the fragment already shown, so no new transaction is made.
		if (detail == null) {
			detail = new RecipeDetailContainerFragment();
			Bundle args = new Bundle();
			args.putSerializable(Codes.RECIPE_LIST_ELEMENT, re);
			args.putInt(Codes.RECIPE_CATEGORY, cat);
			detail.setArguments(args);
			getFragmentManager().beginTransaction().replace(R.id.FR_recipe_view, detail).commit();
		} else {
			detail.setRecipe(re, cat, re.id);
		}
	}
}
