/*
 * Tests withdrawing gold and the withdraw records against the server, mostly through the screens.
 * Helpers bind cards over the ApiService, open a screen from the mine tab, tap list rows after a
 * layout frame, and run the full choose-amount, choose-card and confirm sequence. The first test
 * walks through the screen's checks in order, then fails on too little gold, then succeeds. It
 * verifies the wallet, the record and the mine tab's reloaded gold. The second test makes the
 * records screen fail once, retries, and loads an empty next page.
 */
package cn.bralavia.stepearn.ui.withdraw;

import static cn.bralavia.stepearn.ui.mine.Screens.text;
import static cn.bralavia.stepearn.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.api.ApiService;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.model.withdraw.WithdrawRecord;
import cn.bralavia.stepearn.ui.main.MainActivity;
import cn.bralavia.stepearn.ui.mine.Screens;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    /**
     * Set in setUp, after the server, so that it talks to the server prepared for each test.
     */
    private ApiService api;

    @Before
    public void setUp() {
        Host.server();
        api = RetrofitHelper.getInstance().getServer();
    }

    /** Binds a card over the app's ApiService, as the add screen sends it. */
    public static void bindCard(String holder) {
        // Every card gets the same ID number, card number and bank; only the holder differs
        // between calls.
        Map<String, Object> card = new HashMap<>();
        card.put("cardholder", holder);
        card.put("identityCard", "11010119900307123X");
        card.put("cardNum", "6222020200112233445");
        card.put("bank", "工商银行");
        RetrofitHelper.getInstance().getServer().requestBindBankCard(card).blockingFirst();
    }

    /** Opens the launcher's mine tab and taps the entry; gives the screen it opens. */
    public static <T extends Activity> T fromMine(String entry) {
        // Every child of the entry list is treated as a TextView, and each one whose text matches
        // is clicked. If none matches, no screen is started and next fails.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabMine).performClick();
        Host.settle();
        ViewGroup entries = main.findViewById(R.id.llMineFunction);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(entry)) entries.getChildAt(i).performClick();
        }
        return Screens.<T>next(main).get();
    }

    /** Taps a row once the list has laid out its latest data (a frame passes). */
    public static void tapRow(Activity screen, int listId, int position) {
        // Fifty milliseconds on the main looper let the list lay out its latest data, so the view
        // holder at the position exists.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Chooses the amount and the first card, taps 立即提现 and confirms in the dialog. */
    public static void withdraw(WithdrawGoldActivity screen, int amount) {
        // amount is a position in the amount grid, not a sum of money; position 0 is the newcomer
        // 1-yuan amount.
        tapRow(screen, R.id.rvWithdrawAmount, amount);
        tapRow(screen, R.id.rvBankCard, 0);
        screen.findViewById(R.id.tvWithdraw).performClick();
        // The withdraw tap opens a confirm dialog, and the request is sent only after its confirm
        // button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
    }

    @Test
    public void withdrawGold() {
        Host.login("13900006002");
        bindCard("张三");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabMine).performClick();
        // A new account starts with 1000 gold. The mine tab groups it as 1,000, and the withdraw
        // screen shows 1000 as about 1.00 yuan.
        Host.waitFor(() -> "1,000".equals(text(main, R.id.tvMineGold)));
        WithdrawGoldActivity screen = Robolectric.buildActivity(WithdrawGoldActivity.class).setup().get();
        Host.waitFor(() -> "1000".equals(text(screen, R.id.tvCurrentGold)));
        List<String> shown = Host.shownTexts(screen);
        // only the newcomer amount has the badge
        assertEquals(Arrays.asList("当前金币", "1000", "≈1.00元", "提现金额", "1元", "售价1000金币", "新人专享", "5元",
                "售价5000金币", "10元"), shown.subList(1, 11));
        assertEquals(Arrays.asList("提现到银行卡", "6222 0202 0011 2233 445", "张三", "立即提现"),
                shown.subList(shown.size() - 4, shown.size()));

        // The checks run in order: with nothing chosen, the amount error comes first, and with
        // only an amount chosen, the card error comes next.
        screen.findViewById(R.id.tvWithdraw).performClick();
        assertEquals("请选择提现金额", toast());
        tapRow(screen, R.id.rvWithdrawAmount, 1);
        screen.findViewById(R.id.tvWithdraw).performClick();
        assertEquals("请选择提现银行卡", toast());
        // Position 1 is 5 yuan for 5000 gold, more than the 1000 held. The server refuses, and the
        // screen stays open.
        withdraw(screen, 1);
        Host.waitFor(() -> "金币不足".equals(toast()));
        assertFalse(screen.isFinishing());

        // Position 0 costs exactly the 1000 held. The screen finishes with RESULT_OK, the wallet
        // drops to 0, and one record of 1000 gold waits for review.
        withdraw(screen, 0);
        Host.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(0, api.requestWallet().blockingFirst().getData().getCurrentGold());
        Map<String, Object> page = new HashMap<>();
        page.put("pageIndex", 0);
        List<WithdrawRecord> records = api.requestWithdrawRecord(page).blockingFirst().getData().getElements();
        assertEquals(1, records.size());
        assertEquals("WAIT", records.get(0).getWithdrawStatus());
        assertEquals(1000, records.get(0).getWithdrawGold());

        // the mine tab, shown again, reads the server's new gold
        main.findViewById(R.id.tvTabHome).performClick();
        // Leaving the mine tab and showing it again makes it load the gold anew, so it picks up
        // the 0.
        main.findViewById(R.id.tvTabMine).performClick();
        Host.waitFor(() -> "0".equals(text(main, R.id.tvMineGold)));
    }

    @Test
    public void withdrawRecordsFailRetryAndPage() {
        Host.login("13900006003");
        bindCard("张三");
        Map<String, Object> body = new HashMap<>();
        // The withdrawal is made straight through the API with the first card and rule 1, so a
        // record exists before the screen opens.
        body.put("bankCardId", api.requestWithdrawRule().blockingFirst().getData().getBankLists().get(0).getId());
        body.put("withRuleId", 1);
        api.requestWithdraw(body).blockingFirst();
        // The next records request fails, so the screen shows its retry view instead of the list.
        Host.server().failNext("GET api/app/withdraw");
        WithdrawRecordActivity screen = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
        // The retry view may not exist until the failure arrives, hence the null check before
        // isShown.
        Host.waitFor(() -> screen.findViewById(R.id.base_retry) != null && screen.findViewById(R.id.base_retry).isShown());
        screen.findViewById(R.id.base_retry).performClick();
        Host.waitFor(() -> Host.shownTexts(screen).contains("待审核"));
        List<String> shown = Host.shownTexts(screen);
        assertEquals(Arrays.asList("1000", "金币"), shown.subList(1, 3));
        // The record was made during the test, so its time starts with today's date.
        assertTrue(shown.get(3).startsWith(LocalDate.now().toString()));
        assertEquals(Arrays.asList("1.00", "待审核"), shown.subList(4, 6));

        // the next page (index 1) is empty, so the row is not repeated
        RecyclerView list = screen.findViewById(R.id.rvWithdrawRecord);
        ((SmartRefreshLayout) screen.findViewById(R.id.srlWithdrawRecord)).autoLoadMore();
        // Loading more requests page index 1, which is empty, so the adapter still holds only the
        // one record.
        Host.settle();
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
