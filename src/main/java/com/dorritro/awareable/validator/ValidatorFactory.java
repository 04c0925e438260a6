/*
 * Turns a raw module payload into a typed AwareableModule. It looks up the module id in a static
 * table of classes and calls that class's constructor with the payload bytes. The message type is
 * set on the result afterwards, though some modules ignore it. Any failure yields null rather than
 * an exception.
 */
package com.dorritro.awareable.validator;

import com.dorritro.awareable.api.AwareableModule;
import com.dorritro.awareable.api.Constants;
import com.dorritro.awareable.api.Utils;
import com.dorritro.awareable.validator.geofence.DistancingModule;
import com.dorritro.awareable.validator.geofence.LocationModule;
import com.dorritro.awareable.validator.heartbeat.HeartBeatModule;
import com.dorritro.awareable.validator.hub.HubModule;
import com.dorritro.awareable.validator.ping.PingModule;
import com.dorritro.awareable.validator.proximity.ProximityModule;
import com.dorritro.awareable.validator.ui.UIModule;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidatorFactory {
    private static final Logger logger = LoggerFactory.getLogger(ValidatorFactory.class);
    @SuppressWarnings("rawtypes")
    private static Map<Integer,Class> registeredModules = new HashMap<Integer,Class>();

    static {
        // Each id must match the getId of its class.
        registeredModules.put(Constants.MODULE_HUB, HubModule.class);
        registeredModules.put(Constants.MODULE_UI, UIModule.class);
        registeredModules.put(Constants.MODULE_PROXIMITY, ProximityModule.class);
        registeredModules.put(Constants.MODULE_PING, PingModule.class);
        registeredModules.put(Constants.MODULE_HEARTBEAT, HeartBeatModule.class);
        registeredModules.put(Constants.MODULE_LOCATION, LocationModule.class);
        registeredModules.put(Constants.MODULE_DISTANCING, DistancingModule.class);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static AwareableModule parseData(int module_id, int message_type, byte[] payload) {
        try {
            Class m = registeredModules.get(module_id);
            if (m != null) {
                // Takes the first public constructor, so each registered class is expected to
                // expose one public constructor, taking a byte[].
                Constructor con = m.getConstructors()[0];
                AwareableModule o = (AwareableModule) con.newInstance(new Object[]{payload});
                o.setMessageType(message_type);
                return o;
            }
            // An id missing from the table is logged and returns null, so callers must check for
            // null.
            logger.error("Could not find module: {}", module_id);
            return null;
        } catch(Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    // Testing purposes
    public static void main(String args[]) {
        String hexPayload = "aa aa 80 50 05 00 00 00 b3 30 5b f0 ff 00 00 0011 e2 06 00 11 00 00 00 01 01 1c 00 f2 3e 6c 1480 f1 06 00 13 1e 8e 00 5d 00 75 00 e7 07 06 1511 05 00 4d 00 01 00 00";
        String proximity = "aa aa f4 b4 05 00 00 00 e0 75 81 5c ff 00 00 0012 e4 0f 00 12 00 00 00 01 01 08 00 af 09 85 150f d1 ba ff";
        String hex = "ED 8B 8E 6F 7C B8 07 00 0C 1E 61 00 44 00 20 00 00 00 00 37 F0";
        // Decodes the proximity sample as a ProximityModule with message type 0 and prints the
        // result.
        AwareableModule m = ValidatorFactory.parseData(Constants.MODULE_PROXIMITY, 0, Utils.hexStringToByteArray(proximity));
        System.err.println("m: " + m);

    }

}
