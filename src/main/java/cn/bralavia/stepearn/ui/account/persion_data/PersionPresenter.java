/*
 * Sends the wxOpenid bind request through the shared Retrofit server with scheduler and lifecycle
 * transforms. The reply's message is shown whatever its status, and bindSuccess fires only for
 * status 200.
 */
package cn.bralavia.stepearn.ui.account.persion_data;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;

import com.just.agentweb.LogUtils;

@SuppressLint("CheckResult")
public class PersionPresenter extends BasePresenter<PersionContract.View> implements PersionContract.Presenter {
    @Override
    public void bindWx(String wxOpenid) {
        RetrofitHelper.getInstance().getServer().bindWx(wxOpenid)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.showSuccess(result.getErrorMsg());
                    if (result.getStatus() == 200) {
                        mView.bindSuccess();
                    }
                }, throwable -> {
                    // Transport errors reuse showSuccess to display the exception message, which
                    // is also logged; bindSuccess is not called.
                    mView.showSuccess(throwable.getMessage());
                    LogUtils.e("请求失败:", throwable.getMessage());
                });
    }

}
