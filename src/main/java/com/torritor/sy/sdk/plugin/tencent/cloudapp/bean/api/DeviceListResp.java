/*
 * Empty payload type for the device-list reply, declaring no fields at all.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api;

public class DeviceListResp {
}
