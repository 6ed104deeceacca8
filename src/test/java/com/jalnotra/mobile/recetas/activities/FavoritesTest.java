/*
 * Exercises favourites end to end through the screens: it opens a recipe's detail screen, fires
 * its star menu action, and opens the favourites list to see what the file-backed
 * FavoriteListManager kept. Reflection reads the detail fragment's favButtonEnabled and
 * favButtonInverted flags. That way the tests wait for the asynchronous picture load, save and
 * remove instead of sleeping for a fixed time.
 */
package com.jalnotra.mobile.recetas.activities;

import static com.jalnotra.mobile.recetas.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.view.MenuItem;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.TestSupport;
import com.jalnotra.mobile.recetas.fragments.RecipeDetailContainerFragment;
import com.jalnotra.mobile.recetas.model.Categories;
import com.jalnotra.mobile.recetas.model.RecipeListElement;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {
    /**
     * A menu item carrying only the star's id, which is enough for onOptionsItemSelected to pick
     * the favourites action.
     */
    private static final MenuItem STAR = new MenuItemWrapper(new RoboMenuItem(R.id.AB_save_to_favs));

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Fresh singletons matter because FavoriteListManager and ImageManager keep the
        // application context, and the file paths taken from it, of whichever test built them
        // first.
        TestSupport.resetSingletons();
    }

    /**
     * Reads a private boolean field by name; a renamed or missing field fails the test through the
     * RuntimeException.
     */
    private static boolean flag(RecipeDetailContainerFragment fr, String name) {
        try {
            Field f = RecipeDetailContainerFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getBoolean(fr);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens a recipe's detail and waits for its star, enabled once the picture has loaded. */
    private static RecipeDetailContainerFragment detail(int id) {
        // Only id and name are set, so the rest of the recipe has to come from the server that
        // setUp started.
        RecipeListElement re = new RecipeListElement();
        re.id = id;
        re.name = "x";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity.class);
        i.putExtra("RECIPE_LIST_ELEMENT", re);
        RecipeDetailActivity a = Robolectric.buildActivity(RecipeDetailActivity.class, i).setup().get();
        RecipeDetailContainerFragment fr = (RecipeDetailContainerFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.FR_container);
        waitFor(() -> flag(fr, "favButtonEnabled"));
        return fr;
    }

    private static ListAdapter favourites() {
        RecipeListActivity list = RecipeListActivityTest.open(Categories.FAVORITES(RuntimeEnvironment.getApplication()));
        return RecipeListActivityTest.loaded(list);
    }

    @Test
    public void aRecipeSavedFromItsDetailShowsInTheFavouritesList() {
        RecipeDetailContainerFragment fr = detail(104);
        // A recipe that isn't saved starts with the star not inverted. The press saves it, and
        // favButtonEnabled returns once the save finishes, by which time the star shows inverted.
        assertFalse(flag(fr, "favButtonInverted"));
        fr.onOptionsItemSelected(STAR);
        waitFor(() -> flag(fr, "favButtonEnabled"));
        assertTrue(flag(fr, "favButtonInverted"));
        assertEquals("Receta guardada en favoritos", ShadowToast.getTextOfLatestToast());
        // Recipe 106 is starred without waiting on its flags, and the check below expects it after
        // 104 because favourites keep the order they were added in.
        detail(106).onOptionsItemSelected(STAR);

        ListAdapter rows = favourites();
        // Rows follow the stored list's order, which is the order the recipes were added in.
        assertEquals(2, rows.getCount());
        assertEquals(104, ((RecipeListElement) rows.getItem(0)).id);
        assertEquals(106, ((RecipeListElement) rows.getItem(1)).id);
    }

    @Test
    public void aRemovedFavouriteLeavesTheListAndAnEmptyListShowsTheNoFavouritesView() {
        RecipeDetailContainerFragment fr = detail(104);
        fr.onOptionsItemSelected(STAR);
        waitFor(() -> flag(fr, "favButtonInverted") && flag(fr, "favButtonEnabled"));

        // Opening the same recipe again shows it starred, read back from the stored favourites,
        // and the second press removes it.
        RecipeDetailContainerFragment again = detail(104);
        assertTrue(flag(again, "favButtonInverted"));
        again.onOptionsItemSelected(STAR);
        waitFor(() -> !flag(again, "favButtonInverted") && flag(again, "favButtonEnabled"));
        assertEquals("Receta quitada de favoritos", ShadowToast.getTextOfLatestToast());

        RecipeListActivity list = RecipeListActivityTest.open(Categories.FAVORITES(RuntimeEnvironment.getApplication()));
        assertEquals(0, RecipeListActivityTest.loaded(list).getCount());
        // The list sits in a FrameLayout that is child 0 of the flipper, hence the two getParent
        // calls; child 1 is the no-favourites view.
        ViewFlipper flipper = (ViewFlipper) RecipeListActivityTest.list(list).getParent().getParent();
        assertEquals(1, flipper.getDisplayedChild());
    }
}
