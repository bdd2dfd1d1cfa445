/*
 * Captures camera preview frames through the legacy android.hardware.Camera API, converts and
 * rotates each YUV frame to the encoder's color format and output size, and queues it into the
 * MediaCodec encoder held by the base class. resume sizes the camera and codec and opens the
 * camera. startCodec starts the preview and the RecordingController. onPreviewFrame queues each
 * frame, and fillInputBuffer converts it into a codec input buffer. Requests from parameter sinks,
 * setPaused, keys and touches arrive as handler messages and are dispatched in handleMessage,
 * while resetState and stopCodec tear down the camera, surfaces and staging buffer.
 */
package com.cylara.acsdk.media.capture;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.opengl.GLES11Ext;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.libyuv.LibYUV;
import com.cylara.acsdk.libyuv.YuvFrameConverter;
import com.cylara.acsdk.media.CodecComponent;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.MediaCameraHelper;
import com.cylara.acsdk.media.RecordingController;
import com.cylara.acsdk.media.TouchEventCopy;
import com.cylara.acsdk.media.codec.MediaCodecEncoder;
import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;
import ixdevia.ixdevia.cloud.DeviceInfo;
import ixdevia.ixdevia.cloud.PerfSettings;
import zennorio.sdk.core.player.CameraCallback;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The class implements the camera's error, preview-frame and auto-focus callbacks itself, so the
 * Camera object reports straight back into this encoder.
 */
@SuppressWarnings("WeakerAccess")
public final class CameraRecorder extends MediaCodecEncoder
        implements Camera.ErrorCallback, Camera.PreviewCallback, Camera.AutoFocusCallback {
    /**
     * Receives each raw preview frame in fillInputBuffer before conversion; it is started in
     * startCodec and stopped in resetState.
     */
    private final RecordingController frameConverter = new RecordingController();
    /**
     * Holds the source (camera format, preview size) and target (codec format, output size) set in
     * resume, and converts using yuvRotation.
     */
    private final YuvFrameConverter yuvHelper = new YuvFrameConverter();
    /**
     * Added to a bound SurfaceView's holder in setPreviewView and removed when that view is
     * detached.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
    /**
     * Package-visible so RecordCallbackSetter can assign it; it may be null, and every use here
     * checks for that.
     */
    CameraCallback recordCallback;
    /**
     * cameraId is the working id found in configureCamera; the preview size is set there, and
     * previewFormat is YV12 or NV21 from findPreviewFormat.
     */
    private int cameraId, previewWidth, previewHeight, previewFormat;
    /**
     * colorFormat is fixed in the constructor; the output size is set in configureCamera, and the
     * rotation (90 or 270) is set in resume.
     */
    private int colorFormat, outputWidth, outputHeight, yuvRotation;
    private boolean surfaceOwned, continuousFocus;
    /**
     * Finger spacing from the previous multi-touch event, compared with the current spacing to
     * decide the pinch direction.
     */
    private float lastSpacing;
    private Camera camera;
    private Surface previewSurface;
    private SurfaceTexture surfaceTexture;
    private SurfaceView previewView;
    /**
     * Staging buffer for the raw frame, allocated only when a preview frame is larger than an
     * output frame; null means the raw bytes go straight into the codec buffer.
     */
    private ByteBuffer yuvBuffer;

    /**
     * Registers the parameter sinks, then asks the base class for a color format usable with an
     * AVC encoder; createPreviewSurface refuses COLOR_FormatSurface.
     */
    @SuppressWarnings("unused")
    public CameraRecorder(Filter owner) {
        super("CameraRecorder", 2, owner);
        registerCallbacks();

        String mimeType = "video/avc";
        colorFormat = selectColorFormat(mimeType);
    }

    /**
     * Binds a SurfaceView for preview. Passing the view already bound does nothing. A different
     * SurfaceView first detaches the old one by recursing with null, then adds the surface
     * callback and posts message 103. Any non-SurfaceView, including null, only detaches.
     */
    private void setPreviewView(View view) {
        if (view instanceof SurfaceView) {
            if (view != previewView) {
                setPreviewView(null); // detach the current view first
                previewView = (SurfaceView) view;
                previewView.getHolder().addCallback(surfaceCallback);
                // Message 103 is not handled in this class, so only the base handler acts on it;
                // toggleRecording posts the same code when resuming.
                sendWhat(103);
            }
        } else if (previewView != null) { // remove from old view
            previewView.getHolder().removeCallback(surfaceCallback);
            previewView = null;
        }
    }

    /**
     * Picks where the preview goes: the bound view's holder when there is one, otherwise a new
     * SurfaceTexture stored in surfaceTexture. resume uses that field to choose the
     * callback-buffer branch, and resetState releases it.
     */
    private Object createPreviewSurface() {
        // Frames are copied into codec buffers as bytes in fillInputBuffer, so a Surface-input
        // color format cannot be fed from here.
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
            throw new RuntimeException("Unsupported operation");
        } else if (previewView != null) {
            LogFacade.logInfo(name, "[createPreviewSurface] = previewView");
            return previewView.getHolder();
        } else {
            surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            LogFacade.logInfo(name, "[createPreviewSurface] = surfaceTexture");
            return surfaceTexture;
        }
    }

    /**
     * Each key names a parameter the owner can push to this recorder; setRecordCallback stores the
     * callback through RecordCallbackSetter.
     */
    private void registerCallbacks() {
        parameterSinks.put("reqIframe", new TriggerCallback(this));
        parameterSinks.put("bindCameraView", new MessageForwardCallback(this));
        parameterSinks.put("onKey", new KeyEventCallback(this));
        parameterSinks.put("onTouch", new DataMessageCallback(this));
        parameterSinks.put("setRecordCallback", new RecordCallbackSetter(this));
    }

    /**
     * Pausing stops the preview and the codec at once. Resuming does not restart them directly; it
     * posts message 103 after 100 ms for the base handler. Nothing happens while no camera is
     * open.
     */
    private void toggleRecording(boolean pause) {
        if (camera != null) {
            if (pause) {
                CodecComponent.stopCameraPreview(name, camera);
                CodecComponent.stopCodec(name, codec);
            } else {
                sendWhatDelayed(103, 100L);
            }
        }
    }

    /**
     * Key code 1000 calls adjustZoom with true, the same flag used when a pinch spreads, and 1001
     * calls it with false; any other key is ignored.
     */
    private void handleKeyZoom(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == 1000) {
            MediaCameraHelper.adjustZoom(camera, true);
        } else if (keyCode == 1001) {
            MediaCameraHelper.adjustZoom(camera, false);
        }
    }

    /**
     * Resolves the camera id and every size used later, and writes the chosen id back into params
     * so later readers of the bundle see it.
     */
    private void configureCamera(Bundle params) {
        final int preferCameraId = params.getInt("cameraId");
        // The preferred id may not be usable; findWorkingCameraId picks the id that resume
        // actually opens.
        cameraId = MediaCameraHelper.findWorkingCameraId(preferCameraId);
        LogFacade.logInfo(name, "preferCameraId(" + preferCameraId + ") = " + cameraId);
        params.putInt("cameraId", cameraId);

        int recordWidth = params.getInt("width");
        int recordHeight = params.getInt("height");

        // Positive device perf sizes override the requested record size: previewSize for a front
        // id, recordSize otherwise. A zero or negative axis keeps the request.
        PerfSettings.CameraPerf perf = DeviceInfo.getPerfSettings().getCameraPerf();
        if (isFrontCamera(cameraId)) {
            Point preview = perf.previewSize;
            if (preview.x > 0 && preview.y > 0) {
                LogFacade.logInfo(name, "frontPreviewSize=" + preview.x + "," + preview.y);
                recordWidth = preview.x;
                recordHeight = preview.y;
            }
        } else {
            Point record = perf.recordSize;
            if (record.x > 0 && record.y > 0) {
                LogFacade.logInfo(name, "backPreviewSize=" + record.x + "," + record.y);
                recordWidth = record.x;
                recordHeight = record.y;
            }
        }
        continuousFocus = perf.flashEnabled;
        // The preview size is asked for long side first, so a 720x1280 request becomes 1280x720.
        previewWidth = Math.max(recordWidth, recordHeight);
        previewHeight = Math.min(recordWidth, recordHeight);

        // The closest supported preview size replaces the asked one; the output size below still
        // comes from the record size.
        int[] expects = MediaCameraHelper.getOptimalPreviewSize(cameraId, previewWidth, previewHeight);
        LogFacade.logFormat(name, "preferPreviewSize(%dx%d) = %dx%d",
                previewWidth, previewHeight, expects[0], expects[1]);
        previewWidth = expects[0];
        previewHeight = expects[1];

        // With perf.portrait, record 1280x720 gives output 720x1280; without it, the output is
        // 1280x720.
        outputWidth  = perf.portrait ? Math.min(recordWidth, recordHeight) : Math.max(recordWidth, recordHeight);
        outputHeight = perf.portrait ? Math.max(recordWidth, recordHeight) : Math.min(recordWidth, recordHeight);

        // When the preview frame is larger than the output frame, a direct buffer of preview-frame
        // size holds the raw bytes. Otherwise yuvBuffer is null and fillInputBuffer copies the raw
        // bytes into the codec's own buffer.
        int i1 = LibYUV.frameSize(previewWidth, previewHeight);
        int i2 = LibYUV.frameSize(outputWidth, outputHeight);
        yuvBuffer = (i1 > i2) ? ByteBuffer.allocateDirect(i1) : null;
        LogFacade.logInfo(name, "i1=" + i1 + ", i2=" + i2 + ", yuvBuffer=" + yuvBuffer);
    }

    /**
     * Detaches the preview view after the base stop, so the surface callback is removed from the
     * holder.
     */
    @Override
    protected void onThreadStop() {
        super.onThreadStop();
        setPreviewView(null);
    }

    /**
     * Releases the camera, surfaces and RecordingController and drops the staging buffer.
     * onStopped is reported only when a camera was open, and repeat calls skip the camera and
     * texture steps because those fields are nulled.
     */
    @Override
    protected void resetState() {
        super.resetState();

        if (camera != null) {
            CodecComponent.stopCameraPreview(name, camera);
            CodecComponent.releaseCamera(name, camera);
            camera = null;
            if (recordCallback != null) {
                recordCallback.onStopped(cameraId);
            }
        }
        if (surfaceOwned) {
            CodecComponent.releaseSurface(name, previewSurface);
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        frameConverter.stop();
        yuvBuffer = null;
    }

    /**
     * Rather than only stopping, this tears everything down, builds a fresh encoder, and then
     * posts 100 followed by 102 for the base handler, in that order.
     */
    @Override
    protected void stopCodec() {
        resetState();
        LogFacade.logInfo(name, "re-create MediaCodec");
        CodecComponent.releaseCodec(name, codec);
        codec = CodecComponent.createEncoder(getMimeType());
        sendWhat(100);
        sendWhat(102);
    }

    /**
     * Handles this recorder's own codes, then always passes the message to the base handler as
     * well; codes not listed here, such as 103, are left to the base handler alone.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 105:
                requestSync();
                break;
            case 106:
                // arg1 is 1 for pause and 0 for resume, as packed by setPaused.
                toggleRecording(msg.arg1 != 0);
                break;
            case 104:
                setPreviewView((View) msg.obj);
                break;
            case 107:
                handleKeyZoom((KeyEvent) msg.obj);
                break;
            case 108:
                handleTouch((TouchEventCopy) msg.obj);
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Order matters here. configureCamera runs first because applyMediaInfo reads cameraId and the
     * output size. The codec is configured before the camera opens, and all camera parameters are
     * applied before super.resume. Any exception, including a missing YV12/NV21 format, is logged
     * and makes the method return false.
     */
    @Override
    protected boolean resume() {
        try {
            configureCamera(config);

            // MediaInfo is read from config, adjusted, and written back, so the codec
            // configuration and later readers see the final fps, bitrate and size.
            MediaInfo info = new MediaInfo().readFrom(type, config);
            applyMediaInfo(info);
            info.writeTo(type, config);
            config.putInt("colorFormat", colorFormat);
            if (!configureCodecSync(info, config)) {
                return false;
            }

            Object previewTarget = createPreviewSurface();

            camera = Camera.open(cameraId);
            // The assignment inside the call stores the chosen camera format for Camera.Parameters
            // and for startCodec.
            int cameraYuv = YuvFrameConverter.mapYuvFormatToLibYuv(previewFormat = findPreviewFormat(camera));
            int codecYuv = YuvFrameConverter.mapYuv420FamilyFormat(colorFormat);
            yuvHelper.setSource(cameraYuv, previewWidth, previewHeight);
            yuvHelper.setTarget(codecYuv, outputWidth, outputHeight);
            // The rotation is 270 when isFrontCamera holds for the id and 90 otherwise; both the
            // YUV conversion and the RecordingController use it.
            yuvRotation = isFrontCamera(cameraId) ? 270: 90;
            LogFacade.logFormat(name, "YUVHelper: %s(%dx%d) -> %s(%dx%d) yuvRotation: %d",
                    LibYUV.fourccName(cameraYuv), previewWidth, previewHeight,
                    LibYUV.fourccName(codecYuv), outputWidth, outputHeight, yuvRotation);

            Camera.Parameters cameraConfig = camera.getParameters();
            cameraConfig.setPreviewFormat(previewFormat);
            cameraConfig.setPreviewSize(previewWidth, previewHeight);
            // The Camera API takes fps scaled by 1000, so 15 fps becomes the fixed range 15000 to
            // 15000.
            cameraConfig.setPreviewFpsRange(1000*info.fps, 1000*info.fps);

            // With an off-screen texture, frames arrive only through one callback buffer of
            // preview-frame size, which onPreviewFrame must hand back before the next frame can
            // arrive.
            if (surfaceTexture != null) {
                byte[] buf = new byte[LibYUV.frameSize(previewWidth, previewHeight)];
                camera.addCallbackBuffer(buf);
                camera.setPreviewCallbackWithBuffer(this);
                camera.setPreviewTexture(surfaceTexture);
            } else {
                // With a bound view, the preview is drawn to its holder, and frames for encoding
                // still come through a callback buffer.
                if (previewView != null) {
                    byte[] buf = new byte[LibYUV.frameSize(previewWidth, previewHeight)];
                    camera.addCallbackBuffer(buf);
                    camera.setPreviewCallbackWithBuffer(this);
                }
                if (previewTarget instanceof SurfaceHolder) {
                    camera.setPreviewDisplay((SurfaceHolder) previewTarget);
                } else if (previewTarget instanceof SurfaceTexture) {
                    camera.setPreviewTexture((SurfaceTexture) previewTarget);
                }
            }

            // A focus mode is chosen only for non-front ids; an empty mode leaves the camera's
            // current mode.
            if (!isFrontCamera(cameraId)) {
                String mode = MediaCameraHelper.chooseFocusMode(camera, continuousFocus);
                if (!mode.isEmpty()) {
                    cameraConfig.setFocusMode(mode);
                }
            }

            // All edits to cameraConfig take effect only through this single call.
            camera.setParameters(cameraConfig);
            camera.setErrorCallback(this);
            int rotation = MediaCameraHelper.getCameraDisplayOrientation(AppContext.getContext(), cameraId);
            camera.setDisplayOrientation(rotation);

            // Reports the opened camera id and the final media info to the backend before the base
            // resume runs.
            AcsBackend.getInstance().openCamera(cameraId, info);
            return super.resume();
        } catch (Exception e) {
            LogFacade.logInfo(name, e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * After end of stream, nothing restarts. Otherwise the base codec starts before the camera
     * preview, so frames queued by onPreviewFrame reach a started encoder. The callback gets only
     * a weak reference to the camera.
     */
    @Override
    protected void startCodec() {
        if (endOfStream) {
            return;
        }

        super.startCodec();
        CodecComponent.startCameraPreview(name, camera);
        frameConverter.startRecording(YuvFrameConverter.mapYuvFormatToLibYuv(previewFormat),
                previewWidth, previewHeight, yuvRotation);

        if (recordCallback != null) {
            recordCallback.onCameraReady(cameraId, new WeakReference<>(camera));
        }

        // A positive perf captureMode opens the base class's dumpFile as dump.264 and passes the
        // mode along.
        int captureMode = DeviceInfo.getPerfSettings().getCameraPerf().captureMode;
        if (captureMode > 0) {
            String fileName = "dump.264";
            dumpFile.open(fileName, captureMode);
        }
    }

    /**
     * Runs after a tap focus. Whatever the result, it switches the focus mode back to continuous
     * video when continuousFocus is set, or to macro otherwise.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        String mode = continuousFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                : Camera.Parameters.FOCUS_MODE_MACRO;
        parameters.setFocusMode(mode);
        camera.setParameters(parameters);
        LogFacade.logInfo(name, "onAutoFocus=" + success + ", currentFocusMode=" + parameters.getFocusMode());
    }

    @Override
    public void onError(int error, Camera camera) {
        // Only logs; the camera is neither reset nor reopened here.
        LogFacade.logError(name, "[Camera.onError] error=" + error);
    }

    /**
     * Frames are dropped once a stop is requested, but the buffer is still handed back. In sync
     * mode the frame goes straight to the codec; otherwise it waits in the base class's pending
     * queue.
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        try {
            if (!stopRequested) {
                if (syncMode) {
                    queueInput(bytes, bytes.length);
                } else {
                    queuePendingInput(bytes, bytes.length);
                }
            }
            // Only one callback buffer is ever added, so without this the camera delivers no
            // further frames.
            camera.addCallbackBuffer(bytes);
        } catch (Exception e) {
            LogFacade.logError(name, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * A positive perf previewFps replaces the requested fps, a still non-positive fps becomes 15,
     * and the result snaps to the nearest rate the camera supports; for example, a request of 0
     * with no perf value becomes 15 before snapping. Bitrate becomes 1200 and the key-frame
     * interval 3 when they are not positive, and the size is the output size from configureCamera.
     */
    private void applyMediaInfo(MediaInfo info) {
        PerfSettings.CameraPerf perf = DeviceInfo.getPerfSettings().getCameraPerf();

        int previewFps = perf.previewFps;
        if (previewFps > 0) {
            info.fps = previewFps;
        }
        if (info.fps <= 0) {
            info.fps = 15;
        }
        info.fps = MediaCameraHelper.findClosestPreviewFps(cameraId, info.fps);

        int recordFps = perf.recordFps;
        if (recordFps > 0) {
            info.bitrate = recordFps;
        }
        if (info.bitrate <= 0) {
            info.bitrate = 1200;
        }

        if (info.iframeInterval <= 0) {
            info.iframeInterval = 3;
        }

        info.width = outputWidth;
        info.height = outputHeight;
        info.codec = 31;
    }

    /**
     * Runs the base configuration first, then passes this recorder's type and name to the native
     * side.
     */
    @Override
    public void configure(Bundle params) {
        super.configure(params);
        AcsConfigEx.nativeSetRecordType(type, name);
    }

    /**
     * Only a real change is forwarded; the camera work itself happens later on the handler through
     * message 106.
     */
    @Override
    public void setPaused(boolean pause) {
        if (paused != pause) {
            super.setPaused(pause);
            send(Message.obtain(null, 106, (pause ? 1 : 0), 0));
        }
    }

    /**
     * Fills nothing here; the index is recorded in pendingInputs so a later preview frame can be
     * written into that buffer.
     */
    @Override
    protected void releaseOutput(MediaCodec codec, int index) {
        pendingInputs.add(index);
    }

    /**
     * offset is the byte count of the raw frame. The frame is copied into the staging buffer when
     * one exists, otherwise into the codec buffer. It is then written to the RecordingController
     * and converted into the codec buffer with rotation, and the queued length is the limit buffer
     * holds after the conversion.
     */
    @Override
    protected void fillInputBuffer(int index, ByteBuffer buffer, byte[] bytes, int offset) {
        ByteBuffer readBuf = (yuvBuffer != null) ? yuvBuffer : buffer;
        readBuf.clear(); // reset position and limit
        // flip sets the limit to the copied length and the position to 0, so the converter reads
        // exactly one frame.
        readBuf.put(bytes, 0, offset).flip();

        frameConverter.writeFrame(readBuf);
        yuvHelper.convert(readBuf, buffer, yuvRotation);

        track.countIn();
        // The timestamp is Clock.millis scaled to microseconds.
        codec.queueInputBuffer(index, 0, buffer.limit(),
                Clock.millis() * 1000L, 0);
    }

    /**
     * Only non-front ids react. One finger cancels any running auto-focus, sets a focus area at
     * the tap, and starts auto-focus with onAutoFocus as the callback. With more fingers, a new
     * finger records the spacing and each move zooms by comparison: spacing 200 then 240 zooms
     * with true, 240 then 230 with false, and equal spacing does nothing.
     */
    private void handleTouch(TouchEventCopy copy) {
        if (isFrontCamera(cameraId)) {
            return;
        }
        try {
            if (copy.event.getPointerCount() == 1) {
                camera.cancelAutoFocus();
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(MediaCameraHelper.applyTapFocus(copy.view, copy.event, parameters));
                camera.autoFocus(this);
            } else {
                int action = copy.event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    lastSpacing = MediaCameraHelper.getFingerSpacing(copy.event);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    float value = MediaCameraHelper.getFingerSpacing(copy.event);
                    if (value > lastSpacing) {
                        MediaCameraHelper.adjustZoom(camera, true);
                    } else if (value < lastSpacing) {
                        MediaCameraHelper.adjustZoom(camera, false);
                    }
                    lastSpacing = value;
                }
            }
        } catch (Exception e) {
            LogFacade.logError(name, e.toString());
            e.printStackTrace();
        } finally {
            // The copy is recycled on every path, including failures, so it must not be used after
            // this.
            copy.recycle();
        }
    }

    /**
     * Returns the first of YV12 or NV21 in the camera's supported order; the exception ends resume
     * with false through its catch.
     */
    private static int findPreviewFormat(Camera camera) {
        List<Integer> listFormats = camera.getParameters().getSupportedPreviewFormats();
        for (Integer format : listFormats) {
            if (format == ImageFormat.YV12 || format == ImageFormat.NV21) {
                return format;
            }
        }
        throw new RuntimeException("Preview format not found");
    }

    private static boolean isFrontCamera(int cameraId) {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
