/*
 * Pins the exact URLs that the URLs class builds and the names that Categories and SearchParams
 * read from string resources; Robolectric supplies the application those resources come from.
 * Every expected server URL begins with S, the local server on the same port that TestSupport
 * starts. The tests only compare strings, so no running server is needed.
 */
package com.jalnotra.mobile.recetas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.jalnotra.mobile.recetas.model.Categories;
import com.jalnotra.mobile.recetas.model.SearchParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class URLsTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private static final String S = "http://localhost:8480";

    @Test
    public void categoryListsCarryCodePageAndVideoFlag() {
        // Category lists always carry every filter parameter, left empty when unset, and the video
        // variant puts video=1 just before page.
        assertEquals(S + "/categoria/3?format=json&page=2&temporada=&salud=&app=&tiempo=&pais=",
                URLs.fetchRecipesFromCategoryURL(3, 2, c));
        assertEquals(S + "/categoria/6?format=json&video=1&page=1&temporada=&salud=&app=&tiempo=&pais=",
                URLs.fetchRecipesFromCategoryWithVideoURL(6, 1, c));
    }

    @Test
    public void simpleSearchEscapesSpacesAndPlacesEveryFilter() {
        // The five filter strings map in order to pais, tipo, dificultad, tiempo and coste, so 7,
        // 2, 3, 4, 1 give pais=7 through coste=1. Spaces in the query and in the ingredient become
        // %20.
        assertEquals(S + "/buscar?q=tarta%20de%20queso&format=json&page=1&ingr1=queso%20fresco&temporada=&salud=&app="
                        + "&pais=7&tipo=2&dificultad=3&tiempo=4&coste=1",
                URLs.fetchRecipesFromSimpleQueryURL("tarta de queso", "queso fresco", "7", "2", "3", "4", "1", 1, c, false));
        // Empty strings still produce every key, and the final true adds video=1 before the page.
        assertEquals(S + "/buscar?q=&format=json&video=1&page=3&ingr1=&temporada=&salud=&app=&pais=&tipo=&dificultad=&tiempo=&coste=",
                URLs.fetchRecipesFromSimpleQueryURL("", "", "", "", "", "", "", 3, c, true));
    }

    @Test
    public void contestAndDetailUrls() {
        // The contest value is escaped as well: pan & vino becomes pan%20%26%20vino, so the
        // ampersand can't start a new parameter.
        assertEquals(S + "/buscar?q=&format=json&page=2&propuesta=12", URLs.fetchRecipesFromConcurso("12", 2, c));
        assertEquals(S + "/buscar?q=&format=json&page=1&propuesta=pan%20%26%20vino", URLs.fetchRecipesFromConcurso("pan & vino", 1, c));
        assertEquals(S + "/receta/42?format=json", URLs.fetchRecipeDetailsURL(42, c));
    }

    @Test
    public void picturesKeepAPathAndFallBackOnNullOrEmpty() {
        // A non-empty path comes back unchanged for both picture sizes. Null and the empty string
        // both fall back to the category's no-photo picture, under thumb or desc.
        assertEquals("http://x/f.jpg", URLs.fetchThumbImageURL("http://x/f.jpg", 3, c));
        assertEquals("http://x/g.jpg", URLs.fetchDescriptionImageURL("http://x/g.jpg", 3, c));
        assertEquals(S + "/imagenes/categoria/3/thumb/no_foto_primero.jpg", URLs.fetchThumbImageURL(null, 3, c));
        assertEquals(S + "/imagenes/categoria/6/desc/no_foto-postres.jpg", URLs.fetchDescriptionImageURL(null, 6, c));
        assertEquals(S + "/imagenes/categoria/3/thumb/no_foto_primero.jpg", URLs.fetchThumbImageURL("", 3, c));
        assertEquals(S + "/imagenes/categoria/3/desc/no_foto_primero.jpg", URLs.fetchDescriptionImageURL("", 3, c));
    }

    @Test
    public void subcategoriesMapToTheirParentForNoPhotoPictures() {
        // Each subcategory id maps to a parent code, for example 21 to 2 and 28 to 6, while 5, 7
        // and 99 come back unchanged.
        assertEquals(2, URLs.obtainCategoryCodebySubcategories(21, c));
        assertEquals(3, URLs.obtainCategoryCodebySubcategories(33, c));
        assertEquals(4, URLs.obtainCategoryCodebySubcategories(17, c));
        assertEquals(5, URLs.obtainCategoryCodebySubcategories(5, c));
        assertEquals(6, URLs.obtainCategoryCodebySubcategories(28, c));
        assertEquals(7, URLs.obtainCategoryCodebySubcategories(7, c));
        assertEquals(99, URLs.obtainCategoryCodebySubcategories(99, c));
        // The no-photo URLs go through that mapping first, so 19 lands in category 4 and 9 lands
        // in category 2; code 1 has no no-photo name and gives null.
        assertEquals(S + "/imagenes/categoria/4/thumb/no_foto_segundo.jpg", URLs.fetchNoRecipeThumbURL(19, c));
        assertEquals(S + "/imagenes/categoria/2/desc/no_foto_entrantes.jpg", URLs.fetchNoRecipeImageURL(9, c));
        assertEquals("no_foto_bebidas", URLs.obtainNoFotoByCategoryCode(7));
        assertNull(URLs.obtainNoFotoByCategoryCode(1));
    }

    @Test
    public void categoriesAndSearchParamsTakeTheirNamesFromResources() {
        // Subcategory lists are indexed from 0, so get(7) is the eighth entry, and
        // GUARNICIONES_Y_SALSAS has no list at all, null rather than empty.
        assertEquals("Primeros", Categories.PRIMEROS(c).NAME);
        assertEquals("Setas y hongos", Categories.PRIMEROS(c).getSubcategories().get(7).NAME);
        // FAVORITES uses the id -2, one of the two values that ImageDetailActivity replaces with a
        // recipe's own category.
        assertEquals(-2, Categories.FAVORITES(c).ID);
        assertEquals("Favoritos", Categories.FAVORITES(c).NAME);
        assertEquals("Resultados", Categories.SEARCH_RESULTS(c).NAME);
        assertNull(Categories.GUARNICIONES_Y_SALSAS(c).getSubcategories());
        // TYPE holds ten entries and its last one has id 9 at index 9; in COST, index 0 is the
        // entry named Cualquiera.
        assertEquals(10, SearchParams.TYPE(c).params.size());
        assertEquals("Fruta", SearchParams.TYPE(c).params.get(9).NAME);
        assertEquals(9, SearchParams.TYPE(c).params.get(9).ID);
        assertEquals("Cualquiera", SearchParams.COST(c).params.get(0).NAME);
        assertEquals("Muy difícil", SearchParams.DIFFICULTY(c).params.get(5).NAME);
        assertEquals("Más de una hora", SearchParams.TIME(c).params.get(4).NAME);
    }
}
