/*
 * Runs the earn tab's tasks end to end. Each test logs in its own phone number, launches
 * MainActivity, switches to the earn tab and acts on task rows found by task id. showEarnTab waits
 * until the task adapter has data, and row maps a task id to its list position and then to the
 * laid-out view. click presses a row button and settles. serverGold reads the balance straight
 * from the API so the shown figure can be compared with it. The tests cover the sign-in record and
 * dialog, claiming rewards, the screen each complete button opens, and the calendar reminder.
 * EarnRulesTest reuses these package-visible helpers.
 */
package cn.bralavia.stepearn.ui.earn;

import static cn.bralavia.stepearn.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.adapter.task.TodayTaskAdapter;
import cn.bralavia.stepearn.api.ApiService;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.calendar.CalendarProviderManagerTest.FakeCalendar;
import cn.bralavia.stepearn.common.Contacts;
import cn.bralavia.stepearn.event.account.BindWxEvent;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.model.earn.TodayTask;
import cn.bralavia.stepearn.ui.main.MainActivity;
import cn.bralavia.stepearn.widget.dialog.SignDialog;

/** The earn tab's jobs as a user runs them from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EarnJobsTest {

    @Before
    public void setUp() {
        Host.server();
    }

    /**
     * Direct calls on the app's Retrofit helper arrange state before the tab loads, such as
     * attendance or news reads, and read the gold afterwards.
     */
    static ApiService api() {
        return RetrofitHelper.getInstance().getServer();
    }

    /** Launches the app and shows the earn tab; the app counts as signed in today unless signIn. */
    static MainActivity showEarnTab(boolean signIn) {
        // A stored 0 lies far before today, and the current time falls within today.
        SPStaticUtils.put("sign_time", signIn ? 0L : System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        activity.findViewById(R.id.tvTabEarn).performClick();
        // The null check covers the time before the RecyclerView has an adapter; the wait ends
        // only once tasks are in it.
        Host.waitFor(() -> adapter(activity) != null && !adapter(activity).getData().isEmpty());
        return activity;
    }

    static TodayTaskAdapter adapter(Activity activity) {
        return (TodayTaskAdapter) ((RecyclerView) activity.findViewById(R.id.rvCommon)).getAdapter();
    }

    /** The row of the task with this id, or null when the list has none. */
    static View row(Activity activity, int taskId) {
        List<TodayTask> tasks = adapter(activity).getData();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getId() == taskId) {
                // findViewByPosition returns null for a position that is not laid out, so a row
                // off screen also comes back as null.
                return ((RecyclerView) activity.findViewById(R.id.rvCommon)).getLayoutManager().findViewByPosition(i);
            }
        }
        return null;
    }

    static void click(Activity activity, int taskId, int button) {
        // This expects the row to exist. Host.settle() follows every click so the caller asserts
        // on the state after it.
        row(activity, taskId).findViewById(button).performClick();
        Host.settle();
    }

    static boolean shows(Activity activity, int taskId, int button) {
        View row = row(activity, taskId);
        // A missing row counts as not showing the button, so shows() can be polled in waitFor
        // while the list reloads.
        return row != null && row.findViewById(button).getVisibility() == View.VISIBLE;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    static long serverGold() {
        // The server sends gold as a string, so it is parsed as a long.
        return Long.parseLong(api().getAccountGold().blockingFirst().getData().getCurrentGold());
    }

    @Test
    public void earnTabShowsSignRecordTasksAndGold() {
        Host.login("13900003001");
        // Signing in through the API, then showing the tab with signIn false, gives a one-day
        // record without a sign dialog.
        api().attendance().blockingFirst();
        MainActivity activity = showEarnTab(false);

        assertEquals("1天", text(activity, R.id.tvSignDayCount));
        assertEquals("20", text(activity, R.id.tvTomorrowGold));
        // The 1000 registration gold plus 10 for signing in gives 1,010, shown as 1.01元 at 1000
        // gold per yuan.
        assertEquals("1,010", text(activity, R.id.tvCurrentGold));
        assertEquals("= 1.01元", text(activity, R.id.tvCurrentMoney));
        // A signed day shows the ic_un_sign image. The next day shows ic_gold_bg with its 20 gold.
        assertEquals(R.mipmap.ic_un_sign, shadowOf(activity.findViewById(R.id.tvDayOne).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_gold_bg, shadowOf(activity.findViewById(R.id.tvDayTwo).getBackground()).getCreatedFromResId());
        assertEquals("20", text(activity, R.id.tvDayTwo));
        List<String> shown = Host.shownTexts(activity);
        // Starting from the first task name keeps the check free of any text above the list. 领取
        // marks a claimable task and 去完成 an unfinished one.
        int bind = shown.indexOf("绑定手机号");
        assertEquals(List.of("绑定手机号", "+200", "绑定手机号，账户更安全", "领取", "阅读资讯(0/5)", "+100", "每天阅读5篇资讯", "去完成"),
                shown.subList(bind, bind + 8));
        assertEquals(10, adapter(activity).getItemCount());
    }

    @Test
    public void showingEarnTabSignsInOnceADay() {
        Host.login("13900003002");
        MainActivity activity = showEarnTab(true);
        // With signIn true, showing the tab signs in, and the record then reads one day.
        Host.waitFor(() -> "1天".equals(text(activity, R.id.tvSignDayCount)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("已经签到1天  获得10金币\n每日连续签到  奖励不间断哦～",
                ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertFalse(dialog.isShowing());

        // Leaving the tab and coming back on the same day must not sign again: there is still one
        // SignDialog, no toast, and the server holds 1000 plus one sign-in's 10.
        activity.findViewById(R.id.tvTabMine).performClick();
        activity.findViewById(R.id.tvTabEarn).performClick();
        Host.settle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SignDialog).count());
        assertEquals(null, toast());
        assertEquals(1010, serverGold());
    }

    @Test
    public void claimingRewardsUpdatesRowsAndGold() {
        String inviteCode = Host.login("13900003003").getInviteCode();
        // Five news reads fill task 2's target of 5. A second account then enters this account's
        // invite code before the test logs back in.
        for (int i = 0; i < 5; i++) api().receiveBroseNewsReward().blockingFirst();
        Host.login("13900003103");
        api().inputInviteCode(inviteCode).blockingFirst();
        Host.login("13900003003");
        MainActivity activity = showEarnTab(false);

        // Task 1 disappears once claimed, and the shown gold equals the server's balance formatted
        // with %,d grouping.
        click(activity, 1, R.id.tvToPickUp);
        assertEquals(null, row(activity, 1));
        assertEquals(String.format("%,d", serverGold()), text(activity, R.id.tvCurrentGold));

        // Task 2 stays listed after its claim, back on its complete button.
        click(activity, 2, R.id.tvToPickUp);
        assertTrue(shows(activity, 2, R.id.tvToComplete));
        assertFalse(shows(activity, 2, R.id.tvToPickUp));
        assertEquals(String.format("%,d", serverGold()), text(activity, R.id.tvCurrentGold));

        // Task 4 reloads the whole tab: a change made meanwhile shows up too.
        api().requestSettingBodyData(Collections.singletonMap("targetStep", 8000)).blockingFirst();
        // The reload picks up the target step set on the server just before, so task 3 turns
        // claimable.
        click(activity, 4, R.id.tvToPickUp);
        assertEquals(null, row(activity, 4));
        assertTrue(shows(activity, 3, R.id.tvToPickUp));
        assertEquals(String.format("%,d", serverGold()), text(activity, R.id.tvCurrentGold));
    }

    @Test
    public void doButtonsActByTaskId() {
        Host.login("13900003004");
        MainActivity activity = showEarnTab(false);
        ShadowActivity shadow = shadowOf(activity);
        // The first row is made unclaimable so its complete button shows. An id-11 task is
        // appended; it maps to no screen and only gives a toast.
        adapter(activity).getData().get(0).setCanReceiveReward(false);
        adapter(activity).addData(List.of(new Gson().fromJson("{id:11,targetTimes:'1'}", TodayTask.class)));
        Host.settle();
        click(activity, 11, R.id.tvToComplete);
        assertEquals("暂不支持，敬请期待！", toast());

        Map<Integer, String> screens = new HashMap<>();
        screens.put(1, "ui.earn.bind_phone.BindPhoneActivity");
        screens.put(3, "ui.body.BodyDataActivity");
        screens.put(4, "ui.invite.InviteFriendActivity");
        screens.put(5, "ui.invite.InviteCodeActivity");
        screens.put(6, "ui.body.BodyDataActivity");
        screens.put(9, "ui.withdraw.WithdrawGoldActivity");
        screens.put(10, "ui.invite.InviteFriendActivity");
        // getNextStartedActivity consumes each intent, so every click is checked against the
        // screen it alone opened, and HashMap order does not matter.
        for (Map.Entry<Integer, String> screen : screens.entrySet()) {
            click(activity, screen.getKey(), R.id.tvToComplete);
            assertEquals("cn.bralavia.stepearn." + screen.getValue(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        // Back from setting the step target with RESULT_OK, the tab reloads.
        click(activity, 3, R.id.tvToComplete);
        Intent bodyData = shadow.getNextStartedActivity();
        // Task 3 opens the body form with is_step, which BodyDataTest shows returns RESULT_OK only
        // after a step target is sent.
        assertTrue(bodyData.getBooleanExtra("is_step", false));
        api().requestSettingBodyData(Collections.singletonMap("targetStep", 8000)).blockingFirst();
        // A cancelled result leaves the list as it was even though the server already has the
        // target. Only RESULT_OK reloads and reveals the claim button.
        shadow.receiveResult(bodyData, Activity.RESULT_CANCELED, null);
        Host.settle();
        assertFalse(shows(activity, 3, R.id.tvToPickUp));
        shadow.receiveResult(bodyData, Activity.RESULT_OK, null);
        Host.waitFor(() -> shows(activity, 3, R.id.tvToPickUp));

        // WeChat is not on the host; its answer comes back as BindWxEvent and binds the account.
        click(activity, 7, R.id.tvToComplete);
        // Task 7 sets Contacts.wx_mode to 1 and toasts that the app is missing. The posted
        // BindWxEvent then binds the account, and task 7 turns claimable.
        assertEquals(1, Contacts.wx_mode);
        assertEquals("您还未安装微信", toast());
        EventBus.getDefault().post(new BindWxEvent("wx-13900003004"));
        Host.waitFor(() -> shows(activity, 7, R.id.tvToPickUp));

        click(activity, 2, R.id.tvToComplete);
        // Task 2 switches MainActivity to the page2 fragment instead of starting an activity.
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("page2").isHidden());

        // Back on the earn tab and logged out, task 6 leads to the login chooser rather than the
        // body form.
        activity.findViewById(R.id.tvTabEarn).performClick();
        AccountHelper.getInstance().logout();
        click(activity, 6, R.id.tvToComplete);
        assertEquals("cn.bralavia.stepearn.ui.account.ChooseLoginActivity",
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reminderAddsDailyNoonEventWhenCalendarAllowed() {
        // FakeCalendar is registered under the calendar provider's authority so inserted events
        // can be read back.
        FakeCalendar calendar = Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        String[] permissions = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        Host.login("13900003005");
        MainActivity activity = showEarnTab(false);

        click(activity, 8, R.id.tvToComplete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // The denied answer is fed straight to onRequestPermissionsResult with the request code
        // the activity used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Host.settle();
        assertEquals("没有权限！", toast());
        // No event is written while permission is denied.
        assertTrue(calendar.rows(CalendarContract.Events.CONTENT_URI).isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        click(activity, 8, R.id.tvToComplete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        assertEquals("开启提醒成功", toast());
        List<ContentValues> events = calendar.rows(CalendarContract.Events.CONTENT_URI);
        assertEquals(1, events.size());
        assertEquals("FREQ=DAILY;INTERVAL=1", events.get(0).getAsString(CalendarContract.Events.RRULE));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(events.get(0).getAsLong(CalendarContract.Events.DTSTART));
        // 12 × 60 = 720 minutes past midnight is a noon start. Once the event is added, task 8
        // turns claimable.
        assertEquals(12 * 60, start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE));
        Host.waitFor(() -> shows(activity, 8, R.id.tvToPickUp));
    }
}
