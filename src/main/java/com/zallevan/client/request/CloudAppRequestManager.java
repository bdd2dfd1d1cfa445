/*
 * Hands out the request object that server calls go through, picked from one shared instance of
 * each of four request classes by the current player type and the client-token feature flag. A
 * PLAYER_RTSA type maps to the RTSA token or plain RTSA request; every other type maps to the ACS
 * token or default request. setPlayerType stores the type that getRequest reads and switches the
 * backend feature mode to match. The environment and project id are forwarded to static state on
 * IRequest, shared by every implementation.
 */
package com.zallevan.client.request;

import android.content.Context;

import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.PlayerType;
import com.cylara.acsdk.adapter.AcsBackend;

public final class CloudAppRequestManager {
    /**
     * Created once per class load, so every call with the same type and flag returns the very same
     * object.
     */
    private static final DefaultPlayerRequest defaultRequest = new DefaultPlayerRequest();
    private static final AcsClientTokenPlayerRequest acsTokenRequest = new AcsClientTokenPlayerRequest();
    private static final RtsaPlayerRequest rtsaRequest = new RtsaPlayerRequest();
    private static final RtsaClientTokenPlayerRequest rtsaTokenRequest = new RtsaClientTokenPlayerRequest();

    /**
     * Starts as PLAYER_ACS, so getRequest picks an ACS-side request until setPlayerType is called.
     */
    private static PlayerType playerType = PlayerType.PLAYER_ACS;

    /**
     * The flag is read on every call, so changing clientTokenMode takes effect at once:
     * PLAYER_RTSA with the flag on gives rtsaTokenRequest, PLAYER_ACS with it off gives
     * defaultRequest.
     */
    public static final IRequestV2 getRequestFor(PlayerType playerType) {
        IRequestV2 result;
        switch (playerType) {
            case PLAYER_RTSA: {
                result = CloudAppClientInternal.FeatureFlags.clientTokenMode ? rtsaTokenRequest : rtsaRequest;
                break;
            }
            default:
                result = CloudAppClientInternal.FeatureFlags.clientTokenMode ? acsTokenRequest : defaultRequest;
                break;
        }

        return result;
    }
    public static final IRequestV2 getRequest() {
        return getRequestFor(playerType);
    }

    public static PlayerType getPlayerType() {
        return playerType;
    }

    public static CloudAppEnv getEnv() {
        return IRequest.getEnv();
    }

    public static void syncRequestBundle(Context context) {
        // Any exception is printed and swallowed, so callers get no sign that the bundle was not
        // synced.
        try {
            IRequest request = CloudAppRequestManager.getRequest();
            CloudAppRequestManager.getRequest().putBundle(request.getBundle());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stored statically on IRequest, so the environment applies to whichever request getRequest
     * returns afterwards.
     */
    public static void setEnv(CloudAppEnv env) {
        IRequest.setEnv(env);
    }

    public static void setProjectId(String projectId) {
        IRequest.setProjectId(projectId);
    }

    /**
     * Stores the type (getRequest picks its request class by it) and sets feature mode 1 for
     * PLAYER_RTSA, 0 for every other type; a null type throws at the
     * switch.
     */
    public static void setPlayerType(PlayerType playerType) {
        CloudAppRequestManager.playerType = playerType;
        switch (playerType) {
            case PLAYER_RTSA:
                AcsBackend.setFeatureMode(1);
                break;
            default:
                AcsBackend.setFeatureMode(0);
                break;
        }
    }
}
