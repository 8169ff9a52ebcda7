/*
 * Requests the step record and forwards it to the step record view, reporting success or failure
 * through the view's state methods.
 */
package cn.bralavia.stepearn.ui.mine;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;
import cn.bralavia.stepearn.ui.mine.step_record.StepRecordContract;

public class StepRecordPresenter extends BasePresenter<StepRecordContract.View> implements StepRecordContract.Presenter {

    @SuppressLint("CheckResult")
    @Override
    public void refreshData() {
        RetrofitHelper.getInstance().getServer()
                .getStepRecord()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    // showSuccess runs for every reply, even a non-200 one carrying its error
                    // message; only a 200 status delivers data.
                    mView.showSuccess(result.getErrorMsg());
                    if (result.getStatus() == 200) {
                        mView.setRefreshData(result.getData());
                    }
                }, e -> {
                    // The failure view's retry runs StepRecordActivity.onRetry, which asks again.
                    mView.showFailed(e.getMessage());
                });
    }
}
