/*
 * Drives the shopping list screen under Robolectric against the shared list manager, which each
 * test empties and fills before opening the activity. Assertions read the manager's stored order
 * through rows(), so they check how ticking, unticking, adding and deleting reorder the data.
 * row() builds single list rows to check their underline and strike-through. Menu actions go
 * straight to the fragment in the container, and dialogs are answered by pressing their buttons,
 * each followed by draining the main looper so posted work has run before the next assertion.
 */
package com.jalnotra.mobile.recetas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.TestSupport;
import com.jalnotra.mobile.recetas.model.managers.ShoppingListManager;
import com.jalnotra.mobile.recetas.model.managers.ShoppingListManager.Item;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListActivityTest {
    private ShoppingListManager slm;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before getInstance so the manager is built afresh for this test's
        // application, and it is then emptied so no rows from an earlier test remain.
        TestSupport.resetSingletons();
        slm = ShoppingListManager.getInstance(RuntimeEnvironment.getApplication());
        slm.removeAllItems();
    }

    private ShoppingListActivity open() {
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards lets posted list work finish before tests look at views.
        ShoppingListActivity a = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static CheckBox row(ShoppingListActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.LV_shopping_list);
        // Measuring and laying out at 480 by 2000 pixels gives the list a size before the adapter
        // is asked for a row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // A null convert view makes the adapter build a fresh row, a CheckBox here; as the tests
        // show, ticking it changes the manager's data.
        return (CheckBox) list.getAdapter().getView(position, null, list);
    }

    private List<String> rows() {
        List<String> out = new ArrayList<String>();
        // Each row becomes "+" when ticked or "-" when not, followed by its name, e.g. "-PAN";
        // this is the manager's order, not the view's.
        for (Item i : slm.getAllItems()) out.add((i.isChecked() ? "+" : "-") + i.getName());
        return out;
    }

    private static void click(AlertDialog dialog, int which) {
        // Draining the looper after the click runs the dialog's handler and any list refresh it
        // posts.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the fragment's menu handler directly with a wrapped fake item of the given id, without
     * a real action bar.
     */
    private static void menu(ShoppingListActivity a, int id) {
        ((SherlockFragment) a.getSupportFragmentManager().findFragmentById(R.id.FR_container))
                .onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
    }

    @Test
    public void savedRowsShowAndATickedIngredientMovesToTheEndOfItsRecipe() {
        slm.addItem("RECETA: SOPA", "t", "0");
        slm.addItem("AJO", "i", "0");
        slm.addItem("PAN", "i", "0");
        ShoppingListActivity a = open();
        assertEquals("Lista de la compra", a.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, a.findViewById(R.id.IV_no_ingredients).getVisibility());
        // Row 0 is the recipe title, shown underlined.
        CheckBox title = row(a, 0);
        assertEquals("RECETA: SOPA", title.getText().toString());
        assertTrue((title.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        // Ticking AJO at position 1 moves it after PAN, the last ingredient of its recipe, so the
        // struck-through row is now position 2.
        row(a, 1).setChecked(true);
        assertEquals(List.of("-RECETA: SOPA", "-PAN", "+AJO"), rows());
        assertTrue((row(a, 2).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // Ticking the title ticks every row of its recipe without changing their order.
        row(a, 0).setChecked(true);
        assertEquals(List.of("+RECETA: SOPA", "+PAN", "+AJO"), rows());
    }

    @Test
    public void anUntickedIngredientGoesBackBeforeTheTickedOnesAndUnticksItsTitle() {
        slm.addItem("RECETA: SOPA", "t", "0");
        slm.addItem("PAN", "i", "0");
        slm.addItem("AJO", "i", "0");
        // All three rows start ticked: the title at 0, PAN at 1 and AJO at 2.
        slm.checkItem(0, true);
        slm.checkItem(1, true);
        slm.checkItem(2, true);
        ShoppingListActivity a = open();
        // Unticking AJO at position 2 puts it back before the still-ticked PAN, and the title is
        // unticked too.
        row(a, 2).setChecked(false);
        assertEquals(List.of("-RECETA: SOPA", "-AJO", "+PAN"), rows());
    }

    @Test
    public void anEmptyListShowsItsPictureAndAListWithoutTitleGetsMyIngredients() {
        ShoppingListActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.IV_no_ingredients).getVisibility());
        // An ingredient added with no title row ahead of it gets a "MIS INGREDIENTES" title once
        // the screen is opened again.
        slm.addItem("SAL", "i", "0");
        open();
        assertEquals(List.of("-MIS INGREDIENTES", "-SAL"), rows());
    }

    @Test
    public void addingAsksForATextAndIgnoresABlankOne() {
        ShoppingListActivity a = open();
        menu(a, R.id.AB_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("   ");
        // A text of only spaces counts as blank, so pressing the positive button adds nothing.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), rows());

        menu(a, R.id.AB_add);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("leche");
        // The entered text is stored upper-cased, under a new "MIS INGREDIENTES" title, and the
        // empty-list picture hides.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("-MIS INGREDIENTES", "-LECHE"), rows());
        assertEquals(View.GONE, a.findViewById(R.id.IV_no_ingredients).getVisibility());
    }

    @Test
    public void deletingSelectedAcrossATitleRenumbersAndDeleteAllEmpties() {
        slm.addItem("RECETA: A", "t", "0");
        slm.addItem("X", "i", "0");
        slm.addItem("RECETA: B", "t", "1");
        slm.addItem("Y", "i", "1");
        // Ticks RECETA: A and X, the whole first recipe.
        slm.checkItem(0, true);
        slm.checkItem(1, true);
        ShoppingListActivity a = open();
        menu(a, R.id.AB_delete);
        // The negative button deletes only the ticked rows; the remaining recipe B is renumbered
        // from "1" to "0", as read from Y at position 1.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("-RECETA: B", "-Y"), rows());
        assertEquals("0", slm.getAllItems().get(1).getRecipenum());

        menu(a, R.id.AB_delete);
        // The positive button deletes every row, and the empty-list picture shows again.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), rows());
        assertEquals(View.VISIBLE, a.findViewById(R.id.IV_no_ingredients).getVisibility());

        // Going back from this screen starts the landing screen.
        a.onBackPressed();
        assertEquals(LandingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
