/*
 * Opens RecipeListActivity on categories served by the local test server and checks paging, row
 * content, empty and failing cases, back navigation and the tablet pane. SearchTest reuses open,
 * list and loaded. loaded is the shared way to wait for a list to finish: it lays the list out on
 * every poll so rows get built, and returns once the last item is no longer the null pending row.
 * setUp starts the server and resets singletons so each test sees fresh state.
 */
package com.jalnotra.mobile.recetas.activities;

import static com.jalnotra.mobile.recetas.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.TestSupport;
import com.jalnotra.mobile.recetas.fragments.RecipeDetailContainerFragment;
import com.jalnotra.mobile.recetas.model.Categories;
import com.jalnotra.mobile.recetas.model.Category;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.views.RecipeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class RecipeListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetSingletons();
    }

    static RecipeListActivity open(Category category) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RecipeListActivity.class);
        i.putExtra("RECIPE_CATEGORY", category);
        i.putExtra("SHOW_VIDEOS", 0);
        RecipeListActivity a = Robolectric.buildActivity(RecipeListActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static RecipeListView list(RecipeListActivity a) {
        return (RecipeListView) a.findViewById(R.id.LV_recipe_list);
    }

    /** Waits until the list has stopped paging (no pending row) and gives its rows. */
    static ListAdapter loaded(RecipeListActivity a) {
        final RecipeListView list = list(a);
        waitFor(() -> {
            // Measuring and laying out a tall 480 by 4000 area on each poll makes the list build
            // rows for the items it has so far. A null last item means another page is still
            // pending.
            list.measure(0, 0);
            list.layout(0, 0, 480, 4000);
            ListAdapter ad = list.getAdapter();
            // An empty adapter also ends the wait, so an empty category or a failed request
            // returns with no rows.
            return ad.getCount() == 0 || ad.getItem(ad.getCount() - 1) != null;
        });
        return list.getAdapter();
    }

    @Test
    public void aCategoryListsItsSubcategoriesRecipesAndOpensOne() {
        RecipeListActivity a = open(Categories.SEGUNDOS(RuntimeEnvironment.getApplication()));
        assertEquals("Segundos", a.getSupportActionBar().getTitle().toString());
        ListAdapter rows = loaded(a);
        assertEquals(4, rows.getCount());
        assertEquals("PAELLA VALENCIANA", rows.getItem(0).toString());
        assertEquals("CEVICHE DE CORVINA", rows.getItem(3).toString());

        // Position 1 is the second row. The started intent carries that row's element, whose id is
        // 107.
        list(a).performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(107, ((RecipeListElement) next.getSerializableExtra("RECIPE_LIST_ELEMENT")).id);
    }

    @Test
    public void pagesOfTwentyFollowUntilAShortPage() {
        RecipeListActivity a = open(Categories.POSTRES(RuntimeEnvironment.getApplication()));
        ListAdapter rows = loaded(a);
        // The first page holds 20 rows, items 0 to 19 with ids 110 to 317. The second page adds 5,
        // fewer than 20, so paging stops at 25 rows with the last id 322.
        assertEquals(25, rows.getCount());
        assertEquals(110, ((RecipeListElement) rows.getItem(0)).id);
        assertEquals(317, ((RecipeListElement) rows.getItem(19)).id);
        assertEquals(318, ((RecipeListElement) rows.getItem(20)).id);
        assertEquals(322, ((RecipeListElement) rows.getItem(24)).id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsShowTheVideoIconAndWithoutAPhotoTheCategorysThumbnail() {
        RecipeListActivity a = open(Categories.SEGUNDOS(RuntimeEnvironment.getApplication()));
        loaded(a);
        final RecipeListView list = list(a);
        // Row 2 has no photo, so it falls back to the category's thumbnail. That image is checked
        // by the red and green channels of one pixel, each allowed a tolerance of 8.
        final ImageView noPhoto = (ImageView) list.getChildAt(2).findViewById(R.id.IV_recipe_thumb);
        waitFor(() -> noPhoto.getVisibility() == View.VISIBLE);
        Bitmap thumb = ((BitmapDrawable) noPhoto.getDrawable()).getBitmap();
        assertEquals(0xB7, Color.red(thumb.getPixel(34, 34)), 8);
        assertEquals(0x1C, Color.green(thumb.getPixel(34, 34)), 8);
        // Of the first two rows, only the first shows the video icon.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.IV_video_avaliable).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.IV_video_avaliable).getVisibility());
    }

    @Test
    public void aCategoryWithNoRecipesEndsEmpty() {
        // A category built by hand with an id for which the server has no recipes.
        RecipeListActivity a = open(new Category("Caza", 30));
        assertEquals(0, loaded(a).getCount());
    }

    @Test
    public void aServerThatDoesNotAnswerGivesAnEmptyList() throws Exception {
        // withServerDown runs the block while the server doesn't answer. The failed request must
        // end in an empty list rather than a crash or a wait that never ends.
        TestSupport.withServerDown(() -> {
            RecipeListActivity a = open(Categories.SEGUNDOS(RuntimeEnvironment.getApplication()));
            assertEquals(0, loaded(a).getCount());
        });
    }

    @Test
    public void backReturnsToTheLandingScreen() {
        RecipeListActivity a = open(Categories.SEGUNDOS(RuntimeEnvironment.getApplication()));
        a.onBackPressed();
        assertEquals(LandingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noFavouritesShowsTheFlippersSecondChild() {
        RecipeListActivity a = open(Categories.FAVORITES(RuntimeEnvironment.getApplication()));
        // The flipper sits two levels above the list view, and child 1 is the view shown when
        // there are no favourites.
        final ViewFlipper flipper = (ViewFlipper) list(a).getParent().getParent();
        loaded(a);
        // The flipper switches after loading, so the test waits for it.
        waitFor(() -> flipper.getDisplayedChild() == 1);
    }

    /**
     * The qualifiers describe a large landscape screen, which gives a layout with a recipe pane
     * beside the list.
     */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void onATabletTheRecipeOpensInTheListsOwnPane() {
        RecipeListActivity a = open(Categories.SEGUNDOS(RuntimeEnvironment.getApplication()));
        ListAdapter rows = loaded(a);
        // openRecipe returns true when it shows the recipe in its own pane, and in that case no
        // activity is started.
        assertTrue(a.openRecipe((RecipeListElement) rows.getItem(0)));
        // Idling runs the pending fragment transaction before the pane is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.FR_recipe_view) instanceof RecipeDetailContainerFragment);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
