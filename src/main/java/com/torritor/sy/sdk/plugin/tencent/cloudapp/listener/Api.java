/*
 * Retrofit interface for four POST endpoints on the cloud-app server. Each takes a request bean as
 * the body and returns a CloudResp wrapping that endpoint's payload type. create() builds the
 * client from the shared HTTP client and adds an interceptor that signs each request, so instances
 * should come from create() to carry the signing headers.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.listener;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.exception.SyHttpIoException;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.CloudResp;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.ConfigReq;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.ConfigResp;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.DeviceListReq;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.DeviceListResp;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.UploadNumReq;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.UserTokenReq;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.UserTokenResp;

import java.io.ByteArrayOutputStream;

import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Api {

    static Api create() {
        // newBuilder() copies the shared client's settings, so the signing interceptor is added
        // only to this copy and leaves other clients unchanged.
        return SyGlobalUtils.syUtil().create(ReqServer.CLOUD_APP_SERVER, Api.class, SyGlobalUtils.syUtil().http().httpClient().newBuilder()
                .addInterceptor(chain -> {

                    Request request = chain.request();
                    RequestBody body = request.body();
                    // A request without a body cannot be signed, so it fails with
                    // SyHttpIoException before reaching the network.
                    if (null == body) {
                        throw new SyHttpIoException("null == body");
                    }
                    try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        Buffer buffer = new Buffer();
                        // Writing the body into a Buffer may consume a one-shot body. That is why
                        // the request is rebuilt below with a fresh body made from the captured
                        // bytes.
                        body.writeTo(buffer);
                        buffer.copyTo(out);
                        // 签名 = md5(请求体 + 盐)
                        final String sign = Utils.md5(out + "CLOUD_SIGN_SALT").toLowerCase();
                        // The rebuilt request keeps the method and content type, sends the same
                        // bytes that were hashed, and adds the CloudType "2" and CloudSign
                        // headers. The signed text comes from out.toString(), which decodes the
                        // bytes with the platform default charset.
                        return chain.proceed(request.newBuilder()
                                .method(request.method(), RequestBody.create(out.toByteArray(), body.contentType()))
                                .addHeader("CloudType", "2")
                                .addHeader("CloudSign", sign)
                                .build());
                    }
                })
                .build());
    }

    /**
     * Posts an UploadNumReq and expects a plain Integer as the wrapped payload.
     */
    @POST("platform-cloud/user/uploadNum")
    Call<CloudResp<Integer>> userUploadNum(@Body UploadNumReq req);

    /**
     * This overload shares the name userUploadNum but posts to the token endpoint. Java selects it
     * by the UserTokenReq argument type.
     */
    @POST("platform-cloud/user/token")
    Call<CloudResp<UserTokenResp>> userUploadNum(@Body UserTokenReq req);

    @POST("platform-cloud/user/uploadConfig")
    Call<CloudResp<ConfigResp>> config(@Body ConfigReq req);

    @POST("platform-cloud/user/facilities/list")
    Call<CloudResp<DeviceListResp>> deviceList(@Body DeviceListReq req);
}
