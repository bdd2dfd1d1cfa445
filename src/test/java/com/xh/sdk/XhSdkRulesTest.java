package com.xh.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.tools.CommonUtils;
import com.xh.sdk.tools.FailedOrderManagement;
import com.xh.sdk.tools.HttpsParam;
import com.xh.sdk.tools.ReportOnlineDurationUtil;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rules the SDK's jobs rest on: request sign, input checks, heartbeat timer, order recheck. */
@RunWith(RobolectricTestRunner.class)
public class XhSdkRulesTest {

    @Test
    public void signAndCommonParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("b", "x y");
        params.put("a", 1);
        params.put("c", null);
        // md5("a=1&b=x y&k1"): keys sorted, null values left out, game key appended
        assertEquals("f285aa28a8d6773fad59fdc22675c723", HttpsParam.encodeMd5Parameter(params, "k1"));

        SpUtils.putValue("P_MID", "7");
        SpUtils.putValue("MID", "");
        HashMap<String, Object> init = HttpsParam.initHttpParams(new HashMap<>());
        assertEquals("7", init.get("p_mid"));
        assertEquals(XHSDKConfig.getXhMid(), init.get("mid"));
        assertTrue(Math.abs((Long) init.get("tm") - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void inputChecks() {
        assertEquals("请输入登录账号", CommonUtils.validUserName_Login(" ").second);
        assertEquals("账号格式不正确，请重新输入", CommonUtils.validUserName_Login("abc").second);
        assertTrue(CommonUtils.validUserName_Login("abc123").first);
        assertEquals("请输入登录密码", CommonUtils.validPassWord("").second);
        assertFalse(CommonUtils.validPassWord("12345").first);
        assertTrue(CommonUtils.isMobileNo("13912345678"));
        assertFalse(CommonUtils.isMobileNo("10912345678"));
        assertFalse(CommonUtils.isMobileNo("1391234567"));
        assertTrue(CommonUtils.validId("11010119900101123X").first);
        assertFalse(CommonUtils.validId("110101199013011234").first);
        assertTrue(CommonUtils.validRealname("张三").first);
        assertFalse(CommonUtils.validRealname("Zhang").first);
    }

    @Test
    public void heartbeatTimerTakesZeroIntervalAndWatchesBackground() {
        ReportOnlineDurationUtil heartbeat = ReportOnlineDurationUtil.getInstance();
        heartbeat.timeIntervalLimit = 0;
        heartbeat.startReportTimer(RuntimeEnvironment.getApplication());
        assertNotNull(heartbeat.reportTimer);
        // in the background the stop countdown starts; back in front it is cancelled
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        game.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ReportOnlineDurationUtil.CHECK_DELAY + 100));
        assertNotNull(heartbeat.monitorTimer);
        game.resume();
        assertNull(heartbeat.monitorTimer);
        heartbeat.stopReportTimer();
        assertNull(heartbeat.reportTimer);
        heartbeat.timeIntervalLimit = 3;
    }

    @Test
    public void failedOrderDroppedAfterThreeChecks() {
        OrderBean order = new OrderBean();
        order.data = new OrderBean.DataBean();
        order.data.my_order_no = "XH1";
        order.data.count = 3;
        FailedOrderManagement.getInstance().addOrder(order);
        assertNotEquals("", SpUtils.getValue(FailedOrderManagement.orderTarget + "XH1", ""));
        FailedOrderManagement.getInstance().checkOrder();
        assertEquals("", SpUtils.getValue(FailedOrderManagement.orderTarget + "XH1", ""));
    }
}
