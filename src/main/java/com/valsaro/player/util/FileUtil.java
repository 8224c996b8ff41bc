/*
 * Deletes a file tree children first, since a folder can only be deleted once it is empty.
 */
package com.valsaro.player.util;

import java.io.File;

public class FileUtil {

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static boolean deleteRecursively(File file) {
        // listFiles gives null for a plain file, which skips the loop; only the top delete's
        // result is returned.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteRecursively(children[i]);
        }
        return file.delete();
    }
}
