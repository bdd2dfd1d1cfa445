package ixdevia.ixdevia.cloud;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;

/**
 * Aggregated performance configuration for camera, microphone, and streaming subsystems.
 */
public final class PerfSettings {

    public static class MicPerf {
        public int micBitrate;
        public int micChannels;
        public int micSampleRate;

        public int micPerfLevel = -1;
    }

    public static class CameraPerf {
        public boolean previewEnabled;
        public boolean recordEnabled;
        public boolean torchEnabled;

        /**
         * Final Point: callers update its x and y in place.
         */
        public final Point previewSize = new Point();
        public int previewFps;
        public final Point recordSize = new Point();
        public int recordFps;

        public boolean flashEnabled;
        public int captureMode;
        public int perfLevel = -1;
        public boolean portrait;
    }

    public static class SessionInfo {
        public boolean active;
        public int width;
        public int height;
        public int fps;
        public int bitrate;
        public String sessionId;
    }

    public static class StreamPerf {
        public boolean legacyAudioPath;
        public boolean legacyVideoPath;

        /**
         * -1 is the value before any bundle is applied, the same default applyPerfBundle stores
         * for a missing key.
         */
        public int ctrlPerfLevel = -1;

        public int audioPerfLevel = -1;

        public int videoPerfLevel = -1;

        public int cameraPerfLevel = -1;

        public int micPerfLevel = -1;

        public boolean flagged;

        /**
         * Legacy flags are fixed at construction: audio below API 21, video below API 23.
         */
        public StreamPerf() {
            legacyAudioPath = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
            legacyVideoPath = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        }
    }

    public static class RenderConfig {
        public boolean textureTransform;
    }

    // Subsystem containers
    private final MicPerf micPerf = new MicPerf();
    private final CameraPerf cameraPerf = new CameraPerf();
    private final SessionInfo sessionInfo = new SessionInfo();
    private final StreamPerf streamPerf = new StreamPerf();
    private final RenderConfig renderConfig = new RenderConfig();
    private boolean enabled, inputDisabled;

    public PerfSettings() {
    }

    /**
     * Static: writes into the process-wide instance from DeviceInfo, not into any other
     * PerfSettings. A missing key stores -1, so an absent entry resets its level instead of
     * keeping the old one. A null bundle throws NullPointerException.
     */
    public static void applyPerfBundle(Bundle perf) {
        // 控制性能
        int cp = perf.getInt("enableCtrlPerf", -1);
        DeviceInfo.getPerfSettings()
                .getStreamPerf()
                .ctrlPerfLevel = cp;

        // 音频
        int ap = perf.getInt("enableAudioPerf", -1);
        DeviceInfo.getPerfSettings()
                .getStreamPerf()
                .audioPerfLevel = ap;

        // 视频
        int vp = perf.getInt("enableVideoPerf", -1);
        DeviceInfo.getPerfSettings()
                .getStreamPerf()
                .videoPerfLevel = vp;

        // 相机
        int cam = perf.getInt("enableCameraPerf", -1);
        // Camera and microphone levels go to CameraPerf and MicPerf, and to StreamPerf's
        // cameraPerfLevel and micPerfLevel that the launch reads.
        DeviceInfo.getPerfSettings()
                .getCameraPerf()
                .perfLevel = cam;
        DeviceInfo.getPerfSettings().getStreamPerf().cameraPerfLevel = cam;

        // 麦克风
        int mic = perf.getInt("enableMicrophonePerf", -1);
        DeviceInfo.getPerfSettings()
                .getMicPerf()
                .micPerfLevel = mic;
        DeviceInfo.getPerfSettings().getStreamPerf().micPerfLevel = mic;
    }

    public boolean isCameraPreviewEnabled() {
        return cameraPerf.previewEnabled;
    }

    public boolean isCameraRecordEnabled() {
        return cameraPerf.recordEnabled;
    }

    public CameraPerf getCameraPerf() {
        return cameraPerf;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public MicPerf getMicPerf() {
        return micPerf;
    }

    public StreamPerf getStreamPerf() {
        return streamPerf;
    }

    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isInputDisabled() {
        return inputDisabled;
    }
}
