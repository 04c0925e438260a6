/*
 * Stand-in for the host scheduler's trigger base: a trigger of one tenant that runs its task script
 * when it performs.
 */
package com.dexels.navajo.scheduler.triggers;

import com.dexels.navajo.script.api.Access;
import com.dexels.navajo.server.ScriptRunnerSingleton;

import java.io.Serializable;

public abstract class BaseTrigger implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String tenant;
    private String task;

    protected BaseTrigger(String tenant) {
        this.tenant = tenant;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTask(String taskScript) {
        this.task = taskScript;
    }

    public abstract String getDescription();

    public abstract void activateTrigger();

    public abstract void removeTrigger();

    public abstract boolean isSingleEvent();

    public abstract void setSingleEvent(boolean flag);

    /**
     * Runs this trigger's task script with the given access.
     */
    public void perform(Access access) {
        access.setScript(task);
        ScriptRunnerSingleton.getInstance().runOrDelayScript(access);
    }
}
