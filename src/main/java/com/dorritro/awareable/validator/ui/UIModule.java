/*
 * Holds a raw UI payload and builds a UIMessage from it lazily, choosing the class by message
 * type. setMessageType must be called before the first getUIMessage, because the result is cached
 * and later type changes do not rebuild it.
 */
package com.dorritro.awareable.validator.ui;

import com.dorritro.awareable.api.AwareableModule;
import com.dorritro.awareable.api.Constants;

public class UIModule implements AwareableModule {

    final byte[] data;
    UIMessage message;
    int messageType;

    public UIModule(byte[] payload){
        this.data=payload;
    }

    @SuppressWarnings("rawtypes")
    public synchronized UIMessage getUIMessage(){
         
        // Cached after the first success; synchronized so concurrent callers share one instance.
        if (message!=null) return message;

        // An unregistered type yields null here, making getConstructor throw; the catch returns
        // null and a later call retries.
        Class clazz =  RegisteredUIMessage.registeredParsers.get(messageType);

        try{
            message=(UIMessage)clazz.getConstructor(new Class[]{byte[].class}).newInstance(new Object[]{data});
        }catch(Exception e){
            e.printStackTrace();
            message=null;
        }
        return message;
    }

    @Override
    public int getId() {
        return Constants.MODULE_UI;
    }

    @Override
    public void setMessageType(int m) {
        messageType = m;
    }

    @Override
    public int getMessageType(){ return messageType; }
}
