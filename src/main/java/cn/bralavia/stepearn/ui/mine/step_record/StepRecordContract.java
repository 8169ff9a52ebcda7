/*
 * Contract for the step record screen: the presenter refreshes the data, and the view receives the
 * resulting step record.
 */
package cn.bralavia.stepearn.ui.mine.step_record;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.mine.StepRecord;

public interface StepRecordContract {

    interface View extends BaseContract.BaseView {

        void setRefreshData(StepRecord data);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {

        void refreshData();
    }
}
