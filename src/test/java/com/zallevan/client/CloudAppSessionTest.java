package com.zallevan.client;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppDefaultQueueUiListener;
import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.PlayerService;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.player.Rtsa2StreamHelper;
import com.zallevan.client.queue.AcsQueueDialogActivity;
import com.zallevan.client.queue.AcsQueueManager;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.request.IRequestV2;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.upload.UploadManager;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.adapter.AcsRuntimeConfig;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.widget.PlayerFragment;
import com.huawei.rtsa.RTSABase;
import com.sq.sdk.zennorio.R;
import ixdevia.ixdevia.cloud.DeviceInfo;


import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import cloudsdk.core.player.license.PlayerLicenseCache;
import player.sdk.cloud.helper.NetworkProbe;
import stub.cloud.CloudServer;
import stub.cloud.LftsServer;

/** Cloud-app session jobs, each started through CloudAppClient against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAppSessionTest extends CloudTestSupport {
    @Before
    public void setUp() throws Exception {
        startServer();
        CloudAppClient.init(RuntimeEnvironment.getApplication(), callback);
        CloudAppClient.setQueueListener(new CloudAppDefaultQueueUiListener());
    }

    @After
    public void tearDown() throws Exception {
        stopPlayer();
        server.stop();
    }

    private void play(Bundle b) throws Exception {
        assertTrue(CloudAppClient.start(null, b));
        idleUntil(CloudAppClient::isPlaying);
    }

    /**
     * The stream-started step follows the first frame's MTU probe (ping). Where ping can't measure
     * on this machine, the probe's retries end without it: the test then takes that step as the
     * player would.
     */
    private void streamStarted() throws Exception {
        if (NetworkProbe.measureMtu("127.0.0.1") <= 0) {
            PlayerService.getInstance().onStreamStarted();
        }
        idleUntil(() -> server.calls.contains("room_right_refresh"));
    }

    @Test
    public void initReadsTheServerConfig() throws Exception {
        idleUntil(() -> "100".equals(Utils.getPlayConfigPrefs().getString("REQUEST_RATE_ISOK", "")));
        assertTrue(CloudAppClient.version().startsWith("8.72.57,"));
    }

    @Test
    public void startOpensAStreamOnACloudDevice() throws Exception {
        play(session(false));
        assertTrue(server.calls.toString(), server.calls.containsAll(java.util.Arrays.asList("start", "open_streaming", "get_profile")));
        assertEquals("127.0.0.1", CloudAppRequestManager.getRequest().getBundle().getString("address"));
        // the launch goes on to the player screen; the device answers its first frame shown with the first I-frame (32)
        Robolectric.buildActivity(AcsPlayerActivity.class, awaitStarted(AcsPlayerActivity.class)).setup();
        await("onSuccess");
    }

    @Test
    public void rtsaPlayerTypeTakesTheRtsaRequests() throws Exception {
        CloudAppClient.setPlayerType(PlayerType.PLAYER_RTSA);
        try {
            IRequestV2 request = CloudAppRequestManager.getRequest();
            request.putBundle(user(SECRET));
            request.autoStream(RuntimeEnvironment.getApplication());
            // the RTSA start's seat carries the RTSA room's signature, which the stream bundle takes on
            Bundle seat = request.getBundle();
            assertEquals(seat.getString("roomSession"), seat.getString("rtsaRoomId"));
            assertFalse(seat.getString("rtsaToken").isEmpty());
            // a seat whose signature the cloud did not issue: the RTSA room refuses the join, the host is told
            seat.putString("rtsaToken", new StringBuilder(seat.getString("rtsaToken")).reverse().toString());
            CloudAppClientInternal.resetState(); // as a host's start does first
            assertTrue(PlayerService.getInstance().startWithBundle(seat));
            assertTrue(await("onFailure").startsWith("onFailure [5021002,"));
            stopPlayer(); // the refused session's teardown leaves the room before the type goes back
        } finally {
            CloudAppClient.setPlayerType(PlayerType.PLAYER_ACS);
        }
    }

    @Test
    public void rtsaStartPlaysInTheRtsaRoom() throws Exception {
        // the host registers the video decoder that Robolectric needs
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        CloudAppClient.setPlayerType(PlayerType.PLAYER_RTSA);
        try {
            play(session(false));
            await("onSuccess"); // the peer's frames reach the decoder, whose first frame shown is the first I-frame
            AcsInputEx.sendTextInput("hi");
            assertTrue(AcsConfig.nativeReadString(20, "peerLastCommand").contains("\"text\":\"hi\""));
            // the player screen's pause and resume mute and unmute: the peer's sound comes back
            CloudAppClient.muteVoice(true);
            CloudAppClient.muteVoice(false);
            Field engine = AcsBackend.getInstance().getClass().getDeclaredField("engine");
            engine.setAccessible(true);
            assertTrue(((RTSABase) engine.get(AcsBackend.getInstance())).isRemoteAudioStreamStarted(null));
            stopPlayer(); // leaves the room
        } finally {
            CloudAppClient.setPlayerType(PlayerType.PLAYER_ACS);
        }
    }

    @Test
    public void startWithoutSecretFetchesATemporaryToken() throws Exception {
        play(user(null)); // queue left on: the queue calls are signed with the temporary secret too
        assertTrue(server.calls.toString(), server.calls.indexOf("get_token") < server.calls.indexOf("join_queue"));
        assertTrue(server.isKnownToken(CloudAppRequestManager.getRequest().getBundle().getString("accessToken")));
        assertTrue(!TOKEN.equals(CloudAppRequestManager.getRequest().getBundle().getString("accessToken")));
    }

    @Test
    public void joinAndOpenASharedDevice() throws Exception {
        play(session(false));
        Bundle join = session(false);
        join.putString("roomSession", CloudAppClient.share());
        stopPlayer();
        CloudAppClient.join(null, join);
        idleUntil(() -> server.calls.contains("join") && CloudAppClient.isPlaying());

        CloudAppClient.requestDeviceDistribute(user(SECRET), listener("distribute"));
        Bundle share = user(SECRET);
        share.putString("userPhoneId", data(await("distribute ok")).getString("userPhoneId"));
        CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_CREATE_SHARE, share, listener("share"));
        String unopened = data(await("share ok")).getString("sharedToken");
        CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_CREATE_SHARE, share, listener("share"));
        share.putString("sharedToken", data(await("share ok")).getString("sharedToken"));
        stopPlayer();
        // an open stopped at once (its server-alert step still to come) opens nothing; the next one plays
        CloudAppClient.openSharedDevice(null, share);
        CloudAppClient.stop();
        CloudAppClient.openSharedDevice(null, share);
        idleUntil(() -> server.calls.contains("sheared_device_openstream") && CloudAppClient.isPlaying());
        assertEquals(1, server.calls.stream().filter("sheared_device_openstream"::equals).count());
        // the shared-with-me list holds the share opened, not one only made
        CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_BE_SHARED, user(SECRET), listener("shared"));
        String shared = await("shared ok");
        assertTrue(shared, shared.contains(share.getString("sharedToken")) && !shared.contains(unopened));
        // only the account that made the share ends it
        Bundle other = other();
        other.putString("sharedToken", share.getString("sharedToken"));
        CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_END_SHARE, other, listener("end"));
        assertTrue(await("end").startsWith("end error"));
        CloudAppClient.invokeCloudShareApi(CloudShareApiType.SHARE_API_TYPE_END_SHARE, share, listener("end"));
        assertTrue(await("end").contains("\"data\":true"));
    }

    /** A join the server refuses (a made-up room). */
    private void refusedJoin() throws Exception {
        Bundle join = session(false);
        join.putString("roomSession", "made-up-room");
        CloudAppClient.join(null, join);
    }

    /** The main looper runs a while (a message loop there would never let this return): no other onFailure. */
    private void noFurtherFailure() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("onFailure")));
    }

    @Test
    public void refusedStartFailsOnceWithTheServersAnswer() throws Exception {
        refusedJoin();
        assertTrue(await("onFailure").startsWith("onFailure [5021102, unknown room")); // the server's refusal and its code
        noFurtherFailure();
        // a share open the server refuses, after an earlier session
        play(session(false));
        stopPlayer();
        Bundle share = user(SECRET);
        share.putString("sharedToken", "made-up-share");
        CloudAppClient.openSharedDevice(null, share);
        assertTrue(await("onFailure").startsWith("onFailure [5021102, unknown share"));
        noFurtherFailure();
    }

    @Test
    public void aFailureIsNotReportedAgainAtALaterStop() throws Exception {
        refusedJoin();
        await("onFailure");
        play(session(false));
        stopPlayer();
        noFurtherFailure();
    }

    @Test
    public void secondStartWhileOneLaunchesOrPlaysIsRefusedBeforeARoomOpens() throws Exception {
        Bundle other = session(false);
        other.putString("userPhoneId", "phone-2");
        Bundle queued = new Bundle(other);
        queued.putBoolean("useQueue", true);
        Bundle first = session(false);
        assertTrue(CloudAppClient.start(null, first));
        assertTrue(CloudAppClient.start(null, first)); // the same Bundle at once: each call is answered
        assertEquals("onFailure [5021001, Invalid launch parameters.]", await("onFailure"));
        idleUntil(() -> server.calls.contains("start"));
        assertTrue(CloudAppClient.start(null, new Bundle(queued))); // before the first plays
        assertEquals("onFailure [5021001, Invalid launch parameters.]", await("onFailure"));
        idleUntil(CloudAppClient::isPlaying);
        String room = CloudAppClient.share();
        int calls = server.calls.size();
        // while it plays: an unqueued, a queued, and its own cached phone's start
        for (Bundle b : new Bundle[]{other, queued, session(false)}) {
            assertTrue(CloudAppClient.start(null, b));
            assertEquals("onFailure [5021001, Invalid launch parameters.]", await("onFailure"));
        }
        List<String> later = callsSince(calls);
        assertTrue(server.calls.toString(), server.calls.stream().filter("start"::equals).count() == 1
                && later.stream().noneMatch(c -> c.equals("join_queue") || c.equals("check_token_reconnect")));
        assertEquals(room, CloudAppClient.share());
        assertTrue(PlayerLicenseCache.getInstance().checkLicense("com.game", "phone-1"));
        assertTrue(CloudAppClient.isPlaying());
    }

    @Test
    public void stopWhileAStartLaunchesEndsItAndTheNextStartPlays() throws Exception {
        // a stop once the room is open, then one before the start call (the server's alert answer still to come)
        for (boolean roomOpen : new boolean[]{true, false}) {
            int calls = server.calls.size();
            assertTrue(CloudAppClient.start(null, session(false)));
            if (roomOpen) {
                idleUntil(() -> callsSince(calls).contains("start"));
            }
            CloudAppClient.stop();
            // a start right after is taken: the stopped one takes no player (else this one would be refused)
            assertTrue(CloudAppClient.start(null, session(false)));
            await(e -> {
                assertFalse(e, e.startsWith("onFailure"));
                return e.startsWith("onSuccess");
            });
            assertTrue(CloudAppClient.isPlaying());
            stopPlayer();
        }
    }

    /** The calls that reached the stand-in from the given count on, from one copy of its list. */
    private List<String> callsSince(int from) {
        List<String> calls = new ArrayList<>(server.calls);
        return calls.subList(from, calls.size());
    }

    /** The queue dialogs brought up in this test, as the system runs them. */
    private final List<ActivityController<AcsQueueDialogActivity>> dialogs = new ArrayList<>();

    /** Brings up the queue dialogs the app has started, in the order started; returns the last of that step. */
    private AcsQueueDialogActivity bringUp(String handle) {
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, i); // the latest comes first
        }
        AcsQueueDialogActivity found = null;
        for (Intent i : started) {
            if (AcsQueueDialogActivity.class.getName().equals(i.getComponent().getClassName())) {
                dialogs.add(Robolectric.buildActivity(AcsQueueDialogActivity.class, i).setup());
                found = handle.equals(i.getStringExtra("handle")) ? dialogs.get(dialogs.size() - 1).get() : found;
            }
        }
        return found;
    }

    private AcsQueueDialogActivity dialog(String handle) throws Exception {
        AcsQueueDialogActivity[] found = new AcsQueueDialogActivity[1];
        idleUntil(() -> found[0] != null || (found[0] = bringUp(handle)) != null);
        return found[0];
    }

    /** Once the queue is left, every queue dialog the app started is closed (then destroyed, as the system does). */
    private void noQueueDialogLeft() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bringUp("");
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<AcsQueueDialogActivity> dialog : dialogs) {
            assertTrue(dialog.getIntent().getStringExtra("handle"), dialog.get().isFinishing());
            dialog.pause().stop().destroy();
        }
        dialogs.clear();
    }

    /** Whether the stand-in holds the host account in the package's queue. */
    @SuppressWarnings("unchecked")
    private boolean queued(String pkg) throws Exception {
        Field queues = CloudServer.class.getDeclaredField("queues");
        queues.setAccessible(true);
        List<String> queue = ((Map<String, List<String>>) queues.get(server)).get(pkg);
        return queue != null && queue.contains(TOKEN);
    }

    /** A queued start with the pool full: its dialog shows its place. */
    private void waitInQueue(Bundle b) throws Exception {
        server.setFreeDevices(b.getString("pkgName"), 0);
        CloudAppClient.start(null, b);
        TextView place = dialog("join").findViewById(R.id.queue_index);
        idleUntil(() -> "1".equals(place.getText().toString()));
    }

    /** A queued start; the next poll (every 10 s) finds a device free: its turn's dialog. */
    private AcsQueueDialogActivity queueTurn() throws Exception {
        waitInQueue(session(true));
        server.setFreeDevices("com.game", 1);
        return dialog("onTurn");
    }

    @Test
    public void queueTurnThenEnterGame() throws Exception {
        AcsQueueDialogActivity activity = queueTurn();
        assertTrue(((TextView) activity.findViewById(R.id.dialog_confirm)).getText().toString().startsWith("Enter game"));
        activity.findViewById(R.id.dialog_confirm).performClick();
        idleUntil(CloudAppClient::isPlaying);
        assertTrue(server.calls.toString(), server.calls.indexOf("queue_get") < server.calls.indexOf("start"));
    }

    @Test
    public void notOptimalTurnOffersWaitWhichKeepsThePlace() throws Exception {
        server.setOptimal("com.game", false);
        AcsQueueDialogActivity turn = queueTurn();
        TextView wait = turn.findViewById(R.id.dialog_cancel);
        assertEquals("Wait", wait.getText().toString());
        server.setOptimal("com.game", true);
        wait.performClick(); // the turn is refused; the next poll keeps the place and finds the next turn
        assertEquals("Waiting in the queue…", ((TextView) turn.findViewById(R.id.dialog_content)).getText().toString());
        AcsQueueDialogActivity next = dialog("onTurn");
        assertEquals("Cancel", ((TextView) next.findViewById(R.id.dialog_cancel)).getText().toString());
        next.findViewById(R.id.dialog_confirm).performClick();
        idleUntil(CloudAppClient::isPlaying);
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("onFailure")));
    }

    @Test
    public void queueLeftFromTheTurnOrAFailureLeavesNoDialog() throws Exception {
        // the turn's cancel, then its countdown running out: the turn is refused and the queue left
        for (boolean cancel : new boolean[]{true, false}) {
            AcsQueueDialogActivity turn = queueTurn();
            int calls = server.calls.size();
            if (cancel) {
                turn.findViewById(R.id.dialog_cancel).performClick();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            }
            idleUntil(() -> callsSince(calls).contains("queue_quit"));
            assertEquals("onFailure [5021007, Leave queue]", await("onFailure"));
            List<String> later = callsSince(calls);
            assertTrue(later.toString(), later.contains("queue_refuse") && later.indexOf("queue_refuse") < later.indexOf("queue_quit"));
            assertFalse(queued("com.game"));
            noQueueDialogLeft();
        }
        // a join the server refuses (a wrong secret): the failure dialog's OK leaves the queue
        CloudAppClient.start(null, user("wrong-secret"));
        AcsQueueDialogActivity failure = dialog("failure");
        int calls = server.calls.size(); // before the OK: it leaves the queue on the worker thread
        failure.findViewById(R.id.dialog_confirm).performClick();
        idleUntil(() -> callsSince(calls).contains("queue_quit"));
        noQueueDialogLeft();
    }

    @Test
    public void stopWhileQueuedLeavesTheQueueAndTheNextStartPlays() throws Exception {
        waitInQueue(session(true));
        CloudAppClient.stop();
        idleUntil(() -> server.calls.contains("queue_quit"));
        int calls = server.calls.size();
        long later = SystemClock.uptimeMillis() + 12000; // a poll comes every 10 s
        idleUntil(() -> SystemClock.uptimeMillis() > later);
        assertFalse(server.calls.toString(), callsSince(calls).contains("queue_get"));
        assertFalse(queued("com.game"));
        noQueueDialogLeft();
        // a device free: a start stopped once its join reached the server takes no turn, and the next start plays
        server.setFreeDevices("com.game", 9);
        int joins = server.calls.size();
        CloudAppClient.start(null, session(true));
        idleUntil(() -> callsSince(joins).contains("join_queue"));
        CloudAppClient.stop();
        CloudAppClient.start(null, session(true));
        await(e -> {
            assertFalse(e, e.startsWith("onFailure"));
            return e.startsWith("onSuccess");
        });
    }

    @Test
    public void stopOnceTheTurnsStartAnsweredTellsNoPlayingAndTheNextStartPlays() throws Exception {
        CloudAppClient.setQueueListener(new CloudAppDefaultQueueUiListener() {
            @Override
            public void onPlaying() {
                super.onPlaying();
                events.add("onPlaying");
            }
        });
        queueTurn().findViewById(R.id.dialog_confirm).performClick();
        // the turn's start has answered: its playing waits on the main looper, which is not run until the stop
        Field main = AcsQueueManager.class.getDeclaredField("mainHandler");
        main.setAccessible(true);
        Handler handler = (Handler) main.get(AcsQueueManager.getInstance());
        for (int i = 0; i < 6000 && !handler.hasMessages(10004); i++) {
            Thread.sleep(20);
        }
        assertTrue("the turn's start gave no playing", handler.hasMessages(10004));
        CloudAppClient.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(events.toString(), events.contains("onPlaying"));
        server.setFreeDevices("com.game", 9);
        CloudAppClient.start(null, session(true));
        Set<String> told = new HashSet<>();
        await(e -> {
            assertFalse(e, e.startsWith("onFailure"));
            told.add(e.split(" ")[0]);
            return told.contains("onPlaying") && told.contains("onSuccess");
        });
    }

    @Test
    public void switchLeavesTheOldQueueForTheNew() throws Exception {
        Bundle other = session(true);
        other.putString("pkgName", "com.other");
        server.setFreeDevices("com.other", 0);
        waitInQueue(session(true));
        CloudAppClient.start(null, other);
        dialog("switch").findViewById(R.id.dialog_cancel).performClick();
        idleUntil(() -> server.calls.stream().filter("join_queue"::equals).count() == 2);
        assertTrue(queued("com.other"));
        assertFalse(queued("com.game"));
    }

    @Test
    public void rebootRoomCloseAndRights() throws Exception {
        Bundle earlier = session(false); // the account's room on its second phone stays open
        earlier.putString("userPhoneId", "phone-2");
        play(earlier);
        await("onSuccess"); // its first frame shown: the next onSuccess is the next launch's
        String other = CloudAppRequestManager.getRequest().getBundle().getString("token");
        stopPlayer();
        play(session(false));
        await("onSuccess"); // the launch's first frame shown, before the reboot
        // each room's seat token is granted, cancelled and refreshed in the room it names
        for (String seat : new String[]{other, CloudAppRequestManager.getRequest().getBundle().getString("token")}) {
            CloudAppClient.rightsAdd("control", seat);
            JSONObject rights = httpResponse();
            assertEquals("rightsAdd", rights.getString("action"));
            assertTrue(rights.getBoolean("result"));
            CloudAppClient.rightsCancel("control", seat);
            assertTrue(httpResponse().getBoolean("result"));
            CloudAppClient.roomRightRefresh(seat, listener("refresh"));
            await("refresh ok");
        }
        // refused: a token the server did not issue, and the other room's token beside this room's seat
        CloudAppClient.rightsAdd("control", "visitor-token");
        JSONObject refused = httpResponse();
        assertFalse(refused.getBoolean("result"));
        assertEquals("visitor-token", refused.getJSONObject("params").getString("token")); // the answer names its request
        CloudAppClient.rightsApply("control", other, "owner");
        assertFalse(httpResponse().getBoolean("result"));
        CloudAppClient.reboot();
        await("onRebootSuccess");
        assertTrue(await("onExtMessageReceived").contains("reboot_progress"));
        // from 30 s on the device is polled until its stream shows again
        await(e -> e.startsWith("onExtMessageReceived") && e.contains("\"status\":0"));
        // the rebooting device drops the line: the relaunch's first frame (the device's 32) ends the reboot
        PlayerService.getInstance().onStatus(0, 0, status(-995, null));
        await(e -> e.startsWith("onExtMessageReceived") && e.contains("\"status\":1"));
        CloudAppClient.roomClose();
        assertTrue(await("onHttpResponse").contains("\"action\":\"roomClose\""));
        assertTrue(server.calls.contains("kick_all_users"));
        // the closed room's seat token is refused as an unknown room's
        CloudAppClient.rightsAdd("control", CloudAppRequestManager.getRequest().getBundle().getString("token"));
        assertFalse(httpResponse().getBoolean("result"));
        CloudAppClient.visitorExit("visitor-token");
        assertEquals("visitorExit", (refused = httpResponse()).getString("action"));
        assertFalse(refused.getBoolean("result"));
        // the close ended this room only: the earlier one plays again from the cache
        stopPlayer();
        int close = server.calls.lastIndexOf("kick_all_users");
        CloudAppClient.start(null, earlier);
        idleUntil(() -> server.calls.lastIndexOf("check_token_reconnect") > close && CloudAppClient.isPlaying());
        assertFalse(callsSince(close).contains("start"));
    }

    /** The next answer the client reports to the host (onHttpResponse). */
    private JSONObject httpResponse() throws Exception {
        return new JSONObject(await("onHttpResponse").replaceAll("^onHttpResponse \\[|\\]$", ""));
    }

    @Test
    public void roomRightsRefreshedOnStreamStartAndGranted() throws Exception {
        play(session(false));
        streamStarted();
        Bundle rights = new Bundle();
        rights.putString("permissions", "control");
        CloudAppClient.roomRightGrant(rights, listener("grant"));
        await("grant ok");
    }

    @Test
    public void hostInputIdleOutlivesTheStreamStart() throws Exception {
        CloudAppClient.setInputIdle(60);
        play(session(false)); // the launch names no idleTime
        streamStarted();
        assertEquals(60_000, AcsConfig.nativeReadInt(0, "inputIdle"));
    }

    @Test
    public void grantCtrlIsTheNativesRoomGrant() throws Exception {
        play(session(false));
        CloudAppClient.grantCtrl(2, 3);
        assertFalse(String.valueOf(AcsConfig.nativeReadString(20, "lastCommand")).contains("setFeatures"));
    }

    @Test
    public void roomScreenshotIsPolledUntilReady() throws Exception {
        play(session(false));
        CloudAppClient.requestCaptureScreenshot(null, listener("capture"));
        await("capture ok");
        CloudAppClient.pollingGetCaptureScreenshotUrl(listener("url"));
        String url = data(await("url ok")).getString("url");
        // the capture is the PNG of the room's device; an id the server did not issue is refused
        byte[] png = new URL(url).openStream().readAllBytes();
        assertNotNull(ImageIO.read(new ByteArrayInputStream(png)));
        assertTrue(new String(png, StandardCharsets.ISO_8859_1).contains("phone-1"));
        assertEquals(404, ((HttpURLConnection) new URL(url.replaceAll("/files/\\w+", "/files/other")).openConnection()).getResponseCode());
    }

    @Test
    public void restoreBackupFilesOfTheCallersRoomWithoutDataLocal() throws Exception {
        play(session(false));
        stopPlayer();
        File target = new File("target/restore/com.game.zip");
        target.getParentFile().mkdirs();
        // another account holds no room of the package: refused
        Bundle bundle = other();
        bundle.putString("appBackupFileRestorePath", target.getAbsolutePath());
        CloudAppClient.downloadBackupFiles(bundle);
        assertTrue(await("onRestoreFilesDownloadFailure").contains(", 5021102, "));
        bundle = user(SECRET);
        bundle.putString("appBackupFileRestorePath", target.getAbsolutePath());
        CloudAppClient.downloadBackupFiles(bundle);
        assertTrue(await("onRestoreFilesDownloadComplete").contains(target.getAbsolutePath()));
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(target)) {
            zip.stream().forEach(e -> names.add(e.getName()));
        }
        assertTrue(names.toString(), names.contains("data/com.game/save.dat"));
        assertFalse(names.toString(), names.toString().contains("data/local"));
    }

    @Test
    public void keepingTimeAndStreamControls() throws Exception {
        play(session(false));
        CloudAppClient.setKeepingTime(5, listener("afk"));
        await("afk ok");
        CloudAppClient.muteVoice(true);
        assertEquals(0, AcsRuntimeConfig.getPlayTracks() & 1);
        CloudAppClient.muteVoice(false);
        assertEquals(1, AcsRuntimeConfig.getPlayTracks() & 1);
    }

    @Test
    public void droppedLineIsRetriedWithANewStart() throws Exception {
        play(session(false));
        await("onSuccess"); // the line drops while the stream shows
        PlayerService.getInstance().onStatus(0, 0, status(-995, null));
        assertEquals("onRetry [5021104]", await("onRetry"));
        // the relaunch reuses the launch the server still holds
        idleUntil(() -> server.calls.contains("check_token_reconnect") && CloudAppClient.isPlaying());
    }

    @Test
    public void idleUserIsToldAndTheTokenRenewedWithinTheHour() throws Exception {
        Bundle b = session(false);
        b.putInt("idleTime", 1); // seconds without input until the device reports idle (30)
        play(b);
        streamStarted(); // renewal is scheduled
        await("onUserIdle");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        idleUntil(() -> server.calls.contains("renewal_token"));
    }

    @Test
    public void rtsaErrorsPastTheLimitSwitchTheNextStartsToTheStreamPlayer() throws Exception {
        // a decoder that takes no sample: the stream never shows, so no first I-frame (32) resets the retry count between the errors
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("video/avc", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(16, 16, (in, out) -> { }));
        play(session(false));
        AcsPlayer.AcsArgs rtsaError = status(-989, null); // the player core's RTSA error, here on the stream player
        // RTSA errors up to the limit (1 retry) are retried; the next one switches to the stream player
        for (int code : new int[]{6670, 6670, 6660}) {
            PlayerService.getInstance().onStatus(0, 0, rtsaError);
            assertEquals("onRetry [" + code + "]", await("onRetry"));
            idleUntil(CloudAppClient::isPlaying);
        }
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName()
                + "_rtsa2stream", 0).getString("SpRtsa2Stream", "").contains("phone-1"));
        stopPlayer();
        Bundle rtsa = session(false);
        rtsa.putSerializable("player_type", PlayerType.PLAYER_RTSA);
        play(rtsa); // within 30 minutes the host's RTSA start plays on the stream player
        assertEquals(PlayerType.PLAYER_ACS, CloudAppRequestManager.getPlayerType());
        CloudAppClient.setRtsa2StreamParams(true, 1, 0); // once the switch time is over, starts go back to RTSA
        Rtsa2StreamHelper.getInstance().checkOnLaunch(rtsa); // as the next start does
        assertEquals(PlayerType.PLAYER_RTSA, CloudAppRequestManager.getPlayerType());
        CloudAppClient.setRtsa2StreamParams(true, 1, 30);
        CloudAppClient.setPlayerType(PlayerType.PLAYER_ACS);
    }

    private AcsPlayerActivity playerScreen() throws Exception {
        Bundle b = session(false);
        b.putBoolean("show_menu", true);
        play(b);
        return Robolectric.buildActivity(AcsPlayerActivity.class, awaitStarted(AcsPlayerActivity.class)).setup().get();
    }

    @Test
    public void playerScreenExitsThroughTheConfirmDialog() throws Exception {
        AcsPlayerActivity screen = playerScreen();
        // the stream plays: the loading overlay is gone and the float menu is shown
        idleUntil(() -> screen.findViewById(R.id.loading_container).getVisibility() == View.GONE
                && screen.findViewById(R.id.menu_control_container).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.float_quit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Leave the game?", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(screen.isFinishing());
        idleUntil(() -> PlayerService.getInstance().isIdle());
    }

    @Test
    public void floatMenuPicksTheProfileAndShares() throws Exception {
        AcsPlayerActivity screen = playerScreen();
        screen.findViewById(R.id.float_profile).performClick();
        PopupWindow profiles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        profiles.getContentView().findViewById(R.id.profile_speed).performClick();
        assertEquals(960, AcsBackend.getInstance().readProfile(2).width); // the stream takes the speed profile
        assertFalse(profiles.isShowing());
        screen.findViewById(R.id.float_share).performClick();
        assertEquals("onMenuOnClick [" + screen + ", 2001]", await("onMenuOnClick"));
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceOffStream() throws Exception {
        AcsPlayerActivity screen = playerScreen();
        screen.onBackPressed(); // while playing, back goes to the cloud device
        stopPlayer();
        screen.onBackPressed();
        assertEquals("Press back again to leave.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void memberListGrantsAndRevokesControl() throws Exception {
        Bundle b = session(false);
        b.putString("userId", "7");
        play(b);
        CloudAppClient.roomTransferAdmin(true); // a member now: the list sets whether his input counts
        AcsPlayerActivity screen = Robolectric.buildActivity(AcsPlayerActivity.class, awaitStarted(AcsPlayerActivity.class)).setup().get();
        View visitor = null;
        String seat = CloudAppRequestManager.getRequest().getBundle().getString("token"); // a token the server issued for the room
        for (int control = 0; control < 2; control++) {
            JSONObject list = new JSONObject().put("code", 2101).put("members", new JSONArray()
                    .put(new JSONObject().put("uid", 1).put("token", "admin-token").put("admin", true))
                    .put(new JSONObject().put("uid", 7).put("token", "own-token").put("permissions", new JSONObject().put("control", control)))
                    .put(new JSONObject().put("uid", 8).put("token", seat).put("permissions", new JSONObject().put("control", control))));
            PlayerService.getInstance().onStatus(0, 0, status(2101, list.toString()));
            ViewGroup circles = screen.findViewById(R.id.user_list_portrait);
            View old = visitor;
            idleUntil(() -> circles.getChildCount() == 3 && circles.getChildAt(2) != old);
            visitor = circles.getChildAt(2);
            Field controllable = AcsInputEx.class.getDeclaredField("mControllable");
            controllable.setAccessible(true);
            assertEquals(control == 1, controllable.getBoolean(null));
            visitor.performClick(); // grant to a member without control, revoke from one with it
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
            assertTrue(await("onHttpResponse").contains(control == 0 ? "\"action\":\"rightsAdd\"" : "\"action\":\"rightsCancel\""));
        }
        // a member's request for control reaches the host once
        PlayerService.getInstance().onStatus(0, 0, status(2106, "{\"action\":\"roomReqPerm\",\"uid\":8}"));
        await("onPermissionRequest");
        CloudAppClient.rightsAdd("control", seat);
        await(e -> {
            assertFalse(e, e.startsWith("onPermissionRequest"));
            return e.startsWith("onHttpResponse");
        });
    }

    @Test
    public void aMemberListWithNobodyShowsNobody() throws Exception {
        ViewGroup circles = playerScreen().findViewById(R.id.user_list_portrait);
        PlayerService.getInstance().onStatus(0, 0, status(2101, "{\"code\":2101}"));
        idleUntil(() -> DeviceInfo.getPrefs().contains("slots_info_old")); // the player has taken the list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, circles.getChildCount());
    }

    @Test
    public void trialTimeRunsOutOnThePlayerScreen() throws Exception {
        server.maxTrialTime = 2;
        AcsPlayerActivity screen = playerScreen();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals("The trial time is over.", ((TextView) end.findViewById(R.id.dialog_content)).getText().toString());
        end.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void headsetPlugRoutesTheAudio() throws Exception {
        playerScreen();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idleUntil(() -> audio.getMode() == AudioManager.MODE_IN_COMMUNICATION && !audio.isSpeakerphoneOn());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idleUntil(audio::isSpeakerphoneOn);
    }

    @Test
    public void playerScreenUsesTheDisplayCutout() throws Exception {
        AcsPlayerActivity screen = playerScreen();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                screen.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void hostFragmentIsBoundAndMutedWhilePaused() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        PlayerFragment fragment = new PlayerFragment();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        CloudAppClient.bindFragment(fragment);
        assertSame(PlayerService.getInstance(), fragment.getPlayer());
        host.pause();
        assertEquals(0, AcsRuntimeConfig.getPlayTracks() & 1);
        host.resume();
        assertEquals(1, AcsRuntimeConfig.getPlayTracks() & 1);
    }

    @Test
    public void sessionTelemetryReachesTheTraceEndpoint() throws Exception {
        play(session(false));
        idleUntil(() -> server.traces.toString().contains("\"type\":\"strm_status\""));
    }

    @Test
    public void fileUploadToTheCloudPhone() throws Exception {
        // the device's lfts endpoint speaks TLS with its own key, which it gives the client's key store
        LftsServer lfts = new LftsServer(0, new File("target/lfts-device")).secure();
        lfts.start();
        assertTrue(lfts.started.await(5, SECONDS));
        server.devicePort = lfts.getPort() - 2; // uploads go to the stream port + 2
        play(session(false));
        // the launch opened the upload connection; uploads start once it is ready
        Field managers = UploadManager.class.getDeclaredField("transferManagers");
        managers.setAccessible(true);
        idleUntil(() -> { try { return ((Map<?, ?>) managers.get(null)).containsKey("phone-1"); } catch (Exception e) { return false; } });
        File file = new File("target/upload/save.dat").getAbsoluteFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[100_000]);
        CloudAppClient.uploadFile(file.getPath(), "/sdcard/Download", FileMimeType.FILES, listener("upload"));
        assertTrue(await("upload").startsWith("upload ok"));
        idleUntil(() -> lfts.peer.fileFor("save.dat").length() == 100_000);
        lfts.stop();
    }

    @Test
    public void uploadQueueTakesFiveAtATime() throws Exception {
        play(session(false)); // no lfts endpoint: queued uploads stay pending
        File dir = new File("target/upload-queue").getAbsoluteFile();
        dir.mkdirs();
        CloudAppClient.uploadFile(new File(dir, "missing.dat").getPath(), "/sdcard", FileMimeType.FILES, listener("missing"));
        assertTrue(await("missing").contains("not found"));
        for (int i = 0; i < 6; i++) {
            File file = new File(dir, i + ".dat");
            Files.write(file.toPath(), new byte[]{(byte) i}); // the content's md5 keys the upload
            if (i == 0) {
                CloudAppClient.uploadFile(file.getPath(), "com.app0", listener("upload0")); // an app, keyed by its package
            } else {
                CloudAppClient.uploadFile(file.getPath(), "/sdcard/Download", FileMimeType.FILES, listener("upload" + i));
            }
        }
        assertTrue(await("upload5").contains("5个"));
        assertEquals(5, UploadManager.getUploadQueue().size());
        // the pending list outlives the test in the process-wide manager: empty it for the next tests
        Field queue = UploadManager.class.getDeclaredField("uploadQueue");
        queue.setAccessible(true);
        ((Set<?>) queue.get(null)).clear();
    }
}
