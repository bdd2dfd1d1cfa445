package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one agreement page (user service or privacy) from its address.
 */
public class ProtocolWebActivity extends Activity {

    private static final String URL_TAG = "url";

    public static void skip(Activity activity, String url) {
        activity.startActivity(new Intent(activity, ProtocolWebActivity.class).putExtra(URL_TAG, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(URL_TAG));
    }
}
