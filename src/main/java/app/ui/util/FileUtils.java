/*
 * Deletes a file or a whole directory tree depth first: each directory is emptied before it is
 * deleted itself, since File.delete fails on a non-empty directory.
 */
package app.ui.util;

import java.io.File;

public final class FileUtils {
    /**
     * Deletes the file, or the folder with everything in it; false when nothing was deleted.
     */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is only that of deleting this entry; failures further down are ignored.
        return file.delete();
    }
}
