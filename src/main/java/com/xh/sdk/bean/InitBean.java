/*
 * Holds the parsed initialization response as nested public-field beans with no logic: data.url
 * groups page values, API strings and privacy settings, and data.common holds general flags.
 * AccountDialog reads privacy.is_check for the agreement checkbox's starting state, the two
 * privacy URLs for AgreementDialog, and common.accountReg to decide whether quick login is
 * offered.
 */
package com.xh.sdk.bean;

public class InitBean extends BaseBean {

    public DataDTO data;


    public static class DataDTO {

        public UrlDTO url;
        public CommonDTO common;


        public static class UrlDTO {

            public PageDTO page;
            public ApiDTO api;
            public PrivacyDTO privacy;


            public static class PageDTO {

                public String id;
                public String agreement;
                public String play;

            }

            /**
             * Groups string values by feature (log, order, password, bind, login, code, reg);
             * uname is a single string rather than a nested group.
             */
            public static class ApiDTO {

                public LogDTO log;
                public OrderDTO order;
                public PasswordDTO password;
                public BindDTO bind;
                public LoginDTO login;
                public String uname;
                public CodeDTO code;
                public RegDTO reg;


                public static class LogDTO {

                    public String role;

                }

                public static class OrderDTO {

                    public String create;
                    public String query;

                }

                public static class PasswordDTO {

                    public String bindInfo;
                    public String findPwd;

                }

                public static class BindDTO {

                    public String id;
                    public String idConf;

                }

                public static class LoginDTO {

                    public String token;
                    public String account;
                    public String mobile;

                }

                public static class CodeDTO {

                    public String mobile;

                }

                public static class RegDTO {

                    public String account;
                    public String mobile;

                }
            }

            public static class PrivacyDTO {

                public boolean is_alert;
                /**
                 * AccountDialog passes this to setCheckBoxButtonDrawable to set the agreement
                 * box's starting state in initData.
                 */
                public boolean is_check;
                public String privacy_policy_url;
                public boolean state;
                public String user_agreement_url;


            }
        }

        public static class CommonDTO {

            /**
             * When false, AccountDialog hides the quick login entry; if no init bean is loaded,
             * the entry stays shown.
             */
            public boolean accountReg;
            public String device;

        }
    }
}
