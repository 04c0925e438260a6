/*
 * Stand-in for the host server's interface of a subscriber on its MQTT resource.
 */
package com.dexels.navajo.resource.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MQTTAgent {
    String getTopicFilter();

    String getAgentId();

    int getQos();

    void onMessage(String topic, MqttMessage message);
}
