/*
 * Collects shared string keys, a database file name, the success status code and groups of fixed
 * action and type strings. The fields are public static but not final, so they are not
 * compile-time constants and can be reassigned at runtime.
 */
package com.xh.sdk.constants;

public class SDKConstants {

    public static String Protocol_state = "xh_Protocol_state";
    public static String SDK_VERSION = "xh_sdk_version";
    public static String token = "xh_userToken";
    public static String uinfo = "xh_uinfo";

    public static String USER_DATA_BASE = "xh_user.db";

    public static class Codes {
        /**
         * AccountDialog compares a login result's code with this; any other value shows the server
         * message instead of closing the dialogs.
         */
        public static int success = 200;
    }

    public static class CodeType {
        public static String reg = "reg";
        public static String certification = "certification";
        public static String bind = "bind";
        public static String bind_confirm = "bind_confirm";
        public static String up_pwd = "up_pwd";
        public static String findpwd = "findpwd";
        public static String change_bind = "change_bind";
        public static String quick_login = "quick_login";
        public static String unbind = "unbind";
        public static String reserve = "reserve";
    }


    public static class RoleAction {
        public static String roleCreate = "roleCreate";
        public static String roleUplevel = "roleUplevel";
        public static String changeName = "changeName";
        public static String serverSeclet = "serverSeclet";
        public static String enterGame = "enterGame";
        public static String exitGame = "exitGame";
    }

    public static class RealnameConfig {
        public static String reg = "reg";
        public static String login = "login";
    }
}
