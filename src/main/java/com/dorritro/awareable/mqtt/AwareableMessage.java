/*
 * Splits an awareable topic and parses an AWF payload into one immutable value. Both constructors
 * take segment 1 as the uuid, segment 2 equal to "shell" as the shell flag and segment 3 as the
 * operation, so a topic with fewer than four segments throws ArrayIndexOutOfBoundsException.
 * Payload parsing in the AWFCommMessage constructor also runs here, so a bad frame fails at
 * construction.
 */
package com.dorritro.awareable.mqtt;

import com.dorritro.awareable.api.AWFCommMessage;
import com.dorritro.awareable.api.Utils;
import com.dorritro.awareable.validator.hub.HubModule;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class AwareableMessage {

    private final String topic;
    private final String uuid;
    private final String operation;
    private final boolean isShell;
    private final MqttMessage mqttMessage;
    private final AWFCommMessage awfMessage;

    public AwareableMessage(String topic, MqttMessage message) {
        this.topic = topic;
        // For "awareable/abc/msg/tx" this gives uuid "abc", isShell false and operation "tx".
        this.uuid  = topic.split("\\/")[1];
        this.isShell = topic.split("\\/")[2].equals("shell");
        this.operation  = topic.split("\\/")[3];
        this.mqttMessage = message;
        this.awfMessage = new AWFCommMessage(mqttMessage.getPayload());
    }

    public AwareableMessage(String topic, byte[] message) {
        this.topic = topic;
        this.uuid  = topic.split("\\/")[1];
        this.isShell = topic.split("\\/")[2].equals("shell");
        this.operation  = topic.split("\\/")[3];
        // Built from raw frame bytes, so no MQTT message is kept.
        this.mqttMessage = null;
        this.awfMessage = new AWFCommMessage(message);
    }

    public AWFCommMessage getAwfMessage() {
        return awfMessage;
    }

    public String getTopic() {
        return topic;
    }

    public String getUuid() {
        return uuid;
    }

    public String getOperation() {
        return operation;
    }

    public boolean isShell() {
        return isShell;
    }


    public static void main (String[] args) {

        String hexPayload = "aa aa 80 50 05 00 00 00 b3 30 5b f0 ff 00 00 00" +
                "11 e2 06 00 11 00 00 00 01 01 1c 00 f2 3e 6c 14" +
                "80 f1 06 00 13 1e 8e 00 5d 00 75 00 e7 07 06 15" +
                "11 05 00 4d 00 01 00 00";

        String medScalePayload2 = "aa aa 68 68 05 00 00 00 9d f3 98 a7 ff 00 00 00" +
                "11 e4 0f 00 11 00 00 00 01 01 1e 00 9d 55 12 cb" +
                "0b d8 08 00 22 8a 13 6f 76 ca 5d 19 01 c3 07 6d" +
                "f0 9e f2 c8 f1 29 f0 00 00 00";

        AwareableMessage m = new AwareableMessage("awareable/132312312/msg/tx",Utils.hexStringToByteArray(medScalePayload2));
        // The cast throws ClassCastException when the payload's module is not a HubModule.
        System.err.println("module: " + ((HubModule) m.getAwfMessage().getModule()).getProfileData());
    }
}
