/*
 * Shows the installed version name, then asks VersionChecker for the latest version. The answer
 * arrives as a UxinVersion event on the main thread in onEventMainThread, which fills in the
 * status text. The activity registers with the bus before checkVersion runs, so the reply has a
 * subscriber, and it unregisters in onDestroy.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.business.version.VersionChecker;
import com.obteria.macyandlarry.entity.UxinVersion;
import com.obteria.macyandlarry.util.UpdateUtil;

import de.greenrobot.event.EventBus;

/**
 * 关于: 当前版本, 检查新版本(VersionChecker 经 EventBus 发来 UxinVersion)
 */
public class AboutActivity extends BaseActivity {

    private TextView versionInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        setTitle(R.string.about_title);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version, UpdateUtil.getVersionName(this)));
        versionInfoView = (TextView) findViewById(R.id.tv_version_info);
        EventBus.getDefault().register(this);
        new VersionChecker().checkVersion(this);
    }

    public void onEventMainThread(UxinVersion version) {
        // A null description adds nothing; otherwise the description goes on its own line below
        // the status text.
        String desp = version.getVersion_desp() == null ? "" : "\n" + version.getVersion_desp();
        versionInfoView.setText(version.hasNewVersion ? getString(R.string.about_new_version, version.getVersion_no()) + desp
                : getString(R.string.about_latest) + desp);
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the bus from holding, and calling into, this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
