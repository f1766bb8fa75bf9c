/*
 * Builds Universal Image Loader display options for avatars and thumbnails. Both cache in memory
 * and on disk, and both decode to RGB_565, which uses 2 bytes per pixel instead of 4 and drops
 * transparency.
 */
package com.obteria.macyandlarry.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader 的显示参数
 */
public class ImgOptionBuilder {

    /** 头像/图标: 加载中, 地址为空和失败时都显示 defaultRes */
    public static DisplayImageOptions getHeaderOptions(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** 缩略图 */
    public static DisplayImageOptions getThumbImgOptions() {
        // EXACTLY decodes the image scaled down to the target size of the view. Unlike the avatar
        // options, no placeholder images are set here.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
