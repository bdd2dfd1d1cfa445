/* Stand-in for the publisher's fx SDK core: login result listener and the login info the controller fills in. */
package com.torritor.fx.sdk.core.listener;

public interface LoginCallback {
    void loginResult(int code, LoginInfo info, String msg, int type);

    class LoginInfo {
        private String gameId;
        private String gameSecret;
        private String channel;

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public void setGameSecret(String gameSecret) {
            this.gameSecret = gameSecret;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }
}
