/*
 * Full-screen viewer for one image. It builds an ImageView in code, loads the message's source
 * image through the shared ImageLoader, and closes when the image is tapped.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.entity.Message;

import java.io.File;

/**
 * 单张大图: extra msg(Message 的 source_image_url, 本地文件或服务器地址), 点图片关闭
 */
public class BigImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        Message message = (Message) getIntent().getSerializableExtra("msg");
        String url = message == null ? null : message.source_image_url;
        boolean local = url != null && new File(url).exists();
        ImageLoader.getInstance().displayImage(ImageViewPagerActivity.toImageUri(url, local), imageView);
    }
}
