/*
 * Stand-in for the host scheduler's trigger registry: trigger factories by prefix, and triggers made
 * from "prefix:description" with a task script.
 */
package com.dexels.navajo.scheduler.triggers;

import com.dexels.navajo.server.enterprise.scheduler.TriggerException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TriggerAndTaskCreator {
    private final Map<String, UserDefinedTriggerFactory> factories = new ConcurrentHashMap<>();

    public void registerTrigger(String prefix, UserDefinedTriggerFactory factory) {
        factories.put(prefix, factory);
    }

    /**
     * Creates the trigger through the factory of its prefix, gives it the task and activates it.
     */
    public BaseTrigger createTrigger(String trigger, String tenant, String taskScript) throws TriggerException {
        int colon = trigger.indexOf(':');
        UserDefinedTriggerFactory factory = colon < 0 ? null : factories.get(trigger.substring(0, colon));
        if (factory == null) {
            throw new TriggerException("No trigger factory for " + trigger);
        }
        BaseTrigger t = factory.createTrigger(trigger.substring(colon + 1), tenant, trigger);
        t.setTask(taskScript);
        t.activateTrigger();
        return t;
    }
}
