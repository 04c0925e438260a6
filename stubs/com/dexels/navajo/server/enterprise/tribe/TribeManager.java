/*
 * Stand-in for the host server's cluster membership, for a cluster of one: this member is the chief.
 */
package com.dexels.navajo.server.enterprise.tribe;

public class TribeManager {
    private final String myUniqueId;

    public TribeManager(String myUniqueId) {
        this.myUniqueId = myUniqueId;
    }

    public String getMyUniqueId() {
        return myUniqueId;
    }

    public boolean getIsChief() {
        return true;
    }
}
