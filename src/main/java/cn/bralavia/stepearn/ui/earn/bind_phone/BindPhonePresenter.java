/*
 * Sends phone-binding requests and reports the results to the view. getSms asks the server to text
 * a code, and bindPhone sends the phone and that code. On success, the bind also stores the number
 * in the cached account info. Each request opens the view's loading state and then reports through
 * showSuccess or a success callback.
 */
package cn.bralavia.stepearn.ui.earn.bind_phone;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.NetHelper;
import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;
import cn.bralavia.stepearn.model.account.AccountHelper;

import com.just.agentweb.LogUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("CheckResult")
public class BindPhonePresenter extends BasePresenter<BindPhoneContract.View> implements BindPhoneContract.Presenter {

    @Override
    public void bindPhone(String phone, String code) {
        mView.showLoading();
        // The key array and the value array pair up by index. "phoneNumber" takes phone and
        // "smsCode" takes code.
        RetrofitHelper.getInstance().getServer().bindPhone(NetHelper.INSTANCE.getHttpParams(new String[]{"phoneNumber", "smsCode"}, new Object[]{phone, code}))
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.showSuccess(result.getErrorMsg());
                    // The message is shown for every status. The steps below run only when the
                    // status is 200.
                    if (result.getStatus() == 200) {
                        // The number is written to the cached user info only after the server
                        // accepts the bind. That way the local copy never holds a number that was
                        // rejected.
                        AccountHelper.getInstance().getUserInfo().setPhoneNumber(phone);
                        mView.bindSuccess();
                    }
                }, throwable -> {
                    mView.showSuccess(throwable.getMessage());
                    LogUtils.e("请求失败:", throwable.getMessage());
                });
    }

    @Override
    public void getSms(String phone) {
        mView.showLoading();
        // The capacity is 1 because the map holds one entry.
        Map<String, Object> map = new HashMap<>(1);
        map.put("phoneNumber", phone);
        RetrofitHelper.getInstance().getServer().getSms(map)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    // The fixed text is shown only for status 200; any other status shows the
                    // server's message.
                    if (result.getStatus() == 200) {
                        // The success text is passed to sendSmsSuccess and is not shown through
                        // showSuccess.
                        mView.sendSmsSuccess("发送成功");
                    } else {
                        mView.showSuccess(result.getErrorMsg());
                    }
                }, throwable -> {
                    // A transport error shows its message, as bindPhone does.
                    mView.showSuccess(throwable.getMessage());
                    LogUtils.e("请求失败:", throwable.getMessage());
                });
    }
}
