/*
 * Stand-in for the host server's interface of a module that reports metrics.
 */
package com.dexels.navajo.server.metrics;

import java.util.Map;

public interface HasMetrics {
    Map<String, String> getMetrics();
}
