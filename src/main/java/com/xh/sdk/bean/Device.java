package com.xh.sdk.bean;

/**
 * Decoded data.common.device of the init answer; the sdk reads none of its fields.
 */
public class Device {
}
