/*
 * Drives the withdrawal screen through three Retrofit calls, each run through the shared
 * RxSchedulers transformer and bound to the view's lifecycle via bindUntilEvent. Every call shows
 * loading first and closes it at the start of both its result and error handlers. A successful
 * rules request chains into the wallet request, so a single requestWithdrawInfo call fills both
 * rules and wallet. A status other than 200 is shown as a toast of the server's error message,
 * while thrown errors are logged.
 */
package cn.bralavia.stepearn.ui.withdraw;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;
import cn.bralavia.stepearn.common.AppConfig;
import cn.bralavia.stepearn.log.TourCooLogUtil;
import cn.bralavia.stepearn.utils.ToastUtil;

import com.just.agentweb.LogUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("CheckResult")
public class WithdrawPresenter extends BasePresenter<WithdrawContract.WithdrawView> implements WithdrawContract.Presenter {

    @Override
    public void requestWithdrawInfo() {
        mView.showLoading();
        RetrofitHelper.getInstance().getServer().requestWithdrawRule()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.closeLoading();
                    // Only status 200 counts as success; the wallet request starts before the
                    // rules reach the view, and its own showLoading runs after the closeLoading
                    // above.
                    if (result.getStatus() == 200) {
                        // 请求钱包信息
                        requestCurrentWallet();
                        // 加载详细提现信息
                        mView.loadWithdrawInfo(result.getData());
                    } else {
                        ToastUtil.showNormal(result.getErrorMsg());
                    }
                }, error -> {
                    mView.closeLoading();
                    // loadFaild is reached only on a thrown error, not on a non-200 status, which
                    // toasts instead.
                    mView.loadFaild();
                    LogUtils.e("请求失败:", error.getMessage());
                });
    }

    @Override
    public void requestCurrentWallet() {
        mView.showLoading();
        RetrofitHelper.getInstance().getServer().requestCurrentMoney()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.closeLoading();
                    if (result.getStatus() == 200) {
                        mView.showWalletInfo(result.getData());
                    } else {
                        ToastUtil.showNormal(result.getErrorMsg());
                    }
                }, error -> {
                    mView.closeLoading();
                    mView.loadFaild();
                    LogUtils.e("请求失败:", error.getMessage());
                });
    }

    @Override
    public void requestWithdraw(int bankCardId,int withRuleId) {
        mView.showLoading();
        // Capacity 2 matches the two form fields sent; both ids go to the server as given, with no
        // range checks here.
        Map<String, Object> params = new HashMap<>(2);
        params.put("bankCardId",bankCardId);
        params.put("withRuleId",withRuleId);
        TourCooLogUtil.i("提交到服务器的参数",params);
        RetrofitHelper.getInstance().getServer().requestWithdraw(params)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.closeLoading();
                    if (result.getStatus() == 200) {
                        // 提现成功
                        mView.showWithdrawSuccess();
                    } else {
                        ToastUtil.showNormal(result.getErrorMsg());
                    }
                }, error -> {
                    mView.closeLoading();
                    // Unlike the two loaders, a failed submit does not call loadFaild; the raw
                    // error text is toasted only when AppConfig.DEBUG_MODE is set.
                    if(AppConfig.DEBUG_MODE) {
                        ToastUtil.showFailed(error.getMessage());
                    }
                    LogUtils.e("请求异常:", error.getMessage());
                });
    }
}
