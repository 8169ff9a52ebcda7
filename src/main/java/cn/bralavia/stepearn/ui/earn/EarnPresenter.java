/*
 * Sends each earn-screen request through the shared Retrofit server and shows the result through
 * the view. Every call runs on the schedulers from RxSchedulers and is bound to the view's
 * lifecycle by bindUntilEvent. The view's showSuccess reports the server or error message.
 * refreshData fetches three results together and hands them to the view in a single setRefreshData
 * call.
 */
package cn.bralavia.stepearn.ui.earn;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.api.model.Entity3;
import cn.bralavia.stepearn.base.BasePresenter;

import com.blankj.utilcode.util.ToastUtils;
import com.just.agentweb.LogUtils;

import io.reactivex.Observable;

/**
 * The Disposable returned by each subscribe is not kept, because bindUntilEvent ends the streams.
 */
@SuppressLint("CheckResult")
public class EarnPresenter extends BasePresenter<EarnContract.View> implements EarnContract.Presenter {
    @Override
    public void refreshData() {
        // zip emits once, after the sign record, today's tasks and the gold balance have all
        // arrived. If any one of them fails, the whole zip fails and goes to the error branch.
        Observable.zip(RetrofitHelper.getInstance().getServer().requestSignRecord(), RetrofitHelper.getInstance().getServer().getTodayTask(),
                RetrofitHelper.getInstance().getServer().getAccountGold(), (signRecordBaseResult, todayTaskBaseResult, currentMoneyBeanBaseResult) -> new Entity3<>(signRecordBaseResult, todayTaskBaseResult, currentMoneyBeanBaseResult))
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(entity3 -> {
                    // An empty message closes the loading without showing a toast.
                    mView.showSuccess("");
                    // Each value is unwrapped with getData. Value1, Value2 and Value3 follow the
                    // order of the zip sources.
                    mView.setRefreshData(entity3.getValue1().getData(), entity3.getValue2().getData(), entity3.getValue3().getData());
                }, throwable -> {
                    // Three nulls tell the view the refresh failed, so it can reset its state.
                    mView.setRefreshData(null, null, null);
                    throwable.printStackTrace();
                });

    }

    @Override
    public void attendance() {
        RetrofitHelper.getInstance().getServer().attendance()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(attendanceBeanBaseResult -> {
                    // The server message is shown, and the data is passed on here without checking
                    // the status.
                    mView.showSuccess(attendanceBeanBaseResult.getErrorMsg());
                    mView.attendanceSuccess(attendanceBeanBaseResult.getData());
                }, throwable -> {
                    // A transport error goes through the view's showSuccess with the error's
                    // message.
                    mView.showSuccess(throwable.getMessage());
                    throwable.printStackTrace();
                });
    }

    @Override
    public void getAccountGold() {
        RetrofitHelper.getInstance().getServer().getAccountGold()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(currentMoneyBeanBaseResult -> {
                    mView.showSuccess(currentMoneyBeanBaseResult.getErrorMsg());
                    mView.setCurrentGold(currentMoneyBeanBaseResult.getData());
                }, throwable -> {
                    // Errors here raise a toast directly and do not go through the view.
                    ToastUtils.showShort(throwable.getMessage());
                });

    }

    @Override
    public void getTaskReward(int taskId, int position) {
        // The id is sent as a string, so 7 becomes "7".
        RetrofitHelper.getInstance().getServer().getTaskReward(taskId + "")
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(booleanBaseResult -> {
                    mView.showSuccess(booleanBaseResult.getErrorMsg());
                    // The message is shown for every status. Only status 200 also calls the
                    // success callback.
                    if (booleanBaseResult.getStatus() == 200) {
                        // booleanBaseResult.getData() is passed as isGetReward.
                        mView.getTaskRewardSuccess(position, taskId, booleanBaseResult.getData());
                    }
                }, throwable -> {
                    ToastUtils.showShort(throwable.getMessage());
                });
    }

    @Override
    public void openAttendanceRemind() {
        RetrofitHelper.getInstance().getServer().openAttendanceRemind()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(booleanBaseResult -> {
                    mView.showSuccess(booleanBaseResult.getErrorMsg());
                    if (booleanBaseResult.getStatus() == 200) {
                        // The view is notified only when the status is 200. Any other status shows
                        // just the message.
                        mView.openAttendanceRemindSuccess();
                    }
                }, throwable -> {
                    ToastUtils.showShort(throwable.getMessage());
                });
    }

    @Override
    public void bindWx(String code) {
        // The code is forwarded to the server unchanged.
        RetrofitHelper.getInstance().getServer().bindWx(code)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.showSuccess(result.getErrorMsg());
                    if (result.getStatus() == 200) {
                        // The view's loginSuccess runs only when the status is 200.
                        mView.loginSuccess();
                    }
                }, throwable -> {
                    mView.showSuccess(throwable.getMessage());
                    LogUtils.e("请求失败:", throwable.getMessage());
                });
    }
}
