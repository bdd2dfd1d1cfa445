package com.zallevan.client;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.request.RequestHelper;
import com.zallevan.client.utils.Utils;
import com.sq.sdk.zennorio.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ixdevia.launcher.PlayerLauncher;
import stub.cloud.DeviceScreenServer;

/** Cloud-app jobs that need the cloud server only (no stream): each started the way the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class CloudAppRequestJobsTest extends CloudTestSupport {
    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void devicePoolAndShare() throws Exception {
        CloudAppClient.requestDeviceDistribute(user(SECRET), listener("distribute"));
        String phone = data(await("distribute ok")).getString("userPhoneId");
        Bundle device = user(SECRET);
        device.putString("userPhoneId", phone);
        CloudAppClient.requestDeviceList(user(SECRET), listener("list"));
        assertTrue(await("list ok").contains(phone));
        CloudAppClient.requestUserPhoneIp(device, listener("ip"));
        assertTrue(await("ip ok").contains("127.0.0.1"));
        CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_CREATE_SHARE, device, listener("share"));
        String share = data(await("share ok")).getString("sharedToken");
        // the host's sharing list holds its own share, not another account's
        Bundle other = other();
        CloudAppClient.requestDeviceDistribute(other, listener("distribute"));
        other.putString("userPhoneId", data(await("distribute ok")).getString("userPhoneId"));
        CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_CREATE_SHARE, other, listener("share"));
        String otherShare = data(await("share ok")).getString("sharedToken");
        CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_SHARING_LIST, user(SECRET), listener("sharing"));
        String sharing = await("sharing ok");
        assertTrue(sharing, sharing.contains(share) && !sharing.contains(otherShare));
        CloudAppClient.requestDeviceRecycle(device, listener("recycle"));
        await("recycle ok");
        // the recycled device is gone
        CloudAppClient.requestDeviceList(user(SECRET), listener("list"));
        assertFalse(await("list ok").contains(phone));
    }

    @Test
    public void requestsSignedWithAnotherSecretAreRefusedAsInvalidToken() throws Exception {
        Bundle bundle = user("not-the-secret");
        bundle.putString("appBackupFileRestorePath", new File("target/restore/x.zip").getAbsolutePath());
        CloudAppClient.downloadBackupFiles(bundle);
        assertTrue(await("onRestoreFilesDownloadFailure").contains(", 5021002, "));
    }

    @Test
    public void serviceAlertOfWarnType1BlocksTheStart() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        server.setAlert("159", 1, "Maintenance", "Closed until noon");
        assertTrue(CloudAppClient.start(null, user(SECRET)));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Closed until noon", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        // nothing is started; a trace an earlier session sends late may come in between
        server.calls.removeIf("trace"::equals);
        assertEquals("[get_alert_message]", server.calls.toString());
    }

    @Test
    public void noServiceAlertAnswersEmpty() throws Exception {
        // a start goes on by its own no-alert branch, not through a failure
        RequestHelper.getServiceAlertInfo(user(SECRET), listener("alert"));
        assertEquals("alert ok ", await("alert"));
    }

    @Test
    public void errorTextsComeFromTheDownloadedTables() throws Exception {
        PlayerLauncher.getInstance().downloadDefaultI18Config();
        idleUntil(() -> !"fallback".equals(Utils.getLocalizedMessage("5021100", "fallback")));
        assertEquals("Could not reach the cloud server.", Utils.getLocalizedMessage("5021100", "fallback"));
        assertEquals("fallback", Utils.getLocalizedMessage("1", "fallback"));
    }

    @Test
    public void multiDeviceScreenshots() throws Exception {
        DeviceScreenServer devices = new DeviceScreenServer(0, server::isKnownToken);
        devices.start();
        assertTrue(devices.started.await(5, SECONDS));
        File shot = new File("target/shots/phone-1.png");
        JSONObject device = new JSONObject().put("userPhoneId", "phone-1").put("screenshotPath", shot.getAbsolutePath())
                .put("address", "127.0.0.1").put("aport", devices.getPort()).put("deviceId", "box-1");
        JSONObject list = new JSONObject().put("userId", "user-1").put("token", TOKEN).put("compressRatio", 0.5)
                .put("quality", 100).put("devices", new JSONArray().put(device));
        CloudAppClient.connectDevices(list, 0);
        assertEquals("onScreenshotUpdate [phone-1, " + shot.getAbsolutePath() + "]", await("onScreenshot"));
        assertTrue(new String(Files.readAllBytes(shot.toPath())).contains("phone-1"));
        // a token the cloud does not know is refused by the device
        CloudAppClient.connectDevices(list.put("token", "stolen"), 0);
        assertEquals("onScreenshotAuthFailed [" + shot.getAbsolutePath() + "]", await("onScreenshotAuth"));
        devices.stop();
    }
}
