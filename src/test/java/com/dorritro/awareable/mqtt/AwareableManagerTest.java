package com.dorritro.awareable.mqtt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dexels.navajo.server.enterprise.tribe.TribeManager;
import com.dexels.navajo.server.metrics.MetricsManager;
import com.dorritro.awareable.Frames;
import com.dorritro.awareable.api.Constants;

import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.jupiter.api.Test;

class AwareableManagerTest {
    private final RecordingMqttResource mqtt = new RecordingMqttResource();

    private AwareableManager activated() {
        AwareableManager m = new AwareableManager();
        m.setMqttResource(mqtt);
        m.setTribeManager(new TribeManager("node-1"));
        m.activate();
        return m;
    }

    @Test
    void activateRegistersAgentAndMetricsAndDeactivateRemovesIt() {
        AwareableManager m = activated();
        assertEquals(1, mqtt.agents.size());
        assertSame(m, mqtt.agents.get(0));
        assertEquals("navajo-node-1", m.getAgentId());
        assertEquals("awareable/#", m.getTopicFilter());
        assertSame(m, MetricsManager.getModule("AwareableManager"));

        m.deactivate();
        assertTrue(mqtt.agents.isEmpty());
    }

    @Test
    void metricsCountChunksAndFrames() {
        AwareableManager m = activated();
        byte[] location = Frames.frame(Constants.MODULE_LOCATION, 0, Frames.location(1, 2));
        byte[] ping = Frames.frame(Constants.MODULE_PING, 0, new byte[] {1});
        byte[] both = new byte[location.length + ping.length];
        System.arraycopy(location, 0, both, 0, location.length);
        System.arraycopy(ping, 0, both, location.length, ping.length);
        m.onMessage(Frames.TOPIC, new MqttMessage(both));
        m.onMessage(Frames.TOPIC, new MqttMessage(new byte[] {(byte) 0xAA}));

        Map<String, String> metrics = m.getMetrics();
        assertEquals("2", metrics.get("mqttMessageCount"));
        assertEquals("2", metrics.get("awareableMessageCount"));
        assertEquals("0", metrics.get("failedMessages"));
        assertEquals("0.0", metrics.get("mqttMessageRate"));
    }
}
