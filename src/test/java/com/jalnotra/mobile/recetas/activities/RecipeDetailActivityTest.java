/*
 * Opens RecipeDetailActivity for recipes served by the local test server and checks the text, the
 * picture, the share and browser intents, and saving ingredients to the shopping list. open builds
 * the launch intent with a RecipeListElement that carries only an id, then waits until the steps
 * text is filled in, because that text appears only after the recipe has loaded. text and allTexts
 * read views back without failing on missing ones. setUp starts the server and resets singletons
 * so cached recipes and shopping-list items from other tests don't carry over.
 */
package com.jalnotra.mobile.recetas.activities;

import static com.jalnotra.mobile.recetas.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.TestSupport;
import com.jalnotra.mobile.recetas.fragments.RecipeDetailContainerFragment;
import com.jalnotra.mobile.recetas.fragments.RecipeDetailIngredientsFragment;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.model.managers.ShoppingListManager;
import com.jalnotra.mobile.recetas.model.managers.ShoppingListManager.Item;

import java.util.List;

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
public class RecipeDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetSingletons();
    }

    static RecipeDetailActivity open(int id) {
        // Only id is set, so everything the screen shows must come from the recipe fetched by that
        // id.
        RecipeListElement re = new RecipeListElement();
        re.id = id;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity.class);
        i.putExtra("RECIPE_LIST_ELEMENT", re);
        // Here the category extra is a plain int, unlike the Category object that the list tests
        // put under the same key.
        i.putExtra("RECIPE_CATEGORY", 14);
        final RecipeDetailActivity a = Robolectric.buildActivity(RecipeDetailActivity.class, i).setup().get();
        // A non-empty step list is taken as the sign that the recipe has loaded and the pages are
        // filled.
        waitFor(() -> text(a, R.id.TV_recipe_steplist).length() > 0);
        return a;
    }

    static String text(RecipeDetailActivity a, int id) {
        View v = a.findViewById(id);
        // A missing view gives an empty string, so a check fails on the value instead of with a
        // NullPointerException.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /**
     * Walks the view tree depth first and appends each TextView's text followed by '|'. Tests can
     * then search for texts bounded by separators; for example, 'Receta|Ingredientes|' means those
     * two labels come one after the other in tree order.
     */
    static String allTexts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(allTexts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void aRecipeShowsItsMainPageIngredientsAndNumberedSteps() {
        RecipeDetailActivity a = open(104);
        String shown = allTexts(a.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Receta|Ingredientes|"));
        assertTrue(shown, shown.contains("Espaguetis a la carbonara|"));
        assertTrue(shown, shown.contains("4 comensales|"));
        assertTrue(shown, shown.contains("por chef_marta|"));
        // All ingredients sit in one TextView, one per line, each ending in a newline.
        assertTrue(shown, shown.contains("400 g de espaguetis\n150 g de panceta\n3 yemas\nQueso pecorino\nPimienta negra\n|"));
        // With several steps, each is numbered from 1 and the steps are separated by a blank line.
        assertEquals("1. Cuece la pasta.\n\n2. Dora la panceta.\n\n3. Mezcla con las yemas y el queso fuera del fuego.",
                text(a, R.id.TV_recipe_steplist));
        final ImageView pic = (ImageView) a.findViewById(R.id.IV_recipe_description_pic);
        // The picture loads separately from the text, so the test waits for the image view to
        // become visible before reading its bitmap.
        waitFor(() -> pic.getVisibility() == View.VISIBLE);
        Bitmap picture = ((BitmapDrawable) pic.getDrawable()).getBitmap();
        assertEquals(300, picture.getWidth());
        assertEquals(200, picture.getHeight());
    }

    @Test
    public void aSingleStepIsNotNumberedAndTheAuthorLinkOpensTheBrowser() {
        RecipeDetailActivity a = open(103);
        // Recipe 103 has a single step, which is shown without a number or separators.
        assertEquals("Corta el tomate y la cebolleta, añade la ventresca y aliña.", text(a, R.id.TV_recipe_steplist));
        RecipeDetailActivity b = open(104);
        b.findViewById(R.id.TV_recipe_description_author_view_more).performClick();
        // The author link points to the local server's user page for the recipe's author id.
        assertEquals("http://localhost:8480/usuario/77", shadowOf(b).getNextStartedActivity().getData().toString());
    }

    @Test
    public void tappingThePictureOpensItLarge() {
        RecipeDetailActivity a = open(104);
        // The test waits for the picture first, so the click happens once the image is in place.
        waitFor(() -> a.findViewById(R.id.IV_recipe_description_pic).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.IV_recipe_description_pic).performClick();
        Intent large = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), large.getComponent().getClassName());
        // The started intent is fed straight into a new ImageDetailActivity, which loads the
        // picture itself. Its intrinsic width of 300 matches the bitmap on the detail page.
        final ImageDetailActivity image = Robolectric.buildActivity(ImageDetailActivity.class, large).setup().get();
        final ImageView iv = (ImageView) image.findViewById(R.id.imageView);
        waitFor(() -> iv.getDrawable() != null);
        assertEquals(300, iv.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aDetailOpenedWithoutARecipeFinishes() {
        // Without the RECIPE_LIST_ELEMENT extra, the activity finishes itself during setup.
        RecipeDetailActivity a = Robolectric.buildActivity(RecipeDetailActivity.class).setup().get();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareAndBrowserNameTheRecipe() {
        RecipeDetailActivity a = open(104);
        RecipeDetailContainerFragment fr = (RecipeDetailContainerFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.FR_container);
        // Share starts a chooser, and the ACTION_SEND intent is stored in it as EXTRA_INTENT.
        fr.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.AB_share)));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is a fixed prefix, then the recipe name, a dash and the recipe's page on
        // the local server.
        assertEquals("Mira esta receta: Espaguetis a la carbonara - http://localhost:8480/receta/104",
                send.getStringExtra(Intent.EXTRA_TEXT));
        fr.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.AB_open_in_browser)));
        assertEquals("http://localhost:8480/receta/104", shadowOf(a).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theIngredientsPageSavesATitleAndOneRowPerIngredient() throws Exception {
        RecipeDetailActivity a = open(104);
        ShoppingListManager slm = ShoppingListManager.getInstance(a);
        // The list is emptied first so the count of 6 is exact: one title row plus five ingredient
        // rows.
        slm.removeAllItems();
        // ingrFr is a private field of the container fragment, so reflection is used to reach the
        // ingredients fragment that handles the save menu item.
        java.lang.reflect.Field field = RecipeDetailContainerFragment.class.getDeclaredField("ingrFr");
        field.setAccessible(true);
        RecipeDetailIngredientsFragment ingr = (RecipeDetailIngredientsFragment) field.get(
                a.getSupportFragmentManager().findFragmentById(R.id.FR_container));
        ingr.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.AB_save_to_list)));
        List<Item> items = slm.getAllItems();
        assertEquals(6, items.size());
        // The title row is the upper-cased recipe name after a RECETA prefix, marked with
        // hierarchy t. Ingredient rows are upper-cased as well.
        assertEquals("RECETA: ESPAGUETIS A LA CARBONARA", items.get(0).getName());
        assertEquals("t", items.get(0).getHierarchy());
        assertEquals("400 G DE ESPAGUETIS", items.get(1).getName());
        assertEquals("Ingredientes guardados en la lista de la compra", ShadowToast.getTextOfLatestToast());
    }
}
