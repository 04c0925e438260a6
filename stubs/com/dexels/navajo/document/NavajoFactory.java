/*
 * Stand-in for the host server's document factory.
 */
package com.dexels.navajo.document;

public class NavajoFactory {
    private static final NavajoFactory instance = new NavajoFactory();

    public static NavajoFactory getInstance() {
        return instance;
    }

    public Navajo createNavajo() {
        return new Navajo();
    }

    public Message createMessage(Navajo n, String name) {
        return createMessage(n, name, Message.MSG_TYPE_SIMPLE);
    }

    /**
     * type is Message.MSG_TYPE_SIMPLE or Message.MSG_TYPE_ARRAY.
     */
    public Message createMessage(Navajo n, String name, String type) {
        return new Message(name, type);
    }
}
