/*
 * Shows one recipe split across a main, an ingredients and a steps fragment, and drives the action
 * bar's favorite, share and open-in-browser items. The recipe arrives either as a list element,
 * whose id is fetched on a background task, or as a full Recipe that is handed to the child
 * fragments at once. Either way, populateData feeds the same three fragments and sets the share
 * text and the browser URL. Once the main fragment reports its image loaded, a background check
 * decides whether the favorite item adds or removes the recipe, and the add and remove tasks set
 * the item again when they finish. Analytics events are sent only when the stored switch is on.
 */
package com.jalnotra.mobile.recetas.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.URLs;
import com.jalnotra.mobile.recetas.activities.ActivityWithSideMenu;
import com.jalnotra.mobile.recetas.model.Recipe;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.model.managers.FavoriteListManager;
import com.jalnotra.mobile.recetas.model.managers.RecipeManager;
import com.jalnotra.mobile.recetas.utils.L;
import com.jalnotra.mobile.recetas.views.RecipeListView;

public class RecipeDetailContainerFragment extends SherlockFragment {

	private ViewPager mViewPager;

    private RecipeListContainerFragment fr;
	private RecipeDetailMainFragment mainFr;
	private RecipeDetailIngredientsFragment ingrFr;
	private RecipeDetailSteplistFragment stepFr;
	/**
	 * Set when onCreateView runs with no activity attached, so populateData, which casts
	 * getActivity(), waits for onActivityCreated and runs there once.
	 */
	private boolean populateOnActivityCreated = false;
	private ActivityWithSideMenu activity;
	/**
	 * Full recipe passed in the arguments; it is used only when re is null, because populateData
	 * checks re first.
	 */
	private Recipe recipe;
	/**
	 * List element whose id is fetched by GetRecipeAndPopulateData; it is also the only value
	 * written in onSaveInstanceState.
	 */
	private RecipeListElement re;
	/**
	 * Recipe currently shown; it, re and rImg must all be non-null before a favorite can be added
	 * or removed.
	 */
	private Recipe r;
	private int cat,ID;
	/**
	 * Image reported by the main fragment's listener; the favorite check starts only after it is
	 * set.
	 */
	private Bitmap rImg;

	private MenuItem favButton;
	/**
	 * Together with favButtonInverted this makes four states: not inverted offers saving, inverted
	 * offers deletion, and enabled is false while a task for the item is running.
	 */
	private boolean favButtonEnabled = false;
	private boolean favButtonInverted = false;

	private MenuItem shareButton;
	private boolean shareButtonEnabled = false;
	private String shareText = "";

	private MenuItem openInBrowserButton;
	private boolean openInBrowserButtonEnabled = false;
	private String openInBrowserUrl = "";
	
	private Context context;

	private Tracker myTracker;
	boolean switchTracingAnalytics = false;
	
	public RecipeDetailContainerFragment() {
	}

	public void setRecipe(RecipeListElement re,int cat, int ID) {
		this.re = re;
		this.cat=cat;
		this.ID=ID;
		populateData();
	}
	
	/**
	 * Guards the category 99 reload in GetRecipeAndPopulateData so it happens once per fragment
	 * instance.
	 */
	public boolean imageSetted=false;
	
	public void setAleatoryRecipe(Recipe r,int cat, int ID) {
		this.r=r;
		this.cat=cat;
		this.ID=ID;
		
		populateData();
	}
	
	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		//añadimos el switch para el análisis de la aplicación
	    // Tracking defaults to on when the switch was never saved.
	    // myTracker is only assigned when the switch is on, and every sendEvent checks the same
	    // flag.
	    SharedPreferences settings = getActivity().getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, Context.MODE_PRIVATE);	    
		switchTracingAnalytics = settings.getBoolean(Codes.SWITCH_STATUS,true);
		// The application context is kept for resource lookups in setShareAction and for the
		// browser URL, which also run from task callbacks.
		context=getActivity().getApplicationContext();

		if(switchTracingAnalytics){
			EasyTracker.getInstance().setContext(getActivity());
			myTracker = EasyTracker.getTracker();
		}
		// A missing arguments bundle makes args.getSerializable throw, which sends control to the
		// saved state; only the list element can be restored there, because onSaveInstanceState
		// writes nothing else.
		try {
			Bundle args = getArguments();
			re = (RecipeListElement) args.getSerializable(Codes.RECIPE_LIST_ELEMENT);
			recipe = (Recipe) args.getSerializable(Codes.RECIPE);
			cat= args.getInt(Codes.RECIPE_CATEGORY,0);
		} catch (Exception e) {
			try {
				re = (RecipeListElement) savedInstanceState.getSerializable(Codes.RECIPE_LIST_ELEMENT);
				// A null element counts as a failure, so the activity is finished instead of
				// showing an empty detail view.
				if(re==null) throw new Exception();
			} catch (Exception e1) {
                L.e("RecipeDetailContainerFragment created without RecipeListElement argument. ");
				e.printStackTrace();
				try {
					getActivity().finish();
				} catch (Exception e2) {
					// When even finishing fails, no view is returned.
					return null;
				}
			}
		}

		View baseLayout = inflater.inflate(
				R.layout.fragment_recipe_detail_container, container, false);
		

		if (baseLayout.findViewById(R.id.VP_recipe_pager) != null) {
			// add and show viewpager; the pages exist before the pager asks for them
                    mainFr = new RecipeDetailMainFragment();
                    ingrFr = new RecipeDetailIngredientsFragment();
                    stepFr = new RecipeDetailSteplistFragment();
            mViewPager = (ViewPager) baseLayout.findViewById(R.id.VP_recipe_pager);
			// With three pages, a limit of two keeps every page alive whichever page is shown, so
			// the child fragments filled by populateData are not destroyed by paging.
			mViewPager.setOffscreenPageLimit(2);

			// RecipePager hands back the fragments created just above rather than building new
			// ones.
			mViewPager.setAdapter(new RecipePager(getFragmentManager()));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
			}

			mViewPager.setOnPageChangeListener(new RecipePagerListener());

			if(switchTracingAnalytics){
				// The first page is shown without a page change, so its view event is sent here
				// rather than from RecipePagerListener.
				myTracker.sendEvent(getResources().getString(R.string.recipe_detail_analytics), getResources().getString(R.string.slide_analytics), getResources().getString(R.string.recipe_image_analytics), null);
			}
		} else {
			// the layout already contains the three fragments
			FragmentManager fm = getFragmentManager();
			mainFr = (RecipeDetailMainFragment) fm.findFragmentById(R.id.FR_recipe_main);
			ingrFr = (RecipeDetailIngredientsFragment) fm
					.findFragmentById(R.id.FR_recipe_ingr);
			stepFr = (RecipeDetailSteplistFragment) fm
					.findFragmentById(R.id.FR_recipe_steps);
		}
		
		if(getActivity()==null) {
			// the recipe will be populated on this fragment's activity's creation.
			populateOnActivityCreated = true;
		} else {
			populateData();
		}

		return baseLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Removing the three child fragments through the activity's fragment manager keeps
			// them from staying attached after this view goes away; if the activity is gone or a
			// removal throws, the failure is only logged.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.remove(mainFr);
			ft.remove(ingrFr);
			ft.remove(stepFr);
			ft.commit();
		} catch (Exception e) {
			L.i("Couldn't delete fragments in onDestroyView()");
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(populateOnActivityCreated) {
			populateData();
			populateOnActivityCreated = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(Codes.RECIPE_LIST_ELEMENT, re);
		super.onSaveInstanceState(outState);
	}

	private void populateData() {
		// The cast requires the host to be an ActivityWithSideMenu; activity is later used by the
		// pager listener and the favorite items.
		activity = (ActivityWithSideMenu) getActivity();
		View v = getView();
		// re wins over recipe when both are set: a list element triggers a fetch, and recipe is
		// used only when no list element exists.
		if (re != null) {
			// An id of -1 hides the image and the recipe container and loads nothing; any other id
			// shows them again, so a reused fragment recovers from an earlier -1.
			if(re.id==-1) {
				if(v!=null) {
					v.findViewById(R.id.IV_bckg_wrap_image).setVisibility(View.GONE);
					v.findViewById(R.id.RL_recipe_container).setVisibility(View.GONE);
				}
			} else {
				if(v!=null) {
					v.findViewById(R.id.IV_bckg_wrap_image).setVisibility(View.VISIBLE);
					v.findViewById(R.id.RL_recipe_container).setVisibility(View.VISIBLE);
				}
				GetRecipeAndPopulateData task=new GetRecipeAndPopulateData(activity);
				// From Honeycomb on, execute() runs tasks one at a time, so the thread pool
				// executor lets this fetch run beside other tasks; older versions already run
				// execute() in parallel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,re.id);
				} else {
					task.execute(re.id);
				}
			}
		} else if(recipe != null) {
			if(recipe.id==-1) {
				if(v!=null) {
					v.findViewById(R.id.IV_bckg_wrap_image).setVisibility(View.GONE);
					v.findViewById(R.id.RL_recipe_container).setVisibility(View.GONE);
				}
			} else {
				if(v!=null) {
					v.findViewById(R.id.IV_bckg_wrap_image).setVisibility(View.VISIBLE);
					v.findViewById(R.id.RL_recipe_container).setVisibility(View.VISIBLE);
				}
				// Nothing is set until all three child fragments exist; in the pager layout they
				// are created in onCreateView, and in the static layout they come from the
				// fragment manager.
				if(mainFr != null && ingrFr != null && stepFr != null) {
					r = recipe;
					mainFr.setRecipe(r,cat);
					// The favorite state is checked only after the image has loaded, because
					// adding a favorite needs rImg.
					mainFr.setOnImageLoadedListener(new RecipeDetailMainFragment.OnImageLoadedListener() {
						@Override
						public void onLoad(Bitmap image) {
							rImg = image;
							CheckIfRecipeIsSavedasAFavoriteTask task=new CheckIfRecipeIsSavedasAFavoriteTask(activity);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								task.execute();
							}
						}
					});
					ingrFr.setRecipe(recipe,cat);
					stepFr.setRecipe(recipe,cat);
					setShareAction(recipe);
					// The browser URL is the base string followed by the recipe id, the same link
					// that ends the share text.
					setOpenInBrowserUrl(context.getResources().getString(R.string.VIEW_RECIPE_BASE)+recipe.id);
				}
			}
		}
	}
	
	/**
	 * All three values must be set. Otherwise a failure toast is shown and the item returns to its
	 * enabled save state, because onOptionsItemSelected disabled it before calling.
	 */
	public void saveToFavoriteList(Activity activity) {
		if(r!=null&&re!=null&&rImg!=null) {
			AddToFavoritesTask task=new AddToFavoritesTask(activity);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		} else {
			Toast.makeText(activity, getText(R.string.message_not_saved_to_favorites), Toast.LENGTH_SHORT).show();
			enableFav();
		}
	}
	/**
	 * Same checks as saving; on failure the item returns to its enabled delete state.
	 */
	public void removeFromFavoriteList(Activity activity) {
		if(r!=null&&re!=null&&rImg!=null) {
			RemoveFromFavoritesTask task=new RemoveFromFavoritesTask(activity);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		} else {
			Toast.makeText(activity, getText(R.string.message_not_deleted_from_favorites), Toast.LENGTH_SHORT).show();
			enableUnFav();
		}
	}

	/**
	 * Builds the image URL used to remove a favorite. With a photo, the large image path is
	 * combined with the id of the last category; without one, the first category's id gives the
	 * placeholder URL. For example, with three categories the photo case reads index 2 and the
	 * placeholder case reads index 0. r must be non-null and have at least one category.
	 */
	public String foto(){
		return r.foto_absoluta != null ? URLs.fetchDescriptionImageURL(r.foto_absoluta.grande, r.categorias[r.categorias.length-1].id, context) : URLs.fetchNoRecipeImageURL(r.categorias[0].id,context);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_recipe_detail, menu);
		favButton = menu.findItem(R.id.AB_save_to_favs);
		// The menu can be created after the data has arrived, so each item is set from the stored
		// flags. Share and browser start disabled and are enabled only if a recipe has already set
		// their flags.
		updateFavButtonDisplay();
		shareButton = menu.findItem(R.id.AB_share);
		shareButton.setEnabled(false);
		updateShareButton();
		openInBrowserButton = menu.findItem(R.id.AB_open_in_browser);
		openInBrowserButton.setEnabled(false);
		updateOpenInBrowserButton();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.AB_save_to_favs) {
			// The item is disabled before the task starts so a second tap cannot start another
			// one; the task's callback enables it again in the state that matches the result.
			if (favButtonEnabled) {
				if (!favButtonInverted) {
					disableFav();
					saveToFavoriteList(activity);
				} else {
					disableUnFav();
					removeFromFavoriteList(activity);
				}
				if(switchTracingAnalytics){
					myTracker.sendEvent(getResources().getString(R.string.recipe_detail_analytics), getResources().getString(R.string.button_analytics), getResources().getString(R.string.refresh_favs_analytics), null);
				}
			}
		} else if (itemId == R.id.AB_open_in_browser) {
			if (openInBrowserButtonEnabled) {
				if(switchTracingAnalytics){
					myTracker.sendEvent(getResources().getString(R.string.recipe_detail_analytics), getResources().getString(R.string.button_analytics), getResources().getString(R.string.open_browser_analytics), null);
				}
				Uri uri = Uri.parse(openInBrowserUrl);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		} else if (itemId == R.id.AB_share) {
			if (shareButtonEnabled) {
				if(switchTracingAnalytics){
					myTracker.sendEvent(getResources().getString(R.string.recipe_detail_analytics), getResources().getString(R.string.button_analytics), getResources().getString(R.string.share_recipe_analytics), null);
				}
				Intent mShareIntent = new Intent(Intent.ACTION_SEND);
				mShareIntent.setType(getResources().getString(R.string.share_intent_text_type));
				mShareIntent.putExtra(Intent.EXTRA_SUBJECT,getText(R.string.intent_share_recipe_subject));
				mShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(Intent.createChooser(mShareIntent,getText(R.string.intent_share_recipe_dialog_title)));
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateFavButtonDisplay() {
		if (favButton != null) {
			// Title and icon depend only on favButtonInverted; favButtonEnabled only controls
			// whether the item can be tapped.
			if (!favButtonInverted) {
				favButton
						.setTitle(R.string.menu_save_recipe_to_favs);
				if (favButtonEnabled) {
					favButton
							.setIcon(R.drawable.icon_favorite_unchecked);
				} else {
					favButton
							.setIcon(R.drawable.icon_favorite_unchecked);
				}
			} else {
				favButton
						.setTitle(R.string.menu_delete_recipe_from_favs);
				if (favButtonEnabled) {
					favButton.setIcon(R.drawable.icon_favorite_checked);
				} else {
					favButton.setIcon(R.drawable.icon_favorite_checked);
				}
			}
			favButton.setEnabled(favButtonEnabled);
		}
	}

	public void updateFavList(){
		// Expects the activity layout to hold the recipe list with a BaseAdapter, which is
		// notified so favorite changes show in the list.
		RecipeListView list = (RecipeListView) getActivity().findViewById(R.id.LV_recipe_list);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
	}

	public void enableFav() {
		this.favButtonEnabled = true;
		this.favButtonInverted = false;
		updateFavButtonDisplay();
	}
	public void disableFav() {
		this.favButtonEnabled = false;
		this.favButtonInverted = false;
		updateFavButtonDisplay();
	}
	public void enableUnFav() {
		this.favButtonEnabled = true;
		this.favButtonInverted = true;
		updateFavButtonDisplay();
	}
	public void disableUnFav() {
		this.favButtonEnabled = false;
		this.favButtonInverted = true;
		updateFavButtonDisplay();
	}

	public void setShareAction(Recipe recipe) {
		// The text is the localized opening, a space, the recipe name, a dash and the recipe link.
		// For example, name Paella with id 42 ends in "Paella - " followed by the base and 42.
		shareText = getText(R.string.intent_share_recipe_text_beginning)+ " "
				+ recipe.name
				+ " - " + context.getResources().getString(R.string.VIEW_RECIPE_BASE)
				+ recipe.id;
		shareButtonEnabled = true;
		updateShareButton();
	}

	private void updateShareButton() {
		if (shareButton != null) {
			shareButton.setEnabled(shareButtonEnabled);
		}
	}

	public void setOpenInBrowserUrl(String url) {
		openInBrowserUrl = url;
		openInBrowserButtonEnabled = true;
		updateOpenInBrowserButton();
	}

	private void updateOpenInBrowserButton() {
		if (openInBrowserButton != null) {
			openInBrowserButton.setEnabled(openInBrowserButtonEnabled);
		}
	}
	
	private class GetRecipeAndPopulateData extends RecipeManager.GetRecipeTask {
		private Activity activity;
		public GetRecipeAndPopulateData(Activity activity) {
			// GetRecipeTask is an inner class of RecipeManager, so this qualified super call
			// supplies the manager instance as its enclosing object; the favorite tasks below do
			// the same with FavoriteListManager.
			RecipeManager.getInstance(activity).super();
			this.activity=activity;
		}
	    @Override
	    protected void onPostExecute(Recipe result) {
			// isAdded keeps a late result from touching a fragment whose activity is gone.
			if (result != null&&RecipeDetailContainerFragment.this.isAdded()) {
				r = result;
				if (mainFr != null&&ingrFr != null&&stepFr != null) {
					mainFr.setRecipe(r,cat);
					mainFr.setOnImageLoadedListener(new RecipeDetailMainFragment.OnImageLoadedListener() {
						@Override
						public void onLoad(Bitmap image) {
							rImg = image;
							CheckIfRecipeIsSavedasAFavoriteTask task=new CheckIfRecipeIsSavedasAFavoriteTask(activity);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								task.execute();
							}
						}
					});
					ingrFr.setRecipe(r,cat);
					stepFr.setRecipe(r,cat);
					setShareAction(result);
					setOpenInBrowserUrl(context.getResources().getString(R.string.VIEW_RECIPE_BASE)+result.id);
				}
			}
            // Category 99 runs populateData once more through setAleatoryRecipe, which starts a
            // second fetch for re. imageSetted is set first so that second result does not repeat
            // it. This check runs even when the result was null or was not applied.
            if(cat==99&&!imageSetted) {
                imageSetted=true;
                setAleatoryRecipe(r,cat,0);
            }
	    }
	}
	
	private class AddToFavoritesTask extends FavoriteListManager.AddFavoriteTask {
		private Activity activity;
		public AddToFavoritesTask(Activity activity) {
			// Passes the list element, the recipe and its image, the three values
			// saveToFavoriteList checked.
			FavoriteListManager.getInstance(activity).super(re, r, rImg);
			this.activity=activity;
		}
	    @Override
	    protected void onPostExecute(Boolean result) {
	        // Success turns the item to its delete state; failure leaves it offering save again.
	        if(result){
				Toast.makeText(activity, getText(R.string.message_saved_to_favorites), Toast.LENGTH_SHORT).show();
				enableUnFav();
	        } else {
				Toast.makeText(activity, getText(R.string.message_not_saved_to_favorites), Toast.LENGTH_SHORT).show();
				enableFav();
	        }
	    }
	}
	
	private class RemoveFromFavoritesTask extends FavoriteListManager.RemoveFavoriteTask {
		private Activity activity;
		public RemoveFromFavoritesTask(Activity activity) {
			// Removal is keyed by the list element's id and the image URL built by foto().
			FavoriteListManager.getInstance(activity).super(re.id,foto());
			this.activity=activity;
		}
	    @Override
	    protected void onPostExecute(Boolean result) {
	        if(result){
				Toast.makeText(activity, getText(R.string.message_deleted_from_favorites), Toast.LENGTH_SHORT).show();
				enableFav();
	        } else {
				Toast.makeText(activity, getText(R.string.message_not_deleted_from_favorites), Toast.LENGTH_SHORT).show();
				enableUnFav();
	        }
	    }
	}
	
	private class CheckIfRecipeIsSavedasAFavoriteTask extends FavoriteListManager.CheckFavoriteExistsTask {
		public CheckIfRecipeIsSavedasAFavoriteTask(Activity activity) {
			// Keyed by r.id; the image listener that builds this task is registered only after r
			// was assigned.
			FavoriteListManager.getInstance(activity).super(r.id);
		}
	    @Override
	    protected void onPostExecute(Boolean result) {
	        // True means the recipe is already a favorite, so the item offers deletion.
	        if(result){
	        	enableUnFav();
	        } else {
	        	enableFav();
	        }
	    }
	}

	private class RecipePager extends FragmentPagerAdapter {
		public RecipePager(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch(position) {
			case 0:
				fragment = mainFr;
				break;
			case 1:
				fragment = ingrFr;
				break;
			case 2:
				fragment = stepFr;
				break;
			default:
				L.e("Trying to load fragment " + position + " from recipe detail viewpager");
				activity.finish();
			}
			return fragment;
		}
		@Override
		public int getCount() {
			return 3;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// Unknown positions get an empty title.
			CharSequence title = "";
			switch(position) {
			case 0:
				title = getText(R.string.title_fragment_recipe_detail_main);
				break;
			case 1:
				title = getText(R.string.title_fragment_recipe_detail_ingredients);
				break;
			case 2:
				title = getText(R.string.title_fragment_recipe_detail_steplist);
				break;
			}
			return title;
		}
	}

	private class RecipePagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int page) {
			// Swipe-to-open for the side menu is allowed only on the first page, where a swipe to
			// the right cannot mean paging back.
			activity.setSwypeToOpenMenuEnabled(page==0);
			if(page==0){
				if(switchTracingAnalytics){
					myTracker.sendEvent(getResources().getString(R.string.recipe_detail_analytics), getResources().getString(R.string.slide_analytics), getResources().getString(R.string.recipe_image_analytics), null);
				}
			}else{
				if(page==1){
					if(switchTracingAnalytics){
						myTracker.sendEvent(getResources().getString(R.string.recipe_detail_analytics), getResources().getString(R.string.slide_analytics), getResources().getString(R.string.recipe_ingredients_analytics), null);
					}
				}else{
					if(page==2){
						if(switchTracingAnalytics){
							myTracker.sendEvent(getResources().getString(R.string.recipe_detail_analytics), getResources().getString(R.string.slide_analytics), getResources().getString(R.string.recipe_steps_analytics), null);
						}
					}
				}
			}
		}
	}
}
