package com.cylara.acsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsRuntimeConfig;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.media.Natives;
import com.sq.sdk.zennorio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The player screen, its settings panel and the soft keyboard relay. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
    private PlayerFragment fragment;

    @Before
    public void setUp() throws Exception {
        Natives.load();
        Natives.launch();
        PlayerFragment.initialize(false, true, false, true, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = new PlayerFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Natives.stop();
    }

    private View find(int id) {
        return fragment.getView().findViewById(id);
    }

    @Test
    public void screenShowsTheVideoViewProgressAndAlerts() {
        assertEquals(View.VISIBLE, find(R.id.surfaceView).getVisibility()); // feature 101
        assertEquals(View.GONE, find(R.id.textureView).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, find(R.id.layout_progbar).getVisibility()); // no frame yet
        fragment.handleMessage(Message.obtain(null, 1203, 1, 0));
        assertEquals(View.GONE, find(R.id.layout_progbar).getVisibility());
        fragment.handleMessage(Message.obtain(null, 1201, "session ended"));
        assertEquals("session ended", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void settingsPanelSendsCommands() {
        SettingsFragment settings = (SettingsFragment) fragment.getChildFragmentManager().findFragmentById(R.id.fragment_settings);
        assertTrue(settings.isHidden());
        find(R.id.tvDetail).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isHidden());
        Spinner tests = settings.getView().findViewById(R.id.spinnerTest);
        tests.getOnItemSelectedListener().onItemSelected(tests, tests, 1, 1); // transfer admin
        assertEquals("mTransferAdmin=true", ShadowToast.getTextOfLatestToast());
        assertFalse(AcsBackend.getInstance().getSlotInfo().admin);
        Switch audio = settings.getView().findViewById(R.id.swAudio);
        Switch video = settings.getView().findViewById(R.id.swVideo);
        audio.setChecked(true);
        video.setChecked(true);
        assertEquals(3, AcsRuntimeConfig.getPlayTracks());
        audio.setChecked(false);
        assertEquals(2, AcsRuntimeConfig.getPlayTracks()); // video only
        settings.getView().performClick(); // the panel itself: a tap hides it
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isHidden());
    }

    @Test
    public void softInputForwardsTypedText() {
        SoftInputView input = (SoftInputView) find(R.id.softInputView);
        assertEquals(View.GONE, input.getVisibility());
        fragment.handleMessage(Message.obtain(null, 1218));
        assertEquals(View.VISIBLE, input.getVisibility());
        input.append("hi");
        assertEquals("hi", AcsConfig.nativeReadString(20, "lastText"));
        input.append("!");
        assertEquals("!", AcsConfig.nativeReadString(20, "lastText"));
        int keys = AcsConfig.nativeReadInt(20, "key");
        input.getText().delete(2, 3); // the keyboard's backspace
        assertEquals(KeyEvent.KEYCODE_DEL, AcsConfig.nativeReadInt(20, "lastKey"));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)); // the DEL key
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals(keys + 4, AcsConfig.nativeReadInt(20, "key")); // each a press: down and up
    }
}
