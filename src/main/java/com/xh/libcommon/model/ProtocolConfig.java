package com.xh.libcommon.model;

/**
 * /api/com/privacyTips 返回: 用户协议、隐私政策链接和说明文字
 */
public class ProtocolConfig {
    public int code;
    public String msg;
    public DataDTO data;

    public static class DataDTO {
        public String privacy_policy_url;
        public String user_agreement_url;
        public String instructions_text;
    }
}
