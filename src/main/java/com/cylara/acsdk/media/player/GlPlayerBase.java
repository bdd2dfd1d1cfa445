/*
 * Video codec base that draws decoded frames through an EglRender onto a view surface. The
 * renderer is created when the codec thread starts and destroyed when it stops. Subclasses post
 * message 105 with a surface and its size; its handler records the view size, recomputes the
 * texture rotation and binds the output surface. Message 106 calls renderFrame, which releases the
 * output surface. getSurface2 gives the decoder an input surface from the renderer, onOutputFormat
 * sets the renderer's input format and texture size, and onOutputBuffer draws each buffer with the
 * current rotation.
 */
package com.cylara.acsdk.media.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Message;
import android.view.Surface;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.gles.EglRender;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.acsdk.media.BufferPool;
import com.cylara.acsdk.media.codec.VideoCodec;
import com.cylara.utils.LogFacade;

import java.nio.ByteBuffer;

abstract class GlPlayerBase extends VideoCodec {
    /**
     * Size from the last surface change; it also selects the aspect value that is passed to
     * nativeGetTexRotation.
     */
    protected int viewWidth, viewHeight;
    /**
     * Rotation code from nativeGetTexRotation, used for every draw until the next surface change.
     */
    private int texRotation;
    /**
     * Exists only between onThreadStart and onThreadStop; onOutputBuffer, onOutputFormat and
     * getSurface2 use it without a null check, so they must run while the thread is alive.
     */
    private EglRender renderer;

    public GlPlayerBase(String name, Filter owner) {
        super(name, owner);
        registerMessageHandlers();
    }

    private void registerMessageHandlers() {
        parameterSinks.put("changeOrientation", new SizeCallback(this));
    }

    /**
     * Stores the rotation and forces the width and height to match it. Rotation 2 puts the larger
     * dimension in width and rotation 1 puts it in height, so 720x1280 with rotation 2 becomes
     * 1280x720. A rotation of zero or less, or a null bundle, leaves config untouched; other
     * positive values only set orientation.
     */
    private static void applyOrientation(Bundle config, int rotation) {
        if (rotation > 0 && config != null) {
            config.putInt("orientation", rotation);
            int w = config.getInt("width");
            int h = config.getInt("height");
            if (rotation == 2) {
                config.putInt("width", Math.max(w, h));
                config.putInt("height", Math.min(w, h));
            } else if (rotation == 1) {
                config.putInt("width", Math.min(w, h));
                config.putInt("height", Math.max(w, h));
            }
        }
    }

    @Override
    protected void onThreadStart() {
        super.onThreadStart();
        renderer = new EglRender();
        // Runs once the renderer exists, so a view bound before the thread started still gets its
        // surface delivered.
        postCurrentSurface();
    }

    abstract void postCurrentSurface();

    @Override
    protected void onThreadStop() {
        renderer.destroy();
        super.onThreadStop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // A failure while binding the surface or drawing is logged and becomes a reset request
            // instead of escaping the handler; either way the message counts as handled.
            case 105:
                try {
                    handleSurfaceChanged((Surface) msg.obj, msg.arg1, msg.arg2);
                } catch (Exception e) {
                    LogFacade.logError(name, e.toString());
                    e.printStackTrace();
                    requestReset();
                }
                return true;
            case 106:
                try {
                    renderFrame();
                } catch (Exception e) {
                    LogFacade.logError(name, e.toString());
                    e.printStackTrace();
                    requestReset();
                }
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    protected Surface getSurface2() {
        // Orientation is applied to config first so the width and height fit the rotation; the
        // GLESYuv flag picks the argument that createInputSurface receives.
        applyOrientation(config, getRotation());
        return renderer.createInputSurface(!config.getBoolean("GLESYuv"));
    }

    /**
     * Reached through message 106, which GlSurfaceViewPlayer sends when its surface is destroyed.
     */
    protected void renderFrame() {
        if (renderer != null) {
            renderer.releaseOutputSurface();
        }
    }

    protected void updateTexRotation() {
        MediaInfo media = new MediaInfo();
        media.frameOrientation = frameOrientation;
        media.orientation = getRotation();
        int flip = getFlipMode();
        // 2 when the view is wider than tall, otherwise 1
        int min = (viewWidth > viewHeight) ? 2 : 1;
        // Combines frame orientation, view orientation, flip mode and view aspect into one code
        // that draw uses.
        texRotation = MediaHelper.nativeGetTexRotation(media, flip, min);
        LogFacade.logInfo(name, "nativeGetTexRotation(" + media.frameOrientation + ":" + MediaHelper.orientationName(media.frameOrientation)
                + ", " + media.orientation + ":" + MediaHelper.orientationName(media.orientation)
                + ", " + flip + ":" + MediaHelper.rotationName(flip)
                + ", " + min + ":" + MediaHelper.orientationName(min)
                + ") = " + texRotation + ":" + MediaHelper.glProgRotationName(texRotation));
    }

    protected void handleSurfaceChanged(Surface surface, int w, int h) {
        viewWidth = w;
        viewHeight = h;
        updateTexRotation();
        // The size and rotation update even when the surface is invalid or the renderer is absent;
        // only the binding of the output surface is skipped.
        if (renderer != null && surface.isValid()) {
            renderer.setOutputSurface(surface, viewWidth, viewHeight);
        }
    }

    @Override
    protected void onOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        // When a perf entry is queued, stages 6 and 7 are set before the draw and stage 8 is
        // recorded after it, and the entry returns to the pool. The first-frame notice fires only
        // on this path, when outputCount is 1. Without an entry the frame is still drawn.
        AcsStatistic.AcsPerf perf = perfQueue.poll();
        if (perf != null) {
            AcsBackend.getInstance().setPerfValue(perf, 6);
            AcsBackend.getInstance().setPerfValue(perf, 7);
            if (isVideo()) {
                renderer.draw(outputBuffer, texRotation);
            }
            AcsBackend.getInstance().recordPerf(type, perf, 8);
            BufferPool.releasePerf(perf);
            if (outputCount == 1) {
                AcsBackend.getInstance().notifyFirstFrame();
            }
        } else if (isVideo()) {
            renderer.draw(outputBuffer, texRotation);
        }
    }

    @Override
    protected void onOutputFormat(MediaFormat format) {
        super.onOutputFormat(format);
        // Without GLESYuv the frame type is forced to 109, the same case in which getSurface2
        // passes true to createInputSurface.
        if (!config.getBoolean("GLESYuv")) {
            frameSample.type = 109;
        }
        renderer.setInputFormat(frameSample.type);
        // Works on a copy so that adapting to the codec's color format leaves frameSample
        // unchanged; the adapted sizes set the renderer's texture.
        FrameSample aimedSample = new FrameSample();
        aimedSample.copyFrom(frameSample);
        aimedSample.nativeTexAdaptColorFormat(format.getInteger(MediaFormat.KEY_COLOR_FORMAT));
        renderer.setTexInfo(aimedSample.width, aimedSample.height, aimedSample.planeWidth, aimedSample.planeHeight);
    }
}
