package com.mivorio.dev86290.app252483;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * HTTP download into a file, and content type checks on a URL connection.
 */
final class DownloadHelper {
    private DownloadHelper() {
    }

    /**
     * Fetches from into toFile, reporting each chunk to callback. An HTTP error status or a content
     * type listed in unacceptableMimeTypes throws IOException with a message, before toFile is
     * written. A download that the callback stops, or that fails, leaves no file behind.
     */
    static void download(String from, File toFile, String acceptHeader, Collection unacceptableMimeTypes,
            ProgressCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP error " + code + " " + connection.getResponseMessage() + ": " + from);
            }
            String type = connection.getContentType();
            if (type != null && unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType(type))) {
                throw new IOException("Unacceptable content type " + type + ": " + from);
            }
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(toFile);
            boolean stopped = false;
            try {
                byte[] buffer = new byte[8192];
                int count;
                while (!stopped && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    callback.addBytes(count);
                    stopped = callback.isComplete(total);
                }
                out.close();
                if (stopped) {
                    toFile.delete();
                }
            } catch (IOException e) {
                out.close();
                toFile.delete();
                throw e;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * True when the connection's content type, without parameters, is one of formats.
     */
    static boolean hasKnownContentType(URLConnection connection, List formats) {
        String type = connection.getContentType();
        return type != null && formats.contains(mimeType(type));
    }

    // "text/html; charset=UTF-8" gives "text/html"
    private static String mimeType(String contentType) {
        int end = contentType.indexOf(';');
        return (end < 0 ? contentType : contentType.substring(0, end)).trim().toLowerCase(Locale.US);
    }
}
