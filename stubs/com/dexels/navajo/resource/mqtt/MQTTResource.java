/*
 * Stand-in for the host server's MQTT resource: a Paho client connected to a real broker. Each
 * agent's topic filter is subscribed at its QoS and what arrives is handed to the agent.
 */
package com.dexels.navajo.resource.mqtt;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTResource implements MQTTResourceInterface {
    private final MqttClient client;

    public MQTTResource(String brokerUrl) throws MqttException {
        client = new MqttClient(brokerUrl, MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
    }

    @Override
    public void addMQTTAgent(MQTTAgent agent) {
        try {
            client.subscribe(agent.getTopicFilter(), agent.getQos(), agent::onMessage);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void removeMQTTAgent(MQTTAgent agent) {
        try {
            client.unsubscribe(agent.getTopicFilter());
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void publish(String topic, byte[] payload, int qos, boolean retained) {
        try {
            client.publish(topic, payload, qos, retained);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }
}
