/*
 * Settings holder whose package-visible fields get their defaults in the constructor; every setter
 * returns this, so calls can be chained.
 */
package com.orhanobut.logger;

import java.util.ArrayList;
import java.util.List;

public class c {

    int a;
    boolean b;
    boolean c;
    int d;
    List<String> e;

    /**
     * Defaults: a is 0, b true, c false, d 2, and e an empty list.
     */
    public c() {
        a = 0;
        b = true;
        c = false;
        d = 2;
        e = new ArrayList<>();
    }


    public c a(int offset) {
        this.a = offset;
        return this;
    }

    /**
     * This writes field c, while b(boolean) writes field b.
     */
    public c a(boolean verbose) {
        this.c = verbose;
        return this;
    }

    public c b(int methodCount) {
        this.d = methodCount;
        return this;
    }

    public c b(boolean show) {
        this.b = show;
        return this;
    }
}
