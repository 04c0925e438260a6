/*
 * Holds one node id and its distance in meters, as produced by DistancingModule.
 */
package com.dorritro.awareable.validator.geofence;

public class Measurement {
    private long nodeId;
    private double distanceM;

    public Measurement() {

    }

    public Measurement(long nodeId, double distanceM) {
        this.nodeId = nodeId;
        this.distanceM = distanceM;
    }

    public long getNodeId() {
        return nodeId;
    }

    public double getDistanceM() {
        return distanceM;
    }

    @Override
    public String toString() {
        // The node id prints as at least six hex digits: node 0x1A2B at 1.5 m gives node:0x001A2B
        // dist:1.500m.
        return String.format("node:0x%06X dist:%.3fm", nodeId, distanceM);
    }
}
