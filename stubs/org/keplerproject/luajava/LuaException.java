// Stand-in for LuaJava's org.keplerproject.luajava.LuaException.
package org.keplerproject.luajava;

/**
 * Unlike LuaJava, this stub has no LuaException(Exception) constructor.
 */
public class LuaException extends Exception {

    public LuaException(String message) {
        super(message);
    }
}
