/*
 * Directory creation, the external files path via MainApplication.context, copying with overwrite,
 * and recursive deletion.
 */
package com.fennovel.app.common;

import com.fennovel.app.MainApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {
    public static void initDir(String path) {
        new File(path).mkdirs();
    }

    public static String getExternalAppFilesPath() {
        return MainApplication.context.getExternalFilesDir(null).getAbsolutePath();
    }

    public static void copyFile(File from, File to) throws IOException {
        // Creates the target's parent folders first; REPLACE_EXISTING overwrites a target that
        // already exists.
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** 删除文件或整个目录 */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file, so only directories recurse; children go first
        // because a directory must be empty to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
