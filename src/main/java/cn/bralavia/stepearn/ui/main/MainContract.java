/*
 * Contract for the main screen: the presenter requests the app version info, and the view receives
 * it.
 */
package cn.bralavia.stepearn.ui.main;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.AppVersionBean;

public interface MainContract {

    interface View extends BaseContract.BaseView {

        void setAppVersion(AppVersionBean data);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {

        void getVersion();
    }
}
