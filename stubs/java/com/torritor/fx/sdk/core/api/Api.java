/* Stand-in for the publisher's fx SDK core: the publisher server's pay pre-order and device/role upload (form posts). */
package com.torritor.fx.sdk.core.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Api {

    static Api create(String host) {
        // answers come on the main thread, as Retrofit does on a device
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder().baseUrl(host).callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);
    }

    @FormUrlEncoded
    @POST("fx/pay/order")
    Call<Resp<PayResponse>> pay(@Field("user_id") String userId, @Field("channel") String channel,
                                @Field("xx_game_id") String gameId, @Field("notify_url") String notifyUrl,
                                @Field("product_id") String productId, @Field("money") String money,
                                @Field("role_id") String roleId, @Field("cp_trade_no") String cpTradeNo,
                                @Field("server_id") String serverId, @Field("server_name") String serverName,
                                @Field("role_name") String roleName, @Field("ext") String ext,
                                @FieldMap Map<String, String> extra);

    @FormUrlEncoded
    @POST("fx/role/upload")
    Call<Resp<String>> roleUpload(@Field("device_id") String deviceId, @Field("user_id") String userId,
                                  @Field("channel") String channel, @Field("xx_game_id") String gameId,
                                  @Field("imei") String imei, @Field("oaid") String oaid, @Field("sign") String sign);
}
