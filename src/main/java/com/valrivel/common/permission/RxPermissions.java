/*
 * Requests runtime permissions through Observables. Each request checks which permissions are
 * already held, opens ShadowActivity for the rest and combines the per-permission results into one
 * boolean. A map from permission name to PublishSubject is shared by every caller and tracks
 * requests still in progress. A permission already being asked for is therefore waited on, not
 * asked again. ShadowActivity reports back through onRequestPermissionsResult, which completes and
 * removes the matching subjects.
 */
package com.valrivel.common.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * 运行时权限申请（RxJava 1）：未授予的权限交给 ShadowActivity 申请，结果经 Observable 发出
 */
public class RxPermissions {

    private static RxPermissions sSingleton;

    private final Context mCtx;
    // 正在申请中的权限 → 结果
    private final Map<String, PublishSubject<Boolean>> mSubjects = new HashMap<String, PublishSubject<Boolean>>();

    public static RxPermissions getInstance(Context ctx) {
        if (sSingleton == null) {
            // The application context is kept so the singleton holds no activity.
            sSingleton = new RxPermissions(ctx.getApplicationContext());
        }
        return sSingleton;
    }

    private RxPermissions(Context ctx) {
        mCtx = ctx;
    }

    /**
     * 订阅时申请权限，全部允许时发出 true，否则发出 false
     */
    public Observable<Boolean> request(final String... permissions) {
        // defer postpones the checks and the activity launch until subscription, and repeats them
        // for each subscriber.
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                List<Observable<Boolean>> results = new ArrayList<Observable<Boolean>>();
                List<String> unrequested = new ArrayList<String>();
                for (String permission : permissions) {
                    if (hasPermission_(permission)) {
                        results.add(Observable.just(true));
                        continue;
                    }
                    PublishSubject<Boolean> subject = mSubjects.get(permission);
                    if (subject == null) {
                        subject = PublishSubject.create();
                        mSubjects.put(permission, subject);
                        // Only permissions with no pending subject are sent to the activity.
                        unrequested.add(permission);
                    }
                    results.add(subject);
                }
                if (!unrequested.isEmpty()) {
                    Intent intent = new Intent(mCtx, ShadowActivity.class);
                    intent.putExtra(ShadowActivity.EXTRA_PERMISSIONS, unrequested.toArray(new String[unrequested.size()]));
                    // NEW_TASK is required because the activity is started from the application
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(intent);
                }
                // all emits false at the first false, and true once every source has completed
                // with true; one granted and one denied permission give false.
                return Observable.merge(results).all(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean granted) {
                        return granted;
                    }
                });
            }
        });
    }

    public boolean hasPermission_(String permission) {
        return ContextCompat.checkSelfPermission(mCtx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // Empty arrays fail and clear every pending subject, including those from other requests.
        if (permissions.length == 0) {
            List<PublishSubject<Boolean>> pending = new ArrayList<PublishSubject<Boolean>>(mSubjects.values());
            mSubjects.clear();
            for (PublishSubject<Boolean> subject : pending) {
                subject.onNext(false);
                subject.onCompleted();
            }
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // remove both finds and drops the entry, so a later request for the same permission
            // starts a new system request.
            PublishSubject<Boolean> subject = mSubjects.remove(permissions[i]);
            if (subject != null) {
                subject.onNext(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                subject.onCompleted();
            }
        }
    }
}
