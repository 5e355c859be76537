/*
 * Drives the audio cache service only through start intents and checks the results in recorded
 * broadcasts, in files on disk and in the service's own getters. Each request is built by send(),
 * which names the action and always carries a source URI, an autoplay flag and the cache file
 * name; Host.pump() follows before any result is read. sent(), last() and statuses() filter the
 * broadcasts recorded by the application shadow, so each assertion reads either the newest
 * matching intent or the ordered status list for one URI. The tests cover a download followed by a
 * cache hit, cancellation, failing requests, deletion, and saving and reloading the cache file
 * across service instances.
 */
package com.mivorio.dev86290.app252483;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The audio cache jobs, started through AudioCacheService's intents as the podcast screens send them
 * and read back from the broadcasts, the cache folder and the service's statuses.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Common prefix of every action, extra and broadcast name used below; AC adds the cache
     * broadcast segment, so AC + "ERROR" is P + "AudioCache.broadcast.ERROR".
     */
    private static final String P = "com.mivorio.dev86290.app252483.";
    private static final String AC = P + "AudioCache.broadcast.";
    /**
     * Loopback HTTP endpoint that all download URIs point at; the episode URI's path matches the
     * stub file whose length the first test compares.
     */
    private static final String HOST = "http://127.0.0.1:18089/";
    private static final String EPISODE = HOST + "podcast/episode1.mp3";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static void send(String action, String uri, boolean autoplay) {
        // setPackage limits the intent to this app's package; a null uri, as LOAD_CACHE and
        // SAVE_CACHE send, is still put as an extra.
        Host.app().startService(new Intent(P + "AudioCache.action." + action).setPackage(Host.app().getPackageName())
                .putExtra(P + "extra.FROM_URI", uri).putExtra(P + "extra.AUTOPLAY", autoplay)
                .putExtra(P + "extra.FILENAME", "Podcast4520_cache.dat"));
    }

    private static List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<Intent>();
        // A copy, as the downloader's worker thread may add to the list meanwhile.
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents().toArray(new Intent[0])) {
            if (action.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    private static Intent last(String action) {
        List<Intent> found = sent(action);
        // Fails with the action's name when nothing matching was broadcast, instead of an index
        // error from get(-1).
        assertFalse("no " + action, found.isEmpty());
        return found.get(found.size() - 1);
    }

    private static List<String> statuses(String uri) {
        List<String> found = new ArrayList<String>();
        // Collects, in broadcast order, the STATUS of each status change whose FILE extra equals
        // the URI, so statuses of other URIs in the same test don't mix in.
        for (Intent intent : sent(AC + "STATUS_CHANGE")) {
            if (uri.equals(intent.getStringExtra(P + "extra.FILE"))) found.add(intent.getStringExtra(P + "extra.STATUS"));
        }
        return found;
    }

    /**
     * Returns the destination path from the newest DOWNLOADED broadcast, so the pump must have
     * finished the download; if none was sent, last() fails the test.
     */
    private static File download(String uri, boolean autoplay) throws Exception {
        send("DOWNLOAD", uri, autoplay);
        Host.pump();
        return new File(last(AC + "DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
    }

    @Test
    public void downloadsIntoCacheFolderThenAnswersAlreadyInCache() throws Exception {
        File file = download(EPISODE, true);
        // The status history for the URI must be exactly these three, in this order.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(EPISODE));
        assertEquals(file.getPath(), last(AC + "DOWNLOADING").getStringExtra(P + "extra.TO_PATH"));
        assertTrue(last(AC + "DOWNLOADED").getBooleanExtra(P + "extra.AUTOPLAY", false));
        // The expected size is the length of the matching file under stubs/server/files; the final
        // PROGRESS broadcast must report it as both the progress and the total.
        long size = new File("stubs/server/files/podcast/episode1.mp3").length();
        assertEquals(size, file.length());
        // The file must sit in the app-specific cache folder under external storage, whose path is
        // built from the package name.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev86290.app252483/cache"),
                file.getParentFile());
        Intent progress = last(P + "FileDownloader.broadcast.PROGRESS");
        assertEquals(size, progress.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(size, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));

        // A second request for the same URI with autoplay off is answered by ALREADY_IN_CACHE with
        // the same path and the new flag, and DOWNLOADED stays at one.
        send("DOWNLOAD", EPISODE, false);
        Host.pump();
        Intent again = last(AC + "ALREADY_IN_CACHE");
        assertEquals(file.getPath(), again.getStringExtra(P + "extra.TO_PATH"));
        assertFalse(again.getBooleanExtra(P + "extra.AUTOPLAY", true));
        assertEquals(1, sent(AC + "DOWNLOADED").size());
    }

    @Test
    public void cancelStopsRunningDownloadAndRemovesPartialFile() throws Exception {
        String slow = HOST + "slow.mp3";
        send("DOWNLOAD", slow, false);
        // Host.step() is used instead of pump so the download can be seen mid-transfer; the loop
        // polls up to 200 times with 20 ms sleeps, about 4 seconds, until both a DOWNLOADING and a
        // PROGRESS broadcast exist.
        Host.step();
        for (int i = 0; i < 200 && (sent(AC + "DOWNLOADING").isEmpty() || sent(P + "FileDownloader.broadcast.PROGRESS").isEmpty()); i++) {
            Thread.sleep(20);
            Host.step();
        }
        File part = new File(last(AC + "DOWNLOADING").getStringExtra(P + "extra.TO_PATH"));
        assertTrue(part.exists());
        Intent progress = sent(P + "FileDownloader.broadcast.PROGRESS").get(0);
        // The slow resource reports a total of 256 KiB (262144 bytes); a first progress value
        // below that shows the transfer was still running when cancelled.
        assertEquals(256 * 1024, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));
        assertTrue(progress.getLongExtra(P + "extra.PROGRESS_BYTES", -1) < 256 * 1024);
        // The screens cancel through the bound service, which sends FileDownloader.action.CANCEL.
        AudioCacheService service = Host.service(AudioCacheService.class);
        service.cancelDownload(slow);
        Host.pump();
        // Cancelling ends the status list in CANCELLED, leaves the service's item for the key as
        // CANCELLED, removes the partial file and sends neither DOWNLOADED nor a downloader ERROR.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "CANCELLED"), statuses(slow));
        assertEquals(CacheSource.CANCELLED, service.getItemByKey(slow));
        assertFalse(part.exists());
        assertTrue(sent(AC + "DOWNLOADED").isEmpty() && sent(P + "FileDownloader.broadcast.ERROR").isEmpty());
    }

    @Test
    public void httpErrorAndRefusedTypeEndInError() throws Exception {
        // Each pair is a URI and a fragment its error message must contain: an HTTP 404 status,
        // and a text/html content type that is refused.
        String[][] cases = {{HOST + "error404", "404"}, {HOST + "page.html", "text/html"}};
        for (String[] c : cases) {
            send("DOWNLOAD", c[0], false);
            Host.pump();
            Intent error = last(AC + "ERROR");
            assertEquals(c[0], error.getStringExtra(P + "extra.FILE"));
            assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE"), error.getStringExtra(P + "extra.ERROR_MESSAGE").contains(c[1]));
            assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "ERROR"), statuses(c[0]));
            // No file may be left at the path the service would have used for the URI.
            assertFalse(new File(Host.service(AudioCacheService.class).getFilePath(c[0])).exists());
        }
        assertTrue(sent(AC + "DOWNLOADED").isEmpty());
    }

    @Test
    public void deleteRemovesFileOrReportsFailure() throws Exception {
        File file = download(EPISODE, false);
        // DELETE sets the URI's last status back to READY and reports the removed path in DELETED.
        send("DELETE", EPISODE, false);
        Host.pump();
        assertEquals("READY", statuses(EPISODE).get(statuses(EPISODE).size() - 1));
        assertEquals(file.getPath(), last(AC + "DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(file.exists());
        assertFalse(Host.service(AudioCacheService.class).isCached(EPISODE));

        // A path that cannot be deleted (a folder with a file in it) gives an error message instead.
        download(EPISODE, false);
        // Both steps must succeed for the setup to hold; the DELETE then fails, and DELETED stays
        // at the single broadcast from before.
        assertTrue(file.delete() && new File(file, "x").mkdirs());
        send("DELETE", EPISODE, false);
        Host.pump();
        assertTrue(last(AC + "ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains(file.getPath()));
        assertEquals(1, sent(AC + "DELETED").size());
    }

    @Test
    public void statusesAndPositionsSurviveNewServiceThroughCacheFile() throws Exception {
        // LOAD_CACHE before any save still answers LOADED with the file name carried by send().
        send("LOAD_CACHE", null, false);
        Host.pump();
        assertEquals("Podcast4520_cache.dat", last(AC + "LOADED").getStringExtra(P + "extra.FILENAME"));
        File file = download(EPISODE, false);
        AudioCacheService first = Host.service(AudioCacheService.class);
        // Stores a position of 4321 against the episode, so the reload is checked for more than
        // the download state.
        first.setIntValue(EPISODE, 4321);
        send("SAVE_CACHE", null, false);
        Host.pump();
        assertEquals("Podcast4520_cache.dat", last(AC + "SAVED").getStringExtra(P + "extra.FILENAME"));
        // SAVED must match a real file in the app's private files folder under the name send()
        // passes.
        assertTrue(new File(Host.app().getFilesDir(), "Podcast4520_cache.dat").exists());

        // The service goes away, as when Android stops it, and a new one loads the file.
        first.stopSelf();
        Host.pump();
        send("LOAD_CACHE", null, false);
        Host.pump();
        AudioCacheService second = Host.service(AudioCacheService.class);
        // assertNotSame proves the stopped service was replaced, so the status DOWNLOADED, the
        // position 4321, the cached flag and the path below all come from the saved file.
        assertNotSame(first, second);
        assertEquals(CacheSource.DOWNLOADED, second.getItemByKey(EPISODE));
        assertEquals(4321, second.getIntValue(EPISODE));
        assertTrue(second.isCached(EPISODE));
        assertEquals(file.getPath(), second.getFilePath(EPISODE));
    }
}
