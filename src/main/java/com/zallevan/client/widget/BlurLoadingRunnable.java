/*
 * Runnable that asks its CloudAppBlurLoadingView to refresh the blur through updateBlur each time
 * it runs.
 */
package com.zallevan.client.widget;

class BlurLoadingRunnable implements Runnable {
    final CloudAppBlurLoadingView view;

    BlurLoadingRunnable(CloudAppBlurLoadingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.updateBlur();
    }
}
