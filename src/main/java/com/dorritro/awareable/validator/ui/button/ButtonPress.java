/*
 * Turns a raw button message into a UIMessage whose count is its first byte.
 */
package com.dorritro.awareable.validator.ui.button;

import com.dorritro.awareable.validator.ui.UIMessage;

public class ButtonPress extends UIMessage {
    int count;

    public ButtonPress(byte[] rawMessage){
        // The byte is sign-extended, so 0xFF gives -1; an empty array throws.
        this.count = rawMessage[0];
    }

    public int getCount(){
        return this.count;
    }

    @Override
    public String getMessageType(){return "ButtonPress"; }
}
