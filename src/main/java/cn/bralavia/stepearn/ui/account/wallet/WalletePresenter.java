/*
 * Fetches wallet data and then weekly gold records through the shared Retrofit server, and passes
 * each result to the wallet view. requestWallet opens the loading indicator and, only after a 200
 * status, chains requestGoldRecordWeek, which closes that indicator in every outcome. Any non-200
 * status shows the server's error message as a toast. A thrown error closes loading and reports
 * its message to the view.
 */
package cn.bralavia.stepearn.ui.account.wallet;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;
import cn.bralavia.stepearn.log.TourCooLogUtil;
import cn.bralavia.stepearn.utils.JSON;
import cn.bralavia.stepearn.utils.ToastUtil;

import com.just.agentweb.LogUtils;

@SuppressLint("CheckResult")
public class WalletePresenter extends BasePresenter<WalletContract.WalletView> implements WalletContract.Presenter {
    public static final String TAG = "WalletePresenter";

    @Override
    public void requestWallet() {
        mView.showLoading();
        RetrofitHelper
                .getInstance()
                .getServer()
                .requestWallet()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    if (result.getStatus() == 200) {
                        mView.showWalletInfo(result.getData());
                        // Loading stays open here, because the chained week-record request closes
                        // it whether it succeeds, returns a non-200 status or fails.
                        requestGoldRecordWeek();
                    } else {
                        mView.closeLoading();
                        ToastUtil.showNormal(result.getErrorMsg());
                    }
                }, throwable -> {
                    mView.closeLoading();
                    mView.showFailed(throwable.getMessage());
                    LogUtils.e("请求失败:", throwable.getMessage());
                });
    }

    @Override
    public void requestGoldRecordWeek() {
        RetrofitHelper
                .getInstance()
                .getServer()
                .requestGoldRecordWeek()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    // Loading is closed before the status check because, when chained from
                    // requestWallet, this request ends the loading that call began.
                    mView.closeLoading();
                    if (result.getStatus() == 200) {
                        mView.loadGoldWeekRecord(result.getData());
                        TourCooLogUtil.i(TAG, "---->" + JSON.format(result.getData()));
                    } else {
                        ToastUtil.showNormal(result.getErrorMsg());
                    }
                }, throwable -> {
                    mView.closeLoading();
                    mView.showFailed(throwable.getMessage());
                    LogUtils.e("请求失败:", throwable.getMessage());
                });
    }
}
