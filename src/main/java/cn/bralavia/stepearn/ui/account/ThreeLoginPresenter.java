/*
 * Performs the open-id login and the profile fetch against the shared Retrofit server, with each
 * request scheduled by RxSchedulers and bound to the view's lifecycle. Status 200 selects the
 * success callback; other statuses go to loginError with the server message.
 */
package cn.bralavia.stepearn.ui.account;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;

import com.just.agentweb.LogUtils;

@SuppressLint("CheckResult")
public class ThreeLoginPresenter extends BasePresenter<ThreeLoginContract.View> implements ThreeLoginContract.Presenter {
    @Override
    public void loginWx(String wxOpenid) {
        // This call does not show a loading indicator itself, yet both the reply branch and the
        // error branch call closeLoading.
        RetrofitHelper.getInstance().getServer().loginWx(wxOpenid)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.closeLoading();
                    if (result.getStatus() == 200) {
                        mView.loginSuccess(result.getData());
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
        mView.showLoading();
        RetrofitHelper.getInstance()
                .getServer()
                .requestUserInfo()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    // A 200 reply shows the server message before handing over the UserInfo.
                    if (result.getStatus() == 200) {
                        mView.showSuccess(result.getErrorMsg());
                        mView.getUserInfoSuccess(result.getData());
                    } else {
                        mView.loginError(result.getErrorMsg());
                    }
                }, throwable -> {
                    // A transport error here goes to showSuccess with the exception message, not
                    // to loginError as a non-200 reply does.
                    mView.showSuccess(throwable.getMessage());
                    LogUtils.e("请求失败:", throwable.getMessage());
                });
    }
}
