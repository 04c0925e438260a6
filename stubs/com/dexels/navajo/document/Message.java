/*
 * Stand-in for the host server's document message: named properties, nested messages and, for an
 * array message, its elements.
 */
package com.dexels.navajo.document;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Message {
    public static final String MSG_TYPE_SIMPLE = "simple";
    public static final String MSG_TYPE_ARRAY = "array";

    private final String name;
    private final String type;
    private final Map<String, Property> properties = new LinkedHashMap<>();
    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final List<Message> elements = new ArrayList<>();

    Message(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Message property(String name, Object value) {
        properties.put(name, new Property(name, value));
        return this;
    }

    public Property getProperty(String name) {
        return properties.get(name);
    }

    public Message addMessage(Message m) {
        messages.put(m.getName(), m);
        return m;
    }

    /**
     * The name is matched exactly, so a path such as A/B finds nothing in this stub, unlike
     * Navajo, whose getMessage follows slash-separated paths.
     */
    public Message getMessage(String name) {
        return messages.get(name);
    }

    public Message addElement(Message element) {
        elements.add(element);
        return element;
    }

    public Message[] getElements() {
        return elements.toArray(new Message[0]);
    }

    void write(PrintWriter out, String indent) {
        out.println(indent + "<message name=\"" + escape(name) + "\""
                + (MSG_TYPE_ARRAY.equals(type) ? " type=\"array\"" : "") + ">");
        writeContent(out, indent + "  ");
        out.println(indent + "</message>");
    }

    void writeContent(PrintWriter out, String indent) {
        for (Property p : properties.values()) {
            out.println(indent + "<property name=\"" + escape(p.getName()) + "\" value=\""
                    + escape(String.valueOf(p.getTypedValue())) + "\"/>");
        }
        for (Message m : messages.values()) {
            m.write(out, indent);
        }
        for (Message e : elements) {
            e.write(out, indent);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
