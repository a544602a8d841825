// Stand-in for LuaJava's org.keplerproject.luajava.LuaState (the Lua C API as Java calls), handing on to
// luaj (org.luaj.vm2): one luaj Globals is the state, a list of values is the Lua stack (index 1 the
// bottom, -1 the top). Return codes as in Lua: 0 ok, 2 runtime error, 3 syntax error (the error message is
// then pushed).
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;
import org.luaj.vm2.lib.jse.LuajavaLib;

import java.util.ArrayList;
import java.util.List;

public class LuaState {

    private static final int LUA_MULTRET = -1;
    private static final int LUA_ERRRUN = 2;
    private static final int LUA_ERRSYNTAX = 3;

    private final Globals globals = new Globals();
    private final List<LuaValue> stack = new ArrayList<>();
    private boolean closed = false;

    LuaState() {
        LoadState.install(globals);
        LuaC.install(globals);
    }

    /**
     * Opens the standard libraries (base, package, bit32, table, string, coroutine, math, io, os) and
     * luajava.
     */
    public void openLibs() {
        globals.load(new JseBaseLib());
        globals.load(new PackageLib());
        globals.load(new Bit32Lib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new CoroutineLib());
        globals.load(new JseMathLib());
        globals.load(new JseIoLib());
        globals.load(new JseOsLib());
        globals.load(new LuajavaLib());
    }

    /**
     * Pushes a Java object (a Class gives access to its static members).
     */
    public void pushObjectValue(Object object) throws LuaException {
        try {
            push(CoerceJavaToLua.coerce(object));
        } catch (RuntimeException e) {
            throw new LuaException(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Pops the top value into the global of this name.
     */
    public void setGlobal(String name) {
        globals.set(name, stack.remove(stack.size() - 1));
    }

    /**
     * Pushes the global of this name (nil when unset).
     */
    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void pushString(String value) {
        push(value == null ? LuaValue.NIL : LuaValue.valueOf(value));
    }

    public void pushNumber(double value) {
        push(LuaValue.valueOf(value));
    }

    /**
     * Compiles and runs the script; its results are pushed.
     */
    public int LdoString(String script) {
        LuaValue chunk;
        try {
            chunk = globals.load(script, "script");
        } catch (LuaError e) {
            pushString(e.getMessage());
            return LUA_ERRSYNTAX;
        }
        return call(chunk, LuaValue.NONE, LUA_MULTRET);
    }

    /**
     * Calls the function below the nargs top values with them as arguments, in protected mode, and
     * pushes nresults results (all when -1). The message handler index errfunc is not used.
     */
    public int pcall(int nargs, int nresults, int errfunc) {
        int base = stack.size() - nargs - 1;
        LuaValue function = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[nargs]);
        stack.subList(base, stack.size()).clear();
        return call(function, LuaValue.varargsOf(args), nresults);
    }

    /**
     * The value at this index as a string (numbers are converted), null when it is neither.
     */
    public String toString(int index) {
        LuaValue value = stack.get(index > 0 ? index - 1 : stack.size() + index);
        return value.isstring() ? value.tojstring() : null;
    }

    /**
     * Removes the n top values.
     */
    public void pop(int n) {
        stack.subList(stack.size() - n, stack.size()).clear();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        stack.clear();
        closed = true;
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    private int call(LuaValue function, Varargs args, int nresults) {
        Varargs results;
        try {
            results = function.invoke(args);
        } catch (LuaError e) {
            pushString(e.getMessage());
            return LUA_ERRRUN;
        } catch (RuntimeException e) {
            pushString(e.toString());
            return LUA_ERRRUN;
        }
        int count = nresults == LUA_MULTRET ? results.narg() : nresults;
        for (int i = 1; i <= count; i++) {
            push(results.arg(i));
        }
        return 0;
    }
}
