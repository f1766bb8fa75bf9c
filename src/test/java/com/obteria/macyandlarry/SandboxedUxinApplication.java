package com.obteria.macyandlarry;

import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.business.AppDataRefresher;
import com.obteria.macyandlarry.business.privacy.PrivacyManager;
import com.obteria.macyandlarry.config.PathConfig;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.valrivel.register.manager.DomainManager;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;

/**
 * The Application of every test (robolectric.properties). A device makes one Application and one external storage
 * per process; Robolectric makes new ones for each test while the app's statics stay in its class loader. So each
 * test starts as a new process would: ApiHelper's context is this Application, the database helper is opened anew
 * from it, DomainManager (which caches the saved domain), PrivacyManager (its context and the dialogs it shows) and
 * AppDataRefresher (its first Application, domain and user) are made anew, and the external storage is the one
 * PathConfig.ROOT_PATH was taken from (as are the FileProvider's roots).
 */
public class SandboxedUxinApplication extends UxinApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field context = ApiHelper.class.getDeclaredField("appContext");
            context.setAccessible(true);
            context.set(null, this);
            Field helper = DatabaseHelper.class.getDeclaredField("instance");
            helper.setAccessible(true);
            if (helper.get(null) != null) {
                ((DatabaseHelper) helper.get(null)).close();
            }
            helper.set(null, null);
            Field domains = DomainManager.class.getDeclaredField("instance");
            domains.setAccessible(true);
            domains.set(null, null);
            Field privacy = PrivacyManager.class.getDeclaredField("instance");
            privacy.setAccessible(true);
            privacy.set(null, null);
            for (Field field : AppDataRefresher.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(PathConfig.ROOT_PATH).getParent());
    }
}
