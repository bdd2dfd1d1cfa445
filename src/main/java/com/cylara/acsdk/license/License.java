/*
 * Abstract base with a keyLength field of 240 and three static native methods.
 */
package com.cylara.acsdk.license;

public abstract class License {

    protected int keyLength = 240;

    protected static native byte[] et(byte[] in);

    protected static native byte[] dt(byte[] key);

    protected static native boolean cs(String appKey, String appSecret, String appId, long expireTime);
}
