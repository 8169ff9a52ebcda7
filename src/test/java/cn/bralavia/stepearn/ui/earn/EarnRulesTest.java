/*
 * Checks how the earn fragment renders the data it is handed. The tests call setRefreshData
 * directly on the fragment tagged page1, with task lists and sign records parsed from inline JSON.
 * They cover the task row's name, count span and buttons, and the sign record's days and day-seven
 * box. They also check that null arguments leave the screen as it is, and which pending reloads
 * run when the tab is hidden or shown again. The shared helpers come from EarnJobsTest.
 */
package cn.bralavia.stepearn.ui.earn;

import static cn.bralavia.stepearn.ui.earn.EarnJobsTest.api;
import static cn.bralavia.stepearn.ui.earn.EarnJobsTest.shows;
import static cn.bralavia.stepearn.ui.earn.EarnJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.model.earn.TodayTask;
import cn.bralavia.stepearn.model.sign.SignRecord;
import cn.bralavia.stepearn.ui.main.MainActivity;

/** The rules the earn tab's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class EarnRulesTest {

    @Before
    public void setUp() {
        Host.server();
    }

    private static EarnFragment earn(MainActivity activity) {
        return (EarnFragment) activity.getSupportFragmentManager().findFragmentByTag("page1");
    }

    @Test
    public void taskRowsCountAboveTargetOneAndShowOneButton() {
        Host.login("13900003011");
        MainActivity activity = EarnJobsTest.showEarnTab(false);
        // Task 2 has a count target of 5. Task 3's target of 1 is shown without a count and is
        // already claimable.
        List<TodayTask> tasks = new Gson().fromJson("[{id:2,taskName:'阅读资讯',reward:'100',targetTimes:'5',finishedTimes:'2'},"
                + "{id:3,taskName:'设置目标步数',reward:'100',targetTimes:'1',finishedTimes:'1',canReceiveReward:true}]",
                new TypeToken<List<TodayTask>>() {}.getType());
        // The sign record and the third argument are null, so only the task list is replaced.
        earn(activity).setRefreshData(null, tasks, null);
        Host.settle();

        TextView counted = EarnJobsTest.row(activity, 2).findViewById(R.id.tvTaskName);
        assertEquals("阅读资讯(2/5)", counted.getText().toString());
        Spanned name = (Spanned) counted.getText();
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        // Only the finished count 2 is coloured, not the brackets or the total 5.
        assertEquals(1, spans.length);
        assertEquals("2", name.subSequence(name.getSpanStart(spans[0]), name.getSpanEnd(spans[0])).toString());
        assertEquals("+100", ((TextView) EarnJobsTest.row(activity, 2).findViewById(R.id.tvGold)).getText().toString());
        assertTrue(shows(activity, 2, R.id.tvToComplete));
        assertFalse(shows(activity, 2, R.id.tvToPickUp));

        assertEquals("设置目标步数", ((TextView) EarnJobsTest.row(activity, 3).findViewById(R.id.tvTaskName)).getText().toString());
        assertTrue(shows(activity, 3, R.id.tvToPickUp));
        assertFalse(shows(activity, 3, R.id.tvToComplete));
    }

    @Test
    public void signRecordMarksSignedDaysAndBoxOfDaySeven() {
        Host.login("13900003012");
        MainActivity activity = EarnJobsTest.showEarnTab(false);
        // The periods come out of order, with a day 8 added and day 7 last; day six still shows
        // 60, so the test expects them placed by their day field and not by list position.
        String periods = "{day:1,hasAttendance:true,gold:10},{day:6,hasAttendance:true,gold:60},{day:8,hasAttendance:true,gold:1}";
        earn(activity).setRefreshData(new Gson().fromJson("{attendanceDays:6,nextDayGold:100,attendancePeriods:[" + periods
                + ",{day:7,hasAttendance:false,gold:100}]}", SignRecord.class), null, null);
        assertEquals("6天", text(activity, R.id.tvSignDayCount));
        assertEquals("100", text(activity, R.id.tvTomorrowGold));
        assertEquals("60", text(activity, R.id.tvDaySix));
        assertEquals(R.mipmap.ic_un_sign, shadowOf(activity.findViewById(R.id.tvDaySix).getBackground()).getCreatedFromResId());
        ImageView daySeven = activity.findViewById(R.id.tvDaySeven);
        // Day seven is an image: a gold box while unsigned, turning gray once its hasAttendance is
        // true.
        assertEquals(R.mipmap.ic_sign_box_gold, shadowOf(daySeven.getDrawable()).getCreatedFromResId());

        earn(activity).setRefreshData(new Gson().fromJson("{attendanceDays:7,nextDayGold:10,attendancePeriods:[" + periods
                + ",{day:7,hasAttendance:true,gold:100}]}", SignRecord.class), null, null);
        assertEquals(R.mipmap.ic_sign_box_gray, shadowOf(daySeven.getDrawable()).getCreatedFromResId());

        // A failed refresh leaves what is shown.
        String gold = text(activity, R.id.tvCurrentGold);
        // With all three arguments null, as after a failed refresh, the sign count and gold keep
        // their values.
        earn(activity).setRefreshData(null, null, null);
        assertArrayEquals(new String[] {"7天", gold}, new String[] {text(activity, R.id.tvSignDayCount), text(activity, R.id.tvCurrentGold)});
    }

    @Test
    public void hiddenChangedRefreshesWhatIsPending() {
        Host.login("13900003013");
        MainActivity activity = EarnJobsTest.showEarnTab(false);
        AccountHelper account = AccountHelper.getInstance();

        // A pending task list reloads even as the tab is hidden.
        api().requestSettingBodyData(Collections.singletonMap("targetStep", 8000)).blockingFirst();
        // The list is marked stale after the server's target step changed; hiding the tab still
        // reloads it and clears the flag.
        account.setRefreshTaskList(true);
        activity.findViewById(R.id.tvTabMine).performClick();
        Host.waitFor(() -> !account.isRefreshTaskList());
        // After the reload, the row at index 2 is claimable because of the target step just set.
        assertTrue(EarnJobsTest.adapter(activity).getData().get(2).isCanReceiveReward());

        // Gold changed elsewhere shows when the tab comes back.
        api().getTaskReward("1").blockingFirst();
        // Claiming task 1 on the server adds 200 to the 1000. The flag makes the returning tab
        // reload the gold to 1,200 and then clear itself.
        account.enableRefreshAccountGold();
        activity.findViewById(R.id.tvTabEarn).performClick();
        Host.waitFor(() -> "1,200".equals(text(activity, R.id.tvCurrentGold)));
        assertFalse(account.isRefreshEarnAccountGold());

        // Logged out, the gold is not asked for and the flag waits.
        activity.findViewById(R.id.tvTabMine).performClick();
        // With the user logged out first, the returning tab skips the gold request, so the flag
        // stays set and 1,200 remains.
        account.logout();
        account.enableRefreshAccountGold();
        activity.findViewById(R.id.tvTabEarn).performClick();
        Host.settle();
        assertTrue(account.isRefreshEarnAccountGold());
        assertEquals("1,200", text(activity, R.id.tvCurrentGold));
    }
}
