/*
 * Runs account flows the way a user does: it launches MainActivity, then follows each screen the
 * app starts by reading the next started intent from the application and building that activity.
 * The backend from Host.server() answers the HTTP calls, and tests drive it by reading issued SMS
 * codes, refusing or failing the next request and expiring tokens. Every activity built through
 * launch is kept in one list so tearDown can destroy all of them. setUp logs out first, so each
 * test starts logged out unless it calls Host.login itself.
 */
package cn.bralavia.stepearn.ui.account;

import static cn.bralavia.stepearn.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.model.account.UserInfo;
import cn.bralavia.stepearn.ui.main.MainActivity;
import cn.bralavia.stepearn.wxapi.WXEntryActivity;

/** The account jobs as a user runs them from MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private BackendServer server;
    /**
     * Filled only by launch; tearDown walks it in launch order to pause, stop and destroy each
     * activity.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void setUp() {
        server = Host.server();
        // Clears any login left by an earlier test in the same process.
        AccountHelper.getInstance().logout();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : launched) c.pause().stop().destroy();
    }

    @Test
    public void phoneLogin() {
        MainActivity main = launchMain();
        ChooseLoginActivity choose = loginFromMine(main);
        choose.findViewById(R.id.btnPhoneLogin).performClick();
        PhoneLoginActivity login = opened(PhoneLoginActivity.class);
        String phone = "13900001001";
        this.<EditText>view(login, R.id.etPhone).setText(phone);
        TextView getCode = view(login, R.id.btnGetCode);
        getCode.performClick();
        // The button turning disabled shows the SMS request succeeded and the countdown began;
        // only then has the server issued a code to read.
        Host.waitFor(() -> !getCode.isEnabled());
        this.<EditText>view(login, R.id.etCode).setText(server.smsCode(phone));
        login.findViewById(R.id.btnLogin).performClick();
        // Waiting for the login screen to finish lets the async login complete before anything is
        // asserted.
        Host.waitFor(login::isFinishing);

        // A successful login starts MainActivity again; nextStarted takes that intent off the
        // queue.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        UserInfo user = AccountHelper.getInstance().getUserInfo();
        assertEquals(phone, user.getPhoneNumber());
        assertFalse(AccountHelper.getInstance().getAccessToken().isEmpty());
        assertLoggedInState(main, user);
    }

    @Test
    public void wechatLogin() {
        MainActivity main = launchMain();
        ChooseLoginActivity choose = loginFromMine(main);
        choose.findViewById(R.id.btnWxLogin).performClick();
        Host.idle();
        // The test environment has no WeChat app, so the button only shows this toast.
        assertEquals("您还未安装微信", toast());

        // A cancelled answer still finishes the entry screen but leaves the user logged out.
        WXEntryActivity cancelled = wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(cancelled.isFinishing());
        Host.settle();
        assertFalse(AccountHelper.getInstance().isLogin());

        // The code is accepted but the following user fetch is refused, so the refusal text is
        // toasted, no login happens and the choice screen stays open.
        server.refuseNext("GET api/app/user", "账号已冻结");
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "wx-13900001002");
        Host.waitFor(() -> "账号已冻结".equals(toast()));
        assertFalse(AccountHelper.getInstance().isLogin());
        assertFalse(choose.isFinishing());

        // The same code now succeeds: the entry screen finishes, then the choice screen closes and
        // MainActivity is started.
        WXEntryActivity answered = wechatAnswers(BaseResp.ErrCode.ERR_OK, "wx-13900001002");
        assertTrue(answered.isFinishing());
        Host.waitFor(choose::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertLoggedInState(main, AccountHelper.getInstance().getUserInfo());
    }

    @Test
    public void stayingLoggedIn() throws Exception {
        UserInfo user = Host.login("13900001003");
        // a new process: nothing in memory, the database opened again by App
        java.lang.reflect.Field cached = AccountHelper.class.getDeclaredField("userInfo");
        // The private cached userInfo is cleared through reflection and App.onCreate is run again,
        // so isLogin below has to be answered from stored data, not memory.
        cached.setAccessible(true);
        cached.set(AccountHelper.getInstance(), null);
        RuntimeEnvironment.getApplication().onCreate();

        assertTrue(AccountHelper.getInstance().isLogin());
        MainActivity main = launchMain();
        main.findViewById(R.id.tvTabMine).performClick();
        Host.settle();
        assertEquals(user.getNickname(), this.<TextView>view(main, R.id.tvNickName).getText().toString());
    }

    @Test
    public void tokenRefresh() {
        Host.login("13900001005");
        MainActivity main = launchMain();
        Map<String, Object> edit = new HashMap<>();
        edit.put("nickname", "走路达人");
        // The nickname is changed on the server while the token is still valid, so a later fetch
        // that shows it proves a refreshed token was used.
        RetrofitHelper.getInstance().getServer().requestEditUserInfo(edit).blockingFirst();
        String token = AccountHelper.getInstance().getAccessToken();
        // After this, the mine page's user request must fail with the old token and retry with a
        // refreshed one; the new token is then asserted to differ.
        server.expireAccessToken("13900001005");
        // the mine page asks for the user once, when first shown
        main.findViewById(R.id.tvTabMine).performClick();
        Host.waitFor(() -> "走路达人".equals(this.<TextView>view(main, R.id.tvNickName).getText().toString()));
        assertNotEquals(token, AccountHelper.getInstance().getAccessToken());
        assertTrue(AccountHelper.getInstance().isLogin());
    }

    @Test
    public void logout() throws Exception {
        Host.login("13900001004");
        String token = AccountHelper.getInstance().getAccessToken();
        // Non-zero values are stored so that logout resetting them to 0 can be seen.
        SPStaticUtils.put("sign_time", 1234L);
        SPStaticUtils.put("step_time", 1234L);
        MainActivity main = launchMain();
        main.findViewById(R.id.tvTabMine).performClick();
        Host.settle();
        clickText(main, "系统设置");
        SettingActivity setting = opened(SettingActivity.class);
        setting.findViewById(R.id.tvLogout).performClick();
        // The logout confirmation is the most recently created dialog; its decor view is searched
        // for the confirm text.
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), "确定退出");
        Host.waitFor(setting::isFinishing);

        assertFalse(AccountHelper.getInstance().isLogin());
        assertEquals(0L, SPStaticUtils.getLong("sign_time"));
        assertEquals(0L, SPStaticUtils.getLong("step_time"));
        // A raw request with the old bearer token gets 401, showing logout revoked the token on
        // the server, not only locally.
        Request me = new Request.Builder().url(server.baseUrl() + "api/app/user")
                .header("Authorization", "Bearer " + token).build();
        assertEquals(401, new OkHttpClient().newCall(me).execute().code());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvLogin).getVisibility());
        assertEquals("0", this.<TextView>view(main, R.id.tvMineGold).getText().toString());
        main.findViewById(R.id.tvTabHome).performClick();
        Host.settle();
        // With no user, the home coins show the logged-out values instead of the user's pool.
        assertEquals("12", this.<TextView>view(main, R.id.gold_coin_1).getText().toString());
        assertEquals("10", this.<TextView>view(main, R.id.gold_coin_6).getText().toString());
    }

    @Test
    public void protocolPages() {
        MainActivity main = launchMain();
        main.findViewById(R.id.tvTabHome).performClick();
        // Tapping a coin while logged out opens the login choice.
        main.findViewById(R.id.gold_coin_1).performClick();
        ChooseLoginActivity choose = opened(ChooseLoginActivity.class);
        choose.findViewById(R.id.tvPrivacyProtocol).performClick();
        ProtocolActivity privacy = opened(ProtocolActivity.class);
        Host.waitFor(() -> loadedHtml(privacy) != null);
        assertTrue(loadedHtml(privacy).contains("隐私政策"));

        // The service protocol fetch fails once, so the retry view shows; clicking retry fetches
        // again, loads the HTML and hides the retry view.
        server.failNext("GET api/public/app/protocol/service");
        choose.findViewById(R.id.tvServiceProtocol).performClick();
        ProtocolActivity service = opened(ProtocolActivity.class);
        Host.waitFor(() -> service.findViewById(R.id.base_retry) != null
                && service.findViewById(R.id.base_retry).isShown());
        service.findViewById(R.id.base_retry).performClick();
        Host.waitFor(() -> loadedHtml(service) != null);
        assertTrue(loadedHtml(service).contains("服务协议"));
        assertFalse(service.findViewById(R.id.base_retry).isShown());
    }

    /** Mine shows the stored user (the server's data) and home shows the user's luck coins from the server. */
    private void assertLoggedInState(MainActivity main, UserInfo user) {
        Host.settle();
        assertEquals(View.GONE, main.findViewById(R.id.tvLogin).getVisibility());
        assertEquals(user.getNickname(), this.<TextView>view(main, R.id.tvNickName).getText().toString());
        // The mine gold is shown with a thousands separator.
        assertEquals("1,000", this.<TextView>view(main, R.id.tvMineGold).getText().toString());
        // The pool is fetched straight from the server with the app's own API, then the test waits
        // until the first home coin shows its first entry.
        List<String> pool = RetrofitHelper.getInstance().getServer().getLuckGold().blockingFirst().getData();
        Host.waitFor(() -> this.<TextView>view(main, R.id.gold_coin_1).getText().toString().equals(pool.get(0)));
    }

    /** Plays WeChat: its answer to the auth request arrives at WXEntryActivity. */
    private WXEntryActivity wechatAnswers(int errCode, String code) {
        // Fills a SendAuth response, packs it into a bundle and sends it through the SDK, which
        // starts an activity in this app's package. That started intent is taken off the queue,
        // given the token extra, and launched as WXEntryActivity, so the response reaches the
        // activity's handler.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = nextStarted().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return launch(WXEntryActivity.class, intent);
    }


    /**
     * Returns null until the WebView, the container's first child, has been given HTML through
     * loadDataWithBaseURL; after that it returns that HTML.
     */
    private static String loadedHtml(ProtocolActivity activity) {
        ViewGroup container = activity.findViewById(R.id.llWebContainer);
        WebView web = (WebView) container.getChildAt(0);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The 我的 tab's login button opens the login choice. */
    private ChooseLoginActivity loginFromMine(MainActivity main) {
        main.findViewById(R.id.tvTabMine).performClick();
        Host.settle();
        main.findViewById(R.id.tvLogin).performClick();
        return opened(ChooseLoginActivity.class);
    }

    private MainActivity launchMain() {
        // An empty intent is enough; launch sets its target class.
        MainActivity main = launch(MainActivity.class, new Intent());
        Host.settle();
        return main;
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setClass points the intent at type, so a started intent taken from the queue launches
        // the right activity. The controller is recorded before setup, which runs the lifecycle up
        // to resumed.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
        launched.add(controller);
        return controller.setup().get();
    }

    private <T extends Activity> T opened(Class<T> type) {
        // Consumes the next started intent and fails if it targets another class, so screens must
        // be opened in the order the app starts them.
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = launch(type, intent);
        Host.settle();
        return activity;
    }

    private static Intent nextStarted() {
        // Pops the oldest started intent not yet read; null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The generic return lets callers pick the view type without a cast, as in
     * this.<EditText>view(...).
     */
    private <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void clickText(Activity activity, String text) {
        // The result is ignored; finding no match leaves the screen unchanged.
        clickText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for a shown TextView whose text equals text exactly. If performClick
     * returns false, the search goes on to later views, so the first view whose click is handled
     * wins.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
