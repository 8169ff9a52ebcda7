/*
 * Declares the earn screen's presenter-to-view contract. The presenter side loads the screen data,
 * signs in for the day, reads the gold balance, claims task rewards, turns on the sign-in reminder
 * and binds a WeChat code. Each request has a view callback that receives its result.
 */
package cn.bralavia.stepearn.ui.earn;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.account.CurrentMoneyBean;
import cn.bralavia.stepearn.model.earn.AttendanceBean;
import cn.bralavia.stepearn.model.earn.TodayTask;
import cn.bralavia.stepearn.model.sign.SignRecord;

import java.util.List;

public interface EarnContract {
    interface Presenter extends BaseContract.BasePresenter<View> {
        void refreshData();

        void attendance();

        void getAccountGold();

        /**
         * position is not sent to the server. It is handed back so the view can update that row.
         */
        void getTaskReward(int taskId, int position);

        void openAttendanceRemind();

        void bindWx(String code);
    }

    interface View extends BaseContract.BaseView {
        void setRefreshData(SignRecord signRecord, List<TodayTask> todayTaskList, CurrentMoneyBean currentMoneyBean);

        void attendanceSuccess(AttendanceBean attendanceBean);

        void setCurrentGold(CurrentMoneyBean data);

        /**
         * The arguments come back in a different order from the request, with position first and
         * taskId second.
         */
        void getTaskRewardSuccess(int position, int taskId, boolean isGetReward);

        void openAttendanceRemindSuccess();

        void loginSuccess();
    }
}
