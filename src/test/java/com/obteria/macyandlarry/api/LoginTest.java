/*
 * Drives the login screen end to end under Robolectric. The static login helper fills the name and
 * password fields and clicks the button, and ApiTest reuses it. A correct password must start
 * MainActivity and store the user, and logout from MainActivity must clear the user and the cached
 * author info and return to LoginActivity. A wrong password must show the server's message in a
 * toast and leave no user behind.
 */
package com.obteria.macyandlarry.api;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.LoginActivity;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.ProcessUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Prepares the AppRunner server before each test, as the other test classes here do.
        AppRunner.server();
    }

    /** types the name and password into the login screen and presses the button */
    static Activity login(String name, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        // The click only starts the request; callers must wait with AppRunner.idle before checking
        // what it led to.
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void goodPasswordOpensMainScreenAndLogoutComesBack() {
        Activity activity = login("t_zhang", "zhang123");
        // peek leaves the recorded intent in place, so the next line can still consume it with
        // getNextStartedActivity.
        assertTrue(AppRunner.idle(10000, () -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("张老师", ProcessUtil.getUser(activity).getRealName());
        assertNotNull(ProcessUtil.getUser(activity).getDomain());

        // The started intent is only recorded, so MainActivity is built separately; logout is
        // clicked only after the author info has loaded, so its clearing can be observed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppRunner.idle(10000, () -> CacheManager.getAuthorInfo() != null));
        main.findViewById(R.id.btn_logout).performClick();
        assertNull(ProcessUtil.getUser(main));
        assertNull(CacheManager.getAuthorInfo());
        // The intent back to the login screen is looked up on the application's shadow rather than
        // on the main activity's.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        Activity activity = login("t_zhang", "wrong");
        assertTrue(AppRunner.idle(10000, () -> ShadowToast.getLatestToast() != null));
        // Nothing is started and no user is saved; the toast carries the same text ApiTest expects
        // from the 401 error body.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ProcessUtil.getUser(activity));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
