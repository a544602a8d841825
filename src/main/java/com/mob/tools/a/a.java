/*
 * Counts the bytes delivered through a wrapped InputStream and passes each new total to the object
 * set with a(m); every other call is delegated unchanged.
 */
package com.mob.tools.a;

import java.io.IOException;
import java.io.InputStream;

// InputStream wrapper that reports the running count of bytes read to a listener
public class a extends InputStream {
    /**
     * When null, counting still happens but no total is passed on.
     */
    private m c;
    private InputStream a;
    /**
     * Running total of bytes returned by the read methods; skip does not add to it.
     */
    private long b;

    public a(InputStream inputStream) {
        this.a = inputStream;
    }

    public void a(m listener) {
        this.c = listener;
    }

    @Override
    public int available() throws IOException {
        return a.available();
    }

    @Override
    public void close() throws IOException {
        a.close();
    }

    @Override
    public void mark(int readlimit) {
        a.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return a.markSupported();
    }

    @Override
    public int read() throws IOException {
        int value = a.read();
        // A result of -1 at end of stream is not counted, so the total matches the bytes actually
        // delivered.
        if (value >= 0) {
            b++;
            if (c != null) {
                c.a(b);
            }
        }

        return value;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int count = a.read(buffer, byteOffset, byteCount);
        // Only positive results are counted; for example, reads of 512 and then 100 bytes report
        // 512 and then 612.
        if (count > 0) {
            b += count;
            if (c != null) {
                c.a(b);
            }
        }
        return count;
    }

    @Override
    public synchronized void reset() throws IOException {
        a.reset();
        // The total restarts at 0 rather than returning to its value at mark time.
        b = 0;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Skipped bytes pass through without being added to the total or reported.
        return a.skip(byteCount);
    }
}
