/*
 * Stand-in for the host scheduler's trigger exception.
 */
package com.dexels.navajo.server.enterprise.scheduler;

public class TriggerException extends Exception {
    private static final long serialVersionUID = 1L;

    public TriggerException(String message) {
        super(message);
    }
}
