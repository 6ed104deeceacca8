/*
 * Checks the landing screen: its category buttons, the publish popup that shows only once, the
 * side menu driven by the home icon and back, and analytics that obey the stored usage switch.
 * setUp starts the local test server and resets singletons before each test, so a popup already
 * shown or a switch stored by another test can't change the result. start builds a fresh
 * LandingActivity and idles the main looper. Tests that need the popup's timed display also
 * advance the looper clock by 250 ms, because a plain idle runs only work that is already due.
 */
package com.jalnotra.mobile.recetas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.TestSupport;
import com.jalnotra.mobile.recetas.model.Category;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetSingletons();
    }

    private LandingActivity start() {
        // setup runs through resume. The idle then runs posted tasks that are due now but not
        // delayed ones, which is why the popup test also calls idleFor.
        ActivityController<LandingActivity> c = Robolectric.buildActivity(LandingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @Test
    public void eachLandingCategoryButtonOpensItsListAndFinishesTheLanding() {
        int[] buttons = {R.id.BT_landing_toEntrantes, R.id.BT_landing_toPrimeros, R.id.BT_landing_toSegundos,
                R.id.BT_landing_toBebidas, R.id.BT_landing_toSalsas, R.id.BT_landing_toPostres};
        String[] names = {"Entrantes", "Primeros", "Segundos", "Cócteles y bebidas", "Salsas", "Postres"};
        // Each button needs its own landing, because each click finishes the activity it was made
        // on.
        for (int i = 0; i < buttons.length; i++) {
            LandingActivity a = start();
            a.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(RecipeListActivity.class.getName(), next.getComponent().getClassName());
            // The category travels as a Serializable extra, and its NAME must equal the label at
            // the same index in names.
            assertEquals(names[i], ((Category) next.getSerializableExtra("RECIPE_CATEGORY")).NAME);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void thePublishPopupShowsOnceAndItsButtonsWork() {
        // A landing left before the popup's delay doesn't show it, and doesn't use it up.
        Robolectric.buildActivity(LandingActivity.class).setup().pause().stop().destroy();
        // Idling 250 ms after the first landing is destroyed lets any delayed popup task from it
        // run out. The next landing must still show the popup, so a landing left early neither
        // shows it nor marks it as seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        LandingActivity a = start();
        // 250 ms is enough for the popup's delay to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.googleplay_button).performClick();
        // Only the store-link prefix is checked, so the package after id= isn't pinned here.
        assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
        popup.getContentView().findViewById(R.id.close_popup).performClick();
        assertFalse(popup.isShowing());

        // A second landing must not show a new popup. The latest popup window is still the same
        // object as before, which the == check compares by identity.
        LandingActivity again = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(shadowOf(again.getApplication()).getLatestPopupWindow() == popup);
        // This button on the landing screen opens an external web page.
        again.findViewById(R.id.botoncookpad).performClick();
        assertEquals("http://company.example/es", shadowOf(again).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theHomeIconTogglesTheSideMenuAndBackClosesItThenFinishes() {
        LandingActivity a = start();
        // The home item is wrapped so it can be passed to the Sherlock onOptionsItemSelected.
        MenuItem home = new MenuItemWrapper(new RoboMenuItem(android.R.id.home));
        a.onOptionsItemSelected(home);
        assertTrue(a.getSlidingMenu().isMenuShowing());
        // With the menu open, back only closes it and the activity stays.
        a.onBackPressed();
        assertFalse(a.getSlidingMenu().isMenuShowing());
        assertFalse(a.isFinishing());
        // Two taps toggle the menu open and then shut, so the final back finds it closed and
        // finishes the activity.
        a.onOptionsItemSelected(home);
        a.onOptionsItemSelected(home);
        assertFalse(a.getSlidingMenu().isMenuShowing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSideMenuButtonOpensItsScreenOnceTheMenuHasClosed() {
        LandingActivity a = start();
        // Each side-menu button closes the menu before starting its screen, as the first click
        // shows.
        a.getSlidingMenu().showMenu();
        a.findViewById(R.id.BT_nav_to_shoppinglist).performClick();
        assertFalse(a.getSlidingMenu().isMenuShowing());
        assertEquals(ShoppingListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.BT_nav_to_favs).performClick();
        Intent favs = shadowOf(a).getNextStartedActivity();
        // The favourites button sends a Category whose ID is -2.
        assertEquals(-2, ((Category) favs.getSerializableExtra("RECIPE_CATEGORY")).ID);
        a.findViewById(R.id.BT_nav_to_segundos).performClick();
        assertEquals(4, ((Category) shadowOf(a).getNextStartedActivity().getSerializableExtra("RECIPE_CATEGORY")).ID);
        a.findViewById(R.id.BT_nav_to_info).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.BT_nav_to_advanced_search).performClick();
        assertEquals(AdvancedSearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void analyticsFollowTheStoredSwitch() {
        // Earlier hits are cleared so the only ones examined are this landing's start hit and the
        // button's event.
        EasyTracker.getInstance().clearHits();
        LandingActivity a = start();
        a.findViewById(R.id.BT_landing_toEntrantes).performClick();
        assertTrue(EasyTracker.getInstance().getHits().contains("start LandingActivity"));
        assertTrue(EasyTracker.getInstance().getHits().contains("event Menú principal/Botón/Entrantes"));

        // commit writes synchronously, so the next landing reads false when it is created.
        a.getSharedPreferences("SHARED_PREFS_TRACING_ANALYTICS", 0).edit().putBoolean("switch_status", false).commit();
        EasyTracker.getInstance().clearHits();
        LandingActivity off = start();
        off.findViewById(R.id.BT_landing_toEntrantes).performClick();
        // With the switch off, neither the screen start nor the button click records any hit.
        assertEquals(0, EasyTracker.getInstance().getHits().size());
    }
}
