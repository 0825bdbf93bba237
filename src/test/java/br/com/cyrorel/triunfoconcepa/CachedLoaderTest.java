/*
 * Checks how CachedLoader keeps the last good download: getFile keeps a copy, a later failed
 * download gives that copy back, and after killFile a failure throws IOException. Putting plain
 * text as the server's km data is what these tests use to make the download fail.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import br.com.cyrorel.lib.util.CachedLoader;

import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class CachedLoaderTest extends AppTestCase {
    private static final String MAP = "https://www.highway-operator.example//mapa.ashx?app=true";
    private final CachedLoader loader = CachedLoader.getInstance();

    @Test
    public void failedDownloadGivesLastGoodCopy() throws Exception {
        // The first getFile downloads and keeps the good copy.
        byte[] good = FileUtils.readFileToByteArray(loader.getFile(MAP));
        server.put("km", "no map today");
        assertArrayEquals(good, FileUtils.readFileToByteArray(loader.getFile(MAP)));
    }

    @Test
    public void killedCopyLetsNextFailureThrow() throws Exception {
        loader.getFile(MAP);
        // With the copy gone there is nothing to fall back on.
        loader.killFile(MAP);
        server.put("km", "no map today");
        assertThrows(IOException.class, () -> loader.getFile(MAP));
    }
}
