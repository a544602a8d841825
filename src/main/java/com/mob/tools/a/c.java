/*
 * Subclasses supply the stream through a(), and c() wraps it in the byte-counting a, attaches the
 * stored object, and skips ahead by the stored offset before returning it.
 */
package com.mob.tools.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public abstract class c {
    private m b;
    /**
     * Bytes to skip at the start of each stream returned by c(); it is 0 unless set, which means
     * no skip.
     */
    private long a;

    public void a(long offset) {
        this.a = offset;
    }

    public void a(m listener) {
        this.b = listener;
    }

    protected abstract long b() throws UnsupportedEncodingException;

    protected abstract InputStream a() throws FileNotFoundException, UnsupportedEncodingException;

    public InputStream c() throws IOException {
        a countingInputStream = new a(a());
        countingInputStream.a(b);
        // skip may move fewer bytes than asked, so it is repeated until the offset is used up; a
        // result of 0 or less stops the loop early. For example, offset 1000 with skips of 600 and
        // 400 ends with 0 remaining, and the skipped bytes are not counted.
        if (a > 0) {
            long remaining = a;
            while (remaining > 0) {
                long skipped = countingInputStream.skip(remaining);
                if (skipped <= 0) {
                    break;
                }
                remaining -= skipped;
            }
        }
        return countingInputStream;
    }
}
