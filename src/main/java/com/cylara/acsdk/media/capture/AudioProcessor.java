package com.cylara.acsdk.media.capture;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.NoiseSuppressor;

/**
 * The platform echo canceler and noise suppressor on a microphone's audio session. The enable
 * flags are set first; attach creates the chosen effects on the session where the device has them.
 */
final class AudioProcessor {
    private boolean echoCancelerEnabled;
    private boolean noiseSuppressorEnabled;
    private AcousticEchoCanceler echoCanceler;
    private NoiseSuppressor noiseSuppressor;

    void enableEchoCanceler(boolean enabled) {
        echoCancelerEnabled = enabled;
    }

    void enableNoiseSuppressor(boolean enabled) {
        noiseSuppressorEnabled = enabled;
    }

    void attach(int audioSessionId) {
        release();
        if (echoCancelerEnabled && AcousticEchoCanceler.isAvailable()) {
            echoCanceler = AcousticEchoCanceler.create(audioSessionId);
            enable(echoCanceler);
        }
        if (noiseSuppressorEnabled && NoiseSuppressor.isAvailable()) {
            noiseSuppressor = NoiseSuppressor.create(audioSessionId);
            enable(noiseSuppressor);
        }
    }

    void release() {
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
            noiseSuppressor = null;
        }
    }

    // create returns null when the session cannot take the effect
    private static void enable(AudioEffect effect) {
        if (effect != null) {
            effect.setEnabled(true);
        }
    }
}
