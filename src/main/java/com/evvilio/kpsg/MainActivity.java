/*
 * Hosts a full-screen WebView game page and bridges it to the XhImp SDK for login, payment, role
 * reporting, logout and exit. onCreate initialises the SDK, and a successful init starts login;
 * the login listener stores the token and calls loadGame, which builds the game URL from it, so
 * the page loads only after a login succeeds. The page then calls back into Java through the
 * object exposed to JavaScript as "android", and those calls turn its string arguments into
 * RoleInfo and OrderInfo objects for the SDK. Activity lifecycle, result and permission callbacks
 * are passed on to the SDK after the superclass call.
 */
package com.evvilio.kpsg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.model.UserInfo;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xhy.msgzf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {
    private ImageView gameBgImageView;
    private WebView webView;
    private static final String TAG = "MainActivity";

    /**
     * Access token from the latest successful login, written by the login listener; loadGame
     * returns without loading the page while it is null or empty.
     */
    private String token;
    private RoleInfo roleInfo;
    
    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so the title bar is removed
        // and full screen is set before any layout is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(this, "my_activity_main"));

        RelativeLayout mLayout = (RelativeLayout) findViewById(ResourcesUtil.getIdId(this, "mainActivity"));
          // Tapping the root layout calls login again, so the player can retry after a failed or
          // cancelled login, which only shows a toast.
          mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XhImp.getInstance().login(MainActivity.this);
            }
        });
        // Login starts only from the init success callback; if init fails, a toast is shown and no
        // login happens until the layout is tapped.
        XhImp.getInstance().init(this, new IInitListener() {
            @Override
            public void onInitSuccess() {
            	XhImp.getInstance().login(MainActivity.this);
            }

            @Override
            public void onInitFailed(String message) {
                showShort("初始化失败！" + message);
            }
        });
        // initView runs before initEven registers the login listener, so gameBgImageView and
        // webView, which loadGame uses, are already bound when a login result arrives.
        initView();
        //SDK生命周期_onCreate.
        XhImp.getInstance().onCreate(this, savedInstanceState);
        initEven();
    }

    /**
     * Binds the background image and the WebView, turns on JavaScript, DOM storage, zoom, wide
     * viewport and media autoplay for the game page, and exposes the bridge object to it.
     */
    private void initView(){
        gameBgImageView  = (ImageView) findViewById(R.id.gameBg);
        webView = findViewById(R.id.root_web_view);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(true);//显示缩放控件
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setEnableSmoothTransition(true);//页面切换是否设置动画
        settings.setGeolocationEnabled(true);//是否设置定位的权限
        settings.setLoadsImagesAutomatically(true);//图片是否自动加载
        settings.setLoadWithOverviewMode(true);
        settings.setNeedInitialFocus(true);//当 webview 调用 requestFocus 时为webview设置节点
        settings.setSupportMultipleWindows(true);//多窗口
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setMediaPlaybackRequiresUserGesture(false);//允许js自动播放媒体资源，否则使用audio标签无法自动播放
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Only methods annotated with @JavascriptInterface can be called from the page, which
        // reaches this object through the name given as the second argument, for example
        // android.pay(...).
        webView.addJavascriptInterface(new Object(){
            @JavascriptInterface // 必须要有这个声明
            public void pay(String pro_name, String pro_price, String pro_id, String role_id, String role_name, String server_id, String role_level) {
                //承接角色信息
                RoleInfo roleInfo = new RoleInfo();
                // The page sends no server name, so the server id fills both fields; role fields
                // the page does not send get fixed placeholders such as "未知" or "0".
                roleInfo.setServer_id(server_id);
                roleInfo.setServer_name(server_id);
                roleInfo.setRole_id(role_id);
                roleInfo.setRole_name(role_name);
                roleInfo.setRole_level(role_level);
                roleInfo.setRole_gender("未知");
                roleInfo.setRole_vip("0");
                roleInfo.setRole_balance("0");
                roleInfo.setRole_fightvalue("0");
                roleInfo.setRole_profession("未知");
                roleInfo.setRole_partyname("未知");
                //承接充值信息
                OrderInfo orderInfo = new OrderInfo();
                // pro_id is sent both as the order id and as the extra params of the order.
                orderInfo.setCpOrderId(pro_id);
                // The price comes in as a string, so "6" becomes 6.0; a null or non-numeric string
                // throws here, and pay is then not called.
                orderInfo.setPrice(Double.parseDouble(pro_price));
                orderInfo.setGoodsName(pro_name);
                orderInfo.setExtraParams(pro_id);
                XhImp.getInstance().pay(MainActivity.this, orderInfo, roleInfo);
            }

            // status picks the report: "0" sends role creation with a creation time, "1" sends
            // game entry, and "2" sends a level-up with a level time. Any other value does
            // nothing, and a null status throws on equals.
            @JavascriptInterface
            public void upload(String status, String level, String roleId, String roleName, String serverId) {
                //传值提交角色
                if (status.equals("0")) {
                    RoleInfo info = new RoleInfo();
                    info.setServer_id(serverId);
                    info.setServer_name(serverId);
                    info.setRole_id(roleId);
                    info.setRole_name(roleName);
                    info.setRole_level(level);
                    // Unix seconds from milliseconds by integer division; for example, 12345678 ms
                    // / 1000 gives "12345", and the remainder is dropped.
                    info.setRole_createtime(String.valueOf(System.currentTimeMillis()/1000));
                    info.setRole_gender("未知");
                    info.setRole_vip("0");
                    info.setRole_balance("0");
                    info.setRole_fightvalue("0");
                    info.setRole_profession("未知");
                    info.setRole_partyname("未知");
                    XhImp.getInstance().createNewRole(MainActivity.this, info);
                } else if (status.equals("1")) {
                    //传值进入游戏
                    RoleInfo info = new RoleInfo();
                    info.setServer_id(serverId);
                    info.setServer_name(serverId);
                    info.setRole_id(roleId);
                    info.setRole_name(roleName);
                    info.setRole_level(level);
                    info.setRole_gender("未知");
                    info.setRole_vip("0");
                    info.setRole_balance("0");
                    info.setRole_fightvalue("0");
                    info.setRole_profession("未知");
                    info.setRole_partyname("未知");
                    XhImp.getInstance().enterGame(MainActivity.this, info);
                } else if (status.equals("2")) {
                    //传值升级级别
                    RoleInfo info = new RoleInfo();
                    info.setServer_id(serverId);
                    info.setServer_name(serverId);
                    info.setRole_id(roleId);
                    info.setRole_name(roleName);
                    info.setRole_level(level);
                    // Computed the same way as the creation time in case "0", but stored here as
                    // the level-up time.
                    info.setRole_leveltime(String.valueOf(System.currentTimeMillis()/1000));
                    info.setRole_gender("未知");
                    info.setRole_vip("0");
                    info.setRole_balance("0");
                    info.setRole_fightvalue("0");
                    info.setRole_profession("未知");
                    info.setRole_partyname("未知");
                    XhImp.getInstance().roleLevelUp(MainActivity.this, info);
                }
            }
            @JavascriptInterface // 必须要有这个声明
            public void logout() {
                //调用退出登陆
                Log.w(TAG,"logout1--------------->");
                // The SDK reports the logout result to the listener set in initEven, and its
                // success path calls login again.
                XhImp.getInstance().logout(MainActivity.this);
                // The bridge calls in on its own thread; the view changes on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gameBgImageView.setVisibility(View.VISIBLE);
                    }
                });
                Log.e(TAG,"logout2--------------->");
            }
        }, "android");
    }

    public boolean isIntercept = false;

    /**
     * Runs after each successful login, so every new login reloads the page with the new token.
     * The background image is hidden at the start, before the token check.
     */
    public void loadGame(){
        gameBgImageView.setVisibility(View.GONE);
        String pid = getString(R.string.pid);
        String gid = getString(R.string.gid);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String dateStr = sdf.format(date);
        // tm is the current time in epoch milliseconds and is added as the last query parameter.
        long tm = date.getTime();
        if(TextUtils.isEmpty(token)) return;
        // Parameters are joined without URL encoding, giving
        // base?pid=P&gid=G&access_token=T&tm=1234 for the values P, G, T and 1234.
        String url = getString(R.string.zy_app_url)+"?pid=" + pid + "&gid=" + gid + "&access_token=" + token+ "&tm=" + tm;
        // 日志中不输出 access_token
        Log.w(TAG,"url--->"+ getString(R.string.zy_app_url)+"?pid=" + pid + "&gid=" + gid + "&tm=" + tm);
        webView.loadUrl(url);
    }

    /**
     * Registers the SDK callbacks: login success stores the token and loads the game, logout
     * success starts a new login, a cancelled payment shows the SDK message, and exit success ends
     * the process.
     */
    private void initEven() {
        XhImp.getInstance().setLoginListener(new ILoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                // The token is stored before loadGame runs because loadGame reads it from this
                // field and not from a parameter.
                MainActivity.this.token = userInfo.token;
                loadGame();
            }
            @Override
            public void onLoginFailed(String message) {
                showShort("登录失败");
            }

            @Override
            public void onLoginCancel() {
                showShort("用户取消登录");
            }
        });
        XhImp.getInstance().setLogoutListener(new ILogoutListener() {
            @Override
            public void onLogoutSuccess() {
                LogUtil.openLog(getClass().getName() + " onLogoutSuccess: ");
                // Logging out leads straight back to the login prompt, so the player can sign in
                // with another account.
                XhImp.getInstance().login(MainActivity.this);
            }

            @Override
            public void onLogoutFailed(String message) {
                LogUtil.openLog(getClass().getName() + " onLogoutFailed: " + message);
            }
        });
        XhImp.getInstance().setPayListener(new IPayListener() {
            @Override
            public void onSuccess(String orderId, String extraParams) {
            }

            @Override
            public void onFailed(String orderId, String extraParams) {
            }

            @Override
            public void onCancel(String message) {
                showShort(message);
            }
        });
        XhImp.getInstance().setExitListener(new IExitListener() {
            @Override
            public void onSuccess() {
                System.exit(0);
                MainActivity.this.finish();
            }

            @Override
            public void onFailed(String message) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //SDK生命周期_onStart.
        XhImp.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //SDK生命周期_onRestart.
        XhImp.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //SDK生命周期_onResume.
        XhImp.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //SDK生命周期_onPause.
        XhImp.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //SDK生命周期_onStop.
        XhImp.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //SDK生命周期_onDestroy.
        XhImp.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //SDK生命周期_onNewIntent.
        XhImp.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //SDK生命周期_onSaveInstanceState.
        XhImp.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //SDK生命周期_onConfigurationChanged.
        XhImp.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //SDK生命周期_onActivityResult.
        XhImp.getInstance().onActivityResult(this, requestCode, resultCode, data);

    }

    /**
     * The activity is not passed to the SDK here, unlike the other forwarded callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XhImp.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the activity itself; the SDK exit flow
        // decides, and only its success callback ends the process.
        XhImp.getInstance().exitGame();
    }

    public void showShort(String msg) {
        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again each time the window regains focus, so full screen
        // returns after a dialog or the system bars had focus. Sticky mode lets bars brought in by
        // a swipe hide again on their own.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
