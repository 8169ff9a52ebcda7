/*
 * Contract for the paged withdrawal history: the presenter fetches a page by number and the view
 * receives that page number with its WithdrawRecord list.
 */
package cn.bralavia.stepearn.ui.withdraw;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.withdraw.WithdrawRecord;

import java.util.List;

public interface WithdrawRecordContract {
    interface Presenter extends BaseContract.BasePresenter<View> {
        void getList(int page);
    }

    interface View extends BaseContract.BaseView {
        void setData(int page, List<WithdrawRecord> list);
    }

}
