/*
 * Holds SDK start-up options built through Builder and maps the chosen CloudEnv onto the client
 * library's CloudAppEnv. Builder collects settings with chainable setters, and create copies each
 * of them into a new SdkConfig. The result exposes only getters, so a different setting needs a
 * new build.
 */
package com.sq.sdk.zennorio;

import com.zallevan.client.api.CloudAppEnv;

/**
 * sdk 配置
 */
public final class SdkConfig {
    private boolean isSupport265 = true;
    private boolean isEnableLog;
    private boolean enableStretch;
    private boolean permissionCheck;
    private boolean isSupportLiveIm;
    private boolean usePoolAPI;
    private boolean multiplexing;
    private ISdkInitListener sdkInitListener;
    private CloudEnv appEnv;
    private String businessChannelCode;
    private CloudType cloudType;
    private String liveRoomId;
    /**
     * Defaults to 1 when Builder.setEncoderType is never called, though create always overwrites
     * it with the Builder's value.
     */
    private int encoderType = 1;

    /**
     * usePoolAPI and multiplexing set here are defaults that create always overwrites with the
     * Builder's values.
     */
    private SdkConfig(CloudEnv appEnv, boolean isEnableLog, boolean isSupport265) {
        this.appEnv = appEnv;
        this.isEnableLog = isEnableLog;
        this.isSupport265 = isSupport265;
        this.usePoolAPI = true;
        this.multiplexing = false;
    }

    /**
     * NEWTEST maps to LOCAL, SQC to PRO_CLUSTER and YYX to PRO; the string values on CloudEnv play
     * no part here. A null appEnv makes the switch throw NullPointerException.
     */
    public CloudAppEnv getAppEnv() {
        CloudAppEnv env = CloudAppEnv.LOCAL;
        switch (appEnv) {
            case NEWTEST:
                env = CloudAppEnv.LOCAL;
                break;
            case SQC:
                env = CloudAppEnv.PRO_CLUSTER;
                break;
            case YYX:
                env = CloudAppEnv.PRO;
                break;
        }
        return env;
    }

    public boolean isEnableLog() {
        return isEnableLog;
    }

    public boolean isSupport265() {
        return isSupport265;
    }

    public boolean isSupportLiveIm() {
        return isSupportLiveIm;
    }

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public boolean isPermissionCheck() {
        return permissionCheck;
    }

    public int getEncoderType() {
        return encoderType;
    }

    public boolean isEnableStretch() {
        // Logs at debug level on every call, so frequent callers produce one line each time.
        com.sq.sdk.zennorio.Log.d("SdkConfig", "isEnableStretch " + enableStretch);
        return enableStretch;
    }

    public boolean isUsePoolAPI() {
        return usePoolAPI;
    }

    public boolean isMultiplexing() {
        return multiplexing;
    }

    public String getBusinessChannelCode() {
        return businessChannelCode;
    }

    public ISdkInitListener getSdkInitListener() {
        return sdkInitListener;
    }

    public CloudType getCloudType() {
        return cloudType;
    }

    /**
     * Defaults: H.265 support and pool API on, multiplexing off, encoder type 1 and cloud type
     * CLOUD_TYPE_PHONE. The other flags stay false and the strings and listener stay null until
     * set.
     */
    public static final class Builder {
        private boolean isSupport265 = true;
        private boolean isEnableLog;
        private boolean isSupportLiveIm;
        /**
         * Public, so it can also be set directly without setPoolApi; create reads whichever value
         * is current at that moment.
         */
        public boolean usePoolApi = true;
        private boolean multiplexing = false;
        private int evncType = 1;
        private boolean enableStretch;
        private boolean permissionCheck;
        private CloudEnv appEnv;
        private ISdkInitListener sdkInitListener;
        private String liveRoomId;
        private String businessChannelCode;
        private CloudType cloudType = CloudType.CLOUD_TYPE_PHONE;

        /**
         * appEnv is not checked here; a null only surfaces later, when getAppEnv switches on it.
         */
        public Builder(CloudEnv appEnv) {
            this.appEnv = appEnv;
        }

        public Builder setEnableLog(boolean enableLog) {
            isEnableLog = enableLog;
            return this;
        }

        public Builder setSupportH265(boolean support265) {
            isSupport265 = support265;
            return this;
        }

        public Builder setSupportLiveIm(boolean supportLiveIm) {
            isSupportLiveIm = supportLiveIm;
            return this;
        }

        public Builder setLiveRoomId(String liveRoomName) {
            liveRoomId = liveRoomName;
            return this;
        }

        public Builder setSdkInitListener(ISdkInitListener sdkInitListener) {
            this.sdkInitListener = sdkInitListener;
            return this;
        }

        public Builder setPoolApi(boolean usePoolApi) {
            this.usePoolApi = usePoolApi;
            return this;
        }

        public Builder setMultiplexing(boolean multiplexing) {
            this.multiplexing = multiplexing;
            return this;
        }

        public Builder enableStretch(boolean enableStretch) {
            this.enableStretch = enableStretch;
            return this;
        }

        public Builder setEncoderType(int edncType) {
            this.evncType = edncType;
            return this;
        }

        public Builder setPermissionCheck(boolean check) {
            this.permissionCheck = check;
            return this;
        }

        public Builder setBusinessChannelCode(String businessChannelCode) {
            this.businessChannelCode = businessChannelCode;
            return this;
        }

        public Builder setCloudType(CloudType cloudType) {
            this.cloudType = cloudType;
            return this;
        }


        /**
         * Each call builds a new SdkConfig from the current fields, so one Builder can produce
         * several configs, and later setter calls do not affect configs already created.
         */
        public SdkConfig create() {
            SdkConfig appConfig = new SdkConfig(this.appEnv, this.isEnableLog, this.isSupport265);
            appConfig.isSupportLiveIm = isSupportLiveIm;
            appConfig.sdkInitListener = sdkInitListener;
            appConfig.liveRoomId = liveRoomId;
            appConfig.usePoolAPI = usePoolApi;
            appConfig.multiplexing = multiplexing;
            appConfig.enableStretch = enableStretch;
            appConfig.encoderType = evncType;
            appConfig.permissionCheck = permissionCheck;
            appConfig.businessChannelCode = businessChannelCode;
            appConfig.cloudType = cloudType;
            return appConfig;
        }
    }


    /**
     * Each constant carries a lowercase key returned by getValue, while getAppEnv maps by constant
     * rather than by this string.
     */
    public enum CloudEnv {
        NEWTEST("local"),
        YYX("pro"),
        SQC("pro_cluster");

        private String value;

        CloudEnv(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
