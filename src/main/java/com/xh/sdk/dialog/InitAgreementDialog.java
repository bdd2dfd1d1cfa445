/*
 * Shows the first-run agreement prompt. The prompt text from the layout gets two tappable blue
 * phrases, and each one opens a URL from privacyDTO in its own AgreementDialog. initView finds the
 * views and creates the child dialogs, and initData reads tv_agreement, so it depends on initView
 * having run first. Agree closes all dialogs, asks SDKManager for permissions and stores
 * Protocol_state as true. Disagree opens InitAgreementTipsDialog with the same privacyDTO as a
 * second chance.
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
 * 用户协议弹窗
 */
public class InitAgreementDialog extends BaseDialog {
    private int tv_agreement_id;
    private TextView tv_agreement;
    private int bt_disagree_id;
    private TextView bt_disagree;
    private int bt_agree_id;
    private Button bt_agree;
    /**
     * Holds the URLs for both links. It is read only when a link is tapped or disagree is pressed,
     * so setPrivacyDTO must be called before the user can interact.
     */
    private InitBean.DataDTO.UrlDTO.PrivacyDTO privacyDTO;
    /**
     * agreementDialog1 shows user_agreement_url and agreementDialog2 shows privacy_policy_url.
     * Each is created once in initView and reused on every tap.
     */
    private AgreementDialog agreementDialog1;
    private AgreementDialog agreementDialog2;
    private InitAgreementTipsDialog initAgreementTipsDialog;

    public InitAgreementDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "xh_ThemeAppDialog"));
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "xh_dialog_init_agreement");
    }

    public InitBean.DataDTO.UrlDTO.PrivacyDTO getPrivacyDTO() {
        return privacyDTO;
    }

    @Override
    protected void initData() {
        // Spans are placed by searching the layout text for exact phrases, so the string resource
        // must contain both phrases. If one is missing, indexOf returns -1 and setSpan rejects the
        // negative start.
        final String agreement = tv_agreement.getText().toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(agreement);
        ClickableSpan contractSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // privacyDTO is read at tap time, not when the span is built.
                agreementDialog1.setUrl(privacyDTO.user_agreement_url).showDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Clearing the underline leaves the colour span as the only styling on the link.
                ds.setUnderlineText(false);
            }
        };
        // Only the first occurrence of the phrase is covered. For this 6-character phrase found at
        // index 10, the range is 10 to 16, with the end exclusive.
        spannableStringBuilder.setSpan(contractSpan1, agreement.indexOf("用户服务协议"), agreement.indexOf("用户服务协议") + "用户服务协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agreement.setText(spannableStringBuilder);

        ForegroundColorSpan mColorSpan1 = new ForegroundColorSpan(Color.parseColor("#FF1990FF"));
        spannableStringBuilder.setSpan(mColorSpan1, agreement.indexOf("用户服务协议"), agreement.indexOf("用户服务协议") + "用户服务协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        // This last setText runs after all four spans are attached, so the view ends up showing
        // both links and both colours.
        tv_agreement.setText(spannableStringBuilder);


        // LinkMovementMethod routes touches to the ClickableSpans; without it the phrases would be
        // coloured but not tappable.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Alpha 00 makes the press highlight fully transparent, so tapping a link shows no
        // background flash.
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

        initAgreementTipsDialog = new InitAgreementTipsDialog(getContext());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Disagree does not close this dialog. It stacks the tips dialog on top, which either
        // exits the process or accepts for the user.
        if (viewId == bt_disagree_id) {
            initAgreementTipsDialog.setPrivacyDTO(privacyDTO).showDialog();
        } else if (viewId == bt_agree_id) {
            //同意
            exitAllDialog();
            SDKManager.getInstance().getPermissions();
            // Protocol_state is written as true only on this agree path, after the other dialogs
            // are closed and permissions are requested.
            SpUtils.putValue(SDKConstants.Protocol_state, true);

        }
    }


    /**
     * Returns this so a caller can chain it with showDialog().
     */
    public InitAgreementDialog setPrivacyDTO(InitBean.DataDTO.UrlDTO.PrivacyDTO privacyDTO) {
        this.privacyDTO = privacyDTO;
        return this;
    }
}
