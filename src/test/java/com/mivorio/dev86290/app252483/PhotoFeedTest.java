/*
 * Drives the photo feed screen and its detail screen against the stub hosts that Host.start brings
 * up. The tests cover the grid filling and sizing itself, the tap that opens the detail screen
 * with its intent extras, the wallpaper and download buttons, the long-press options dialog, the
 * refresh menu item, and the message shown when the feed cannot be reached. Images arrive on
 * background threads, so every wait goes through await. It alternates short real sleeps with
 * virtual looper time and Host.pump until a condition holds. Config fixes the screen at 480 by 800
 * dp at mdpi, 480 px wide, and swaps in the DeviceWallpaper shadow.
 */
package com.mivorio.dev86290.app252483;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo feed screen as a new user meets it: the grid from the stub feed, the detail screen, options, refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = PhotoFeedTest.DeviceWallpaper.class)
public class PhotoFeedTest {
    /**
     * Base URL of the feed's photos; the expected image URLs, extras and cache keys below are all
     * built from it.
     */
    private static final String PHOTOS = "http://127.0.0.1:18089/photos/";

    /** The device's wallpaper service: keeps the bitmap it is given (Robolectric's own shadow fails on SDK 35). */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper {
        /**
         * Static, so the wallpaper test can compare it by identity with the bitmap the detail
         * screen shows.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean allowBackup, int which) {
            wallpaper = bitmap;
            // WallpaperManager.setBitmap returns the new wallpaper's id and 0 on failure, so a
            // nonzero value makes the call look successful.
            return 1;
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Runs the screen (laid out at the fixed display size) until done holds (the images arrive on Volley's threads). */
    private static void await(android.app.Activity activity, BooleanSupplier done) throws Exception {
        // Up to 200 rounds. Each round sleeps 10 ms of real time so network threads can make
        // progress, advances the main looper 50 ms, then lets Host.pump finish services and
        // background tasks. The real sleeping alone adds up to about two seconds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Host.pump();
        }
        // Checked once more after the loop, so running out of rounds fails the test instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap bitmap(ImageView view) {
        // Null while the view has no drawable or holds a drawable that is not a bitmap, so callers
        // can wait on it.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static boolean filled(GridView grid) {
        // Filled means an adapter, at least four laid-out cells, and a bitmap in each of the first
        // four thumbnails, matching the four items the feed serves.
        if (grid.getAdapter() == null || grid.getChildCount() < 4) return false;
        for (int i = 0; i < 4; i++) {
            if (bitmap((ImageView) grid.getChildAt(i).findViewById(R.id.entry_thumbnail)) == null) return false;
        }
        return true;
    }

    private static Flickr3231 openFeed() throws Exception {
        // setup drives the activity through create, start and resume, which starts the feed load
        // the wait then follows.
        Flickr3231 feed = Robolectric.buildActivity(Flickr3231.class).setup().get();
        GridView grid = (GridView) feed.findViewById(R.id.gridview);
        await(feed, () -> filled(grid));
        return feed;
    }

    @Test
    public void gridFillsFromTheFeedWithItsPhotos() throws Exception {
        Flickr3231 feed = openFeed();
        GridView grid = (GridView) feed.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, feed.findViewById(R.id.feed_message).getVisibility());
        assertEquals(4, grid.getAdapter().getCount());
        // Columns sized on the first layout pass: 480 px less spacing gives four cells of 120 px.
        assertEquals(4, grid.getNumColumns());
        // 480 px split into four columns gives 120 px per cell, and the activity records that
        // width in columnWidth.
        assertEquals(120, feed.columnWidth);
        for (int i = 0; i < 4; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(120, cell.getLayoutParams().width);
            assertEquals(120, cell.getLayoutParams().height);
            // Each cell shows its own photo, kept in the shared cache; the last item has only an enclosure.
            Bitmap shown = bitmap((ImageView) cell.findViewById(R.id.entry_thumbnail));
            // The key follows Volley's ImageLoader format: max width, max height, scale-type
            // ordinal, then the URL. W0 and H0 mean no size limit. assertSame shows the cell holds
            // that cached bitmap object, not a copy.
            assertSame(shown, BitmapLruCache.getInstance().getBitmap("#W0#H0#S" + ImageView.ScaleType.CENTER_INSIDE.ordinal() + PHOTOS + "photo" + (i + 1) + ".png"));
        }
    }

    @Test
    public void tapOpensTheDetailScreenWithThePhoto() throws Exception {
        Flickr3231 feed = openFeed();
        GridView grid = (GridView) feed.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
        // Extras are read by RSSActivityBase.COLUMNS in order. They hold the item id, title, link,
        // description, and the same photo URL under the last two columns.
        String[] values = { "0", "Red Photo", "http://127.0.0.1:18089/page.html", "A plain red placeholder photo.",
                PHOTOS + "photo1.png", PHOTOS + "photo1.png" };
        for (int i = 0; i < values.length; i++) assertEquals(values[i], intent.getStringExtra(RSSActivityBase.COLUMNS[i]));

        RSSPhotoContentActivity detail = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
        ImageView photo = (ImageView) detail.findViewById(R.id.photo);
        // The detail screen fetches its photo on its own, so it is awaited just as the grid is.
        await(detail, () -> bitmap(photo) != null);
        assertEquals("Red Photo", ((TextView) detail.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.photo_text).getVisibility());
        View wallpaper = detail.findViewById(R.id.photo_wallpaper);
        View download = detail.findViewById(R.id.photo_download);
        // isShown needs the view and all of its ancestors to be visible, so the buttons must
        // really be on screen, not only flagged visible.
        assertTrue(wallpaper.isShown() && wallpaper.isEnabled() && download.isShown() && download.isEnabled());

        wallpaper.performClick();
        assertSame(bitmap(photo), DeviceWallpaper.wallpaper);
        assertEquals("Wallpaper set.", ShadowToast.getTextOfLatestToast());
        download.performClick();
        // The file goes to the app's external pictures directory under the URL's file name. That
        // needs external storage mounted, which Host.start arranges.
        File saved = new File(detail.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo1.png");
        assertTrue(saved.length() > 0);
        assertEquals("Photo saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());

        // Without the flags the text and both buttons stay hidden.
        intent.removeExtra("PHOTO_TEXT");
        intent.removeExtra("PHOTO_WALLPAPER");
        intent.removeExtra("PHOTO_DOWNLOAD");
        // A new detail activity is built from the reduced intent, since the first one was set up
        // from the full extras.
        RSSPhotoContentActivity plain = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
        for (int id : new int[] { R.id.photo_text, R.id.photo_wallpaper, R.id.photo_download }) {
            assertEquals(View.GONE, plain.findViewById(id).getVisibility());
        }
    }

    /** Long-presses the item and picks the option. */
    private static Intent option(Flickr3231 feed, int position, int which) throws Exception {
        GridView grid = (GridView) feed.findViewById(R.id.gridview);
        // The listener is called directly with the position as id. It must return true, showing
        // the long press was handled.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Green Photo", shadowOf(dialog).getTitle().toString());
        ListAdapter items = dialog.getListView().getAdapter();
        // Three options in all. Only the middle label is checked here; the others are checked by
        // the intents they start.
        assertEquals(3, items.getCount());
        assertEquals("Open link in browser", items.getItem(1).toString());
        shadowOf(dialog).clickOnItem(which);
        // Each call consumes one started activity, so repeated calls in a test each see only their
        // own option's intent.
        return shadowOf(feed).getNextStartedActivity();
    }

    @Test
    public void longPressOffersTheItemsOptions() throws Exception {
        Flickr3231 feed = openFeed();
        // Option 0 opens the detail screen for the long-pressed item, position 1, the green photo.
        Intent open = option(feed, 1, 0);
        assertEquals(RSSPhotoContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Green Photo", open.getStringExtra("title"));
        Intent browse = option(feed, 1, 1);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://127.0.0.1:18089/page.html", browse.getDataString());
        // Option 2 wraps an ACTION_SEND carrying the item's link in a chooser, so the wrapped
        // intent is unpacked from EXTRA_INTENT.
        Intent share = option(feed, 1, 2);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://127.0.0.1:18089/page.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshItemReloadsTheFeed() throws Exception {
        Flickr3231 feed = openFeed();
        // An ActionBarSherlock MenuBuilder lets the options menu be built and searched without a
        // window showing it.
        MenuBuilder menu = new MenuBuilder(feed);
        feed.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.preferences));
        GridView grid = (GridView) feed.findViewById(R.id.gridview);
        // Kept to prove that refresh installs a new adapter rather than leaving the old one.
        ListAdapter before = grid.getAdapter();

        // Selecting refresh through the options panel feature must report the item as handled.
        assertTrue(feed.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.refresh)));
        // Done only when the grid's adapter is a different object and the new cells carry their
        // photos again.
        await(feed, () -> grid.getAdapter() != before && filled(grid));
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void unreachableFeedShowsItsMessage() throws Exception {
        // The feed host does not answer: every connection goes to a closed loopback port.
        ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            Flickr3231 feed = Robolectric.buildActivity(Flickr3231.class).setup().get();
            await(feed, () -> feed.findViewById(R.id.feed_message).getVisibility() == View.VISIBLE);
            // The grid is made invisible rather than gone and gets no adapter, while the message
            // shows the feed_not_available string.
            assertEquals(View.INVISIBLE, feed.findViewById(R.id.gridview).getVisibility());
            assertNull(((GridView) feed.findViewById(R.id.gridview)).getAdapter());
            assertEquals(feed.getString(R.string.feed_not_available),
                    ((TextView) feed.findViewById(R.id.feed_message)).getText().toString());
        } finally {
            ProxySelector.setDefault(previous);
        }
    }
}
