/*
 * Presenter bound to TestContract.LoginView that implements the login presenter contract, taking a
 * user name and password in login.
 */
package cn.bralavia.stepearn.ui.test;

import cn.bralavia.stepearn.base.BasePresenter;

public class TestPresenter extends BasePresenter<TestContract.LoginView> implements TestContract.LoginPresenter {

    @Override
    public void login(String userName, String passWord) {
    }
}
