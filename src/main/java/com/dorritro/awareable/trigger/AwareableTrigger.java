/*
 * Turns device messages from an AwareableManager into Navajo trigger runs. Each trigger carries a
 * description that selects one module kind. activateTrigger registers the trigger as a listener on
 * the manager, and removeTrigger unregisters it. onMessage drops a message unless this node is the
 * cluster chief (or no tribe manager exists) and the message's module matches the description. A
 * message that passes is serialized into a Navajo document and handed to perform under the
 * trigger's tenant.
 */
package com.dorritro.awareable.trigger;

import com.dexels.navajo.document.Message;
import com.dexels.navajo.document.Navajo;
import com.dexels.navajo.document.NavajoFactory;
import com.dexels.navajo.document.java.ObjectSerializer;
import com.dexels.navajo.scheduler.triggers.BaseTrigger;
import com.dexels.navajo.script.api.Access;
import com.dexels.navajo.server.enterprise.tribe.TribeManagerFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorritro.awareable.api.AwareableListener;
import com.dorritro.awareable.mqtt.AwareableManager;
import com.dorritro.awareable.mqtt.AwareableMessage;
import com.dorritro.awareable.validator.geofence.DistancingModule;
import com.dorritro.awareable.validator.geofence.LocationModule;
import com.dorritro.awareable.validator.heartbeat.HeartBeatModule;
import com.dorritro.awareable.validator.hub.HubModule;
import com.dorritro.awareable.validator.proximity.ProximityModule;
import com.dorritro.awareable.validator.ui.UIModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwareableTrigger extends BaseTrigger implements AwareableListener {
    private static final long serialVersionUID = 4619198312695801093L;
    /**
     * Supplied by the factory that built this trigger; listener registration and removal both go
     * through it.
     */
    private AwareableManager myManager;

    public static final String TRIGGER_PREFIX = "awareable";
    public static final String HUB_POSTFIX = "hub";
    public static final String HEARTBEAT_POSTFIX = "heartbeat";
    public static final String BUTTON_PRESS = "buttonpress";
    public static final String LOCATION = "location";
    public static final String PROXIMITY = "proximity";
    public static final String DISTANCE = "distance";

    /**
     * Expected to be one of the constant names above. It decides which module type this trigger
     * reacts to, and any other value makes onMessage ignore every message.
     */
    private String description=null;

    private final static ObjectMapper objectMapper = new ObjectMapper();
    private static final Logger logger = LoggerFactory.getLogger(AwareableTrigger.class);

    protected AwareableTrigger(String tenant, String description, AwareableManager manager) {
        super(tenant);
        this.description = description;
        this.myManager = manager;
        System.err.println("In AwareableTrigger. Description: " + description);
    }

    public String getDescription() {
        return this.description;
    }

    public void activateTrigger() {
        myManager.addListener(this);
    }

    /**
     * Always false, so the trigger keeps firing on each matching message; setSingleEvent cannot
     * change this.
     */
    public boolean isSingleEvent() {
        return false;
    }

    public void setSingleEvent(boolean flag) {
        // Ignored
    }

    public void removeTrigger() {
        myManager.removeListener(this);
    }

    @Override
    public void onMessage(AwareableMessage message) {
        // With no tribe manager the node acts alone and handles every message; in a cluster only a
        // node reporting itself as chief goes on.
        if(TribeManagerFactory.getInstance() != null) {
            if(!TribeManagerFactory.getInstance().getIsChief()) {
                // Do nothing when not chief
                return;
            }
        }
        // Pairs each description with one module class. For example, description "location" fires
        // only when the parsed module is a LocationModule, and a HubModule message is dropped.
        if(! (
                (description.equals(HUB_POSTFIX) && (message.getAwfMessage().getModule() instanceof HubModule))
                || (description.equals(HEARTBEAT_POSTFIX) && (message.getAwfMessage().getModule() instanceof HeartBeatModule))
                || (description.equals(BUTTON_PRESS) && (message.getAwfMessage().getModule() instanceof UIModule))
                || (description.equals(LOCATION) && (message.getAwfMessage().getModule() instanceof LocationModule))
                || (description.equals(PROXIMITY) && (message.getAwfMessage().getModule() instanceof ProximityModule))
                || (description.equals(DISTANCE) && (message.getAwfMessage().getModule() instanceof DistancingModule))
        )) {
            return;
        }
        try {
            Access access = new Access();
            ObjectSerializer<AwareableMessage> os = new ObjectSerializer<>();
            Message m = os.toMessage(message, "Awareable");
            Navajo in = NavajoFactory.getInstance().createNavajo();
            in.addMessage(m);
            // Guards against a serialization that produced no message under the expected name.
            if (in.getMessage("Awareable") == null) {
                logger.warn("Empty Awareable message");
                return;
            }
            access.setInDoc(in);
            // Input and output share one document, so anything perform writes lands in the same
            // Navajo that holds the message.
            access.setOutDoc(in);
            access.setTenant(getTenant());
            access.setUsername("_internal_");
            perform(access);
        } catch(Exception e) {
            logger.error("Could not parse Awareable message: " + e.getLocalizedMessage(), e);
        }
    }
}
