package com.zallevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.ExpiredTimerManager;
import com.zallevan.client.player.PlayerService;
import com.zallevan.client.player.RetryHelper;
import com.zallevan.client.queue.AcsQueueDialogActivity;
import com.zallevan.client.request.CloudAppRequestManager;
import com.sq.sdk.zennorio.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the session jobs rest on: retry policy, trial timer, queue turn countdown. */
@RunWith(RobolectricTestRunner.class)
public class CloudAppRulesTest extends CloudTestSupport {
    @Before
    public void setUp() throws Exception {
        startServer();
        CloudAppClientInternal.resetState();
    }

    @After
    public void tearDown() {
        PlayerService.getInstance().stop();
        server.stop();
    }

    private static long nextRetryDelay() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void retryPolicy() {
        RetryHelper retry = RetryHelper.getInstance();
        assertFalse(retry.isRetryErrorCode(5021006));
        // a network switch is retried after 500 ms, a dropped line after 3 s
        retry.updateLastRetryCode(5021014);
        PlayerService.getInstance().terminate2(false);
        assertEquals(500, nextRetryDelay());
        retry.reset();
        retry.updateLastRetryCode(5021103);
        for (int i = 1; i <= 5; i++) {
            PlayerService.getInstance().terminate2(false);
            assertEquals(3000, nextRetryDelay());
            // a second retry while one is pending is ignored
            retry.retryWithLastCode();
            assertEquals(i, retry.getRetryCount());
        }
        assertFalse(retry.canRetry());
    }

    @Test
    public void trialTimerEndsTheSession() throws Exception {
        Bundle session = user(SECRET);
        session.putBoolean("customize", true);
        CloudAppRequestManager.getRequest().putBundle(session);
        Bundle trial = new Bundle();
        trial.putInt("maxTrialTime", 3);
        ExpiredTimerManager.getInstance().updateExpiredTime(trial);
        assertTrue(await("onExpiredTick").startsWith("onExpiredTick [null, "));
        assertTrue(await("onFailure").startsWith("onFailure [5021006, "));
    }

    @Test
    public void queueTurnCountsDownThenRefusesAndLeaves() throws Exception {
        CloudAppRequestManager.getRequest().putBundle(user(SECRET));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcsQueueDialogActivity.class)
                .putExtra("handle", "onTurn").putExtra("optimal", true);
        AcsQueueDialogActivity dialog = Robolectric.buildActivity(AcsQueueDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView enter = dialog.findViewById(R.id.dialog_confirm);
        assertEquals("Enter game (59)", enter.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals("Enter game (1)", enter.getText().toString());
        assertFalse(dialog.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.isFinishing());
        idleUntil(() -> server.calls.contains("queue_refuse") && server.calls.contains("queue_quit"));
    }
}
