/*
 * Shows a recipe's preparation steps as numbered paragraphs. populateLayout runs through the base
 * class once both the recipe and the view exist. It reads the analytics switch, formats the raw
 * instruction string, sets the title if the layout has one, and turns web addresses, emails, phone
 * numbers and map addresses into links. Last, it swaps the progress bar for the content. onStart
 * and onStop report to analytics only if the switch read during population was on.
 */
package com.jalnotra.mobile.recetas.fragments;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;

public class RecipeDetailSteplistFragment extends RecipeDetailFragment {

    private boolean statusTracingAnalytics = false;
    
    @Override
    protected int fragmentLayout() {
        return R.layout.fragment_recipe_detail_steplist;
    }

    @Override
    public void populateLayout() {
          
       View v = getView();     
       statusTracingAnalytics = getActivity().getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, Context.MODE_PRIVATE).getBoolean(Codes.SWITCH_STATUS, true);
       if(statusTracingAnalytics){
           EasyTracker.getInstance().setContext(getActivity());
       }

        String steps = "";
        steps = parseSteps(recipe.instrucciones);
        
        View tv =v.findViewById(R.id.TV_recipe_description_title);
        if(tv != null){
            TextView tvTitle =(TextView) tv;           
            tvTitle.setText(recipe.name);
        }
        
        TextView steplist = (TextView) v.findViewById(R.id.TV_recipe_steplist);
        steplist.setText(steps);
        Linkify.addLinks(steplist, Linkify.ALL);
        
        RelativeLayout container = (RelativeLayout) v.findViewById(R.id.RL_hidden);
        container.setVisibility(View.VISIBLE);
        
        ProgressBar loader=(ProgressBar)v.findViewById(R.id.PB_loading);
        loader.setVisibility(View.GONE);
    }
    
    /**
     * Splits on an asterisk plus whitespace, trims each piece and numbers the non-empty ones, with
     * a blank line between steps. For "* Boil water * Add pasta" the pieces are "", "Boil water "
     * and "Add pasta", giving "1. Boil water\n\n2. Add pasta". Text with no separator is one piece
     * and appears unnumbered; null gives a fixed message.
     */
    private String parseSteps(String raw) {
        String steps = "", step = "";
        
        if (raw != null) {
            
            String[] instrucciones = raw.split("\\*\\s");
            int stepnum = 0;
            
            for (int c = 0; c < instrucciones.length; c++) {
                step = instrucciones[c];
                step = step.trim();
                
                // Numbering depends on the piece count, not the count of non-empty pieces: "* Only
                // step" splits into "" and "Only step", so it still shows as "1. Only step".
                if (step.length() > 0 && instrucciones.length > 1) {
                    // If more than 1 step it includes its numeration
                    stepnum++;
                    steps = steps + stepnum +". "+step;
                    
                    if (c < instrucciones.length-1 )
                        steps = steps + "\n\n";
                }
                else if (step.length() > 0 && instrucciones.length == 1){
                    //if there is just 1 step in the list there's no need for the numeration
                    steps = steps + step;
                    if (c < instrucciones.length-1 )
                        steps = steps + "\n\n";
                }

            }
        } else
            steps = "Para ver mas detalles de la receta pulsa sobre el icono ver en el navegador.";
        
        return steps;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // statusTracingAnalytics is set only in populateLayout, so a start before population does
        // not report.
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
