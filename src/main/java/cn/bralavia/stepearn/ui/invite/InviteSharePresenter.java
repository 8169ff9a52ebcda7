/*
 * Loads invite share details for the share view and records a completed share with the server.
 * Both requests pass through the shared scheduler transform and are bound to the view's lifecycle,
 * so responses go to the current view.
 */
package cn.bralavia.stepearn.ui.invite;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;
import cn.bralavia.stepearn.model.account.AccountHelper;

public class InviteSharePresenter extends BasePresenter<InviteContract.ShareView> implements InviteContract.SharePresenter {

    @Override
    public void shareSuccess() {
        RetrofitHelper.getInstance().getServer()
                .shareSuccess()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.showSuccess(result.getErrorMsg());
                    // Sets the account-wide task list refresh flag on every response that arrives,
                    // whatever its status, because no status check guards this line.
                    AccountHelper.getInstance().setRefreshTaskList(true);
                }, e -> {
                    mView.showSuccess(e.getMessage());
                    e.printStackTrace();
                });
    }

    @Override
    public void getInviteInfo() {
        mView.showLoading();
        RetrofitHelper.getInstance().getServer()
                .getInviteInfo()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    // The server message is shown for every status, but the view receives the
                    // invite data only when the status is 200.
                    mView.showSuccess(result.getErrorMsg());
                    if (result.getStatus() == 200) {
                        mView.setInviteInfo(result.getData());
                    }
                }, e -> {
                    mView.showSuccess(e.getMessage());
                    e.printStackTrace();
                });
    }
}
