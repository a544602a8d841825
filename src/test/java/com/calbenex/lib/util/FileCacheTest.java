package com.calbenex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply cache that the request service reads, writes and clears before each request. */
@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A cache of ten bytes in a new folder. */
    private FileCache tenBytes() throws Exception {
        FileCache cache = FileCache.getInstance(folder.newFolder(), 10, Integer.MAX_VALUE);
        // the folder is scanned on its own thread; let it finish first
        Thread.sleep(100);
        return cache;
    }

    @Test
    public void aRewrittenOrRemovedReplyGivesBackItsRoom() throws Exception {
        FileCache cache = tenBytes();
        cache.writeString("a", "12345");
        cache.writeString("a", "12345");
        cache.writeString("b", "123");
        assertEquals("12345", cache.readString("a"));

        assertTrue(cache.remove("b"));
        cache.writeString("c", "1234");
        assertEquals("12345", cache.readString("a"));
        assertEquals("1234", cache.readString("c"));
    }

    @Test
    public void aReplyComesBackWithItsLineBreaks() throws Exception {
        FileCache cache = FileCache.getInstance(folder.newFolder(), 1000, Integer.MAX_VALUE);
        cache.writeString("a", "{\n\"a\": 1\r\n}\n");
        assertEquals("{\n\"a\": 1\r\n}\n", cache.readString("a"));
        cache.writeStringWithExpiry("b", "1\n2", 60);
        assertEquals("1\n2", cache.readString("b"));
    }

    @Test
    public void missesAndRemovalsLeaveNothingThatEvictionCannotFree() throws Exception {
        FileCache cache = tenBytes();
        assertNull(cache.readString("never written"));
        assertFalse(cache.remove("never cached"));
        cache.writeString("gone", "123");
        assertTrue(cache.remove("gone"));
        Thread.sleep(10);

        cache.writeString("a", "123456");
        // written on a thread of its own, so a write that never ends fails here and stops nothing else
        Thread write = new Thread(() -> cache.writeString("b", "123456"));
        write.setDaemon(true);
        write.start();
        write.join(5000);
        assertFalse("the write still runs", write.isAlive());
        assertEquals("123456", cache.readString("b"));
        assertNull(cache.readString("a"));
    }
}
