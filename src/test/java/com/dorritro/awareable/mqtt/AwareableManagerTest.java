/*
 * Tests AwareableManager against a RecordingMqttResource and a TribeManager named node-1, without
 * a broker: activation, metrics, reassembly of frames split over or packed into MQTT chunks,
 * skipping of stray bytes and bad frames, topic filtering and publishing. Chunks are passed
 * straight to onMessage. A listener puts each delivered message on a queue, which tests poll with
 * a timeout instead of reading it at once.
 */
package com.dorritro.awareable.mqtt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dexels.navajo.server.enterprise.tribe.TribeManager;
import com.dexels.navajo.server.metrics.MetricsManager;
import com.dorritro.awareable.Frames;
import com.dorritro.awareable.api.Constants;
import com.dorritro.awareable.api.DataView;
import com.dorritro.awareable.validator.geofence.LocationModule;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.jupiter.api.Test;

class AwareableManagerTest {
    /**
     * JUnit makes a new test instance per method, so each test starts with empty agent and topic
     * lists.
     */
    private final RecordingMqttResource mqtt = new RecordingMqttResource();
    private final BlockingQueue<AwareableMessage> delivered = new LinkedBlockingQueue<>();

    /**
     * The resource and tribe manager are set before activate, which registers the agent and takes
     * its id from the node name.
     */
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
        // The prefix navajo- joined to the node name node-1.
        assertEquals("navajo-node-1", m.getAgentId());
        assertEquals("awareable/#", m.getTopicFilter());
        // Activation also registers the manager as a metrics module under the name
        // AwareableManager.
        assertSame(m, MetricsManager.getModule("AwareableManager"));

        m.deactivate();
        assertTrue(mqtt.agents.isEmpty());
    }

    @Test
    void metricsCountChunksAndFrames() {
        AwareableManager m = activated();
        // Two chunks: the first holds a whole location frame and a whole ping frame, the second a
        // lone 0xAA; the test expects 2 chunks, 2 decoded frames and no failure counted for the
        // unfinished third frame.
        send(m, concat(location(1), Frames.frame(Constants.MODULE_PING, 0, new byte[] {1})), new byte[] {(byte) 0xAA});

        Map<String, String> metrics = m.getMetrics();
        assertEquals("2", metrics.get("mqttMessageCount"));
        assertEquals("2", metrics.get("awareableMessageCount"));
        assertEquals("0", metrics.get("failedMessages"));
        assertEquals("0.0", metrics.get("mqttMessageRate"));
    }

    /**
     * Longitude stays 4.9; only latitude varies, as that is what expectLocation checks.
     */
    private static byte[] location(double lat) {
        return Frames.frame(Constants.MODULE_LOCATION, 0, Frames.location(lat, 4.9));
    }

    /**
     * Joins the parts in order into a new array; with no parts it gives an empty array.
     */
    private static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] p : parts) {
            int at = all.length;
            all = Arrays.copyOf(all, at + p.length);
            System.arraycopy(p, 0, all, at, p.length);
        }
        return all;
    }

    private AwareableManager listening() {
        AwareableManager m = activated();
        // Messages are queued in delivery order, so consecutive expectLocation calls check frames
        // in the order sent.
        m.addListener(delivered::add);
        return m;
    }

    private void send(AwareableManager m, byte[]... chunks) {
        for (byte[] c : chunks) {
            m.onMessage(Frames.TOPIC, new MqttMessage(c));
        }
    }

    /**
     * The next delivered message, which must be a location with this latitude.
     */
    private LocationModule expectLocation(double lat) throws InterruptedException {
        // A null after five seconds means nothing was delivered and fails the next assertion.
        AwareableMessage msg = delivered.poll(5, TimeUnit.SECONDS);
        assertNotNull(msg);
        LocationModule loc = (LocationModule) msg.getAwfMessage().getModule();
        assertEquals(lat, loc.getLatitude(), 1e-9);
        return loc;
    }

    @Test
    void frameFedOneByteAChunk() throws Exception {
        AwareableManager m = listening();
        // Each byte arrives as its own chunk, so the manager must keep a partial frame between
        // calls.
        for (byte b : location(10)) {
            send(m, new byte[] {b});
        }
        expectLocation(10);
    }

    @Test
    void twoFramesInOneChunkDecodeToTheirOwnValues() throws Exception {
        send(listening(), concat(location(10), location(20)));
        // Both frames are plain 30-byte reports, so a satellite count of 0 shows the first did not
        // read into the second.
        assertEquals(0, expectLocation(10).getSatellitesCnt());
        expectLocation(20);
    }

    @Test
    void dataViewSliceEndsAtTheEndOffset() {
        // slice(2, 4) gives indices 2 and 3, values 3 and 4: the second argument is an end offset,
        // not a length.
        assertArrayEquals(new byte[] {3, 4}, new DataView(new byte[] {1, 2, 3, 4, 5}).slice(2, 4));
    }

    @Test
    void strayBytesBeforeAFrame() throws Exception {
        send(listening(), concat(new byte[] {1, 2, 3}, location(10)));
        expectLocation(10);
    }

    @Test
    void chunkEndingInTheFirstPreambleByteAfterStrayBytes() throws Exception {
        byte[] frame = location(10);
        // The first chunk ends with the frame's first 0xAA after a stray byte, and the second
        // starts at the frame's second byte, so the preamble must be joined across chunks.
        send(listening(), new byte[] {1, (byte) 0xAA}, Arrays.copyOfRange(frame, 1, frame.length));
        expectLocation(10);
    }

    @Test
    void frameWithBadHeaderCrcIsSkipped() throws Exception {
        byte[] bad = location(10);
        // Flipping the low bit of the header CRC at index 2 fails the header check; the good frame
        // after it must still decode.
        bad[2] ^= 1;
        send(listening(), bad, location(20));
        expectLocation(20);
        // A short wait with nothing arriving shows the bad frame was not delivered late.
        assertNull(delivered.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void ownShellAndMalformedTopicsAreIgnored() throws Exception {
        AwareableManager m = listening();
        // The manager's own agent id, the shell id and a topic without msg/ are all rejected, and
        // none counts as an MQTT message, so the count ends at 1.
        m.onMessage("awareable/navajo-node-1/msg/tx", new MqttMessage(location(1)));
        m.onMessage("awareable/shell/msg/tx", new MqttMessage(location(2)));
        m.onMessage("awareable/00000000-0000-0000-0000-000000000FE4/tx", new MqttMessage(location(3)));
        send(m, location(10));
        expectLocation(10);
        assertEquals("1", m.getMetrics().get("mqttMessageCount"));
    }

    @Test
    void sendToPublishesOnTheDeviceTopic() {
        // Replies go to the device topic ending in msg/rx, while device frames arrive on msg/tx.
        activated().sendTo("00000000-0000-0000-0000-000000000FE4", new byte[] {1});
        assertEquals(Arrays.asList("awareable/00000000-0000-0000-0000-000000000FE4/msg/rx"), mqtt.publishedTopics);
    }
}
