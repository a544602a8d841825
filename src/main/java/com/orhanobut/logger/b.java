/*
 * Static front for logging: each message is null-guarded and passed with its args to a Timber
 * method, and a(c) builds an a from the given settings and hands it to Timber.a.
 */
package com.orhanobut.logger;

import androidx.annotation.NonNull;

import timber.log.Timber;

public final class b {

    private static a a_4;

    @NonNull
    private static String a(String str) {
        // Replaces a null message with the text "null", so the Timber calls never receive null.
        return (str == null) ? "null" : str;
    }

    public static void a() {
        Timber.a();
    }

    public static void a(c config) {
        // Kept in a static field, and each call replaces the previous instance.
        a_4 = new a(config);
        Timber.a(a_4);
    }

    public static void a(String message, Object... args) {
        Timber.a(a(message), args);
    }

    public static void b(String message, Object... args) {
        Timber.b(a(message), args);
    }

    public static void c(String message, Object... args) {
        Timber.c(a(message), args);
    }

    public static void d(String message, Object... args) {
        Timber.d(a(message), args);
    }
}
