package zennorio.sdk.core.player;

import com.cylara.acsdk.widget.PermissionCallback;

import org.json.JSONObject;

class PermissionRequestCallback implements PermissionCallback {

    final PlayerDaemon owner;

    final int requestCode;
    final JSONObject payload;

    PermissionRequestCallback(PlayerDaemon owner, int requestCode, JSONObject payload) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.payload = payload;
    }

    @Override
    public void onSuccess(String[] permissions) {
    }

    /**
     * Only failure reaches the owner, with the request code and payload captured at construction.
     */
    @Override
    public void onFailure(String[] permissions) {
        owner.onPermissionResult(requestCode, payload);
    }
}
