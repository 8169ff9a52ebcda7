/*
 * Drives the SMS login screen by issuing Retrofit requests through the shared server interface.
 * Each request goes through RxSchedulers.applySchedulers() and is bound to the view's lifecycle
 * via bindUntilEvent. A reply counts as success only when its status field equals 200; any other
 * status passes the server's error message to loginError.
 */
package cn.bralavia.stepearn.ui.account;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.NetHelper;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;

import com.just.agentweb.LogUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("CheckResult")
public class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter {
    @Override
    public void login(String phoneNumber, String smsCode) {
        mView.showLoading();
        // Request parameters come from two parallel arrays, so each name must sit at the same
        // index as its value: "phoneNumber" pairs with phoneNumber and "smsCode" with smsCode.
        RetrofitHelper.getInstance().getServer().loginSmsNew(NetHelper.INSTANCE.getHttpParams(new String[]{"phoneNumber", "smsCode"}, new Object[]{phoneNumber, smsCode}))
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.closeLoading();
                    if (result.getStatus() == 200) {
                        // The status check runs after closeLoading, so the indicator is hidden
                        // whether the token payload or the server error is passed on.
                        mView.loginSuccess(result.getData());
                    } else {
                        mView.loginError(result.getErrorMsg());
                    }
                }, throwable -> {
                    // The loading indicator is closed on both paths; a transport error also goes to
                    // loginError.
                    mView.closeLoading();
                    mView.loginError(throwable.getMessage());
                    LogUtils.e("请求失败:", throwable.getMessage());
                });
    }

    @Override
    public void getSms(String phoneNumber) {
        mView.showLoading();
        // Sized for the single phoneNumber entry; unlike login, this body is a plain map rather
        // than one built by NetHelper.
        Map<String, Object> map = new HashMap<>(1);
        map.put("phoneNumber", phoneNumber);
        RetrofitHelper.getInstance().getServer().getSms(map)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    // Only status 200 shows the success text and starts the resend countdown; other statuses
                    // and transport errors go to loginError.
                    mView.closeLoading();
                    if (result.getStatus() == 200) {
                        mView.sendSmsSuccess("发送成功");
                    } else {
                        mView.loginError(result.getErrorMsg());
                    }
                }, throwable -> {
                    mView.closeLoading();
                    mView.loginError(throwable.getMessage());
                    LogUtils.e("请求失败:", throwable.getMessage());
                });
    }


    @Override
    public void getUserInfo() {
        // Neither the reply nor the error branch below calls closeLoading. A 200 reply reports the
        // server message through showSuccess before passing the UserInfo on.
        mView.showLoading();
        RetrofitHelper.getInstance()
                .getServer()
                .requestUserInfo()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    if (result.getStatus() == 200) {
                        mView.showSuccess(result.getErrorMsg());
                        mView.getUserInfoSuccess(result.getData());
                    } else {
                        mView.loginError(result.getErrorMsg());
                    }
                }, throwable -> {
                    mView.loginError(throwable.getMessage());
                    LogUtils.e("请求失败:", throwable.getMessage());
                });
    }
}
