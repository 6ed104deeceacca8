/*
 * Runs as a JUnit test under Robolectric to show the app's first screen without a device. It
 * starts RecipeServer through TestSupport and takes LandingActivity through its full setup
 * lifecycle. It then advances the main looper so that work posted during startup runs. Only after
 * that does it print the visible view tree and any popup still showing, and render the window to a
 * PNG.
 */
package com.jalnotra.mobile.recetas;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnotra.mobile.recetas.activities.LandingActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the recipe server stand-in, launches the app from its
 * manifest's launcher activity as Android would, prints what the landing screen shows, writes
 * target/landing.png and stops. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // idleFor also moves the looper's clock forward, so posts delayed by up to 300 ms run
        // before anything is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        System.out.println("== " + landing.getClass().getSimpleName() + " | action bar title: "
                + landing.getSupportActionBar().getTitle());
        View root = landing.getWindow().getDecorView();
        print(root, "");
        // Only the latest popup the application showed is printed, and only while it is still
        // showing.
        PopupWindow popup = shadowOf(landing.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("== popup");
            print(popup.getContentView(), "");
        }

        // The decor view is measured and laid out at exactly 480x800 so that draw has sizes to
        // render; this matches the bitmap created below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what lets draw fill the bitmap with real pixels.
        root.draw(new Canvas(picture));
        // The target folder must already exist, as it does under a Maven build; try-with-resources
        // closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/landing.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/landing.png");
    }

    private static void print(View v, String indent) {
        // Hidden or gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        // Text views print their text when it is not empty. Otherwise image views and clickable
        // views print with their content description, so buttons without text still appear. Any
        // other view prints nothing, but its children are still visited.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + name + ": " + ((TextView) v).getText());
        } else if (v instanceof ImageView || v.hasOnClickListeners()) {
            CharSequence d = v.getContentDescription();
            System.out.println(indent + v.getClass().getSimpleName() + " " + name + (d != null ? ": " + d : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
