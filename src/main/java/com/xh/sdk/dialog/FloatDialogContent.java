/*
 * Dialog that hosts a WebView for the page described by a LoginBean ball bean. The caller must
 * pass that bean through addDatas before the dialog is created. onCreate builds the view first and
 * then casts the stored object and loads its url. In landscape the dialog sits at the left and
 * fills the window; in portrait it sits at the bottom, 300 dp tall. The page reaches back through
 * the xhWebUtils JavaScript bridge. Links that do not start with "http" are handed to the system
 * as view intents.
 */
package com.xh.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PixUtils;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.LoginBean;
import com.xh.sdk.openapi.BasePluginLogic;
import com.xh.sdk.view.WebViewBase;

public class FloatDialogContent extends Dialog {

    private RelativeLayout rl_root;
    private WebViewBase wb_floating;
    private LoginBean.DataBean.BallBean ballBean;

    public FloatDialogContent(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "Transparent_test2"));
    }

    private Object datas;

    /**
     * Returns this for chaining. The object must be a BallBean: any other type fails the cast in
     * initData, and null fails when its url is read.
     */
    public FloatDialogContent addDatas(Object data) {
        datas = data;
        return this;
    }

    /**
     * 是否为横屏*
     */
    public boolean isScreenChange() {
        // True only for ORIENTATION_LANDSCAPE; portrait and undefined both count as not landscape.
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        Window window = getWindow();
        boolean screenChange = isScreenChange();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // Landscape puts the panel on the left edge, anything else puts it at the bottom.
        window.setGravity(screenChange ? Gravity.LEFT : Gravity.BOTTOM);
        super.onCreate(savedInstanceState);
        // initView has to run first, because initData loads its url into the WebView that initView
        // looks up.
        initView(screenChange);
        initData();
    }

    private WebView initView(boolean isScreenChange) {
        setContentView(ResourcesUtil.getLayoutId(getContext(), "xh_dialog_floating"));
        rl_root = findViewById(ResourcesUtil.getIdId(getContext(), "rl_root"));
        FrameLayout.LayoutParams layoutParams = null;
        // In landscape the root fills both dimensions. Otherwise the width matches the parent and
        // the height is dp2px(300), the pixel count for 300 dp on this screen.
        if (isScreenChange) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    PixUtils.dp2px(300));
        }
        rl_root.setLayoutParams(layoutParams);
        wb_floating = findViewById(ResourcesUtil.getIdId(getContext(), "wb_floating"));

        WebSettings webSetting = wb_floating.getSettings();
        webSetting.setUserAgentString("Android XHWebView");
        //关闭硬件加速
        wb_floating.setEnableHardwareAccelerated(false);
        wb_floating.setWebViewClient(new MyWebViewClient());
        // The page calls these methods as xhWebUtils.enClose() and similar; only methods marked
        // @JavascriptInterface are exposed.
        wb_floating.addJavascriptInterface(new JSInterface(), "xhWebUtils");

        // The WebDatabase path is the game activity's files directory with "UserCenter" appended
        // to it.
        String databasePath = SDKManager.getInstance().getGameActivity().getFilesDir().getAbsolutePath()
                + "UserCenter";
        wb_floating.getSettings().setDatabasePath(databasePath);
        webSetting = wb_floating.getSettings();
        webSetting.setSupportMultipleWindows(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        // Uses cached content whenever it exists, even when expired, and goes to the network only
        // when nothing is cached.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setAllowContentAccess(true);
        // File URLs may not read other files or other origins, even though general file access is
        // allowed above.
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setLoadsImagesAutomatically(true);
        return wb_floating;
    }

    private void initData() {
        ballBean = (LoginBean.DataBean.BallBean) datas;
        wb_floating.loadUrl(ballBean.url);
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("shouldOverrideUrlLoading : " + url);
            // Any URL that does not begin with "http" (this includes https) is sent to the system
            // as ACTION_VIEW, for example an app scheme. If no app can handle it, the exception is
            // caught and a toast asks the user to install the payment app. Returning true stops
            // the WebView from loading it either way.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the intent start as a separate task from the game activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SDKManager.getInstance().getGameActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUitl.showShort("请先安装微信/支付宝APP");
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public class JSInterface {

        /**
         * Bridge methods are called on a WebView background thread, so dismiss is posted to the
         * game activity's UI thread.
         */
        @JavascriptInterface
        public void enClose() {
            SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }

        /**
         * jsonStr is not read. Logout runs only when a logout listener is registered, and the
         * dialog closes in both cases.
         */
        @JavascriptInterface
        public void modifyPassWord(final String jsonStr) {
            SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SDKManager.getInstance().getLogoutListener() != null) {
                        BasePluginLogic.logout();
                    }
                    dismiss();
                }
            });
        }

        @JavascriptInterface
        public void bindMobile(final String jsonStr) {
            SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @JavascriptInterface
        public void changeMobile(final String userName) {
            SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        /**
         * Same steps as modifyPassWord: logout if a listener exists, then close.
         */
        @JavascriptInterface
        public void switchAccount() {
            SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SDKManager.getInstance().getLogoutListener() != null) {
                        BasePluginLogic.logout();
                    }
                    dismiss();
                }
            });
        }

    }
}
