/*
 * Models the login response; its DataBean carries the access token, a registration flag, an
 * encoded user-info string and floating-ball settings with their menu entries.
 */
package com.xh.sdk.bean;

import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.encrypt.EncryptUtils;

import java.util.List;

public class LoginBean extends BaseBean {

    public DataBean data;


    public static class DataBean {

        public String access_token;
        public boolean is_reg;
        public String uinfo;
        public BallBean ball;

        /**
         * Decodes uinfo with the game key from XHSDKConfig on every call; nothing is cached, so
         * keep the result if it is needed repeatedly.
         */
        public String getUinfoJson() {
            return EncryptUtils.decodeString(uinfo, XHSDKConfig.getXhGameKey());
        }

        public static class BallBean {

            public String gid;
            public String pid;
            public int id;
            public int state;
            public int display;
            public int type;
            public String url;
            public String left_img;
            public String full_img;
            public String right_img;
            public List<ConfBean> conf;


            public static class ConfBean {

                public String flag;
                public String icon_url;
                public String desc;
                public int display;
                public String url;
                public int sort;

            }
        }
    }
}
