/*
 * Shows the first protocol-consent screen. It inflates a layout for the game skin and restyles it
 * for tgfml2. It turns two escaped phrases of the message string into links that open
 * ProtocolWebActivity with URLs taken from the fragment arguments. Button taps go to the host's
 * OnActivityEventCallback. The static getMetaData helper here is also used by
 * GuidanceDisagreeTipFragment.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yw.lib.view.propocol.R;

/**
 * Describe: 引导用户同意协议
 */
public class GuidanceFragment extends Fragment {

    /**
     * Host callback, set during attach and called by both button listeners.
     */
    private com.torritor.sy.sdk.plugin.propocol.view.OnActivityEventCallback OnActivityEventCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof com.torritor.sy.sdk.plugin.propocol.view.OnActivityEventCallback) {
            this.OnActivityEventCallback = (com.torritor.sy.sdk.plugin.propocol.view.OnActivityEventCallback) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof com.torritor.sy.sdk.plugin.propocol.view.OnActivityEventCallback) {
            // Where only this overload runs, it sets the field. Where the Context overload also
            // runs, the check keeps an existing callback instead of replacing it.
            if (null == this.OnActivityEventCallback) {
                this.OnActivityEventCallback = (com.torritor.sy.sdk.plugin.propocol.view.OnActivityEventCallback) activity;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only ysmdsl and dhcl have their own layouts; tgfml2 uses the generic one and is restyled
        // in onViewCreated.
        String name = getMetaData(getActivity(), "GAME_NAME_UI", "");
        View inflate;
        if (GameUi.ysmdsl.name().equals(name)) {
            inflate = inflater.inflate(R.layout.wx_lib_view_guidance_ysmdsl, container, false);
        } else if (GameUi.dhcl.name().equals(name)) {
            inflate = inflater.inflate(R.layout.wx_lib_view_guidance_dhcl, container, false);
        } else {
            inflate = inflater.inflate(R.layout.wx_lib_view_guidance, container, false);
        }
        return inflate;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Missing arguments are treated as an empty Bundle, so both link targets fall back to the
        // built-in defaults.
        Bundle arguments = getArguments();
        if (null == arguments) {
            arguments = new Bundle();
        }
        // User_url_tag and PRIVATE_URL_TAG are the argument keys a caller sets to override the two
        // link targets.
        final String userUrl = arguments.getString("User_url_tag", "https://static.provider.example/protocol/fuwu-wx.html");
        final String privateUrl = arguments.getString("PRIVATE_URL_TAG", "http://h5.provider.example/game/info/private");
        String msg = getString(R.string.wx_person_provider_guidance_protocol_msg);
        Log.w("sy-GuidanceFragment", "privateUrl:\n " + privateUrl);
        Button refuseButton = v.findViewById(R.id.btn_refuse);
        Button agreeButton = v.findViewById(R.id.btn_agree);
        LinearLayout llGuidance = v.findViewById(R.id.ll_guidance);
        ScrollView slGuidanceContent = v.findViewById(R.id.sl_guidance_content);
        TextView txTitle = v.findViewById(R.id.tx_title);
        // 若 meta-data 的 game 是 tgfml2，就动态修改标题和背景样式
        if (GameUi.tgfml2.name().equals(getMetaData(getActivity(), "GAME_NAME_UI", ""))) {
            // setPadding takes pixels, so this spacing does not scale with screen density.
            txTitle.setPadding(20, 80, 0, 30);
            txTitle.setTextColor(getResources().getColor(R.color.default_background_color));
            llGuidance.setBackgroundResource(R.drawable.sy_tg2_bg);
            slGuidanceContent.setBackgroundResource(R.drawable.sy_tg2_bg2);
            refuseButton.setBackgroundResource(R.drawable.sy_switch_cancel_btn);
            agreeButton.setBackgroundResource(R.drawable.sy_tg2_switch_switch_btn);

        }
        // Each ClickableSpan covers one escaped phrase, from its start index to start plus phrase
        // length, with exclusive ends. For example, a 10-character phrase found at index 12 spans
        // 12 to 22. The string resource must contain both phrases, because indexOf returns -1
        // otherwise and setSpan rejects a negative start.
        CharSequence textStyle = new SpannableStringBuilder(msg);
        ((SpannableStringBuilder) textStyle).setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // This first phrase opens privateUrl; the final locals are captured by the
                // anonymous span.
                ProtocolWebActivity.skip(GuidanceFragment.this.getActivity(), privateUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super applies the link styling with an underline, then the color is replaced
                // with the primary color.
                ds.setColor(GuidanceFragment.this.getActivity().getResources().getColor(R.color.wx_default_primary_color));
            }
        }, msg.indexOf("\u300a\u7528\u6237\u9690\u79c1\u4fdd\u62a4\u534f\u8bae\u300b"),
                msg.indexOf("\u300a\u7528\u6237\u9690\u79c1\u4fdd\u62a4\u534f\u8bae\u300b") + "\u300a\u7528\u6237\u9690\u79c1\u4fdd\u62a4\u534f\u8bae\u300b".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((SpannableStringBuilder) textStyle).setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // This second phrase opens userUrl.
                ProtocolWebActivity.skip(GuidanceFragment.this.getActivity(), userUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(GuidanceFragment.this.getActivity().getResources().getColor(R.color.wx_default_primary_color));
            }
        }, msg.indexOf("\u300a\u7528\u6237\u670d\u52a1\u534f\u8bae\u300b"),
                msg.indexOf("\u300a\u7528\u6237\u670d\u52a1\u534f\u8bae\u300b") + "\u300a\u7528\u6237\u670d\u52a1\u534f\u8bae\u300b".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tvContent = v.findViewById(R.id.tv_content);
        tvContent.setText(textStyle);
        // Without LinkMovementMethod the TextView does not pass taps to the spans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        refuseButton.setOnClickListener(v1 -> {
            // Refuse calls replaceToTip rather than disagreeProtocol; disagreeProtocol is called
            // only from GuidanceDisagreeTipFragment.
            OnActivityEventCallback.replaceToTip();
        });
        agreeButton.setOnClickListener(v1 -> {
            OnActivityEventCallback.agreeProtocol();
        });
    }

    /**
     * 获得应用级的meta-data
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        // Reads the application's manifest meta-data. A missing meta-data bundle or
        // NameNotFoundException gives defaultValue, but a missing key gives null. Values of any
        // type become strings, and a leading id= is stripped, so "id= 123" becomes " 123" and then
        // "123" after trim.
        String value;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;

            if(null == metaData) {
                return  defaultValue;
            }

            Object object = metaData.get(key);
            if (null == object) {
                // Returns null, not defaultValue, so callers compare with the constant on the left
                // of equals, as both fragments do.
                return null;
            }

            value = String.valueOf(object);
            if(value.startsWith("id=")) {
                value = value.substring(3).trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            return defaultValue;
        }

        return value.trim();
    }
}
