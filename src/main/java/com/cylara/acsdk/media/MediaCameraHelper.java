/*
 * Static helpers for Android camera probing, MediaCodec setup and touch-driven camera control,
 * with no shared mutable state beyond the constant log tag. The camera probes open a camera by id,
 * read its Parameters and release it before returning. They report capabilities as JSON, find an
 * id that opens, pick the nearest fixed preview rate and pick a preview size. The codec helpers
 * build a MediaFormat from MediaInfo fields and Bundle keys such as "mime", "colorFormat", "sps"
 * and "pps", and return false after logging any exception. The touch helpers map view coordinates
 * into the camera's -1000..1000 area space, measure pinch distance, step zoom and choose a focus
 * mode.
 */
package com.cylara.acsdk.media;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.LogFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Final with only static members; the unqualified orientationName, rotationName,
 * glProgRotationName and native* calls resolve to members inherited from MediaHelper.
 */
public final class MediaCameraHelper extends MediaHelper {
	private static final String TAG = "MediaHelper2";

	/**
	 * Returns null when no camera exists or the JSON cannot be built; a camera that fails to open
	 * is logged and skipped, so "data" can hold fewer strings than there are cameras.
	 */
	public static JSONObject getCameraCapabilities() {
		final int numberOfCameras = Camera.getNumberOfCameras();
		if (numberOfCameras <= 0) {
			return null;
		}

		Camera cam = null;
		try {
			final JSONObject json = new JSONObject();
			json.put("action", "reportCameraCapabilities");
			final JSONArray jarry = new JSONArray();

			for (int i = 0; i < numberOfCameras; i++) {
				try {
					cam = Camera.open(i);
					Camera.Parameters params = cam.getParameters();
					// flatten packs the whole parameter set of one camera into a single string.
					jarry.put(params.flatten());
				} catch (Exception ex) {
					LogFacade.logError(TAG, ex.toString());
					ex.printStackTrace();
				} finally {
					// Releasing in finally frees the device before the next index is opened.
					if (cam != null) {
						cam.release();
					}
				}
			}

			json.put("data", jarry);
			return json;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * look for a working camera
	 *
	 * @param requestedId try requested firstly
	 * @return working camera-id
	 */
	public static int findWorkingCameraId(int requestedId) {
		Camera cam = null;
		try {
			// Opening is the only test of whether a camera works; the handle is released at once,
			// and the return inside finally hands back the requested id only when the open
			// succeeded.
			cam = Camera.open(requestedId);
		} catch (Exception ex) {
			LogFacade.logError(TAG, "Camera.open(" + requestedId + ") " + ex.toString());
			cam = null;
		} finally {
			if (cam != null) {
				if (cam != null) {
					cam.release();
				}
				return requestedId;
			}

			if (cam != null) {
				cam.release();
			}
		}

		// Fallback scan in index order: for example, if id 2 fails and camera 0 opens, 0 is
		// returned; -1 means no camera opened or none exist.
		final int numberOfCameras = Camera.getNumberOfCameras();

		for (int i = 0; i < numberOfCameras; i++) {
			try {
				cam = Camera.open(i);
			} catch (Exception ex) {
				LogFacade.logError(TAG, "Camera.open(" + i + ") " + ex.toString());
				continue;
			} finally {
				if (cam != null) {
					if (cam != null) {
						cam.release();
					}
					return i;
				}

				if (cam != null) {
					cam.release();
				}
			}
		}

		return -1;
	}

	public static int findClosestPreviewFps(int cameraId, int reqFps) {
		Camera cam = null;
		// Camera fps ranges are scaled by 1000, so both the request and the fallback result become
		// milli-fps here, and the result is divided back before returning.
		int bestFps = reqFps *= 1000;

		try {
			cam = Camera.open(cameraId);
			Camera.Parameters params = cam.getParameters();
			List<int[]> rangeList = params.getSupportedPreviewFpsRange();
			// Starting the delta at the request means a fixed rate is taken only if it lies
			// strictly between 0 and twice the request; request 24 with fixed rates 15000 and
			// 30000 gives deltas 9000 and 6000, so 30 is returned.
			int bestDelta = reqFps;

			try {
				for (int[] fpsRange : rangeList) {
					// Only fixed-rate entries, whose min equals max, are candidates.
					if (fpsRange[0] != fpsRange[1]) {
						continue;
					}

					int fps = fpsRange[0];
					int delta = Math.abs(reqFps - fps);
					if (delta < bestDelta) {
						bestDelta = delta;
						bestFps = fps;
					}
				}
			} catch (Exception ex) {
				// A failure while scanning, such as a null range list, returns the best rate found
				// so far; the outer finally still releases the camera.
				return bestFps / 1000;
			}
		} catch (Exception ex) {
			// camera unavailable: fall back to the requested fps
		} finally {
			if (cam != null) {
				cam.release();
			}
		}

		return bestFps / 1000;
	}

	public static boolean configureAvcEncoder(MediaCodec enc, MediaInfo mediaInfo, Bundle bundle) {
		try {
			// The value named level holds an AVC profile constant, defaulting to Main when
			// MediaInfo.profile is not positive; findProfileLevel matches it against each entry's
			// profile field.
			int level = mediaInfo.profile > 0 ? mediaInfo.profile : MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
			int colorFormat = bundle.getInt("colorFormat");
			String strMimeType = bundle.getString("mime");
			if (TextUtils.isEmpty(strMimeType)) {
				// With no "mime" in the bundle, the first type the codec supports is used.
				strMimeType = enc.getCodecInfo().getSupportedTypes()[0];
			}

			MediaFormat mediaFormat = MediaFormat.createVideoFormat(strMimeType, mediaInfo.width, mediaInfo.height);
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
			// MediaInfo.bitrate is multiplied by 1000 for KEY_BIT_RATE, so 2000 becomes 2000000.
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mediaInfo.bitrate * 1000);
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mediaInfo.fps);
			MediaCodecInfo.CodecProfileLevel profile = findProfileLevel(enc, level);
			// Profile and level are written only when the codec advertises a matching pair;
			// otherwise the format carries neither key.
			if (profile != null) {
				mediaFormat.setInteger(MediaFormat.KEY_PROFILE, profile.profile);
				mediaFormat.setInteger(MediaFormat.KEY_LEVEL, profile.level);
			}
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mediaInfo.iframeInterval);
			mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
			LogFacade.logInfo(TAG, "[configAvcEncoder] " + mediaFormat);
			// A null surface means input arrives through buffers; CONFIGURE_FLAG_ENCODE puts the
			// codec in encoder mode.
			enc.configure(mediaFormat, (Surface) null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			return true;
		} catch (Exception ex) {
			LogFacade.logError(TAG, ex.toString());
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean configureAacEncoder(MediaCodec enc, MediaInfo mediaInfo, Bundle bundle) {
		try {
			String strMimeType = bundle.getString("mime");
			if (TextUtils.isEmpty(strMimeType)) {
				strMimeType = enc.getCodecInfo().getSupportedTypes()[0];
			}

			// Sample rate and channel count come straight from MediaInfo, and AAC-LC is requested
			// as the AAC profile.
			MediaFormat mediaFormat = MediaFormat.createAudioFormat(strMimeType, mediaInfo.sampleRate, mediaInfo.channels);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mediaInfo.bitrate * 1000);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			LogFacade.logInfo(TAG, "[configAacEncoder] " + mediaFormat);
			enc.configure(mediaFormat, (Surface) null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			return true;
		} catch (Exception ex) {
			LogFacade.logError(TAG, ex.toString());
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean configureAudioDecoder(MediaCodec dec, MediaInfo mediaInfo, Bundle bundle) {
		try {
			String strMimeType = bundle.getString("mime");
			if (TextUtils.isEmpty(strMimeType)) {
				strMimeType = dec.getCodecInfo().getSupportedTypes()[0];
			}

			MediaFormat mediaFormat = MediaFormat.createAudioFormat(strMimeType, mediaInfo.sampleRate, mediaInfo.channels);
			// OPUS
			if (strMimeType.equals(MediaFormat.MIMETYPE_AUDIO_OPUS)) {
				// The check runs only when the codec lists discrete rates; a null or empty list
				// skips it.
				int[] supportedSampleRates = dec.getCodecInfo().getCapabilitiesForType(strMimeType).getAudioCapabilities().getSupportedSampleRates();
				if (supportedSampleRates != null && supportedSampleRates.length > 0) {
					boolean supported = false;
					String strDbg = "";
					for (int sr : supportedSampleRates) {
						strDbg += sr + ",";
						if (sr == mediaInfo.sampleRate) {
							supported = true;
						}
					}

					// If the codec lists 16000 and 48000 but MediaInfo asks for 44100, this
					// throws, the catch logs it and the method returns false.
					if (!supported) {
						throw new RuntimeException("[" + strMimeType + "] getSupportedSampleRates=" + strDbg + " sampleRate=" + mediaInfo.sampleRate);
					}
				}

				// Codec-specific data built by MediaInfo from the sample rate and channel count
				// goes under "csd-0", with fixed data under "csd-1".
				mediaFormat.setByteBuffer("csd-0", MediaInfo.buildOpusCsd0(mediaInfo.sampleRate, mediaInfo.channels));
				// Codec specific data[1]
				mediaFormat.setByteBuffer("csd-1", MediaInfo.buildOpusCsd1());
			}

			LogFacade.logInfo(TAG, "[configAudioDecoder] " + mediaFormat);
			// CONFIGURE_FLAG_ENCODE & 0 evaluates to 0, so the codec is configured as a decoder.
			dec.configure(mediaFormat, (Surface) null, null, MediaCodec.CONFIGURE_FLAG_ENCODE & 0);
			return true;
		} catch (Exception ex) {
			LogFacade.logError(TAG, ex.toString());
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds "value:name" triples for log lines, naming two orientations and one rotation.
	 */
	public static String describeOrientations(int camOri, int frameOri, int appContentRot) {
		return "" + camOri + ":" + orientationName(camOri) + ", "
				+ frameOri + ":" + orientationName(frameOri) + ", "
				+ appContentRot + ":" + rotationName(appContentRot);
	}

	/**
	 * get optimal-preview-size
	 */
	public static int[] getOptimalPreviewSize(int cameraId, int reqWidth, int reqHeight) {
		// The request is normalised to long side first, so 720x1280 becomes {1280, 720} with ratio
		// 1.778; this pair is returned unchanged when the camera lists no sizes.
		final int[] bestSize = new int[]{Math.max(reqWidth, reqHeight), Math.min(reqWidth, reqHeight)};
		final float reqAspectRatio = (float) bestSize[0] / bestSize[1];
		float bestAspectRadioDelta = -1f;

		// Camera.open sits outside the try, so a camera that fails to open throws to the caller;
		// once opened, finally always releases it.
		Camera cam = Camera.open(cameraId);
		try {
			Camera.Parameters params = cam.getParameters();
			List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
			if (supportedPreviewSizes == null || supportedPreviewSizes.isEmpty()) {
				return bestSize;
			}

			for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
				// An exact match on the raw request ends the search; otherwise the first size with
				// the smallest aspect-ratio gap wins ties, so for 1280x720 a listed 1920x1080 is
				// kept over 640x480.
				if (supportedPreviewSize.width == reqWidth && supportedPreviewSize.height == reqHeight) {
					bestSize[0] = supportedPreviewSize.width;
					bestSize[1] = supportedPreviewSize.height;
					break;
				}

				final float ar = (float) supportedPreviewSize.width / supportedPreviewSize.height;
				float currentDelta = Math.abs(ar - reqAspectRatio);
				if (bestAspectRadioDelta < 0 || currentDelta < bestAspectRadioDelta) { // find bestSize
					bestSize[0] = supportedPreviewSize.width;
					bestSize[1] = supportedPreviewSize.height;
					bestAspectRadioDelta = currentDelta;
				}
			}

			return bestSize;
		} finally {
			cam.release();
		}
	}

	public static boolean configureVideoDecoder(MediaCodec dec, Surface texSurface, MediaInfo mediaInfo, Bundle bundle) {
		try {
			String sps = bundle.getString("sps");
			String pps = bundle.getString("pps");
			String strMimeType = bundle.getString("mime");
			if (TextUtils.isEmpty(strMimeType)) {
				strMimeType = dec.getCodecInfo().getSupportedTypes()[0];
			}

			MediaFormat mediaFormat = MediaFormat.createVideoFormat(strMimeType, mediaInfo.width, mediaInfo.height);
			// SPS and PPS strings go into csd-0 and csd-1 only when present and non-empty.
			if (!TextUtils.isEmpty(sps)) {
				mediaFormat.setString("csd-0", sps);
			}

			if (!TextUtils.isEmpty(pps)) {
				mediaFormat.setString("csd-1", pps);
			}

            // Presence of the key alone disables rotation, whatever its value.
            if (!bundle.containsKey("mediaCodecDisableRotation")) {
                int peerDisplayRot = com.cylara.acsdk.adapter.AcsRuntimeConfig.getPeerDisplayRotation();
                int codecRot = nativeGetCodecRotation(mediaInfo, peerDisplayRot, com.cylara.acsdk.widget.PlayerFragment.activityAutoRotate());
                LogFacade.logInfo(TAG, "nativeGetCodecRotation("
                        + mediaInfo.frameOrientation + ":" + orientationName(mediaInfo.frameOrientation) + ", "
                        + mediaInfo.orientation + ":" + orientationName(mediaInfo.orientation) + ", "
                        + peerDisplayRot + ":" + rotationName(peerDisplayRot) + ") = "
                        + codecRot + ":" + glProgRotationName(codecRot)
                );

                // Codes 1, 2 and 4 become 90, 180 and 270 degrees; any other code gives 0.
                switch (codecRot) // map the codec rotation code to degrees
                {
                    case 1:
                        mediaFormat.setInteger(MediaFormat.KEY_ROTATION, 90);
                        break;
                    case 2:
                        mediaFormat.setInteger(MediaFormat.KEY_ROTATION, 180);
                        break;
                    case 4:
                        mediaFormat.setInteger(MediaFormat.KEY_ROTATION, 270);
                        break;
                    default:
                        mediaFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
                        break;
                }
            }

			LogFacade.logInfo(TAG, "[configVideoDecoder] " + mediaFormat);
			// Format and texture surface go to nativeConfigVideoDecoder with flag 0 rather than to
			// MediaCodec.configure directly.
			nativeConfigVideoDecoder(dec, mediaFormat, texSurface, 0);

			return true;
		} catch (Exception ex) {
			LogFacade.logError(TAG, ex.toString());
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the first capability entry whose profile equals the argument, trying levels 4.2,
	 * 4.1, 3.2 and 3.1 in that order, so a higher listed level wins; null if none match.
	 */
	private static MediaCodecInfo.CodecProfileLevel findProfileLevel(MediaCodec enc, int level) {
		List<Integer> level_list = new ArrayList<>();
		level_list.add(MediaCodecInfo.CodecProfileLevel.AVCLevel42);
		level_list.add(MediaCodecInfo.CodecProfileLevel.AVCLevel41);
		level_list.add(MediaCodecInfo.CodecProfileLevel.AVCLevel32);
		level_list.add(MediaCodecInfo.CodecProfileLevel.AVCLevel31);

		MediaCodecInfo mci = enc.getCodecInfo();
		for (String t : mci.getSupportedTypes()) {
			MediaCodecInfo.CodecCapabilities cc = mci.getCapabilitiesForType(t);
			for (Integer _level : level_list) {
				for (MediaCodecInfo.CodecProfileLevel p : cc.profileLevels) {
					if (p.profile == level && p.level == _level) {
						return p;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Combines the sensor mount angle with the display rotation in degrees.
	 */
	public static int getCameraDisplayOrientation(Context context, int camId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(camId, info);
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int degrees = 0;

		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		// Front camera: sensor 270 with display 0 gives 270, and the mirror step below turns it
		// into 90. Back camera: sensor 90 with display 90 gives (90 - 90 + 360) % 360 = 0.
		final int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
				(info.orientation + degrees) % 360 :
				(info.orientation - degrees + 360) % 360;
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - result) % 360 : result;
	}

	/**
	 * Expects min <= max; the upper bound is tested first.
	 */
	private static int clamp(int value, int min, int max) {
		if (value > max) {
			value = max;
		} else if (value < min) {
			value = min;
		}

		return value;
	}

	/**
	 * Maps a touch point in a w-by-h view into the camera's -1000..1000 area space and centres a
	 * square of 300 times areaMultiple on it.
	 */
	public static android.graphics.Rect buildFocusRect(float x, float y, float areaMultiple, int w, int h) {
		final int DEFAULT_TOUCH_FOCUS_SIZE = 300;
		int FOCUS_SIZE = Float.valueOf(DEFAULT_TOUCH_FOCUS_SIZE * areaMultiple).intValue();
		int vaX = (int) (x / w * 2000 - 1000);
		int vaY = (int) (y / h * 2000 - 1000);
		FOCUS_SIZE /= 2;
		// Each edge is clamped separately, so near a border the square shrinks rather than shifts;
		// x=540 in w=1080 with y=0 and size 300 gives (-150, -1000, 150, -850).
		RectF FOCUS_RECT = new RectF(clamp(vaX - FOCUS_SIZE, -1000, 1000),
				clamp(vaY - FOCUS_SIZE, -1000, 1000),
				clamp(vaX + FOCUS_SIZE, -1000, 1000),
				clamp(vaY + FOCUS_SIZE, -1000, 1000));
		return new android.graphics.Rect(Math.round(FOCUS_RECT.left), Math.round(FOCUS_RECT.top), Math.round(FOCUS_RECT.right), Math.round(FOCUS_RECT.bottom));
	}

	/**
	 * Straight-line distance between the first two pointers; the event must carry at least two.
	 */
	public static float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
	}

	public static void adjustZoom(Camera cam, boolean zoomIn) {
		Camera.Parameters camParam = cam.getParameters();
		if (camParam.isZoomSupported()) {
			int maxZoom = camParam.getMaxZoom();
			int currentZoom = camParam.getZoom();

			// Moves the zoom index by one step, kept within 0..getMaxZoom; the parameters are
			// written back even when already at a bound.
			if (zoomIn && currentZoom < maxZoom)
				currentZoom++;
			else if (!zoomIn && currentZoom > 0)
				currentZoom--;

			camParam.setZoom(currentZoom);
			cam.setParameters(camParam);
		} else {
			LogFacade.logWarn(TAG, "zoom not supported");
		}
	}

	public static String chooseFocusMode(Camera cam, boolean continuousFocus) {
		List<String> supportedFocusModes = cam.getParameters().getSupportedFocusModes();
		// An empty string signals that the camera lists no focus modes.
		if (supportedFocusModes == null || supportedFocusModes.isEmpty()) {
			return "";
		}

		LogFacade.logInfo(TAG, "getSupportedFocusModes() = " + supportedFocusModes.toString());
		// The flag matters only when both continuous-video and macro are supported; otherwise the
		// first listed mode is returned whatever the flag.
		if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
				&& supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
			return !continuousFocus ? Camera.Parameters.FOCUS_MODE_MACRO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
		}

		return supportedFocusModes.get(0);
	}

	/**
	 * apply touch-focus
	 */
	public static Camera.Parameters applyTapFocus(View view, MotionEvent event, Camera.Parameters camParam) {
		String strFocusMode = Camera.Parameters.FOCUS_MODE_MACRO;
		int maxFocusArea = camParam.getMaxNumFocusAreas();
		int maxMeteringArea = camParam.getMaxNumMeteringAreas();

		int viewWidth = view.getWidth();
		int viewHeight = view.getHeight();
		android.graphics.Rect rectFocus = buildFocusRect(event.getX(), event.getY(), 1f, viewWidth, viewHeight);
		// The metering square is 1.5 times the focus square, both centred on the touch; each list
		// holds a single area of weight 800.
		android.graphics.Rect rectMetering = buildFocusRect(event.getX(), event.getY(), 1.5f, viewWidth, viewHeight);

		if (maxFocusArea > 0) {
			List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			focusAreas.add(new Camera.Area(rectFocus, 800));
			camParam.setFocusAreas(focusAreas);
		} else {
			LogFacade.logWarn(TAG, "focus areas not supported");
		}

		if (maxMeteringArea > 0) {
			List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
			meteringAreas.add(new Camera.Area(rectMetering, 800));
			camParam.setMeteringAreas(meteringAreas);
		} else {
			LogFacade.logWarn(TAG, "metering areas not supported");
		}

		camParam.setFocusMode(strFocusMode);

		// The changes take effect only once the caller passes these parameters to
		// Camera.setParameters.
		return camParam;
	}
}
