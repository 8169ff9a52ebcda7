/*
 * Checks PhoneLoginActivity on its own: the validation toasts, the 60-second resend countdown and
 * what failed requests leave on screen. Each test gets a freshly built, resumed activity with the
 * user logged out, and keeps its phone, code, send and login views. The countdown test replaces
 * RxJava's computation scheduler with a TestScheduler so time moves only when tick advances it.
 * tearDown destroys the activity and removes that handler, so later tests get the real scheduler.
 */
package cn.bralavia.stepearn.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.model.account.AccountHelper;

/** The checks and the resend countdown of the SMS login screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private BackendServer server;
    private ActivityController<PhoneLoginActivity> controller;
    private TextView phone, code, getCode, login;

    @Before
    public void setUp() {
        server = Host.server();
        AccountHelper.getInstance().logout();
        controller = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
        PhoneLoginActivity activity = controller.get();
        phone = activity.findViewById(R.id.etPhone);
        code = activity.findViewById(R.id.etCode);
        getCode = activity.findViewById(R.id.btnGetCode);
        login = activity.findViewById(R.id.btnLogin);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Clears the TestScheduler installed by countdown; without this it would keep driving
        // computation work in later tests.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void inputChecks() {
        // Checks run phone first: empty, then 10 digits, then 11 digits starting with 12, and only
        // after a valid phone is the empty code reported.
        assertToast(getCode, "请输入手机号");
        assertToast(login, "请输入手机号");
        phone.setText("1390000110");
        assertToast(getCode, "请输入正确的手机号");
        phone.setText("12900001101");
        assertToast(login, "请输入正确的手机号");
        phone.setText("13900001101");
        assertToast(login, "请输入验证码");
        // None of the refused clicks reached the server, so no code exists for this phone yet.
        assertNull(server.smsCode("13900001101"));

        getCode.performClick();
        Host.waitFor(() -> server.smsCode("13900001101") != null);
        // Picks a code sure to differ from the issued one: if the server issued 000000, 111111 is
        // sent instead.
        code.setText("000000".equals(server.smsCode("13900001101")) ? "111111" : "000000");
        login.performClick();
        Host.waitFor(() -> "验证码错误".equals(Host.toast()));
        assertFalse(AccountHelper.getInstance().isLogin());
    }

    @Test
    public void countdown() {
        TestScheduler clock = new TestScheduler();
        // The countdown's timer then runs on clock, so only tick moves it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        phone.setText("13900001102");
        getCode.performClick();
        Host.waitFor(() -> !getCode.isEnabled());
        // Right after sending, the button is disabled but keeps its label until the first second
        // passes.
        assertEquals("发送验证码", getCode.getText().toString());
        tick(clock, 1);
        // One second gives 59; 58 more give 1 while still disabled; the 60th restores the label
        // and enables the button.
        assertEquals("还有59秒", getCode.getText().toString());
        tick(clock, 58);
        assertEquals("还有1秒", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        tick(clock, 1);
        assertEquals("发送验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
        // Five extra seconds change nothing, showing the countdown stopped rather than going
        // negative.
        tick(clock, 5);
        assertEquals("发送验证码", getCode.getText().toString());

        getCode.performClick();
        Host.waitFor(() -> !getCode.isEnabled());
        // A second send starts a fresh countdown at 59.
        tick(clock, 1);
        assertEquals("还有59秒", getCode.getText().toString());
    }

    /** A refused code starts no countdown; a login whose user info fails closes the loading and says why. */
    @Test
    public void failedRequests() {
        phone.setText("13900001103");
        server.refuseNext("GET api/public/web/sms", "发送过于频繁");
        getCode.performClick();
        Host.waitFor(() -> "发送过于频繁".equals(Host.toast()));
        // A refused send leaves the button enabled with its label, so no countdown began.
        assertTrue(getCode.isEnabled());
        assertEquals("发送验证码", getCode.getText().toString());

        getCode.performClick();
        Host.waitFor(() -> !getCode.isEnabled());
        code.setText(server.smsCode("13900001103"));
        // The code is right but the user fetch answers 500, so the loading dialog is closed, the
        // error is toasted, no login is stored and the screen stays open.
        server.failNext("GET api/app/user");
        login.performClick();
        Host.waitFor(() -> String.valueOf(Host.toast()).startsWith("HTTP 500"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AccountHelper.getInstance().isLogin());
        assertFalse(controller.get().isFinishing());
    }

    private static void tick(TestScheduler clock, int seconds) {
        // Host.idle after advancing lets the UI work posted by the timer run before the label is
        // read.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        Host.idle();
    }

    private static void assertToast(TextView button, String text) {
        // Clears earlier toasts so the assertion reads only the toast from this click.
        ShadowToast.reset();
        button.performClick();
        Host.idle();
        assertEquals(text, Host.toast());
    }
}
