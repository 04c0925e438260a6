/*
 * Stand-in for the host server's access to its cluster membership; null until the host sets one.
 */
package com.dexels.navajo.server.enterprise.tribe;

public class TribeManagerFactory {
    private static TribeManager instance;

    public static TribeManager getInstance() {
        return instance;
    }

    public static void setInstance(TribeManager tm) {
        instance = tm;
    }
}
