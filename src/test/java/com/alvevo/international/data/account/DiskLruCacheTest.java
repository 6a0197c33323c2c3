/*
 * Tests DiskLruCache on a temporary folder. put writes an entry of the given number of zero bytes
 * and commits it. Each test closes and reopens a cache on the same folder to check what its
 * journal restores and how the size limit, the last argument of open, is applied.
 */
package com.alvevo.international.data.account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DiskLruCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void put(DiskLruCache cache, String key, int size) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write(new byte[size]);
        }
        editor.commit();
    }

    /** The least recently used entry goes when the cache is full; a reopened cache finds the rest by its journal. */
    @Test
    public void evictsTheLeastRecentlyUsedAndSurvivesAReopen() throws IOException {
        File dir = folder.newFolder();
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 100);
        put(cache, "a", 40);
        put(cache, "b", 40);
        // Reading a makes b the least recently used entry.
        assertNotNull(cache.get("a"));
        // 40 + 40 + 40 = 120 is over the 100 limit, so b is evicted, leaving 80.
        put(cache, "c", 40);
        assertNull(cache.get("b"));
        DiskLruCache.Editor aborted = cache.edit("d");
        // An aborted edit leaves no entry d, even after its stream was opened.
        aborted.newOutputStream(0).close();
        aborted.abort();
        cache.close();

        DiskLruCache reopened = DiskLruCache.open(dir, 1, 1, 100);
        // The 80 bytes are a and c.
        assertEquals(80, reopened.size());
        assertEquals(40, Files.size(reopened.get("a").getFile(0).toPath()));
        assertNotNull(reopened.get("c"));
        assertNull(reopened.get("d"));
    }

    /** A cache reopened with a smaller limit takes writes while its big entry is rewritten, and ends within the limit. */
    @Test(timeout = 10_000)
    public void aCacheReopenedSmallerTakesWritesWhileAnEntryIsRewritten() throws IOException {
        File dir = folder.newFolder();
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 100);
        put(cache, "a", 80);
        cache.close();

        // The 80-byte entry is now over the 50 limit.
        DiskLruCache smaller = DiskLruCache.open(dir, 1, 1, 50);
        // The edit of a stays open while b is written.
        DiskLruCache.Editor rewrite = smaller.edit("a");
        put(smaller, "b", 10);
        try (OutputStream out = rewrite.newOutputStream(0)) {
            out.write(new byte[30]);
        }
        rewrite.commit();

        // The test expects only the rewritten a, 30 bytes, to remain.
        assertEquals(30, smaller.size());
        assertEquals(30, smaller.get("a").getLength(0));
        assertNull(smaller.get("b"));
    }
}
