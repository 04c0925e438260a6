package com.dorritro.awareable.api;

import com.dorritro.awareable.mqtt.AwareableMessage;

/**
 * SDK parsed messages consumer. Message passed to this interface will contain handled and parsed
 * message.
 */
public interface AwareableListener {
    /**
     * Callback for the message.
     *
     * @param data AwareableMessage holding AWF data
     */
    void onMessage(AwareableMessage data);
}
