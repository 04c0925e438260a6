/*
 * Stand-in for the host server's JSON converter factory.
 */
package com.dexels.navajo.document.json;

public class JSONTMLFactory {
    public static JSONTML getInstance() {
        return new JSONTML();
    }
}
