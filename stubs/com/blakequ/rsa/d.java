// Stand-in for com.blakequ.rsa's stream helper (obfuscated "d"): reads a stream to bytes, unchanged.
package com.blakequ.rsa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class d {

    public static byte[] a(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
