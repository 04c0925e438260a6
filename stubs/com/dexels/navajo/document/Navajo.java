/*
 * Stand-in for the host server's document: top-level messages found by '/'-separated paths, written
 * out as indented XML.
 */
package com.dexels.navajo.document;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class Navajo {
    private final Message root = new Message("tml", Message.MSG_TYPE_SIMPLE);

    Navajo() {
    }

    public Message addMessage(Message m) {
        return root.addMessage(m);
    }

    /**
     * A path such as "/ProfileData/SensorData"; the leading '/' is optional. Null where absent.
     */
    public Message getMessage(String path) {
        Message m = root;
        for (String name : path.replaceFirst("^/", "").split("/")) {
            m = m == null ? null : m.getMessage(name);
        }
        return m;
    }

    /**
     * A path such as "/ProfileData/ProfileName": the message path, then the property name.
     */
    public Property getProperty(String path) {
        int slash = path.lastIndexOf('/');
        Message m = slash <= 0 ? root : getMessage(path.substring(0, slash));
        return m == null ? null : m.getProperty(path.substring(slash + 1));
    }

    public void write(OutputStream out) {
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        pw.println("<tml>");
        root.writeContent(pw, "  ");
        pw.println("</tml>");
        pw.flush();
    }
}
