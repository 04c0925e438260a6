/*
 * Parsed module data exposing an id and a settable message type.
 */
package com.dorritro.awareable.api;

public interface AwareableModule {
    int getId();
    void setMessageType(int t);
    int getMessageType();
}
