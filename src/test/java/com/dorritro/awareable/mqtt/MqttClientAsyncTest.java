package com.dorritro.awareable.mqtt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;

/**
 * Needs an MQTT broker on localhost:1883, as .ci/run starts it.
 */
class MqttClientAsyncTest {
    private static final String BROKER = "tcp://localhost:1883";

    @Test
    void receivesWhatItPublishesAlsoAfterTheConnectionDrops() throws Exception {
        // A fresh id per run keeps sessions and topics apart from earlier runs on the same broker.
        String id = "awareable-test-" + System.nanoTime();
        String topic = "awareable/" + id + "/msg/rx";
        BlockingQueue<String> arrived = new LinkedBlockingQueue<>();
        CountDownLatch reconnected = new CountDownLatch(1);
        MqttClientAsync client = new MqttClientAsync(BROKER, id) {
            @Override
            public void messageArrived(String t, MqttMessage message) {
                // Records topic and payload size, so each arrival can be told apart.
                arrived.add(t + " " + message.getPayload().length);
            }

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // Base handling runs first; the latch counts only reconnects, not the first
                // connect.
                super.connectComplete(reconnect, serverURI);
                if (reconnect) {
                    reconnected.countDown();
                }
            }
        };
        client.connect();
        // Time for the asynchronous connect to finish, as main gives it.
        Thread.sleep(2000);
        // The wildcard covers the rx topic published next, so the client receives its own message.
        client.subscribe("awareable/" + id + "/#", 0);
        client.publish(topic, new byte[] {1, 2}, 0);
        assertEquals(topic + " 2", arrived.poll(5, TimeUnit.SECONDS));

        // A second client with the same id takes over the session, so the broker drops the first.
        MqttClient other = new MqttClient(BROKER, id, new MemoryPersistence());
        other.connect();
        other.disconnect();
        other.close();
        // The client reconnects on its own; up to ten seconds are allowed.
        assertTrue(reconnected.await(10, TimeUnit.SECONDS));
        // Subscribed again, the client gets the retained message once more; an empty one clears it.
        assertEquals(topic + " 2", arrived.poll(5, TimeUnit.SECONDS));
        client.publish(topic, new byte[0], 0);
        // The empty message itself also arrives, with size 0.
        assertEquals(topic + " 0", arrived.poll(5, TimeUnit.SECONDS));
        client.disconnect();
    }
}
