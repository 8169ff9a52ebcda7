/*
 * Pairs presenter and view interfaces for a login screen and a register screen: each presenter
 * takes a phone and password, and each view gets a success or an error callback carrying a string.
 */
package cn.bralavia.stepearn.ui.test;

import cn.bralavia.stepearn.base.BaseContract;

public interface TestContract {
    interface LoginPresenter extends BaseContract.BasePresenter<LoginView> {
        void login(String phone, String pwd);
    }

    interface LoginView extends BaseContract.BaseView {
        void loginSuccess(String bean);
        void loginError(String msg);
    }


    interface RegisterPresenter extends BaseContract.BasePresenter<RegisterView> {
        void register(String phone, String pwd);
    }

    interface RegisterView extends BaseContract.BaseView {
        void registerSuccess(String msg);
        void registerError(String msg);
    }
}
