package cn.bralavia.stepearn.ui.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.model.account.UserInfo;
import cn.bralavia.stepearn.model.earn.TodayTask;
import cn.bralavia.stepearn.ui.vip.VipRuleActivity;

/** Steps the mine-area tests share: started screens and their results, pickers, task rows, accounts. */
public final class Screens {
    private Screens() {
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(text(activity, id));
        return texts;
    }

    /** The class name of the screen the activity started last. */
    public static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Shows the screen the activity started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The child screen closes and its result reaches the screen that started it. */
    public static void back(Activity parent, Activity child) {
        if (!child.isFinishing()) child.finish();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.settle();
    }

    /** Pulls to refresh: the indicator (the layout's last child) shows, and goes once the reloading ends. */
    public static void pullEnds(SmartRefreshLayout refresh) {
        View spinner = refresh.getChildAt(refresh.getChildCount() - 1);
        refresh.autoRefresh();
        if (spinner.getVisibility() != View.VISIBLE) throw new AssertionError("no refresh indicator");
        Host.waitFor(() -> spinner.getVisibility() == View.GONE);
    }

    /** Opens the picker of the view, turns it to the label and confirms. */
    public static void pick(Activity activity, int viewId, String label) {
        activity.findViewById(viewId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(label));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The task's row on the VIP screen, or null when the list does not show the task. */
    public static View taskRow(VipRuleActivity vip, int taskId) {
        RecyclerView list = vip.findViewById(R.id.rvCommon);
        @SuppressWarnings("unchecked")
        List<TodayTask> tasks = ((com.chad.library.adapter.base.BaseQuickAdapter<TodayTask, ?>) list.getAdapter()).getData();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getId() == taskId) {
                list.scrollToPosition(i);
                Host.idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    /** The VIP screen once its task list has come. */
    public static VipRuleActivity vip() {
        VipRuleActivity vip = Robolectric.buildActivity(VipRuleActivity.class).setup().get();
        Host.waitFor(() -> ((RecyclerView) vip.findViewById(R.id.rvCommon)).getAdapter().getItemCount() > 0);
        return vip;
    }

    /** Taps the task's "to complete" button on the VIP screen. */
    public static void doTask(VipRuleActivity vip, int taskId) {
        taskRow(vip, taskId).findViewById(R.id.tvToComplete).performClick();
    }

    public static boolean claimable(VipRuleActivity vip, int taskId) {
        return taskRow(vip, taskId).findViewById(R.id.tvToPickUp).isShown();
    }

    /** Today's walk reaches the server, as the home screen uploads it. */
    public static void walked(String step, String walkTime, String calorie, String distance) {
        RetrofitHelper.getInstance().getServer().uploadStep(Map.of("step", step, "walkTime", walkTime, "calorie", calorie,
                "distance", distance)).blockingFirst();
    }

    /** Logs in with a WeChat code, as Host.login does with a phone: such an account has no phone. */
    public static UserInfo loginWx(String code) {
        return Host.store(RetrofitHelper.getInstance().getServer().loginWx(code).blockingFirst().getData());
    }

    /** The user as the server holds it now. */
    public static UserInfo serverUser() {
        return RetrofitHelper.getInstance().getServer().requestUserInfo().blockingFirst().getData();
    }
}
