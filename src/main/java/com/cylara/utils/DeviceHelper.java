/*
 * Derives a device identifier and reports network details. listInterfaceAddresses scans interfaces
 * whose names start with wlan, eth, br or en, and records each non-loopback, non-link-local IPv4
 * address as "name&mac&ip"; getLocalIp and getMacId split those entries. getDeviceId keeps an ID
 * in the persist.sys.boxid system property, which it reads through reflection and refills from a
 * Settings value, the preferred interface's MAC or a random UUID. getCachedDeviceId computes that
 * ID once per process. replaceNativeLibraryDir separately rewrites the class loader's native
 * library search path.
 */
package com.cylara.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 设备工具类
 */

public final class DeviceHelper {

    /**
     * Built once at class load; BinderFactory maps this name to a NullBinderStub, whose asBinder
     * returns null.
     */
    private static final Object nullBinder = BinderFactory.createNullBinder();

    private static final Object stubBinder = BinderFactory.createDefaultBinder();

    /**
     * Order matters: findPreferredInterface tries the prefixes in this sequence, so a wlan entry
     * wins over an eth one.
     */
    private static final List<String> interfacePrefixes = createInterfacePrefixes();

    public static String getLocalIp() {
        List<String> interfaces = listInterfaceAddresses();
        if (interfaces != null && !interfaces.isEmpty()) {
            for (String ip : interfaces) {
                return ip.split("&")[2];
            }
        }

        return "0.0.0.0";
    }

    private static boolean hasInterfacePrefix(String name) {
        for (String prefix : interfacePrefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Synchronized so that concurrent first callers in this process don't each generate and store
     * a different ID. The stored property decides the path: a lowercase UUID is returned at once,
     * a MAC-shaped value skips refilling, and anything else is refilled.
     */
    public static synchronized String getDeviceId(Context context) {
        // Kept only if the property read itself throws; it isn't MAC-shaped, so the catch path
        // then replaces it with getMacId().
        String boxId = "00000000-0000-0000-C000-000000000046";
        Throwable eat = null;

        try {
            Class<?> systemPropClass = ReflectionUtil2.findClass("android.os.SystemProperties");
            boxId = (String) ReflectionUtil2.invokeStaticMethod(systemPropClass, "get", "persist.sys.boxid", "");
            // 已保存的 ID 有效时直接返回，否则依次尝试其他来源并保存
            if (isRandomId(boxId)) {
                return boxId;
            }
            if (!isMacAddress(boxId)) {
                boxId = Settings.Global.getString(context.getContentResolver(), "gray_boxid");

                if (!isMacAddress(boxId)) {
                    boxId = DeviceHelper.getMacId();
                }

                // getMacId never returns null but may return the fixed fallback, which fails this
                // MAC check and so leads to a random UUID.
                if (!isMacAddress(boxId)) {
                    boxId = UUID.randomUUID().toString();
                }

                // Stores the chosen ID, then reads it back with the chosen ID as the default
                // value, so the caller gets what the property holds afterwards.
                ReflectionUtil2.invokeStaticMethod(systemPropClass, "set", "persist.sys.boxid", boxId);
                return (String) ReflectionUtil2.invokeStaticMethod(systemPropClass, "get", "persist.sys.boxid", boxId);
            }
        } catch (Throwable throwable) {
            eat = throwable;
        }

        if (eat != null) {
            eat.printStackTrace();
            LogFacade.logError(DeviceHelper.class.getSimpleName(), eat.toString());
        }
        // Reached for a stored MAC-shaped ID or after an exception; for example, a throw after a
        // UUID was generated but before it was stored leaves a non-MAC value, so the MAC-derived
        // ID is returned instead.
        boxId = !isMacAddress(boxId) ? DeviceHelper.getMacId() : boxId;
        return boxId;
    }

    /**
     * DeviceIdHolder computes the ID on first use from AppContext.getContext(), so AppContext.init
     * must have run before then or getDeviceId receives a null context.
     */
    public static String getCachedDeviceId() {
        return DeviceIdHolder.boxId;
    }


    private static List<String> createInterfacePrefixes() {
        List<String> prefixes = new ArrayList<String>(10);
        prefixes.add("wlan");
        prefixes.add("eth");
        prefixes.add("br");
        prefixes.add("en");
        return prefixes;
    }

    /**
     * Logs every collected entry, then takes index 1 of the preferred entry, so "eth0&<mac>&<ip>"
     * yields "<mac>"; with no entry it returns the fixed fallback ID, never an empty string.
     */
    private static String getMacId() {
        List<String> list = listInterfaceAddresses();

        String boxId = "";
        if (list != null && !list.isEmpty()) {
            for (String item : list) {
                LogFacade.logInfo(DeviceHelper.class.getSimpleName(), item);
            }

            boxId = DeviceHelper.findPreferredInterface(list);
        }

        if (boxId.isEmpty()) {
            boxId = "00000000-0000-0000-C000-000000000046";
        } else {
            boxId = boxId.split("&")[1];
        }

        return boxId;
    }

    /**
     * The prefix loop is the outer one, so list order only breaks ties within one prefix: with
     * entries for eth0 and then wlan0, wlan0 is chosen.
     */
    private static String findPreferredInterface(List<String> list) {
        // 优先选择 wlan, eth, br, en
        for (String prefix : interfacePrefixes) {
            for (String item : list) {
                if (item.startsWith(prefix)) {
                    return item;
                }
            }
        }

        return "";
    }

    /**
     * Swaps the app's native library directory in the class loader's DexPathList for lbiDir. The
     * context's class loader must be a PathClassLoader, or the cast throws. Only the first entry
     * whose absolute path equals ApplicationInfo.nativeLibraryDir is replaced; if none matches,
     * the path list stays as it was.
     */
    public static void replaceNativeLibraryDir(Context context, File lbiDir) {
        PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
        Object dexPathList = ReflectionUtil2.getField(pathClassLoader, "pathList");
        // DexPathList
        Object nativeLibDirs = ReflectionUtil2.getField(dexPathList, "nativeLibraryDirectories");
        ApplicationInfo info = context.getApplicationInfo();
        // The field may hold either a List or a File[]; both forms are edited in place and the
        // same object is then written back.
        if (nativeLibDirs instanceof List) {
            List<File> fileList = (List<File>) nativeLibDirs;
            for (int i = 0; i < fileList.size(); i++) {
                File item = fileList.get(i);
                if (item.getAbsolutePath().equals(info.nativeLibraryDir)) {
                    fileList.set(i, lbiDir);
                    break;
                }
            }
        } else if (nativeLibDirs instanceof File[]) {
            File[] fileList = (File[]) nativeLibDirs;
            for (int i = 0; i < fileList.length; i++) {
                File item = fileList[i];
                if (item.getAbsolutePath().equals(info.nativeLibraryDir)) {
                    fileList[i] = lbiDir;
                    break;
                }
            }
        }
        ReflectionUtil2.setField(dexPathList, "nativeLibraryDirectories", nativeLibDirs);
    }

    /**
     * Returns an empty list when nothing qualifies; a SocketException is logged and ends the scan,
     * keeping the entries already found. Each entry needs a six-byte hardware address, so an
     * interface without one adds nothing even if it has an IPv4 address, and an interface with two
     * IPv4 addresses adds two entries with the same name and MAC.
     */
    public static List<String> listInterfaceAddresses() {
        List<String> lst = new LinkedList<String>();
        Enumeration<NetworkInterface> en = null;
        try {
            en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                String name = nif.getName().toLowerCase();
                // example wlan0, eth0, lo
                if (hasInterfacePrefix(name)) {
                    Enumeration<InetAddress> ips = nif.getInetAddresses();
                    while (ips.hasMoreElements()) {
                        InetAddress inetAddress = ips.nextElement();
                        LogFacade.logInfo(DeviceHelper.class.getSimpleName(),
                                "[" + name + "]" + inetAddress + ", isIpv4=" + isIpv4Address(inetAddress)
                                        + ", isLoopbackAddress=" + inetAddress.isLoopbackAddress()
                                        + ", isLinkLocalAddress=" + inetAddress.isLinkLocalAddress());
                        if (!(inetAddress.isLoopbackAddress() || inetAddress.isLinkLocalAddress()) && isIpv4Address(inetAddress)) {
                            byte[] addrData = nif.getHardwareAddress();
                            if (addrData != null && addrData.length == 6) {
                                // For a byte argument, %02x prints two hex digits even when the
                                // byte is negative, e.g. (byte) 0xAB gives "ab", so the MAC part
                                // is always the 17-character shape that isMacAddress checks.
                                String str = String.format("%s&%02x:%02x:%02x:%02x:%02x:%02x&%s", name, addrData[0], addrData[1], addrData[2], addrData[3], addrData[4], addrData[5], inetAddress.getHostAddress());
                                lst.add(str);
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            LogFacade.logError(DeviceHelper.class.getSimpleName(), e.toString());
        }
        return lst;
    }

    private static boolean isMacAddress(String boxId) {
        // Checks shape only: any 17 characters with colons at every third position match, whatever
        // the other characters are.
        return (boxId != null) && (Pattern.matches("..:..:..:..:..:..", boxId));
    }

    private static boolean isRandomId(String boxId) {
        // Matches the lowercase form produced by UUID.randomUUID().toString().
        return (boxId != null)
                && Pattern.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}", boxId);
    }

    /**
     * Tells IPv4 from IPv6 by the raw address length, which is 4 bytes against 16.
     */
    private static boolean isIpv4Address(InetAddress address) {
        byte[] addrData = address.getAddress();
        return (addrData != null) && (addrData.length == 4);
    }

    /**
     * Lazy holder: the JVM initializes boxId exactly once, on the first getCachedDeviceId call,
     * and class initialization makes that thread-safe.
     */
    private static class DeviceIdHolder {

        private static final String boxId = DeviceHelper.getDeviceId(AppContext.getContext());
    }

    static class BinderFactory {

        public static Object createDefaultBinder() {
            return new NullBinder();
        }

        public static Object createNullBinder() {
            return new NullBinderStub();
        }
    }
}
