package com.xh.channel.bean;

/**
 * Routing flags the server sends encrypted (init data.common.device, pay data.device): login
 * routes login and logout, play routes pay, to the delegate plugin instead of the channel.
 */
public class Device {
    public boolean login;
    public boolean play;

    @Override
    public String toString() {
        return "Device{login=" + login + ", play=" + play + "}";
    }
}
