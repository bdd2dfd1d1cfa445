/*
 * Hosts a video player view inside a fragment, picking a SurfaceView or TextureView and sizing it
 * either to fill the fragment or to keep the video's aspect ratio centred. onCreate creates the
 * Handler, and onViewCreated picks the view, reads the preferences written by initialize and posts
 * the first network and profile messages. bindPlayer then gives that Handler and view to a
 * PlayerDaemon, which drives the UI through handleMessage; every message is also passed on to an
 * optional external callback. onPause schedules a delayed pause and an idle timeout, and onResume
 * cancels both. lastWidth and lastHeight carry the last measured size between onLayoutChange,
 * fillParent and onResume.
 */
package com.cylara.acsdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.FilterManager;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.utils.LogFacade;
import com.sq.sdk.zennorio.R;
import ixdevia.ixdevia.cloud.DeviceInfo;
import zennorio.sdk.core.player.PlayerDaemon;

import org.json.JSONObject;

public final class PlayerFragment extends Fragment implements Handler.Callback, View.OnClickListener,
		View.OnLayoutChangeListener, AdapterView.OnItemSelectedListener {

	/**
	 * When alert dialogs are disabled, true makes showAlert call the listener directly with a null
	 * dialog and button 0; false drops the alert silently.
	 */
	public static boolean autoConfirm = false;

	/**
	 * Reads the key that initialize writes, defaulting to false. It is read afresh on each
	 * changeActivityOrientation call, and onViewCreated copies it into autoRotate.
	 */
	public static boolean activityAutoRotate() {
		SharedPreferences prefs = DeviceInfo.getPrefs();
		return prefs.getBoolean("activityAutoRotate", false);
	}

	/**
	 * The hash code suffix separates log lines from different instances.
	 */
	private final String logTag = "PlayerFragment" + hashCode();

	private View playerView;
	private TextView titleText;
	private TextView profileText;
	private TextView networkText;
	private TextView detailText;
	private TextView loadingText;
	private SoftInputView softInputView;
	private AlertDialog infoDialog;
	private AlertDialog confirmDialog;
	private Toast toast;

	/**
	 * Root size from the last onLayoutChange; onViewCreated resets it to 0, so fillParent and
	 * onResume pass 0 until the first layout pass.
	 */
	private int lastWidth;
	private int lastHeight;
	/**
	 * Filled lazily by the 1207 refresh and cleared in onStart, so the push version is read again
	 * after each start.
	 */
	private String cachedDetail;
	/**
	 * Last frame argument seen while not paused; -1 means none yet, so a first 0 counts as a
	 * change from non-zero and arms the loading timeout.
	 */
	private int lastFrameArg;
	/**
	 * -1 so that the first valid profile size always differs and triggers a relayout.
	 */
	private int lastVideoSize;
	/**
	 * -1 so that the first orientation message with any non-negative value is applied.
	 */
	private int lastOrientation;

	private boolean alertEnabled;
	private boolean stretchEnabled;
	private boolean softInputEnabled;
	/**
	 * onStart runs after onViewCreated, so the perf-settings override there wins over the stored
	 * preference.
	 */
	private boolean progressBarEnabled = true;
	private boolean autoRotate;

	PlayerDaemon player;
	/**
	 * Created in onCreate and set to null in onDestroy; every user checks for null so that late
	 * calls do nothing.
	 */
	Handler handler;

	SettingsFragment settingsFragment;
	View progressLayout;
	private OnProgressBarListener progressBarListener;
	private Handler.Callback callback;
	private FragmentListener fragmentListener;

	// 播放控制消息回调
	private final AcsPlayer.CtrlCallback ctrlCallback = new PlayerCtrlCallback(this);
	/**
	 * exitListener is attached to terminate and alert dialogs, rebootListener to the reboot
	 * confirmation, and progressListener is installed by onViewCreated.
	 */
	private final DialogInterface.OnClickListener exitListener = new RetryDialogListener(this);
	private final DialogInterface.OnClickListener rebootListener = new StopDialogListener(this);
	private final OnProgressBarListener progressListener = new ProgressBarListener(this);

	/**
	 * Uses the root view's current size rather than lastWidth/lastHeight, and only logs when the
	 * view is already gone, for example for a message that arrives after onDestroyView.
	 */
	private void refreshLayout() {
		View view = getView();
		if (view != null) {
			layoutPlayer(view.getWidth(), view.getHeight());
		}
		else {
			LogFacade.logWarn(logTag, "getView() = " + view);
		}
	}

	/**
	 * Shows the native JSON in the info dialog with no button listener; nothing happens if that
	 * dialog is already showing.
	 */
	final void showConsumerMessage() {
		String json = AcsConfigEx.nativeMakeConsumer();
		showInfoDialog(json, null);
	}

	final void showProducerMessage() {
		String json = AcsConfigEx.nativeGetPushProducer();
		showInfoDialog(json, null);
	}

	/**
	 * Takes video dimensions from profile 2. It puts the narrow side as width, unless autoRotate
	 * is on and the profile is not portrait, in which case the wide side is width. It then fits
	 * that ratio into the view box.
	 */
	private void centerInParent2(int viewWidth, int viewHeight) {
		LogFacade.logFormatted(logTag, "-- centerInParent(%d, %d) --", viewWidth, viewHeight);

		MediaInfo profile = AcsBackend.getInstance().readProfile(2);
		LogFacade.logInfo(logTag, "orientation=" + profile.orientation + ", mAutoRotate=" + autoRotate);

		int videoWidth;
		int videoHeight;
		if (autoRotate &&
				profile.orientation == Configuration.ORIENTATION_PORTRAIT) {
			videoWidth = Math.min(profile.width, profile.height);
			videoHeight = Math.max(profile.width, profile.height);
		}
		else if (autoRotate) {
			videoWidth = Math.max(profile.width, profile.height);
			videoHeight = Math.min(profile.width, profile.height);
		}
		else {
			videoWidth = Math.min(profile.width, profile.height);
			videoHeight = Math.max(profile.width, profile.height);
		}
		// Any non-positive size leaves the current layout untouched, for example the 0x0 that
		// onResume passes before the first layout pass.
		if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
			return;
		}

		float zoomHeight = (float) videoHeight / videoWidth;
		float zoomWidth = (float) viewWidth * zoomHeight;
		// keep the video aspect ratio, rounding the scaled side to the nearest pixel
		if ((int) zoomWidth > viewHeight) {
			// Height-bound case: the width shrinks instead. Example: view 1600x900, video 720x1280
			// without autoRotate gives zoomHeight 1.778 and zoomWidth 2844 > 900, so ratio 506.25
			// becomes a width of 506 at height 900.
			float ratio = viewHeight / zoomHeight;
			viewWidth = (int) ratio + (ratio - (int) (ratio) > 0.5 ? 1 : 0);
		}
		else {
			// Width-bound case. Example: view 1080x2400 with the same video gives zoomWidth 1920,
			// which is not > 2400, so the player becomes 1080x1920 centred vertically.
			viewHeight = (int) zoomWidth + (zoomWidth - (int) (zoomWidth) > 0.5 ? 1 : 0);
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
		params.width = viewWidth;
		params.height = viewHeight;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		LogFacade.logFormatted(logTag, "setLayoutParams(%d, %d)", params.width, params.height);
		playerView.setLayoutParams(params);

		applyTextureTransform(params.width, params.height);
		// Input coordinates are scaled to the fitted size, not the whole fragment.
		AcsInput.setInputSize(params.width, params.height);
	}

	/**
	 * Ignores the layout arguments and uses lastWidth/lastHeight for the transform and input size,
	 * so these are 0 until onLayoutChange has run.
	 */
	private void fillParent() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

		LogFacade.logFormatted(logTag, "setLayoutParams(%d, %d)", params.width, params.height);
		playerView.setLayoutParams(params);

		applyTextureTransform(lastWidth, lastHeight);
		AcsInput.setInputSize(lastWidth, lastHeight);
	}

	private void layoutPlayer(int width, int height) {
		if (stretchEnabled) {
			fillParent();
		}
		else {
			centerInParent2(width, height);
		}
	}

	/**
	 * Only applies to a TextureView, and only when the render config's textureTransform flag is
	 * set and the play feature equals 102. The matrix comes from profile 2 and autoRotate.
	 */
	private void applyTextureTransform(int viewWidth, int viewHeight) {
		if (playerView instanceof TextureView) {
			if (DeviceInfo.getPerfSettings().getRenderConfig().textureTransform &&
					FilterManager.getVideoPlayFeature() == 102) {
				MediaInfo media = AcsBackend.getInstance().readProfile(2);
				Matrix txForm = MediaHelper.computeRotationMatrix(media, autoRotate, viewWidth, viewHeight);
				((TextureView) playerView).setTransform(txForm);
			}
		}
	}

	/**
	 * The values are stored asynchronously through apply(). onViewCreated reads them, so a view
	 * that already exists keeps its old settings, except that activityAutoRotate reads the rotate
	 * key on every call.
	 */
	public static void initialize(boolean autoRotate,
								  boolean alertEnabled,
								  boolean stretchEnabled,
								  boolean softInputEnabled,
								  boolean progressBarEnable) {
		SharedPreferences.Editor editor = DeviceInfo.getPrefs().edit();
		editor.putBoolean("activityAutoRotate", autoRotate);
		editor.putBoolean("fragmentEnableAlert", alertEnabled);
		editor.putBoolean("fragmentEnableStretch", stretchEnabled);
		editor.putBoolean("fragmentEnableSoftInput", softInputEnabled);
		editor.putBoolean("fragmentEnableProgressBar", progressBarEnable);
		editor.apply();
	}

	/**
	 * Anything that is not a PlayerDaemon, null included, unbinds and drops the current player. A
	 * player bound before onViewCreated gets the current view again in onActivityCreated and on
	 * the first-frame message.
	 */
	public final void bindPlayer(Object player) {
		LogFacade.logInfo(logTag, "-- bindPlayer --" + player);
		if (player instanceof PlayerDaemon) {
			this.player = (PlayerDaemon) player;
			this.player.setUiHandler(handler);
			this.player.bindView(playerView);
		}
		else if (this.player != null) {
			this.player.bindView(null);
			this.player.setUiHandler(null);
			this.player = null;
		}
	}

	/**
	 * The flag packs rotation in bits 8–15 and orientation in bits 0–7; for example 0x0102 gives
	 * rotation 1 and orientation 2. A negative flag, the auto-rotate preference being off, or no
	 * bound player leaves the activity unchanged.
	 */
	public void changeActivityOrientation(Activity activity, int flag) {
		if (activityAutoRotate() && flag >= 0 && player != null) {
			int rotation = (flag >> 8) & 255;
			int orientation = flag & 255;
			int activityOrientation = MediaHelper.nativeGetActivityOrientation(orientation, rotation);
			String orientationStr = MediaHelper.orientationName(orientation);
			String rotationStr = MediaHelper.rotationName(rotation);
			String activityOrientationStr = MediaHelper.screenRotationName(activityOrientation);
			LogFacade.logInfo(logTag, "nativeGetActivityOrientation(" +
					orientation + ":" + orientationStr +
					", " + rotation + ":" + rotationStr + ") = " +
					activityOrientation + ":" + activityOrientationStr);
			activity.setRequestedOrientation(activityOrientation);
		}
	}

	/**
	 * Volume keys return early and never reach the player view.
	 */
	public void dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return;
		}
		playerView.dispatchKeyEvent(event);
	}

	public final PlayerDaemon getPlayer() {
		return player;
	}

	// Callback interface
	@Override
	public boolean handleMessage(Message msg) {
		// Every message, handled here or not, falls through to the external callback, whose result
		// is returned; true is returned when no callback is set.
		switch (msg.what) {
			case 1210: // orientation
				// 收到旋转方向消息后, 调整分辨率
				LogFacade.logInfo(logTag, "MSGID_UI_ORIENTATION(" +
						player + ", " + handler + ") " +
						msg.arg1 + ", mAutoRotate=" + autoRotate);
				// A repeated orientation is ignored, so the activity is not re-requested and the
				// layout not recomputed.
				if (msg.arg1 != lastOrientation) {
					lastOrientation = msg.arg1;
					changeActivityOrientation(getActivity(), lastOrientation);
					refreshLayout();
				}
				break;
			case 1201: // terminate
				LogFacade.logInfo(logTag, "MSGID_UI_TERMINATE(" +
						player + ", " + handler + ") " + msg.obj);
				showAlert((String) msg.obj, exitListener);
				break;
			case 1202: // first frame
				LogFacade.logInfo(logTag, "MSGID_UI_FIRST_FRAME(" +
						player + ", " + handler + ")");
				if (player != null)
					player.bindView(playerView);
				refreshLayout();
				break;
			case 1211: // delayed pause
				LogFacade.logInfo(logTag, "MSGID_UI_PAUSE_DELAYED(" +
						player + ", " + handler + ")");
				if (player != null)
					player.pause(true);
				break;
			// arg1 0 arms a 10 s loading timeout (7001) only on a change from non-zero; a positive
			// arg1 cancels it. While paused the timeout is cancelled and lastFrameArg is not
			// updated. Example: 5 then 0 arms the timer, and a later 3 disarms it.
			case 1203: { // frame changed
				boolean isPaused = (player != null ? player.isPaused() : true);
				LogFacade.logInfo(logTag, "MSGID_UI_FRAME_CHANGED(" +
						player + ", " + handler + ") " + msg.arg1 +
						", paused=" + isPaused +
						", mFrameVisible=" + lastFrameArg);
				if (handler != null) {
					if (!isPaused) {
						if (msg.arg1 == 0 && lastFrameArg != 0) {
							handler.removeMessages(7001);
							handler.sendEmptyMessageDelayed(7001, 10 * 1000);
						}
						else if (msg.arg1 > 0) {
							handler.removeMessages(7001);
						}
						lastFrameArg = msg.arg1;
					}
					else {
						handler.removeMessages(7001);
					}
				}
				// Zero shows the progress bar after 1 s; any other value hides it at once and
				// cancels a pending show.
				setProgressVisible(msg.arg1 == 0, 1000);
				break;
			}
			// Posted only by the frame-changed case above; the error goes out through the player.
			case 7001: // loading timeout
				LogFacade.logInfo(logTag, "UIERR_LOADING_TIMEOUT(" +
						player + ", " + handler + ")");
				if (player != null)
					player.notifyErrorRes(msg.what, R.string.poor_network);
				break;
			// Posted by onPause after the appIdleTimeout preference, which defaults to 180000 ms,
			// and cancelled by onResume.
			case 7000: // pause timeout
				LogFacade.logInfo(logTag, "UIERR_PAUSE_TIMEOUT(" +
						player + ", " + handler + ")");
				if (player != null)
					player.notifyErrorRes(msg.what, R.string.background_timeout);
				break;
			// The delayed show posted by setProgressVisible; a wait of 0 shows it immediately.
			case 1220: // show progress bar
				setProgressVisible(true, 0);
				break;
			case 1218: // soft input hint
				if (softInputEnabled)
					softInputView.setShownState(true);
				break;
			case 1214: // redraw
				refreshLayout();
				break;
			// Re-posts itself every 1000 ms while the detail text is visible and a player and
			// handler exist. The loop stops by itself once the panel is hidden, and
			// triggerDebugPanel restarts it.
			case 1207: // detail text refresh
				if (player != null && handler != null && detailText.getVisibility() == View.VISIBLE) {
					if (TextUtils.isEmpty(cachedDetail)) {
						cachedDetail = AcsConfigEx.getPushVersion();
					}
					detailText.setText(player.getElapsedTime() + " " + cachedDetail);
					handler.sendEmptyMessageDelayed(1207, 1000);
				}
				break;
			case 1205: { // network settings
				AcsConfigEx.AcsCfgNetwork network = AcsConfigEx.readNetwork();
				titleText.setText(String.format("%s,%d(%s),%d(%s),%d",
						network.address,
						network.audioPort,
						network.aSockType,
						network.videoPort,
						network.vSockType,
						network.mtu));
				break;
			}
			// Cuts the text at the last ", raw"; pos > 0 keeps the whole message when it starts
			// with that marker or lacks it.
			case 1206: // network message
				String message = (String) msg.obj;
				int pos = message.lastIndexOf(", raw");
				networkText.setText(pos > 0 ? message.substring(0, pos) : message);
				break;
			// Expects player.profile.video as a comma-separated string whose second and third
			// tokens are dimensions; for example "v,1280,720" passes sizeOf(1280, 720). The layout
			// is recomputed only when that size is positive and has changed. The empty default
			// posted by onViewCreated throws and is swallowed here.
			case 1208: // player profile
				try {
					JSONObject root = new JSONObject((String) msg.obj);
					message = root.getJSONObject("player").getJSONObject("profile").getString("video");
					profileText.setText(message);
					String[] tokens = message.split(",");
					if (tokens.length >= 3) {
						int videoSize = MediaInfo.sizeOf(Integer.valueOf(tokens[1]), Integer.valueOf(tokens[2]));
						if (videoSize > 0 && lastVideoSize != videoSize) {
							refreshLayout();
						}
						lastVideoSize = videoSize;
					}
				}
				catch (Exception ignored) {
					// malformed profile is ignored
				}
				break;
			case 1215: // key sample
				try {
					AcsInput.KeySample sample = (AcsInput.KeySample) msg.obj;
					KeyEvent event = sample.toKeyEvent();
					playerView.dispatchKeyEvent(event);
				}
				catch (Exception ignored) {
					// invalid sample is ignored
				}
				break;
			// The synthesized event is recycled after dispatch, so the view must not keep it.
			case 1216: // touch sample
				try {
					AcsInput.TouchSample sample = (AcsInput.TouchSample) msg.obj;
					MotionEvent event = sample.toMotionEvent();
					playerView.dispatchTouchEvent(event);
					event.recycle();
				}
				catch (Exception ignored) {
					// invalid sample is ignored
				}
				break;
			// optString returns an empty message when the key is missing; the confirm dialog is
			// forced, replacing one already showing.
			case 1217: // alert message
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					showAlert(object.optString("message"), exitListener, true);
				}
				catch (Exception ignored) {
					// malformed alert is ignored
				}
				break;
		}
		// 处理其它消息
		if (callback != null) {
			return callback.handleMessage(msg);
		}
		return true;
	}

	/**
	 * Retaining the instance keeps the player and handler across configuration changes. The
	 * settings panel starts hidden with no player attached.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogFacade.logInfo(logTag, "-- onActivityCreated --");
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);

		// 关联设置面板 (a <fragment> of this fragment's layout, so held by the child manager)
		settingsFragment = (SettingsFragment) getChildFragmentManager().findFragmentById(R.id.fragment_settings);
		if (settingsFragment != null) {
			settingsFragment.setPlayer(null);
			getChildFragmentManager().beginTransaction().hide(settingsFragment).commit();
		}
		if (player != null) {
			player.bindView(playerView);
		}
	}

	@Override
	public void onAttach(Context context) {
		LogFacade.logInfo(logTag, "-- onAttach --");
		super.onAttach(context);

		boolean isClickListener = context instanceof View.OnClickListener;
	}

	/**
	 * Reboot asks for forced confirmation first; home and back call clearMouseButtons with 3 and
	 * 4.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnReboot) {
			showDialog(getString(R.string.reboot_or_not), rebootListener, true);
		}
		else if (id == R.id.btnHome) {
			AcsInputEx.clearMouseButtons(3);
		}
		else if (id == R.id.btnBack) {
			AcsInputEx.clearMouseButtons(4);
		}
	}

	/**
	 * Zeros the debug panel's left and top margins while keeping its right and bottom margins.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		View view = getView();
		if (view != null) {
			View panel = view.findViewById(R.id.layout_debug_panel);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) panel.getLayoutParams();
			params.setMargins(0, 0, params.rightMargin, params.bottomMargin);
			panel.setLayoutParams(params);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogFacade.logInfo(logTag, "-- onCreate --");
		super.onCreate(savedInstanceState);

		// Handler(Callback) binds to the current thread's looper, here the one onCreate runs on,
		// and routes every message to handleMessage.
		handler = new Handler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogFacade.logInfo(logTag, "-- onCreateView --");
		return inflater.inflate(R.layout.fragment_player, container, false);
	}

	/**
	 * Clears listeners and the control callback, closes the player, then drops all pending
	 * messages and the handler, so delayed timeouts cannot fire afterwards.
	 */
	@Override
	public void onDestroy() {
		LogFacade.logInfo(logTag, "-- onDestroy --");
		super.onDestroy();
		callback = null;
		fragmentListener = null;
		progressBarListener = null;

		// 删除播放控制回调函数
		AcsBackend.getInstance().setCtrlCallback((AcsPlayer.CtrlCallback) null);

		if (player != null) {
			player.bindView(null);
			player.close();
			player.setUiHandler(null);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Dialogs and the toast are built per view in onViewCreated, so they are cancelled here; the
	 * layout listener is removed from the same root.
	 */
	@Override
	public void onDestroyView() {
		LogFacade.logInfo(logTag, "-- onDestroyView --");
		super.onDestroyView();

		if (infoDialog != null) {
			infoDialog.cancel();
			infoDialog = null;
		}
		if (confirmDialog != null) {
			confirmDialog.cancel();
			confirmDialog = null;
		}
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		View view = getView();
		if (view != null) {
			view.removeOnLayoutChangeListener(this);
		}
	}

	@Override
	public void onDetach() {
		LogFacade.logInfo(logTag, "-- onDetach --");
		super.onDetach();
	}

	/**
	 * The spinner position is passed unchanged as the profile group index.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		AcsBackend.getInstance().setProfileGroup(position);
	}

	/**
	 * Stores the new size before layoutPlayer, so fillParent, which reads the fields, already sees
	 * it; pure moves without a size change are ignored.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		int width = right - left;
		int height = bottom - top;
		if (width != lastWidth || height != lastHeight) {
			Configuration config = getResources().getConfiguration();
			LogFacade.logFormatted(logTag, "-- onLayoutChange(%d) -- (%d,%d) -> (%d,%d)",
					config.orientation,
					oldRight - oldLeft,
					oldBottom - oldTop,
					width,
					height);
			lastHeight = height;
			lastWidth = width;
			layoutPlayer(width, height);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Only when playing: after 1 s, message 1211 pauses the player, and after appIdleTimeout
	 * message 7000 reports the background timeout. The control callback is removed either way.
	 */
	@Override
	public void onPause() {
		LogFacade.logInfo(logTag, "-- onPause --");
		super.onPause();

		if (fragmentListener != null)
			fragmentListener.onPause();

		// 删除播放控制回调函数
		AcsBackend.getInstance().setCtrlCallback((AcsPlayer.CtrlCallback) null);

		if (handler != null) {
			if (player != null && player.isPlaying()) {
				// 客户端挂起一定时间后仍没有回到前台，则告知服务器进入暂停状态
				handler.sendEmptyMessageDelayed(1211, 1000);
				// 应用程序挂起一定时间后，仍没有回到前台，则报挂起超时
				handler.sendEmptyMessageDelayed(7000,
						DeviceInfo.getPrefs().getInt("appIdleTimeout", 3 * 60 * 1000));
			}
		}
	}

	/**
	 * Cancels both pause timers posted by onPause. The progress bar is shown after 1 s unless a
	 * frame message hides it first. The control callback and orientation are restored only while
	 * playing.
	 */
	@Override
	public void onResume() {
		LogFacade.logInfo(logTag, "-- onResume --");
		super.onResume();

		if (fragmentListener != null)
			fragmentListener.onResume();

		setProgressVisible(true, 1000);
		if (handler != null) {
			handler.removeMessages(1211);
			handler.removeMessages(7000);
		}
		if (player != null && player.isPlaying()) {
			// 告知服务器不要进入暂停状态
			player.pause(false);
			// 注册播放控制回调函数
			AcsBackend.getInstance().setCtrlCallback(ctrlCallback);
			// 调整Activity的方向
			changeActivityOrientation(getActivity(), player.getOrientation());
		}
		// A TextureView is re-laid out with the stored size, which also reapplies its transform.
		if (playerView instanceof TextureView) {
			layoutPlayer(lastWidth, lastHeight);
		}
	}

	@Override
	public void onStart() {
		LogFacade.logInfo(logTag, "-- onStart --");
		super.onStart();

		if (DeviceInfo.getPerfSettings().isEnabled()) {
			progressBarEnabled = false;
		}
		cachedDetail = null;
	}

	@Override
	public void onStop() {
		LogFacade.logInfo(logTag, "-- onStop --");
		super.onStop();
	}

	/**
	 * Play feature 101 or 106 selects the SurfaceView; any other value selects the TextureView,
	 * which is fully transparent while FilterManager is enabled. Runs after onCreate, so handler
	 * already exists for the two messages posted at the end.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogFacade.logInfo(logTag, "-- onViewCreated --");
		View surface = view.findViewById(R.id.surfaceView);
		View texture = view.findViewById(R.id.textureView);
		SharedPreferences prefs;

		if (FilterManager.getVideoPlayFeature() == 101 ||
				FilterManager.getVideoPlayFeature() == 106) {
			playerView = surface;
			surface.setVisibility(View.VISIBLE);
			texture.setVisibility(View.GONE);
		}
		else {
			playerView = texture;
			surface.setVisibility(View.GONE);
			texture.setVisibility(View.VISIBLE);
			texture.setAlpha(FilterManager.isEnabled() ? 0.0f : 1.0f);
		}
		playerView.setKeepScreenOn(true);

		titleText = view.findViewById(R.id.tvTitle);
		profileText = view.findViewById(R.id.tvProfile);
		networkText = view.findViewById(R.id.tvNetwork);
		detailText = view.findViewById(R.id.tvDetail);
		loadingText = view.findViewById(R.id.tvLoading);
		softInputView = view.findViewById(R.id.softInputView);
		progressLayout = view.findViewById(R.id.layout_progbar);

		titleText.setOnLongClickListener(new PlayerLongClickListener(this));
		profileText.setOnLongClickListener(new FragmentLongClickListener(this));
		detailText.setOnLongClickListener(new PanelLongClickListener(this));
		view.findViewById(R.id.btnReboot).setOnClickListener(this);
		view.findViewById(R.id.btnHome).setOnClickListener(this);
		view.findViewById(R.id.btnBack).setOnClickListener(this);

		// 初始化档次列表
		Spinner spinner = view.findViewById(R.id.spinnerProfiles);
		spinner.setOnItemSelectedListener(this);

		// The info dialog is created before the cancel button is added, so only the confirm dialog
		// gets a negative button.
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(R.string.info);
		builder.setPositiveButton(R.string.ok, null);
		builder.setCancelable(false);
		infoDialog = builder.create();
		builder.setNegativeButton(R.string.cancel, null);
		confirmDialog = builder.create();
		toast = Toast.makeText(view.getContext(), "", Toast.LENGTH_SHORT);
		view.addOnLayoutChangeListener(this);

		lastHeight = 0;
		lastWidth = 0;
		lastFrameArg = -1;
		lastVideoSize = -1;
		lastOrientation = -1;

		prefs = DeviceInfo.getPrefs();
		alertEnabled = prefs.getBoolean("fragmentEnableAlert", true);
		stretchEnabled = prefs.getBoolean("fragmentEnableStretch", false);
		softInputEnabled = prefs.getBoolean("fragmentEnableSoftInput", false);
		progressBarEnabled = prefs.getBoolean("fragmentEnableProgressBar", true);
		autoRotate = activityAutoRotate();

		LogFacade.logInfo(logTag, "enableAlert = " + alertEnabled);
		LogFacade.logInfo(logTag, "enableStretch = " + stretchEnabled);
		LogFacade.logInfo(logTag, "enableSoftInput = " + softInputEnabled);
		LogFacade.logInfo(logTag, "enableProgressBar = " + progressBarEnabled);
		LogFacade.logInfo(logTag, "autoRotate = " + autoRotate);

		setProgressBar(getString(R.string.loading), progressListener);

		// 触发两次消息, 获取视频码率和网络双流的设置情况
		handler.sendEmptyMessage(1205);
		handler.sendMessage(Message.obtain(null, 1208,
				prefs.getString("playerProfile", "")));
	}

	/**
	 * The callback sees every message after the built-in handling, and its return value becomes
	 * handleMessage's.
	 */
	public void setCallback(Handler.Callback callback) {
		this.callback = callback;
	}

	public void setFragmentListener(FragmentListener listener) {
		fragmentListener = listener;
	}

	/**
	 * Needs loadingText, so it only works after onViewCreated.
	 */
	public void setProgressBar(String text, OnProgressBarListener listener) {
		loadingText.setText(text);
		progressBarListener = listener;
	}

	/**
	 * Toggles on isShown. When the panel becomes visible, any pending 1207 is removed first so
	 * that only one refresh loop runs.
	 */
	public void triggerDebugPanel() {
		View view = getView();
		final View panel = view.findViewById(R.id.layout_debug_panel);
		panel.setVisibility(panel.isShown() ? View.GONE : View.VISIBLE);

		if (panel.getVisibility() == View.VISIBLE) {
			handler.removeMessages(1207);
			handler.sendEmptyMessage(1207);
		}
	}

	public void triggerSoftInput() {
		softInputView.refreshVisibility();
	}

	public void triggerVirkeyLayout() {
		View view = getView();
		View virkey = view.findViewById(R.id.layout_virkey);
		virkey.setVisibility(virkey.isShown() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Shows when the dialog exists and is either forced or not already showing; a forced call
	 * replaces the message and listener of a dialog that is already shown.
	 */
	private void showDialog(String message, DialogInterface.OnClickListener listener, boolean force) {
		if (confirmDialog != null && !(!force && confirmDialog.isShowing())) {
			confirmDialog.setMessage(message);
			confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ok), listener);
			confirmDialog.show();
		}
	}

	/**
	 * Confirm-dialog variant; when alerts are disabled it behaves like the info variant below.
	 */
	private void showAlert(String message, DialogInterface.OnClickListener listener, boolean confirm) {
		if (alertEnabled) {
			showDialog(message, listener, confirm);
		}
		else if (autoConfirm) {
			if (listener != null) {
				listener.onClick(null, 0);
			}
		}
	}

	private void showAlert(String message, DialogInterface.OnClickListener listener) {
		if (alertEnabled) {
			showInfoDialog(message, listener);
		}
		else if (autoConfirm) {
			if (listener != null) {
				listener.onClick(null, 0);
			}
		}
	}

	/**
	 * Never replaces a dialog that is already shown; a second message is dropped.
	 */
	private void showInfoDialog(String message, DialogInterface.OnClickListener listener) {
		if (infoDialog != null && !infoDialog.isShowing()) {
			infoDialog.setMessage(message);
			infoDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ok), listener);
			infoDialog.show();
		}
	}

	/**
	 * Every call cancels a pending 1220, so a hide within the wait cancels a delayed show.
	 * Example: onResume asks for a show after 1000 ms, and a frame message with arg1 1 inside that
	 * second keeps the bar hidden. An immediate show is skipped while the activity is missing or
	 * finishing.
	 */
	private void setProgressVisible(boolean visible, long waiting) {
		if (progressBarEnabled && progressBarListener != null && handler != null) {
			handler.removeMessages(1220);
			if (visible) {
				if (waiting <= 0) {
					Activity activity = getActivity();
					if (activity != null && !activity.isFinishing()) {
						progressBarListener.onProgressBarVisible(View.VISIBLE);
					}
				}
				else {
					handler.sendEmptyMessageDelayed(1220, waiting);
				}
			}
			else {
				progressBarListener.onProgressBarVisible(View.GONE);
			}
		}
	}


	/**
	 * Receives View.VISIBLE or View.GONE.
	 */
	public interface OnProgressBarListener {
		void onProgressBarVisible(int visible);
	}

	/**
	 * Called at the start of the fragment's own onPause and onResume handling.
	 */
	public interface FragmentListener {
		void onPause();
		void onResume();
	}
}
