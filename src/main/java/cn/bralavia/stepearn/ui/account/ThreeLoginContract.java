package cn.bralavia.stepearn.ui.account;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.account.TokenInfo;
import cn.bralavia.stepearn.model.account.UserInfo;

/**
 * MVP contract for login with a wxOpenid value: the presenter logs in and loads the user profile.
 * It reports through the same callbacks as the SMS login contract, minus its SMS step.
 */
public interface ThreeLoginContract {
    interface View extends BaseContract.BaseView {

        void closeLoading();

        void getUserInfoSuccess(UserInfo userInfo);

        void loginSuccess(TokenInfo tokenInfo);

        void loginError(String msg);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {

        void loginWx(String wxOpenid);

        void getUserInfo();
    }
}
