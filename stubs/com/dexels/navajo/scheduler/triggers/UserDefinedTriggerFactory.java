/*
 * Stand-in for the host scheduler's interface of a plug-in's trigger factory.
 */
package com.dexels.navajo.scheduler.triggers;

import com.dexels.navajo.server.enterprise.scheduler.TriggerException;

public interface UserDefinedTriggerFactory {
    BaseTrigger createTrigger(String description, String tenant, String triggerId) throws TriggerException;

    String getPrefix();
}
