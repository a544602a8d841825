// Stand-in for LuaJava's org.keplerproject.luajava.LuaStateFactory: new states run on luaj.
package org.keplerproject.luajava;

public class LuaStateFactory {

    public static LuaState newLuaState() {
        return new LuaState();
    }
}
