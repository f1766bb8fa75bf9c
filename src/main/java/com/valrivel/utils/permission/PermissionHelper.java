/*
 * Requests runtime permissions through RxPermissions and routes the Boolean result to one of three
 * callbacks. When the result is a refusal, it checks each permission in array order. The first one
 * that is still missing and has no rationale to show is reported as deny-and-don't-ask; otherwise
 * a plain denial is reported.
 */
package com.valrivel.utils.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.permission.model.PermissionInfo;
import com.valrivel.common.permission.RxPermissions;

import rx.functions.Action1;

/**
 * 权限申请，结果分为：全部允许 / 拒绝 / 拒绝且不再提示
 */
public class PermissionHelper {

    private static final PermissionHelper instance = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return instance;
    }

    public void requestPermissions(final Activity activity, final String[] permissions, final PermissionCallback callback) {
        final RxPermissions rxPermissions = RxPermissions.getInstance(activity);
        rxPermissions.request(permissions).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    callback.onGrant();
                    return;
                }
                // Example: the camera is refused with a rationale still available, and the
                // microphone is refused with none. The loop skips the camera and reports the
                // microphone. If both still allow a rationale, onDenied fires.
                for (String permission : permissions) {
                    // 被拒绝且系统不再弹出说明，即用户勾选了“不再提示”
                    if (!rxPermissions.hasPermission_(permission)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        // Returns on the first match, so only one permission is reported even when
                        // several qualify.
                        callback.onDenyAndNoRemind(new PermissionInfo(permission));
                        return;
                    }
                }
                callback.onDenied();
            }
        });
    }

    public interface PermissionCallback {
        void onGrant();

        void onDenied();

        void onDenyAndNoRemind(PermissionInfo info);
    }
}
