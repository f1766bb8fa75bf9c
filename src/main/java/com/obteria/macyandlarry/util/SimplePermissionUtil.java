package com.obteria.macyandlarry.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.config.PermissionConfig;
import com.valrivel.common.permission.RxPermissions;

import rx.functions.Action1;

/**
 * 申请权限, 全部允许后执行回调; 拒绝时提示
 */
public class SimplePermissionUtil {

    private static final SimplePermissionUtil instance = new SimplePermissionUtil();

    public interface Callback {
        void onGrant();
    }

    public static SimplePermissionUtil getInstance() {
        return instance;
    }

    private void request(final Context context, final Callback callback, String... permissions) {
        RxPermissions.getInstance(context).request(permissions).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    callback.onGrant();
                } else {
                    Toast.makeText(context, "权限被拒绝, 请在系统设置中允许", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** 存储读写 */
    public void requestStoragePermisstion(Callback callback) {
        request(UxinApplication.getContext(), callback, PermissionConfig.STORAGE_PERMISSIONS);
    }

    /** 存储读写, 在 activity 中申请 */
    public void requestStoragePermisstion(Activity activity, Callback callback) {
        request(activity, callback, PermissionConfig.STORAGE_PERMISSIONS);
    }

    /** 只要相机 */
    public void requestCameraOnlyPermisstion(Activity activity, Callback callback) {
        request(activity, callback, Manifest.permission.CAMERA);
    }

    /** 相机和写存储(拍照后保存) */
    public void requestCameraPermisstion(Activity activity, Callback callback) {
        request(activity, callback, PermissionConfig.CAMERA_PERMISSIONS);
    }
}
