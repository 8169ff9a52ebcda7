package cn.bralavia.stepearn.ui.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bralavia.stepearn.Host;
import cn.bralavia.stepearn.api.ApiService;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.model.account.TokenInfo;
import cn.bralavia.stepearn.model.account.UserInfo;
import cn.bralavia.stepearn.model.earn.TodayTask;

/** Steps the mine-area tests share: toasts, started screens and their results, pickers, task rows. */
public final class Screens {
    private Screens() {
    }

    /** blankj's ToastUtils shows its own view, so the text is read from its message view. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    /** Opens the picker of the view, turns it to the label and confirms. */
    public static void pick(Activity activity, int viewId, String label) {
        activity.findViewById(viewId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) find(dialog.getWindow().getDecorView(), NumberPicker.class);
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(label));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The task row of the list, or null when the list does not show the task. */
    public static View taskRow(RecyclerView list, int taskId) {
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

    /** Logs in with a WeChat code, as Host.login does with a phone: such an account has no phone. */
    public static UserInfo loginWx(String code) {
        ApiService api = RetrofitHelper.getInstance().getServer();
        TokenInfo token = api.loginWx(code).blockingFirst().getData();
        AccountHelper.getInstance().setAccessToken(token.getAccess_token());
        AccountHelper.getInstance().setRefreshToken(token.getRefresh_token());
        UserInfo user = api.requestUserInfo().blockingFirst().getData();
        AccountHelper.getInstance().setUserInfo(user);
        return user;
    }

    /** The user as the server holds it now. */
    public static UserInfo serverUser() {
        return RetrofitHelper.getInstance().getServer().requestUserInfo().blockingFirst().getData();
    }
}
