/*
 * Shows a recipe's ingredients one per line and lets the user copy them into the shopping list
 * from an action bar item. Population follows the base class: populateLayout parses the raw
 * ingredient string, then reveals the content container and hides the progress bar.
 * onActivityCreated reads the analytics switch from shared preferences, defaulting to on, and gets
 * the shopping list manager; the save action and the start and stop hooks report to analytics only
 * when that switch is on. Saving reads the text back from the displayed view rather than from the
 * recipe field.
 */
package com.jalnotra.mobile.recetas.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.model.managers.ShoppingListManager;

public class RecipeDetailIngredientsFragment extends RecipeDetailFragment {

    private ShoppingListManager slm;
    private Tracker myTracker;
    private boolean statusTracingAnalytics = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first, so a deferred populateLayout happens before slm and the tracker are
        // set; populateLayout uses neither of them.
        super.onActivityCreated(savedInstanceState);
        statusTracingAnalytics = getActivity().getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, Context.MODE_PRIVATE).getBoolean(Codes.SWITCH_STATUS, true);
        if(statusTracingAnalytics){
            EasyTracker.getInstance().setContext(getActivity());
            myTracker = EasyTracker.getTracker();
        }
        slm = ShoppingListManager.getInstance(getActivity());
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fragment_recipe_detail_ingredients;
    }
    
    @Override
    public void populateLayout() {
        
        View v = getView();
        String ingredients;

        ingredients = parseIngredients(recipe.ingredientes);

        View tv = v.findViewById(R.id.TV_recipe_description_title);
        if (tv != null) {
            TextView tvTitle = (TextView) tv;
            tvTitle.setText(recipe.name);
        }

        TextView ingrList = (TextView) v.findViewById(R.id.TV_recipe_ingredients);
        ingrList.setText(ingredients);
        Linkify.addLinks(ingrList, Linkify.ALL);

        RelativeLayout container = (RelativeLayout) v.findViewById(R.id.RL_hidden);
        container.setVisibility(View.VISIBLE);

        ProgressBar loader = (ProgressBar) v.findViewById(R.id.PB_loading);
        loader.setVisibility(View.GONE);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_recipe_detail_ingredients, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.AB_save_to_list) {
            // With no recipe yet the save item does nothing, but the event still passes on to
            // super.
            if (recipe != null) {
                if(statusTracingAnalytics){
                    myTracker.sendEvent(getResources().getString(R.string.recipe_detail_analytics), getResources().getString(R.string.button_analytics), getResources().getString(R.string.add_to_shopping_list_analytics), null);
                }
                saveToShoppingList();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Splits on an asterisk followed by whitespace, trims each piece and joins the non-empty ones,
     * each followed by a newline. For example "* 2 eggs * 100 g flour" splits into "", "2 eggs "
     * and "100 g flour", giving "2 eggs\n100 g flour\n". A null string yields a fixed message
     * instead.
     */
    private String parseIngredients(String raw) {
        String ingredients = "", ingredient = "";

        if (raw != null) {
            String[] ing = raw.split("\\*\\s");

            for (String i : ing) {
                ingredient = i.trim();
                if (ingredient.length() > 0) {
                    ingredients += ingredient + "\n";
                }
            }
        } else
            ingredients = "Para ver mas detalles de la receta pulsa sobre el icono ver en el navegador.";

        return ingredients;
    }

    /**
     * Adds one title entry marked "t", then one entry marked "i" per line of the shown text, all
     * tagged with the same number read from slm.recipeNum() before the title is added.
     */
    private void saveToShoppingList() {

        View v = this.getView();
        TextView ingredientList = (TextView) v.findViewById(R.id.TV_recipe_ingredients);
        String allIngredients = ingredientList.getText().toString();
        // Text is upper-cased before splitting; split drops the empty piece after the final
        // newline.
        String[] ingredientsDivided = allIngredients.toUpperCase().split("\n");

        int iter = slm.recipeNum();

        slm.addItem(getResources().getString(R.string.title_recipe_shopping_list)+recipe.name.toUpperCase(), "t", String.valueOf(iter));

        for (String thisString : ingredientsDivided) {

            if (thisString.length() > 0 && !thisString.equals("\n")) {

                // Only leading spaces are stripped here; the trim test below then drops lines made
                // only of other whitespace, such as tabs.
                thisString = thisString.replaceFirst("^ *", "");

                if (thisString.trim().length() > 0) {

                    slm.addItem(thisString, "i", String.valueOf(iter));
                }
            }
        }
        Toast.makeText(getActivity(), getText(R.string.message_ingredients_saved), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        if(statusTracingAnalytics){
            EasyTracker.getInstance().activityStart(getActivity());
        }    
    }

    @Override
    public void onStop() {
        super.onStop();
        if(statusTracingAnalytics){
            EasyTracker.getInstance().activityStop(getActivity());
        }
    }
}
