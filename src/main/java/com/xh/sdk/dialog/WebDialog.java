/*
 * Shows a web page inside a dialog built on BaseDialog. initView finds the WebViewBase by the
 * resource name "xh_wb" and sets up its WebSettings. initData then loads whatever url holds at
 * that moment, so setUrl has to be called before initData runs. Any click dismisses the dialog.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;

import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.view.WebViewBase;

/**
 * The dialog needs the layout named "xh_dialog_web" to contain a view with the id name "xh_wb",
 * because initView looks both up by name at runtime.
 */
public class WebDialog extends BaseDialog {
    private String url="";
    private WebViewBase webView;

    public WebDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(),
                "xh_dialog_web");
    }

    @Override
    protected void initData() {
        goneBack();
        LogUtil.d("WebDialog: "+url);
        // Only initView assigns webView, so initView must have run before this call. A later
        // setUrl call does not reload the page.
        webView.loadUrl(url);
    }

    @Override
    protected void initView() {
        setCloseVisibility(true);


        // The id is resolved from its resource name rather than from a generated R constant.
        webView =  findViewById(ResourcesUtil.getIdId(getContext(), "xh_wb"));

        WebSettings webSettings = webView.getSettings();

        //启用支持javascript 比较危险
        webSettings.setJavaScriptEnabled(true);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

//        启用DOM存储
        webSettings.setDomStorageEnabled(true);
//        启用数据库
        webSettings.setDatabaseEnabled(true);

        //优先使用缓存加载页面
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
//        允许访问文件系统的资源

        webSettings.setAllowFileAccess(true);
        //设置是否支持多窗口
        webSettings.setSupportMultipleWindows(true);

        //支持viewport，使页面自适应屏幕
        webSettings.setUseWideViewPort(true);

//        自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        //以概览模式加载网页，页面宽度大于屏幕时缩小页面以完整显示
        webSettings.setLoadWithOverviewMode(true);


        //设置渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);


        //允许访问内容
        webSettings.setAllowContentAccess(true);

        //不允许file协议的页面访问其他本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id goes into the inherited viewId before the dialog closes, so code
        // that runs on dismissal can tell which view was pressed.
        viewId = v.getId();
        dismisDialog();
    }

    /**
     * Returns this so that setUrl can be chained with the other setup calls.
     */
    public WebDialog setUrl(String url) {
        this.url = url;
        return this;
    }

}
