/*
 * Abstract base for parsed UI messages, each reporting its type as a string.
 */
package com.dorritro.awareable.validator.ui;

public abstract class UIMessage {
    public abstract String getMessageType();
}
