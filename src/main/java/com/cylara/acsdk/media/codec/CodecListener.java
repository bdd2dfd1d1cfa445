/*
 * Parameter sink that changes a video codec's type. An Integer that differs from the stored
 * "codec" value updates that entry and the matching MIME type, then requests a reset. Equal
 * values, other objects, or a missing config are ignored.
 */
package com.cylara.acsdk.media.codec;

import android.media.MediaFormat;

import com.cylara.acsdk.media.ParameterSink;
import com.cylara.acsdk.media.CodecComponent;

class CodecListener implements ParameterSink {
    final VideoCodec owner;

    CodecListener(VideoCodec owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object object) {
        if (owner.config != null && object instanceof Integer) {
            final int codec = owner.config.getInt("codec");
            final int value = (Integer) object;
            if (codec != value) {
                owner.config.putInt("codec", value);
                owner.config.putString(MediaFormat.KEY_MIME, CodecComponent.mimeFromCodecType(value));
                owner.requestReset();
            }
        }
    }
}
