/*
 * Module identifier constants: platform modules use 0x01–0x06 and feature modules use 0x10–0x14,
 * leaving 0x07–0x0F unassigned.
 */
package com.dorritro.awareable.api;

public class Constants {
    // Module IDs
    public final static int MODULE_MAIN         = 0x01;
    public final static int MODULE_CORE         = 0x02;
    public final static int MODULE_COMM         = 0x03;
    public final static int MODULE_PING         = 0x04;
    public final static int MODULE_UI           = 0x05;
    public final static int MODULE_HEARTBEAT    = 0x06;

    /**
     * Every value is distinct, so each module id maps to one name.
     */
    public final static int MODULE_GAEN         = 0x10;
    public final static int MODULE_HUB          = 0x11;
    public final static int MODULE_PROXIMITY    = 0x12;
    public final static int MODULE_LOCATION     = 0x13;
    public final static int MODULE_DISTANCING   = 0x14;
}
