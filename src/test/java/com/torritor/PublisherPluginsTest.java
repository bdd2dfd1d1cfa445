package com.torritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.torritor.fx.sdk.core.entity.PayParams;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;
import com.torritor.sy.sdk.core.plugin.cps.CpsLoginSuccess;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.plugin.propocol.view.ProtocolWebActivity;
import com.torritor.sy.yw.sdk.channel.cps.tt.CpsTt;
import com.yw.lib.view.propocol.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.fx.FxServer;

/** Jobs of the publisher-SDK plugins that run without the cloud SDK, driven as HostExample does. */
@RunWith(RobolectricTestRunner.class)
public class PublisherPluginsTest {

    @Test
    public void guidanceOpensAgreementsAndHandsOnTheChoice() {
        HostExample.startCore();
        SyGlobalUtils.config().setPrivateAgree(false);
        HostExample.GuidanceActivity a = Robolectric.buildActivity(HostExample.GuidanceActivity.class).setup().get();
        TextView content = a.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        int privacy = text.toString().indexOf("《用户隐私保护协议》");
        text.getSpans(privacy, privacy + 1, ClickableSpan.class)[0].onClick(content);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(ProtocolWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://h5.provider.example/game/info/private", web.getStringExtra("url"));

        a.findViewById(R.id.btn_refuse).performClick();
        assertNull(a.findViewById(R.id.tv_content));   // the tip replaced the guidance
        a.findViewById(R.id.btn_agree).performClick();
        assertTrue(SyGlobalUtils.config().isPrivateAgree());
        assertTrue(a.isFinishing());
    }

    @Test
    public void ttAttributionQueuesGameEvents() throws Exception {
        Application app = HostExample.startCore("TT_ID", "tt-app");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CpsTt cps = new CpsTt();
        cps.initApplication(app);
        String[] oaid = new String[1];
        assertTrue(cps.oaidIntercept(id -> oaid[0] = id));
        assertEquals(oaid[0], app.getSharedPreferences("sy-sdk", Context.MODE_PRIVATE).getString("cache_oaid", null));
        int before = AppLog.pendingEvents().size();
        cps.init(game);
        cps.loginSuccess(new CpsLoginSuccess(42));
        cps.paySuccess(new CpsPaySuccessInfo(6.5, "gems", "g1"));
        cps.reportedData(Report.UPGRADE_LEVEL, new RoleMessage("r1", 3));
        cps.patchOrder2Cps(new AdSDKPayReportResp.BaseOrderInfo("o1", "g2", "more gems", 650));
        cps.onPause(game);

        List<JSONObject> events = AppLog.pendingEvents().subList(before, AppLog.pendingEvents().size());
        List<String> names = new ArrayList<>();
        for (JSONObject e : events) names.add(e.getString("event"));
        assertEquals(List.of("purchase", "update_level", "purchase", "app_pause"), names);
        assertEquals(6, events.get(0).getJSONObject("params").getInt("currency_amount"));
        assertEquals("42", events.get(0).getString("user_unique_id"));
        assertEquals("tt-app", events.get(0).getString("app_id"));
        assertEquals(3, events.get(1).getJSONObject("params").getInt("level"));
        assertEquals(6, events.get(2).getJSONObject("params").getInt("currency_amount"));
    }

    @Test
    public void channelIdComesFromTheApk() throws Exception {
        Application app = HostExample.startCore();
        File apk = File.createTempFile("channel", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.setComment("tt-8");
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("tt-8", SyGlobalUtils.syUtil().base().channelId());
    }

    @Test
    public void fxPayPreOrdersThenAnswersUnpaidOncePerSecond() throws Exception {
        Application app = HostExample.startCore();
        FxServer server = HostExample.startFxServer();
        HostExample.HostFxController fx = new HostExample.HostFxController();
        fx.initApplication(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        fx.initUserInfo(game, "player", "fx_1001", "");
        String[] answer = new String[1];
        PayParams params = new PayParams("cp-1", "g1", "gems", 600).setRole("s1", "r1", "hero");
        fx.pay(game, params, (result, msg) -> answer[0] = result + " " + msg);
        fx.pay(game, params, (result, msg) -> answer[0] = "second pay went through");   // within 1 s: dropped
        HostExample.waitFor(() -> answer[0] != null);
        assertEquals("FAILURE unpaid", answer[0]);
        assertEquals(1, server.orders.size());
        assertEquals("600", server.orders.get(0).get("money"));
        assertEquals("fx_1001", server.orders.get(0).get("user_id"));
        server.stop();
    }

    @Test
    public void fxUserInfoUploadsTheSignedDevice() throws Exception {
        Application app = HostExample.startCore();
        FxServer server = HostExample.startFxServer();
        HostExample.HostFxController fx = new HostExample.HostFxController();
        fx.initApplication(app);
        fx.initUserInfo(Robolectric.buildActivity(Activity.class).setup().get(), "player", "fx_1001", "");
        HostExample.waitFor(() -> !server.uploads.isEmpty());
        assertTrue(fx.isLogin());
        assertEquals("fx_1001", server.uploads.get(0).get("user_id"));   // the server checked the sign
        assertEquals(server.uploads.get(0).get("device_id"), server.uploads.get(0).get("oaid"));
        server.stop();
    }
}
