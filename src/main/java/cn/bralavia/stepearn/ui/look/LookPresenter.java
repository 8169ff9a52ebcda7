/*
 * Fetches the news tab list from the server and gives it to the view; request errors go to
 * showFailed rather than showSuccess.
 */
package cn.bralavia.stepearn.ui.look;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;

public class LookPresenter extends BasePresenter<LookContract.View> implements LookContract.Presenter {

    @Override
    public void getNewsTab() {
        RetrofitHelper.getInstance().getServer()
                .getNewsTab()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    // The server message is shown on every response, and tabs are passed on only
                    // for status 200.
                    mView.showSuccess(result.getErrorMsg());
                    if (result.getStatus() == 200) {
                        mView.setNewsTab(result.getData());
                    }
                }, e -> mView.showFailed(e.getMessage()));
    }
}
