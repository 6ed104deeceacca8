/*
 * Shared helpers for the Robolectric tests. startServer keeps a single RecipeServer on port 8480
 * across every test class by parking it in the JVM-wide system properties. withServerDown stops
 * and restarts that server around a body through reflection. resetSingletons clears the managers'
 * INSTANCE fields so each test builds them anew, and waitFor pumps the main looper until a
 * condition holds. Test setups call startServer and then resetSingletons.
 */
package com.jalnotra.mobile.recetas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import recipeserver.RecipeServer;

/** Starts the recipe server stand-in once, resets the app's singletons, and waits on the UI thread. */
public final class TestSupport {
    /** Each Robolectric sandbox loads this class anew, so the system properties hold the one server. */
    public static void startServer() throws Exception {
        // System.class is shared by every sandbox's class loader, so locking on it keeps two
        // sandboxes from both starting a server on the same port.
        synchronized (System.class) {
            if (System.getProperties().get("recetas.server") == null) {
                RecipeServer server = new RecipeServer(pagingData(), Paths.get("stubs/server/img"));
                // The expected URLs in URLsTest use this same port.
                server.start(8480);
                System.getProperties().put("recetas.server", server);
            }
        }
    }

    /** Runs the body while the server doesn't answer, then starts it again. */
    public static void withServerDown(Runnable body) throws Exception {
        startServer();
        // The server is reached by reflection because it may come from another sandbox's class
        // loader, where a cast to this sandbox's RecipeServer could fail.
        Object server = System.getProperties().get("recetas.server");
        server.getClass().getMethod("stop").invoke(server);
        try {
            body.run();
        } finally {
            // Restarted in finally, so a failing body still leaves the server up for later tests.
            server.getClass().getMethod("start", int.class).invoke(server, 8480);
        }
    }

    /**
     * The stand-in's data with 22 more desserts (jams, category 29, without photo), so that the
     * desserts list runs to a second page.
     */
    private static Path pagingData() throws Exception {
        // The file must hold a JSON array. trim drops trailing whitespace so that the last
        // character is the closing bracket, which the write below cuts off before appending.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/recetas.json")), StandardCharsets.UTF_8).trim();
        StringBuilder more = new StringBuilder();
        for (int i = 1; i <= 22; i++) {
            // Gives ids 301 to 322, and each entry begins with a comma so it joins after the last
            // existing element.
            more.append(",{\"id\":").append(300 + i).append(",\"name\":\"Mermelada ").append(i)
                    .append("\",\"comensales\":4,\"tiempo\":{\"id\":2,\"name\":\"Media hora\"},")
                    .append("\"categorias\":[{\"id\":29,\"name\":\"Mermeladas\"}],\"videos\":[],")
                    .append("\"ingredientes\":\"* Fruta * Azúcar\",\"instrucciones\":\"* Cuece * Envasa\"}");
        }
        Path file = Paths.get("target/test-recetas.json");
        // For example, ...,{last}] becomes ...,{last},{301},...,{322}]; the source array must hold
        // at least one recipe for the leading comma to be valid.
        Files.write(file, (data.substring(0, data.length() - 1) + more + "]").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The singletons outlive a test under Robolectric; each test starts from new ones. */
    public static void resetSingletons() throws Exception {
        // A class missing from the build is skipped rather than failing the test, and each listed
        // class that is present must declare a static field named INSTANCE.
        String[] classes = {"RecipeManager", "RecipeSearchManager", "ShoppingListManager", "FavoriteListManager",
                "ImageManager", "CategorySearchManager"};
        // RecipeSearchManager joins the build with the screens that open its results.
        for (String name : classes) {
            Class<?> c;
            try {
                c = Class.forName("com.jalnotra.mobile.recetas.model.managers." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Field f = c.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            // Nulling the field makes the next getInstance build a new manager bound to the
            // current test's application.
            f.set(null, null);
        }
    }

    /** Runs the UI thread's tasks until the condition holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The timeout is ten seconds of wall time, not looper time. Each round runs the main
        // looper's queued tasks, checks the condition and sleeps 20 ms so the AsyncTask worker
        // threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reaching the deadline fails the test instead of returning silently.
        fail("condition not met in time");
    }
}
