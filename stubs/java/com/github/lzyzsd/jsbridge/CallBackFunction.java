/* Stand-in for the JsBridge library's reply callback (the library is not on Maven Central). */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
