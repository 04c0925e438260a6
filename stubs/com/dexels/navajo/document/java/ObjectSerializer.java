/*
 * Stand-in for the host server's object to document serializer: the object as Jackson sees it,
 * turned into a message by the same conversion as JSONTML.
 */
package com.dexels.navajo.document.java;

import com.dexels.navajo.document.Message;
import com.dexels.navajo.document.NavajoFactory;
import com.dexels.navajo.document.json.JSONTML;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectSerializer<T> {
    private static final ObjectMapper mapper = new ObjectMapper();

    public Message toMessage(T object, String name) {
        return JSONTML.toMessage(NavajoFactory.getInstance().createNavajo(), name, mapper.valueToTree(object));
    }
}
