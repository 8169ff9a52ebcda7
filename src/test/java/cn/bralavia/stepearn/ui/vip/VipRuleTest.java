/*
 * Opens the VIP rule screen from the personal-data screen's level entry and checks what a new user
 * sees: the level texts, the filled share of the level bar, and the rule HTML loaded into the
 * WebView. Claiming a task's gold reloads the screen, and a pull to refresh whose request fails
 * must still end.
 */
package cn.bralavia.stepearn.ui.vip;

import static cn.bralavia.stepearn.ui.mine.Screens.text;
import static cn.bralavia.stepearn.ui.mine.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.ui.account.persion_data.PersonalDataActivity;
import cn.bralavia.stepearn.ui.mine.Screens;

@RunWith(RobolectricTestRunner.class)
public class VipRuleTest {

    @Before
    public void setUp() {
        Host.server();
    }

    /** The filled share of the level bar. */
    private static double share(VipRuleActivity vip) {
        // The division is done in double, so integer division cannot cut it to 0. For example, a
        // bar 100 px wide filled to 50 px gives 0.5.
        return (double) vip.findViewById(R.id.tvCurrentLevelBg).getWidth() / vip.findViewById(R.id.tvWholeLevel).getWidth();
    }

    /** A new user has earned 1000 of the 2000 gold of level 1; claiming the phone task's 200 reloads the screen. */
    @Test
    public void levelPrivilegesTasksAndClaim() {
        Host.login("13900005012");
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        data.findViewById(R.id.tvCurrentLevel).performClick();
        VipRuleActivity vip = Screens.<VipRuleActivity>next(data).get();
        WebView description = vip.findViewById(R.id.webViewCommon);
        // The rule description arrives asynchronously, so the test waits until the WebView has
        // been given data before reading it.
        Host.waitFor(() -> shadowOf(description).getLastLoadDataWithBaseURL() != null);
        assertEquals(List.of("VIP0", "V1", "1000", "0", "今日金币值：1000", "还有 1000 金币升级", "5 - 30金币", "20金币"),
                texts(vip, R.id.tvCurrentVipLevelBig, R.id.tvNextLevel, R.id.tvTotalGolds, R.id.tvTotalSteps,
                        R.id.tvTodayGold, R.id.tvNextLevelDesc, R.id.tvLuckyGold, R.id.tvLookNewsGold));
        // 1000 of the 2000 gold needed gives 0.5; the tolerance allows for widths being whole
        // pixels.
        assertEquals(0.5, share(vip), 0.01);
        String html = shadowOf(description).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("img{width:100% !important;}") && html.contains("VIP等级说明"));

        View phoneTask = Screens.taskRow(vip, 1);
        assertEquals(View.VISIBLE, phoneTask.findViewById(R.id.tvToPickUp).getVisibility());
        phoneTask.findViewById(R.id.tvToPickUp).performClick();
        // Claiming the 200 gold raises the total from 1000 to 1200. Settling lets the reload
        // finish, after which the bar is at 1200 / 2000 = 0.6, the claimed task has left the list,
        // and the screen has set RESULT_OK.
        Host.waitFor(() -> "1200".equals(text(vip, R.id.tvTotalGolds)));
        Host.settle();
        assertEquals(0.6, share(vip), 0.01);
        assertNull(Screens.taskRow(vip, 1));
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());

        // a pull whose rule request fails still ends
        Host.server().failNext("GET api/app/vip/rule");
        Screens.pullEnds(vip.findViewById(R.id.mSmartRefreshLayout));
    }
}
