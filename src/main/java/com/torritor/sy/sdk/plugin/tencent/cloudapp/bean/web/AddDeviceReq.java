/*
 * Request body for adding devices: a list of Device entries, each serialised by Gson under the
 * snake_case names in its annotations. Setters on both the wrapper and Device return their own
 * object, so a device can be built in one chain and collected into the list.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.web;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddDeviceReq {
    /**
     * The list is null until setDevices runs, and the setter stores the given list itself, so
     * later changes to that list show up in this request.
     */
    private List<Device> devices;

    public List<Device> getDevices() {
        return devices;
    }

    public AddDeviceReq setDevices(List<Device> devices) {
        this.devices = devices;
        return this;
    }

    /**
     * Nested static class, so a Device can be created without an AddDeviceReq instance and added
     * to the list afterwards.
     */
    public static class Device {
        @SerializedName("sdk_user_id")
        private String sdkUserId;

        @SerializedName("custom_name")
        private String customName;

        @SerializedName("user_phone_id")
        private String userPhoneId;

        /**
         * The start and end times are plain strings. Nothing here parses or validates them, so
         * their format is whatever the caller supplies.
         */
        @SerializedName("valid_start_time")
        private String validStartTime;

        @SerializedName("valid_end_time")
        private String validEndTime;

        /**
         * status and running_status are also strings, passed through unchanged, not enums or
         * numbers.
         */
        @SerializedName("status")
        private String status;

        @SerializedName("running_status")
        private String runningStatus;


        public String getSdkUserId() {
            return sdkUserId;
        }

        public Device setSdkUserId(String sdkUserId) {
            this.sdkUserId = sdkUserId;
            return this;
        }

        public String getCustomName() {
            return customName;
        }

        public Device setCustomName(String customName) {
            this.customName = customName;
            return this;
        }

        public String getUserPhoneId() {
            return userPhoneId;
        }

        public Device setUserPhoneId(String userPhoneId) {
            this.userPhoneId = userPhoneId;
            return this;
        }

        public String getValidStartTime() {
            return validStartTime;
        }

        public Device setValidStartTime(String validStartTime) {
            this.validStartTime = validStartTime;
            return this;
        }

        public String getValidEndTime() {
            return validEndTime;
        }

        public Device setValidEndTime(String validEndTime) {
            this.validEndTime = validEndTime;
            return this;
        }

        public String getStatus() {
            return status;
        }

        public Device setStatus(String status) {
            this.status = status;
            return this;
        }

        public String getRunningStatus() {
            return runningStatus;
        }

        public Device setRunningStatus(String runningStatus) {
            this.runningStatus = runningStatus;
            return this;
        }
    }
}
