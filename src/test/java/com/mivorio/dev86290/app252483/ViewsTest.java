package com.mivorio.dev86290.app252483;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reusable views and helpers of issue 10, driven as their callers drive them. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity activity;
    private long downTime;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void imageViewTouchZoomsPansFlingsSnapsAndClicks() throws Exception {
        ImageViewTouch view = new ImageViewTouch(activity, null);
        layout(view, 480, 800);
        // 360x600 fits at 4/3, so the maximum zoom (4 times the pixel size) is 3 and a step is 1.
        view.setImageBitmap(new ImageBitmap(Bitmap.createBitmap(360, 600, Bitmap.Config.ARGB_8888), 0), true);
        assertEquals(3F, view.getMaxZoom(), 0.01F);
        float[] steps = {2F, 3F, 1F};
        for (float step : steps) {
            tap(view, 240, 400);
            tap(view, 240, 400);
            idle(400);
            assertEquals(step, view.getScale(), 0.01F);
        }
        pinch(view, 500, 100);
        assertEquals(0.9F, view.getScale(), 0.01F);
        idle(200);
        assertEquals("released below 1, it snaps back", 1F, view.getScale(), 0.01F);
        pinch(view, 150, 600);
        assertEquals(3F, view.getScale(), 0.01F);
        float x = transX(view);
        drag(view, 240, 400, 60, 20);
        assertEquals(x + 60, transX(view), 1F);
        idle(500);
        float afterDrag = transX(view);
        drag(view, 240, 400, 150, 1);
        idle(500);
        assertTrue("a fling keeps panning after release", transX(view) > afterDrag + 150);
        int[] clicks = new int[2];
        view.setOnClickListener(v -> clicks[0]++);
        view.setOnLongClickListener(v -> ++clicks[1] > 0);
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
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        layout(view, 400, 400);
        drag(view, 200, 200, 100, 10);
        assertEquals("at zoom 1 the fitted image stays put", 0F, transX(view), 0.01F);
        pinch(view, 150, 600);
        assertEquals(3F, view.currentZoom, 0.01F);
        drag(view, 200, 200, 1000, 10);
        assertEquals(0F, transX(view), 0.01F);
        drag(view, 200, 200, -2000, 10);
        // 400 wide fitted, 1200 zoomed: the image may move 800 left at most.
        assertEquals(-800F, transX(view), 0.01F);
        pinch(view, 600, 100);
        assertEquals(1F, view.currentZoom, 0.01F);
        int[] clicks = new int[1];
        view.setOnClickListener(v -> clicks[0]++);
        tap(view, 50, 50);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void slidingPanelSlidesOverItsDurationAndIsGoneAfterHiding() throws Exception {
        SlidingPanel plain = new SlidingPanel(activity, null);
        plain.setPanelVisible(true, true);
        assertEquals(300, plain.getAnimation().getDuration());
        SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.animationDuration, "1000").build());
        RelativeLayout root = new RelativeLayout(activity);
        panel.addView(new View(activity), new LinearLayout.LayoutParams(480, 100));
        root.addView(panel);
        activity.setContentView(root);
        panel.setVisibility(View.GONE);
        idle(10);
        panel.setPanelVisible(true, true);
        idle(10);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1000, panel.getAnimation().getDuration());
        idle(1100);
        panel.setPanelVisible(false, true);
        idle(900);
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle(200);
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
        assertTrue(banner.showInStub(activity));
        View shown = root.getChildAt(0);
        assertEquals(50, shown.getMinimumHeight());
        assertNotNull(banner.inflate(activity.getLayoutInflater()));
        assertTrue(banner.showWithAnimation(activity, root, SlideDirection.DOWN));
        View slid = root.getChildAt(1);
        idle(19900);
        assertNull(slid.getAnimation());
        assertEquals(View.VISIBLE, slid.getVisibility());
        idle(700);
        assertEquals(View.GONE, slid.getVisibility());
        // The chooser as written picks no fallback network, so the container's view stays untouched.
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
        assertNull(loader.load("http://127.0.0.1:18089/error404", callback));
        assertNull(loader.load(url, callback));
        for (long end = System.currentTimeMillis() + 10000; loaded.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the missing image calls nothing back", 1, loaded.size());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        assertTrue(((BitmapDrawable) loaded.get(0)).getBitmap().getWidth() > 0);
        assertSame(((BitmapDrawable) loaded.get(0)).getBitmap(),
                ((BitmapDrawable) loader.load(url, callback)).getBitmap());
    }

    @Test
    public void smallHelpersDoTheirJobs() throws Exception {
        // IconLoader: an activity icon loads on the loader thread, then comes from the LRU cache.
        LruIconCache cache = new LruIconCache(activity);
        IconLoader icons = new IconLoader(cache, activity);
        List<Drawable> got = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            IconRequest request = new IconRequest(icons, (byte) 0);
            request.resourceId = 1;
            request.target = got::add;
            icons.pendingRequests.add(request);
            Thread thread = new Thread(icons.loadRunnable);
            thread.start();
            thread.join();
            idle(10);
        }
        assertEquals(2, got.size());
        assertTrue(cache.hasIcon(1));
        assertTrue(got.get(1) instanceof BitmapDrawable);
        // CharRingBuffer: the ICY header window keeps the tail and spots the blank line.
        CharRingBuffer window = new CharRingBuffer(30);
        String header = "ICY 200 OK\r\nicy-name: Stub Radio\r\nicy-metaint: 8192\r\n\r\n";
        boolean end = false;
        for (char c : header.toCharArray()) {
            assertFalse(end);
            window.addLast(c);
            end = window.startsWithSequence("\r\n\r\n");
        }
        assertTrue(end);
        assertEquals(header.substring(header.length() - 32), window.toString());
        // HashUtils folds arrays element by element; EasingUtils runs from 0 to the full change.
        assertEquals(HashUtils.combineHash(HashUtils.combineHash(7, "a"), 2), HashUtils.combineHash(7, new Object[] {"a", 2}));
        assertEquals(0F, EasingUtils.easeOutCubic(0F, 50F, 10F), 0.001F);
        assertEquals(50F, EasingUtils.easeOutCubic(10F, 50F, 10F), 0.001F);
        // StorageHelper: a page's relative file, read whole or up to a limit.
        File page = File.createTempFile("page", ".html");
        File img = new File(page.getParentFile(), "img" + page.getName());
        try (FileOutputStream out = new FileOutputStream(img)) {
            out.write(new byte[20000]);
        }
        String path = StorageHelper.resolvePath(img.getName(), page.getPath());
        assertEquals(img.getPath(), path);
        assertTrue(StorageHelper.fileExists("file://" + path));
        assertEquals(20000, StorageHelper.readFileStream(path, 0).available());
        assertEquals(8192, StorageHelper.readFileStream(path, 100).available());
        // AudioFocusHelper: the granted focus reports a duckable loss to its listener.
        List<String> focus = new ArrayList<>();
        AudioFocusHelper helper = new AudioFocusHelper(activity, new AudioFocusListener() {
            public void onFocusGained() { focus.add("gained"); }
            public void onFocusLost(boolean canDuck) { focus.add("lost " + canDuck); }
        });
        assertTrue(helper.requestFocus(AudioManager.AUDIOFOCUS_GAIN));
        shadowOf((AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE)).getLastAudioFocusRequest()
                .listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(Arrays.asList("lost true"), focus);
        // RepeatingTask, as the episode screen's progress ticker runs it: every 500 ms until removed.
        int[] ticks = new int[1];
        RepeatingTask task = new RepeatingTask(() -> ticks[0]++);
        task.handler.postDelayed(task.repeater, task.delayMillis);
        idle(1600);
        task.handler.removeCallbacks(task.repeater);
        idle(1000);
        assertEquals(3, ticks[0]);
    }

    @Test
    public void resolverRankerPutsTheMostChosenTargetFirst() {
        List<ResolveEntry> targets = new ArrayList<>();
        for (String pkg : new String[] {"a.mail", "b.chat", "c.notes"}) {
            ResolveEntry entry = new ResolveEntry();
            entry.resolveInfo = new ResolveInfo();
            entry.resolveInfo.activityInfo = new ActivityInfo();
            entry.resolveInfo.activityInfo.packageName = pkg;
            targets.add(entry);
        }
        List<HistoryRecord> history = new ArrayList<>();
        for (String pkg : new String[] {"b.chat", "b.chat", "c.notes", "a.mail"}) {
            HistoryRecord record = new HistoryRecord();
            record.activity = new ComponentName(pkg, pkg + ".Share");
            record.weight = 1F;
            history.add(record);
        }
        new ResolverRanker(new ChooserModel(), (byte) 0).sort(targets, history);
        assertEquals("b.chat", targets.get(0).resolveInfo.activityInfo.packageName);
        assertEquals("a.mail", targets.get(1).resolveInfo.activityInfo.packageName);
        assertEquals(0.9025F + 0.857375F, targets.get(0).weight, 0.0001F);
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static float transX(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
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
            send(view, MotionEvent.ACTION_MOVE, x + dx * i / moves, y);
        }
        send(view, MotionEvent.ACTION_UP, x + dx, y);
    }

    private void send(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        view.dispatchTouchEvent(event);
    }

    /** Two fingers around (240, 400) move from one span apart to another. */
    private void pinch(View view, float from, float to) {
        send(view, MotionEvent.ACTION_DOWN, 240 - from / 2, 400);
        sendTwo(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, from);
        for (int i = 1; i <= 10; i++) {
            idle(10);
            sendTwo(view, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10);
        }
        sendTwo(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, to);
        send(view, MotionEvent.ACTION_UP, 240 - to / 2, 400);
    }

    private void sendTwo(View view, int action, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 240 + (i == 0 ? -span : span) / 2;
            coords[i].y = 400;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
