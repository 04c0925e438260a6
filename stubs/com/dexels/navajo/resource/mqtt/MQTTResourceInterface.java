/*
 * Stand-in for the host server's MQTT resource interface; MQTTResource implements it on a broker.
 */
package com.dexels.navajo.resource.mqtt;

public interface MQTTResourceInterface {
    void addMQTTAgent(MQTTAgent agent);

    void removeMQTTAgent(MQTTAgent agent);

    void publish(String topic, byte[] payload, int qos, boolean retained);
}
