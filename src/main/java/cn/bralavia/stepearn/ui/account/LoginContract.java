/*
 * MVP contract for phone-number login: the presenter sends an SMS code, logs in with the number
 * plus that code, and fetches the user profile, reporting each outcome through the matching View
 * callback. In LoginPresenter, every failure of all three requests, whether a server status or a
 * transport error, arrives through loginError.
 */
package cn.bralavia.stepearn.ui.account;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.account.TokenInfo;
import cn.bralavia.stepearn.model.account.UserInfo;

public interface LoginContract {
    interface View extends BaseContract.BaseView {

        void closeLoading();

        void getUserInfoSuccess(UserInfo userInfo);

        void loginSuccess(TokenInfo tokenInfo);

        void loginError(String msg);

        void sendSmsSuccess(String msg);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {

        void login(String phoneNumber, String smsCode);

        void getSms(String phoneNumber);

        void getUserInfo();
    }
}
