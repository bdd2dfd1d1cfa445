/*
 * Parameter sink that applies a new orientation to a video codec. The Point carries a flag in x
 * and a mode in y. A new positive mode updates the orientation and configured state, stores the
 * derived rotation, reorders width and height, and requests a reset.
 */
package com.cylara.acsdk.media.codec;

import android.graphics.Point;
import android.media.MediaFormat;

import com.cylara.acsdk.media.ParameterSink;
import com.cylara.acsdk.media.MediaCameraHelper;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.LogFacade;

class OrientationListener implements ParameterSink {
    final VideoCodec owner;

    OrientationListener(VideoCodec owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object object) {
        if (object instanceof Point) {
            final Point point = (Point) object;
            final int flag = point.x;
            final int mode = point.y;
            // Modes of zero or less, a repeat of the current mode, or a missing config are
            // ignored, so each change of mode causes at most one reset.
            if (mode > 0 && owner.orientation != mode && owner.config != null) {
                owner.orientation = mode;
                owner.configured = (flag > 0) && !PlayerFragment.activityAutoRotate();

                final int rotation = owner.getRotation();
                LogFacade.logInfo(owner.name, MediaCameraHelper.describeOrientations(flag, rotation, owner.getFlipMode()) + ", mDrawable = " + owner.configured);
                owner.config.putInt("orientation", rotation);

                int width = owner.config.getInt(MediaFormat.KEY_WIDTH);
                int height = owner.config.getInt(MediaFormat.KEY_HEIGHT);
                // Rotation 2 puts the longer side in width and rotation 1 puts it in height:
                // 1280x720 with rotation 1 becomes 720 wide, 1280 high. Other rotations keep the
                // size.
                if (rotation == 2) {
                    owner.config.putInt(MediaFormat.KEY_WIDTH, Math.max(width, height));
                    owner.config.putInt(MediaFormat.KEY_HEIGHT, Math.min(width, height));
                } else if (rotation == 1) {
                    owner.config.putInt(MediaFormat.KEY_WIDTH, Math.min(width, height));
                    owner.config.putInt(MediaFormat.KEY_HEIGHT, Math.max(width, height));
                }

                owner.requestReset();
            }
        }
    }
}
