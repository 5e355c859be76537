package com.mivorio.dev86290.app252483;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Screen that loads the RSS feed at getFeedUrl() off the main thread into a cursor (one row per
 * item, columns COLUMNS) and hands it to the subclass's adapter. A feed that does not answer shows
 * the feed_message view instead of the items.
 */
public abstract class RSSActivityBase extends SherlockActivity implements DialogInterface.OnClickListener {

  /**
   * Cursor columns; the detail intent carries each one as a string extra of the same name.
   */
  static final String[] COLUMNS = { "_id", "title", "link", "description", "photo", "thumbnail" };

  /**
   * Cell size and column count of the grid, set by GridLayoutListener.
   */
  int columnWidth = 0;
  int numColumns = 0;
  private FeedAdapter feedAdapter = null;
  private int optionsPosition = 0;
  private int themeIndex = -1;

  protected abstract FeedViewType getViewType();
  protected abstract FeedAdapter createAdapter(Cursor c);
  protected abstract void addExtras(Intent detailsIntent);
  protected abstract void applyAdapter(FeedAdapter adapter);
  protected abstract boolean isGridMode();
  protected abstract boolean hasCustomContent();
  protected abstract String getFeedUrl();
  protected abstract int getItemLayout();
  protected abstract ListView getListView();
  protected abstract String getFeedTitle();
  protected abstract void onBeforeLoad();
  protected abstract void onAfterLoad();
  protected abstract Class getDetailClass();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getFeedTitle());
    themeIndex = ActionBarHelper.indexOfActivity(this);
    ActionBarHelper.configureHomeButton(getSupportActionBar(), false);
    ActionBarHelper.setupNavigationList(getSupportActionBar(), themeIndex);
    // A subclass that already has its content does not load the feed.
    if (!hasCustomContent()) {
      loadFeed();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeIndex);
  }

  final void loadFeed() {
    onBeforeLoad();
    new FeedLoadTask().execute(getFeedUrl());
  }

  /**
   * Opens the detail screen on the item, with each column of its row as an extra.
   */
  protected void openItem(int position) {
    Cursor c = (Cursor) feedAdapter.getItem(position);
    Intent intent = new Intent(this, getDetailClass());
    for (int i = 0; i < COLUMNS.length; i++) {
      intent.putExtra(COLUMNS[i], c.getString(i));
    }
    addExtras(intent);
    startActivity(intent);
  }

  /**
   * Lists the item's options (feed_item_options: open, open the link, share the link).
   */
  protected void showItemOptions(int position) {
    optionsPosition = position;
    Cursor c = (Cursor) feedAdapter.getItem(position);
    new AlertDialog.Builder(this).setTitle(c.getString(1)).setItems(R.array.feed_item_options, this).show();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Cursor c = (Cursor) feedAdapter.getItem(optionsPosition);
    if (which == 0) {
      openItem(optionsPosition);
    } else if (which == 1) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(2))));
    } else {
      Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, c.getString(2));
      startActivity(Intent.createChooser(share, c.getString(1)));
    }
  }

  /**
   * Rebinds the cells, so they take the size GridLayoutListener has set.
   */
  void refreshGridViews() {
    if (feedAdapter != null) {
      feedAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    ActionBarHelper.inflateMenu(getSupportMenuInflater(), menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.refresh) {
      loadFeed();
      return true;
    }
    return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // ActionBarHelper shows the about dialog as id 0.
    return id == 0 ? AboutDialogs.createAboutDialog(this) : super.onCreateDialog(id);
  }

  /**
   * Reads the feed's items; the result is null when the feed does not answer or cannot be parsed.
   */
  private final class FeedLoadTask extends AsyncTask<String, Void, Cursor> {

    @Override
    protected Cursor doInBackground(String... urls) {
      MatrixCursor cursor = new MatrixCursor(COLUMNS);
      List<String> columns = Arrays.asList(COLUMNS);
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(connection.getInputStream(), null);
        String[] row = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
          String name = parser.getName();
          if (event == XmlPullParser.START_TAG && name.equals("item")) {
            row = new String[] { String.valueOf(cursor.getCount()), "", "", "", "", "" };
          } else if (row != null && event == XmlPullParser.END_TAG && name.equals("item")) {
            // Without a thumbnail the cell shows the photo itself.
            row[5] = row[5].length() > 0 ? row[5] : row[4];
            cursor.addRow(row);
            row = null;
          } else if (row != null && event == XmlPullParser.START_TAG) {
            // Namespaces are processed, so media:content and media:thumbnail arrive as local names.
            if (name.equals("content") || name.equals("enclosure")) {
              row[4] = parser.getAttributeValue(null, "url");
            } else if (name.equals("thumbnail")) {
              row[5] = parser.getAttributeValue(null, "url");
            } else if (columns.indexOf(name) > 0) {
              row[columns.indexOf(name)] = parser.nextText();
            }
          }
        }
        connection.disconnect();
      } catch (IOException | XmlPullParserException e) {
        cursor.close();
        return null;
      }
      return cursor;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
      // Invisible rather than gone, so the grid still gets the layout pass that sizes it.
      View content = isGridMode() ? findViewById(R.id.gridview) : getListView();
      content.setVisibility(cursor == null ? View.INVISIBLE : View.VISIBLE);
      findViewById(R.id.feed_message).setVisibility(cursor == null ? View.VISIBLE : View.GONE);
      if (cursor != null) {
        feedAdapter = createAdapter(cursor);
        feedAdapter.setItemSize(columnWidth, columnWidth);
        applyAdapter(feedAdapter);
      }
      onAfterLoad();
    }
  }
}
