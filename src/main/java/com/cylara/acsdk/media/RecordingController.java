/*
 * Records video through chain 2 of its own FilterManager. startRecording checks session settings,
 * builds the encode chain, configures it and starts it. writeFrame pushes frames only while
 * recording, and stop tears the chain down.
 */
package com.cylara.acsdk.media;

import android.media.MediaFormat;
import android.os.Bundle;
import android.text.TextUtils;

import java.nio.ByteBuffer;

import ixdevia.ixdevia.cloud.DeviceInfo;
import ixdevia.ixdevia.cloud.PerfSettings.SessionInfo;

public final class RecordingController {
    private final FilterManager manager = new FilterManager();
    private boolean recording = false;

    public RecordingController() {

    }

    /**
     * Stop, then release, then clear, so filters shut down before they are dropped. Clearing
     * empties the chain, so the next startRecording does not stack on old filters.
     */
    public void stop() {
        if (recording) {
            recording = false;
            manager.stop(2);
            manager.release(2);
            manager.clear2(2);
        }
    }

    public void writeFrame(ByteBuffer item) {
        if (recording) {
            manager.pushFrame(2, item);
        }
    }

    public void startRecording(int fmt, int width, int height, int rotation) {
        SessionInfo sessionInfo = DeviceInfo.getPerfSettings().getSessionInfo();

        // Recording needs a non-zero format and a landscape session with both sides positive. For
        // example, 1280x720 passes, while 720x1280 or 0x720 returns without recording.
        if (fmt == 0 || sessionInfo.width <= 0 || sessionInfo.height <= 0 || sessionInfo.width <= sessionInfo.height) {
            return;
        }
        recording = true;
        Bundle cfg = new Bundle();
        cfg.putString("mime", MediaFormat.MIMETYPE_VIDEO_AVC);
        cfg.putInt("src_format", fmt);
        cfg.putInt("src_width", width);
        cfg.putInt("src_height", height);
        cfg.putInt("rotation", rotation);
        // A non-empty session id selects the push chain (301) and is passed as the push URL, with
        // the video track only (trackIds 2); otherwise the frame chain (300) is used.
        if (!TextUtils.isEmpty(sessionInfo.sessionId)) {
            manager.addFilters(301);
            cfg.putString("rtmp_push_url", sessionInfo.sessionId);
            cfg.putInt("trackIds", 2);
        } else {
            manager.addFilters(300);
        }
        // An active session swaps to portrait: a 1280x720 session gives width 720 and height 1280.
        // Otherwise it keeps width 1280 and height 720.
        if (sessionInfo.active) {
            cfg.putInt("width", Math.min(sessionInfo.width, sessionInfo.height));
            cfg.putInt("height", Math.max(sessionInfo.width, sessionInfo.height));
        } else {
            cfg.putInt("width", Math.max(sessionInfo.width, sessionInfo.height));
            cfg.putInt("height", Math.min(sessionInfo.width, sessionInfo.height));
        }
        cfg.putInt("fps", sessionInfo.fps);
        cfg.putInt("bitrate", sessionInfo.bitrate);
        cfg.putInt("iframeInterval", 2);
        manager.configureChain(2, cfg);
        manager.start(2);
    }
}
