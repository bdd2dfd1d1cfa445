/*
 * Sorts files by name in descending order, so for timestamped capture names the latest comes
 * first.
 */
package player.sdk.cloud.helper;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator<File> {
    public int compare(File arg0, File arg1) {
        return arg1.getName().compareTo(arg0.getName());
    }
}
