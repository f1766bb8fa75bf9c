/*
 * Checks that the launcher routes to the privacy agreement until it is accepted, and that an
 * agreement stored in an unreadable form still leads to the dialog. launch builds whatever
 * activity the launch intent names and returns the intent that activity starts next. The routing
 * decision can therefore be read without running the next screen.
 */
package com.obteria.macyandlarry.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.activity.LoginActivity;
import com.obteria.macyandlarry.activity.PrivaceApplyActivity;
import com.obteria.macyandlarry.business.privacy.PrivacyManager;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    private Intent launch() throws Exception {
        Intent intent = AppRunner.launchIntent();
        // The class is looked up from the intent's component name, so the test follows whichever
        // activity the launch intent points at.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return shadowOf(Robolectric.buildActivity(cls, intent).setup().get()).getNextStartedActivity();
    }

    @Test
    public void agreementShowsAtFirstStartOnly() throws Exception {
        // With no stored user, the launcher's next step after acceptance is the login screen.
        ProcessUtil.updateUser(RuntimeEnvironment.getApplication(), null);
        PrivacyManager.getInstance().saveAllowed(false); // the singleton may keep an earlier test's context
        Intent first = launch();
        assertEquals(PrivaceApplyActivity.class.getName(), first.getComponent().getClassName());
        Robolectric.buildActivity(PrivaceApplyActivity.class, first).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this always waits the full 200 ms after the click.
        AppRunner.idle(200, () -> false);

        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void anUnreadableStoredAgreementShowsTheBuiltInOne() throws Exception {
        Field instance = PrivacyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance below build a new instance. That instance
        // reads the preference written on the next line, so this order matters.
        instance.set(null, null); // drop an earlier test's cached agreement
        // stored by an app version whose agreement had another shape
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), PrivacyManager.VERSION_KEY, "{\"keywords\":[1]}");
        PrivacyManager.getInstance().saveAllowed(false);
        Robolectric.buildActivity(PrivaceApplyActivity.class, launch()).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
