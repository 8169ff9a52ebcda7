/*
 * Checks the body data form. It covers the form's load from the VIP task, how each picked value is
 * saved to the server, the BMI shown once both height and weight are known, and the BMI bands. It
 * also checks the cursor position on the BMI info screen and the result code the form returns to
 * its caller. Every pick goes through save(), which clears toasts and waits for the success toast,
 * so each value is saved as soon as it is picked. serverBody() reads back what the server holds.
 */
package cn.bralavia.stepearn.ui.body;

import static cn.bralavia.stepearn.ui.mine.Screens.pick;
import static cn.bralavia.stepearn.ui.mine.Screens.text;
import static cn.bralavia.stepearn.ui.mine.Screens.texts;
import static cn.bralavia.stepearn.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.model.body.BodyInfo;
import cn.bralavia.stepearn.ui.mine.Screens;
import cn.bralavia.stepearn.ui.vip.VipRuleActivity;

@RunWith(RobolectricTestRunner.class)
public class BodyDataTest {

    @Before
    public void setUp() {
        Host.server();
    }

    private static BodyDataActivity open(Intent intent) {
        BodyDataActivity body = Robolectric.buildActivity(BodyDataActivity.class, intent).setup().get();
        Host.settle();
        return body;
    }

    /** Picks the value and waits for the form to be saved. */
    private static void save(BodyDataActivity body, int viewId, String label) {
        // Clearing toasts first keeps the success toast of an earlier save from ending this wait
        // at once.
        ShadowToast.reset();
        pick(body, viewId, label);
        Host.waitFor(() -> "身体数据设置成功".equals(toast()));
    }

    private static BodyInfo serverBody() {
        return RetrofitHelper.getInstance().getServer().requestBodyData().blockingFirst().getData();
    }

    @Test
    public void formIsLoadedSavedWholeAndShowsBmi() {
        Host.login("13900005016");
        VipRuleActivity vip = Screens.vip();
        // Task 6 on the VIP rule screen opens the body data form, which starts empty for a new
        // account.
        Screens.doTask(vip, 6);
        BodyDataActivity body = Screens.<BodyDataActivity>next(vip).get();
        Host.settle();
        int[] form = {R.id.tvGender, R.id.tvHeight, R.id.tvWeight, R.id.tvStepTarget, R.id.tvAge, R.id.tvBmi};
        assertEquals(Collections.nCopies(6, ""), texts(body, form));
        save(body, R.id.tvGender, "女");
        save(body, R.id.tvHeight, "160 厘米");
        // A height alone leaves BMI blank; it needs the weight too.
        assertEquals("", text(body, R.id.tvBmi));
        save(body, R.id.tvWeight, "56 kg");
        // 56 kg at 160 cm is 56 / (1.6 × 1.6) = 21.875, shown to one decimal as 21.9, inside the
        // 理想 band.
        assertEquals(List.of("21.9", "[理想]"), texts(body, R.id.tvBmi, R.id.tvBmiDesc));
        save(body, R.id.tvStepTarget, "12000");
        // Saving the step target also updates the value AccountHelper holds, not only the
        // server's.
        assertEquals(12000, AccountHelper.getInstance().getTargetStep());
        BodyInfo saved = serverBody();
        // Gender 女 is stored as 2, and the server holds every value from its own save.
        assertEquals(Arrays.asList(2, 160, 56, 12000, 21.9), Arrays.asList(saved.getGender(), saved.getStature(),
                saved.getWeight(), saved.getTargetStep(), saved.getBmi()));

        body.findViewById(R.id.llBMI).performClick();
        BmiInfoActivity bmi = Screens.<BmiInfoActivity>next(body).get();
        Host.idle();
        assertEquals("理想", text(bmi, R.id.tvBmiDesc));
        int bar = bmi.findViewById(R.id.bmiProgress).getWidth(), cursor = bmi.findViewById(R.id.ivBmiCurser).getWidth();
        int margin = ((LinearLayout.LayoutParams) bmi.findViewById(R.id.ivBmiCurser).getLayoutParams()).leftMargin;
        // The 理想 band 18.5 to 24 spans the bar's second quarter: 18.5 maps to bar/4, each of the
        // 5.5 BMI units adds bar/4 ÷ 5.5, and half the cursor width is taken off to centre it. For
        // 21.9 that is about 0.405 × bar, less cursor/2.
        assertEquals((int) (bar / 4.0 + (21.9 - 18.5) / 5.5 * bar / 4.0 - cursor / 2), margin);

        Screens.back(vip, body);
        // Back on the VIP screen, task 6 turns claimable. Reopened, the form shows the saved
        // values with units, and age, never set, stays blank.
        Host.waitFor(() -> Screens.claimable(vip, 6));
        assertEquals(List.of("女", "160cm", "56kg", "12000", "", "21.9"), texts(open(new Intent()), form));
    }

    /** 200 cm: 73 kg is 18.25, 74 kg 18.5, 95 kg 23.75, 96 kg 24, 111 kg 27.75, 112 kg 28. */
    @Test
    public void bmiBands() {
        Host.login("13900005017");
        BodyDataActivity body = open(new Intent());
        save(body, R.id.tvHeight, "200 厘米");
        List<String> bands = new ArrayList<>();
        // Each boundary goes to the higher band: exactly 18.5 is 理想, 24 is 偏胖 and 28 is 肥胖.
        for (String weight : new String[] {"73 kg", "74 kg", "95 kg", "96 kg", "111 kg", "112 kg"}) {
            save(body, R.id.tvWeight, weight);
            bands.add(text(body, R.id.tvBmiDesc));
        }
        assertEquals(List.of("[偏瘦]", "[理想]", "[理想]", "[偏胖]", "[偏胖]", "[肥胖]"), bands);
    }

    private static int resultAfter(Intent intent, int viewId, String label) {
        BodyDataActivity body = open(intent);
        // A viewId of 0 saves nothing, and the label is then unused.
        if (viewId != 0) save(body, viewId, label);
        body.finish();
        // An activity that never set a result reports RESULT_CANCELED.
        return shadowOf(body).getResultCode();
    }

    /** RESULT_OK only for a caller asking with is_back, and from the step task only once a target step is sent. */
    @Test
    public void finishResults() {
        Host.login("13900005018");
        Intent fromStep = new Intent().putExtra("is_back", true).putExtra("is_step", true);
        Intent fromBody = new Intent().putExtra("is_back", true);
        // From the step task, saving only an age gives CANCELED; saving a step target gives OK.
        assertEquals(Activity.RESULT_CANCELED, resultAfter(fromStep, R.id.tvAge, "30"));
        assertEquals(Activity.RESULT_OK, resultAfter(fromStep, R.id.tvStepTarget, "8000"));
        // is_back alone still needs a save: leaving untouched gives CANCELED and saving an age
        // gives OK. Without is_back, even a save gives CANCELED.
        assertEquals(Activity.RESULT_CANCELED, resultAfter(fromBody, 0, null));
        assertEquals(Activity.RESULT_OK, resultAfter(fromBody, R.id.tvAge, "31"));
        assertEquals(Activity.RESULT_CANCELED, resultAfter(new Intent(), R.id.tvAge, "32"));
    }
}
