package cn.bralavia.stepearn.ui.account.persion_data;

import cn.bralavia.stepearn.base.BaseContract;

/**
 * MVP contract for binding a wxOpenid to the account; bindSuccess is called once the server
 * accepts it.
 */
public interface PersionContract {
    interface View extends BaseContract.BaseView {
        void bindSuccess();
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void bindWx(String wxOpenid);
    }
}
