/*
 * Implements MQTTResourceInterface without a broker by keeping added agents in a list and
 * recording the topic of each publish; payload, QoS and retained flag are dropped.
 */
package com.dorritro.awareable.mqtt;

import com.dexels.navajo.resource.mqtt.MQTTAgent;
import com.dexels.navajo.resource.mqtt.MQTTResourceInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the manager asks of its MQTT resource, without a broker.
 */
public class RecordingMqttResource implements MQTTResourceInterface {
    public final List<MQTTAgent> agents = new ArrayList<>();
    public final List<String> publishedTopics = new ArrayList<>();

    @Override
    public void addMQTTAgent(MQTTAgent agent) {
        agents.add(agent);
    }

    @Override
    public void removeMQTTAgent(MQTTAgent agent) {
        // List.remove takes out only the first equal entry, so an agent added twice needs two
        // removals.
        agents.remove(agent);
    }

    @Override
    public void publish(String topic, byte[] payload, int qos, boolean retained) {
        publishedTopics.add(topic);
    }
}
