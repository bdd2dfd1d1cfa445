/*
 * Shows the follow-up prompt after the user refuses the protocol. It picks a layout from the
 * GAME_NAME_UI meta-data and passes its two button taps to the host activity. The host becomes the
 * callback during onAttach when it implements OnActivityEventCallback; refuse then calls
 * disagreeProtocol and agree calls agreeProtocol.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yw.lib.view.propocol.R;

/**
 * Describe: 弹出引导用户同意协议的弹框
 */
public class GuidanceDisagreeTipFragment extends Fragment {

    /**
     * Set from the host in onAttach. Both click listeners call it, so the host activity is
     * expected to implement the interface.
     */
    private OnActivityEventCallback OnActivityEventCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnActivityEventCallback) {
            this.OnActivityEventCallback = (OnActivityEventCallback) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unlike GuidanceFragment, this overload assigns even when the Context overload has
        // already set the field; both assign the same host.
        if (activity instanceof OnActivityEventCallback) {
            this.OnActivityEventCallback = (OnActivityEventCallback) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getMetaData returns null for a missing key, and equals(null) is false. An unset or
        // unknown skin, tgfml2 included, therefore gets the generic layout.
        String name = GuidanceFragment.getMetaData(getActivity(), "GAME_NAME_UI", "");
        View inflate;
        if (GameUi.ysmdsl.name().equals(name)) {
            inflate = inflater.inflate(R.layout.wx_lib_view_guidance_disagree_tip_ysmdsl, container, false);
        } else if (GameUi.dhcl.name().equals(name)) {
            inflate = inflater.inflate(R.layout.wx_lib_view_guidance_disagree_tip_dhcl, container, false);
        } else {
            inflate = inflater.inflate(R.layout.wx_lib_view_guidance_disagree_tip, container, false);
        }
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button refuseButton = view.findViewById(R.id.btn_refuse);
        Button agreeButton = view.findViewById(R.id.btn_agree);
        refuseButton.setOnClickListener(v -> {
            OnActivityEventCallback.disagreeProtocol();
        });
        agreeButton.setOnClickListener(v -> {
            OnActivityEventCallback.agreeProtocol();
        });
    }
}
