/*
 * RTMP pull player that reports to an RtmpPlayerLayout. Connect errors post message 100 and
 * disconnects post 101; the error text is not forwarded. Every sample is pushed into the layout's
 * media pipeline by track id. While the layout is not yet rendering, a sample that passes the
 * keyframe test also posts 102.
 */
package com.cylara.acsdk.widget;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.rtmp.RtmpPullPlayer;

class RtmpLayoutPlayer extends RtmpPullPlayer {
    private final RtmpPlayerLayout layout;

    RtmpLayoutPlayer(RtmpPlayerLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public void onConnectError(String message) {
        layout.handler.sendEmptyMessage(100);
    }

    @Override
    public void onDisconnected() {
        layout.handler.sendEmptyMessage(101);
    }

    @Override
    public void onSample(final StreamSample sample) {
        if (!layout.isRendering) {
            // 首个视频关键帧到达时通知开始渲染
            if (sample.trackId == 2 && sample.subtype == 1) {
                layout.handler.sendEmptyMessage(102);
            }
        }
        layout.mediaPipeline.pushFrame(sample.trackId, sample);
    }
}
