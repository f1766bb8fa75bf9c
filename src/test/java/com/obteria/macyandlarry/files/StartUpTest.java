/*
 * Logs in through the app's own UserApi calls before each test. It then checks that starting
 * MainActivity stores the domain the server reports, and that AboutActivity shows the installed
 * version with an up-to-date notice. logIn is static so other tests that need a user can call it.
 */
package com.obteria.macyandlarry.files;

import android.app.Application;
import android.widget.TextView;

import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.AboutActivity;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.api2.UserApi;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.register.manager.DomainManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /** t_zhang logs in on the stand-in's first area, as the login screen does */
    static void logIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The server is obtained before the requests below, which get their answers from it.
        AppRunner.server();
        UserApi.getDomains(app, domains -> {
            DomainManager.getInstance().saveDomain(app, domains.get(0));
            // In the success callback, the domain and password are set on the user before
            // updateUser stores it.
            UserApi.login(app, "t_zhang", "zhang123", user -> { }, null, (context, user) -> {
                user.setDomain(domains.get(0));
                user.setPassword("zhang123");
                ProcessUtil.updateUser(context, user);
            });
        }, null);
        // The calls above answer asynchronously, so this waits up to 10 seconds for the stored
        // user and fails otherwise.
        assertTrue(AppRunner.idle(10000, () -> ProcessUtil.getUser(app) != null));
    }

    @Before
    public void setUp() {
        logIn();
    }

    @Test
    public void mainScreenStartRefreshStoresTheServersDomain() throws Exception {
        // The server's first domain is changed before MainActivity starts. The stored upload URL
        // can then only match if the main screen fetched the domain again.
        AppRunner.server().getStore().domains.get(0).put("upload_url", "http://upload2.example");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppRunner.idle(10000, () -> "http://upload2.example".equals(
                DomainManager.getInstance().getDomain(RuntimeEnvironment.getApplication()).getUpload_url())));
    }

    @Test
    public void aboutScreenShowsTheInstalledVersionAsTheLatest() {
        // the installed build is the stand-in's version 1 (1.0.0), so no newer one is reported
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("当前版本 1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        TextView info = (TextView) about.findViewById(R.id.tv_version_info);
        // The version notice arrives asynchronously, so its text is checked only once it is
        // non-empty.
        assertTrue(AppRunner.idle(10000, () -> info.getText().length() > 0));
        assertEquals("已是最新版本\n首个版本。", info.getText().toString());
    }
}
