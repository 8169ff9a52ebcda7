/*
 * MVP contract for the settings screen: the presenter fetches the app version, logs out, and
 * switches the attendance reminder on or off. In SettingPresenter, each of these View callbacks
 * fires only after a status-200 reply.
 */
package cn.bralavia.stepearn.ui.account;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.AppVersionBean;

public interface SettingContract {
    interface View extends BaseContract.BaseView {
        void setAppVersion(AppVersionBean appVersionBean);

        void logoutSuccess();

        void openAttendanceRemindSuccess();

        void closeAttendanceRemindSuccess();

    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getVersion();

        void logout();

        void openAttendanceRemind();

        void closeAttendanceRemind();
    }
}
