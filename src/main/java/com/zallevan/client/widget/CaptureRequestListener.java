/*
 * Receives the result of a screenshot request. A failure is only logged. A success logs the
 * message and then starts polling for the screenshot URL, with the replies going to a
 * CaptureUrlPollListener.
 */
package com.zallevan.client.widget;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.cylara.utils.LogFacade;

class CaptureRequestListener implements IRequestListener {
    final CaptureClickListener clickListener;

    CaptureRequestListener(CaptureClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onError(String message) {
        LogFacade.logInfo("HorizontalControlLayout", "requestCaptureScreenshot failed "
                + message);
    }

    @Override
    public void onSuccess(String message) {
        LogFacade.logInfo("HorizontalControlLayout", "requestCaptureScreenshot success  "
                + message);
        // Polling starts only after the request has succeeded, so no URL is asked for when the
        // capture itself failed.
        CloudAppClient.pollingGetCaptureScreenshotUrl(new CaptureUrlPollListener(this));
    }
}
