/*
 * Reassembles AWF frames from MQTT payloads on the awareable topics and hands the parsed messages
 * to registered listeners. onMessage filters topics and feeds each payload into a per-topic
 * ByteBuffer through getNextCompleteMessage. It then keeps calling that method with null until no
 * further complete frame remains, since one payload can carry part of a frame or several frames.
 * Each frame becomes an AwareableMessage, and those whose module is one of six listed types go to
 * every listener on a single background thread. Counters feed getMetrics, and a timer started in
 * activate turns them into per-second rates; activate reads the tribe manager and MQTT resource,
 * so both must be set first.
 */
package com.dorritro.awareable.mqtt;

import com.dexels.navajo.mongo.client.MongoClient;
import com.dexels.navajo.resource.mqtt.MQTTAgent;
import com.dexels.navajo.resource.mqtt.MQTTResourceInterface;
import com.dexels.navajo.server.enterprise.tribe.TribeManager;
import com.dexels.navajo.server.metrics.HasMetrics;
import com.dexels.navajo.server.metrics.MetricsManager;
import com.dorritro.awareable.api.AWFCommMessage;
import com.dorritro.awareable.api.AwareableListener;
import com.dorritro.awareable.api.DataView;
import com.dorritro.awareable.api.Utils;
import com.dorritro.awareable.validator.geofence.DistancingModule;
import com.dorritro.awareable.validator.geofence.LocationModule;
import com.dorritro.awareable.validator.heartbeat.HeartBeatModule;
import com.dorritro.awareable.validator.hub.HubModule;
import com.dorritro.awareable.validator.proximity.ProximityModule;
import com.dorritro.awareable.validator.ui.UIModule;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwareableManager implements MQTTAgent, HasMetrics {

    /**
     * Capacity of each topic's reassembly buffer in bytes; a payload that does not fit in the
     * space left is logged and dropped whole.
     */
    private static final int MAX_BUFFER_SIZE = 4096;
    private MQTTResourceInterface mqttResource;
    private MongoClient mongoClient;
    private TribeManager tribeManager;
    private String myUUID;
    /**
     * Copy-on-write, so listeners can be added or removed while the dispatch thread iterates, and
     * adding the same listener twice keeps one entry.
     */
    private Set<AwareableListener> listeners = new CopyOnWriteArraySet<AwareableListener>();

    /**
     * One worker thread, so listener calls run in the order frames were parsed, on that worker
     * rather than on the thread that called onMessage.
     */
    private ThreadPoolExecutor handleListeners = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    /**
     * MQTT messages with a four-segment topic that passed the filters in onMessage.
     */
    private AtomicLong receivedMessages = new AtomicLong();
    /**
     * Frames that parsed into an AwareableMessage, whether or not any listener received them.
     */
    private AtomicLong completeMessages = new AtomicLong();
    /**
     * Frames for which building the message or submitting it to the worker threw.
     */
    private AtomicLong failedMessages = new AtomicLong();

    /**
     * Counter values and rates as of the last timer run; only the timer task writes these four
     * fields.
     */
    private long previousMessageCount = 0;
    private long previousCompleteMessageCount = 0;
    private double messageRate = 0;
    private double completeMessageRate = 0;

    private Timer rateTimer = new Timer(true);
    /**
     * Interval between rate updates, so each rate is an average over roughly 55 seconds.
     */
    private static int RATE_DELAY = 55000; // ms

    private static long previousRateTs = System.currentTimeMillis();
    private static String AWAREABLE_TOPIC = "awareable";

    private static final Logger logger = LoggerFactory.getLogger(AwareableManager.class);
    /**
     * Keyed by the full topic, so partial frames from different senders are never mixed.
     */
    private Map<String,ByteBuffer> topicRxBuffer = new HashMap<String,ByteBuffer>();

    @SuppressWarnings("unused")
    public void activate() {

        // Divides the growth of each counter by the seconds since the previous run; for example
        // 110 new messages over 55 s gives a rate of 2.0 per second.
        TimerTask task = new TimerTask() {
            public void run() {
                long now = System.currentTimeMillis();
                messageRate = (receivedMessages.get() - previousMessageCount) / ((now - previousRateTs) / 1000.0);
                completeMessageRate = (completeMessages.get() - previousCompleteMessageCount) / ((now - previousRateTs) / 1000.0);
                previousMessageCount = receivedMessages.get();
                previousCompleteMessageCount = completeMessages.get();
                previousRateTs = now;
            }
        };

        // First run after one full interval; the Timer was created as a daemon, so it does not
        // keep the JVM alive.
        rateTimer.schedule(task, RATE_DELAY, RATE_DELAY);
        MetricsManager.addModule("AwareableManager", this);

        try {
            // If this throws, the agent is never registered and receives nothing, so activation
            // fails.
            myUUID = "navajo-" + tribeManager.getMyUniqueId();

            mqttResource.addMQTTAgent(this);
            logger.info("AwareableManager activated [" + myUUID + "]");
            System.err.println("AwareableManager activated [" + myUUID + "]");
        } catch (Throwable t) {
            t.printStackTrace(System.err);
            throw new IllegalStateException("AwareableManager could not be activated", t);
        }
    }

    @SuppressWarnings("unused")
    public void deactivate() {
            // The agent is removed first so no new payloads arrive, then the timer stops, and
            // shutdown lets listener tasks already queued finish while refusing new ones.
            mqttResource.removeMQTTAgent(this);
            rateTimer.cancel();
            handleListeners.shutdown();
    }

    public void setTribeManager(TribeManager tm) {
        tribeManager = tm;
    }

    @SuppressWarnings("unused")
    public void clearTribeManager(TribeManager tm) {
        // Ignores its argument and clears the field whichever instance is passed; the other clear
        // methods do the same.
        tribeManager = null;
    }

    public MQTTResourceInterface getMQTTResource() {
        return mqttResource;
    }

    public void setMqttResource(MQTTResourceInterface m) {
        mqttResource = m;
    }

    @SuppressWarnings("unused")
    public void clearMqttResource(MQTTResourceInterface m) {
        mqttResource = null;
    }

    public void setMQTTResource(MQTTResourceInterface m) {
        mqttResource = m;
    }

    public void setMongoClient(MongoClient client) {
        mongoClient = client;
    }

    @SuppressWarnings("unused")
    public void clearMongoClient(MongoClient client) {
        mongoClient = null;
    }

    public void addListener(AwareableListener l) {
        listeners.add(l);
    }

    public void removeListener(AwareableListener l) {
        listeners.remove(l);
    }

    public void onMessage(String topic, MqttMessage payload) {

        // getAgentId is only set in activate, so the manager's own messages are recognised from
        // activation on.
        if (topic.startsWith(AWAREABLE_TOPIC + "/" + getAgentId())) {
            return; // ignore messages that are send by myself
        }

        if (topic.startsWith(AWAREABLE_TOPIC + "/shell")) {
            return; // ignore messages from other systems
        }

        // A valid topic has exactly four segments, e.g. "awareable/<uuid>/msg/tx" splits into
        // "awareable", "<uuid>", "msg" and "tx"; AwareableMessage reads segments 1 to 3 by index.
        if (topic.split("\\/").length != 4) {
            logger.warn("Received topic with unknown format {}", topic);
        } else {
            receivedMessages.incrementAndGet();

            // This first call appends the payload to the topic's buffer; the call at the end of
            // the loop passes null, so only bytes already buffered are examined.
            byte[] pl = getNextCompleteMessage(topic, payload.getPayload());

            while (pl != null) {

                try {
                    // Parsing can throw here; the catch below counts the frame as failed and still
                    // moves on to the next buffered frame instead of leaving the loop.
                    final AwareableMessage aw = new AwareableMessage(topic,pl);
                    completeMessages.incrementAndGet();

                    // Only these six module types reach listeners; a frame with any other module
                    // is counted as complete and then dropped.
                    if (aw.getAwfMessage().getModule() instanceof HubModule ||
                            aw.getAwfMessage().getModule() instanceof HeartBeatModule ||
                            aw.getAwfMessage().getModule() instanceof LocationModule ||
                            aw.getAwfMessage().getModule() instanceof DistancingModule ||
                            aw.getAwfMessage().getModule() instanceof ProximityModule ||
                            aw.getAwfMessage().getModule() instanceof UIModule) {

                        // A listener that throws is logged without stopping delivery to the
                        // remaining listeners.
                        handleListeners.submit(() -> {
                            for (AwareableListener l : listeners) {
                                try {
                                    l.onMessage(aw);
                                } catch (Throwable t) {
                                    logger.error("Listener failed on a message", t);
                                }
                            }
                        });

                    }

                } catch (Throwable t) {
                    failedMessages.incrementAndGet();
                    logger.error(t.getLocalizedMessage());

                }

                pl = getNextCompleteMessage(topic, null);
            }


        }
    }

    /**
     * Returns one complete frame, from the preamble through its data, or null when the buffer
     * holds no full frame yet. Synchronized on the manager, so the plain HashMap and each topic's
     * buffer are touched by one thread at a time. The buffer stays in write mode: position is the
     * count of stored bytes, and each consumed prefix is removed by the limit, position, compact,
     * limit sequence.
     */
    private synchronized byte[] getNextCompleteMessage(String topic, byte[] payload) {

        ByteBuffer rxBuffer = topicRxBuffer.get(topic);
        if (rxBuffer == null) {
            rxBuffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
            topicRxBuffer.put(topic,rxBuffer);
        }

        if (payload != null) {
            try {
                // ByteBuffer.put transfers nothing when the array exceeds the remaining space, so
                // an oversized payload is skipped whole and the bytes already stored are kept.
                rxBuffer.put(payload);
            } catch (Throwable t) {
                logger.error("Could not add payload with size {} to existing buffer with size {}: {}. Ignoring this payload.", payload.length, rxBuffer.position(), t.getLocalizedMessage());
            }
        }
        // Works on the first position() bytes of the backing array; anything beyond position is
        // not part of the stream.
        byte[] buffer = Utils.slice(rxBuffer.array(), 0, rxBuffer.position());

        // Too few bytes to test for a preamble; they stay buffered for the next call.
        if (buffer.length < AWFCommMessage.MSG_PREAMBLE_SIZE) {
            return null;
        }

        // When the first two bytes are not the preamble, one byte is dropped and the check
        // repeats, so leading bytes are discarded one at a time until a preamble lines up.
        do {
            if ((buffer[0] & 0xFF) == AWFCommMessage.MSG_PREAMBLE &&
                    (buffer[1] & 0xFF) == AWFCommMessage.MSG_PREAMBLE) {

                // We found the preamble
                if (buffer.length < (AWFCommMessage.MSG_HEADER_IDX + AWFCommMessage.MSG_HEADER_SIZE)) {
                    // Header is not complete yet. Await more bytes.
                    return null;
                }

                // Masking with 0xFF makes bytes from 0x80 upward compare as 128 to 255 instead of
                // as negative values.
                int headerCrc       = buffer[AWFCommMessage.MSG_CRC_HEADER_IDX] & 0xFF;
                int dataCrc         = buffer[AWFCommMessage.MSG_CRC_DATA_IDX]   & 0xFF;
                int hopMax          = buffer[AWFCommMessage.MSG_HOP_MAX_IDX] & 0xFF;
                int hopCnt          = buffer[AWFCommMessage.MSG_HOP_IDX]     & 0xFF;

                if (headerCrc != AWFCommMessage.calculateCRC(Utils.slice(buffer, AWFCommMessage.MSG_HEADER_IDX, AWFCommMessage.MSG_HEADER_SIZE))) {
                    // Header CRC mismatch: drop everything up to the header
                    rxBuffer.limit(rxBuffer.position());
                    rxBuffer.position(AWFCommMessage.MSG_HEADER_IDX);
                    rxBuffer.compact();
                    rxBuffer.limit(rxBuffer.capacity());
                    return null;
                }

                // CRC is OK here.
                DataView msgView = new DataView(buffer);

                // Walks the header: a 4-byte message id, 4-byte little-endian destination, source
                // and validator ids, then flags, type, data length and a reserved byte, 20 bytes
                // in all.
                int idx = AWFCommMessage.MSG_HEADER_IDX;

                int msg_id = 0;
                msg_id += buffer[idx + 0] * Math.pow(2,0);
                msg_id += buffer[idx + 1] * Math.pow(2,8);
                msg_id += buffer[idx + 2] * Math.pow(2,16);
                msg_id += buffer[idx + 3] * Math.pow(2,24);

                idx += 4;

                int msg_dst_id = msgView.getUint32(idx+0,true);
                int msg_src_id = msgView.getUint32(idx+4,true);
                int msg_validator_id = msgView.getUint32(idx+8,true);
                // skip over destination, source and validator
                idx += 12;

                int flags = msgView.getUint8(idx+0);
                int type = msgView.getUint8(idx+1);
                int msg_datalen = msgView.getUint8(idx+2);
                // skip over flags, type and the msg size
                idx += 3;
                // and skip over the reserved byte
                idx += 1;

                // Fewer than msg_datalen bytes follow the header fields, so the buffer is left
                // untouched and a later payload completes the frame.
                if (buffer.length - idx < msg_datalen) {

                    return null;
                }

                // Yes, data is here
                byte[] msg_data = msgView.slice(AWFCommMessage.MSG_DATA_IDX,AWFCommMessage.MSG_DATA_IDX + msg_datalen);

                if (dataCrc != AWFCommMessage.calculateCRC(msg_data)) {
                    rxBuffer.limit(rxBuffer.position());
                    rxBuffer.position(AWFCommMessage.MSG_DATA_IDX + msg_datalen);
                    // Data CRC mismatch.
                    rxBuffer.compact();
                    rxBuffer.limit(rxBuffer.capacity());
                    return msgView.slice(0,AWFCommMessage.MSG_DATA_IDX + msg_datalen);
                }

                // Removes the whole frame, MSG_DATA_IDX plus msg_datalen bytes, from the front of
                // the buffer; bytes of any following frame move to index 0.
                rxBuffer.limit(rxBuffer.position());
                rxBuffer.position(AWFCommMessage.MSG_DATA_IDX + msg_datalen);
                rxBuffer.compact();
                rxBuffer.limit(rxBuffer.capacity());

                int src_node_id = (msg_src_id & 0xFFFFFF00 ) >> 8;
                int dst_node_id = (msg_dst_id & 0xFFFFFF00 ) >> 8;

                int src_module_id =  msg_src_id & 0xFF;
                int dst_module_id = msg_dst_id & 0xFF;


                // Dropping an emptied buffer keeps the map from holding a 4096-byte buffer for
                // every topic ever seen; the next payload on this topic allocates a fresh one.
                if (rxBuffer.position() == 0) {
                    topicRxBuffer.remove(topic);
                }

                return msgView.slice(0,AWFCommMessage.MSG_DATA_IDX + msg_datalen);
            }

            // Removes only the first byte, e.g. 10 stored bytes become 9 starting with what was
            // index 1, then rebuilds the slice for the next preamble check.
            rxBuffer.limit(rxBuffer.position());
            rxBuffer.position(1);
            rxBuffer.compact();
            rxBuffer.limit(rxBuffer.capacity());
            buffer = Utils.slice(rxBuffer.array(), 0, rxBuffer.position());

        } while (rxBuffer.position() >= AWFCommMessage.MSG_PREAMBLE_SIZE);

        // Fewer than MSG_PREAMBLE_SIZE bytes remain and none is a preamble; they are kept for the
        // next payload.
        return null;
    }

    @Override
    public String getTopicFilter() {
        // The MQTT wildcard "#" matches every topic below "awareable", so all senders and
        // operations arrive in onMessage.
        return AWAREABLE_TOPIC + "/#";
    }

    @Override
    public String getAgentId() {
        return myUUID;
    }

    @Override
    public int getQos() {
        // QoS 0 is at-most-once delivery: messages are neither acknowledged nor resent.
        return 0;
    }

    public void sendTo(String uuid, byte[] payload) {
        // For example sendTo("abc", p) publishes p on "awareable/abc/msg/rx".
        String topic = AWAREABLE_TOPIC + "/" + uuid + "/msg/rx";
        // QoS 0 and not retained.
        mqttResource.publish(topic, payload, 0,false);
    }

    /**
     * Feeds a hex sample to the reassembler one byte per call, so every frame is built up from
     * many single-byte payloads; each complete frame is parsed and printed, without activate, MQTT
     * or listeners.
     */
    public static void main(String[] args) {

        AwareableManager m = new AwareableManager();

        String plxPayloadP1 = "aa aa 00 7c 05 00 00 00 0e 6c 41 ae ff 00 00 00";
        String plxPayloadP2 = "11 e4 0f 00 11 00 00 00 01 01 1e 00 9d 55 12 cb" +
                "0b d8 08 00 21 8a 13 1d 30 07 00 fe 75 ca 5d 19" +
                " f0 00 f0 00 f0 00 f0 00 00 00" +
                "aa aa 68 68 05 00 00 00 9d f3 98 a7 ff 00 00 00";
        String plxPayloadP3 = "11 e4 0f 00 11 00 00 00 01 01 1e 00 9d 55 12 cb" +
                "0b d8 08 00 22 8a 13 6f 76 ca 5d 19 01 c3 07 6d";

        String plxPayloadP4 = "f0 9e f2 c8 f1 29 f0 00 00 00";

        String plxPayloadP5 = "aa aa c0 7c 05 00 00 00 8f 56 95 9b ff 00 00 00" +
                "11 e4 0f 00 11 00 00 00 01 01 17 00 ed 8b 8e 6f" +
                "7c b8 07 00 5e 2a 0c 1e 62 00 41 00 20 00 20 00" +
                "00 00 f0" +
                "aa aa c0 7c 05 00 00 00 8f 56 95 9b ff 00 00 00" +
                "11 e4 0f 00 11 00 00 00 01 01 17 00 ed 8b 8e 6f" +
                "7c b8 07 00 5e 2a 0c 1e 62 00 41 00 20 00 20 00" +
                "00 00 f0";

        String totalPayload = plxPayloadP1 +
                plxPayloadP2 +
                plxPayloadP3 +
                plxPayloadP4 + plxPayloadP5;

        byte[] all = Utils.hexStringToByteArray(totalPayload);

        byte[] result = null;

        for (int i=0;i<all.length;i++) {
            result = m.getNextCompleteMessage("awareable/00000000-0000-0000-0000-000000000FE4/msg/tx", new byte[]{all[i]});

            if (result != null) {
                AwareableMessage msg =  new AwareableMessage("awareable/00000000-0000-0000-0000-000000000FE4/msg/tx",result);
                System.err.println("AWM: " + msg);
            }
        }

        System.err.println("Total bytes: " + all.length);

    }

    @Override
    public Map<String, String> getMetrics() {
        // All values are strings; the rates are those of the last timer run and stay 0 until its
        // first run.
        HashMap<String,String> metrics = new HashMap<>();
        metrics.put("mqttMessageCount","" + receivedMessages.get());
        metrics.put("awareableMessageCount","" + completeMessages.get());
        metrics.put("mqttMessageRate","" + messageRate);
        metrics.put("awareableMessageRate","" + completeMessageRate);
        metrics.put("failedMessages","" + failedMessages);
        return metrics;
    }
}
