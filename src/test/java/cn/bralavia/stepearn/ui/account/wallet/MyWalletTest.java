/*
 * Drives the wallet screen under Robolectric. One test opens it from the mine tab for a new
 * account with a bound card and checks the gold figures and the day-grouped gold history. It then
 * claims a reward on the server, pulls to refresh, follows the links to the withdraw record and
 * withdraw screens, and reads the wallet again after 1000 gold is withdrawn. The other test makes
 * the wallet request fail twice, once refused with a message and once failing outright, and checks
 * the loading dialog and the end of the pull. Host and Screens supply login, waiting and
 * navigation, and history() turns the shown texts into comparable rows.
 */
package cn.bralavia.stepearn.ui.account.wallet;

import static cn.bralavia.stepearn.ui.mine.Screens.started;
import static cn.bralavia.stepearn.ui.mine.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.ui.mine.Screens;
import cn.bralavia.stepearn.ui.withdraw.WithdrawGoldActivity;
import cn.bralavia.stepearn.ui.withdraw.WithdrawRecordActivity;
import cn.bralavia.stepearn.ui.withdraw.WithdrawTest;

@RunWith(RobolectricTestRunner.class)
public class MyWalletTest {

    @Before
    public void setUp() {
        Host.server();
    }

    /** The gold history: the day's header, then title and amount of each row, newest first. */
    private static List<String> history(MyWalletActivity wallet) {
        List<String> shown = Host.shownTexts(wallet);
        // Rows start after the 金币明细 header; if it were absent, indexOf gives -1 and the whole
        // shown list would be taken. The subList is a view, so the removeIf below edits the list
        // returned by shownTexts.
        List<String> rows = shown.subList(shown.indexOf("金币明细") + 1, shown.size());
        // Times of day in HH:MM form are dropped so the expected lists do not depend on the clock.
        rows.removeIf(s -> s.matches("\\d\\d:\\d\\d"));
        return rows;
    }

    @Test
    public void walletFromMine() {
        Host.login("13900006001");
        WithdrawTest.bindCard("张三");
        MyWalletActivity wallet = WithdrawTest.fromMine("我的钱包");
        Host.waitFor(() -> Host.shownTexts(wallet).contains("+1000"));
        // MM月dd日 gives a two-digit month and day, matching the header the history puts above
        // today's rows.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM月dd日"));
        assertEquals("[1000金币 = 1元]", text(wallet, R.id.tvExchangeInfo));
        // At 1000 gold per yuan, the 1000 registration gold reads 约1.00元; the current balance is
        // grouped with a comma while today's gold and the total earned are not.
        assertEquals("1,000", text(wallet, R.id.tvCurrentGlod));
        assertEquals("1000", text(wallet, R.id.tvTodayGold));
        assertEquals("1000 金币", text(wallet, R.id.tvTotalEarn));
        assertEquals("约1.00元", text(wallet, R.id.tvMoney));
        assertEquals(Arrays.asList(today, "新用户注册奖励", "+1000"), history(wallet));

        // the reward for the bound phone arrives meanwhile; pulling reloads without repeating rows
        RetrofitHelper.getInstance().getServer().getTaskReward("1").blockingFirst();
        ((SmartRefreshLayout) wallet.findViewById(R.id.mSmartRefreshLayout)).autoRefresh();
        Host.waitFor(() -> Host.shownTexts(wallet).contains("+200"));
        assertEquals("1,200", text(wallet, R.id.tvCurrentGlod));
        assertEquals("1200 金币", text(wallet, R.id.tvTotalEarn));
        assertEquals(Arrays.asList(today, "绑定手机号奖励", "+200", "新用户注册奖励", "+1000"), history(wallet));
        // One child in the detail container means the reloaded rows joined the same day group
        // instead of adding a second copy.
        assertEquals(1, ((ViewGroup) wallet.findViewById(R.id.llGoldDetailContainer)).getChildCount());

        ((CommonTitleBar) wallet.findViewById(R.id.titleBarSecond)).getRightTextView().performClick();
        assertEquals(WithdrawRecordActivity.class.getName(), started(wallet));

        wallet.findViewById(R.id.tvReward).performClick();
        // The wait for 1200 on the withdraw screen makes sure it has the balance before withdraw()
        // picks the first option.
        WithdrawGoldActivity withdraw = Screens.<WithdrawGoldActivity>next(wallet).get();
        Host.waitFor(() -> "1200".equals(text(withdraw, R.id.tvCurrentGold)));
        WithdrawTest.withdraw(withdraw, 0);
        Host.waitFor(withdraw::isFinishing);
        Screens.back(wallet, withdraw);
        // Withdrawing 1000 of 1200 leaves 200, shown as 约0.20元; the withdrawal is the newest row,
        // right after the day header.
        Host.waitFor(() -> Host.shownTexts(wallet).contains("-1000"));
        assertEquals("200", text(wallet, R.id.tvCurrentGlod));
        assertEquals("约0.20元", text(wallet, R.id.tvMoney));
        assertEquals(Arrays.asList("提现1元", "-1000"), history(wallet).subList(1, 3));
    }

    /** A refused wallet closes the loading dialog; a failed pull ends the refresh. */
    @Test
    public void failedLoads() {
        Host.login("13900006002");
        Host.server().refuseNext("GET api/app/account/gold/wallet", "服务器繁忙");
        MyWalletActivity wallet = WithdrawTest.fromMine("我的钱包");
        Host.waitFor(() -> "服务器繁忙".equals(Host.toast()));
        // The refused load is expected to surface its message as a toast and to leave no loading
        // dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // This time the next wallet request fails with no message, and pullEnds expects the pull
        // on the refresh layout to finish anyway.
        Host.server().failNext("GET api/app/account/gold/wallet");
        Screens.pullEnds(wallet.findViewById(R.id.mSmartRefreshLayout));
    }
}
