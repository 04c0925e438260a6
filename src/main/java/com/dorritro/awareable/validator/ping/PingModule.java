/*
 * Wraps a ping payload: the count is the unsigned byte 0, and the date is the local time at
 * construction rather than anything in the payload. Message type is always 0, and setMessageType
 * ignores its argument.
 */
package com.dorritro.awareable.validator.ping;

import com.dorritro.awareable.api.AwareableModule;
import com.dorritro.awareable.api.Constants;
import com.dorritro.awareable.api.Utils;

import java.util.Date;

public class PingModule implements AwareableModule {


    private int ping_cnt;
    private Date date;

    public PingModule(byte[] payload) {

        ping_cnt = Utils.getUint8(payload, 0);
        date = new Date();
    }


    public int getPingCount() {
        return ping_cnt;
    }

    public Date getDate() {
        return date;
    }

    public int getId() {
        return Constants.MODULE_PING;
    }

    @Override
    public void setMessageType(int m) {

    }

    @Override
    public int getMessageType() {
        return 0;
    }
}
