/*
 * Contract for the user centre screen: the presenter refreshes the user info and loads the
 * user-centre ad for the view, and it returns the list of function entries directly rather than
 * through a view callback.
 */
package cn.bralavia.stepearn.ui.mine;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.account.UserInfo;
import cn.bralavia.stepearn.model.mine.MineFunction;
import cn.bralavia.stepearn.model.mine.UserCenterAd;

import java.util.List;

public interface MineContract {

    interface View extends BaseContract.BaseView {

        void setRefreshData(UserInfo data);

        void setUserCenterAD(UserCenterAd data);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {

        void refreshData();

        List<MineFunction> getMineFunction();

        void getUserCenterAd();
    }
}
