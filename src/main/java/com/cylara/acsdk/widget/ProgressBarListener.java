/*
 * Applies progress-bar visibility changes to the fragment's progressLayout, passing the View
 * visibility constant through unchanged.
 */
package com.cylara.acsdk.widget;

class ProgressBarListener implements PlayerFragment.OnProgressBarListener {
    private final PlayerFragment fragment;

    ProgressBarListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressBarVisible(final int visibility) {
        fragment.progressLayout.setVisibility(visibility);
    }
}
