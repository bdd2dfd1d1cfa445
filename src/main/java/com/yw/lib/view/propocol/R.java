package com.yw.lib.view.propocol;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static final int wx_lib_protocol_container = 2131296315;
        public static final int wx_lib_view_guidance = 2131296316;
        public static final int wx_lib_view_guidance_dhcl = 2131296399;
        public static final int wx_lib_view_guidance_ysmdsl = 2131296389;
        public static final int wx_lib_view_guidance_disagree_tip = 2131296317;
        public static final int wx_lib_view_guidance_disagree_tip_dhcl = 2131296364;
        public static final int wx_lib_view_guidance_disagree_tip_ysmdsl = 2131296408;

        public static final int iyw_lib_view_protocol_web = 2131296285;
        public static final int iyw_lib_view_user_protocol = 2131296286;
    }

    public static final class id {
        private id() {
        }

        public static final int wx_protocol_container = 2131165538;
        public static final int wx_protocol_container_top_view = 2131165539;
        public static final int ll_guidance = 2131165357;
        public static final int ll_guidance_bottom = 2131165358;
        public static final int ll_guidance_content = 2131165359;
        public static final int sl_guidance_content = 2131165430;
        public static final int btn_refuse = 2131165252;
        public static final int btn_agree = 2131165251;
        public static final int tx_title = 2131165520;
        public static final int tv_content = 2131165507;
        public static final int yw_mi_web_view = 2131165549;
        public static final int mi_btn_close = 2131165365;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int wx_user_guidance_bg = 2131099811;
        public static final int wx_user_guidance_btn_agree_bg = 2131099812;
        public static final int wx_user_guidance_btn_disagree_bg = 2131099813;
        public static final int wx_user_guidance_dhcl_bg = 2131099939;
        public static final int shape_exit_ysmdsl = 2131099971;
        public static final int sy_line_ysmdsl = 2131099966;
        public static final int sy_btn_ysmdsl_left = 2131099969;
        public static final int sy_btn_dhcl_right = 2131099975;
        public static final int sy_line_dhcl = 2131100005;
        public static final int sy_btn_ysmdsl_right = 2131100035;
        public static final int sy_btn_dhcl_left = 2131099978;

        public static final int sy_tg2_switch_switch_btn = 2131099806;
        public static final int sy_tg2_white = 2131099807;
        public static final int sy_tg2_bg = 2131099804;
        public static final int sy_tg2_bg2 = 2131099805;
        public static final int sy_switch_cancel_btn = 2131099802;
    }

    public static final class style {
        private style() {
        }

        public static final int user_protocol_activity = 2131493222;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int wx_default_smali_window_corner_radius = 2131034237;
    }

    public static final class string {
        private string() {
        }

        public static final int wx_person_provider_guidance_disagree_msg = 2131427384;
        public static final int wx_person_provider_guidance_welcome_msg = 2131427386;
        public static final int wx_person_provider_guidance_protocol_msg = 2131427385;
    }

    public static final class color {
        private color() {
        }

        public static final int wx_default_primary_color = 2130968685;
        public static final int wx_default_transparency_color = 2130968686;
        public static final int default_background_color = 2130968618;

        public static final int sy_switch_continue_default = 2130968674;
        public static final int sy_switch_continue_pressed = 2130968675;
    }
}
