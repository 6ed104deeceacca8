/*
 * Exercises the image manager's fetching and caching and the favourites manager's stored list,
 * both against a local test server with singletons reset before each test. Images load through a
 * callback that records a result code and the bitmap width, which shows where each image came from
 * and whether it failed. Favourite tasks run on the thread pool and are waited on, and resetting
 * singletons partway through checks that favourites outlive the manager instance. A last test
 * fetches one recipe's detail by id and checks the parsed fields.
 */
package com.jalnotra.mobile.recetas.model.managers;

import static com.jalnotra.mobile.recetas.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.jalnotra.mobile.recetas.TestSupport;
import com.jalnotra.mobile.recetas.model.Recipe;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.model.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndFavoriteManagersTest {
    /**
     * Full-size photo on the local server; loaded without a size it is 300 pixels wide.
     */
    private static final String PHOTO = "http://localhost:8480/fotos/paella.jpg";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetSingletons();
    }

    private int[] load(ImageManager im, String url, boolean memory, boolean disk, Integer... size) {
        // got[0] is the result code, left at 0 until the callback runs; got[1] is the bitmap
        // width, or -1 when no bitmap came back.
        final int[] got = {0, 0};
        // No image view is passed; the memory and disk flags and the optional size go through as
        // given.
        im.launchGetImageTask(url, null, memory, disk, (code, iv, image) -> {
            got[0] = code;
            got[1] = image == null ? -1 : image.getWidth();
        }, size);
        // Blocks until the callback has stored a code; the codes asserted in this file are 1, 2
        // and 3.
        waitFor(() -> got[0] != 0);
        return got;
    }

    @Test
    public void imagesComeFromTheNetworkThenMemoryOrDiskAndFailuresGiveNoBitmap() throws Exception {
        ImageManager im = ImageManager.getInstance(RuntimeEnvironment.getApplication());
        // With the memory cache on, the first load gives code 1, the second returns the full
        // 300-pixel width, and by the third the image comes back with code 3.
        assertEquals(1, load(im, PHOTO, true, false)[0]);
        assertEquals(300, load(im, PHOTO, true, false)[1]);
        assertEquals(3, load(im, PHOTO, true, false)[0]);

        String thumb = "http://localhost:8480/fotos/tacos.jpg";
        // Asking for 68 by 50 with the disk cache on yields a bitmap 75 wide instead of 300.
        assertEquals(75, load(im, thumb, false, true, 68, 50)[1]);
        // Kept on disk, it is read back while the server doesn't answer; one never kept fails.
        TestSupport.withServerDown(() -> {
            assertArrayEquals2(new int[] {1, 300}, load(im, thumb, false, false));
            assertArrayEquals2(new int[] {2, -1}, load(im, "http://localhost:8480/fotos/sangria.jpg", false, false));
        });

        // A path the server doesn't serve and a null URL both fail with code 2 and no bitmap, even
        // with both caches on.
        assertArrayEquals2(new int[] {2, -1}, load(im, "http://localhost:8480/fotos/none.jpg", true, true));
        assertArrayEquals2(new int[] {2, -1}, load(im, null, true, true));
    }

    private static void assertArrayEquals2(int[] expected, int[] actual) {
        // Compares code and width separately, so a failure shows which one differs.
        assertEquals(expected[0], actual[0]);
        assertEquals(expected[1], actual[1]);
    }

    private static RecipeListElement element(int id) {
        RecipeListElement e = new RecipeListElement();
        e.id = id;
        e.name = "receta " + id;
        return e;
    }

    private static Recipe recipe(int id) {
        Recipe r = new Recipe();
        r.id = id;
        Tuple cat = new Tuple();
        cat.id = 3;
        // The recipe carries a single category, id 3.
        r.categorias = new Tuple[] {cat};
        return r;
    }

    private static <T> T run(AsyncTask<Void, ?, T> task) throws InterruptedException, ExecutionException {
        // Runs on the thread pool and blocks on get(), so the caller receives the task's result
        // without the main looper.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task.get();
    }

    private static List<Integer> ids(FavoriteListManager fm) throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        // Collects ids in the order the task returns them.
        for (RecipeListElement e : fm.new GetAllElementsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1).get()) {
            ids.add(e.id);
        }
        return ids;
    }

    @Test
    public void favouritesKeepTheirOrderSurviveANewManagerAndCanBeRemoved() throws Exception {
        FavoriteListManager fm = FavoriteListManager.getInstance(RuntimeEnvironment.getApplication());
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertTrue(run(fm.new AddFavoriteTask(element(12), recipe(12), image)));
        assertTrue(run(fm.new AddFavoriteTask(element(5), recipe(5), image)));
        assertTrue(run(fm.new CheckFavoriteExistsTask(5)));
        assertFalse(run(fm.new CheckFavoriteExistsTask(6)));
        // Favourites come back in the order they were added, 12 before 5, not sorted by id.
        assertEquals(List.of(12, 5), ids(fm));

        // A fresh manager built after the reset still sees both favourites, so they are kept
        // outside the instance.
        TestSupport.resetSingletons();
        FavoriteListManager again = FavoriteListManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(List.of(12, 5), ids(again));
        assertTrue(run(again.new RemoveFavoriteTask(12, null)));
        // Removing the same id a second time reports false.
        assertFalse(run(again.new RemoveFavoriteTask(12, null)));
        assertEquals(List.of(5), ids(again));
    }

    @Test
    public void categorySearchCallsBackWithTheFetchedRecipe() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        final Recipe[] got = {null};
        // The callback stores the fetched recipe in got[0], and the test then waits until it is
        // set.
        CategorySearchManager.getInstance().launchGetDetailTask(104, activity, (status, recipe) -> got[0] = recipe);
        waitFor(() -> got[0] != null);
        // Recipe 104's first category is 14, its author's login matches the served one, and its
        // ingredients are present.
        assertEquals(14, got[0].categorias[0].id);
        assertEquals("chef_marta", got[0].user.login);
        assertNotNull(got[0].ingredientes);
    }
}
