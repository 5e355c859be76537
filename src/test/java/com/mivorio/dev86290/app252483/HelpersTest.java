/*
 * Exercises the app's small helpers under Robolectric: a cursor-backed fragment pager, the icon
 * loader with its LRU cache, a character ring buffer that finds the blank line closing an ICY
 * header, hash combining, cubic easing, path and file-stream helpers, audio focus callbacks, a
 * self-reposting handler task and the share-target ranker. Each test relies on Host.start having
 * run in setUp. Time only moves when idle advances the main looper's virtual clock, so posted and
 * delayed work runs exactly at those calls. Work on other threads is joined before idling, so
 * anything it posts back is there to run.
 */
package com.mivorio.dev86290.app252483;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The small helpers, each doing the job its callers rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * A plain resumed Activity, recreated for each test, used as the Context for the icon cache,
     * the loader and the audio focus helper.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void cursorPagerAdapterPagesTheCursorRowsByTheirIds() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "title"});
        // Ids 41 to 43 differ from positions 0 to 2, so the asserts can tell row ids apart from
        // page positions.
        for (int id = 41; id <= 43; id++) rows.addRow(new Object[] {id, "page " + id});
        ViewPager pager = new ViewPager(host);
        // Pager fragments are added into their container by its view id, so the pager needs one.
        pager.setId(View.generateViewId());
        // Attaching the pager lets it measure and lay out, which is when it creates its first
        // pages.
        host.setContentView(pager);
        CursorPagerAdapter adapter = new CursorPagerAdapter(host, host.getSupportFragmentManager(), rows) {
            @Override
            public Fragment createFragment(Context context, Cursor cursor) {
                // The fragment's content is irrelevant; only the adapter's position and id
                // bookkeeping is checked.
                return new Fragment();
            }
        };
        pager.setAdapter(adapter);
        idle(10);
        assertEquals(3, adapter.getCount());
        // Position 2 reads the third row, so the id comes from its _id column, 43, not from the
        // position.
        assertEquals(43L, adapter.getItemId(2));
        // The first page and its neighbour are live, each mapped to its row id.
        assertEquals("[41, 42]", new TreeSet<Object>(adapter.itemIds.values()).toString());
        // A ViewPager keeps one page on each side by default, so at position 2 pages 1 and 2 stay
        // live and page 0 (id 41) leaves itemIds.
        pager.setCurrentItem(2, false);
        idle(10);
        assertEquals("[42, 43]", new TreeSet<Object>(adapter.itemIds.values()).toString());
    }

    @Test
    public void smallHelpersDoTheirJobs() throws Exception {
        // IconLoader: an activity icon loads on its thread, then comes from the LRU cache.
        LruIconCache cache = new LruIconCache(activity);
        IconLoader icons = new IconLoader(cache, activity);
        List<Drawable> got = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            IconRequest request = new IconRequest(icons);
            request.resourceId = 1;
            request.target = got::add;
            // The request is queued by hand and the loader's runnable is run once on a fresh
            // thread; join makes sure loading has finished before idle delivers to the target.
            icons.pendingRequests.add(request);
            Thread thread = new Thread(icons.loadRunnable);
            thread.start();
            thread.join();
            idle(10);
        }
        assertEquals(2, got.size());
        assertTrue(cache.hasIcon(1));
        // The second pass must also hand back a bitmap drawable.
        assertTrue(got.get(1) instanceof BitmapDrawable);
        // CharRingBuffer: the ICY header window keeps the tail and spots the blank line.
        CharRingBuffer window = new CharRingBuffer(30);
        String header = "ICY 200 OK\r\nicy-name: Stub Radio\r\nicy-metaint: 8192\r\n\r\n";
        boolean end = false;
        for (char c : header.toCharArray()) {
            // End must stay false until the last character; the single CRLF after each header line
            // must not match the four-character sequence.
            assertFalse(end);
            window.addLast(c);
            end = window.startsWithSequence("\r\n\r\n");
        }
        assertTrue(end);
        assertEquals(header.substring(header.length() - 32), window.toString());
        // Combining an array equals folding combineHash over its elements in order: seed 7 with
        // "a", then that result with 2.
        assertEquals(HashUtils.combineHash(HashUtils.combineHash(7, "a"), 2), HashUtils.combineHash(7, new Object[] {"a", 2}));
        // A first argument of 0 gives 0; a first argument equal to the last argument, 10, gives
        // the full 50.
        assertEquals(0F, EasingUtils.easeOutCubic(0F, 50F, 10F), 0.001F);
        assertEquals(50F, EasingUtils.easeOutCubic(10F, 50F, 10F), 0.001F);
        File img = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            out.write(new byte[20000]);
        }
        // A bare file name resolves against the directory of the page path, so it lands on the
        // temp file's own path.
        String path = StorageHelper.resolvePath(img.getName(), img.getParent() + "/page.html");
        assertEquals(img.getPath(), path);
        assertTrue(StorageHelper.fileExists("file://" + path));
        assertEquals(20000, StorageHelper.readFileStream(path, 0).available());
        assertEquals(8192, StorageHelper.readFileStream(path, 100).available());
        // The returned streams are never closed here, yet no open descriptor of this process may
        // point at the file, so readFileStream must not keep it open.
        for (File fd : new File("/proc/self/fd").listFiles()) assertNotEquals(img.getCanonicalPath(), fd.getCanonicalPath());
        List<String> focus = new ArrayList<>();
        AudioFocusHelper helper = new AudioFocusHelper(activity, new AudioFocusListener() {
            public void onFocusGained() { focus.add("gained"); }
            public void onFocusLost(boolean canDuck) { focus.add("lost " + canDuck); }
        });
        // Robolectric's AudioManager grants the request. The listener it recorded is then fired
        // directly with a duckable transient loss, which the helper must report as
        // onFocusLost(true) and nothing else.
        assertTrue(helper.requestFocus(AudioManager.AUDIOFOCUS_GAIN));
        shadowOf((AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE)).getLastAudioFocusRequest()
                .listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals("[lost true]", focus.toString());
        // RepeatingTask, run as the episode screen's ticker: every 500 ms until removed.
        int[] ticks = new int[1];
        RepeatingTask task = new RepeatingTask(() -> ticks[0]++);
        // The first run is posted by hand. If each run reposts itself after 500 ms, 1600 ms of
        // virtual time gives runs at 500, 1000 and 1500, three in all. After removal, another 1000
        // ms adds none.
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
        // b.chat has two records. c.notes and a.mail have one each, with a.mail's last in the
        // list.
        for (String pkg : new String[] {"b.chat", "b.chat", "c.notes", "a.mail"}) {
            history.add(new HistoryRecord());
            history.get(history.size() - 1).activity = new ComponentName(pkg, "Share");
            history.get(history.size() - 1).weight = 1F;
        }
        new ResolverRanker(new ChooserModel()).sort(targets, history);
        // a.mail beats c.notes with the same count and weight, so only its later place in the
        // history can decide the order.
        assertEquals("b.chat", targets.get(0).resolveInfo.activityInfo.packageName);
        assertEquals("a.mail", targets.get(1).resolveInfo.activityInfo.packageName);
        // The expected weight is 0.95 squared plus 0.95 cubed, one term for each of b.chat's two
        // records.
        assertEquals(0.9025F + 0.857375F, targets.get(0).weight, 0.0001F);
    }

    private static void idle(long ms) {
        // Advances the main looper's virtual clock by ms and runs every task that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
