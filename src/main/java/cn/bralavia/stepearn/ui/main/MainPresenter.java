/*
 * Requests the app version from the server and gives it to the view only on status 200; other
 * statuses do nothing, and failures are only logged.
 */
package cn.bralavia.stepearn.ui.main;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;

import com.just.agentweb.LogUtils;

public class MainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter {

    @Override
    public void getVersion() {
        RetrofitHelper.getInstance().getServer()
                .getVersion()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    if (result.getStatus() == 200) {
                        mView.setAppVersion(result.getData());
                    }
                }, e -> LogUtils.e("请求失败:",e.getMessage()));
    }
}
