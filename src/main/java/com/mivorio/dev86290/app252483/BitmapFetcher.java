/*
 * Fetches an image over HTTP and decodes it into a Bitmap, closing the stream and disconnecting on
 * every path and turning I/O failures into null.
 */
package com.mivorio.dev86290.app252483;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and decodes an image.
 */
final class BitmapFetcher {
    /**
     * Returns null when the image cannot be fetched or decoded.
     */
    static Bitmap loadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                try {
                    // decodeStream also returns null when the bytes are not a readable image, so
                    // callers see one null for both failures.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A malformed URL is an IOException too, so it ends here as null.
            return null;
        }
    }
}
