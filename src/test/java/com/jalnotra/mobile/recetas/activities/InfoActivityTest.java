/*
 * Drives InfoActivity and AboutScreen under Robolectric and checks what the info screen shows and
 * which intents its buttons start. setUp calls TestSupport.resetSingletons before every test, so
 * state left by an earlier test, such as the stored usage switch or recorded analytics hits, can't
 * leak in. open builds the activity through its lifecycle and drains the main looper so posted
 * work has run before any assertion. url clicks a button and reads the data URI of the intent it
 * started. The usage-switch test then builds LandingActivity to show that a later screen honours
 * the stored choice.
 */
package com.jalnotra.mobile.recetas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.google.analytics.tracking.android.EasyTracker;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.TestSupport;
import com.jalnotra.mobile.recetas.fragments.AboutScreen;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Runs create, start and resume, then idles the main looper so work the activity posted during
     * setup, such as filling in the promoted app, is done before the caller reads views.
     */
    private static InfoActivity open() {
        InfoActivity a = Robolectric.buildActivity(InfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Works only for buttons that start an activity with a data URI. getNextStartedActivity
     * removes the intent it returns, so each call consumes one started intent and consecutive
     * calls see them in order.
     */
    private static String url(InfoActivity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getData().toString();
    }

    @Test
    public void theInfoScreenPromotesAnotherAppAndItsButtonsOpenTheirAddresses() {
        InfoActivity a = open();
        assertEquals("Información", a.getSupportActionBar().getTitle().toString());
        // The promoted app is random, so the test reads whichever title was shown and then looks
        // up that app's string array by the title's index in the others list.
        String title = ((TextView) a.findViewById(R.id.ad_app_title)).getText().toString();
        List<String> others = List.of("Recetas de Navidad", "Recetas ligeras", "Recetas mexicanas", "Recetas argentinas");
        assertTrue(title, others.contains(title));
        // The arrays must stay in the same order as the others list: index 0 of others picks
        // array02, index 1 picks array03, and so on. Item 1 of the chosen array is the description
        // and item 3 is the store package.
        String[] chosen = a.getResources().getStringArray(new int[] {R.array.array02, R.array.array03,
                R.array.array04, R.array.array05}[others.indexOf(title)]);
        assertEquals(chosen[1], ((TextView) a.findViewById(R.id.ad_app_description)).getText().toString());
        assertEquals("market://details?id=" + chosen[3], url(a, R.id.downloadbutton));
        assertEquals("http://recipes-site.example", url(a, R.id.misrecetasButton));
        assertEquals("http://recipes-site.example", url(a, R.id.botoncookpad));
        assertEquals("market://details?id=com.jalnotra.mobile.recetas", url(a, R.id.heartTextButton));
        assertEquals("market://search?q=pub:Example+Publisher", url(a, R.id.googleplaybutton));
        assertEquals("https://twitter.com/examplerecipes", url(a, R.id.twitterbutton));
        // The mail button starts a chooser, so the recipient list is read from the inner intent
        // stored under EXTRA_INTENT.
        a.findViewById(R.id.mailButton).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("team@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Without a store app the store link opens nothing, and the screen stays.
        shadowOf(a.getApplication()).checkActivities(true);
        // checkActivities(true) makes the shadow application refuse intents that no installed
        // activity resolves, so this click exercises the failure path.
        a.findViewById(R.id.downloadbutton).performClick();
        assertFalse(a.isFinishing());
    }

    @Test
    public void thePromotedAppIsNeverThisOneItself() {
        Set<String> seen = new HashSet<String>();
        InfoActivity a = open();
        // Forty draws make it very likely that more than one title turns up if randomApp really
        // picks among several apps.
        for (int i = 0; i < 40; i++) {
            a.randomApp();
            seen.add(((TextView) a.findViewById(R.id.ad_app_title)).getText().toString());
        }
        // Recetas is this app's own title, which must never appear among the promoted apps.
        assertFalse(seen.contains("Recetas"));
        assertTrue(seen.size() > 1);
    }

    @Test
    public void theUsageSwitchIsStoredAtOnceAndNewScreensFollowIt() {
        InfoActivity a = open();
        ((SherlockFragment) a.getSupportFragmentManager().findFragmentById(R.id.FR_container))
                .onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.AB_analytics)));
        // The analytics menu item opens a dialog, and the shadow hands back the most recently
        // shown one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Informe de uso", shadowOf(dialog).getTitle().toString());
        CheckBox box = (CheckBox) shadowOf(dialog).getView().findViewById(R.id.SW_info_to_change_tracingAnalytics);
        assertTrue(box.isChecked());
        // Unchecking must write the preference at once, with no confirm step, and the read on the
        // next line checks exactly that.
        box.setChecked(false);
        assertFalse(a.getSharedPreferences("SHARED_PREFS_TRACING_ANALYTICS", 0).getBoolean("switch_status", true));

        // Hits are cleared so that only those sent by the new landing screen are counted.
        EasyTracker.getInstance().clearHits();
        Robolectric.buildActivity(LandingActivity.class).setup();
        assertEquals(List.of(), EasyTracker.getInstance().getHits());

        // Checking the box again stores true, so the next landing screen records its start hit.
        box.setChecked(true);
        Robolectric.buildActivity(LandingActivity.class).setup();
        assertTrue(EasyTracker.getInstance().getHits().contains("start LandingActivity"));
    }

    @Test
    public void backReturnsToTheLandingScreen() {
        InfoActivity a = open();
        // Back starts the landing screen explicitly rather than only finishing.
        a.onBackPressed();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theAboutScreenShowsTheInfoLayoutInAFullScreenPopup() {
        AboutScreen about = Robolectric.buildActivity(AboutScreen.class).setup().get();
        // abrePopup takes the activity as its argument. The popup is then fetched from the
        // application shadow as the latest one shown.
        about.abrePopup(about);
        PopupWindow popup = shadowOf(about.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotEquals(null, popup.getContentView().findViewById(R.id.ad_app_title));
    }
}
