package cn.bralavia.stepearn.ui.mine;

import static cn.bralavia.stepearn.ui.mine.Screens.started;
import static cn.bralavia.stepearn.ui.mine.Screens.text;
import static cn.bralavia.stepearn.ui.mine.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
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
        Host.server();
    }

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void installedVersion(int code) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    @Test
    public void cacheVersionAndContact() throws Exception {
        Host.login("13900005003");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bin");
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity settings = open();
        System.out.println("CACHE " + text(settings, R.id.tvCache) + " VC " + com.blankj.utilcode.util.AppUtils.getAppVersionCode());
        settings.findViewById(R.id.llClearCache).performClick();
        assertEquals("清除成功", toast());
        assertFalse(cached.exists());
        System.out.println("CACHE2 " + text(settings, R.id.tvCache));

        settings.findViewById(R.id.llContactUs).performClick();
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());

        installedVersion(1);
        settings.findViewById(R.id.llVersionLayout).performClick();
        Host.waitFor(() -> "当前已是最新版本!".equals(toast()));
        installedVersion(0);
        settings.findViewById(R.id.llVersionLayout).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        System.out.println("UPDATE " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void aboutProblemsAndPersonalData() {
        Host.login("13900005004");
        SettingActivity settings = open();
        settings.findViewById(R.id.llAboutUs).performClick();
        AboutUsActivity about = Screens.<AboutUsActivity>next(settings).get();
        System.out.println("ABOUT " + Host.shownTexts(about));

        settings.findViewById(R.id.llProblem).performClick();
        CommonProblemActivity problems = Screens.<CommonProblemActivity>next(settings).get();
        Host.waitFor(() -> Host.shownTexts(problems).contains("金币说明"));
        System.out.println("PROBLEMS " + Host.shownTexts(problems));
        RecyclerView list = problems.findViewById(R.id.rvProblem);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.idle();
        System.out.println("PROBLEMS2 " + Host.shownTexts(problems));

        settings.findViewById(R.id.llPersonnalData).performClick();
        assertEquals(PersonalDataActivity.class.getName(), started(settings));
        AccountHelper.getInstance().logout();
        SettingActivity loggedOut = open();
        assertEquals(View.GONE, loggedOut.findViewById(R.id.llSignRemind).getVisibility());
        loggedOut.findViewById(R.id.llPersonnalData).performClick();
        assertEquals(ChooseLoginActivity.class.getName(), started(loggedOut));
    }

    /** The user confirms the dialog and answers the system's calendar permission request. */
    private static void confirmAndAnswer(SettingActivity settings, boolean allow) {
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Host.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result, result});
        Host.idle();
    }

    @Test
    public void reminderSwitch() {
        Host.login("13900005005");
        SettingActivity settings = open();
        SwitchButton reminder = settings.findViewById(R.id.switchButton);
        assertFalse(reminder.isChecked());

        reminder.toggle();
        confirmAndAnswer(settings, true);
        Host.waitFor(() -> AccountHelper.getInstance().getUserInfo().isAttendanceReminder());
        assertTrue(reminder.isChecked());
        assertTrue(Screens.serverUser().isAttendanceReminder());
        System.out.println("INSERTS " + shadowOf(settings.getContentResolver()).getInsertStatements().size());

        reminder.toggle();
        Host.waitFor(() -> !AccountHelper.getInstance().getUserInfo().isAttendanceReminder());
        assertFalse(Screens.serverUser().isAttendanceReminder());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        reminder.toggle();
        confirmAndAnswer(settings, false);
        assertFalse(reminder.isChecked());
        assertEquals("没有权限", toast());
        Host.settle();
        assertFalse(Screens.serverUser().isAttendanceReminder());
    }
}
