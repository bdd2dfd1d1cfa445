/*
 * Holds the settings for one start request. Callers fill them in through the nested Builder and
 * read them back through getters. A caller creates a Builder with the tokens and package name,
 * then chains setters that each store one value and return the same Builder. It then calls
 * create(), which copies every builder field into a new instance and stamps it with the current
 * time. Once built, only the cloud-phone switch flag has a public setter, and userPhoneId can also
 * be written by classes in the same package. Lists, arrays, bitmaps, listeners and UI config
 * objects are held by reference, so the caller and every config built from one builder share them.
 */
package com.sq.sdk.zennorio;

import android.graphics.Bitmap;

import java.util.List;

public final class StartConfig {
    public static final int PERMISSION_REQUEST_CODE = 0xFF11;

    /**
     * The 3*60 initializer (180) never shows through, because instances only come from
     * Builder.create(), which always overwrites this field with the builder's own idle time, whose
     * default is also 180.
     */
    private int mIdleTime = 3*60;
    /**
     * uKey, uToken and pkgName are set only by the private constructor and have no setters, so
     * they keep the values given to the Builder for the life of the instance.
     */
    private String uKey;
    private String uToken;
    private String  sharedToken;
    private String  originalToken;
    private String  pkgName;
    public String getOriginalToken() {
        return originalToken;
    }
    public String getuKey() {
        return uKey;
    }

    public String getuToken() {
        return uToken;
    }
    public String getPkgName() {
        return pkgName;
    }

    private String userId;
    public String getUserId() {
        return userId;
    }
    /**
     * Has no access modifier, so besides create() any class in this package can read or assign it
     * directly after the config is built.
     */
    String userPhoneId;
    public String getUserPhoneId() {
        return userPhoneId;
    }

    private int orientation;
    private int keepingTime;
    private boolean isQueue;
    private boolean isUseDefaultUI;
    private String transportMode;
    private int protocol;
    private ICloudSdkListener listener;
    private List<String> deviceNameList;
    private int deviceSize;
    private FloatUIConfig floatUIConfig;
    private boolean doubleClickOpenFloatMenu;
    private String screenShotUrl;
    private boolean isJoinUseLivePlayUI;
    private LoadingUIConfig loadingUIConfig;
    /**
     * Like the idle time, this initial 60 is always replaced by create(), which copies the
     * builder's value.
     */
    private int  screenshotInterval = 60; //上传截图时间间隔
    private boolean enableUploadAppTest = false; //上传测试包
    private boolean openSysBarDefault = false;
    private boolean spiltMultiTaskWindow;
    private Bitmap phoneTaskWinDefaultScreenshot;
    private Bitmap phoneTaskWinIcon;

    private boolean enableFloatButtonRTTMs;

    private boolean disableTphdAuthCtrlInSdk; //禁用sdk访问网络鉴权

    private int uploadAppBandwidth;
    private boolean isEnableAuoRefreshToken;

    private int[] screenShotWH;
    private String gameConfig;
    private FrameAspectType frameAspectType;
    public boolean isDisableTphdAuthCtrlInSdk() {
        return disableTphdAuthCtrlInSdk;
    }


    public String getTransportMode() {
        return transportMode;
    }

    public int getProtocol() {
        return protocol;
    }


    /**
     * Set by create() to the wall-clock time in milliseconds at which this instance was built.
     */
    private long traceTime;


    public int getOrientation() {
        return orientation;
    }
    public int getKeepingTime() {
        return keepingTime;
    }
    public boolean isQueue() {
        return isQueue;
    }
    public boolean isUseDefaultUI() {
        return isUseDefaultUI;
    }
    public ICloudSdkListener getListener() {
        return listener;
    }
    /**
     * Filled from Builder.setPosition, and 0 unless that was called.
     */
    public int getDevicePosition() {
        return devicePosition;
    }
    private  int devicePosition;
    public List<String> getDeviceNameList() {
        return deviceNameList;
    }
    public int getDeviceSize() {
        return deviceSize;
    }
    public FloatUIConfig getFloatUIConfig() {
        return floatUIConfig;
    }
    public boolean isDoubleClickOpenFloatMenu() {
        return doubleClickOpenFloatMenu;
    }
    public String getScreenShotUrl() {
        return screenShotUrl;
    }
    public boolean isJoinUseLivePlayUI() {
        return isJoinUseLivePlayUI;
    }
    public int getIdleTime() {
        return mIdleTime;
    }
    /**
     * The only setting with a public setter after construction, so code holding this instance can
     * flip it without building a new config, and every holder of the same instance sees the
     * change.
     */
    private boolean switchCloudPhone;

    public boolean isSwitchCloudPhone() {
        return switchCloudPhone;
    }

    public String getSharedToken(){
        return sharedToken;
    }
    public void setSwitchCloudPhone(boolean switchCloudPhone) {
        this.switchCloudPhone = switchCloudPhone;
    }
    public LoadingUIConfig getLoadingUIConfig() {
        return loadingUIConfig;
    }
    public int getScreenshotInterval() {return screenshotInterval;}
    public boolean isEnableUploadAppTest() {return enableUploadAppTest;}
    /**
     * Backed by the builder's enableOpenSysBarDefault, and false unless that was called with true.
     */
    public boolean isOpenSysBarInDefault() {return openSysBarDefault;}

    /**
     * Uses a get prefix instead of is, unlike the other boolean getters, and is set through
     * enableSpiltMultiTaskWindow.
     */
    public boolean getSpiltMultiTaskWindow() {
        return spiltMultiTaskWindow;
    }

    public Bitmap getPhoneTaskWinDefaultScreenshot(){
        return phoneTaskWinDefaultScreenshot;
    }

    public Bitmap getPhoneTaskWinIcon(){ return phoneTaskWinIcon;}

    public boolean isEnableFloatButtonRTTMs() {
        return enableFloatButtonRTTMs;
    }

    public int getUploadAppBandwidth() {
        return uploadAppBandwidth;
    }
    public boolean isEnableAuoRefreshToken() {
        return isEnableAuoRefreshToken;
    }
    /**
     * Returns the very array handed to setScreenShotWH, not a copy, so writes to it change this
     * config. No length is checked here, and it is null if the setter was never called.
     */
    public int[] getScreenShotWH() {
        return screenShotWH;
    }
    public String getGameConfig() {
        return gameConfig;
    }
    public FrameAspectType getFrameAspectType() {
        return frameAspectType;
    }
    /**
     * Private, so the nested Builder, which Java lets reach it, is the only way to get an
     * instance. The order here is uKey then uToken, the reverse of the Builder constructor.
     */
    private StartConfig(String uKey,String uToken ,String pkgName){
        this.uKey = uKey;
        this.uToken = uToken;
        this.pkgName = pkgName;
    }
    /**
     * Collects every setting with defaults of its own. Setters do no checking, may be called in
     * any order or more than once with the last value winning, and nothing is read until create().
     */
    public static final class Builder {
        private String uKey;
        private String uToken;
        private String pkgName;
        private String uid;
        private String userPhoneId;
        private String sharedToken;
        private String originalToken;
        private int orientation;
        private boolean switchCloudPhone;
        /**
         * Builder-side defaults that reach the config unless overridden are a screenshot interval
         * of 60, queueing on, an idle time of 180 and transport mode "p2p". The other numeric
         * fields start at 0, booleans at false and references at null.
         */
        private int  screenshotInterval = 60;
        private int keepingTime;
        private boolean isQueue = true;
        private boolean isUseDefaultUI;
        private boolean spiltMultiTaskWindow;
        private ICloudSdkListener listener;
        private List<String> deviceName;
        private int deviceSize;
        private FloatUIConfig floatUIConfig;
        private boolean doubleClickOpenFloatMenu;
        private String screenShotUrl;
        private boolean joinUseLivePlayUI;
        private LoadingUIConfig loadingUIConfig;
        private int devicePosition;
        private int mIdleTime = 3 * 60;
        private boolean enableUploadAppTest = false;
        private boolean enableSysBarDefault = false;
        private Bitmap phoneTaskWinDefaultScreenshot;
        private Bitmap phoneTaskWinIcon;
        private boolean enableFloatButtonRTTMs;
        private boolean disableTphdAuthCtrlInSdk;
        private int uploadAppBandwidth;
        private boolean isEnableAuoRefreshToken;
        private int[] screenShotWH;
        private String gameConfig;
        private FrameAspectType frameAspectType;
        private String transportMode = "p2p";
        private int protocol;


        /**
         * Takes uToken before uKey, while create() passes them to StartConfig as uKey then uToken,
         * so both orders must stay matched if either signature changes.
         */
        public Builder(String uToken, String uKey, String pkgName) {
            this.uToken = uToken;
            this.uKey = uKey;
            this.pkgName = pkgName;
        }

        public Builder(String uToken, String uKey) {
            // Fills pkgName with the fixed value "qcom.android" when the caller gives none.
            this(uToken,uKey,"qcom.android");
        }

        public Builder setOriginalToken(String originalToken) {
            this.originalToken = originalToken;
            return this;
        }

        public Builder setUserId(String userId) {
            // Stored as uid here and copied to userId by create().
            this.uid = userId;
            return this;
        }

        public Builder setUserPhoneId(String userPhoneId) {
            this.userPhoneId = userPhoneId;
            return this;
        }

        /**
         * set screen orientation
         */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * 设置机器保留时间
         * @param keepingTime 分钟数
         */
        public Builder setKeepingTime(int keepingTime) {
            // No range check is made, so the default of 0 or any other int is passed on as is.
            this.keepingTime = keepingTime;
            return this;
        }

        /**
         * 设置是否 需要排队，默认true, 需要排队
         * @param isQueue
         */
        public Builder setQueue(boolean isQueue) {
            this.isQueue = isQueue;
            return this;
        }

        /**
         * 使用云端默认UI启动 (CloudAppClient 自带的播放界面)，默认false
         */
        public Builder setUseDefaultUI(boolean useDefaultUI) {
            this.isUseDefaultUI = useDefaultUI;
            return this;
        }

        /**
         * 设置sdk事件监听器
         * @param listener
         */
        public Builder setListener(ICloudSdkListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 设置对应登录的账户 需要的连接的 设备 型号 集合
         * @param deviceName
         */
        public Builder setDeviceNameList(List<String> deviceName) {
            // The list is kept by reference, so later changes to it by the caller show up in any
            // config built from this builder.
            this.deviceName = deviceName;
            return this;
        }

        /**
         * 设置连接的设备数量
         * @param deviceSize
         */
        public Builder setDeviceTotal(int deviceSize) {
            // Stored as deviceSize with no check against the size of the device name list, so the
            // two values are passed on independently.
            this.deviceSize = deviceSize;
            return this;
        }
        public Builder setScreenshotUrl(String screenShotUrl){
            this.screenShotUrl = screenShotUrl;
            return this;
        }
        /**
         * Stored as devicePosition and read back through getDevicePosition.
         */
        public Builder setPosition(int position){
            this.devicePosition = position;
            return this;
        }

        /**
         * 设置双击是否可以打开浮窗 ，默认off
         * @param doubleClickOpenFloatMenu
         */
        public Builder setDoubleClickOpenFloatMenu(boolean  doubleClickOpenFloatMenu) {
            this.doubleClickOpenFloatMenu = doubleClickOpenFloatMenu;
            return this;
        }

        /**
         * 设置浮窗的样式
         * @param floatUIConfig
         */
        public Builder customizeFloatUiConfig(FloatUIConfig floatUIConfig){
            this.floatUIConfig = floatUIConfig;
            return this;
        }

        /**
         * 设置闲置时间，默认180
         * @param idleTime
         */
        public Builder setIdleTime(int idleTime){
            // No check is made, so any int, including 0 or a negative value, replaces the 180
            // default.
            this.mIdleTime = idleTime;
            return this;
        }

        /**
         * 设置是否使用切机逻辑。默认false
         */
        public Builder switchCloudPhone(boolean switchCloudPhone) {
            // Named without a set prefix but behaves like the other setters, and the built config
            // can still change this value later through setSwitchCloudPhone.
            this.switchCloudPhone = switchCloudPhone;
            return this;
        }

        /**
         * 接入cloudplayer的默认UI
         * @param joinUseLivePlayUI
         */
        public Builder setJoinLivePlayerUI(boolean joinUseLivePlayUI){
            this.joinUseLivePlayUI = joinUseLivePlayUI;
            return this;
        }

        /* 设置loading框的样式
         * @param loadingUIConfig
         */
        public Builder setLoadingUIConfig(LoadingUIConfig loadingUIConfig) {
            this.loadingUIConfig = loadingUIConfig;
            return this;
        }

        /**
         * 设置上报云机截屏的时间间隔，默认60
         */

        public Builder setScreenshotInterval(int screenshotInterval) {
            // Overrides the default of 60 with no range check.
            this.screenshotInterval = screenshotInterval;
            return this;
        }
        /**
         * Feeds enableUploadAppTest, which is read back through isEnableUploadAppTest.
         */
        public Builder enableUploadAppLocalTest(boolean enableUploadAppTest){
            this.enableUploadAppTest = enableUploadAppTest;
            return this;
        }

        public Builder enableOpenSysBarDefault(boolean openSysBarDefault){
            // Feeds openSysBarDefault, which is read back through isOpenSysBarInDefault.
            this.enableSysBarDefault = openSysBarDefault;
            return this;
        }

        public Builder setSharedToken(String sharedToken) {
            this.sharedToken = sharedToken;
            return this;
        }

        public Builder enableSpiltMultiTaskWindow(boolean spiltMultiTaskWindow) {
            this.spiltMultiTaskWindow = spiltMultiTaskWindow;
         return this;
        }

        /**
         * 设置小窗上展示的帧图
         * @param defaultScreenshot 图片bitmap
         */
        public Builder setTaskWinScreenshotDefault(Bitmap defaultScreenshot){
            // The bitmap is kept by reference and is never copied or recycled here.
            this.phoneTaskWinDefaultScreenshot = defaultScreenshot;
            return this;
        }

        public Builder setPhoneTaskWinIcon(Bitmap phoneTaskWinIcon) {
            this.phoneTaskWinIcon = phoneTaskWinIcon;
            return this;
        }

        public Builder enableFloatButtonRTTMs(boolean enableFloatButtonRTTMs) {
            this.enableFloatButtonRTTMs = enableFloatButtonRTTMs;
            return this;
        }

        public Builder disableTphdAuthCtrlInSdk(boolean disableTphdAuthCtrlInSdk) {
            this.disableTphdAuthCtrlInSdk = disableTphdAuthCtrlInSdk;
            return this;
        }
        public Builder setUploadAppBandwidth(int uploadAppBandwidth) {
            this.uploadAppBandwidth = uploadAppBandwidth;
            return this;
        }
        public Builder setEnableAuoRefreshToken(boolean enableAuoRefreshToken) {
            this.isEnableAuoRefreshToken = enableAuoRefreshToken;
            return this;
        }
        public Builder setScreenShotWH(int[] screenShotWH) {
            this.screenShotWH = screenShotWH;
            return this;
        }
        public Builder setGameConfig(String gameConfig) {
            this.gameConfig = gameConfig;
            return this;
        }
        public Builder setFrameAspectType(FrameAspectType frameAspectType) {
            this.frameAspectType = frameAspectType;
            return this;
        }

        public Builder setTransportMode(String transportMode) {
            // Replaces the "p2p" default, and any string, including null, is accepted and copied
            // as is.
            this.transportMode = transportMode;
            return this;
        }

        public Builder setProtocol(int protocol) {
            this.protocol = protocol;
            return this;
        }

        /**
         * create a StartConfig
         *
         */
        public StartConfig create() {
            // Each call builds a fresh instance, so one builder can yield several configs that
            // share every reference-typed value but each get their own traceTime.
            StartConfig config = new StartConfig(this.uKey,this.uToken,this.pkgName);
            config.userPhoneId = this.userPhoneId;
            config.userId = this.uid;
            config.orientation = this.orientation;
            config.keepingTime = this.keepingTime;
            config.isQueue = this.isQueue;
            config.isUseDefaultUI = this.isUseDefaultUI;
            config.listener = this.listener;
            config.deviceNameList = this.deviceName;
            config.deviceSize = this.deviceSize;
            config.devicePosition = this.devicePosition;
            config.floatUIConfig = this.floatUIConfig;
            config.doubleClickOpenFloatMenu = this.doubleClickOpenFloatMenu;
            config.screenShotUrl = this.screenShotUrl;
            config.isJoinUseLivePlayUI = this.joinUseLivePlayUI;
            config.mIdleTime = this.mIdleTime;
            config.switchCloudPhone = this.switchCloudPhone;
            config.loadingUIConfig = this.loadingUIConfig;
            config.screenshotInterval = this.screenshotInterval;
            config.enableUploadAppTest = this.enableUploadAppTest;
            config.openSysBarDefault = this.enableSysBarDefault;
            config.sharedToken = this.sharedToken;
            config.spiltMultiTaskWindow = this.spiltMultiTaskWindow;
            config.phoneTaskWinDefaultScreenshot = this.phoneTaskWinDefaultScreenshot;
            config.phoneTaskWinIcon = this.phoneTaskWinIcon;
            config.enableFloatButtonRTTMs = this.enableFloatButtonRTTMs;
            config.disableTphdAuthCtrlInSdk = this.disableTphdAuthCtrlInSdk;
            config.uploadAppBandwidth = this.uploadAppBandwidth;
            config.isEnableAuoRefreshToken = this.isEnableAuoRefreshToken;
            config.screenShotWH = this.screenShotWH;
            config.gameConfig = this.gameConfig;
            config.frameAspectType = this.frameAspectType;
            // Taken at create() time rather than when the builder was made, so two configs built
            // from one builder at different moments differ here.
            config.traceTime = System.currentTimeMillis();
            config.transportMode = this.transportMode;
            config.originalToken = this.originalToken;
            config.protocol = this.protocol;
            return config;
        }
    }
}
