package cn.bralavia.stepearn.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.event.account.UserInfoEvent;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.ui.account.ChooseLoginActivity;

/** Which requests carry the token, the refresh on a 401 and what a failed refresh does. */
@RunWith(RobolectricTestRunner.class)
public class TokenInterceptorTest {
    private BackendServer server;
    private ApiService api;
    private AccountHelper account;
    private final List<UserInfoEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = Host.server();
        api = RetrofitHelper.getInstance().getServer();
        account = AccountHelper.getInstance();
        // AccountHelper is a singleton, so this clears tokens left behind by an earlier test.
        account.logout();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserInfo(UserInfoEvent event) {
        events.add(event);
    }

    @Test
    public void optionalToken() {
        // The server does not know this token, yet the request still succeeds with status 200 and
        // an empty list, with no refresh and no logout.
        account.setAccessToken("left-over");
        assertEquals(200, api.getLuckGold().blockingFirst().getStatus());
        assertTrue(api.getLuckGold().blockingFirst().getData().isEmpty());

        Host.login("13900001201");
        String access = account.getAccessToken();
        server.expireAccessToken("13900001201");
        // Five entries mean the 401 was answered with a refresh and the request was retried with
        // the new access token.
        assertEquals(5, api.getLuckGold().blockingFirst().getData().size());
        assertNotEquals(access, account.getAccessToken());
        // A successful refresh posts no UserInfoEvent and starts no activity.
        assertTrue(events.isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void failedRefreshLogsOut() {
        expireSession("13900001202");
        // awaitTerminalEvent blocks until the request ends with success or failure, so the logout
        // it causes has already happened.
        api.requestUserInfo().test().awaitTerminalEvent();
        assertFalse(account.isLogin());
        assertEquals("", account.getAccessToken());
        assertEquals(1, events.size());
        assertNull(events.get(0).getUserInfo());
        assertNull("skipLogin: false keeps the login page closed", nextStarted());
        // The toast is posted to the main looper, so the looper must run before the toast can be
        // read.
        Host.idle();
        assertEquals("登录已过期 请重新登录", Host.toast());

        // The second round fails on getLuckGold instead, adding a second logout event, and this
        // time the login page is opened.
        expireSession("13900001202");
        api.getLuckGold().test().awaitTerminalEvent();
        assertFalse(account.isLogin());
        assertEquals(2, events.size());
        Intent login = nextStarted();
        assertEquals(ChooseLoginActivity.class.getName(), login.getComponent().getClassName());
        // The intent must carry FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
        // started from a non-Activity context.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** A logged-in user whose access token expired and whose refresh token the server no longer knows. */
    private void expireSession(String phone) {
        Host.login(phone);
        server.expireAccessToken(phone);
        // Replaces the stored refresh token with one the server does not recognise, so the refresh
        // that follows the 401 fails.
        account.setRefreshToken("unknown");
    }

    private static Intent nextStarted() {
        // Takes the next recorded intent off the shadow application's queue, returning null when
        // no activity was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
