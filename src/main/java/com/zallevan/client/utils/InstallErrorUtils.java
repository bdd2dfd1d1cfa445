package com.zallevan.client.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the package manager's failure code (INSTALL_FAILED_..., INSTALL_PARSE_FAILED_...) from an
 * install's output.
 */
public final class InstallErrorUtils {
    private static final Pattern CODE = Pattern.compile("INSTALL_(PARSE_)?FAILED_[A-Z_]+");

    private InstallErrorUtils() {
    }

    public static String parseInstallError(String output) {
        if (TextUtils.isEmpty(output)) {
            return "";
        }
        Matcher m = CODE.matcher(output);
        return m.find() ? m.group() : "";
    }

    /** The uploaded copy is useless when the file itself is bad: parse failures and invalid APKs. */
    public static boolean isCacheDeletable(String code) {
        return !TextUtils.isEmpty(code) && (code.startsWith("INSTALL_PARSE_FAILED") || "INSTALL_FAILED_INVALID_APK".equals(code));
    }
}
