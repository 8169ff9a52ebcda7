/*
 * Checks the withdraw adapters row by row with no server and no real screen. The helper rows
 * parses JSON into the adapter's data, then binds each item in turn into one view holder. A
 * describe function turns each bound row into a string, listing texts, visibility, text colour and
 * background resource names. The two tests compare these strings for the amount grid and the
 * withdraw records. A last test checks FormatUtil's number and money formatting directly.
 */
package cn.bralavia.stepearn.ui.withdraw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.adapter.withdraw.WithdrawAmountGridAdapter;
import cn.bralavia.stepearn.adapter.withdraw.WithdrawRecordAdapter;
import cn.bralavia.stepearn.model.withdraw.WithDrawInfo;
import cn.bralavia.stepearn.model.withdraw.WithdrawRecord;
import cn.bralavia.stepearn.utils.FormatUtil;

@RunWith(RobolectricTestRunner.class)
public class WithdrawRulesTest {

    /** Binds the items one after another into one row, as a recycled row is, and describes each with describe. */
    private static <T> List<String> rows(BaseQuickAdapter<T, BaseViewHolder> adapter, String json, TypeToken<List<T>> type,
                                         java.util.function.Function<View, String> describe) {
        // Gson's default parsing accepts the single-quoted JSON used in these tests.
        adapter.setNewData(new Gson().fromJson(json, type.getType()));
        // A plain activity provides the context and theme for the parent RecyclerView that the
        // adapter inflates into.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(screen);
        parent.setLayoutManager(new LinearLayoutManager(screen));
        // One holder is reused for every position, so a value left over from the previous item
        // shows up in the description unless the adapter resets it.
        BaseViewHolder row = adapter.onCreateViewHolder(parent, 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getData().size(); i++) {
            adapter.onBindViewHolder(row, i);
            // describe reads the row right after each bind, before the next item overwrites it.
            out.add(describe.apply(row.itemView));
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Yields the name with a trailing space only when the view is visible, otherwise nothing, so
     * the parts join without doubled spaces.
     */
    private static String shown(View row, int id, String name) {
        return row.findViewById(id).getVisibility() == View.VISIBLE ? name + " " : "";
    }

    private static String background(View row, int id) {
        // Names the drawable resource the background was created from, which lets the tests
        // compare resource entry names instead of colours.
        return row.getResources().getResourceEntryName(shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId());
    }

    private static String amountStyle(View row) {
        // Only the exact green resource colour counts as green; any other colour is described as
        // gray.
        boolean green = ((TextView) row.findViewById(R.id.tvAmount)).getCurrentTextColor() == ColorUtils.getColor(R.color.green4EBBBF);
        // The badge's background is appended only when the badge is visible, so amounts without
        // the badge end at the grid background.
        return text(row, R.id.tvAmount) + " " + text(row, R.id.tvSalePriceDesc) + " " + shown(row, R.id.tvNewUser, "badge")
                + shown(row, R.id.ivWithdrawSelect, "tick") + (green ? "green " : "gray ") + background(row, R.id.rlGridContent)
                + (row.findViewById(R.id.tvNewUser).getVisibility() == View.VISIBLE ? " " + background(row, R.id.tvNewUser) : "");
    }

    @Test
    public void amountGridNewcomerAndSelection() {
        // Five items are traced. The first is a usable newcomer amount, selected, so it shows
        // badge, tick and green. The second is the same amount unselected and gray. The third is
        // selected but no longer usable, so it keeps the tick but is gray with a gray badge. The
        // fourth is a plain selected amount, green with no badge, and the fifth is unselected.
        String json = "[{'withdrawMoney':1,'golds':1000,'newcomers':true,'canUseNewcomers':true,'select':true},"
                + "{'withdrawMoney':1,'golds':1000,'newcomers':true,'canUseNewcomers':true},"
                + "{'withdrawMoney':1,'golds':1000,'newcomers':true,'select':true},"
                + "{'withdrawMoney':5,'golds':5000,'select':true},{'withdrawMoney':5,'golds':5000}]";
        assertEquals(Arrays.asList(
                "1元 售价1000金币 badge tick green bg_radius_5_white_hollow_stroke_green_4ebbf bg_top_right_bottom_left_radius_5_red_554ac",
                "1元 售价1000金币 badge gray bg_radius_5_white_hollow_stroke_gray_cccccc bg_top_right_bottom_left_radius_5_red_554ac",
                // a used newcomer amount is greyed out, even when selected
                "1元 售价1000金币 badge tick gray bg_radius_5_gray_f0f0f0_hollow_stroke_gray_cccccc bg_top_right_bottom_left_radius_5_gray_cccccc",
                "5元 售价5000金币 tick green bg_radius_5_white_hollow_stroke_green_4ebbf",
                "5元 售价5000金币 gray bg_radius_5_white_hollow_stroke_gray_cccccc"),
                rows(new WithdrawAmountGridAdapter(), json, new TypeToken<List<WithDrawInfo>>() {}, WithdrawRulesTest::amountStyle));
    }

    @Test
    public void recordStatuses() {
        // WAIT shows the money without a sign; FAIL and the unknown DONE show a dash. SUCCESS in
        // either case shows a plus and two decimals, so 20.5 becomes +20.50. The date and the gold
        // are shown as given.
        String json = "[{'withdrawGold':1000,'withdrawMoney':1,'withdrawStatus':'WAIT','createTime':'2024-05-01 10:00:00'},"
                + "{'withdrawGold':5000,'withdrawMoney':5,'withdrawStatus':'FAIL','createTime':'t'},"
                + "{'withdrawGold':10000,'withdrawMoney':10,'withdrawStatus':'SUCCESS','createTime':'t'},"
                + "{'withdrawGold':20000,'withdrawMoney':20.5,'withdrawStatus':'success','createTime':'t'},"
                + "{'withdrawGold':1,'withdrawMoney':1,'withdrawStatus':'DONE','createTime':'t'}]";
        assertEquals(Arrays.asList("2024-05-01 10:00:00 1000 待审核 1.00", "t 5000 已拒绝 －", "t 10000 已通过 +10.00",
                "t 20000 已通过 +20.50", "t 1 未知 －"),
                rows(new WithdrawRecordAdapter(null), json, new TypeToken<List<WithdrawRecord>>() {}, row -> text(row, R.id.tvWithdrawDate)
                        + " " + text(row, R.id.tvGlod) + " " + text(row, R.id.tvWithdrawStatus) + " " + text(row, R.id.tvWithdrawMoney)));
    }

    @Test
    public void formatUtil() {
        // Both overloads group thousands with commas: 1234567 with 0 decimals gives 1,234,567, and
        // with 2 decimals gives 1,234,567.00.
        assertEquals("1,234,567", FormatUtil.formatBigNumber("1234567", 0));
        assertEquals("1,234,567.00", FormatUtil.formatBigNumber(1234567L, 2));
        // Money always has two decimals. 12.5 is padded to 12.50, and 0.005 rounds up to 0.01, as
        // does 20.05 at one decimal to 20.1.
        assertEquals("12.50", FormatUtil.formatMoneyDefault(12.5));
        assertEquals("0.01", FormatUtil.formatMoneyDefault(0.005));
        assertEquals("20.1", FormatUtil.formatDoubleSize(20.05, 1));
    }
}
