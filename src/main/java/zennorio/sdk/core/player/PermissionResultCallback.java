package zennorio.sdk.core.player;

import com.cylara.acsdk.widget.PermissionCallback;

import org.json.JSONObject;

class PermissionResultCallback implements PermissionCallback {

    final PlayerDaemon owner;

    final int requestCode;
    final JSONObject payload;

    PermissionResultCallback(PlayerDaemon owner, int requestCode, JSONObject payload) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.payload = payload;
    }

    @Override
    public void onSuccess(String[] permissions) {
    }

    /**
     * Only a grant reaches the owner, which retries the capture with the request code and payload
     * captured at construction.
     */
    @Override
    public void onGranted(String[] permissions) {
        owner.onRecordInit(requestCode, payload);
    }
}
