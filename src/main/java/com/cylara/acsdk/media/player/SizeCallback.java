/*
 * Takes a Point with frame orientation in x and display orientation in y. When y is positive and
 * differs from the current orientation, it disables drawing, logs, requests a reset if configured,
 * and updates texture rotation.
 */
package com.cylara.acsdk.media.player;

import android.graphics.Point;

import com.cylara.acsdk.media.MediaCameraHelper;
import com.cylara.acsdk.media.ParameterSink;
import com.cylara.utils.LogFacade;

class SizeCallback implements ParameterSink {

    final GlPlayerBase player;

    SizeCallback(GlPlayerBase player) {
        this.player = player;
    }

    @Override
    public void execute(Object value) {
        if (!(value instanceof Point)) return;
        Point p = (Point) value;
        // frameOrientation is updated for every Point, even when y leaves orientation unchanged.
        player.frameOrientation = p.x;
        if (p.y > 0 && player.orientation != p.y) {
            player.orientation = p.y;
            player.drawable = false;
            LogFacade.logInfo(player.name, MediaCameraHelper.describeOrientations(player.frameOrientation, player.getRotation(), player.getFlipMode()) + ", mDrawable = " + player.drawable);
            if (player.config != null) player.requestReset();
            player.updateTexRotation();
        }
    }
}
