/*
 * Parameter sink that stores the y field of a Point as ViewInput's packed orientation. When a view
 * is bound, it reapplies the window size from the view's current dimensions. Values that are not a
 * Point are ignored.
 */
package com.cylara.acsdk.media.player;

import android.graphics.Point;

import com.cylara.acsdk.media.ParameterSink;

class OrientationCallback implements ParameterSink {
    final ViewInput owner;

    OrientationCallback(ViewInput owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object obj) {
        if (obj instanceof Point) {
            owner.orientation = ((Point) obj).y;
            if (owner.view != null) {
                owner.applyVideoSize(owner.view.getWidth(), owner.view.getHeight());
            }
        }
    }
}
