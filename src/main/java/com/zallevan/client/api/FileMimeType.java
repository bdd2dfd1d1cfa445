package com.zallevan.client.api;

/**
 * Kind of an uploaded file; the action tells the cloud device what to do with it.
 */
public enum FileMimeType {
    APK("installApk"),
    FILES("saveFile"),
    IMAGE("saveImage");

    private final String action;

    FileMimeType(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
