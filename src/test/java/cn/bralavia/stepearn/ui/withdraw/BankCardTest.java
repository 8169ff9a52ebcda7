/*
 * Covers the bank-card flow from the mine tab: adding a card, editing it and unbinding it. The
 * list screen takes each child screen's result through Screens.back and reloads, and the test
 * compares its texts with the cards as the server holds them. The list shows an add footer only
 * while there are fewer than three cards. A second test runs without a login and checks the add
 * screen's field validation, one failing field per tap, together with the bank name filled in from
 * the card number.
 */
package cn.bralavia.stepearn.ui.withdraw;

import static cn.bralavia.stepearn.ui.mine.Screens.text;
import static cn.bralavia.stepearn.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.model.withdraw.BankCard;
import cn.bralavia.stepearn.ui.mine.Screens;
import cn.bralavia.stepearn.widget.dialog.SignDialog;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest {
    /**
     * The footer row's text. It is present with none, one or two cards and absent with three.
     */
    private static final String ADD = "+ 添加银行卡";

    @Before
    public void setUp() {
        Host.server();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The message a tap on 绑定 gives. */
    private static String bind(Activity screen) {
        // Returns the toast left by the latest tap, which is the first failing field's message.
        screen.findViewById(R.id.tvBindBankcard).performClick();
        return toast();
    }

    private static List<BankCard> serverCards() {
        // Reads the cards through the withdraw rule's bank list, not through the screen.
        return RetrofitHelper.getInstance().getServer().requestWithdrawRule().blockingFirst().getData().getBankLists();
    }

    @Test
    public void bindEditAndUnbindFromMine() {
        Host.login("13900006004");
        MyBankcardActivity cards = WithdrawTest.fromMine("银行卡包");
        // With no cards, the footer is the only row at position 0, so its first child is the add
        // button.
        Host.waitFor(() -> Host.shownTexts(cards).contains(ADD));
        RecyclerView list = cards.findViewById(R.id.rvCommon);
        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();

        AddBankCardActivity add = Screens.<AddBankCardActivity>next(cards).get();
        type(add, R.id.etBankcardHolder, "张三");
        type(add, R.id.etIdCard, "11010119900307123X");
        type(add, R.id.etBankcardNum, "6222020200112233445");
        // The bank name fills itself from the card number's prefix as the number is typed.
        assertEquals("工商银行", text(add, R.id.etBankName));
        add.findViewById(R.id.tvBindBankcard).performClick();
        // Binding shows a SignDialog asynchronously, and confirming it sets RESULT_OK on the add
        // screen.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SignDialog);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("绑定成功", ((TextView) success.findViewById(R.id.tvSign)).getText().toString());
        assertEquals("绑定的银行卡可用于金币提现最多可以绑定3张", ((TextView) success.findViewById(R.id.tvContent)).getText().toString());
        success.findViewById(R.id.tvConfirm).performClick();
        Host.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // back passes the add screen's result to the list, which reloads. It shows the number in
        // groups of four (6222 0202 0011 2233 445) and the holder in brackets. subList(1, 5) skips
        // the first shown text.
        Screens.back(cards, add);
        assertEquals(Arrays.asList("工商银行", "[张三]", "6222 0202 0011 2233 445", ADD),
                Host.shownTexts(cards).subList(1, 5));

        // Tapping the card row opens the edit screen with the card's stored ID number.
        WithdrawTest.tapRow(cards, R.id.rvCommon, 0);
        EditBankCardActivity edit = Screens.<EditBankCardActivity>next(cards).get();
        assertEquals("11010119900307123X", text(edit, R.id.etIdCard));
        type(edit, R.id.etBankcardHolder, "李四");
        type(edit, R.id.etBankcardNum, "6222020200112233");
        edit.findViewById(R.id.tvSaveEdit).performClick();
        // Saving finishes the edit screen, and the server then holds the new holder and number.
        Host.waitFor(edit::isFinishing);
        assertEquals("修改成功", toast());
        Screens.back(cards, edit);
        assertEquals("[李四]", Host.shownTexts(cards).get(2));
        assertEquals("李四", serverCards().get(0).getCardholder());
        assertEquals("6222020200112233", serverCards().get(0).getCardNum());

        // three cards: no footer
        WithdrawTest.bindCard("王五");
        WithdrawTest.bindCard("赵六");
        ((SmartRefreshLayout) cards.findViewById(R.id.mSmartRefreshLayout)).autoRefresh();
        Host.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(Host.shownTexts(cards).contains(ADD));

        WithdrawTest.tapRow(cards, R.id.rvCommon, 0);
        edit = Screens.<EditBankCardActivity>next(cards).get();
        // Unbinding leaves the server with 2 cards, and the list shows the footer again without
        // the edited card.
        edit.findViewById(R.id.tvUnBindCard).performClick();
        Host.waitFor(edit::isFinishing);
        assertEquals("解绑成功", toast());
        Screens.back(cards, edit);
        assertEquals(2, serverCards().size());
        assertTrue(Host.shownTexts(cards).contains(ADD));
        assertFalse(Host.shownTexts(cards).contains("[李四]"));
    }

    /** Each tap stops at the first field that fails, in screen order; the bank name follows the card's first six digits. */
    @Test
    public void addChecksInOrder() {
        // No login is needed here: every tap stops at a field check.
        AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
        type(add, R.id.etIdCard, "1101011990");
        type(add, R.id.etBankcardNum, "6228480000");
        // The prefix 622848 names a bank even though the number is still too short to pass.
        assertEquals("农业银行", text(add, R.id.etBankName));
        assertEquals("请输入卡片持有人", bind(add));
        type(add, R.id.etBankcardHolder, "张三");
        // A 10-character ID is rejected as malformed; an empty ID instead gives the empty-field
        // message.
        assertEquals("请输入正确的身份证号", bind(add));
        type(add, R.id.etIdCard, "");
        assertEquals("请输入身份证号", bind(add));
        type(add, R.id.etIdCard, "110101199003071234");
        assertEquals("请输入正确的银行卡号", bind(add));
        type(add, R.id.etBankcardNum, "");
        // Clearing the card number also clears the bank name derived from it.
        assertEquals("", text(add, R.id.etBankName));
        assertEquals("请输入银行卡号", bind(add));
        type(add, R.id.etBankcardNum, "622848000011112");
        // 15 and 21 digits are both rejected, while 16 and 20 are accepted below.
        assertEquals("请输入正确的银行卡号", bind(add));
        type(add, R.id.etBankcardNum, "622848000011112222333");
        assertEquals("请输入正确的银行卡号", bind(add));
        // 16 and 20 digits pass; an unknown bank leaves the name to type
        type(add, R.id.etBankcardNum, "9999990000111122");
        // With an unknown prefix, the bank name stays empty and becomes the first failing field.
        assertEquals("", text(add, R.id.etBankName));
        assertEquals("请输入所属银行名称", bind(add));
        type(add, R.id.etBankcardNum, "99999900001111222233");
        assertEquals("请输入所属银行名称", bind(add));
    }
}
