/*
 * Runs simple, advanced, video and contest searches against the local test server and checks which
 * recipes end up listed. A search doesn't list results itself; it starts RecipeListActivity. So
 * results takes the intent the calling screen started, builds that activity from it, and hands it
 * to RecipeListActivityTest.loaded to wait for the rows. names turns the rows into their display
 * strings so a whole result can be compared as one list. setUp resets singletons, which matters
 * because RecipeManager keeps recipes in memory and one test plants a recipe there.
 */
package com.jalnotra.mobile.recetas.activities;

import static com.jalnotra.mobile.recetas.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.widget.SearchView;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.TestSupport;
import com.jalnotra.mobile.recetas.model.CountryElement;
import com.jalnotra.mobile.recetas.model.Recipe;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.model.Tuple;
import com.jalnotra.mobile.recetas.model.managers.RecipeManager;
import com.jalnotra.mobile.recetas.model.managers.RecipeSearchManager;
import com.jalnotra.mobile.recetas.views.RecipeListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetSingletons();
    }

    /** Opens the list the search asked for, as the caller would, and gives it. */
    private static RecipeListActivity results(ActivityWithSideMenu caller) {
        // The first idle runs whatever the search posted before the started intent is read.
        // Asserting the class catches a search that opened some other screen, and the second idle
        // runs the list's posted setup.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(RecipeListActivity.class.getName(), next.getComponent().getClassName());
        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static List<String> names(ListAdapter rows) {
        List<String> out = new ArrayList<String>();
        // A row's toString gives the recipe name in upper case, as the expected lists show.
        for (int i = 0; i < rows.getCount(); i++) out.add(rows.getItem(i).toString());
        return out;
    }

    private static LandingActivity landing() {
        LandingActivity a = Robolectric.buildActivity(LandingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void theSideMenusSearchListsTheRecipesWhoseNameHoldsIt() {
        // The simple search box lives in the landing screen's side menu. setQuery with submit set
        // to true runs the search as pressing enter would.
        LandingActivity a = landing();
        ((SearchView) a.findViewById(R.id.SV_simple_search)).setQuery("tortilla", true);
        RecipeListActivity list = results(a);
        assertEquals("Resultados", list.getSupportActionBar().getTitle().toString());
        final ListAdapter rows = RecipeListActivityTest.loaded(list);
        assertEquals(List.of("TORTILLA DE PATATAS"), names(rows));
        // Without a photo, its category comes from the recipe's detail.
        waitFor(() -> ((RecipeListElement) rows.getItem(0)).categoria_sin_foto == 15);
    }

    @Test
    public void aRecipeWhoseDetailHasNoCategoryIsListedAllTheSame() {
        LandingActivity a = landing();
        // A recipe with an empty categorias array is cached first, so the lookup of recipe details
        // during the search can hit it. The search result must still be listed.
        Recipe noCategory = new Recipe();
        noCategory.id = 105;
        noCategory.categorias = new Tuple[0];
        RecipeManager.getInstance(a).saveRecipeInMemory(noCategory);
        ((SearchView) a.findViewById(R.id.SV_simple_search)).setQuery("tortilla", true);
        assertEquals(List.of("TORTILLA DE PATATAS"), names(RecipeListActivityTest.loaded(results(a))));
    }

    @Test
    public void aSearchWithNoMatchShowsTheNoResultsView() {
        LandingActivity a = landing();
        ((SearchView) a.findViewById(R.id.SV_simple_search)).setQuery("zzz", true);
        RecipeListActivity list = results(a);
        final RecipeListView rows = RecipeListActivityTest.list(list);
        // Child 2 of the flipper is the no-results view, distinct from child 1, which is used for
        // empty favourites.
        ViewFlipper flipper = (ViewFlipper) rows.getParent().getParent();
        // Like loaded, this lays the list out on each poll. It stops only once the flipper shows
        // child 2 and the adapter holds no rows.
        waitFor(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 800);
            return flipper.getDisplayedChild() == 2 && rows.getAdapter().getCount() == 0;
        });
    }

    @Test
    public void theAdvancedSearchSendsItsFiltersAndItsCountriesShowTheirFlags() {
        AdvancedSearchActivity a = Robolectric.buildActivity(AdvancedSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner countries = (Spinner) a.findViewById(R.id.SP_Countries);
        // Seven entries: the all-countries choice at position 0, followed by six countries.
        assertEquals(7, countries.getCount());
        assertEquals("Todos los países", ((CountryElement) countries.getItemAtPosition(0)).getName());
        final CountryElement mexico = (CountryElement) countries.getItemAtPosition(3);
        assertEquals("México", mexico.getName());
        // Asking the adapter for row 3's view starts loading that country's flag, and getLoaded
        // turns true once the flag is in.
        countries.getAdapter().getView(3, null, countries);
        waitFor(() -> mexico.getLoaded());

        countries.setSelection(3);
        ((SeekBar) a.findViewById(R.id.SB_Difficulty)).setProgress(3);
        assertEquals("Media", ((TextView) a.findViewById(R.id.TV_Difficulty)).getText().toString());
        ((SeekBar) a.findViewById(R.id.SB_Cost)).setProgress(2);
        assertEquals("Medio", ((TextView) a.findViewById(R.id.TV_Cost)).getText().toString());
        ((EditText) a.findViewById(R.id.ET_Ingredients)).setText("chiles guajillo");
        // Idling lets anything posted by the changes above run before the search reads the
        // filters.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.BT_Search).performClick();
        assertEquals(List.of("TACOS AL PASTOR"), names(RecipeListActivityTest.loaded(results(a))));

        // A second form combines a text query that isn't submitted, a type and a time. Only the
        // search button sends them.
        AdvancedSearchActivity b = Robolectric.buildActivity(AdvancedSearchActivity.class).setup().get();
        ((SearchView) b.findViewById(R.id.SV_search)).setQuery("de patatas", false);
        ((Spinner) b.findViewById(R.id.SP_Type)).setSelection(8);
        ((SeekBar) b.findViewById(R.id.SB_Time)).setProgress(3);
        shadowOf(Looper.getMainLooper()).idle();
        b.findViewById(R.id.BT_Search).performClick();
        assertEquals(List.of("TORTILLA DE PATATAS"), names(RecipeListActivityTest.loaded(results(b))));

        // Back from the advanced search starts the landing screen.
        b.onBackPressed();
        assertEquals(LandingActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSearchPastOnePageListsEveryMatchOnce() {
        // Every filter at "any": all 37 recipes, the first page holding several without a photo.
        AdvancedSearchActivity a = Robolectric.buildActivity(AdvancedSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing search without touching any filter sends every filter at its default.
        a.findViewById(R.id.BT_Search).performClick();
        ListAdapter rows = RecipeListActivityTest.loaded(results(a));
        Set<Integer> ids = new HashSet<Integer>();
        for (int i = 0; i < rows.getCount(); i++) ids.add(((RecipeListElement) rows.getItem(i)).id);
        assertEquals(37, rows.getCount());
        // Counting distinct ids as well catches a page fetched twice or rows repeated across
        // pages.
        assertEquals(37, ids.size());
    }

    @Test
    public void contestAndVideoSearchesAndASearchAfterTheContest() {
        LandingActivity a = landing();
        RecipeSearchManager rsm = RecipeSearchManager.getInstance(a);
        // With every filter empty and the last argument true, the list is titled for videos and
        // holds only the four recipes below.
        rsm.advancedSearchAndOpenResults("", "", "", "", "", "", "", a, true);
        RecipeListActivity videos = results(a);
        assertEquals("Recetas con videos", videos.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("ENSALADA DE TOMATE Y VENTRESCA", "ESPAGUETIS A LA CARBONARA", "PAELLA VALENCIANA",
                "TARTA DE QUESO"), names(RecipeListActivityTest.loaded(videos)));

        // The contest search takes its id as a string. The basic search that follows shows that a
        // contest listing doesn't hold on to later searches.
        rsm.searchConcursoAndOpenResults("7", a);
        RecipeListActivity contest = results(a);
        assertEquals("Recetas concurso", contest.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("GAZPACHO DE CONCURSO", "FLAN DE LA ABUELA"), names(RecipeListActivityTest.loaded(contest)));

        rsm.basicSearchAndOpenResults("tortilla", a);
        assertEquals(List.of("TORTILLA DE PATATAS"), names(RecipeListActivityTest.loaded(results(a))));
    }
}
