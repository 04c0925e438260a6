/*
 * Stand-in for the host server's script runner. Scripts belong to the host: here each script name
 * maps to a Java callback that the host's start (or a test) registers.
 */
package com.dexels.navajo.server;

import com.dexels.navajo.script.api.Access;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class ScriptRunnerSingleton {
    private static final ScriptRunnerSingleton instance = new ScriptRunnerSingleton();
    private final Map<String, Consumer<Access>> scripts = new ConcurrentHashMap<>();

    public static ScriptRunnerSingleton getInstance() {
        return instance;
    }

    /**
     * A null script removes the name.
     */
    public void registerScript(String name, Consumer<Access> script) {
        if (script == null) {
            scripts.remove(name);
        } else {
            scripts.put(name, script);
        }
    }

    public void runOrDelayScript(Access access) {
        Consumer<Access> script = scripts.get(access.getScript());
        if (script == null) {
            throw new IllegalArgumentException("No script " + access.getScript());
        }
        script.accept(access);
    }
}
