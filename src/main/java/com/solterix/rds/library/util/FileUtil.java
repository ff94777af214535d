package com.solterix.rds.library.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * True when the folder exists; when create is true a missing folder is made first.
     */
    public static boolean verifyOrCreateFolder(boolean create, String path) {
        File folder = new File(path);
        if (folder.isDirectory()) {
            return true;
        }
        return create && folder.mkdirs();
    }

    /**
     * True when the file was deleted. A null path deletes nothing.
     */
    public static boolean removeFile(String path) {
        return path != null && new File(path).delete();
    }
}
