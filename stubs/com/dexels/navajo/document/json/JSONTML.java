/*
 * Stand-in for the host server's JSON to document conversion: objects become sub-messages, arrays
 * array messages with one element per item, scalars properties.
 */
package com.dexels.navajo.document.json;

import com.dexels.navajo.document.Message;
import com.dexels.navajo.document.Navajo;
import com.dexels.navajo.document.NavajoFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

public class JSONTML {
    private static final ObjectMapper mapper = new ObjectMapper();

    public Navajo parse(Reader r, String name) throws IOException {
        Navajo n = NavajoFactory.getInstance().createNavajo();
        n.addMessage(toMessage(n, name, mapper.readTree(r)));
        return n;
    }

    public static Message toMessage(Navajo n, String name, JsonNode node) {
        Message m = NavajoFactory.getInstance().createMessage(n, name,
                node.isArray() ? Message.MSG_TYPE_ARRAY : Message.MSG_TYPE_SIMPLE);
        if (node.isArray()) {
            for (JsonNode item : node) {
                m.addElement(toMessage(n, name, item));
            }
        } else if (node.isValueNode()) {
            m.property(name, value(node));
        }
        for (Map.Entry<String, JsonNode> f : node.properties()) {
            if (f.getValue().isContainerNode()) {
                m.addMessage(toMessage(n, f.getKey(), f.getValue()));
            } else {
                m.property(f.getKey(), value(f.getValue()));
            }
        }
        return m;
    }

    private static Object value(JsonNode v) {
        if (v.isNull()) {
            return null;
        }
        if (v.isNumber()) {
            return v.numberValue();
        }
        return v.isBoolean() ? (Object) v.booleanValue() : v.asText();
    }
}
