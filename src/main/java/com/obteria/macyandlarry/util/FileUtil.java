/*
 * Maps download URLs and names to local paths, checks for and deletes files and directories,
 * copies assets and formats sizes. The resource paths are built by plain string concatenation, so
 * the resource directory string has to end with a separator for the paths to be valid. The web
 * audio and recording paths are built with File instead. File names come from the last URL
 * segment, with the query and fragment removed for resource and web audio paths.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;

import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.config.PathConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具: 下载资源的本地路径, 网页音频缓存, 录音文件, 目录操作
 */
public class FileUtil {

    /** 网页音频缓存目录名(在 PathConfig.ROOT_PATH 下) */
    private static final String WEB_AUDIO_DIR = "webaudio";

    /**
     * 读取经过编码隐藏的 asset. 本项目不带这种解码, 也不带这种 asset: 返回 null, 调用方走自己的失败分支
     */
    public static String getAssetFileByDecode(Context context, String fileName) {
        return null;
    }

    /** 目录不存在时先创建 */
    public static File createFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The result of mkdirs is ignored, so a failure shows up only when the returned file
            // is opened.
            dir.mkdirs();
        }
        // Only the File object is returned; no file is created on disk here.
        return new File(dir, fileName);
    }

    /** 按 GBK 做 url 解码, 失败时原样返回 */
    public static String gbkStrDecode(String str) {
        try {
            // Decodes %XX escapes as GBK bytes and '+' as a space. A malformed escape throws
            // IllegalArgumentException, and the input is returned instead.
            return URLDecoder.decode(str, "GBK");
        } catch (Exception e) {
            return str;
        }
    }

    /** 下载资源的保存目录 */
    public static String getResourcePath() {
        return PathConfig.ROOT_PATH + PathConfig.RESOURCE_DIR;
    }

    /** 地址最后一段, 去掉参数 */
    public static String getFileNameByUrl(String url) {
        String name = getFileNameByUrlOrginal(url);
        // The query is cut before the fragment. For example, "a/b/c.mp3?x=1#t" becomes
        // "c.mp3?x=1#t" and then "c.mp3".
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        end = name.indexOf('#');
        return end >= 0 ? name.substring(0, end) : name;
    }

    /** 地址最后一段, 原样 */
    public static String getFileNameByUrlOrginal(String url) {
        if (url == null) {
            return "";
        }
        // With no '/' in the URL, lastIndexOf returns -1 and the whole string is returned; a
        // trailing '/' gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** 地址对应的已下载文件是否存在, 文件名取自地址 */
    public static boolean checkFileByUrl(String url) {
        // The name is used here without GBK decoding, unlike getFilePathByUrl, so for an encoded
        // name the two methods point to different files.
        return new File(getResourcePath() + getFileNameByUrl(url)).exists();
    }

    /** 以 fileName 保存的已下载文件是否存在 */
    public static boolean checkFileByUrl(String url, String fileName) {
        return new File(getResourcePath() + fileName).exists();
    }

    /** 地址下载后保存的路径(文件名按 GBK 解码) */
    public static String getFilePathByUrl(String url) {
        // A download must be saved under this decoded name for getFilePathByUrl and
        // createFileByUrl to find it.
        return getResourcePath() + gbkStrDecode(getFileNameByUrl(url));
    }

    public static String getFilePathByUrl(String url, String fileName) {
        return getResourcePath() + fileName;
    }

    public static File createFileByUrl(String url) {
        return new File(getFilePathByUrl(url));
    }

    public static File createFileByName(String fileName) {
        return new File(getResourcePath() + fileName);
    }

    /** 网页音频地址的本地缓存路径 */
    public static String getWebAudioByUrl(String url) {
        return getWebAudioByName(getFileNameByUrl(url));
    }

    public static String getWebAudioByName(String name) {
        // The path is built with File under ROOT_PATH/webaudio, and the name is not GBK-decoded.
        return new File(new File(PathConfig.ROOT_PATH, WEB_AUDIO_DIR), name).getPath();
    }

    public static boolean checkWebAudioByUrl(String url) {
        return new File(getWebAudioByUrl(url)).exists();
    }

    /** 录音文件的路径 */
    public static String getAudioFilePathByName(String name) {
        return new File(AppConfig.VOICE_PATH, name).getPath();
    }

    public static boolean checkFilePathExists(String path) {
        // Null and empty paths count as missing without touching the file system.
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Only regular files are deleted; a directory or a missing path returns false.
        return file.isFile() && file.delete();
    }

    /** 删除目录及其下所有内容 */
    public static boolean deleteDirectory(String path) {
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // listFiles returns null for a plain file or for a missing or unreadable path, which ends
        // the recursion there. The results of deleting children are ignored, and only the final
        // delete decides the return value.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /** 目录下(含子目录)的所有文件, 目录不存在时为空 */
    public static List<File> listFile(String dirPath) {
        List<File> files = new ArrayList<File>();
        collectFiles(new File(dirPath), files);
        return files;
    }

    private static void collectFiles(File dir, List<File> files) {
        // A missing path or a plain file gives null here, which leaves the list empty.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, files);
            } else {
                files.add(child);
            }
        }
    }

    /** 把 asset 复制到 destPath */
    public static boolean copyAssets(Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        // destPath must include a parent directory, because that directory is created before the
        // copy and outside the try.
        dest.getParentFile().mkdirs();
        // try-with-resources closes both streams even when the copy fails, but a failure can leave
        // a partial file at destPath.
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("copyAssets " + assetName + ": " + e.getMessage());
            return false;
        }
    }

    /** 文件大小显示为 B/KB/MB/GB */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.##");
        // Uses 1024-based units with up to two decimals. For example, 1536 gives "1.5KB" and
        // 1048576 gives "1MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
