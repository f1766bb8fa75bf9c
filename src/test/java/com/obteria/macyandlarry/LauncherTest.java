/*
 * Checks where the manifest's launcher activity sends the user once privacy consent is stored.
 * With no stored user it goes to the login screen; with a stored user who has a domain and a
 * password it goes to the main screen. launch builds the launcher from its launch intent, runs it
 * through setup, and returns the class name of the first activity it started.
 */
package com.obteria.macyandlarry;

import android.app.Activity;
import android.content.Intent;

import com.obteria.macyandlarry.activity.LoginActivity;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.business.privacy.PrivacyManager;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private String launch() throws Exception {
        Intent intent = AppRunner.launchIntent();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(cls, intent).setup().get();
        // If the launcher starts nothing, getNextStartedActivity returns null and the test fails
        // with a NullPointerException.
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensLoginWithoutUserAndMainWithOne() throws Exception {
        PrivacyManager.getInstance().saveAllowed(true);
        // Clears any stored user so that the first launch sees none.
        ProcessUtil.updateUser(RuntimeEnvironment.getApplication(), null);
        assertEquals(LoginActivity.class.getName(), launch());

        User user = new User();
        user.setUserId("t1");
        user.setRealName("王老师");
        // as the login screen keeps him: with his area's domain and the password that signs requests
        Domain domain = new Domain();
        domain.setApi_url("http://api.example");
        user.setDomain(domain);
        user.setPassword("123456");
        ProcessUtil.updateUser(RuntimeEnvironment.getApplication(), user);
        assertEquals(MainActivity.class.getName(), launch());
    }
}
