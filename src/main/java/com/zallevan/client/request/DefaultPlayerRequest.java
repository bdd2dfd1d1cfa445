/*
 * Request for the non-RTSA player without client tokens: after the base class fills the stream
 * bundle, the bundle is cached as a player license under the user phone id.
 */
package com.zallevan.client.request;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import cloudsdk.core.player.license.PlayerLicenseCache;

class DefaultPlayerRequest extends IRequestV2 {
    @Override
    protected void assembleStreamBundle(Bundle bundle, JSONObject object) {
        super.assembleStreamBundle(bundle, object);
        String userPhoneId = bundle.getString("userPhoneId", "");
        // A missing or empty phone id skips caching.
        if (!TextUtils.isEmpty(userPhoneId)) {
            PlayerLicenseCache.getInstance().pushLicense(userPhoneId, bundle);
        }

    }

    @Override
    public void recycle() {
    }
}
