package com.obteria.macyandlarry.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.obteria.macyandlarry.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片: 相册返回的地址, 压缩采样, 分享缩略图
 */
public class PictureUtil {

    /** 缩略图最长边 */
    private static final int THUMB_SIZE = 200;
    /** 发送的原图最长边 */
    private static final int SAMPLE_SIZE = 1280;
    /** 交给网页的裁剪图最长边 */
    private static final int CROP_SIZE = 640;

    public static Uri getIntentUri(Intent data) {
        return data == null ? null : data.getData();
    }

    /** 按最长边不超过 maxSize 采样读入 */
    private static Bitmap decodeSampled(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= maxSize) {
            return bitmap;
        }
        float scale = maxSize / (float) longSide;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** 采样后存为 JPEG 到 AppConfig.IMAGE_PATH, 文件名 prefix + 原名 */
    private static File saveSampled(String path, int maxSize, String prefix) throws IOException {
        Bitmap bitmap = decodeSampled(path, maxSize);
        if (bitmap == null) {
            throw new IOException("不能读取图片: " + path);
        }
        File out = FileUtil.createFile(AppConfig.IMAGE_PATH, prefix + new File(path).getName());
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    public static File getThumbnail(String path) throws IOException {
        return saveSampled(path, THUMB_SIZE, "thumb_");
    }

    public static File getSampOriginalPic(String path) throws IOException {
        return saveSampled(path, SAMPLE_SIZE, "sample_");
    }

    /** 裁剪后的图片采样成 JPEG 的 Base64 文字, 失败时为 null */
    public static String getCropImgStr(String fileName) {
        Bitmap bitmap = decodeSampled(fileName, CROP_SIZE);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** 转为 PNG 字节, needRecycle 时回收原图 */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /** 同步加载网络图片并缩到 width x height 以内(在工作线程调用) */
    public static Bitmap getHeaderBitmap(String url, int width, int height) {
        return ImageLoader.getInstance().loadImageSync(url, new ImageSize(width, height));
    }

    /** http(s) 地址且以图片扩展名结尾 */
    public static boolean isValidPicUrl(String url) {
        if (!StringUtil.isCommonUrl(url)) {
            return false;
        }
        String type = StringUtil.patternType(url);
        return "jpg".equals(type) || "jpeg".equals(type) || "png".equals(type) || "gif".equals(type)
                || "bmp".equals(type) || "webp".equals(type);
    }
}
