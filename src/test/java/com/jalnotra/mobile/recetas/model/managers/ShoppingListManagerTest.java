/*
 * Tests the shopping list manager on its own, each test emptying the shared instance first. Rows
 * are compared through Item.toString, which joins the ticked flag (T or F), the row type ("t" for
 * a recipe title, "i" for an ingredient), the recipe number and the name. The cases cover
 * positions returned on add, per-recipe counts, removal shifts, moving ticked ingredients to their
 * recipe's end and back, ticking a whole recipe, the user's own items and renumbering after a
 * title goes.
 */
package com.jalnotra.mobile.recetas.model.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalnotra.mobile.recetas.model.managers.ShoppingListManager.Item;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListManagerTest {
    private ShoppingListManager slm;

    @Before
    public void emptyList() {
        // No singleton reset here, so the same instance may carry over; removeAllItems is what
        // makes each test start empty.
        slm = ShoppingListManager.getInstance(RuntimeEnvironment.getApplication());
        slm.removeAllItems();
    }

    private List<String> rows() {
        List<String> out = new ArrayList<String>();
        for (Item i : slm.getAllItems()) {
            out.add(i.toString());
        }
        return out;
    }

    /**
     * Adds a title row and then its ingredients, all with the same recipe number.
     */
    private void recipe(String title, String num, String... ingredients) {
        slm.addItem(title, "t", num);
        for (String i : ingredients) {
            slm.addItem(i, "i", num);
        }
    }

    @Test
    public void addCheckAndCountRecipes() {
        // addItem returns the new row's position.
        assertEquals(0, slm.addItem("RECETA: A", "t", "0"));
        assertEquals(1, slm.addItem("SAL", "i", "0"));
        slm.checkItem(1, true);
        recipe("RECETA: B", "1", "AZUCAR");
        assertEquals(List.of("F/hie/t/num/0/name/RECETA: A", "T/hie/i/num/0/name/SAL",
                "F/hie/t/num/1/name/RECETA: B", "F/hie/i/num/1/name/AZUCAR"), rows());
        // Two titles make two recipes, with titles at 0 and 2; each recipe spans two rows, its
        // title and one ingredient, hence {2, 2}.
        assertEquals(2, slm.recipeNum());
        assertArrayEquals(new int[] {0, 2}, slm.titlePosition());
        assertArrayEquals(new int[] {2, 2}, slm.ingredientsByRecipe(2));
    }

    @Test
    public void removeShiftsTheRestDownAndRemoveItemsAccountsForEarlierRemovals() {
        recipe("T", "0", "A", "B", "C", "D");
        slm.removeItem(1);
        assertEquals(List.of("F/hie/t/num/0/name/T", "F/hie/i/num/0/name/B", "F/hie/i/num/0/name/C",
                "F/hie/i/num/0/name/D"), rows());
        // In T, B, C, D, indices 3 and 1 name D and B, leaving T and C.
        slm.removeItems(new int[] {3, 1});
        assertEquals(List.of("F/hie/t/num/0/name/T", "F/hie/i/num/0/name/C"), rows());
    }

    @Test
    public void selectMovesAnIngredientToTheEndOfItsRecipe() {
        recipe("T0", "0", "A", "B", "C");
        recipe("T1", "1", "D");
        // A sits at position 1; selecting ticks it and moves it after C, the last row of recipe 0,
        // returning its new position 3, still before T1.
        assertEquals(3, slm.selectItem("A", "i", "0", 1));
        assertEquals(List.of("F/hie/t/num/0/name/T0", "F/hie/i/num/0/name/B", "F/hie/i/num/0/name/C",
                "T/hie/i/num/0/name/A", "F/hie/t/num/1/name/T1", "F/hie/i/num/1/name/D"), rows());
    }

    @Test
    public void selectInTheLastRecipeMovesToTheEndOfTheList() {
        recipe("T0", "0", "A", "B");
        // With no later recipe, A goes to the end of the list, position 2.
        assertEquals(2, slm.selectItem("A", "i", "0", 1));
        assertEquals(List.of("F/hie/t/num/0/name/T0", "F/hie/i/num/0/name/B", "T/hie/i/num/0/name/A"), rows());
    }

    @Test
    public void unselectPutsTheIngredientBackBeforeTheTickedOnes() {
        recipe("T0", "0", "B", "C", "A");
        slm.checkItem(2, true);
        // A at position 3 is put back before the ticked C; the returned array gives each row's
        // ticked state after the move, with only C's, now last, true.
        Boolean[] checks = slm.unselectItem(3, "0");
        assertArrayEquals(new Boolean[] {false, false, false, true}, checks);
        List<Item> items = slm.getAllItems();
        assertEquals("A", items.get(2).getName());
        assertEquals("C", items.get(3).getName());
    }

    @Test
    public void checkAllTicksOneRecipeOnly() {
        recipe("T0", "0", "A");
        recipe("T1", "1", "B", "C");
        // Only rows numbered "1" are ticked, including that recipe's title; recipe 0 stays
        // unticked.
        slm.checkAllItem("1", true);
        assertEquals(List.of("F/hie/t/num/0/name/T0", "F/hie/i/num/0/name/A", "T/hie/t/num/1/name/T1",
                "T/hie/i/num/1/name/B", "T/hie/i/num/1/name/C"), rows());
    }

    @Test
    public void myItemGoesUnderMyIngredientsAndShiftsRecipeNumbers() {
        recipe("RECETA: X", "0", "HUEVO");
        // The first own item creates a "MIS INGREDIENTES" title at the top as recipe 0 and shifts
        // the existing recipe to 1.
        slm.addMyItem("PAN", "i", "0", RuntimeEnvironment.getApplication());
        assertEquals(List.of("F/hie/t/num/0/name/MIS INGREDIENTES", "F/hie/i/num/0/name/PAN",
                "F/hie/t/num/1/name/RECETA: X", "F/hie/i/num/1/name/HUEVO"), rows());
        // Later own items go directly under that title, ahead of earlier ones.
        slm.addMyItem("LECHE", "i", "0", RuntimeEnvironment.getApplication());
        assertEquals(List.of("F/hie/t/num/0/name/MIS INGREDIENTES", "F/hie/i/num/0/name/LECHE",
                "F/hie/i/num/0/name/PAN", "F/hie/t/num/1/name/RECETA: X", "F/hie/i/num/1/name/HUEVO"), rows());
    }

    @Test
    public void refreshRenumbersRecipesAfterATitleGoes() {
        recipe("T0", "0", "A");
        recipe("T1", "1", "B");
        slm.checkItem(3, true);
        // Removing T0 and A leaves recipe "1" alone; refreshRecipenum renumbers it to "0", and B
        // keeps its tick.
        slm.removeItems(new int[] {0, 1});
        slm.refreshRecipenum();
        assertEquals(List.of("F/hie/t/num/0/name/T1", "T/hie/i/num/0/name/B"), rows());
    }
}
