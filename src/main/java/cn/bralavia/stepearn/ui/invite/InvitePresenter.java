/*
 * Sends an entered invite code to the server on the shared scheduler transform and reports the
 * result to the attached view, with the request bound to the view's lifecycle.
 */
package cn.bralavia.stepearn.ui.invite;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;

public class InvitePresenter extends BasePresenter<InviteContract.View> implements InviteContract.Presenter {

    @SuppressLint("CheckResult")
    @Override
    public void inputInviteCode(String inviteCode) {
        mView.showLoading();
        RetrofitHelper.getInstance().getServer()
                .inputInviteCode(inviteCode)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    // Status 200 shows a fixed completion message, while any other status shows
                    // the server's error text; only status 200 goes on to inputSuccess.
                    mView.showSuccess(result.getStatus() == 200 ? "提交完成" : result.getErrorMsg());
                    if (result.getStatus() == 200) {
                        mView.inputSuccess();
                    }
                }, e -> {
                    mView.showSuccess(e.getMessage());
                    e.printStackTrace();
                });
    }
}
