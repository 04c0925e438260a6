/*
 * Stand-in for the host server's start. It does the host's part for this plug-in and no more: the
 * MQTT resource on a broker, a cluster of one, the host's scripts, the plug-in's components set up
 * and activated as the component runtime does, and one trigger for each awareable event kind.
 * Usage: NavajoServer [broker URL, default tcp://localhost:1883]; runs until stopped.
 */
package com.dexels.navajo.server;

import com.dexels.navajo.document.Message;
import com.dexels.navajo.document.Navajo;
import com.dexels.navajo.document.NavajoFactory;
import com.dexels.navajo.resource.mqtt.MQTTResource;
import com.dexels.navajo.scheduler.triggers.TriggerAndTaskCreator;
import com.dexels.navajo.script.api.Access;
import com.dexels.navajo.server.enterprise.tribe.TribeManager;
import com.dexels.navajo.server.enterprise.tribe.TribeManagerFactory;
import com.dexels.navajo.server.metrics.MetricsManager;
import com.dorritro.awareable.mqtt.AwareableManager;
import com.dorritro.awareable.trigger.AwareableTrigger;
import com.dorritro.awareable.trigger.AwareableTriggerFactory;

import java.util.Date;
import java.util.UUID;

public class NavajoServer {
    /**
     * The task that each trigger runs: it writes the trigger's input document to standard output.
     */
    public static final String PRINT_INPUT_TASK = "awareable/tasks/PrintInput";

    public static void main(String[] args) throws Exception {
        String broker = args.length > 0 ? args[0] : "tcp://localhost:1883";
        MQTTResource mqtt = new MQTTResource(broker);
        TribeManager tribe = new TribeManager(UUID.randomUUID().toString());
        TribeManagerFactory.setInstance(tribe);
        TriggerAndTaskCreator creator = new TriggerAndTaskCreator();

        ScriptRunnerSingleton.getInstance().registerScript(PRINT_INPUT_TASK, a -> a.getInDoc().write(System.out));
        ScriptRunnerSingleton.getInstance().registerScript("awareable/parsers/ParseHubData", NavajoServer::parseHubData);

        AwareableManager manager = new AwareableManager();
        manager.setMqttResource(mqtt);
        manager.setTribeManager(tribe);
        manager.activate();

        AwareableTriggerFactory factory = new AwareableTriggerFactory();
        factory.setMyManager(manager);
        factory.setTriggerAndTaskCreator(creator);
        factory.activate();
        for (String description : new String[] {AwareableTrigger.HUB_POSTFIX, AwareableTrigger.HEARTBEAT_POSTFIX,
                AwareableTrigger.BUTTON_PRESS, AwareableTrigger.LOCATION, AwareableTrigger.PROXIMITY,
                AwareableTrigger.DISTANCE}) {
            creator.createTrigger(AwareableTrigger.TRIGGER_PREFIX + ":" + description, "default", PRINT_INPUT_TASK);
        }

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            System.out.println("AwareableManager metrics: " + MetricsManager.getModule("AwareableManager").getMetrics());
            manager.deactivate();
        }));
        System.err.println("NavajoServer running on " + broker + "; stop it with Ctrl-C");
        Thread.currentThread().join();
    }

    /**
     * The host's parser for hub profiles that the plug-in does not know: it answers the raw data as
     * one hex sensor reading.
     */
    public static void parseHubData(Access access) {
        Message in = access.getInDoc().getMessage("Awareable");
        Navajo out = access.getOutDoc();
        NavajoFactory f = NavajoFactory.getInstance();
        Message profile = out.addMessage(f.createMessage(out, "ProfileData"))
                .property("ProfileName", in.getProperty("ProfileId").getTypedValue())
                .property("ProfileServiceName", in.getProperty("ServiceId").getTypedValue());
        profile.addMessage(f.createMessage(out, "SensorData", Message.MSG_TYPE_ARRAY))
                .addElement(f.createMessage(out, "SensorData").property("Type", "raw").property("Unit", "hex")
                        .property("Value", in.getProperty("Data").getTypedValue()).property("Timestamp", new Date()));
    }
}
