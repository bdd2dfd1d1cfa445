package com.torritor.wx.fx.sdk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int yw_float_popupwindow_01 = 2130771986;
        public static int yw_float_popupwindow_02 = 2130771987;

        private anim() {
        }
    }

    public static final class color {
        public static int colorAccent = 2130968615;
        public static int colorPrimary = 2130968616;
        public static int colorPrimaryDark = 2130968617;
        public static int default_background_color = 2130968618;
        public static int grey = 2130968627;
        public static int sy_button_blue_default = 2130968667;
        public static int sy_button_orange_default_end = 2130968668;
        public static int sy_button_orange_default_start = 2130968669;
        public static int sy_button_orange_pressed_end = 2130968670;
        public static int sy_button_orange_pressed_start = 2130968671;
        public static int sy_float_select_color = 2130968672;
        public static int sy_height_weight_color = 2130968673;
        /**
         * switch继续游戏的默认颜色
         */
        public static int sy_switch_continue_default = 2130968674;
        /**
         * switch继续游戏按钮的按压颜色
         */
        public static int sy_switch_continue_pressed = 2130968675;
        public static int sy_transparency = 2130968676;
        /**
         * 一键登陆 一键登陆按钮渐变色
         */
        public static int wx_box_quick_login_button = 2130968682;
        /**
         * 一键登陆 登陆界面渐变颜色
         */
        public static int wx_box_quick_login_top_left = 2130968683;
        public static int wx_box_quick_login_top_right = 2130968684;
        public static int wx_default_primary_color = 2130968685;
        public static int wx_default_transparency_color = 2130968686;
        public static int yw_activity_container = 2130968704;
        public static int yw_button_blue_default = 2130968705;
        public static int yw_button_blue_press = 2130968706;
        public static int yw_button_click_drawable = 2130968707;
        public static int yw_button_click_focused = 2130968708;
        public static int yw_button_click_pressed = 2130968709;
        public static int yw_button_gray_default = 2130968710;
        public static int yw_button_gray_press = 2130968711;
        public static int yw_button_white_default = 2130968712;
        public static int yw_button_white_press = 2130968713;
        public static int yw_float_window_solid = 2130968714;
        public static int yw_float_window_solids = 2130968715;
        public static int yw_jh_button_orange_default = 2130968716;
        public static int yw_jh_button_orange_press = 2130968717;
        public static int yw_jh_title_bar = 2130968718;
        public static int yw_label_edit_row = 2130968719;
        public static int yw_list_item_click_drawable = 2130968720;
        public static int yw_list_item_click_focused = 2130968721;
        public static int yw_list_item_click_pressed = 2130968722;
        public static int yw_test_green = 2130968723;

        private color() {
        }
    }

    public static final class dimen {
        public static int ActionFloatSize = 2131034112;
        public static int sy_float_ball_red_point_size = 2131034226;
        public static int sy_float_ball_size = 2131034227;
        public static int sy_float_ball_size_padding = 2131034228;
        public static int wx_default_smali_window_corner_radius = 2131034237;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int iyw_activity_container = 2131099733;
        public static int iyw_button_orange = 2131099734;
        public static int iyw_button_orange_default = 2131099735;
        public static int iyw_button_orange_press = 2131099736;
        public static int shape_quick_login_btn = 2131099781;
        /**
         * 一键登陆 quick_login_tv按钮选择
         */
        public static int shape_quick_login_tv = 2131099782;
        /**
         * 一键登陆 quick_login按钮背景
         */
        public static int shape_sdk_quick_login = 2131099783;
        public static int sy_age_eight = 2131099784;
        public static int sy_age_sixteen = 2131099785;
        public static int sy_age_twelve = 2131099786;
        public static int sy_box_download_install_dialog_bg = 2131099787;
        public static int sy_button_blue = 2131099788;
        public static int sy_button_blue_default = 2131099789;
        public static int sy_button_blue_press = 2131099790;
        public static int sy_exit_background = 2131099791;
        public static int sy_exit_default_image = 2131099792;
        public static int sy_float_air_bubbles_default_background = 2131099793;
        public static int sy_float_fall_icon = 2131099794;
        public static int sy_float_hide_gif_01 = 2131099795;
        public static int sy_float_hide_gif_03 = 2131099796;
        public static int sy_float_hide_prompt = 2131099797;
        public static int sy_float_hide_prompt_circle = 2131099798;
        public static int sy_float_hide_prompt_clear = 2131099799;
        public static int sy_red_point = 2131099800;
        public static int sy_silent_login_tip_background = 2131099801;
        public static int sy_switch_cancel_btn = 2131099802;
        public static int sy_switch_switch_btn = 2131099803;
        public static int sy_tg2_bg = 2131099804;
        public static int sy_tg2_bg2 = 2131099805;
        public static int sy_tg2_switch_switch_btn = 2131099806;
        public static int sy_tg2_white = 2131099807;
        public static int utils_toast_bg = 2131099810;
        public static int wx_user_guidance_bg = 2131099811;
        public static int wx_user_guidance_btn_agree_bg = 2131099812;
        public static int wx_user_guidance_btn_disagree_bg = 2131099813;
        public static int yw_button_gray = 2131099916;
        public static int yw_button_gray_default = 2131099917;
        public static int yw_button_gray_press = 2131099918;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_agree = 2131165251;
        public static int btn_refuse = 2131165252;
        public static int fl_image_container = 2131165303;
        public static int glide_custom_view_target_tag = 2131165308;
        public static int ll_guidance = 2131165357;
        public static int ll_guidance_bottom = 2131165358;
        public static int ll_guidance_content = 2131165359;
        public static int mi_btn_close = 2131165365;
        public static int sdk_cancel = 2131165411;
        public static int sdk_dialog_title = 2131165412;
        public static int sdk_start = 2131165413;
        public static int sl_guidance_content = 2131165430;
        public static int syWebView = 2131165449;
        public static int sy_btn_cancel = 2131165450;
        public static int sy_btn_dismiss = 2131165451;
        public static int sy_btn_ok = 2131165452;
        /**
         * 关闭
         */
        public static int sy_exit_btn_close = 2131165453;
        /**
         * 继续玩游戏
         */
        public static int sy_exit_btn_continue = 2131165454;
        /**
         * 退出弹框展示图案
         */
        public static int sy_exit_iv_picture = 2131165455;
        /**
         * 控制底部拖动view
         */
        public static int sy_fl_panel = 2131165456;
        public static int sy_fl_scroll_container = 2131165457;
        public static int sy_fl_web_container = 2131165458;
        /**
         * 中控悬浮球最外层容器 容器里面包含悬浮球与提示弹窗。
         */
        public static int sy_float_container = 2131165459;
        /**
         * 悬浮球飘落
         */
        public static int sy_float_fall_iv = 2131165460;
        /**
         * 悬浮球点击后显示的icon
         */
        public static int sy_float_prompt_iv = 2131165461;
        /**
         * 悬浮球点击后视图容器
         */
        public static int sy_float_prompt_ll = 2131165462;
        /**
         * 悬浮球点击后显示的文字
         */
        public static int sy_float_prompt_tv_tip = 2131165463;
        /**
         * 悬浮球右上角的红点
         */
        public static int sy_float_red_point = 2131165464;
        /**
         * 悬浮球飘落 鲜花图案
         */
        public static int sy_iv_float_flip_prompt_icon = 2131165465;
        public static int sy_ll_switch_account = 2131165466;
        /**
         * 第二个弹窗容器
         */
        public static int sy_ll_switch_bottom = 2131165467;
        public static int sy_progress = 2131165468;
        public static int sy_register_account = 2131165469;
        public static int sy_register_pass = 2131165470;
        public static int sy_splash_iv = 2131165471;
        public static int sy_splash_video = 2131165472;
        public static int sy_start_switch_btn_continue = 2131165473;
        public static int sy_start_switch_btn_switch = 2131165474;
        public static int sy_tv_iv_tag = 2131165475;
        public static int sy_tv_switch_account_content = 2131165476;
        public static int sy_tv_switch_account_title = 2131165477;
        public static int sy_txt_silent_login_tip = 2131165478;
        public static int tvCancel = 2131165499;
        public static int tvDownload = 2131165500;
        public static int tvMessage = 2131165501;
        public static int tv_content = 2131165507;
        public static int tv_show_tip = 2131165516;
        public static int tx_title = 2131165520;
        /**
         * bottom
         */
        public static int utvBottomIconView = 2131165525;
        /**
         * left
         */
        public static int utvLeftIconView = 2131165526;
        /**
         * right
         */
        public static int utvRightIconView = 2131165527;
        /**
         * top
         */
        public static int utvTopIconView = 2131165528;
        /**
         * 一键登陆  bt_login按钮
         */
        public static int wx_btn_bt_login = 2131165536;
        /**
         * 一键登陆 宫格图标
         */
        public static int wx_iv_btbox_logo = 2131165537;
        /**
         * 登陆的用户协议布局
         */
        public static int wx_protocol_container = 2131165538;
        /**
         * mdialog 加载xml
         */
        public static int wx_protocol_container_top_view = 2131165539;
        /**
         * 一键登陆 平台名称
         */
        public static int wx_tv_box_name = 2131165540;
        /**
         * 一键登陆 switch to next login
         */
        public static int wx_tv_other_login_type = 2131165541;
        public static int yw_mi_web_view = 2131165549;

        private id() {
        }
    }

    public static final class layout {
        public static int iyw_lib_view_protocol_web = 2131296285;
        public static int iyw_lib_view_user_protocol = 2131296286;
        /**
         * 加载滑动的视图
         */
        public static int sy_activity_scroll_container = 2131296298;
        public static int sy_activity_web_container = 2131296299;
        public static int sy_box_download_install_dialog = 2131296300;
        public static int sy_box_install_box_yes_dialog = 2131296301;
        public static int sy_box_sdk_skip_wxbox_dialog = 2131296302;
        /**
         * 悬浮球外层
         */
        public static int sy_float_ball_view = 2131296303;
        public static int sy_float_hide_flip_prompt = 2131296304;
        public static int sy_float_hide_prompt = 2131296305;
        public static int sy_fragment_sign_up_prompt = 2131296306;
        public static int sy_fragment_splash_picture = 2131296307;
        public static int sy_fragment_splash_video = 2131296308;
        public static int sy_fragment_web_loading_view = 2131296309;
        public static int sy_fragment_web_view = 2131296310;
        /**
         * 游戏退出的弹框
         */
        public static int sy_popup_exit = 2131296311;
        public static int sy_popup_silent_tip = 2131296312;
        public static int sy_popup_switch = 2131296313;
        public static int utils_toast_view = 2131296314;
        public static int wx_lib_protocol_container = 2131296315;
        public static int wx_lib_view_guidance = 2131296316;
        public static int wx_lib_view_guidance_disagree_tip = 2131296317;

        private layout() {
        }
    }

    public static final class string {
        public static int app_lable_name = 2131427367;
        public static int app_name = 2131427368;
        public static int hours_ago = 2131427371;
        public static int just_now = 2131427372;
        public static int minutes_ago = 2131427373;
        public static int sy_box_download_install_tip_str = 2131427378;
        public static int sy_cancel = 2131427379;
        public static int sy_dismiss = 2131427380;
        public static int sy_one_key_login_app_quick_login = 2131427381;
        /**
         * 一键登陆 other login type
         */
        public static int sy_one_key_login_other_login_type = 2131427382;
        public static int sy_one_key_login_wx_box_name = 2131427383;
        public static int wx_person_provider_guidance_disagree_msg = 2131427384;
        public static int wx_person_provider_guidance_protocol_msg = 2131427385;
        public static int wx_person_provider_guidance_welcome_msg = 2131427386;
        /**
         * 游戏退出     继续游戏
         */
        public static int yw_jh_quit_btn_continue = 2131427398;
        /**
         * 游戏退出     退出游戏
         */
        public static int yw_jh_quit_btn_quit = 2131427399;
        /**
         * 继续游戏按钮
         */
        public static int yw_jh_start_switch_btn_continue = 2131427400;
        public static int yw_jh_start_switch_btn_switch = 2131427401;

        private string() {
        }
    }

    public static final class style {
        public static int ActivityTranslucent = 2131492864;
        public static int SyDefaultAppTheme = 2131493053;
        public static int YWAppTheme = 2131493215;
        public static int jh_activity_style = 2131493218;
        public static int sy_activity_style = 2131493219;
        public static int sy_web_activity_style = 2131493220;
        public static int sy_web_activity_style_full = 2131493221;
        public static int user_protocol_activity = 2131493222;
        public static int yw_activity_container = 2131493228;
        public static int yw_float_popwin_anim_style = 2131493229;
        public static int yw_jh_quit_btn_continue = 2131493230;
        public static int yw_jh_quit_btn_quit = 2131493231;
        public static int yw_jh_title_bar = 2131493232;
        public static int yw_jh_web_activity_container = 2131493233;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131558400;
        public static int sy_file_paths = 2131558401;
        public static int util_code_provider_paths = 2131558402;

        private xml() {
        }
    }
}
