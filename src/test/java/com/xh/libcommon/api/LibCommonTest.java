package com.xh.libcommon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.tools.database.DatabaseUtils;
import com.xh.libcommon.tools.database.SdkUser;
import com.xh.libcommon.tools.database.SdkUserTable;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.libnetwork.ApiResponse;
import com.xh.libnetwork.ApiService;
import com.xh.libnetwork.JsonCallback;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibCommonTest {

    @Test
    public void initFailsWhenPluginCannotBeCreated() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] failed = {null};
        IInitListener listener = new IInitListener() {
            @Override
            public void onInitSuccess() {
                failed[0] = "success";
            }

            @Override
            public void onInitFailed(String message) {
                failed[0] = message;
            }
        };
        for (String name : new String[]{"com.xh.NoSuchPlugin", "java.lang.Object"}) {
            failed[0] = null;
            XhImp.getInstance().loadPlugin(name);
            XhImp.getInstance().init(activity, listener);
            assertEquals("SDK插件加载失败", failed[0]);
            XhImp.getInstance().login(activity);
            assertEquals("", XhImp.getInstance().getOAID());
        }
    }

    @Test
    public void encryptRoundTripNeedsSameGameKey() {
        String plain = "{\"uname\":\"玩家01\",\"password\":\"p@ss\"}";
        String cipher = EncryptUtils.encodeString(plain, "key-1");
        assertFalse(cipher.isEmpty() || cipher.contains("uname"));
        assertEquals(plain, EncryptUtils.decodeString(cipher, "key-1"));
        assertEquals("", EncryptUtils.decodeString(cipher, "key-2"));
        assertEquals("", EncryptUtils.decodeString("not encrypted", "key-1"));
    }

    @Test
    public void userTableKeepsOneRowPerNameNewestFirst() {
        DatabaseUtils.initHelper(RuntimeEnvironment.getApplication(), "xh_user.db");
        SdkUserTable table = SdkUserTable.getInstance(RuntimeEnvironment.getApplication());
        table.update(user("o'neil", "1"));
        table.update(user("bob", "1"));
        table.update(user("o'neil", "2"));
        List<SdkUser> users = table.getAllSDKUsers();
        assertEquals(2, users.size());
        assertEquals("o'neil", users.get(0).loginName);
        assertEquals("2", users.get(0).password);
        table.removeSdkUserByloginName("o'neil");
        users = table.getAllSDKUsers();
        assertEquals(1, users.size());
        assertEquals("bob", users.get(0).loginName);
    }

    private static SdkUser user(String name, String password) {
        SdkUser user = new SdkUser();
        user.loginName = name;
        user.password = password;
        return user;
    }

    public static class Bean {
        public int code;
        public String msg;
    }

    @Test
    public void postSendsFormAndParsesJsonIntoTypeArgument() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            byte[] out = ("{\"code\":200,\"msg\":\"" + form + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        try {
            ApiService.init("http://127.0.0.1:" + server.getAddress().getPort(), null);
            HashMap<String, Object> params = new HashMap<>();
            params.put("pid", 7);
            ApiResponse<Bean> ok = call("/ok", params);
            assertTrue(ok.success);
            assertEquals(200, ok.body.code);
            assertEquals("pid=7", ok.body.msg);
            ApiResponse<Bean> fail = call("/fail", params);
            assertFalse(fail.success);
            assertEquals(500, fail.status);
            assertNotNull(fail.message);
        } finally {
            server.stop(0);
        }
    }

    @SuppressWarnings("unchecked")
    private static ApiResponse<Bean> call(String path, HashMap<String, Object> params) throws Exception {
        final ApiResponse<Bean>[] result = new ApiResponse[1];
        ApiService.post(path).addParam(params).execute(new JsonCallback<Bean>() {
            @Override
            public void onSuccess(ApiResponse<Bean> response) {
                result[0] = response;
            }

            @Override
            public void onError(ApiResponse<Bean> response) {
                result[0] = response;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
