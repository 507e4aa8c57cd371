/*
 * Caches remote images as files under the app cache's images folder. Each file is named by the
 * url's hash and keeps the url's extension. A file is written under a .part name and renamed only
 * after a complete download, so the existence check never returns a half-written image.
 */
package com.galbevio.icity.util;

import com.galbevio.icity.BootstrapApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public final class FileUtils {

    private static final String IMAGE_DIR = "images";
    /**
     * Applied to both the connect and the read timeout, so a stalled server ends the call after at
     * most 15 s without data.
     */
    private static final int TIMEOUT_IN_MILLIS = 15 * 1000;

    private FileUtils() {
    }

    /**
     * Downloads the image at the url into the app's cache directory, once per url; blocks, so call
     * it off the main thread.
     *
     * @return the path of the local file, or null when the download fails
     */
    public static String saveImageFile(String url) {
        if (url == null) {
            return null;
        }
        File dir = new File(BootstrapApplication.getInstance().getCacheDir(), IMAGE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The name is the hex hashCode of the whole url, so the same url always maps to the same
        // file.
        String name = Integer.toHexString(url.hashCode());
        int dot = url.lastIndexOf('.');
        if (dot > url.lastIndexOf('/')) {
            name += url.substring(dot);
        }
        File file = new File(dir, name);
        // An existing file under the final name can only come from a finished rename, so it is
        // returned without network access.
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        File partFile = new File(dir, name + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_IN_MILLIS);
            connection.setReadTimeout(TIMEOUT_IN_MILLIS);
            // Any status other than 200, including redirects that are not followed, returns null
            // and leaves no .part file behind.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Timber.e("image download failed " + connection.getResponseCode() + " " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partFile);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The output is closed before the rename so that all written bytes are flushed
                // first.
                out.close();
                in.close();
            }
            if (!partFile.renameTo(file)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Timber.e("image download failed " + url + " " + e.getMessage());
            // Removes a partial download so that the next attempt starts clean.
            partFile.delete();
            return null;
        } finally {
            // Runs on every return path, including the non-200 return and the rename failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
