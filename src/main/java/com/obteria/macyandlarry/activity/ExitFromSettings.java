/*
 * Captures one photo with the camera into a new file under AppConfig.IMAGE_PATH, handing the
 * camera a FileProvider URI as the output. On return it reports the path only if the file exists.
 * The photo field is saved in the instance state, so if the activity is recreated while the camera
 * is open, the result still points to the right file.
 */
package com.obteria.macyandlarry.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.util.FileProviderUtil;

import java.io.File;

/**
 * 网页选照片: 用相机拍一张, 把文件路径放在结果的 "filename" 中返回; 取消或失败时结果为 RESULT_CANCELED
 */
public class ExitFromSettings extends BaseActivity {

    private static final int REQUEST_CAMERA = 1;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the camera request is already running, so only the target file is
        // restored and the camera is not started again.
        if (savedInstanceState != null) {
            photo = (File) savedInstanceState.getSerializable("photo");
            return;
        }
        File dir = new File(AppConfig.IMAGE_PATH);
        // The result of mkdirs is not checked. If the directory cannot be made, no file appears
        // and the caller gets RESULT_CANCELED.
        dir.mkdirs();
        photo = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.getFileUri(this, photo));
        // Grants the camera app write access to the provider URI so it can save the photo there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo", photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both RESULT_OK and an existing file. Otherwise no result is set, and Android's
        // default RESULT_CANCELED goes back to the caller.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photo.exists()) {
            setResult(RESULT_OK, new Intent().putExtra("filename", photo.getPath()));
        }
        // Finishes in every case, with or without a result.
        finish();
    }
}
