/*
 * Shows a video's thumbnail as the whole screen and plays the video when the thumbnail is tapped.
 * startPreview packs the thumbnail and file URLs into the intent; onCreate loads the thumbnail
 * through the shared image loader, and the click handler reads the file URL back from the same
 * intent.
 */
package com.obteria.macyandlarry.activity.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;

/**
 * 视频预览: 显示视频的首帧图, 点击后全屏播放
 */
public class VideoPreviewActivity extends BaseActivity {

    /**
     * Starts this screen; thumbUrl and fileUrl travel as the "thumb_url" and "file_url" extras
     * that onCreate and the click handler read.
     */
    public static void startPreview(Context context, String thumbUrl, String fileUrl, View from) {
        context.startActivity(new Intent(context, VideoPreviewActivity.class)
                .putExtra("thumb_url", thumbUrl).putExtra("file_url", fileUrl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView thumbView = new ImageView(this);
        setContentView(thumbView);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("thumb_url"), thumbView);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileOpenUtils.playVideo(VideoPreviewActivity.this, "", getIntent().getStringExtra("file_url"), false);
            }
        });
    }
}
