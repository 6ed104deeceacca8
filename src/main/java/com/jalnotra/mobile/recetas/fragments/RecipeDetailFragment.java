/*
 * Base for the recipe detail fragments: it keeps the recipe and category passed to setRecipe and
 * calls the subclass's populateLayout once a view exists. If setRecipe arrives before the view is
 * built, a flag defers population to onActivityCreated; otherwise the layout is filled at once.
 * Subclasses supply the layout resource through fragmentLayout, which onCreateView inflates
 * without attaching it to the container. When the view is torn down, the bitmaps held by the
 * picture and video image views are recycled.
 */
package com.jalnotra.mobile.recetas.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.model.Recipe;
import com.jalnotra.mobile.recetas.utils.L;

public abstract class RecipeDetailFragment extends SherlockFragment {

    /**
     * Set only through setRecipe; the populateLayout implementations dereference it without a null
     * check, so it must be set before population runs.
     */
    protected Recipe recipe;
    protected int category;
    private boolean populateOnActivityCreated = false;
    

    public void setRecipe(Recipe recipe, int cat) {
        this.recipe = recipe;
        this.category = cat;
        // getView() is non-null only between onCreateView and onDestroyView, so this test chooses
        // between filling the layout now and deferring it.
        if (getView() != null) { // UI ready, populate
            populateLayout();
        } else {
            populateOnActivityCreated = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(fragmentLayout(), container, false);
        return fragment;
    }
    
    @Override
    public void onDestroyView() {
        
        // Any exception here, such as a null view or a layout lacking one of the two ids, is
        // caught so that super.onDestroyView still runs.
        try {
            View v = getView();
            ImageView[] imageViews = {(ImageView) v.findViewById(R.id.IV_recipe_description_pic),
                    (ImageView) v.findViewById(R.id.IB_play_video_or_pay_premium_version)
            };
    
            for (ImageView imageView : imageViews) {
                imageView.destroyDrawingCache();
                Drawable drawable = imageView.getDrawable();
                 
                if(drawable instanceof BitmapDrawable){
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    // Recycling frees the pixel memory straight away, so the bitmap must not be
                    // drawn afterwards; that is why it happens only as the view is destroyed.
                    bitmap.recycle();
                }
            }
        } catch (Exception e){
            L.i("Couldn't liberate all resources in onDestroy(). \nCause:");
            L.i(e.getMessage());
        }
        
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Population runs before super. The flag is never reset, so a later recreation of the view
        // populates again here.
        if (populateOnActivityCreated) {
            populateLayout();
        }
        super.onActivityCreated(savedInstanceState);
    }
    
    protected abstract int fragmentLayout();
    protected abstract void populateLayout();
}
