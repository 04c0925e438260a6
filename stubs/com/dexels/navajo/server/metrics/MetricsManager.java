/*
 * Stand-in for the host server's metrics registry: keeps the modules so that the host can read
 * their metrics.
 */
package com.dexels.navajo.server.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetricsManager {
    private static final Map<String, HasMetrics> modules = new ConcurrentHashMap<>();

    public static void addModule(String name, HasMetrics module) {
        modules.put(name, module);
    }

    public static HasMetrics getModule(String name) {
        return modules.get(name);
    }
}
