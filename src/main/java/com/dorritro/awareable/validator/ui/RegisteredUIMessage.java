/*
 * Maps UI message type codes to the classes UIModule builds reflectively and casts to UIMessage;
 * each needs a public constructor taking byte[]. The static block fills the map when the class
 * loads.
 */
package com.dorritro.awareable.validator.ui;

import com.dorritro.awareable.validator.ui.button.ButtonPress;

import java.util.HashMap;
import java.util.Map;

public class RegisteredUIMessage {

    static Map<Integer, Class<?>> registeredParsers=new HashMap<Integer, Class<?>>();

    public static final int UI_BUTTON_PRESS = 0x02;
    
    static{
        registeredParsers.put(UI_BUTTON_PRESS, ButtonPress.class);
    }
}
