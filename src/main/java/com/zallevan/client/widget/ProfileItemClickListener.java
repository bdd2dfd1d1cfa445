/*
 * Handles a tap on a profile item. It moves the selected state to the tapped item, copies its
 * label to profileView, sends the matching profile index to CloudAppClient, and closes the popup.
 */
package com.zallevan.client.widget;

import android.view.View;
import android.widget.TextView;

import com.zallevan.client.api.CloudAppClient;
import com.sq.sdk.zennorio.R;

class ProfileItemClickListener implements View.OnClickListener {
    final HorizontalControlLayout layout;

    ProfileItemClickListener(HorizontalControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Tapping the item that is already selected skips the deselect, so it stays selected.
        if (layout.selectedProfileView != null && v != layout.selectedProfileView) {
            layout.selectedProfileView.setSelected(false);
        }

        layout.selectedProfileView = v;
        layout.selectedProfileView.setSelected(true);
        // The cast assumes every view wired to this listener is a TextView, as all four popup
        // items are.
        layout.profileView.setText(((TextView) v).getText().toString());

        // Ids map to indexes as follows: auto 0, speed 1, normal 2, high 3. Any other id sends
        // nothing, but the selection and label are still updated.
        int id = v.getId();
        if (id == R.id.profile_auto) {
            CloudAppClient.setProfile(0);
        } else if (id == R.id.profile_speed) {
            CloudAppClient.setProfile(1);
        } else if (id == R.id.profile_normal) {
            CloudAppClient.setProfile(2);
        } else if (id == R.id.profile_high) {
            CloudAppClient.setProfile(3);
        }

        if (layout.profilePopup != null && layout.profilePopup.isShowing()) {
            layout.profilePopup.dismiss();
        }
    }
}
