/*
 * Parameter sink that forwards a View to ViewInput.bindView; any other value, including null, is
 * passed on as null, which makes the shown subclasses unbind their current view.
 */
package com.cylara.acsdk.media.player;

import android.view.View;

import com.cylara.acsdk.media.ParameterSink;

class BindViewCallback implements ParameterSink {
    final ViewInput owner;

    BindViewCallback(ViewInput owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object obj) {
        if (obj instanceof View) {
            owner.bindView((View) obj);
        } else {
            owner.bindView(null);
        }
    }
}
