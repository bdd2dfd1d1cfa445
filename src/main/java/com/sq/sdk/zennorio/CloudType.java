package com.sq.sdk.zennorio;

/**
 * What the session runs in the cloud; its value goes into the launch bundle under "cloud_type".
 */
public enum CloudType {
    CLOUD_TYPE_PHONE("cloudphone");

    private final String value;

    CloudType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
