/*
 * Manages logcat capture files in the work directory. startLogcat first keeps only the three
 * newest c_*.txt captures and deletes every log.txt.* file. It then starts logcat writing to a new
 * timestamped capture, clearing the log buffer first if asked to. cleanupLogcat either runs a
 * shell command built from a native format string and the device serial, or deletes a file whose
 * path comes from the native side.
 */
package player.sdk.cloud.helper;

import android.os.Build;

import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.utils.LogFacade;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public final class LogcatHelper {

    public static void cleanupLogcat(boolean isNeedDetailLog) {
        try {

            if (isNeedDetailLog) {
                String format = AcsPlayer.nativeString(1);
                String serialNumber = Build.SERIAL;
                // The native string is used as a printf-style format with the serial as its only
                // argument. waitFor blocks until the shell exits. Exceptions are swallowed.
                Process p = Runtime.getRuntime().
                        exec(new String[]{"sh", "-c", String.format(format, serialNumber)});
                p.waitFor();
            } else {
                File file = new File(AcsPlayer.nativeString(2));
                file.delete();
            }
        } catch (Exception ex) {
        }
    }

    public static void startLogcat(boolean clear) {
        try {
            //只保留最新3个抓取文件(文件名带时间),并删除 log.txt.* 文件
            trimOldLogs();
            deleteCaptures();
            if (clear) {
                // This branch goes through sh -c because the && chain needs a shell.
                String captureCmd = "logcat -c && logcat -f " + newCaptureFileName();
                LogFacade.logInfo("LogcatHelper", captureCmd);
                Runtime.getRuntime().exec(new String[]{"sh", "-c", captureCmd});
            } else {
                String captureCmd = "logcat -f " + newCaptureFileName();
                LogFacade.logInfo("LogcatHelper", captureCmd);
                // exec(String) splits the command on whitespace, so the work directory path must
                // contain no spaces.
                Runtime.getRuntime().exec(captureCmd);
            }
        } catch (IOException ex) {
            LogFacade.logError("LogcatHelper", ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * The pattern has no year, so names sort in time order only within one year. A single
     * formatter is shared by every call.
     */
    private final static SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd_HH-mm-ss");

    private static String newCaptureFileName() {
        // No separator is added between the work directory and the file name, so the directory
        // string must already end with one.
        return String.format("%sc_%s.txt", AcsConfig.getWorkDir(), timestampFormat.format(new Date()));
    }

    private static File[] listSortedCaptures(File dir) {
        // listFiles returns null when the directory can't be read, and that null is passed back to
        // the caller.
        File[] files = dir.listFiles(new CaptureFileFilter());
        //日期自动降序排序
        if (files != null && files.length > 1) {
            Arrays.sort(files, new FileNameComparator());
        }
        return files;
    }

    private static void trimOldLogs() {
        File dir = new File(AcsConfig.getWorkDir());
        File files[] = listSortedCaptures(dir);
        final int keep_size = 3;
        if (files != null && files.length > keep_size) {
            // After the descending sort, indexes 0 to 2 hold the three newest files. For example,
            // with five captures, the entries at indexes 4 and 3 are deleted.
            for (int i = files.length - 1; i >= keep_size; i--) {
                File file = files[i];
                file.delete();
                LogFacade.logInfo("LogcatHelper", "delete: " + file.getAbsolutePath());
            }
        }
    }

    private static void deleteCaptures() {
        File dir = new File(AcsConfig.getWorkDir());
        File[] deleteArray = dir.listFiles(new LogFileFilter());
        if (deleteArray == null || deleteArray.length <= 0) {
            return;
        }
        for (File capture : deleteArray) {
            capture.delete();
        }
    }
}
