package com.xh.channel.bean;

import com.xh.sdk.bean.BaseBean;

/**
 * Answer of /api/partner/login: the SDK token, the server's p_mid/mid, and the channel account
 * (partner_data) the channel SDK is told of.
 */
public class LoginBean extends BaseBean {

    public DataBean data;

    public static class DataBean {
        public String access_token;
        public String p_mid;
        public String mid;
        public PartnerData partner_data;

        public static class PartnerData {
            public String access_token;
            public String user_id;
            public String user_name;
        }
    }
}
