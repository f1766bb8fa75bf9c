package com.obteria.macyandlarry.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 给其他应用用的文件地址: Android 7 起经 FileProvider(授权名 包名.fileprovider), 之前为 file://
 */
public class FileProviderUtil {

    /**
     * On API 24 and up, the provider must be declared in the manifest with paths covering the
     * file, or getUriForFile throws IllegalArgumentException. Older versions get a plain file Uri.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
