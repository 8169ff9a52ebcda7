/*
 * Runs the settings requests through the shared Retrofit server with scheduler and lifecycle
 * transforms. Each reply's message is shown through showSuccess whatever its status, and only
 * status 200 triggers the specific View callback. The version and logout calls show a loading
 * indicator first. The reminder toggles do not, and their transport errors go to a toast rather
 * than to the view.
 */
package cn.bralavia.stepearn.ui.account;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;

import com.blankj.utilcode.util.ToastUtils;
import com.just.agentweb.LogUtils;

@SuppressLint("CheckResult")
public class SettingPresenter extends BasePresenter<SettingContract.View> implements SettingContract.Presenter {
    @Override
    public void getVersion() {
        mView.showLoading();
        RetrofitHelper.getInstance()
                .getServer()
                .getVersion()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    // The server message is shown before the status check, so a non-200 reply
                    // still surfaces its text while setAppVersion is skipped.
                    mView.showSuccess(result.getErrorMsg());
                    if (result.getStatus() == 200) {
                        mView.setAppVersion(result.getData());
                    }
                }, throwable -> {
                    mView.showSuccess(throwable.getMessage());
                    LogUtils.e("请求失败:", throwable.getMessage());
                });
    }

    @Override
    public void logout() {
        mView.showLoading();
        RetrofitHelper.getInstance()
                .getServer()
                .logout()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.showSuccess(result.getErrorMsg());
                    if (result.getStatus() == 200) {
                        mView.logoutSuccess();
                    }
                }, throwable -> {
                    // A transport error hands showSuccess an empty message; the exception text
                    // goes only to the log.
                    mView.showSuccess("");
                    LogUtils.e("请求失败:", throwable.getMessage());
                });
    }

    @Override
    public void openAttendanceRemind() {
        // No loading indicator is shown for this toggle, so neither path has one to close.
        RetrofitHelper.getInstance()
                .getServer()
                .openAttendanceRemind()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.showSuccess(result.getErrorMsg());
                    if (result.getStatus() == 200) {
                        mView.openAttendanceRemindSuccess();
                    }
                }, throwable -> ToastUtils.showShort(throwable.getMessage()));
    }

    @Override
    public void closeAttendanceRemind() {
        // Mirrors openAttendanceRemind; only the endpoint and the success callback differ.
        RetrofitHelper.getInstance().getServer()
                .closeAttendanceRemind()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.showSuccess(result.getErrorMsg());
                    if (result.getStatus() == 200) {
                        mView.closeAttendanceRemindSuccess();
                    }
                }, throwable -> ToastUtils.showShort(throwable.getMessage()));
    }

}
