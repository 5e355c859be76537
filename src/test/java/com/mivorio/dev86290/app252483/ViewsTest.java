/*
 * Exercises ImageViewTouch, TouchImageView, SlidingPanel, the banner classes and AsyncImageLoader
 * inside a bare activity. Gestures are built as MotionEvents. send keeps one down time per
 * gesture, and tap, drag and pinch build their sequences on top of it. The main looper is idled
 * between events so that double taps, long presses, flings and animations see time passing. Scale
 * and pan are read back from the image matrix.
 */
package com.mivorio.dev86290.app252483;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reusable views, driven by touches, layouts and time as their callers drive them. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity activity;
    /**
     * Down time of the gesture under way; each ACTION_DOWN sets it and the events that follow
     * reuse it.
     */
    private long downTime;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void imageViewTouchZoomsPansFlingsSnapsAndClicks() throws Exception {
        ImageViewTouch view = new ImageViewTouch(activity, null);
        // Set before the first layout, as a screen's onCreate does: 360x600 fits at 4/3, the maximum zoom is 3 and a step is 1.
        view.setImageBitmap(new ImageBitmap(Bitmap.createBitmap(360, 600, Bitmap.Config.ARGB_8888), 0), true);
        layout(view, 480, 800);
        assertEquals(3F, view.getMaxZoom(), 0.01F);
        // Each double tap lands on its step; the second round, from the maximum, goes back to 1.
        for (float step : new float[] {2F, 3F, 1F, 2F, 3F, 1F}) {
            tap(view, 240, 400);
            tap(view, 240, 400);
            idle(400);
            assertEquals(step, view.getScale(), 0F);
        }
        // Starting from scale 1 after the last double tap, narrowing the fingers from 500 to 100
        // apart leaves the scale at 0.9 on release.
        pinch(view, 500, 100);
        assertEquals(0.9F, view.getScale(), 0.01F);
        idle(200);
        assertEquals("released below 1, it snaps back", 1F, view.getScale(), 0.01F);
        // Spreading the fingers from 150 to 600 apart reaches the maximum zoom of 3.
        pinch(view, 150, 600);
        assertEquals(3F, view.getScale(), 0.01F);
        float x = transX(view);
        // At scale 3, a slow 60 px drag in 20 steps moves the image by the same 60 px.
        drag(view, 240, 400, 60, 20);
        assertEquals(x + 60, transX(view), 1F);
        idle(500);
        float afterDrag = transX(view);
        // The same drag with 150 px in a single 10 ms move is fast enough to fling.
        drag(view, 240, 400, 150, 1);
        idle(500);
        assertTrue("a fling keeps panning after release", transX(view) > afterDrag + 150);
        int[] clicks = new int[2];
        view.setOnClickListener(v -> clicks[0]++);
        // Returning true marks the long press as consumed.
        view.setOnLongClickListener(v -> ++clicks[1] > 0);
        // Waiting 400 ms after one tap lets it count as a single click; the later 1000 ms hold
        // counts as one long click and no extra click.
        tap(view, 100, 100);
        idle(400);
        send(view, MotionEvent.ACTION_DOWN, 100, 100);
        idle(1000);
        send(view, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);
    }

    @Test
    public void touchImageViewZoomsBetweenLimitsAndDragsWithinBounds() throws Exception {
        TouchImageView view = new TouchImageView(activity, null);
        // A 200×100 bitmap fitted to the 400×400 view is drawn 400×200.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        layout(view, 400, 400);
        drag(view, 200, 200, 100, 10);
        assertEquals("at zoom 1 the fitted image stays put", 0F, transX(view), 0.01F);
        pinch(view, 150, 600);
        assertEquals(3F, view.currentZoom, 0.01F);
        // Dragging right past the edge stops at 0, where the zoomed image's left edge meets the
        // view's left edge.
        drag(view, 200, 200, 1000, 10);
        assertEquals(0F, transX(view), 0.01F);
        drag(view, 200, 200, -2000, 10);
        // 400 wide fitted, 1200 zoomed: at most 800 left.
        assertEquals(-800F, transX(view), 0.01F);
        // Pinching far inward stops at the minimum zoom of 1.
        pinch(view, 1000, 100);
        assertEquals(1F, view.currentZoom, 0.01F);
        int[] clicks = new int[1];
        view.setOnClickListener(v -> clicks[0]++);
        tap(view, 50, 50);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void slidingPanelSlidesOverItsDurationAndIsGoneAfterHiding() throws Exception {
        SlidingPanel plain = new SlidingPanel(activity, null);
        // With no attributes, the slide lasts 300 ms.
        plain.setPanelVisible(true, true);
        assertEquals(300, plain.getAnimation().getDuration());
        SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.animationDuration, "1000").build());
        RelativeLayout root = new RelativeLayout(activity);
        panel.addView(new View(activity), new LinearLayout.LayoutParams(480, 100));
        root.addView(panel);
        activity.setContentView(root);
        // The panel starts gone, so showing it has a slide to run.
        panel.setVisibility(View.GONE);
        idle(10);
        panel.setPanelVisible(true, true);
        assertEquals(1000, panel.getAnimation().getDuration());
        idle(1100);
        panel.setPanelVisible(false, true);
        // The hide animates over the same duration; only its end removes the panel.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1000, panel.getAnimation().getDuration());
        idle(1100);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void bannerShowsInStubAndSlidesOutAfterTwentySeconds() throws Exception {
        LinearLayout root = new LinearLayout(activity);
        ViewStub stub = new ViewStub(activity);
        stub.setId(R.id.ad_stub);
        root.addView(stub);
        activity.setContentView(root);
        LeadBoltNetwork banner = new LeadBoltNetwork();
        // showInStub puts the banner in the stub's place at index 0, at least 50 px high.
        assertTrue(banner.showInStub(activity));
        View shown = root.getChildAt(0);
        assertEquals(50, shown.getMinimumHeight());
        assertNotNull(banner.inflate(activity.getLayoutInflater()));
        // The animated banner is added after it, at index 1.
        assertTrue(banner.showWithAnimation(activity, root, SlideDirection.DOWN));
        View slid = root.getChildAt(1);
        // At 19.9 s the banner is shown and not animating; by 20.6 s it has slid out and is gone.
        idle(19900);
        assertNull(slid.getAnimation());
        assertEquals(View.VISIBLE, slid.getVisibility());
        idle(700);
        assertEquals(View.GONE, slid.getVisibility());
        // The chooser as written picks no fallback network: the slot stays untouched.
        FrameLayout container = new FrameLayout(activity);
        View slot = new View(activity);
        slot.setId(android.R.layout.simple_list_item_1);
        slot.setVisibility(View.INVISIBLE);
        container.addView(slot);
        AdNetworkChooser chooser = new AdNetworkChooser();
        chooser.resetFallback();
        chooser.chooseFallbackNetwork(container);
        assertEquals(View.INVISIBLE, slot.getVisibility());
    }

    @Test
    public void asyncImageLoaderFetchesInBackgroundThenServesFromCache() throws Exception {
        AsyncImageLoader loader = AsyncImageLoader.create();
        String url = "http://127.0.0.1:18089/photos/photo1.png";
        List<Drawable> loaded = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        ImageCallback callback = d -> { loaded.add(d); threads.add(Thread.currentThread()); };
        // An image that does not exist and one not yet cached both return null at once.
        assertNull(loader.load("http://127.0.0.1:18089/error404", callback));
        assertNull(loader.load(url, callback));
        // Polls for up to 500 × 20 ms = 10 s, idling the main looper each round so the posted
        // callback can run.
        for (int i = 0; i < 500 && loaded.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the missing image calls nothing back", 1, loaded.size());
        // The callback runs on the main thread.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        assertTrue(((BitmapDrawable) loaded.get(0)).getBitmap().getWidth() > 0);
        // Loading the cached URL again returns the same bitmap straight away.
        assertSame(((BitmapDrawable) loaded.get(0)).getBitmap(),
                ((BitmapDrawable) loader.load(url, callback)).getBitmap());
    }

    private static void layout(View view, int width, int height) {
        // EXACTLY specs force the view to the given size.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static float transX(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // MTRANS_X indexes the horizontal translation in the matrix's nine values.
        return values[Matrix.MTRANS_X];
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(View view, float x, float y) {
        send(view, MotionEvent.ACTION_DOWN, x, y);
        idle(50);
        send(view, MotionEvent.ACTION_UP, x, y);
        idle(50);
    }

    /** Drags one finger by dx in the given number of 10 ms moves. */
    private void drag(View view, float x, float y, float dx, int moves) {
        send(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= moves; i++) {
            idle(10);
            // Each move adds dx / moves; for example, 60 over 20 moves is 3 px per 10 ms.
            send(view, MotionEvent.ACTION_MOVE, x + dx * i / moves, y);
        }
        send(view, MotionEvent.ACTION_UP, x + dx, y);
    }

    private void send(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event of a gesture shares this down time.
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
    }

    /** Two fingers around (240, 400) move from one span apart to another. */
    private void pinch(View view, float from, float to) {
        // The first finger lands where sendTwo puts pointer 0, at 240 − from / 2; for example,
        // from 150 puts it at 165 and the second finger at 315.
        send(view, MotionEvent.ACTION_DOWN, 240 - from / 2, 400);
        // Pointer index 1 is packed into the action's index bits for the second finger's down and
        // up.
        sendTwo(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, from);
        for (int i = 1; i <= 10; i++) {
            idle(10);
            sendTwo(view, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10);
        }
        sendTwo(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, to);
        send(view, MotionEvent.ACTION_UP, 240 - to / 2, 400);
    }

    private void sendTwo(View view, int action, float span) {
        PointerProperties[] props = {new PointerProperties(), new PointerProperties()};
        PointerCoords[] coords = {new PointerCoords(), new PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            coords[i].x = 240 + (i == 0 ? -span : span) / 2;
            coords[i].y = 400;
            coords[i].pressure = 1;
        }
        // Two pointers with no meta state or buttons and precision 1 on both axes, sent as from a
        // touchscreen.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
