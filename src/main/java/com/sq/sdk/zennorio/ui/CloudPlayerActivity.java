package com.sq.sdk.zennorio.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cylara.acsdk.widget.PlayerFragment;
import com.sq.sdk.zennorio.CloudSdk;
import com.sq.sdk.zennorio.FloatUIConfig;
import com.sq.sdk.zennorio.ICloudSdkListener;
import com.sq.sdk.zennorio.LaunchHelper;
import com.sq.sdk.zennorio.Log;
import com.sq.sdk.zennorio.R;
import com.sq.sdk.zennorio.SdkConfig;
import com.sq.sdk.zennorio.SpConst;
import com.sq.sdk.zennorio.StartConfig;
import com.sq.sdk.zennorio.Utils;
import com.sq.sdk.zennorio.base.ActivityCollector;
import com.sq.sdk.zennorio.ui.ctrl.CloudPlayControlPanel;
import com.sq.sdk.zennorio.ui.ctrl.ZennoRioCtlBarMini;
import com.sq.sdk.zennorio.widget.CloudPlayLoadingView;
import com.sq.sdk.zennorio.widget.CloudPlayWidgetManager;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppConst;
import com.zallevan.client.widget.BaseStartLoadingView;

/**
 * Hosts the cloud player (a PlayerFragment bound to CloudAppClient) started by LaunchHelper, with
 * the loading overlay, the control UI (ZennoRioCtlBarMini for the GAME float style, else
 * CloudPlayControlPanel) and the system navigator bar. Registered with ActivityCollector while it
 * lives, so LaunchHelper refuses a second start.
 */
public class CloudPlayerActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CloudPlayerActivity";
    private static CloudPlayerActivity sCurrent;

    private StartConfig mStartConfig;
    private PlayerFragment mPlayerFragment;
    private BaseStartLoadingView mLoadingView;
    private ZennoRioCtlBarMini mCtlBarMini;
    private View mNavigatorBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this, getClass());
        sCurrent = this;
        Utils.hideNavigation(getWindow());
        setContentView(R.layout.sq_activity_cloud_player);
        mStartConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        FrameLayout root = (FrameLayout) findViewById(R.id.sq_cloudplayer_root);

        mPlayerFragment = new PlayerFragment();
        getFragmentManager().beginTransaction().replace(R.id.sq_cloudplayer_player_container, mPlayerFragment).commit();
        getFragmentManager().executePendingTransactions();
        CloudAppClient.bindFragment(mPlayerFragment);

        mLoadingView = mStartConfig != null && mStartConfig.getLoadingUIConfig() != null
                ? mStartConfig.getLoadingUIConfig().startLoadingView : null;
        if (mLoadingView == null) {
            mLoadingView = new CloudPlayLoadingView(this);
        } else if (mLoadingView.getParent() != null) {
            ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
        }
        root.addView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLoadingView.startLoading();

        FloatUIConfig floatUIConfig = mStartConfig != null ? mStartConfig.getFloatUIConfig() : null;
        if (floatUIConfig != null && floatUIConfig.floatStyle == FloatUIConfig.FloatStyle.GAME) {
            mCtlBarMini = new ZennoRioCtlBarMini(this);
            root.addView(mCtlBarMini, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        } else {
            CloudPlayControlPanel panel = new CloudPlayControlPanel(this);
            panel.setOnClickMenuListener(this);
            root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        mNavigatorBar = findViewById(R.id.sq_cloudplayer_nav_bar);
        CloudPlayWidgetManager.getInstance().onClickedListener(this);
        int navState = SpConst.getUserNavigatorBarState(this, userPhoneId());
        if (navState == -1) {
            navState = mStartConfig != null && mStartConfig.isOpenSysBarInDefault() ? View.VISIBLE : View.GONE;
        }
        CloudPlayWidgetManager.getInstance().onHideOrShow(navState);

        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String method = bundle.getString(CloudAppConst.CLOUD_APP_LAUNCH_METHOD, CloudAppConst.CLOUD_APP_LAUNCH_METHOD_START);
        Log.i(TAG, "onCreate method " + method);
        if (CloudAppConst.CLOUD_APP_LAUNCH_METHOD_SHARE.equals(method)) {
            CloudAppClient.openSharedDevice(mPlayerFragment, bundle);
        } else if (CloudAppConst.CLOUD_APP_LAUNCH_METHOD_JOIN.equals(method)) {
            CloudAppClient.join(mPlayerFragment, bundle);
        } else {
            CloudAppClient.start(mPlayerFragment, bundle);
        }
    }

    private String userPhoneId() {
        return mStartConfig != null ? mStartConfig.getUserPhoneId() : null;
    }

    /**
     * Clicks of the control panel, the navigator bar and LaunchHelper's switch-device view.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sq_cloudplay_ctrl_switch_device_clicked) {
            // The host starts the other device (or the same one with a new token).
            CloudAppClient.stop();
            finish();
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_quit) {
            if (isMultiplexing()) {
                CloudAppClient.setKeepingTime(0);
            }
            CloudAppClient.stop();
            finish();
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_holdstreaming) {
            if (isMultiplexing()) {
                CloudAppClient.setKeepingTime(31536000);
            }
            finish();
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_navbar) {
            CloudPlayWidgetManager.getInstance().onHideOrShow(-1);
            SpConst.putUserNavBarState(this, userPhoneId(), mNavigatorBar.getVisibility());
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_upload) {
            if (mStartConfig != null && mStartConfig.getListener() != null) {
                mStartConfig.getListener().onMessage(ICloudSdkListener.SUCCESS, Utils.makeCallbackMessage(
                        ICloudSdkListener.ACTION_UPLOAD_LOCAL_APP, ICloudSdkListener.SUCCESS, "", null));
            }
        } else if (id == R.id.sq_cloudplay_ctrl_sys_nav_bar_back) {
            CloudAppClient.sendKeyBackEvent();
        } else if (id == R.id.sq_cloudplay_ctrl_sys_nav_bar_home) {
            CloudAppClient.sendKeyHomeEvent();
        } else if (id == R.id.sq_cloudplay_ctrl_sys_nav_bar_tasks) {
            CloudAppClient.sendKeyTasksEvent();
        }
    }

    private boolean isMultiplexing() {
        SdkConfig sdkConfig = ((CloudSdk) CloudSdk.getInstance()).getSdkConfig();
        return sdkConfig != null && sdkConfig.isMultiplexing();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CloudPlayWidgetManager.getInstance().onOrientationChange(newConfig.orientation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        if (sCurrent == this) {
            sCurrent = null;
        }
        mLoadingView.onDetached();
    }

    /**
     * The first frame arrived: the loading overlay fades out.
     */
    public static void onLaunchSuccess() {
        final CloudPlayerActivity activity = sCurrent;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.mLoadingView.finishLoading();
                }
            });
        }
    }

    /**
     * Stream profile JSON (rtt...) for the mini control bar.
     */
    public static void onProfile(final String profile) {
        final CloudPlayerActivity activity = sCurrent;
        if (activity != null && activity.mCtlBarMini != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.mCtlBarMini.setProfile(profile);
                }
            });
        }
    }

    /**
     * The token expired: the host is asked to restart this phone with a new one, and the running
     * player closes.
     */
    public static void restartDevice(StartConfig config) {
        LaunchHelper.actionReStartDevice(sCurrent, config, sCurrent);
    }

    /**
     * Forgets the running player; ActivityCollector.removeAllActivity calls it after finishing
     * every activity.
     */
    public static void reset() {
        sCurrent = null;
    }
}
