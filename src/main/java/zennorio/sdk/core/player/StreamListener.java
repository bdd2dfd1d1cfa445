package zennorio.sdk.core.player;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.widget.PermissionCallback;

/**
 * Listener for stream events.
 */
public interface StreamListener {

    void onStreamStarted();

    void onStreamReset();

    void onStreamStopped();

    void onError(int errorCode, String errorMessage);

    void onSampleReceived(int trackId, StreamSample sample);

    void onFrameInfo(StreamInfo info);

    void onSwitchChanged(boolean enabled);

    void onDisplayChanged(int displayId);

    void onTerminated();

    default void onInitialized() {
    }

    default void onFirstFrame() {
    }

    /**
     * Lets the listener's host run the permission request; results come back through the given
     * callback.
     */
    void requestPermissions(PermissionCallback callback, String... permissions);
}
