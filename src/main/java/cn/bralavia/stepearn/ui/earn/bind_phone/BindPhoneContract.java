/*
 * Declares the phone-binding contract: the presenter sends an SMS code and then binds the phone
 * with it.
 */
package cn.bralavia.stepearn.ui.earn.bind_phone;

import cn.bralavia.stepearn.base.BaseContract;

public interface BindPhoneContract {
    interface Presenter extends BaseContract.BasePresenter<View> {
        void bindPhone(String phone, String code);

        void getSms(String phone);
    }

    interface View extends BaseContract.BaseView {
        void bindSuccess();

        void sendSmsSuccess(String msg);
    }
}
