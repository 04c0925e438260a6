/*
 * Builds AwareableTrigger instances for the scheduler under the prefix "awareable". The manager
 * and the TriggerAndTaskCreator arrive through set methods and are dropped through clear methods.
 * activate must run after the creator is set, since it registers this factory with that creator.
 */
package com.dorritro.awareable.trigger;

import com.dexels.navajo.scheduler.triggers.BaseTrigger;
import com.dexels.navajo.scheduler.triggers.TriggerAndTaskCreator;
import com.dexels.navajo.scheduler.triggers.UserDefinedTriggerFactory;
import com.dexels.navajo.server.enterprise.scheduler.TriggerException;
import com.dorritro.awareable.mqtt.AwareableManager;

public class AwareableTriggerFactory implements UserDefinedTriggerFactory {

    private AwareableManager myManager;

    private TriggerAndTaskCreator triggerAndTaskCreator;

    public void setMyManager(AwareableManager m) {
        this.myManager = m;
    }

    /**
     * Ignores its argument and nulls the field, so triggers created afterwards get a null manager.
     */
    public void clearMyManager(AwareableManager m) {
        this.myManager = null;
    }

    public void setTriggerAndTaskCreator(TriggerAndTaskCreator c) {
        this.triggerAndTaskCreator = c;
    }

    public void clearTriggerAndTaskCreator(TriggerAndTaskCreator c) {
        this.triggerAndTaskCreator = null;
    }

    public void activate() {
        this.triggerAndTaskCreator.registerTrigger(getPrefix(),this);

    }

    /**
     * triggerId is unused; every trigger receives whichever manager is held at creation time.
     */
    public BaseTrigger createTrigger(String description, String tenant, String triggerId) throws TriggerException {
        return new AwareableTrigger(tenant, description, this.myManager);
    }

    public String getPrefix() {
        return AwareableTrigger.TRIGGER_PREFIX;
    }
}
