/*
 * Request for the RTSA player: it keeps the base IRequestV2 flows but passes RTSA endpoint strings
 * read from Android resources. After the base class fills the stream bundle, assembleStreamBundle
 * shifts the audio port, copies the RTSA signature into the bundle, records it for tracing and
 * caches the bundle as a player license under the user phone id. Checked exceptions such as
 * AcsPlayerException and JSONException leave through Lombok @SneakyThrows without being declared.
 */
package com.zallevan.client.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.trace.AcsTracer;
import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;
import com.sq.sdk.zennorio.R;

import lombok.SneakyThrows;

import org.json.JSONObject;

import cloudsdk.core.player.license.PlayerLicenseCache;

class RtsaPlayerRequest extends IRequestV2 {
    @SneakyThrows
    protected void putRtsaSignature(Bundle bundle, JSONObject signature) {
        if (signature == null) {
            throw new AcsPlayerException(5021000, AppContext.getContext().getResources().getString(R.string.invalid_params));
        } else {
            bundle.putString("rtsaAppId", signature.optString("rtsaAppid"));
            bundle.putString("rtsaRoomId", signature.optString("rtsaRoomId"));
            bundle.putString("rtsaUserId", signature.optString("rtsaUserId"));
            bundle.putLong("ctime", signature.optLong("rtsaCTime"));
            bundle.putString("rtsaToken", signature.optString("rtsaToken"));
            AcsTracer.getInstance().recordRtsaParams(bundle);
            LogFacade.logInfo("RtsaPlayerRequest", "bundle is " + bundle.toString());
        }
    }

    @Override
    @SneakyThrows
    protected void assembleStreamBundle(Bundle bundle, JSONObject object) {
        super.assembleStreamBundle(bundle, object);
        // getInt throws when "code" is missing; when the code is 1 the signature is read from the
        // "data" object, otherwise from the top level.
        int code = object.getInt("code");
        JSONObject payload = code == 1 ? object.getJSONObject("data") : object;
        JSONObject signature = payload.optJSONObject("rtsaSignature");
        // the RTSA audio port sits two above the one assigned by the server
        bundle.putInt("aport", bundle.getInt("aport") + 2);
        // Runs after the port shift, so a missing signature throws with aport already changed:
        // 5000 becomes 5002, and an absent aport reads as 0 and becomes 2.
        this.putRtsaSignature(bundle, signature);
        String userPhoneId = bundle.getString("userPhoneId", "");
        if (!TextUtils.isEmpty(userPhoneId)) {
            PlayerLicenseCache.getInstance().pushLicense(userPhoneId, bundle);
        }

    }

    /**
     * Each override below keeps the base behavior and only substitutes an RTSA endpoint string
     * from resources, read through the given context, so the context must not be null.
     */
    @Override
    protected boolean openStreaming(Context context, String s, String s1) {
        return openStreaming(context, s, s1, context.getString(R.string.api_rtsa_open_streaming), 0);
    }

    @Override
    protected void getAsyncAutoStreamResult(Context context, Bundle bundle, String s, int i) {
        getAsyncAutoStreamResult(context, bundle, s, context.getString(R.string.api_rtsa_device_get_asyn_autostream), i);
    }

    @Override
    protected boolean downloadProfile(Context context, String s) {
        return downloadProfile(context, s, context.getString(R.string.api_rtsa_get_profile));
    }

    @Override
    public void autoStream(Context context) {
        // The inherited startTime is set before the base autoStream runs, and then logged.
        startTime = System.currentTimeMillis();
        LogFacade.logInfo("RtsaPlayerRequest", "autoStream start  = " + startTime);
        autoStream(context, context.getString(R.string.api_rtsa_start), 0);
    }

    @Override
    public void join(Context context) {
        join(context, context.getString(R.string.api_rtsa_join));
    }

    @Override
    public boolean batchStorage(Context context, String s, Bundle bundle) {
        return batchStorage(context, s, context.getString(R.string.api_rtsa_batchStorage), bundle);
    }

    @Override
    public String notifyScreenshot(Context context, Bundle bundle) {
        return notifyScreenshot(context, bundle, context.getString(R.string.api_rtsa_screenshot));
    }

    @Override
    public String setAFKTime(Context context, Bundle bundle) {
        return setAFKTime(context, bundle, context.getString(R.string.api_rtsa_device_set_afk_time));
    }

    @Override
    public boolean recordNewCodec(Context context) {
        return recordNewCodec(context, context.getString(R.string.api_rtsa_record_codec));
    }

    @Override
    public String getObsTmpUrl(Context context, String s) {
        // Here and in installApk the endpoint goes before the string argument, the reverse of the
        // other overloads.
        return super.getObsTmpUrl(context, context.getString(R.string.api_rtsa_get_osb_tmp_url), s, 0);
    }

    @Override
    public String installApk(Context context, String s) {
        return super.installApk(context, context.getString(R.string.api_rtsa_install_apk), s);
    }

    @Override
    public boolean checkSupportDecOptimization(Context context) {
        return checkSupportDecOptimization(context, context.getString(R.string.api_rtsa_device_check_support_dec_optimization));
    }

    @Override
    public String getProfileLastCodec(Context context, String s) {
        return getProfileLastCodec(context, s, context.getString(R.string.api_rtsa_last_profile_codec));
    }

    @Override
    public String getDownloadUrl(Context context, Bundle bundle) {
        return getDownloadUrl(context, context.getString(R.string.api_rtsa_download_backup_files), bundle);
    }

    @Override
    public boolean getBackupSate(Context context, String s, Bundle bundle) {
        return getBackupSate(context, s, bundle, context.getString(R.string.api_rtsa_state_query), 0);
    }

    @Override
    public void recycle() {
    }
}
