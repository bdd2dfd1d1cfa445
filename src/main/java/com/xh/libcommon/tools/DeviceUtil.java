/*
 * Gathers device and app facts from Build, PackageManager, Settings, TelephonyManager and the
 * current Configuration. getDeviceID chooses an identifier in this order: a non-empty OAID from
 * XhImp, then an ID saved earlier in the devicesyn preferences, then a new one hashed from Build
 * fields and saved there. It returns "unknown" when hashing yields nothing. Because the OAID is
 * checked first and never saved, it wins over a stored ID whenever it is available.
 */
package com.xh.libcommon.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.global.AppGlobals;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {

	private static final String DEVICESYN = "devicesyn";

	private static final String PREFS_DEVICE_ID = "device_id";

	// 获取设备唯一标识符
	// oaid > 已保存的设备号 > 根据设备信息生成， 保存在DEVICESYN配置文件中
	public static String getDeviceID() {
		String result = "unknown";

		SharedPreferences shared = AppGlobals.getApplication().getSharedPreferences(DEVICESYN, 0);
		// oaid不为空用oaid
		String oaid = XhImp.getInstance().getOAID();

		if (!TextUtils.isEmpty(oaid)) {
			return oaid;
		}

		// 优先从存储中取设备唯一id
		String device_id = shared.getString(PREFS_DEVICE_ID, null);
		if (!TextUtils.isEmpty(device_id)) {
			return device_id;
		}

		// 生成新的手机唯一id,保存在沙盒中,下次使用直接取出来
		StringBuilder deviceId = new StringBuilder();

		String imeiIMEI = "";
		if (!TextUtils.isEmpty(imeiIMEI)) {
			deviceId.append(imeiIMEI);
		}
		// 根据设备硬件信息生成的UUID
		String uuid = getDeviceUUID().replace("_", "");
		// getDeviceUUID always returns a 36-character UUID string, so the builder is never empty
		// here.
		if (!TextUtils.isEmpty(uuid)) {
			deviceId.append(uuid);
		}

		// 转为16进制
		if (deviceId.length() > 0) {
			try {
				// SHA-1 gives 20 bytes, so a saved ID is 40 uppercase hex characters; commit
				// writes synchronously, so the next call reads it back.
				String mdString = bytesToHex(getHashByString(deviceId.toString()));
				// If hashing failed, the digest and the hex string are empty, nothing is saved and
				// "unknown" is returned.
				if (null != mdString && mdString.length() > 0) {
					result = mdString;
					shared.edit().putString(PREFS_DEVICE_ID, result).commit();
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return "unknown";
	}

	/**
	 * 获取手机唯一的设备号
	 */
	public static String getImei() {
		// Any failure, such as a missing phone permission, returns an empty string.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) AppGlobals.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}
	public static String getAndroidId() {
		try {
			return Settings.Secure.getString(AppGlobals.getApplication().getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 是否横屏
	 */
	public static boolean isLandscapeOrientation() {
		// True only for ORIENTATION_LANDSCAPE; portrait, undefined and the 0 returned on failure
		// all give false.
		if (Configuration.ORIENTATION_LANDSCAPE == getOrientation()){
			return true;
		} else //noinspection PointlessBooleanExpression
			if (Configuration.ORIENTATION_PORTRAIT == getOrientation()){
			;
		} else {
			;
		}
		return false;
	}

	/**
	 * 16进制转换
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuilder hexStr = new StringBuilder();
		int num;
		for (byte aByte : bytes) {
			// Masking turns a signed byte into 0–255, so -1 becomes 255 and prints "FF"; 5 is
			// padded to "05".
			num = (aByte & 0xFF);
			String hexStrTemp = Integer.toHexString(num);
			if (hexStrTemp.length() == 1) {
				// 1得到一位的进行补0操作
				hexStr.append("0");
			}
			hexStr.append(hexStrTemp);
		}
		return hexStr.toString().toUpperCase(Locale.CHINA);
	}

	// 转为SHA1加密
	private static byte[] getHashByString(String info) {
		try {
			MessageDigest messageDigest;
			messageDigest = MessageDigest.getInstance("SHA1");
			messageDigest.reset();
			messageDigest.update(info.getBytes("UTF-8"));
			return messageDigest.digest();
		} catch (Exception e) {
			// On failure an empty array comes back, which getDeviceID treats as no ID.
			return "".getBytes();
		}
	}

	private static String getDeviceUUID() {
		String m_szDevIDShort = "100001" + Build.BOARD
				+ Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.ID + Build.MODEL + Build.PRODUCT + Build.SERIAL;
		// The two int hash codes widen to long with sign extension, so a negative hash fills the
		// upper 32 bits of its half with ones; the same Build fields always give the same UUID.
		return new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode()).toString();
	}

	/**
	 * 返回当前程序版本号
	 */
	public static int getPackageCode() {
		// Returns the versionCode, or 0 if the package lookup fails.
		int versionCode = 0;
		PackageManager pm = AppGlobals.getApplication().getPackageManager();
		try {
			versionCode = pm.getPackageInfo(AppGlobals.getApplication().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;

	}

	/**
	 * 返回当前程序版本名
	 */
	public static String getPackageName() {
		// Returns the app's versionName, not the package name, or null if the lookup fails.
		String versionName = null;
		PackageManager pm = AppGlobals.getApplication().getPackageManager();
		try {
			versionName = pm.getPackageInfo(AppGlobals.getApplication().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;

	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/*
	 * Build.MODEL Device name,用于获取产品的型号 如 ：GT-I9300 Build.MANU 类型：String
	 * 生产商，用于获取产品的品牌 如：samsung
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPhoneBrand() {
		return Build.BRAND;
	}

	public static String getDeviceName() {
		return Build.DEVICE;
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getVersionRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 当前手机方向
	 *
	 * @return 1 竖屏 2 横屏  0未检测到方向不做处理
	 */
	public static int getOrientation() {
		try {
			// Returns the Configuration orientation constant, or 0 when the resources cannot be
			// read.
			return AppGlobals.getApplication().getResources().getConfiguration().orientation;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

}
