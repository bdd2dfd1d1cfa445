/*
 * Hosts the cloud player screen. onCreate reads the launch extras, builds the views, binds the
 * PlayerFragment to PlayerService and registers a HeadsetPlugReceiver, which onDestroy
 * unregisters. Engine events arrive as Messages on the single Handler, and handleMessage drives
 * loading, errors, profile, orientation, countdown and slot updates from them. Until the SDK
 * reports a slot with a user id, the user check is reposted on that Handler; only then are saved
 * slots restored and the share and exit buttons wired. Keys and motion events go first to the
 * GamepadHandler, then to the player fragment or the focused view.
 */
package com.zallevan.client.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.media.AudioManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.notch.NotchScreenManager;
import com.zallevan.client.widget.AuthLayout;
import com.zallevan.client.widget.CloudAppLoadingView;
import com.zallevan.client.widget.HorizontalControlLayout;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.AppContext;
import com.cylara.utils.BSLog;
import com.cylara.utils.LogFacade;
import com.sq.sdk.zennorio.R;
import com.ixdevia.client.playerextra.gamepad.GamepadHandler;
import ixdevia.ixdevia.cloud.DeviceInfo;

import org.json.JSONObject;

public final class AcsPlayerActivity extends Activity implements Handler.Callback, View.OnClickListener, GamepadHandler.Callback {

    private static final String TAG = "AcsPlayerActivity";

    /**
     * Created in onCreate before initViews, because the loading view and the user-info retry both
     * post through it; onDestroy clears it and sets it to null.
     */
    private Handler handler;
    private PlayerFragment playerFragment;
    private FrameLayout userListFrame;
    private LinearLayout userListLayout;
    private AuthLayout authLayout;
    private TextView shareButton, exitButton;
    private View spaceView;
    private TextView countdownText;
    /**
     * Comes from the show_menu extra; when it is false, message 5013 leaves the float menu hidden.
     */
    private boolean showMenu;

    private LinearLayout progressTextContainer;
    private TextView profileInfoText;

    /**
     * Epoch milliseconds of the last back press that did not exit; 0 means there has been none
     * yet.
     */
    private long lastBackPressTime = 0;
    private TipDialog exitTipDialog;
    /**
     * Once set it is never cleared, so at most one terminate dialog is shown in the activity's
     * life.
     */
    private TipDialog expiredDialog;
    /**
     * -1 matches no orientation value, so the first applyOrientation call always runs its layout
     * work.
     */
    private int orientation = -1;
    private boolean fastLaunch = false;
    private boolean showProfile;
    HorizontalControlLayout menuControlLayout;

    private CloudAppLoadingView loadingView;

    private Slot slot;
    private GamepadHandler gamepadHandler = null;
    private final HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();
    private String pkgName;

    private void restoreSlotsInfo() {
        // Reads the current and previous slot snapshots, each stored as Base64 of a JSON object,
        // and replays them into authLayout.
        final SharedPreferences prefs = DeviceInfo.getPrefs();
        String slotInfo = prefs.getString("slots_info", "");
        String slotInfoOld = prefs.getString("slots_info_old", "");
        // Returns only when both are empty. If just one is empty, its decode yields no JSON, the
        // parse throws and is printed, and the isEmpty check below skips it.
        if (TextUtils.isEmpty(slotInfo) && TextUtils.isEmpty(slotInfoOld)) {
            return;
        }
        try {
            // On a decode or parse failure the raw stored string is kept, and the JSONObject built
            // from it further down then throws and is caught.
            byte[] data = android.util.Base64.decode(slotInfo.getBytes(), android.util.Base64.DEFAULT);
            slotInfo = new JSONObject(new String(data)).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            byte[] data = android.util.Base64.decode(slotInfoOld.getBytes(), android.util.Base64.DEFAULT);
            slotInfoOld = new JSONObject(new String(data)).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        LogFacade.logInfo(TAG, "AuthLayout slotsInfo == " + slotInfo);
        LogFacade.logInfo(TAG, "AuthLayout slotsInfoOld == " + slotInfoOld);
        try {
            if (!TextUtils.isEmpty(slotInfo)) {
                LogFacade.logInfo(TAG, "AuthLayout slotsInfo  addUsers");
                authLayout.sendSlot(new JSONObject(slotInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!TextUtils.isEmpty(slotInfoOld)) {
                LogFacade.logInfo(TAG, "AuthLayout slotsInfoOld  addUsersOld");
                authLayout.sendSlotOld(new JSONObject(slotInfoOld));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleBackPress() {
        long currentClickTime = System.currentTimeMillis();
        // With lastBackPressTime at 0, the first press always falls through: its gap from 0 is
        // over 2000 ms, so the toast shows and the time is stored. A second press 1000 ms later
        // exits. One at 1800 ms neither exits nor toasts but restarts the window, and one at 2500
        // ms toasts again.
        if (lastBackPressTime > 0 && currentClickTime - lastBackPressTime < 1500) {
            stopAndFinish(0);
        } else {
            if (currentClickTime - lastBackPressTime > 2000) {
                String hintString = getResources().getString(R.string.double_click2exit);
                Toast.makeText(this, hintString, Toast.LENGTH_SHORT).show();
            }
            lastBackPressTime = currentClickTime;
        }
    }

    final void setupPlayer() {
        // Both steps need initViews to have run: applyOrientation moves menuControlLayout and
        // checkUserInfo binds authLayout.
        applyOrientation(PlayerService.getInstance().getOrientation());
        checkUserInfo();
    }

    /**
     * 绑定分享和退出按钮
     */
    private void bindShareButtons() {
        shareButton = (TextView) findViewById(R.id.anchor_share);
        exitButton = (TextView) findViewById(R.id.anchor_exit);
        shareButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    /**
     * 通过SDK获取用户身份信息，如果为空我们隔1s再查询一次
     */
    private void checkUserInfo() {
        // The slot is kept in a field. When it is null or its user id is empty, a
        // SetupPlayerRunnable is posted one second later and nothing else is bound yet.
        slot = AcsBackend.getInstance().getSlotInfo();
        LogFacade.logInfo(TAG, String.format(" userinfo = %s begin ", slot));
        if (slot == null || TextUtils.isEmpty(slot.userId)) {
            handler.postDelayed(new SetupPlayerRunnable(this), 1000);
        } else {
            LogFacade.logInfo(TAG, String.format(" userinfo = %s end ", slot));
            // Order matters: authLayout is bound to the handler, user list and slot before
            // restoreSlotsInfo replays saved slots into it, and the buttons are wired only once a
            // user id is known.
            authLayout.bindViews(handler, userListLayout, slot, null);
            restoreSlotsInfo();
            bindShareButtons();
        }
    }

    private void initViews() {
        menuControlLayout = (HorizontalControlLayout) findViewById(R.id.menu_control_container);
        // The float menu's quit and share items are handled in onClick like the anchor buttons.
        menuControlLayout.findViewById(R.id.float_quit).setOnClickListener(this);
        menuControlLayout.findViewById(R.id.float_share).setOnClickListener(this);
        spaceView = findViewById(R.id.space_view);
        countdownText = (TextView) findViewById(R.id.time_countdown);
        spaceView.setOnTouchListener(new PlayerTouchListener(this));
        // The fragment is bound to the shared PlayerService, takes this activity as its callback
        // and is then shown through a fragment transaction.
        playerFragment = (PlayerFragment) getFragmentManager().findFragmentById(R.id.fragment_player);
        playerFragment.bindPlayer(PlayerService.getInstance());
        playerFragment.setCallback(this);
        playerFragment.setFragmentListener(new PlayerFragmentListener(this));
        getFragmentManager().beginTransaction().show(playerFragment).commit();
        authLayout = (AuthLayout) findViewById(R.id.user_list_portrait);
        // Inflated with no parent; only its inner LinearLayout is kept, and it is later handed to
        // authLayout.bindViews.
        userListFrame = (FrameLayout) View.inflate(this, R.layout.view_user_list, null);
        userListLayout = (LinearLayout) userListFrame.findViewById(R.id.user_list);
        loadingView = (CloudAppLoadingView) findViewById(R.id.loading_container);
        loadingView.setFastLaunch(fastLaunch);
        LogFacade.logInfo(TAG, " ======setHandler===== ");
        // The loading view gets the same handler that receives the engine messages.
        loadingView.setHandler(handler);
        progressTextContainer = (LinearLayout) findViewById(R.id.loading_progress_text_container);
        profileInfoText = (TextView) findViewById(R.id.profile_info);
        // Visibility is fixed here from the show_profile extra.
        profileInfoText.setVisibility(showProfile ? View.VISIBLE : View.GONE);
        NotchScreenManager.getInstance().adjustDrawRect(profileInfoText);
    }

    private void confirmExit(){
        // Passing null makes showExitConfirm use the default exit text.
        showExitConfirm(null);
    }

    private void showMenuControl() {
        if (!showMenu) {
            return;
        }
        menuControlLayout.setVisibility(View.VISIBLE);
    }

    private void startLoading() {
        loadingView.startLoading();
    }

    private void showTerminateDialog(int exitCode, final String message) {
        // Only the first call builds a dialog; later calls return because expiredDialog is never
        // reset.
        if (null != expiredDialog) {
            LogFacade.logWarn(TAG, "Already pop exit dialog!");
            return;
        }
        // No dialog is built for an activity that is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            LogFacade.logWarn(TAG, "Activity is not active, no handle");
            return;
        }
        LogFacade.logWarn(TAG, "Activity is not active, no handle");
        // The dialog cannot be cancelled, so it closes only through its confirm button, whose
        // PlayerDialogClickListener receives the exit code and the message.
        expiredDialog = new TipDialog.TipDialogBuilder(this).setConfirmText(getResources().getString(R.string.dialog_know))
                .setConfirmListener(new PlayerDialogClickListener(this, exitCode, message))
                .setContent(message)
                .setCancelable(false)
                .create();

        expiredDialog.showDialog();
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // The gamepad handler gets the first chance; when it consumes the event, the default
        // dispatch is skipped.
        if (gamepadHandler != null && gamepadHandler.dispatchGenericMotionEvent(event)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(event);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back and volume keys always get the default dispatch, but the method reports false for
        // them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ||
                event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            super.dispatchKeyEvent(event);
            return false;
        }

        View currentFocus = getCurrentFocus();

        if (gamepadHandler != null && gamepadHandler.dispatchKeyEvent(event)) {
            return true;
        }

        // With no focused view, every other key the gamepad did not take goes to the player
        // fragment and counts as consumed; a focused view gets the default handling instead.
        if (currentFocus == null) {

            forwardKeyToPlayer(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    private boolean forwardKeyToPlayer(KeyEvent event) {
        // Always returns true, and its caller ignores the value.
        PlayerFragment player = this.playerFragment;
        player.dispatchKeyEvent(event);
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public Resources getResources() {
        // Each lookup reapplies a default Configuration, so values such as font scale come from
        // the defaults, not from system settings.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg1 is logged for every message and serves as the error code in case 1201.
        int wParam = msg.arg1;
        LogFacade.logInfo(TAG, "==== handleMessage =====" + msg.what + " code is " + wParam);
        switch (msg.what) {
            case 32:
            case 5:
                loadingView.finishLoading();
                break;
            case 1202:
                loadingView.finishLoading();
                break;
            case 11:
                CloudAppClientInternal.dispatchMessage(this, msg.obj.toString());
                break;
            case 1217:
                stopAndFinish(0);
                break;
            case 1200:
                LogFacade.logInfo(TAG, "MSGID_UI_EXIT");
                stopAndFinish(0);
                break;
            case 1201:
                String errorMessage = (String) msg.obj;
                int retryCode = RetryHelper.getInstance().getLastRetryCode();
                int nowRetry = msg.arg1;
                // Retries when either the last recorded retry code or this message's code is a
                // retry error code and RetryHelper still allows a retry.
                boolean retry = (RetryHelper.getInstance().isRetryErrorCode(retryCode) || RetryHelper.getInstance().isRetryErrorCode(nowRetry)) && RetryHelper.getInstance().canRetry();
                LogFacade.logInfo(TAG, String.format("===handleTermination code is %s , message is %s== retrying is %s  setup state is %s ", wParam, errorMessage, RetryHelper.getInstance().isRetrying(), PlayerService.getInstance().isPaused2()));
                if (retry) {
                    // While retrying, a player that is not yet ready has its code and message
                    // recorded and is terminated with false. In either case the message goes no
                    // further and false is returned.
                    if (!PlayerService.getInstance().isReady()) {
                        RetryHelper.getInstance().markErrorCode(wParam, !TextUtils.isEmpty(errorMessage) ? String.valueOf(errorMessage) : "");
                        PlayerService.getInstance().terminate2(false);
                    }
                    LogFacade.logInfo(TAG, String.format(" retrying , no handle "));
                    return false;
                }
                // With no retry, the failure is reported to the client first. An empty message
                // then stops before the loading view and the dialog are touched.
                CloudAppClientInternal.notifyFailure(wParam, errorMessage);
                LogFacade.logInfo(TAG, "MSGID_UI_TERMINATE" + msg.obj);
                if (TextUtils.isEmpty(errorMessage)) {
                    LogFacade.logInfo(TAG, "errorMessage is null" + msg.obj);
                    return false;
                }
                loadingView.onError(errorMessage);
                showErrorDialog(errorMessage);
                break;
            case 1206:
                String v = (String) msg.obj;
                // The raw string goes to dispatchProfile, while the parsed JSON text fills both
                // the profile label and the float menu.
                JSONObject jsonObject = CloudAppClientInternal.parseProfileString(v);
                CloudAppClientInternal.dispatchProfile(v);
                profileInfoText.setText(jsonObject.toString());
                menuControlLayout.setProfile(jsonObject.toString());
                break;
            case 1209:
                LogFacade.logInfo("MSGID_UI_SLOTS_INFO", "" + msg.obj);
                authLayout.sendSlot((JSONObject) msg.obj);
                break;
            case 1210:
                LogFacade.logInfo("MSGID_UI_ORIENTATION", "" + msg.arg1);
                applyOrientation(msg.arg1);
                break;
            case 1208:
                CloudAppClientInternal.parseResolution(msg.obj.toString());
                break;
            case 5012:
                // msg.obj must be a Long here; the cast throws for any other type.
                long time = (Long) msg.obj;
                CloudAppClientInternal.dispatchExpiredTick(this, time);
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(Html.fromHtml(String.format(getString(R.string.expired_time_text), Utils.formatTime(time))));
                break;
            case 5013:
                showMenuControl();
                break;
            case 5014:
                LogFacade.logInfo(TAG, "waiting reconnect");
                break;
            case 5009:
                if (null != countdownText) {
                    countdownText.setVisibility(View.GONE);
                }
                break;
            case 5021006:
                // Uses its own code as the exit code, with the expired text; error dialogs from
                // showErrorDialog use -1.
                showTerminateDialog(5021006, getResources().getString(R.string.expired_end));
                break;
            case 10003:
                try {
                    // Reads from.token and from.permissions.control; only a control value of 1
                    // triggers rightsAudit. A missing from or permissions object ends in an
                    // exception that is caught and printed, and no audit is sent.
                    JSONObject json = new JSONObject((String) msg.obj);
                    JSONObject auth = json.optJSONObject("from");
                    String slotToken = auth.optString("token");
                    JSONObject permissions = auth.optJSONObject("permissions");
                    int controlRights = permissions.optInt("control");
                    if (controlRights == 1) {
                        CloudAppClient.rightsAudit("control", slotToken, 1, "AUDITOR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Unlisted codes and every case that reaches here report the message as handled.
        return true;
    }

    @Override
    public void onBackPressed() {

        // During play, the back key is passed to AcsInputEx.clearMouseButtons; the double-press
        // exit logic runs only when not playing.
        if (CloudAppClient.isPlaying()) {
            AcsInputEx.clearMouseButtons(KeyEvent.KEYCODE_BACK);

        } else {
            handleBackPress();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        CloudAppClient.Callback callback = CloudAppClientInternal.getCallback();
        // Both share ids send menu code 2001 to the client callback, which is skipped when none is
        // registered; any of the three exit ids opens the confirm dialog.
        if (viewId == R.id.anchor_share || viewId == R.id.float_share) {
            if (callback != null) {
                callback.onMenuOnClick(this, 2001);
            }
        } else if (viewId == R.id.anchor_exit || viewId == R.id.audience_exit || viewId == R.id.float_quit) {
            confirmExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acsplayer);

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        // Reads the launch extras fastLaunch, show_menu, show_profile and pkgName, the last one
        // further down; see start(Bundle).
        final Bundle extras = getIntent().getExtras();
        fastLaunch = extras.getBoolean("fastLaunch", false);
        showMenu = extras.getBoolean("show_menu", false);
        showProfile = extras.getBoolean("show_profile", false);


        LogFacade.logInfo(TAG, "========mFastLaunch=====" + fastLaunch);

        BSLog.init();
        // The handler must exist before initViews and setupPlayer, which hand it to the loading
        // view and post retries on it.
        handler = new Handler(this);

        LogFacade.logInfo(TAG, "AcsPlayerActivity onCreate ");

        // Views are set up before setupPlayer, whose orientation and slot steps use
        // menuControlLayout and authLayout.
        initViews();

        setupPlayer();

        startLoading();
        pkgName = extras.getString("pkgName", "");

        // Built with the application context and the pkgName read just above.
        gamepadHandler = new GamepadHandler(AppContext.getContext(), pkgName, this);

        // Audio follows wired and Bluetooth headsets while the player screen is up.
        IntentFilter headsetFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        headsetFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        headsetFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        registerReceiver(headsetReceiver, headsetFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing all callbacks and messages drops any pending slot retry or engine message
            // before the handler is set to null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (loadingView != null) {
            loadingView.onDetached();
        }
        unregisterReceiver(headsetReceiver);
        if (gamepadHandler != null) {
            gamepadHandler.release();
        }
    }

    @Override
    public void onInputEvent(byte[] data, int size) {
        // Input bytes from this callback go unchanged, with their size, to AcsInputEx.
        AcsInputEx.sendInputBytes(data, size);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fullscreen and keep-screen-on are reapplied on each resume, and a FullscreenTask is then
        // posted to run after this pass.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.post(new FullscreenTask(this));
    }

    public static void start(Bundle bundle) {
        // Starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set; the
        // bundle becomes the extras that onCreate reads.
        final Context context = AppContext.getContext();
        Intent intent = new Intent(context, AcsPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle);
        context.startActivity(intent);
    }

    void stopAndFinish(int closeCode) {
        // The cloud client is stopped before finish, which also applies the fade transition.
        CloudAppClient.stop();
        finish();
    }

    /**
     * @param msg 提示内容可配置化入参
     */
    private void showExitConfirm(String msg) {
        // A dialog that is already shown is dismissed and replaced, so repeated exit taps do not
        // stack confirm dialogs.
        if (null != exitTipDialog) {
            exitTipDialog.dismissDialog();
        }
        String title = getResources().getString(R.string.dialog_title);
        String tipStr = msg;
        if (TextUtils.isEmpty(msg)) {
            tipStr = getResources().getString(R.string.exit_tip);
        }
        // Confirm goes to ExitDialogListener; the cancel text is set with no listener here.
        exitTipDialog = new TipDialog.TipDialogBuilder(this).setIcon(R.drawable.ic_bell_white)
                .setTitle(title).setContent(tipStr)
                .setCancelText(getResources().getString(R.string.dialog_cancel))
                .setConfirmText(getResources().getString(R.string.dialog_confirm))
                .setConfirmListener(new ExitDialogListener(this))
                .create();

        exitTipDialog.showDialog();
    }

    private void applyOrientation(int nOrientation) {

        // A repeated value returns early, so the layout work below runs once per change.
        if (nOrientation == orientation) {
            return;
        }

        orientation = nOrientation;

        LogFacade.logInfo(TAG, "mOrientation == " + orientation);
        // Portrait
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (progressTextContainer != null) {
                progressTextContainer.setVisibility(View.GONE);
            }
        } else {
            if (progressTextContainer != null) {
                progressTextContainer.setVisibility(View.VISIBLE);
            }
        }

        // Centres the float menu vertically. For example, a 1920 px screen and a 120 px drawable
        // give y = 960 - 60 = 900. An x of -20 dp shifts it partly past the left edge.
        int y = Utils.getScreenHeight(this)/2 - getResources().getDrawable(R.drawable.float_menu_control).getIntrinsicHeight()/2;
        menuControlLayout.setY(y);
        menuControlLayout.setX(-Utils.dpToPx(this, 20));
    }

    private void showErrorDialog(String msg) {
        showTerminateDialog(-1, msg);
    }
}
