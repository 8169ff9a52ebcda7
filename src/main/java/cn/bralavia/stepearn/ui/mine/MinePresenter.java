/*
 * Supplies MineFragment's data: the user info request, the user-centre ad request and the fixed
 * list of function rows. Both requests go through the shared retrofit service with the schedulers
 * transformer and the view's bindUntilEvent. They pass data on only when the status is 200. Any
 * other status is dropped without telling the view, and a thrown error is only logged.
 */
package cn.bralavia.stepearn.ui.mine;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;
import cn.bralavia.stepearn.model.account.AccountHelper;
import cn.bralavia.stepearn.model.mine.MineFunction;
import cn.bralavia.stepearn.ui.account.SettingActivity;
import cn.bralavia.stepearn.ui.account.wallet.MyWalletActivity;
import cn.bralavia.stepearn.ui.mine.step_record.StepRecordActivity;
import cn.bralavia.stepearn.ui.withdraw.MyBankcardActivity;

import com.just.agentweb.LogUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CheckResult")
public class MinePresenter extends BasePresenter<MineContract.View> implements MineContract.Presenter {

    @Override
    public void refreshData() {
        RetrofitHelper.getInstance()
                .getServer()
                .requestUserInfo()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    if (result.getStatus() == 200) {
                        // The user is cached in AccountHelper before the view is told, so anything
                        // that later reads AccountHelper's userInfo, such as MineFragment's
                        // initView, sees the new data.
                        AccountHelper.getInstance().setUserInfo(result.getData());
                        mView.setRefreshData(result.getData());
                    }
                }, throwable -> LogUtils.e("请求失败:", throwable.getMessage()));
    }

    @Override
    public List<MineFunction> getMineFunction() {
        // The order here is the order of the rows in MineFragment.
        List<MineFunction> list = new ArrayList<>(4);
        list.add(new MineFunction("我的钱包", MyWalletActivity.class, true));
        list.add(new MineFunction("银行卡包", MyBankcardActivity.class, true));
        list.add(new MineFunction("步数记录", StepRecordActivity.class, true));
        // The settings screen has its own logged-out state.
        list.add(new MineFunction("系统设置", SettingActivity.class, false));
        return list;
    }

    @Override
    public void getUserCenterAd() {
        RetrofitHelper.getInstance()
                .getServer()
                .getUserCenterAd()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    // A non-200 reply never calls setUserCenterAD, so the image keeps whatever
                    // visibility it had.
                    if (result.getStatus() == 200) {
                        mView.setUserCenterAD(result.getData());
                    }
                }, throwable -> LogUtils.e("请求失败:", throwable.getMessage()));
    }
}
