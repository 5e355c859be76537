/*
 * Opens one activity under Robolectric, named by the activity system property with Podcast4520 as
 * the default. It lays the activity out at 480×800, prints a text outline of its visible views and
 * renders the screen into a PNG under target/. describe walks the view tree depth first, and
 * idName turns view ids into resource entry names where such names exist.
 */
package com.mivorio.dev86290.app252483;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches the launcher activity (or the activity named by -Dactivity) under
 * Robolectric with the host helper and the stub hosts, prints what the screen shows and writes a PNG
 * of it to target/. Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.start();
        String name = System.getProperty("activity", "Podcast4520");
        // The named class must be in this test's package and extend Activity, or the lookup or the
        // cast throws.
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        Host.pump();
        // Waits half a second of real time, then pumps again so that results posted in that time
        // are run.
        Thread.sleep(500);
        Host.pump();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Host.pump();
        // A second measure and layout after the pump sizes views whose content changed during it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("=== " + name + " === title: " + activity.getTitle());
        describe(root, "");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen written to " + png.getAbsolutePath());
    }

    private static void describe(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? idName(view) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + id + ": " + ((TextView) view).getText());
        } else if (view.isClickable() && !(view instanceof ViewGroup) || view instanceof ImageView && view.getId() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + id
                    + (view.getContentDescription() != null ? ": " + view.getContentDescription() : "")
                    + (view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " [shows an image]" : ""));
        } else if (view instanceof AbsListView) {
            System.out.println(indent + view.getClass().getSimpleName() + id + " with "
                    + ((AbsListView) view).getCount() + " items");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited whichever branch printed, two spaces deeper at each level.
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View view) {
        try {
            // An id with no resource entry throws a RuntimeException, and the name is then left
            // out.
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
