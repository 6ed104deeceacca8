package com.jalnotra.mobile.recetas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.URLs;
import com.jalnotra.mobile.recetas.activities.RecipeListActivity;
import com.jalnotra.mobile.recetas.model.Categories;
import com.jalnotra.mobile.recetas.model.Category;
import com.jalnotra.mobile.recetas.model.Recipe;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.model.managers.CategorySearchManager;
import com.jalnotra.mobile.recetas.model.managers.FavoriteListManager;
import com.jalnotra.mobile.recetas.model.managers.ImageManager;
import com.jalnotra.mobile.recetas.model.managers.RecipeManager;
import com.jalnotra.mobile.recetas.model.managers.RecipeSearchManager;
import com.jalnotra.mobile.recetas.utils.L;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Custom widget for displaying a scrollable list of recipes. It implements
 * paging.
 * 
 */
public class RecipeListView extends ListView {
	private RecipeListActivity activity;
	private Category recipeCategory;
	private EndlessRecipeListAdapter adapter;
	private final int NUM_RECIPES_PER_PAGE = 20;
	private ArrayList<RecipeListElement> recipeElems = new ArrayList<RecipeListElement>();
	private ViewFlipper container;
	private CategorySearchManager categorySM ;
	private int con_video = 0; 
	private boolean fromSearch = false;
	private boolean fromFavs = false;

	/**
	 * A category is required, so this constructor always throws.
	 */
	public RecipeListView(Context context) throws Exception {
		super(context);
		throw new Exception("No Recipe Category set");
	}

	public RecipeListView(Context context, Category category,
			final RecipeListActivity activity, ViewFlipper container, int con_video) {
		super(context);
		this.activity = activity;
		this.recipeCategory = category;
		// This runs before container and this.con_video are assigned, so setup uses the parameter.
		// The fields are read later by the fetch callbacks.
		createAndPopulateList(con_video);
		this.container = container;
		this.con_video = con_video;
		// do some formatting
		ColorDrawable divColor = new ColorDrawable(this.getResources()
				.getColor(R.color.recipe_list_divider_color));
		setDivider(divColor);
		// One density-independent pixel. The cast truncates, so density 1.5 gives 1 px and 3.0
		// gives 3 px.
		setDividerHeight((int) (1.0f * getContext().getResources()
				.getDisplayMetrics().density));
		setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		categorySM = CategorySearchManager.getInstance();
	}

	public void createAndPopulateList(int con_video) {
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The loading row added by the endless adapter sits past the end of recipeElems,
				// so clicks on it are ignored.
				if (activity != null && position < recipeElems.size()) {
					RecipeListElement rle = recipeElems.get(position);
					activity.openRecipe(rle);
				}
			}
		});

		RecipeListElementArrayAdapter wrapped = new RecipeListElementArrayAdapter(
				this.getContext(), recipeElems);
		// EndlessAdapter allows the creation of "pager" lists
		adapter = new EndlessRecipeListAdapter(this.getContext(), wrapped,
				R.layout.listitem_loading, recipeCategory.ID, con_video);
		super.setAdapter(adapter);
		// ID -1 marks search results and -2 marks favorites. These flags decide which category the
		// thumbnail URL uses when a recipe has no photo.
		if (recipeCategory.ID == -1){
			fromSearch = true;
		}
		else if (recipeCategory.ID == -2) {
			fromFavs = true;
		}
	}

	public void onResume() {
		adapter.notifyDataSetChanged();
	}
	
	private class RecipeListElementArrayAdapter extends
			ArrayAdapter<RecipeListElement> {
		
		private ImageManager imgManager;
		private Integer[] thumbDimensions;
		
		private int categoria;
		private final int FADE_MIN_THRESHOLD = 500;

		public RecipeListElementArrayAdapter(Context context,
				ArrayList<RecipeListElement> items) {
			super(context, R.layout.listitem_recipe, R.id.TV_recipe_title,
					items);
			this.imgManager = ImageManager.getInstance(context);
			Resources r = RecipeListView.this.getResources();
			this.thumbDimensions = new Integer[]{
				r.getDimensionPixelSize(R.dimen.recipe_thumb_image_width),
				r.getDimensionPixelSize(R.dimen.recipe_thumb_image_height)};
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			
			ImageView ivIconVideo = (ImageView) row.findViewById(R.id.IV_video_avaliable);
			// super.getView may hand back a recycled row, so the icon is reset before it is shown
			// again. It appears only when the first video has a YouTube key.
			ivIconVideo.setVisibility(View.GONE);
			if (recipeElems.get(position).videos != null && recipeElems.get(position).videos.length > 0){
				if (recipeElems.get(position).videos[0].youtube_key != null) {
					ivIconVideo.setVisibility(View.VISIBLE);
				}	
			}
			ImageView iv = (ImageView) row.findViewById(R.id.IV_recipe_thumb);
			Object viewTag = iv.getTag();
			// The tag holds the position whose thumbnail was requested for this ImageView. A
			// recycled view showing another position starts over with the spinner visible.
			if (viewTag == null || (Integer)viewTag != position) {
				iv.setVisibility(View.GONE);
				iv.setTag(position);
				final View v = row.findViewById(R.id.V_loading_image);
				v.setVisibility(View.VISIBLE); 
				final RecipeListElement elem = getItem(position);

				final long startTime = System.currentTimeMillis();
				
				String index = null;

				// Without an absolute photo, a search uses categoria_sin_foto and favorites use
				// the first category, or 0 if there are none. Otherwise the list's own category is
				// used.
				if (elem.foto_absoluta == null && fromSearch){
					categoria = elem.categoria_sin_foto;
				}
				else if (elem.foto_absoluta == null && fromFavs){
					if (elem.categorias != null) {
						categoria = elem.categorias[0].id;
					}
					else{
						categoria = 0;
					}
				}
				else{
					categoria = RecipeListView.this.recipeCategory.ID;
				}
				
				if (elem.foto_absoluta != null) {
					index = elem.foto_absoluta.index;
				}
				
			
				final String url = URLs.fetchThumbImageURL(index, categoria,
						getContext());
				imgManager.launchGetImageTask(url, iv, false, false,
						new ImageManager.OnImageTaskFinishedListener() {

							@Override
							public void onFinished(int code, ImageView iv,
									Bitmap result) {
								if (code != ImageManager.CODE_LOADED) {
									L.i("GetImageTask returned code " + code);
								} else {
									
									try {
		                            	imgManager.saveImageOnDisk(url, result);
		                            } catch (IOException e) {
		                            	e.printStackTrace();
		                            }
	                           
									iv.setImageBitmap(result);
		                            v.setVisibility(View.GONE);
		                            iv.setVisibility(View.VISIBLE);
		                            
		                            Context context = RecipeListElementArrayAdapter.this.getContext();
		                            if (context != null) {
		                                if (System.currentTimeMillis() - startTime > FADE_MIN_THRESHOLD) { //only fade in images that took a while to load
		                                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);
		                                    iv.startAnimation(myFadeInAnimation);
		                                }
		                            }
								}
							}
						}, thumbDimensions);
			}

			return row;
		}

	}

	/**
	 * Pager adapter: each time more rows are needed it launches an AsyncTask
	 * that fetches the next page of recipes and appends them to the list.
	 * 
	 */
	private class EndlessRecipeListAdapter extends EndlessAdapter {
		/**
		 * Pages are 1-based. Each launched task takes the current page and advances it.
		 */
		private int page = 1;
		private int recipeCategoryID;
		private boolean executing = false;
		private int con_video = 0;

		/**
		 * 
		 * @param context
		 * @param wrapped
		 * @param pendingResource
		 * @param recipeCategoryID
		 *            if this is 99, then we are searching; if this is
		 *            recipeCategoryID is Categories.FAVORITES(getContext()).ID, then we are looking for favorites
		 *            If this is positive, then we are looking at a list of
		 *            recipes
		 */
		public EndlessRecipeListAdapter(Context context, ListAdapter wrapped,
				int pendingResource, int recipeCategoryID, int con_video) {
			super(context, wrapped, pendingResource);
			this.recipeCategoryID = recipeCategoryID;
			this.con_video = con_video;
			setRunInBackground(true); // content fetching should be performed in
										// background
			RecipeListView.this.requestLayout();
		}

		@Override
		protected void appendCachedData() {
			// nothing to do here: the fetch tasks started by
			// cacheInBackground() append the data to our listview themselves
		}

		@SuppressLint("NewApi")
		@Override
		protected boolean cacheInBackground() throws Exception {
			// cacheInBackground can be called again while a task is still running. Returning true
			// keeps paging alive without starting a duplicate task. The flag is cleared by
			// setTaskFinished or onException.
			if (executing) {
				// we're already working, no need to create more tasks
				return true;
			}
			executing = true;

			AsyncTask<Integer, String, RecipeListElement[]> fetchElementsTask;
			// ID 99 means a title search. Other negative IDs mean favorites if they match the
			// favorites ID, and search otherwise.
			if (this.recipeCategoryID != 99) { // not searching
				if (this.recipeCategoryID >= 0) {
					// positive category ID
					fetchElementsTask = new FetchListOfRecipesTask(
							this.recipeCategoryID, con_video);
				} else if (this.recipeCategoryID == Categories.FAVORITES(getContext()).ID) {
					// look for favorites
					fetchElementsTask = new GetListOfFavoritesTask();
				} else {
					// search results
					fetchElementsTask = new QueryListOfRecipesTask(con_video);
				}
				// executeOnExecutor requires API 11; older versions use the
				// plain execute function
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					// Post-increment, so the first task asks for page 1 and the next for page 2.
					fetchElementsTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, page++);
				} else {
					fetchElementsTask.execute(page++);
				}
			} else { // just search by title
				fetchElementsTask = new QueryListOfRecipesTask(con_video);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					fetchElementsTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, page++);
				} else {
					fetchElementsTask.execute(page++);
				}
			}

			return true; // if we return false, then the cacheInBackground()
							// method will not get called more often
		}

		@Override
		protected boolean onException(View pendingView, Exception e) {
			// there is a problem fetching recipes
			executing = false;
			// Clearing the flag first lets a later call start a new fetch.
			return (super.onException(pendingView, e));
		}

		void setTaskFinished() {
			executing = false;
		}

	}

	private class FetchListOfRecipesTask extends
			RecipeManager.FetchListOfRecipesTask {

		public FetchListOfRecipesTask(int categoryID, int con_video) {
			// A qualified superclass constructor call, because the parent is an inner class and
			// needs a RecipeManager instance to enclose it.
			RecipeManager.getInstance(RecipeListView.this.getContext()).super(categoryID, con_video);
		}

		@Override
		protected void onPostExecute(RecipeListElement[] result) {
			// append the received recipes to the ListView

			if (result.length > 0) {
				
				for (RecipeListElement r : result) {
					recipeElems.add(r);
				}
				adapter.onDataReady();

				// A short page, for example 13 of 20, is taken as the last one.
				if (result.length < NUM_RECIPES_PER_PAGE) {
					adapter.stopAppending(); // there are no more elements
				}
			} else {
				adapter.stopAppending(); // there are no more elements
			}
			// Cleared only after appending, so the next page cannot be requested before this one
			// is in the list.
			adapter.setTaskFinished();
		}
	}

	private class QueryListOfRecipesTask extends
			RecipeSearchManager.BasicQueryTask {

		public QueryListOfRecipesTask(int con_video) {
			RecipeSearchManager.getInstance(activity).
			super(con_video);
		}

		@Override
		protected void onPostExecute(final RecipeListElement[] result) {
			// An empty first page of search results shows child 2 of the container as the
			// no-results screen.
			if (result.length == 0 && recipeElems.isEmpty()
					&& RecipeListView.this.recipeCategory.ID == Categories
							.SEARCH_RESULTS(RecipeListView.this.getContext()).ID) {
				adapter.onDataReady();
				// show NO RESULTS to user
				container.setDisplayedChild(2);
			} else {
				// Recipes without a photo get their first category through a detail request. The
				// details arrive in order, so the whole page is appended once, in the detail
				// callback of its last recipe without a photo, or at index 0 when all have one.
				int last = result.length - 1;
				while (last > 0 && result[last].foto_absoluta != null) last--;
				final int appendAt = last;
				for (int i = 0; i < result.length; i++){
					if (result[i].foto_absoluta == null){
						final int finalI = i;
						categorySM.launchGetDetailTask(result[i].id, activity, new CategorySearchManager.OnDetailTaskFinishedListener() {
							
							@Override
							public void onFinished(int status, Recipe recipedetail) {
								if (status == 1 && recipedetail.categorias != null && recipedetail.categorias.length > 0) {
									result[finalI].categoria_sin_foto = recipedetail.categorias[0].id;
								}
								if (finalI == appendAt){
									if (result != null && result.length > 0) {
										for (RecipeListElement r : result) {
											recipeElems.add(r);
										}
										adapter.onDataReady();
									}
									else{
										adapter.onDataReady();
										// show NO RESULTS to user
										container.setDisplayedChild(2);
									}
									if (result.length < NUM_RECIPES_PER_PAGE) {
										adapter.stopAppending(); // there are no
																	// more
																	// elements
									}
									adapter.setTaskFinished();
								}
							}
						});
							
					}
					else if (i == appendAt) { // si ya se buscaron todas las
												// categorias.
						if (result != null && result.length > 0) {
							for (RecipeListElement r : result) {
								recipeElems.add(r);
							}
							adapter.onDataReady();
						} else {
							adapter.onDataReady();
							// show NO RESULTS to user
							container.setDisplayedChild(2);
						}
						if (result.length < NUM_RECIPES_PER_PAGE) {
							adapter.stopAppending(); // there are no more
														// elements
						}
						adapter.setTaskFinished();
					}
				}
				
			}
			// An empty page ends the paging; any other page ends its task where it is appended.
			if (result.length == 0) {
				adapter.stopAppending();
				adapter.setTaskFinished();
			}
		}
	}

	/**
	 * Favorites arrive in one pass, so appending always stops after the first result.
	 */
	private class GetListOfFavoritesTask extends
			FavoriteListManager.GetAllElementsTask {

		public GetListOfFavoritesTask() {
			FavoriteListManager.getInstance(getContext()).super();
		}

		@Override
		protected void onPostExecute(RecipeListElement[] result) {
			if (result != null && result.length > 0) {
				int i = 0;
				for (RecipeListElement r : result) {
					// con_video here is the list's field. When it is 1, only favorites with a
					// non-empty videos array are kept.
					if (con_video == 1 && r.videos != null) {
						if (r.videos.length != 0) {
							recipeElems.add(r);
						}
					} else if (con_video == 1 && r.videos == null) {

					} else {
						recipeElems.add(r);
					}
					i++;
				}
				adapter.onDataReady();
			} else {
				adapter.onDataReady();
				// show NO RESULTS to user
				container.setDisplayedChild(1);
			}
			adapter.stopAppending(); // there are no more elements
			adapter.setTaskFinished();
		}
	}

}
