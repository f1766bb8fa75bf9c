package com.obteria.macyandlarry.homework;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.register.manager.DomainManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.Store;

/** a fresh database, the stand-in server and the seeded parent p_wang (1002) logged in */
final class HomeworkTestSupport {

    private HomeworkTestSupport() {
    }

    static Store setUp() throws Exception {
        Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        if (f.get(null) != null) {
            ((DatabaseHelper) f.get(null)).close();
        }
        f.set(null, null);
        // ApiHelper keeps the application it first saw; this test's is another
        Field context = ApiHelper.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        Store store = AppRunner.server().getStore();
        login("1002", "p_wang", "wang123", "王小明家长", "1");
        return store;
    }

    /** the user and the area's domain as the login screen keeps them (the plain password signs the upload token request) */
    static void login(String id, String name, String password, String realName, String type) {
        Domain domain = new Domain();
        domain.setApi_url("http://api.example");
        domain.setUpload_url("http://upload.example");
        domain.setPls_url("http://pls.example");
        domain.setCms_url("http://cms.example");
        User user = new User();
        user.setUserId(id);
        user.setRegisterName(name);
        user.setPassword(password);
        user.setRealName(realName);
        user.setType(type);
        user.setDomain(domain);
        ProcessUtil.updateUser(RuntimeEnvironment.getApplication(), user);
        DomainManager.getInstance().saveDomain(RuntimeEnvironment.getApplication(), domain);
    }

    /** a message the teacher 1001 sent to class group 501 */
    static Store.Message message(String id, int type, String createdAt, String content) {
        Store.Message m = new Store.Message();
        m.message_id = id;
        m.message_type = type;
        m.sender_id = "1001";
        m.group_id = "501";
        m.created_at = createdAt;
        m.text = content;
        return m;
    }

    /** the parent 1002's work handed in for homework h1 */
    static Store.Work work(String text, String createAt) {
        Store.Work work = new Store.Work();
        work.id = "w1";
        work.message_id = "h1";
        work.submitter_id = "1002";
        work.text = text;
        work.create_at = createAt;
        return work;
    }

    /** a finger drags the pull-to-refresh view from its top down (fromStart) or from its bottom up */
    static void pull(View view, boolean fromStart) {
        float top = 20, bottom = view.getHeight() - 20;
        float from = fromStart ? top : bottom, to = fromStart ? bottom : top;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {from, (from + to) / 2, to, to};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
