/*
 * Downloads a URL into the cache directory under the MD5 hex of the URL, writing first to a temp
 * file beside it and renaming on success, so a failed download leaves the previous copy intact.
 */
package br.com.cyrorel.lib.util;

import br.com.cyrorel.lib.ISulApplication;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Downloads URLs into the app's cache folder, keeping the last good copy of each
 * URL for when the download fails.
 */
public class CachedLoader {

    private static CachedLoader instance;

    public static synchronized CachedLoader getInstance() {
        if (instance == null)
            instance = new CachedLoader();
        return instance;
    }

    private File getCacheFile(String url) {
        return new File(ISulApplication.getAppContext().getCacheDir(), MD5Util.hash(url));
    }

    /**
     * @return a fresh copy of url, or the last copy when the download fails
     * @throws IOException when the download fails and there is no copy
     */
    public File getFile(String url) throws IOException {
        File file = getCacheFile(url);
        // The temp file sits in the same directory so renameTo stays on one filesystem; the outer
        // finally deletes it whether or not the rename happened.
        File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setUseCaches(false);
            con.setRequestProperty("Cache-Control", "no-cache");
            con.setConnectTimeout(JsonHelper.TIMEOUT);
            con.setReadTimeout(JsonHelper.TIMEOUT);
            try {
                // Any status outside 2xx counts as failure, e.g. 304 gives 304 / 100 = 3, and
                // falls back to the cached copy.
                if (con.getResponseCode() / 100 != 2)
                    throw new IOException("HTTP " + con.getResponseCode() + " from " + url);
                FileUtils.copyInputStreamToFile(con.getInputStream(), tmp);
            } finally {
                con.disconnect();
            }
            if (!tmp.renameTo(file))
                throw new IOException("Unable to store " + file);
        } catch (IOException e) {
            // A failure is swallowed only when an older copy exists; the caller then gets that
            // copy with no sign that it is stale.
            if (!file.exists())
                throw e;
        } finally {
            tmp.delete();
        }
        return file;
    }

    public void killFile(String url) {
        getCacheFile(url).delete();
    }
}
