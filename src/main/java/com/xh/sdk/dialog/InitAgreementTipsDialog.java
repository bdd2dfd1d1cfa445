/*
 * Shows the follow-up agreement prompt, reached when the first prompt is declined. It has the same
 * two tappable blue phrases, opening the user agreement and privacy policy URLs from privacyDTO.
 * initView must run before initData, because initData reads tv_agreement. Agree closes all
 * dialogs, requests permissions and stores Protocol_state as true. Disagree ends the app process
 * at once, with no further prompt.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.InitBean;
import com.xh.sdk.constants.SDKConstants;

/**
 * 用户协议提示
 */
public class InitAgreementTipsDialog extends BaseDialog {
    private int tv_agreement_id;
    private TextView tv_agreement;
    private int bt_disagree_id;
    private TextView bt_disagree;
    private int bt_agree_id;
    private Button bt_agree;
    /**
     * Supplies both link URLs at tap time, so setPrivacyDTO must be called before the dialog is
     * shown.
     */
    private InitBean.DataDTO.UrlDTO.PrivacyDTO privacyDTO;
    private AgreementDialog agreementDialog1;
    private AgreementDialog agreementDialog2;


    public InitAgreementTipsDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "xh_ThemeAppDialog"));
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "xh_dialog_init_agreement_tips");
    }

    public InitBean.DataDTO.UrlDTO.PrivacyDTO getPrivacyDTO() {
        return privacyDTO;
    }

    @Override
    protected void initData() {
        // The layout text must contain each phrase exactly, or indexOf returns -1 and setSpan
        // rejects the range.
        final String agreement = tv_agreement.getText().toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(agreement);
        ClickableSpan contractSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Dereferences privacyDTO only when the link is tapped.
                agreementDialog1.setUrl(privacyDTO.user_agreement_url).showDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The phrase here is 4 characters, so a match at index 3 gives the range 3 to 7, end
        // exclusive, covering only the first occurrence.
        spannableStringBuilder.setSpan(contractSpan1, agreement.indexOf("用户协议"), agreement.indexOf("用户协议") + "用户协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agreement.setText(spannableStringBuilder);

        ForegroundColorSpan mColorSpan1 = new ForegroundColorSpan(Color.parseColor("#FF1990FF"));
        spannableStringBuilder.setSpan(mColorSpan1, agreement.indexOf("用户协议"), agreement.indexOf("用户协议") + "用户协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agreement.setText(spannableStringBuilder);

        ClickableSpan contractSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                agreementDialog2.setUrl(privacyDTO.privacy_policy_url).showDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(contractSpan, agreement.indexOf("隐私政策"), agreement.indexOf("隐私政策") + "隐私政策".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agreement.setText(spannableStringBuilder);

        ForegroundColorSpan mColorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF1990FF"));
        spannableStringBuilder.setSpan(mColorSpan2, agreement.indexOf("隐私政策"), agreement.indexOf("隐私政策") + "隐私政策".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The final setText follows the last setSpan, so the view shows all four spans.
        tv_agreement.setText(spannableStringBuilder);


        // Without LinkMovementMethod the ClickableSpans would never receive taps.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        // The highlight colour has alpha 00, so a pressed link gets no visible background.
        tv_agreement.setHighlightColor(Color.parseColor("#00FBFBFB"));
    }

    @Override
    protected void initView() {
        this.tv_agreement_id = ResourcesUtil.getIdId(getContext(), "tv_agreement");
        this.bt_disagree_id = ResourcesUtil.getIdId(getContext(), "bt_disagree");
        this.bt_agree_id = ResourcesUtil.getIdId(getContext(), "bt_agree");
        tv_agreement = findViewById(tv_agreement_id);
        bt_disagree = findViewById(bt_disagree_id);
        bt_agree = findViewById(bt_agree_id);
        bt_disagree.setOnClickListener(this);
        bt_agree.setOnClickListener(this);

        agreementDialog1 = new AgreementDialog(getContext());
        agreementDialog2 = new AgreementDialog(getContext());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (viewId == bt_disagree_id) {
            // System.exit(0) terminates the whole process, including the host game; this is the
            // final refusal path.
            System.exit(0);
        } else if (viewId == bt_agree_id) {
            //同意
            exitAllDialog();
            SDKManager.getInstance().getPermissions();
            // Consent is persisted only here, on agree.
            SpUtils.putValue(SDKConstants.Protocol_state, true);
        }
    }

    /**
     * Returns this for chaining with showDialog().
     */
    public InitAgreementTipsDialog setPrivacyDTO(InitBean.DataDTO.UrlDTO.PrivacyDTO privacyDTO) {
        this.privacyDTO = privacyDTO;
        return this;
    }
}
