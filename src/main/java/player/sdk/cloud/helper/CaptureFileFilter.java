/*
 * Picks out the logcat capture files that LogcatHelper names c_MM-dd_HH-mm-ss.txt when listing the
 * work directory.
 */
package player.sdk.cloud.helper;

import java.io.File;
import java.io.FilenameFilter;

class CaptureFileFilter implements java.io.FilenameFilter {
    public boolean accept(File dir, String fileName) {
        // String.matches has to match the whole file name, so a name with any text after the txt
        // ending is rejected.
        return fileName.matches("c_.*_.*.txt");
    }
}
