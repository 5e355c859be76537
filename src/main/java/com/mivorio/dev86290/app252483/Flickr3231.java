/*
 * Shows a photo RSS feed as a four-column grid, opening an item on tap and its options on long
 * press. The overridden hooks give the base activity the feed URL, item layout, adapter, detail
 * screen and intent extras. applyAdapter attaches an adapter only once the grid has been laid out;
 * until then it just keeps it. onCreate wires the grid and its layout listener before the base
 * setup runs. A single static Volley ImageLoader with the shared bitmap cache serves every
 * adapter.
 */
package com.mivorio.dev86290.app252483;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr3231 extends RSSActivityBase implements AdapterView.OnItemClickListener,
                                                                AdapterView.OnItemLongClickListener {
                                        
  /**
   * Passed to setNumColumns in onCreate.
   */
  private final int columnCount = 4;
  private final boolean showTitle = true;
  private final boolean showThumbnails = true;
  private final boolean showDescription = true;
  
  private GridView gridView = null;
  /**
   * While false, applyAdapter only stores the adapter instead of attaching it; onCreate resets it.
   */
  boolean layoutDone = false;
  private boolean firstLoad = true;
  /**
   * Never assigned after its declaration, so hasCustomContent always returns false.
   */
  private boolean contentReady = false;
  FeedAdapter adapter = null;
  /**
   * Never changed after its declaration, so getItemLayout always picks photo_feed_entry.
   */
  private boolean textLayout = false;
  private int savedPosition = 0;
  private int savedOffset = 0;
  int firstVisible = 0;
  int lastVisible = 0;

  @Override
  final protected FeedViewType getViewType() {
    return FeedViewType.SHOW_RSS_CONTENT;
  }

  @Override
  final protected FeedAdapter createAdapter(Cursor c) {
    // create the image loader wrapper if we haven't yet.
    if (imageLoader == null){
      // The loader is static, so one request queue and the shared BitmapLruCache serve every
      // instance of this activity; the queue is built with the first instance as its context.
      RequestQueue requestQueue = Volley.newRequestQueue(this);
      imageLoader = new ImageLoader(requestQueue, BitmapLruCache.getInstance());
    }
    
    PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, c, getItemLayout());
    
    // A static call, so the loader is set for the PhotoFeedAdapter class as a whole, not just this
    // adapter.
    PhotoFeedAdapter.setImageLoader(imageLoader);
    
    return adapter;
  }
  private static ImageLoader imageLoader = null;
  
  @Override
  final protected void addExtras(Intent detailsIntent) {
    // A null intent is ignored; otherwise the three PHOTO_ flags are all set true for the detail
    // screen.
    if (detailsIntent != null) {
      detailsIntent.putExtra("PHOTO_WALLPAPER", true);
      detailsIntent.putExtra("PHOTO_DOWNLOAD", true);
      detailsIntent.putExtra("PHOTO_TEXT", true);
    }
  }

  @Override
  final protected void applyAdapter(FeedAdapter adapter) {
    // Kept even when the grid is not ready, so the adapter is still available after the first
    // layout pass.
    this.adapter = adapter;
    
    if (gridView != null && layoutDone) {
      gridView.setAdapter(this.adapter);
    }
  }

  @Override
  final protected boolean isGridMode() {
    return true;
  }
  @Override
  final protected boolean hasCustomContent() {
    return contentReady;
  }
  @Override
  final protected String getFeedUrl() {
    String url = getString(R.string.Flickr3231_rss_feed_url);
    return url;
  }

  @Override
  final protected int getItemLayout() {
    return textLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
  }

  @Override
  final protected ListView getListView() {
    // Grid mode relies on the GridView, so no ListView is offered to the base class.
    return null;
  }

  @Override
  final protected String getFeedTitle() {
    String title = "RSS Photo Feed";
    
    return title;
  }

  @Override
  final protected void onBeforeLoad() {
    
  }
  
  @Override
  final protected void onAfterLoad() {
    
  }

  @Override
  final protected Class getDetailClass(){
    return RSSPhotoContentActivity.class;
  }
  
  // -----------------------------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The content view and grid are set up before super.onCreate, so the grid, its listeners and
    // its column count are in place when the base setup runs.
    setContentView(R.layout.photo_feed_grid);
    layoutDone = false;

    gridView = (GridView) findViewById(R.id.gridview);
    if (gridView != null){
      gridView.setOnItemClickListener(this);
      gridView.setOnItemLongClickListener(this);
      gridView.setNumColumns(columnCount);

      // The layout listener marks the grid as laid out.
      gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
    }
    
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.rss_list_options_menu, menu);

    // The base implementation's result decides whether the inflated menu is shown.
    return super.onCreateOptionsMenu(menu);
  }

  // -----------------------------------------------------------------
  // clicks

  @Override
  public void onItemClick(AdapterView lv, View v, int position, long id) {
    openItem(position);
  }

  @Override
  public boolean onItemLongClick(AdapterView lv, View v, int position, long id) {
    showItemOptions(position);
    // Returning true consumes the long press, so no click, and thus no openItem, follows it.
    return true;
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState){
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume(){
    super.onResume();
  }
  
  @Override 
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
  }
}
