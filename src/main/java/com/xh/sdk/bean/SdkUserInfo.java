package com.xh.sdk.bean;

/**
 * Held by SDKManager (getSdkUserInfo); nothing fills or reads its content.
 */
public class SdkUserInfo {
}
