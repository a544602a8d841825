/*
 * Converts between bytes, ints and uppercase hex text. Ints use big-endian byte order, so
 * intToBytes and bytesToInt invert each other.
 */
package com.calbenex.diapersapp.util;

public class ByteUtils {
    public static String byteToHex(byte b) {
        String r = "";
        // Masking after the shift drops sign-extension bits, so byte -1 (0xFF) gives "FF" and not
        // a negative index.
        r += "0123456789ABCDEF".charAt((b >> 4) & 0x0F);
        r += "0123456789ABCDEF".charAt(b & 0x0F);
        return r;
    }

    public static String bytesToHex(byte[] b) {
        StringBuilder result = new StringBuilder();
        // Output looks like "[0A, FF]"; an empty array gives "[]".
        result.append('[');
        boolean needPrefix = true;
        for (byte data : b) {
            if (!needPrefix) {
                result.append(", ");
            }
            result.append("0123456789ABCDEF".charAt((data >> 4) & 0xF));
            result.append("0123456789ABCDEF".charAt(data & 0xF));
            needPrefix = false;
        }
        result.append(']');
        return result.toString();
    }

    public static byte[] intToBytes(int i) {
        byte[] b = new byte[4];
        b[0] = (byte) ((i >> 24) & 0xFF);
        b[1] = (byte) ((i >> 16) & 0xFF);
        b[2] = (byte) ((i >> 8) & 0xFF);
        b[3] = (byte) (i & 0xFF);
        return b;
    }

    public static byte[] hexToBytes(String src) {
        // Each character pair is decoded as "0x" plus the pair, so "1aFF" gives {0x1A, 0xFF}. An
        // odd trailing character is ignored, and non-hex characters make Integer.decode throw
        // NumberFormatException.
        int l = src.length() / 2;
        byte[] ret = new byte[l];
        for (int i = 0; i < l; i++) {
            ret[i] = (byte) (Integer
                    .decode("0x"
                            + src.substring(i * 2, i * 2 + 1)
                            + src.substring(i * 2 + 1, i * 2 + 2))
                    .intValue() & 0xFF);
        }
        return ret;
    }

    public static int bytesToInt(byte[] b) {
        // b[0] is the most significant byte and at least four bytes are required; {0, 0, 1, 2}
        // gives 258.
        return b[3] & 0xff | (b[2] & 0xff) << 8 | (b[1] & 0xff) << 16 | (b[0] & 0xff) << 24;
    }
}
