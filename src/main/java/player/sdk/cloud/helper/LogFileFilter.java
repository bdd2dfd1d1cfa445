/*
 * Accepts files whose names start with "log.txt.", such as log.txt.1, so that LogcatHelper can
 * delete them.
 */
package player.sdk.cloud.helper;

import java.io.File;
import java.io.FilenameFilter;

class LogFileFilter implements java.io.FilenameFilter {
    public boolean accept(File dir, String fileName) {
        return fileName.startsWith("log.txt.");
    }
}
