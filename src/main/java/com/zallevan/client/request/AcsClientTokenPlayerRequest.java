/*
 * Maps each DefaultPlayerRequest operation onto a client-token backend path. Every override reads
 * one API path from the string resources and hands it, with the caller's arguments, to the parent
 * overload that takes the path explicitly. The parent does the request work, and this class only
 * chooses endpoints, apart from two extra steps. autoStream stamps startTime before starting, and
 * notifyScreenshot can swap in the access token and secret key obtained through getAuthToken
 * before sending. Several parent overloads receive a trailing 0, which is passed through as given.
 */
package com.zallevan.client.request;

import android.content.Context;
import android.os.Bundle;

import com.zallevan.client.utils.Utils;
import com.cylara.utils.LogFacade;
import com.sq.sdk.zennorio.R;

class AcsClientTokenPlayerRequest extends DefaultPlayerRequest {

    @Override
    protected boolean downloadProfile(Context context, String profileName) {
        return downloadProfile(context, profileName, context.getString(R.string.api_client_token_get_profile));
    }


    @Override
    protected void getAsyncAutoStreamResult(Context context, Bundle param, String authToken, int devicesSize) {
        getAsyncAutoStreamResult(context, param, authToken, context.getString(R.string.api_client_token_device_get_asyn_autostream), devicesSize);
    }

    @Override
    protected boolean openStreaming(Context context, String accessToken, String secretKey) {
        return openStreaming(context, accessToken, secretKey, context.getString(R.string.api_client_token_open_streaming), 0);
    }

    @Override
    public void join(Context context) {
        join(context, context.getString(R.string.api_client_token_join));
    }

    @Override
    public void autoStream(Context context) {
        // startTime is stamped and logged before the request, so the recorded start comes before
        // any work the parent does for this attempt.
        startTime = System.currentTimeMillis();
        LogFacade.logInfo("AcsClientTokenPlayerRequest","autoStream start  = "+ startTime);
        autoStream(context, context.getString(R.string.api_client_token_start), 0);
    }

    @Override
    public String getPlayerLicenseVerify(Context context, Bundle bundle) {
        // This is the only override here whose path is the shared check_token_reconnect resource
        // rather than an api_client one.
        return super.getPlayerLicenseVerify(context, context.getString(R.string.api_check_token_reconnect), bundle);
    }

    @Override
    public boolean recordNewCodec(Context context) {
        return recordNewCodec(context, context.getString(R.string.api_client_token_record_codec));
    }

    @Override
    public boolean getBackupSate(Context context, String playerId, Bundle sessionBundle) {
        return getBackupSate(context, playerId, sessionBundle, context.getString(R.string.api_client_token_state_query),0);
    }

    @Override
    public String getDownloadUrl(Context context, Bundle sessionBundle) {
        return getDownloadUrl(context, context.getString(R.string.api_client_token_download_backup_files), sessionBundle);
    }

    @Override
    public String getObsTmpUrl(Context context, String fileName) {
        return super.getObsTmpUrl(context, context.getString(R.string.api_client_token_get_osb_tmp_url), fileName, 0);
    }

    @Override
    public boolean acquireCtrl(Context context, String operator, String reason, String equipment) {
        // The control operations (acquire, countermand, grant, audit) and both kick calls use
        // api_client_ paths without the token segment, unlike the streaming and file operations.
        return acquireCtrl(context, context.getString(R.string.api_client_acquire_ctr), operator, reason, equipment);
    }

    @Override
    public boolean countermandCtrl(Context context, String operator, String reason) {
        return countermandCtrl(context, context.getString(R.string.api_client_countermand_ctrl), operator, reason);
    }

    @Override
    public boolean grantCtrl(Context context, String operator, String nextOperator) {
        return grantCtrl(context, context.getString(R.string.api_client_grant_ctrl), operator, nextOperator);
    }

    @Override
    public String reboot(Context context, String cmd) {
        return super.reboot(context, context.getString(R.string.api_client_token_reboot));
    }

    @Override
    public String installApk(Context context, String playerId) {
        return super.installApk(context, context.getString(R.string.api_client_token_install_apk), playerId);
    }

    @Override
    public boolean batchStorage(Context context, String downloadId, Bundle args) {
        return batchStorage(context, downloadId, context.getString(R.string.api_client_token_batchStorage), args);
    }

    @Override
    public boolean checkSupportDecOptimization(Context context) {
        return checkSupportDecOptimization(context, context.getString(R.string.api_client_token_device_check_support_dec_optimization));
    }

    @Override
    public String getProfileLastCodec(Context context, String profileName) {
        return getProfileLastCodec(context, profileName, context.getString(R.string.api_client_token_last_profile_codec));
    }

    @Override
    public String setAFKTime(Context context, Bundle args) {
        return setAFKTime(context, args, context.getString(R.string.api_client_token_device_set_afk_time));
    }

    @Override
    public boolean kickUser(Context context, String split) {
        return kickUser(context, context.getString(R.string.api_client_kick_user), split);
    }

    @Override
    public boolean kickAllUsers(Context context) {
        return kickAllUsers(context, context.getString(R.string.api_client_kick_all_users));
    }

    @Override
    public boolean auditCtrl(Context context, String operator, String reason, int count, String equipment) {
        return auditCtrl(context, context.getString(R.string.api_client_ctrl_audit), operator, reason, count, equipment);
    }

    @Override
    public String notifyScreenshot(Context context, Bundle bundle) {
        // A new token is fetched only when the bundle asks for an auth token; otherwise the bundle
        // goes to the parent exactly as the caller built it.
        if (Utils.isUseAuthToken(bundle)) {
            try {
                // The caller's token is saved under originalAccessToken in sessionBundle before
                // getAuthToken runs, so the value the caller passed stays recorded next to
                // whatever getAuthToken leaves there.
                sessionBundle.putString("originalAccessToken", bundle.getString("accessToken"));
                getAuthToken(context);
                // The caller's bundle is overwritten with the accessToken and secretKey now held
                // in sessionBundle, so the screenshot request below is sent with those values.
                bundle.putString("accessToken", sessionBundle.getString("accessToken"));
                bundle.putString("secretKey", sessionBundle.getString("secretKey"));
            } catch (Exception e) {
                LogFacade.logInfo("AcsClientTokenPlayerRequest","notifyScreenshot exception");
                e.printStackTrace();
                // Any exception while fetching the token is logged and ends the call with null,
                // and no screenshot request is sent.
                return null;
            }
        }

        return notifyScreenshot(context, bundle, context.getString(R.string.api_client_token_screenshot));
    }

    @Override
    public void recycle() {

    }

}
