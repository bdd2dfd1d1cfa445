/*
 * Settings panel fragment with test controls for a running player. onCreateView inflates the
 * layout, then onViewCreated wires every control and syncs the audio and video switches from the
 * play-track bit mask. Each switch change reads the mask from AcsRuntimeConfig, sets or clears one
 * bit, and writes the mask back through AcsBackend. The other controls send extended messages or
 * backend commands. PanelLongClickListener shows this fragment and supplies the PlayerFragment via
 * setPlayer, and a tap on the panel background hides it again.
 */
package com.cylara.acsdk.widget;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsRuntimeConfig;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.utils.StringUtils;
import com.sq.sdk.zennorio.R;

import org.json.JSONObject;

import player.sdk.cloud.helper.ExtendMessageHandler;

public final class SettingsFragment extends Fragment {
    /**
     * Last admin-transfer state sent to the backend. It starts false and flips on each permitted
     * toggle.
     */
    private boolean mTransferAdmin;

    /**
     * Aspect test counter. The click increments it before use, so the first click sends aspect 2.
     */
    private int frameAspectTest = 1;

    /**
     * Stays null until setPlayer is called; until then the test button does nothing.
     */
    private PlayerFragment player;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Listeners are attached before the switches are initialised. A switch that setChecked
        // turns on therefore fires its listener, which re-sends the unchanged mask to the backend.
        bindControls(view);
        // A retained instance survives configuration changes, so mTransferAdmin and
        // frameAspectTest keep their values when the activity is recreated.
        setRetainInstance(true);

        int tracks = AcsRuntimeConfig.getPlayTracks();
        Switch swAudio = view.findViewById(R.id.swAudio);
        swAudio.setChecked(AcsCore.hasAudioTrack(tracks));
        Switch swVideo = view.findViewById(R.id.swVideo);
        swVideo.setChecked(AcsCore.hasVideoTrack(tracks));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * Only an admin slot may flip the flag. The new value goes to the backend and is echoed in a
     * toast; otherwise a toast refuses the change and the flag stays as it was.
     */
    final void toggleTransferAdmin(Context context) {
        if (AcsBackend.getInstance().getSlotInfo().admin) {
            mTransferAdmin = !mTransferAdmin;
            AcsBackend.getInstance().transferAdmin(mTransferAdmin);
            Toast.makeText(context.getApplicationContext(), "mTransferAdmin=" + mTransferAdmin, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context.getApplicationContext(), "你不是管理员，无权限修改!", Toast.LENGTH_SHORT).show();
        }
    }

    private void bindControls(View view) {
        view.findViewById(R.id.btnTest).setOnClickListener(v -> {
            if (player != null) {
                player.triggerSoftInput();
            }
        });

        Button btnFrameAspect = view.findViewById(R.id.btnFrameAspect);
        btnFrameAspect.setOnClickListener(v -> {
            frameAspectTest++;
            // Past 4, the click sends an explicit 14 by 9 size instead and resets to 0. From a
            // fresh start, clicks send 2, 3, 4, the size, then 1, 2, 3, 4, the size again.
            if (frameAspectTest > 4) {
                ExtendMessageHandler.sendFrameAspectSize(14, 9);
                frameAspectTest = 0;
            } else {
                ExtendMessageHandler.setFrameAspect(frameAspectTest);
            }
        });

        Button btnMultiTask = view.findViewById(R.id.btnMultiTask);
        btnMultiTask.setOnClickListener(v -> AcsInputEx.clearMouseButtons(187));

        Spinner spinner = view.findViewById(R.id.spinnerTest);
        spinner.setOnItemSelectedListener(new TestItemSelectedListener(this));

        final View settings = view.findViewById(R.id.layout_settings_panel);
        // Hiding the fragment rather than removing it lets PanelLongClickListener show the same
        // instance again.
        settings.setOnClickListener(v -> getFragmentManager().beginTransaction().hide(SettingsFragment.this).commit());

        Switch swCodec = view.findViewById(R.id.swCodec);
        swCodec.setOnCheckedChangeListener((buttonView, isChecked) -> {});

        final Switch swAudio = view.findViewById(R.id.swAudio);
        swAudio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The mask is re-read on each change, so bits set elsewhere are kept. Bit 1 is the
            // audio bit: mask 2 checked gives 3, and mask 3 unchecked gives 2.
            int tracks = AcsRuntimeConfig.getPlayTracks();
            if (isChecked) {
                tracks |= 1;
                AcsBackend.getInstance().setPlayTracks(tracks);
            } else {
                tracks &= ~1;
                AcsBackend.getInstance().setPlayTracks(tracks);
            }
        });

        final Switch swVideo = view.findViewById(R.id.swVideo);
        swVideo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same pattern on bit 2: mask 1 checked gives 3, and mask 3 unchecked gives 1.
            int tracks = AcsRuntimeConfig.getPlayTracks();
            if (isChecked) {
                tracks |= 2;
                AcsBackend.getInstance().setPlayTracks(tracks);
            } else {
                tracks &= ~2;
                AcsBackend.getInstance().setPlayTracks(tracks);
            }
        });
    }

    /**
     * Builds a single-part clipboard-change JSON message with a five-character random suffix and
     * sends it as an extra message. Any exception is ignored.
     */
    final void sendRemoteClipTest() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "onRemoteClipChanged");
            jsonObject.put("part", "1/1");
            jsonObject.put("message", "!efgh剪切板测试文本" + StringUtils.randomString(5));
            ExtendMessageHandler.sendExtraMessage(jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * Called by PanelLongClickListener each time the panel is shown.
     */
    public void setPlayer(PlayerFragment player) {
        this.player = player;
    }
}
