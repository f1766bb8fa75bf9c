/*
 * Exercises API helpers under Robolectric against the server that AppRunner.server() returns:
 * error-message parsing for three JSON error layouts plus a non-JSON body and a timeout, the order
 * of a login's local processor versus its listener, the blocking SSO call, and group create,
 * rename and quit checked in the server's Store. Each asynchronous call records into a list or
 * AtomicReference from its callback. The test then waits with AppRunner.idle(10000, condition) and
 * asserts that it returned true before reading what was recorded.
 */
package com.obteria.macyandlarry.api;

import android.content.Context;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api2.UserApi;
import com.obteria.macyandlarry.business.session.UserSessionManager;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.group.GroupApi;
import com.obteria.macyandlarry.entity.UserBuyInfo;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DataParseError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * The Robolectric application context, used for every API call and for the string resources
     * the parser falls back to.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called before each test; the same call later hands back the server whose Store the group
        // test inspects.
        AppRunner.server();
    }

    @Test
    public void errorMessagesOfEveryShape() {
        ErrorMessageParser parser = new ErrorMessageParser();
        // Each case wraps a different JSON layout in a DataParseError, so the text must be taken
        // from error.message, error_msg or status.message respectively.
        assertEquals("用户名或密码错误", parser.getVolleyErrorMessage(context,
                new DataParseError("{\"error\":{\"code\":401,\"message\":\"用户名或密码错误\"}}")));
        assertEquals("卡号不存在", parser.getVolleyErrorMessage(context,
                new DataParseError("{\"error_code\":\"1\",\"error_msg\":\"卡号不存在\"}")));
        assertEquals("群组不存在", parser.getVolleyErrorMessage(context,
                new DataParseError("{\"status\":{\"code\":\"1\",\"message\":\"群组不存在\"}}")));
        // A body that is not JSON falls back to the parse_error resource, and a TimeoutError,
        // which has no body, maps to time_out.
        assertEquals(context.getString(R.string.parse_error), parser.getVolleyErrorMessage(context, new DataParseError("<html>")));
        assertEquals(context.getString(R.string.time_out), parser.getVolleyErrorMessage(context, new TimeoutError()));
    }

    @Test
    public void localProcessorRunsBeforeTheListener() {
        List<String> order = new ArrayList<>();
        // The first returned domain is saved before login is issued, so the login request runs
        // with a domain in place; domains.get(0) needs at least one domain.
        UserApi.getDomains(context, domains -> {
            com.valrivel.register.manager.DomainManager.getInstance().saveDomain(context, domains.get(0));
            // The fifth argument is passed null; the last lambda is the local processor, which
            // receives the context and the parsed user.
            UserApi.login(context, "p_wang", "wang123", user -> order.add("listener"), null,
                    (ctx, user) -> order.add("local:" + user.getRealName()));
        }, null);
        // Waiting for two entries and then checking their positions proves the processor ran
        // before the listener, not merely that both ran.
        assertTrue(AppRunner.idle(10000, () -> order.size() == 2));
        assertEquals("local:王小明家长", order.get(0));
        assertEquals("listener", order.get(1));
    }

    @Test
    public void ssoLoginBlocksForItsAnswerAndTheBuyStateIsUnpaid() throws Exception {
        // Reuses LoginTest's screen login and waits until ProcessUtil holds a user before any
        // session call.
        LoginTest.login("p_wang", "wang123");
        assertTrue(AppRunner.idle(10000, () -> ProcessUtil.getUser(context) != null));
        AtomicReference<Object> sso = new AtomicReference<>();
        // requestSsoLoginSync blocks until its answer arrives, so it runs on its own thread while
        // the main thread keeps looping in AppRunner.idle; a VolleyError is kept in the same
        // reference instead of being lost on the worker.
        Thread worker = new Thread(() -> {
            try {
                sso.set(ApiHelper.requestSsoLoginSync());
            } catch (VolleyError e) {
                sso.set(e);
            }
        });
        worker.start();
        assertTrue(AppRunner.idle(10000, () -> !worker.isAlive()));
        // String.valueOf puts the actual result, such as a captured VolleyError, into the failure
        // message.
        assertTrue(String.valueOf(sso.get()), sso.get() instanceof SSOAuthInfo);
        assertNotNull(((SSOAuthInfo) sso.get()).getUt());

        AtomicReference<UserBuyInfo> buy = new AtomicReference<>();
        // loadBuyInfo answers through its callback; for an unpaid account the ut service list is
        // null or empty, and getUtServices on a fresh manager returns null.
        new UserSessionManager(context).loadBuyInfo(buy::set);
        assertTrue(AppRunner.idle(10000, () -> buy.get() != null));
        assertTrue(buy.get().getUtService() == null || buy.get().getUtService().isEmpty());
        assertEquals(null, new UserSessionManager(context).getUtServices());
    }

    @Test
    public void aGroupIsCreatedRenamedAndQuit() {
        LoginTest.login("t_zhang", "zhang123");
        assertTrue(AppRunner.idle(10000, () -> ProcessUtil.getUser(context) != null));
        AtomicReference<FriendGroup> created = new AtomicReference<>();
        // Empty group name and members 1002 and 1003; the stored list expects the creator 1001
        // first, giving 1001, 1002, 1003.
        GroupApi.createGroup(context, "", "1002,1003", created::set, null, null);
        assertTrue(AppRunner.idle(10000, () -> created.get() != null));
        String id = created.get().getGroupId();
        standin.Store store = AppRunner.server().getStore();
        assertEquals(Arrays.asList("1001", "1002", "1003"), store.group(id).members);

        List<String> answers = new ArrayList<>();
        // Each callback appends one entry, so counts of 1 and then 2 mark the rename and the quit
        // finishing in turn.
        GroupApi.renameGroup(context, id, "家委会", code -> answers.add("renamed"), null);
        assertTrue(AppRunner.idle(10000, () -> answers.size() == 1));
        assertEquals("家委会", store.group(id).name);
        GroupApi.quitGroup(context, id, code -> answers.add("quit"), null);
        assertTrue(AppRunner.idle(10000, () -> answers.size() == 2));
        // After quitting, the creator's id 1001 must be gone from the server-side member list,
        // while the group itself still exists.
        assertFalse(store.group(id).members.contains("1001"));
    }
}
