/*
 * Hosts a title and a SurfaceView and plays an RTMP URL into the view through a FilterManager
 * pipeline fed by an RtmpPullPlayer. play stores the URL, tears down any current playback and
 * rebuilds the filter chains. It starts the player only when the surface is valid. initPlayer
 * configures track 1 for audio and track 2 for video, the same ids RtmpPullPlayer gives its
 * samples, and handleMessage turns status messages into onClosed and onPlaying.
 */
package com.cylara.acsdk.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylara.acsdk.media.CodecComponent;
import com.cylara.acsdk.media.FilterManager;
import com.cylara.acsdk.rtmp.RtmpPullPlayer;
import com.cylara.utils.LogFacade;
import com.sq.sdk.zennorio.R;

/**
 * Plays an RTMP URL into a SurfaceView. Handler messages 100 (a failed connect) and 101 report
 * closing, and message 102 reports rendering.
 */
public class RtmpPlayerLayout extends RelativeLayout implements Handler.Callback {
    private final RtmpPullPlayer player = new RtmpLayoutPlayer(this);

    final FilterManager mediaPipeline = new FilterManager();
    
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceStateCallback(this);

    /**
     * Created in initViews on the looper of the thread that constructs the view, with this view as
     * its callback.
     */
    protected Handler handler;

    protected View rootView;
    protected SurfaceView surfaceView;
    protected TextView titleView;

    protected String url;
    /**
     * isPlaying makes init and deinit each run at most once per start, and isRendering tracks
     * whether onPlaying has fired.
     */
    protected boolean isPlaying;
    protected boolean isRendering;

    /**
     * Does nothing unless playing. The player's thread ends before tracks 1 and 2 are released so
     * it no longer feeds them.
     */
    final void deinitPlayer() {
        LogFacade.logInfo("RtmpPlayerLayout", "-playerDeinit- isPlaying=" + isPlaying + ", " + toString());
        if (isPlaying) {
            isRendering = false;
            isPlaying = false;

            player.stop();
            player.release();
            mediaPipeline.bindVideoView(null);
            mediaPipeline.release(1);
            mediaPipeline.release(2);
        }
    }

    final void initPlayer() {
        LogFacade.logInfo("RtmpPlayerLayout", "-playerInit- isPlaying=" + isPlaying + ", " + toString());
        // Does nothing while already playing or without a URL, so play must tear down first before
        // a new URL can start.
        if (!isPlaying && !TextUtils.isEmpty(url)) {
            isPlaying = true;
            isRendering = false;
            mediaPipeline.bindVideoView(surfaceView);

            {
                Bundle audioConfig = new Bundle();
                audioConfig.putInt("sampleRate", 48000);
                audioConfig.putInt("channels", 2);
                audioConfig.putInt("codec", 61);
                audioConfig.putString("mime", CodecComponent.mimeFromCodecType(61));

                mediaPipeline.configureChain(1, audioConfig);
            }

            {
                Bundle videoConfig = new Bundle();
                videoConfig.putInt("width", 1280);
                videoConfig.putInt("height", 720);
                videoConfig.putInt("codec", 31);
                videoConfig.putString("mime", CodecComponent.mimeFromCodecType(31));

                mediaPipeline.configureChain(2, videoConfig);
            }

            {
                Bundle innerPlayerSettings = new Bundle();
                // rtmp_pull_url is the key RtmpPullPlayer.start reads; without it, start logs a
                // warning and never connects.
                innerPlayerSettings.putString("rtmp_pull_url", url);
                player.configure(innerPlayerSettings);
            }
            player.start();
        }
    }

    protected void onClosed() {
        LogFacade.logInfo("RtmpPlayerLayout", "onClosed");
    }

    protected void onPlaying() {
        LogFacade.logInfo("RtmpPlayerLayout", "onPlaying");
    }

    private void initViews(Context context) {

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_rtmpplayer, this);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.videoView);

        surfaceView.getHolder().addCallback(surfaceCallback);

        handler = new Handler(this);
    }

    public RtmpPlayerLayout(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 100:
            case 101: {
                isRendering  = false;
                onClosed();
            } break;

            case 102: {
                // Only the first 102 after a close or restart calls onPlaying; later ones are
                // ignored until 100 or 101 clears the flag.
                if (!isRendering) {
                    isRendering  = true;
                    onPlaying();
                }
            } break;
        }

        return true;
    }

    public void play(String url, boolean videoOnly) {
        LogFacade.logInfo("RtmpPlayerLayout", url + " videoOnly=" + videoOnly);
        this.url = url;
        setTitle(url);

        // Any running session is torn down before the filter chains are cleared and refilled for
        // the new URL.
        deinitPlayer();

        mediaPipeline.clear2(1);
        mediaPipeline.clear2(2);
        mediaPipeline.addFilters(videoOnly ? 902 : 901);

        Surface surface = surfaceView.getHolder().getSurface();
        // With no valid surface the player is not started here; url is already stored, so a later
        // initPlayer call can use it.
        if (surface != null && surface.isValid()) initPlayer();
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void stop() {
        deinitPlayer();
    }

    public RtmpPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
}
