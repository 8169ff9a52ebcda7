/*
 * Robolectric tests of the Mine tab in MainActivity, and of the step record screen opened from it.
 * When logged in, the tab shows server data and opens each entry. When logged out, protected
 * entries lead to login. The step record screen shows the chosen day's panel. openMine builds
 * MainActivity, clicks the Mine tab and settles. entry finds a function row by its exact label.
 * tap clicks a view and returns, through Screens.started, the class name of the activity that was
 * started.
 */
package cn.bralavia.stepearn.ui.mine;

import static cn.bralavia.stepearn.ui.mine.Screens.started;
import static cn.bralavia.stepearn.ui.mine.Screens.text;
import static cn.bralavia.stepearn.ui.mine.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.model.account.UserInfo;
import cn.bralavia.stepearn.ui.account.ChooseLoginActivity;
import cn.bralavia.stepearn.ui.account.SettingActivity;
import cn.bralavia.stepearn.ui.account.persion_data.PersonalDataActivity;
import cn.bralavia.stepearn.ui.account.wallet.MyWalletActivity;
import cn.bralavia.stepearn.ui.main.MainActivity;
import cn.bralavia.stepearn.ui.mine.step_record.StepRecordActivity;
import cn.bralavia.stepearn.ui.withdraw.MyBankcardActivity;
import cn.bralavia.stepearn.widget.chatview.ScrollChartView;

@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

    @Before
    public void setUp() {
        Host.server();
    }

    private static MainActivity openMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabMine).performClick();
        Host.settle();
        return main;
    }

    private static View entry(MainActivity main, String name) {
        ViewGroup entries = main.findViewById(R.id.llMineFunction);
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Labels are compared exactly, and every row is read as a TextView.
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(name)) return entries.getChildAt(i);
        }
        throw new AssertionError("no entry " + name);
    }

    private static String tap(MainActivity main, View view) {
        view.performClick();
        return started(main);
    }

    @Test
    public void loggedInShowsServerDataAndOpensEntries() {
        Host.login("13900005001");
        // gold earned after the login: only the server knows it
        RetrofitHelper.getInstance().getServer().getTaskReward("1").blockingFirst();
        MainActivity main = openMine();
        // The test waits for both the gold and the ad, since each may arrive separately.
        Host.waitFor(() -> "1,200".equals(text(main, R.id.tvMineGold)) && main.findViewById(R.id.ivUserCenterAd).isShown());
        UserInfo user = AccountHelper.getInstance().getUserInfo();
        // The nickname and money shown must match the account helper's user. The level reads LV0.
        assertEquals(List.of(user.getNickname(), "LV0", "1,200", user.getUserGoldVO().getMoney()),
                texts(main, R.id.tvNickName, R.id.tvVipLevel, R.id.tvMineGold, R.id.tvMineMoney));
        assertEquals(View.GONE, main.findViewById(R.id.tvLogin).getVisibility());
        assertEquals(MyWalletActivity.class.getName(), tap(main, entry(main, "我的钱包")));
        assertEquals(MyBankcardActivity.class.getName(), tap(main, entry(main, "银行卡包")));
        assertEquals(StepRecordActivity.class.getName(), tap(main, entry(main, "步数记录")));
        assertEquals(SettingActivity.class.getName(), tap(main, entry(main, "系统设置")));
        // Tapping the header opens personal data when logged in.
        assertEquals(PersonalDataActivity.class.getName(), tap(main, main.findViewById(R.id.llUserHeader)));
    }

    @Test
    public void loggedOutOffersLogin() {
        AccountHelper.getInstance().logout();
        MainActivity main = openMine();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llUserInfo).getVisibility());
        // With no account, the gold reads 0.
        assertEquals("0", text(main, R.id.tvMineGold));
        assertEquals(ChooseLoginActivity.class.getName(), tap(main, main.findViewById(R.id.tvLogin)));
        assertEquals(ChooseLoginActivity.class.getName(), tap(main, main.findViewById(R.id.llUserHeader)));
        // The wallet needs a login, while settings open without one.
        assertEquals(ChooseLoginActivity.class.getName(), tap(main, entry(main, "我的钱包")));
        assertEquals(SettingActivity.class.getName(), tap(main, entry(main, "系统设置")));
    }

    /** Today 4501 of 10000 steps; the days before have none. The share is rounded up. */
    @Test
    public void stepRecordShowsTheChosenDay() {
        Host.login("13900005002");
        // Sets the daily target to 10000, which the panel's target text repeats.
        RetrofitHelper.getInstance().getServer().requestSettingBodyData(Map.of("targetStep", 10000)).blockingFirst();
        Screens.walked("4501", "2250", "180.0", "3.15");
        MainActivity main = openMine();
        entry(main, "步数记录").performClick();
        StepRecordActivity record = Screens.<StepRecordActivity>next(main).get();
        Host.waitFor(() -> text(record, R.id.tvTargetText).length() > 0);
        ScrollChartView chart = record.findViewById(R.id.scrollChartView);
        assertEquals(7, chart.getList().size());
        int[] panel = {R.id.step_count, R.id.tv_step_walk, R.id.tv_step_time, R.id.tv_step_calorie, R.id.tvTargetText};
        // 4501 of 10000 is 45.01%, which is shown rounded up as 46%. A walk time of 2250 seconds
        // is 37 minutes 30 seconds, shown as 00时37分.
        assertEquals(List.of("4,501", "3.15公里", "00时37分", "180.0千卡", "已完成46% ／ 目标步数10000"), texts(record, panel));

        // the user drags the chart one day back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // gap is the distance between two neighbouring points. Dragging right by one gap moves the
        // selection one day back.
        float x = chart.getWidth() / 2f, y = chart.getHeight() / 2f, gap = chart.getList().get(1).x - chart.getList().get(0).x;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + gap, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + gap, y, 0));
        Host.settle();
        // The day before has no data, so every value in the panel is zero.
        assertEquals(List.of("0", "0.00公里", "00时00分", "0.0千卡", "已完成0% ／ 目标步数10000"), texts(record, panel));
    }
}
