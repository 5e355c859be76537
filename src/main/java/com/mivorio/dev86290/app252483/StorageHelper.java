/*
 * Static helpers that read a file into an in-memory stream, check external storage and file
 * existence, and build paths. Reading copies up to a chosen byte limit, and failures are rethrown
 * unchecked.
 */
package com.mivorio.dev86290.app252483;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class StorageHelper {
    static ByteArrayInputStream readFileStream(String path, int maxBytes) {
        InputStream fileStream = null;
        ByteArrayInputStream retval = null;

        try {
            // A null path yields a null result rather than an exception.
            fileStream = (path != null)? new FileInputStream(path) : null;
            if (fileStream != null) retval = new ByteArrayInputStream(readAllBytes(fileStream, maxBytes));
        } catch (Throwable e) {
            // Checked exceptions such as FileNotFoundException pass out undeclared through
            // sneakyThrow.
            throw sneakyThrow(e);
        } finally {
            try {
                if (fileStream != null) fileStream.close();
            } catch (Throwable ignored) {
                // A failed close neither replaces the bytes read nor the error thrown above.
            }
        }

        return retval;
    }

    // Reads the stream to its end, or until at least maxBytes are read when maxBytes is positive
    private static byte[] readAllBytes(InputStream inputStream, int maxBytes) {
        ByteArrayOutputStream byteBuffer = null;

        try {
            byteBuffer = new ByteArrayOutputStream();
            int byteRead = 0;
            byte[] buffer = new byte[8192];

            while ((byteRead = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, byteRead);
                // The limit is checked only after each whole chunk, so up to 8191 bytes past
                // maxBytes may be kept; maxBytes 100 with an 8192-byte first read returns all
                // 8192.
                if (maxBytes > 0 && byteBuffer.size() >= maxBytes) break;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

        return byteBuffer.toByteArray();
    }

    public static boolean isStorageMounted() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    // determines if given url is a file URL
    public static boolean isFileUrl(String url) {
        // The length check keeps substring(0, 5) in range, and the prefix test ignores case, so
        // FILE:/x also matches.
        return (url != null && url.length() > 4 && "file:".equalsIgnoreCase(url.substring(0, 5)));
    }

    // Resolves relative paths using the base path if provided
    public static String resolvePath(String path, String basePath) {
        String retval = "";

        if (path != null) {
            // File URLs are returned as given, never joined to the base.
            if (isFileUrl(path))
                retval = path;
            else {
                String dir = "";
                if (basePath != null) {
                    int nIndex = basePath.lastIndexOf(File.separator);
                    dir = (nIndex > 0) ? basePath.substring(0, basePath.lastIndexOf(File.separator) + 0) : "";
                }

                if (dir != null && dir.length() > 0) {
                    retval = dir + File.separator + path;
                }
            }
        }

        return retval;
    }

    //ensureTrailingSeparator ensures that the given path ends with a separator character
    public static String ensureTrailingSeparator(String path) {
        if (path != null) {
            int off = path.lastIndexOf(File.separatorChar);
            // For the empty string, both sides are -1, so it is returned unchanged; /data becomes
            // /data/ while /data/ is kept.
            if (off != path.length() - 1) {
                path = path + File.separator;
            }
        } else {
            // A null path becomes just the separator.
            path = File.separator;
        }

        return path;
    }

    public static boolean fileExists(String path) {
        boolean retval = false;
        if (path != null && path.length() > 0) {
            String fullpath = path.replaceFirst("file://", "/");
            retval = (new File(fullpath).exists());
        }

        return retval;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T lets the compiler accept rethrowing a checked Throwable. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e), since the
        // method always throws.
        throw (T) thrown;
    }
}
