/*
 * Mutes player audio while the player fragment is paused and unmutes it again when the fragment
 * resumes, through Utils.setMute.
 */
package com.zallevan.client.player;

import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.widget.PlayerFragment;

class PlayerFragmentListener implements PlayerFragment.FragmentListener {

    final AcsPlayerActivity activity;

    PlayerFragmentListener(AcsPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPause() {
        Utils.setMute(true);
    }

    @Override
    public void onResume() {
        Utils.setMute(false);
    }
}
