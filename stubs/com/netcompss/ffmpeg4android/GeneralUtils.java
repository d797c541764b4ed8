// Stand-in for com.netcompss.ffmpeg4android.GeneralUtils (the FFmpeg4Android library), which is
// not served here. Not the real library: only the file check the app calls
// (ManageWorkSpaceScreenController, EditGroupActivity).
package com.netcompss.ffmpeg4android;

import java.io.File;

/**
 * File helpers.
 */
public final class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * True when {@code path} names an existing file that holds at least one byte; false for a
     * null path, a missing file, a directory or an empty file.
     */
    public static boolean checkIfFileExistAndNotEmpty(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
