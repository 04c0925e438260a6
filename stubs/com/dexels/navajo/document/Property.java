/*
 * Stand-in for the host server's document property: a named value, kept as it was set.
 */
package com.dexels.navajo.document;

public class Property {
    private final String name;
    private final Object value;

    Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getTypedValue() {
        return value;
    }
}
