/*
 * Walks the recipe video flow with a local test server and the billing helper's test ownership
 * switch. A recipe's detail screen is opened and waited on until its picture shows. The video
 * button then leads to the purchase screen when "video_recetas" is not owned, or straight to the
 * player when it is. Each next screen is built from the intent the previous one started, so the
 * recipe travels in the "RECIPE" extra; the player is then checked for the video it cues and for
 * how it reports start-up failures.
 */
package com.jalnotra.mobile.recetas.activities;

import static com.jalnotra.mobile.recetas.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.TestSupport;
import com.jalnotra.mobile.recetas.billing.IabHelper;
import com.jalnotra.mobile.recetas.model.Recipe;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.purchase.VideoPurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {

    @Before
    public void setUp() throws Exception {
        // Starts the local server the detail screen loads from, resets shared singletons and
        // clears any ownership a previous test marked, so each test starts unpaid.
        TestSupport.startServer();
        TestSupport.resetSingletons();
        IabHelper.clearOwnedByTest();
    }

    /** Opens a recipe's detail from the Primeros list and waits for its picture, by which time the store has answered. */
    private static RecipeDetailActivity detail(int id) {
        RecipeListElement re = new RecipeListElement();
        re.id = id;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity.class);
        i.putExtra("RECIPE_LIST_ELEMENT", re);
        i.putExtra("RECIPE_CATEGORY", 3);
        final RecipeDetailActivity a = Robolectric.buildActivity(RecipeDetailActivity.class, i).setup().get();
        waitFor(() -> a.findViewById(R.id.IV_recipe_description_pic).getVisibility() == View.VISIBLE);
        // Draining the looper after the wait runs callbacks posted along with the loaded data
        // before the caller checks views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps the video button and gives the screen it asked for. */
    private static Intent tapVideo(RecipeDetailActivity a) {
        View button = a.findViewById(R.id.IB_play_video_or_pay_premium_version);
        // Fails at once if the recipe shows no video button.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Gives the intent of the activity the click started, or null if none was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void onlyARecipeWithAVideoKeyShowsTheVideoButton() {
        // Recipe 105 has no video key and hides the button, while 104 has one and shows it.
        assertEquals(View.GONE, detail(105).findViewById(R.id.IB_play_video_or_pay_premium_version).getVisibility());
        assertEquals(View.VISIBLE, detail(104).findViewById(R.id.IB_play_video_or_pay_premium_version).getVisibility());
    }

    @Test
    public void unpaidTheButtonOpensThePurchaseScreenWhichStaysAfterBuyAndCloses() {
        RecipeDetailActivity a = detail(104);
        Intent purchase = tapVideo(a);
        assertEquals(VideoPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // The purchase screen gets the whole recipe object in the "RECIPE" extra, here with id
        // 104.
        assertEquals(104, ((Recipe) purchase.getSerializableExtra("RECIPE")).id);

        VideoPurchaseActivity p = Robolectric.buildActivity(VideoPurchaseActivity.class, purchase).setup().get();
        assertEquals("Recetas en vídeo", ((TextView) p.findViewById(R.id.purchase_title)).getText().toString());
        Button buy = (Button) p.findViewById(R.id.purchase_buy);
        assertEquals("Comprar 0,99 €", buy.getText().toString());
        // With nothing owned, buying starts no activity and leaves the screen open; only the close
        // button finishes it.
        buy.performClick();
        assertNull(shadowOf(p).getNextStartedActivity());
        assertFalse(p.isFinishing());
        p.findViewById(R.id.purchase_close).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void aPurchaseCompletedOpensTheVideoAndClosesThePurchaseScreen() {
        Intent purchase = tapVideo(detail(104));
        VideoPurchaseActivity p = Robolectric.buildActivity(VideoPurchaseActivity.class, purchase).setup().get();
        // Marking the product owned before the click lets the purchase complete, so the screen
        // starts the player with the same recipe and finishes itself.
        IabHelper.markOwnedByTest("video_recetas");
        p.findViewById(R.id.purchase_buy).performClick();
        Intent video = shadowOf(p).getNextStartedActivity();
        assertEquals(VideoRecipes.class.getName(), video.getComponent().getClassName());
        assertEquals(104, ((Recipe) video.getSerializableExtra("RECIPE")).id);
        assertTrue(p.isFinishing());
    }

    @Test
    public void ownedTheButtonOpensThePlayerWhichCuesTheFirstVideo() {
        // Owning the product beforehand makes the detail button skip the purchase screen.
        IabHelper.markOwnedByTest("video_recetas");
        Intent video = tapVideo(detail(104));
        assertEquals(VideoRecipes.class.getName(), video.getComponent().getClassName());
        VideoRecipes v = Robolectric.buildActivity(VideoRecipes.class, video).setup().get();
        YouTubePlayerView view = (YouTubePlayerView) v.findViewById(R.id.youtube_view);
        // The player cues the recipe's first video id and is given fullscreen control flags of 4.
        assertEquals("abc123XYZ09", view.getPlayer().getCuedVideoId());
        assertEquals(4, view.getPlayer().getFullscreenControlFlags());
    }

    @Test
    public void aFailedPlayerShowsTheRecoveryDialogOrTheErrorText() {
        IabHelper.markOwnedByTest("video_recetas");
        VideoRecipes v = Robolectric.buildActivity(VideoRecipes.class, tapVideo(detail(104))).setup().get();
        YouTubePlayerView view = (YouTubePlayerView) v.findViewById(R.id.youtube_view);
        // A missing service shows a dialog, while an invalid developer key falls back to a toast
        // with the error text.
        v.onInitializationFailure(view, YouTubeInitializationResult.SERVICE_MISSING);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        v.onInitializationFailure(view, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        assertEquals("No se ha podido iniciar el reproductor de vídeo", ShadowToast.getTextOfLatestToast());
    }
}
