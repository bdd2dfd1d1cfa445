package com.sq.sdk.zennorio;

public final class BuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "com.sq.sdk.zennorio";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "wanxinapp";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "wanxin_stream";
    public static final String LIBRARY_PACKAGE_NAME = "com.sq.sdk.zennorio";
    public static final String MEMID_SQC = "YOUR_MEMID_SQC";
    public static final String MEMID_YYX = "YOUR_MEMID_YYX";
    public static final String PID_SQC = "YOUR_PID_SQC";
    public static final String PID_YYX = "YOUR_PID_YYX";
    public static final String SERVICE_TYPE = "boxstream";
    public static final int VERSION_CODE = 122;
    public static final String VERSION_NAME = "1.22";
}
