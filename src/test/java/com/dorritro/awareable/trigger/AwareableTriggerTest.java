/*
 * Wires an AwareableManager, an AwareableTriggerFactory and a TriggerAndTaskCreator with node-1 as
 * tribe chief and a script that queues each run, then feeds a location frame. The test checks that
 * an awareable:location trigger runs the task with the decoded message in its input document, that
 * other prefixes are refused, that a heartbeat trigger ignores a location message, and that
 * nothing runs once the current node is not chief.
 */
package com.dorritro.awareable.trigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dexels.navajo.document.Message;
import com.dexels.navajo.scheduler.triggers.BaseTrigger;
import com.dexels.navajo.scheduler.triggers.TriggerAndTaskCreator;
import com.dexels.navajo.script.api.Access;
import com.dexels.navajo.server.ScriptRunnerSingleton;
import com.dexels.navajo.server.enterprise.scheduler.TriggerException;
import com.dexels.navajo.server.enterprise.tribe.TribeManager;
import com.dexels.navajo.server.enterprise.tribe.TribeManagerFactory;
import com.dorritro.awareable.Frames;
import com.dorritro.awareable.api.Constants;
import com.dorritro.awareable.mqtt.AwareableManager;
import com.dorritro.awareable.mqtt.AwareableMessage;
import com.dorritro.awareable.mqtt.RecordingMqttResource;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AwareableTriggerTest {
    private static final String TASK = "test/tasks/Record";
    /**
     * The registered script adds each run's Access here.
     */
    private final BlockingQueue<Access> runs = new LinkedBlockingQueue<>();

    @AfterEach
    void reset() {
        // TribeManagerFactory and ScriptRunnerSingleton are process-wide, so both are cleared to
        // keep this chief and script out of later tests.
        TribeManagerFactory.setInstance(null);
        ScriptRunnerSingleton.getInstance().registerScript(TASK, null);
    }

    @Test
    void frameReachesTheMatchingTriggerOnTheChiefOnly() throws Exception {
        TribeManager chief = new TribeManager("node-1");
        TribeManagerFactory.setInstance(chief);
        ScriptRunnerSingleton.getInstance().registerScript(TASK, runs::add);
        AwareableManager manager = new AwareableManager();
        manager.setMqttResource(new RecordingMqttResource());
        manager.setTribeManager(chief);
        manager.activate();
        TriggerAndTaskCreator creator = new TriggerAndTaskCreator();
        AwareableTriggerFactory factory = new AwareableTriggerFactory();
        factory.setMyManager(manager);
        factory.setTriggerAndTaskCreator(creator);
        // The factory gets its manager and creator before activate; after that the creator accepts
        // awareable: trigger specs, while other prefixes throw TriggerException.
        factory.activate();
        BaseTrigger location = creator.createTrigger("awareable:location", "default", TASK);
        BaseTrigger heartbeat = creator.createTrigger("awareable:heartbeat", "default", TASK);
        assertThrows(TriggerException.class, () -> creator.createTrigger("other:location", "default", TASK));

        // A southern latitude checks that the negative value reaches the document.
        byte[] frame = Frames.frame(Constants.MODULE_LOCATION, 0, Frames.location(-33.925, 18.4));
        manager.onMessage(Frames.TOPIC, new MqttMessage(frame));
        Access run = runs.poll(5, TimeUnit.SECONDS);
        assertNotNull(run);
        assertEquals("default", run.getTenant());
        Message awareable = run.getInDoc().getMessage("Awareable");
        // The UUID is the one in Frames.TOPIC, so it comes from the topic, not the frame.
        assertEquals("00000000-0000-0000-0000-000000000FE4", awareable.getProperty("uuid").getTypedValue());
        // The decoded module sits three levels down, under Awareable, then awfMessage, then
        // module.
        Message module = run.getInDoc().getMessage("Awareable/awfMessage/module");
        assertEquals(-33.925, ((Number) module.getProperty("latitude").getTypedValue()).doubleValue(), 1e-9);
        // The date byte 24 comes out as the full year 2024.
        assertEquals(2024, module.getProperty("year").getTypedValue());

        AwareableMessage message = new AwareableMessage(Frames.TOPIC, frame);
        ((AwareableTrigger) heartbeat).onMessage(message);
        assertNull(runs.poll());

        // A node that is not chief replaces node-1 in the factory; the test expects the trigger to
        // check this when the message arrives, so the same message now runs nothing.
        TribeManagerFactory.setInstance(new TribeManager("node-2") {
            @Override
            public boolean getIsChief() {
                return false;
            }
        });
        ((AwareableTrigger) location).onMessage(message);
        assertNull(runs.poll());
    }
}
