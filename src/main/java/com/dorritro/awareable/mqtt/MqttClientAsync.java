/*
 * Stand-alone MQTT test client built on Paho's MqttAsyncClient with in-memory persistence, acting
 * as its own callback. connect starts an asynchronous, auto-reconnecting clean session. Every
 * subscribe is recorded in a map first, and connectComplete replays that map after each connect or
 * reconnect. publish sends retained messages and blocks until delivered; publish, subscribe,
 * connect and disconnect print failures instead of throwing them. main connects, subscribes to all
 * awareable topics and publishes one configuration message.
 */
package com.dorritro.awareable.mqtt;

import com.dorritro.awareable.api.AWFCommMessage;
import com.dorritro.awareable.api.AWFConfigMessage;
import com.dorritro.awareable.api.AWFMessageHeader;
import com.dorritro.awareable.api.Utils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MqttClientAsync implements MqttCallbackExtended {

    private String broker;
    private String username = null;
    private String password = null;
    private String clientId;
    private MemoryPersistence persistence;
    private MqttConnectOptions connOpts;
    private MqttAsyncClient sampleClient;
    /**
     * Topic to QoS of each subscription; ConcurrentHashMap lets connectComplete re-put entries
     * while iterating over them.
     */
    private Map<String,Integer> subscriptions = new ConcurrentHashMap<String,Integer>();

    public void connectionLost(Throwable cause) {
        System.err.println("connection lost");
    }

    public void deliveryComplete(IMqttDeliveryToken token) {
        System.out.println("Pub complete");
    }

    /**
     * Prints each received message with its payload in hex; nothing is forwarded.
     */
    public void messageArrived(String topic, MqttMessage message)
            throws Exception {
        System.out.println("topic: " + topic);
        System.out.println("message: " + Utils.byteArrayToHex(message.getPayload()));

    }

    public MqttClientAsync(String broker, String clientId) {
        this.broker = broker;
        this.clientId = clientId;
        try {
            persistence = new MemoryPersistence();
            connOpts = new MqttConnectOptions();
            // A null or empty id is replaced with one generated by Paho before the client is
            // built.
            if (clientId == null || clientId.equals("")) {
                clientId = MqttAsyncClient.generateClientId();
            }

            // A failure is printed and thrown, since every later call needs sampleClient.
            sampleClient = new MqttAsyncClient(broker, clientId, persistence);
        } catch(Exception e){
            System.out.println(e);
            throw new IllegalStateException("Could not create MQTT client for " + broker, e);
        }

    }

    public void connect() {
        try {
            System.out.println("Connecting to broker: "+broker);
            // Clean session means the broker keeps no subscriptions across connects, so
            // connectComplete subscribes again. Reconnect is automatic, and each connect attempt
            // times out after 5 seconds.
            connOpts.setCleanSession(true);
            connOpts.setAutomaticReconnect(true);
            connOpts.setConnectionTimeout(5);

            if (username != null) {
                connOpts.setUserName(username);
                // Set only when a username is present; the password is read at that point.
                connOpts.setPassword(password.toCharArray());
                System.err.println("Set username and password");

            }

            // Returns at once and the listener reports the result later, so the isConnected value
            // printed below may still be false.
            sampleClient.connect(connOpts,null,new IMqttActionListener() {

                @Override
                public void onFailure(IMqttToken token, Throwable cause) {
                    System.err.println("Failed connecting");

                }

                @Override
                public void onSuccess(IMqttToken token) {
                    System.err.println("Conneceted to broker");
                }
            } );
            // Registers this object for connectionLost, messageArrived, deliveryComplete and
            // connectComplete.
            sampleClient.setCallback(this);
            System.err.println("Is connected: " + sampleClient.isConnected());

        }catch (Exception e) {
            System.out.println("conn error"+e);
        }

    }

    public void publish(String topic, byte[] message, int qos) {
        try {

            MqttMessage mqttMessage = new MqttMessage(message);
            mqttMessage.setQos(qos);
            // Retained, so the broker keeps this message as the latest on its topic and hands it
            // to clients that subscribe later.
            mqttMessage.setRetained(true);

                IMqttDeliveryToken token = sampleClient.publish(topic, mqttMessage);
                // Blocks until delivery finishes at the given QoS; the 100 ms sleep that follows
                // delays every publish further.
                token.waitForCompletion();
                Thread.sleep(100);
                System.out.println("Message published");

        } catch(Exception e) {
            e.printStackTrace();
            System.out.println("pub error :"+e);
        }


    }

    public void subscribe(String[] topics, int[] qos) {
        try {
            for (int i = 0; i < topics.length; i++) {
                // Recorded before the broker call, so a subscription that fails now is still
                // replayed by connectComplete; topics and qos are parallel arrays of equal length.
                subscriptions.put(topics[i], qos[i]);
            }

            sampleClient.subscribe(topics,qos);
            System.out.println("Subscribed");


        } catch (Exception e) {

            System.out.println("sub error :"+e);
        }

    }

    public void subscribe(String topic, int qos) {
        try {
            subscriptions.put(topic, qos);

            sampleClient.subscribe(topic,qos);
            System.out.println("Subscribed");
        } catch (Exception e) {
            System.out.println("sub error: " + e);
        }

    }

    public void disconnect()  {
        try {
            // Paho's async disconnect returns a token without waiting, so "Disconnected" can print
            // before the connection has closed.
            sampleClient.disconnect();
            System.out.println("Disconnected");
        } catch(Exception e) {
            System.out.println("disconnect error"+e);
        }

    }

    public static void main(String[] args) throws Exception {

        MqttClientAsync c = new MqttClientAsync(args.length > 0 ? args[0] : "tcp://203.0.113.10:8083", "Awareable Client " + System.currentTimeMillis());

        c.username = "<username>";
        c.password = "<password>";
        c.connect();
        // Gives the asynchronous connect a second before subscribing; a subscribe made too early
        // is still retried by connectComplete.
        Thread.sleep(1000);
        c.subscribe("awareable/#",0);

        String hexPayload = "aa aa 80 50 05 00 00 00 b3 30 5b f0 ff 00 00 00" +
                            "11 e2 06 00 11 00 00 00 01 01 1c 00 f2 3e 6c 14" +
                            "80 f1 06 00 13 1e 8e 00 5d 00 75 00 e7 07 06 15" +
                            "11 05 00 4d 00 01 00 00";

        String medScalePayload2 = "aa aa 68 68 05 00 00 00 9d f3 98 a7 ff 00 00 00" +
                "11 e4 0f 00 11 00 00 00 01 01 1e 00 9d 55 12 cb" +
                "0b d8 08 00 22 8a 13 6f 76 ca 5d 19 01 c3 07 6d" +
                "f0 9e f2 c8 f1 29 f0 00 00 00";

        String plxPayload = "aa aa c0 7c 05 00 00 00 8f 56 95 9b ff 00 00 00" +
                "11 e4 0f 00 11 00 00 00 01 01 17 00 ed 8b 8e 6f" +
                "7c b8 07 00 5e 2a 0c 1e 62 00 41 00 20 00 20 00" +
                "00 00 f0";

        byte[] pl = Utils.hexStringToByteArray(plxPayload);

        // Builds a configuration frame from a header with message id, destination, source and
        // validator ids, flags and type, plus one config entry; getPayload yields the bytes
        // published to the rx topic.
        AWFCommMessage acm = new AWFCommMessage();

        AWFMessageHeader h = new AWFMessageHeader();
        h.setMessageId(6);
        h.setDestination(Utils.hexStringToByteArray("13FFFFFF"));
        h.setSource(Utils.hexStringToByteArray("ABABABFF"));
        h.setValidator(Utils.hexStringToByteArray("02FFFFFF"));
        h.setFlags(0);
        h.setType(1);

        acm.setHeader(h);

        AWFConfigMessage config = new AWFConfigMessage();
        config.setType(1);
        config.setLength(4);
        config.setValue(90);

        acm.setConfigMessage(config);


        c.publish("awareable/76fde15a-4b28-1d77-4ae9-b7e0009d3f46/msg/rx", acm.getPayload(),0);

    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        System.err.println("In connectComplete: " + reconnect + ", " + serverURI);
        // Subscriptions made earlier, also those that failed while not connected.
        for (Map.Entry<String,Integer> s : subscriptions.entrySet()) {
            // subscribe puts the same key again, so the map keeps one entry per topic.
            subscribe(s.getKey(), s.getValue());
        }

    }
}
