/*
 * Click handler for the capture button that starts a screenshot request through CloudAppClient.
 * The result goes to a CaptureRequestListener, which carries the capture chain on.
 */
package com.zallevan.client.widget;

import android.util.Log;
import android.view.View;

import com.zallevan.client.api.CloudAppClient;

class CaptureClickListener implements View.OnClickListener {
    final HorizontalControlLayout layout;

    CaptureClickListener(HorizontalControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        Log.e("HorizontalControlLayout", "==== Capture === ");
        CloudAppClient.requestCaptureScreenshot(null, new CaptureRequestListener(this));
    }
}
