/*
 * Binds each task record to one row of the task list: the name, with a coloured progress count
 * when the task has more than one target, plus description, icon, reward and one of two action
 * buttons. Taps on both buttons go to the adapter's child-click listener. The public int codes are
 * declared here but convert never reads them.
 */
package cn.bralavia.stepearn.adapter.task;

import android.graphics.Color;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.manager.GlideManager;
import cn.bralavia.stepearn.model.earn.TodayTask;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TodayTaskAdapter extends BaseQuickAdapter<TodayTask, BaseViewHolder> {

    /**
     * Distinct codes 1 to 10, one per task kind named by each constant.
     */
    public static final int BIND_PHONE = 1;
    public static final int SEE_NEWS = 2;
    public static final int TARGET_STEP = 3;
    public static final int INVITE_FRIEND = 4;
    public static final int INPUT_INVITE_CODE = 5;
    public static final int INPUT_BODY_MSG = 6;
    public static final int BIND_WECHAT = 7;
    public static final int OPEN_REMIND = 8;
    public static final int WITHDRAW_REWARD = 9;
    public static final int EVERY_DAY_SHARE = 10;

    public TodayTaskAdapter(List<TodayTask> data) {
        super(R.layout.item_task_today, data);
    }

    public TodayTaskAdapter() {
        super(R.layout.item_task_today);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, @NonNull TodayTask item) {
        TextView tvTaskName = helper.getView(R.id.tvTaskName);
        // getTargetTimes is a string parsed on every bind, so it must hold an integer. For
        // example, finished "1" and target "3" render as Name(1/3) with only the 1 coloured,
        // because SpanUtils applies setForegroundColor to the segment appended just before it. A
        // target of 1 or less shows the bare name.
        if (Integer.parseInt(item.getTargetTimes()) > 1) {
            SpanUtils.with(tvTaskName)
                    .append(item.getTaskName())
                    .append("(").append(item.getFinishedTimes()).setForegroundColor(Color.parseColor("#FFFD9547"))
                    .append("/" + item.getTargetTimes() + ")")
                    .create();
        } else {
            tvTaskName.setText(item.getTaskName());
        }
        helper.setText(R.id.tvTaskDesc, item.getTaskDesc());
        GlideManager.INSTANCE.loadImgCenterInside(item.getTaskUrl(), helper.getView(R.id.ivTask));
        helper.setText(R.id.tvGold, "+" + item.getReward());
        // setGone takes a visible flag, so a rewardable task shows only the pick-up button and any
        // other task shows only the complete button. Both are set on every bind so a recycled row
        // never keeps the old state.
        helper.setGone(R.id.tvToComplete, !item.isCanReceiveReward());
        helper.setGone(R.id.tvToPickUp, item.isCanReceiveReward());
        // Registers both button ids so taps reach the adapter's OnItemChildClickListener rather
        // than the row's item click.
        helper.addOnClickListener(R.id.tvToPickUp, R.id.tvToComplete);
    }
}
