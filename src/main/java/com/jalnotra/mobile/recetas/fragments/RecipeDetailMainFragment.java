/*
 * Fills the main recipe detail page: title, guests, cost, difficulty, time, author line, the
 * recipe picture and, when offered, a video or purchase button. populateLayout reads the analytics
 * switch, sets the text fields and wires click handlers. It also starts two asynchronous jobs, a
 * purchase-inventory query and an image load, whose callbacks later change the view on their own.
 * A tap on the picture opens an image screen with the recipe and category, and the author link
 * opens a URI built from a string resource and the user id. A host may register an
 * OnImageLoadedListener to receive the bitmap once the picture arrives.
 */
package com.jalnotra.mobile.recetas.fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.URLs;
import com.jalnotra.mobile.recetas.activities.ImageDetailActivity;
import com.jalnotra.mobile.recetas.activities.VideoRecipes;
import com.jalnotra.mobile.recetas.model.managers.ImageManager;
import com.jalnotra.mobile.recetas.purchase.VideoPurchaseActivity;
import com.jalnotra.mobile.recetas.purchase.VideoRecipesPurchase;
import com.jalnotra.mobile.recetas.utils.L;
import com.jalnotra.mobile.recetas.utils.RecetasApp;
import com.jalnotra.mobile.recetas.utils.Utils;

public class RecipeDetailMainFragment extends RecipeDetailFragment {

    /**
     * Captured in populateLayout and used later by the click handlers and the image URL lookup.
     */
    private Context context;
    /**
     * Optional; it stays null unless setOnImageLoadedListener is called, and the image callback
     * checks for that.
     */
    private OnImageLoadedListener onImageLoadedListener;
    private boolean statusTracingAnalytics = false;
    private Tracker myTracker;

    @Override
    protected int fragmentLayout() {
        return R.layout.fragment_recipe_detail_main;
    }

    @Override
    public void populateLayout() {

        View v = getView();
        context = getActivity();
        SharedPreferences sp = getActivity().getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, Context.MODE_PRIVATE);
        // Defaults to true when the preference was never written. Because it is read here, onStart
        // only reports if population ran before it.
        statusTracingAnalytics = sp.getBoolean(Codes.SWITCH_STATUS, true);
        if (statusTracingAnalytics) {
            EasyTracker.getInstance().setContext(getActivity());
            myTracker = EasyTracker.getTracker();
        }

        TextView tvTitle, tvGuests, tvCost, tvDifficulty, tvTime, tvAuthor, tvAuthorLink;
        LinearLayout llAuthor;
        ImageView ivPlayVideo;

        tvTitle = (TextView) v.findViewById(R.id.TV_recipe_description_title);
        tvGuests = (TextView) v.findViewById(R.id.TV_recipe_description_guests);
        tvCost = (TextView) v.findViewById(R.id.TV_recipe_description_cost);
        tvDifficulty = (TextView) v.findViewById(R.id.TV_recipe_description_difficulty);
        tvTime = (TextView) v.findViewById(R.id.TV_recipe_description_time);
        llAuthor = (LinearLayout) v.findViewById(R.id.LL_recipe_description_author);
        tvAuthor = (TextView) v.findViewById(R.id.TV_recipe_description_author_name);
        tvAuthorLink = (TextView) v.findViewById(R.id.TV_recipe_description_author_view_more);
        v.findViewById(R.id.IB_play_video_or_pay_premium_version).setVisibility(View.GONE); //hide image until we are sure to show it

        VideoRecipesPurchase vrp = RecetasApp.from(getActivity()).getVideoRecipesPurchase();
        // The listener runs when the query ends and reads recipe and the view at that moment;
        // setupImageView returns null if the view is gone by then.
        vrp.getInventory(new VideoRecipesPurchase.QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(VideoRecipesPurchase vrp) {
                // Tapping the button opens VideoRecipes for buyers and VideoPurchaseActivity
                // otherwise. If purchasing is unavailable or the first video has no YouTube key,
                // the button stays hidden from the GONE set above.
                if (vrp.canPurchase()) {
                 // user can buy the premium version
                    if(recipe.videos.length > 0 && recipe.videos[0].youtube_key != null){
                        // if there is a video available
                        ImageView ivPlayVideo = setupImageView(R.id.IB_play_video_or_pay_premium_version, vrp.hasPurchasedVideo() ? VideoRecipes.class : VideoPurchaseActivity.class);
                        if(ivPlayVideo != null){
                            ivPlayVideo.setVisibility(View.VISIBLE);
                            L.i("Video Visible");
                        }
                    }
                    
                }
            } 
        });
       
        
        ivPlayVideo = (ImageView) v.findViewById(R.id.IB_play_video_or_pay_premium_version);
        RelativeLayout container = (RelativeLayout) v.findViewById(R.id.RL_hidden);

        tvTitle.setText("" + recipe.name);
        tvGuests.setText(recipe.comensales + getResources().getString(R.string.guests_recipe));
        // Cost and difficulty may be null and then show as empty text; tiempo is dereferenced
        // without a check, so it must be present.
        tvCost.setText("" + (recipe.coste != null ? recipe.coste.name : ""));
        tvDifficulty.setText("" + (recipe.dificultad != null ? recipe.dificultad.name: ""));
        tvTime.setText("" + recipe.tiempo.name);
        
        container.setVisibility(View.VISIBLE);

        // The author line and its link are set up only when the recipe has a user with a login;
        // otherwise llAuthor keeps whatever visibility the layout gives it.
        if (recipe.user != null && recipe.user.login != null) {
            // The login is wrapped in <i> tags and rendered through Html.fromHtml, so it appears
            // in italics after the label.
            final Spanned byAuthorText = Html.fromHtml(getText(R.string.label_recipe_detail_by) + " <i>" + recipe.user.login + "</i>");
            tvAuthor.setText(byAuthorText);

            tvAuthorLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 
                    // recipe.user.id is appended directly to the resource string to form the URI.
                    Uri uri = Uri.parse(context.getResources().getString(R.string.VIEW_ALL_RECIPES_BY_USER) + recipe.user.id);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    if (statusTracingAnalytics) {
                        myTracker.sendEvent(getResources().getString(R.string.recipe_detail_analytics), getResources().getString(R.string.button_analytics), getResources().getString(R.string.view_more_by_autor_analytics), null);
                    }
                    
                }
            });

            ivPlayVideo.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                }
            });
            llAuthor.setVisibility(View.VISIBLE);
        }

        // The page spinner goes away once the text is set; the picture has its own spinner further
        // down.
        v.findViewById(R.id.PB_loading).setVisibility(View.GONE);

        final ImageView ivRecipe = (ImageView) v.findViewById(R.id.IV_recipe_description_pic);
        ivRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), ImageDetailActivity.class);
                // The recipe goes into the extras, so Recipe must be Serializable or Parcelable
                // for putExtra to accept it.
                i.putExtra(Codes.RECIPE, recipe);
                i.putExtra(Codes.RECIPE_CATEGORY, category);

                if (Utils.hasJellyBean()) {
                    //scale-up animation from the tapped image (Jelly Bean and later)
                    ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
                    getActivity().startActivity(i, options.toBundle());
                } else {
                    startActivity(i);
                }
                
            }
        });

        final ProgressBar loader_image = (ProgressBar) v.findViewById(R.id.PB_loading_image);
        // The picture stays hidden behind the spinner until the loader reports CODE_LOADED or
        // CODE_FROM_MEMORY. Any other code leaves the spinner showing.
        ivRecipe.setVisibility(View.GONE);
        loader_image.setVisibility(View.VISIBLE);

        Resources r = getResources();
        // Sizes come from dimension resources in pixels and are passed to the image task as the
        // requested width and height.
        final int width = r.getDimensionPixelSize(R.dimen.recipe_detail_image_width);
        final int height = r.getDimensionPixelSize(R.dimen.recipe_detail_image_height);

        // This local shadows the field of the same name, which is why the field is reached through
        // RecipeDetailMainFragment.this inside.
        ImageManager.OnImageTaskFinishedListener onImageLoadedListener = new ImageManager.OnImageTaskFinishedListener() {

            @Override
            public void onFinished(int code, ImageView iv, Bitmap image) {
                // both codes mean an image was delivered
                if (ImageManager.CODE_LOADED == code || ImageManager.CODE_FROM_MEMORY == code) {
                    if (RecipeDetailMainFragment.this.onImageLoadedListener != null) {
                        RecipeDetailMainFragment.this.onImageLoadedListener.onLoad(image);
                    }
                    loader_image.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    // The fragment may be detached by the time the image arrives; then the fade-in
                    // is skipped, though the image is still shown.
                    Activity activity = getActivity();
                    if (activity != null) {
                        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
                        iv.startAnimation(myFadeInAnimation);
                    }
                }
            }
        };

        String pictureURL = null;
        
        // categories -1 and -2 are special listings, so the recipe's own category is used instead
        if (category != -1 && category != -2) {

            // A missing foto_absoluta passes null as the picture path to fetchDescriptionImageURL.
            pictureURL = URLs.fetchDescriptionImageURL(recipe.foto_absoluta != null ? recipe.foto_absoluta.grande : null, category, context);
            
        } else {

            // Uses the recipe's first category id, or 8 when it lists none; for example, with
            // category -1 and categorias holding id 3, the URL is fetched for category 3.
            pictureURL = URLs.fetchDescriptionImageURL(recipe.foto_absoluta != null ? recipe.foto_absoluta.grande : null, (recipe.categorias != null && recipe.categorias.length > 0 ? recipe.categorias[0].id : 8) , context);

        }

        ImageManager.getInstance(getActivity()).launchGetImageTask(pictureURL, ivRecipe, true, false, onImageLoadedListener, width, height);

    }

    /**
     * Finds the view by id and makes a tap open cls with the recipe as an extra. Returns null when
     * the fragment has no view, so callers must check.
     */
    private ImageView setupImageView(int resId, final Class<?> cls) {
        View v = getView();
        ImageView iv = null;
        if (v != null) {
            iv = (ImageView) v.findViewById(resId);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, cls);
                    intent.putExtra(Codes.RECIPE, recipe);
                    startActivity(intent);
                }
            });
        }

        return iv;
    }

    /**
     * The listener is called only from the image callback, so one set after the picture has loaded
     * does not receive that bitmap.
     */
    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
        this.onImageLoadedListener = listener;
    }

    public interface OnImageLoadedListener {
        public void onLoad(Bitmap bitmap);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set only in populateLayout, so a start before population does not report.
        if (statusTracingAnalytics) {
            EasyTracker.getInstance().activityStart(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (statusTracingAnalytics) {
            EasyTracker.getInstance().activityStop(getActivity());
        }
    }

}
