package com.sq.sdk.zennorio;

public interface IImLoginListener {
    void onLoginFailed(int code, String message);

    void onLoginSuccess();
}
