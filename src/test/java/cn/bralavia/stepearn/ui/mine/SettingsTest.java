/*
 * Drives the settings screen through its views under Robolectric, against the server that
 * Host.server() prepares before each test. The first test checks the cache size and its clearing,
 * copying the contact number to the clipboard, and both outcomes of the version check. The second
 * follows the about, common-problem and personal-data entries, first logged in and then logged
 * out. The third turns the sign-in reminder on, off and on again with the calendar permission
 * denied. The private helpers tap and confirmAndAnswer must run in that order: the switch tap
 * opens the dialog that confirmAndAnswer confirms.
 */
package cn.bralavia.stepearn.ui.mine;

import static cn.bralavia.stepearn.ui.mine.Screens.started;
import static cn.bralavia.stepearn.ui.mine.Screens.text;
import static cn.bralavia.stepearn.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.calendar.CalendarProviderManagerTest.FakeCalendar;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.ui.account.ChooseLoginActivity;
import cn.bralavia.stepearn.ui.account.SettingActivity;
import cn.bralavia.stepearn.ui.account.persion_data.PersonalDataActivity;
import cn.bralavia.stepearn.ui.mine.about_us.AboutUsActivity;
import cn.bralavia.stepearn.ui.mine.problem.CommonProblemActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // The server must be in place before any screen is built, because the screens ask it for
        // data as they start.
        Host.server();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the views are ready
     * on return; each call builds a new screen, which reads the login state again.
     */
    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void cacheVersionAndContact() throws Exception {
        Host.login("13900005003");
        // A file of 2048 bytes in the cache directory makes the size shown 2048 / 1024 = 2.0 KB.
        // It is written before open(), because the text is asserted right after the screen starts.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bin");
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity settings = open();
        assertEquals("2.0KB", text(settings, R.id.tvCache));
        // Clearing the cache deletes the file itself, and the label drops to 0.0B on the same
        // screen, with no reopening.
        settings.findViewById(R.id.llClearCache).performClick();
        assertEquals("清除成功", toast());
        assertFalse(cached.exists());
        assertEquals("0.0B", text(settings, R.id.tvCache));

        settings.findViewById(R.id.llContactUs).performClick();
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        // The contact entry copies a fixed number into the system clipboard as the first clip
        // item, and then shows a toast.
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());

        // the server offers version 1, the one installed
        settings.findViewById(R.id.llVersionLayout).performClick();
        Host.waitFor(() -> "当前已是最新版本!".equals(toast()));
        Context app = RuntimeEnvironment.getApplication();
        // Setting the installed versionCode to 0 makes the server's version 1 newer, so the same
        // tap now leads to the update dialog instead of the up-to-date toast.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        settings.findViewById(R.id.llVersionLayout).performClick();
        // the loading dialog is an AlertDialog too
        Host.waitFor(() -> "发现新版本 1.0".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void aboutProblemsAndPersonalData() {
        Host.login("13900005004");
        SettingActivity settings = open();
        settings.findViewById(R.id.llAboutUs).performClick();
        // next builds the screen from the intent the settings screen started last, so it must
        // follow directly after the click.
        AboutUsActivity about = Screens.<AboutUsActivity>next(settings).get();
        assertTrue(Host.shownTexts(about).contains("版本号：V1.0"));

        settings.findViewById(R.id.llProblem).performClick();
        CommonProblemActivity problems = Screens.<CommonProblemActivity>next(settings).get();
        // The problem list loads asynchronously; the test waits for a section title before
        // checking the rest. Answers stay hidden until their row is tapped, so tapping the row at
        // adapter position 1 is what brings this answer into view.
        Host.waitFor(() -> Host.shownTexts(problems).contains("金币说明"));
        String answer = "步数兑换、签到、完成任务、阅读资讯和领取锦鲤金币都能获得金币。";
        assertTrue(Host.shownTexts(problems).containsAll(List.of("如何获得金币？", "提现说明")));
        assertFalse(Host.shownTexts(problems).contains(answer));
        RecyclerView list = problems.findViewById(R.id.rvProblem);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.idle();
        assertTrue(Host.shownTexts(problems).contains(answer));

        settings.findViewById(R.id.llPersonnalData).performClick();
        assertEquals(PersonalDataActivity.class.getName(), started(settings));
        // After logout, a newly opened settings screen hides the sign-reminder row, and the
        // personal-data entry leads to the login chooser instead.
        AccountHelper.getInstance().logout();
        SettingActivity loggedOut = open();
        assertEquals(View.GONE, loggedOut.findViewById(R.id.llSignRemind).getVisibility());
        loggedOut.findViewById(R.id.llPersonnalData).performClick();
        assertEquals(ChooseLoginActivity.class.getName(), started(loggedOut));
    }

    /** The user confirms the dialog and answers the system's calendar permission request. */
    private static void confirmAndAnswer(SettingActivity settings, boolean allow) {
        // Confirming in the latest dialog is what starts the permission request, and idling lets
        // the request be recorded before it is read back.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Host.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Allowing also grants the permissions on the application, so later permission checks pass
        // as well as this callback. Denying leaves them as they are.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The same result fills both entries of the results array passed back to the screen.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result, result});
        Host.idle();
    }

    /** A tap on the switch; it tells its listener when its animation ends. */
    private static void tap(SwitchButton button) {
        // toggle starts the switch's animation. Advancing the main looper by a second lets the
        // animation end, which is when the listener fires.
        button.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void reminderSwitch() {
        Host.login("13900005005");
        // The fake provider is registered at the calendar authority before the screen opens, so
        // the reminder's event goes into rows the test can read.
        FakeCalendar calendar = Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        SettingActivity settings = open();
        SwitchButton reminder = settings.findViewById(R.id.switchButton);
        assertFalse(reminder.isChecked());

        tap(reminder);
        confirmAndAnswer(settings, true);
        // Turning the reminder on completes asynchronously. After the local user's flag is set,
        // the switch, the server's user, the toast and the stored event with its daily recurrence
        // rule all agree.
        Host.waitFor(() -> AccountHelper.getInstance().getUserInfo().isAttendanceReminder());
        assertTrue(reminder.isChecked());
        assertTrue(Screens.serverUser().isAttendanceReminder());
        assertEquals("开启提醒成功", toast());
        ContentValues event = calendar.rows(CalendarContract.Events.CONTENT_URI).get(0);
        assertEquals("【每日优步】签到啦，一大波金币在等你拿~", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("FREQ=DAILY;INTERVAL=1", event.getAsString(CalendarContract.Events.RRULE));

        // The second tap turns the reminder off with no dialog, and both the local flag and the
        // server flag clear.
        tap(reminder);
        Host.waitFor(() -> !AccountHelper.getInstance().getUserInfo().isAttendanceReminder());
        assertFalse(Screens.serverUser().isAttendanceReminder());

        // With both calendar permissions denied, the next tap asks again. Answering with a denial
        // keeps the switch off and shows the no-permission toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        tap(reminder);
        confirmAndAnswer(settings, false);
        assertFalse(reminder.isChecked());
        assertEquals("没有权限", toast());
        // Settling first lets any pending request finish, so the server check shows that the flag
        // really stayed off.
        Host.settle();
        assertFalse(Screens.serverUser().isAttendanceReminder());
    }
}
