/*
 * Fetches one page of withdrawal records and hands the view the page number together with the
 * page's elements, or a null list when the request throws.
 */
package cn.bralavia.stepearn.ui.withdraw;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class WithdrawRecordPresenter extends BasePresenter<WithdrawRecordContract.View> implements WithdrawRecordContract.Presenter {

    @SuppressLint("CheckResult")
    @Override
    public void getList(int page) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("pageIndex", page);
        // Page size is fixed at 10; pageIndex is the caller's number as given, and page 0 is the
        // one the error handler treats specially.
        params.put("pageSize", 10);
        RetrofitHelper.getInstance().getServer().requestWithdrawRecord(params)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.showSuccess(result.getErrorMsg());
                    if (result.getStatus() == 200) {
                        mView.setData(page, result.getData().getElements());
                    }
                }, error -> {
                    // On error only page 0 triggers showFailed; every page then gets setData with
                    // a null list.
                    if(page==0){
                        mView.showFailed("");
                    }
                    mView.setData(page,null);
                });
    }
}
