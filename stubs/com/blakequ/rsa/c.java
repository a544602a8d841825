// Stand-in for the RSA helper com.blakequ.rsa (obfuscated "c") that the app uses to decrypt its algorithm
// script. The script and its key are withheld on purpose, so this stand-in decrypts nothing: a(byte[])
// always throws, and the caller's error path leaves the algorithm unloaded.
package com.blakequ.rsa;

public class c {

    private static final c INSTANCE = new c();

    private c() {
    }

    public static c a() {
        return INSTANCE;
    }

    /**
     * Would load the key pair (public key, private key, flag); the stand-in keeps no key.
     */
    public void a(String publicKey, String privateKey, boolean flag) {
    }

    /**
     * Would decrypt; the stand-in never does.
     */
    public byte[] a(byte[] data) {
        throw new UnsupportedOperationException("Decryption is not available in this build");
    }
}
