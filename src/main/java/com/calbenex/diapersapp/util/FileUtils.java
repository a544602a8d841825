/*
 * File helpers that create a file with its parent directories, check existence and external
 * storage, write a string and create directories. Failures are logged under "FileUtil" and
 * reported as null or false instead of being thrown.
 */
package com.calbenex.diapersapp.util;

import android.annotation.TargetApi;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 文件处理工具类
 */
public class FileUtils {
    /**
     * Matches runs of characters other than space, ASCII letters, digits, underscore, dot and
     * parentheses.
     */
    private static final Pattern illegalCharPattern = Pattern.compile("[^ A-Za-z0-9_.()]+");
    private static String logTag = "FileUtil";

    /**
     * make sure a file exists
     */
    public static File ensureFile(File file) {
        try {
            if (!file.exists()) {
                File parentDir = file.getParentFile();
                // The mkdirs result is ignored; if it fails, createNewFile throws IOException,
                // which is caught below and returns null.
                if (parentDir != null && !parentDir.exists())
                    parentDir.mkdirs();
                if (!file.exists())
                    file.createNewFile();
            }
        } catch (IOException exception) {
            Log.e(logTag, "", exception);
            return null;
        }
        return file;
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean writeFile(File file, String content, boolean append) {
        boolean bSucc = false;
        // Null or empty content writes nothing and returns false, so an existing file is not
        // truncated even when append is false.
        if (file == null || TextUtils.isEmpty(content)) {
            return false;
        }
        if (!file.exists()) {
            // If ensureFile returns null, the FileOutputStream constructor throws
            // NullPointerException; the catch below handles it and the method returns false.
            file = ensureFile(file);
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, append);
            // getBytes uses the platform default charset.
            fileOutputStream.write(content.getBytes());
            fileOutputStream.flush();
            bSucc = true;
        } catch (Exception exception) {
            Log.e(logTag, "", exception);
        } finally {
            if (fileOutputStream != null)
                try {
                    fileOutputStream.close();
                } catch (IOException exception) {
                    Log.e(logTag, "", exception);
                }
        }
        return bSucc;
    }

    public static boolean writeFilePath(String filePath, String content, boolean append) {
        return writeFile(new File(filePath), content, append);
    }

    /**
     * 创建公共图片目录
     */
    @TargetApi(8)
    public static boolean createPicturesDir() {
        if (!isExternalStorageMounted()) {
            return false;
        }
        // getExternalStoragePublicDirectory方法接口限制不能少于API8
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false when the directory already exists, so an existing Pictures
        // directory reports false.
        return dir.mkdirs();
    }

    /**
     * 创建目录
     */
    public static boolean ensureDir(File file) {
        try {
            if (!file.exists()) {
                // The mkdirs result is ignored, so the method returns true unless an exception is
                // thrown.
                file.mkdirs();
            }
        } catch (Exception e) {
            Log.e(logTag, "create dir error", e);
            return false;
        }
        return true;
    }
}
