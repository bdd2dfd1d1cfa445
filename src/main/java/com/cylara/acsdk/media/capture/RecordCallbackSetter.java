/*
 * Parameter sink that stores a CameraCallback on the recorder; a value of any other type is
 * ignored, and the previous callback stays.
 */
package com.cylara.acsdk.media.capture;

import com.cylara.acsdk.media.ParameterSink;
import zennorio.sdk.core.player.CameraCallback;

class RecordCallbackSetter implements ParameterSink {
    final CameraRecorder recorder;

    RecordCallbackSetter(CameraRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void execute(Object value) {
        if (value instanceof CameraCallback) {
            recorder.recordCallback = (CameraCallback) value;
        }
    }
}
