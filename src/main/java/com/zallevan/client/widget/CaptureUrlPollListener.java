/*
 * Last step of the capture chain: it logs whether polling for the screenshot URL failed or
 * succeeded, along with the message. The result is not used beyond the log.
 */
package com.zallevan.client.widget;

import com.zallevan.client.api.IRequestListener;
import com.cylara.utils.LogFacade;

class CaptureUrlPollListener implements IRequestListener {
    final CaptureRequestListener parent;

    CaptureUrlPollListener(CaptureRequestListener parent) {
        this.parent = parent;
    }

    @Override
    public void onError(String message) {
        LogFacade.logInfo("HorizontalControlLayout", "pollingGetCaptureScreenshotUrl failed  "
                + message);
    }

    @Override
    public void onSuccess(String message) {
        LogFacade.logInfo("HorizontalControlLayout", "pollingGetCaptureScreenshotUrl success  "
                + message);
    }
}
