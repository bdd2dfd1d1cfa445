package zennorio.sdk.core.player;

import android.hardware.Camera;

import com.cylara.acsdk.core.FrameSample;

import java.lang.ref.WeakReference;

/**
 * Lightweight hooks to observe camera
 * lifecycle events surfaced by the camera runtime.
 */
public interface CameraCallback {
    void onStarted(int cameraId);

    /** Notifies when a new frame sample is available. */
    void onFrameAvailable(int cameraId, FrameSample sample);

    void onStopped(int cameraId);

    void onError(int cameraId);

    /**
     * The camera is held weakly; get() may return null once it is collected, so check before each
     * use.
     */
    void onCameraReady(int cameraId, WeakReference<Camera> cameraHandle);

}
