package com.cylara.acsdk.media.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Bundle;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.media.FilterManager;
import com.cylara.acsdk.media.Natives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import zennorio.sdk.core.player.CameraCallback;

/** Camera preview frames are converted, encoded and sent to the cloud (chain 201). */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    @Test
    @SuppressWarnings("unchecked")
    public void previewFramesAreEncodedAndSent() throws Exception {
        Natives.load();
        Natives.launch();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Natives.fakeAvcEncoder();
        AtomicReference<Camera> camera = new AtomicReference<>();
        CameraCallback callback = (CameraCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CameraCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCameraReady")) camera.set(((WeakReference<Camera>) args[1]).get());
                    return null;
                });
        int sentBefore = AcsConfig.nativeReadInt(21, "sent.2");

        FilterManager fm = new FilterManager();
        fm.addFilters(201);
        fm.setRecordCallback(2, callback);
        Bundle config = new Bundle();
        config.putString("mime", "video/avc");
        config.putInt("cameraId", 0);
        config.putInt("width", 640);
        config.putInt("height", 480);
        fm.configureChain(2, config);
        fm.start(2);
        Natives.await(() -> camera.get() != null, 5000);
        assertEquals(1, AcsConfig.nativeReadInt(21, "cameraOpen"));
        Camera.Size size = camera.get().getParameters().getPreviewSize();
        for (int i = 0; i < 5; i++) {
            shadowOf(camera.get()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            Natives.await(() -> false, 50);
        }
        Natives.await(() -> AcsConfig.nativeReadInt(21, "sent.2") > sentBefore, 3000);
        assertTrue(AcsConfig.nativeReadInt(21, "sent.2") > sentBefore);
        fm.stop(2);
        fm.release(2);
        Natives.stop();
    }
}
