package com.mivorio.dev86290.app252483;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Detail screen of one feed photo. The intent carries the item's columns (RSSActivityBase.COLUMNS)
 * and the flags PHOTO_TEXT (show title and description), PHOTO_WALLPAPER (a button that sets the
 * photo as wallpaper) and PHOTO_DOWNLOAD (a button that saves it to the app's pictures folder).
 */
public class RSSPhotoContentActivity extends SherlockActivity implements ImageLoader.ImageListener {

  private ImageView photoView = null;
  private Bitmap photo = null;
  /** One loader, with its request queue, for every detail screen opened. */
  private static ImageLoader imageLoader = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rss_photo_content);
    Intent intent = getIntent();
    setTitle(intent.getStringExtra("title"));
    photoView = (ImageView) findViewById(R.id.photo);
    ((TextView) findViewById(R.id.photo_title)).setText(intent.getStringExtra("title"));
    ((TextView) findViewById(R.id.photo_description)).setText(intent.getStringExtra("description"));
    findViewById(R.id.photo_text).setVisibility(intent.getBooleanExtra("PHOTO_TEXT", false) ? View.VISIBLE : View.GONE);
    findViewById(R.id.photo_wallpaper).setVisibility(intent.getBooleanExtra("PHOTO_WALLPAPER", false) ? View.VISIBLE : View.GONE);
    findViewById(R.id.photo_download).setVisibility(intent.getBooleanExtra("PHOTO_DOWNLOAD", false) ? View.VISIBLE : View.GONE);
    if (imageLoader == null) imageLoader = new ImageLoader(Volley.newRequestQueue(this), BitmapLruCache.getInstance());
    imageLoader.get(intent.getStringExtra("photo"), this);
  }

  /**
   * Shows the photo and enables the buttons once it has arrived.
   */
  @Override
  public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
    photo = response.getBitmap();
    photoView.setImageBitmap(photo);
    findViewById(R.id.photo_wallpaper).setEnabled(photo != null);
    findViewById(R.id.photo_download).setEnabled(photo != null);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Toast.makeText(this, R.string.photo_not_loaded, Toast.LENGTH_LONG).show();
  }

  /**
   * Click handler of the photo_wallpaper button (set in the layout).
   */
  public void setAsWallpaper(View button) {
    try {
      WallpaperManager.getInstance(this).setBitmap(photo);
      Toast.makeText(this, R.string.photo_wallpaper_set, Toast.LENGTH_SHORT).show();
    } catch (IOException e) {
      Toast.makeText(this, R.string.photo_wallpaper_not_set, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Click handler of the photo_download button: saves the photo as a PNG under the photo's file
   * name in the app's external pictures folder.
   */
  public void downloadPhoto(View button) {
    String name = Uri.parse(getIntent().getStringExtra("photo")).getLastPathSegment();
    File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
    try {
      FileOutputStream out = new FileOutputStream(file);
      photo.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.close();
      Toast.makeText(this, getString(R.string.photo_saved, file.getPath()), Toast.LENGTH_LONG).show();
    } catch (IOException e) {
      Toast.makeText(this, R.string.photo_not_saved, Toast.LENGTH_LONG).show();
    }
  }
}
