/*
 * Runs the home screen's network calls through the shared Retrofit server and passes the results
 * to the view. initPublishSubject sets up a debounced pipeline that uploads the step values pushed
 * into it. refreshData zips six requests into a single setRefreshData call. The remaining methods
 * each claim or load one thing and report it through showSuccess and a view callback. Apart from
 * the step pipeline, every stream is bound to the view's lifecycle.
 */
package cn.bralavia.stepearn.ui.home;

import android.annotation.SuppressLint;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.api.model.Entity6;
import cn.bralavia.stepearn.base.BasePresenter;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressLint("CheckResult")
public class HomePresenter extends BasePresenter<HomeContract.View> implements HomeContract.Presenter {
    @Override
    public PublishSubject initPublishSubject() {
        // Each pushed array needs at least four elements, read by index 0 to 3 below.
        PublishSubject<String[]> eventSubject = PublishSubject.create();
        // Only the last array pushed before 5 seconds of quiet is uploaded. For example, pushes at
        // 0s, 2s and 4s cause one upload at about 9s, carrying the values from the 4s push.
        eventSubject.debounce(5, TimeUnit.SECONDS)//5秒过滤
                .switchMap(new Function<String[], ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(String[] stepValues) throws Exception {
                        Map<String, Object> map = new HashMap<>();
                        map.put("calorie", stepValues[0]);
                        map.put("step", stepValues[1]);
                        map.put("walkTime", stepValues[2]);
                        map.put("distance", stepValues[3]);
                        // A failed upload is dropped, so the chain stays subscribed for the next steps.
                        return RetrofitHelper.getInstance().getServer().uploadStep(map).onErrorResumeNext(Observable.empty());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {

                    // The upload result is only logged and is not shown on the view.
                    LogUtils.d(baseResult);
                });
        // The upload chain has no bindUntilEvent, so it is not tied to the view's lifecycle.
        return eventSubject;
    }

    @Override
    public void refreshData() {
        // zip emits once, after all six requests have answered. If any of them fails, the error
        // branch runs instead.
        Observable.zip(RetrofitHelper.getInstance().getServer().hasTargetReward(),
                RetrofitHelper.getInstance().getServer().getNextTargetStepRewardText(),
                RetrofitHelper.getInstance().getServer().getGlobalParams(),
                RetrofitHelper.getInstance().getServer().getLuckGold(),
                RetrofitHelper.getInstance().getServer().getExchangeGold(),
                RetrofitHelper.getInstance().getServer().getAdList(),
                (targetRewardBeanBaseResult, nextTargetRewardBeanBaseResult,
                 globalBeanBaseResult, luckGoldBaseResult,exchangeGoldBeanBaseResult,adBeanBaseResult) -> new Entity6<>(targetRewardBeanBaseResult, nextTargetRewardBeanBaseResult,
                        globalBeanBaseResult, luckGoldBaseResult,exchangeGoldBeanBaseResult,adBeanBaseResult))
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(entity6 -> {
                    mView.showSuccess("");
                    // value1 to value6 are unwrapped with getData, in the same order as the
                    // requests above.
                    mView.setRefreshData(entity6.getValue1().getData(), entity6.getValue2().getData(),
                            entity6.getValue3().getData(), entity6.getValue4().getData(),entity6.getValue5().getData(),entity6.getValue6().getData());
                }, throwable -> {
                    // Six nulls tell the view the refresh failed.
                    mView.setRefreshData(null, null, null, null,null,null);
                    throwable.printStackTrace();
                });
    }

    @Override
    public void receiveTargetReward() {
        RetrofitHelper.getInstance().getServer().receiveTargetReward().compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(baseResult -> {
                    // The message is shown for every status. The reward is passed on only when the
                    // status is 200.
                    mView.showSuccess(baseResult.getErrorMsg());
                    if (baseResult.getStatus() == 200) {
                        mView.setReceiveTargetRewardSuccess(baseResult.getData());
                    }
                }, throwable -> {
                    ToastUtils.showShort(throwable.getMessage());
                });
    }

    @Override
    public void receiveLuckGold(int type, String luckId) {
        RetrofitHelper.getInstance().getServer().receiveLuckGold(luckId).compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(baseResult -> {
                    mView.showSuccess(baseResult.getErrorMsg());
                    if (baseResult.getStatus() == 200) {
                        // The claimed gold is unwrapped from getGoldVO. type and luckId are passed
                        // through unchanged from the call.
                        mView.receiveGoldSuccess(type,luckId,baseResult.getData().getGoldVO());
                    }
                }, throwable -> {
                    ToastUtils.showShort(throwable.getMessage());
                });
    }

    @Override
    public void exchangeGold() {
        RetrofitHelper.getInstance().getServer().exchangeGold().compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(baseResult -> {
                    mView.showSuccess(baseResult.getErrorMsg());
                    if (baseResult.getStatus() == 200) {
                        // The exchange reuses receiveGoldSuccess with a fixed type of 5. The
                        // exchanged amount fills the luckId slot as a string, so 120 becomes
                        // "120". The gold data comes from getUserGoldVO.
                        mView.receiveGoldSuccess(5,baseResult.getData().getStepConvertGoldVO().getExchangeGold()+"",baseResult.getData().getUserGoldVO());
                    }
                }, throwable -> {
                    ToastUtils.showShort(throwable.getMessage());
                });
    }

    @Override
    public void getAdList() {
        // This is the same request as the sixth one in refreshData, so the ads can be reloaded on
        // their own.
        RetrofitHelper.getInstance().getServer().getAdList().compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(baseResult -> {
                    mView.showSuccess(baseResult.getErrorMsg());
                    if (baseResult.getStatus() == 200) {
                        // The list reaches the view only when the status is 200.
                        mView.setAdList(baseResult.getData());
                    }
                }, throwable -> {
                    ToastUtils.showShort(throwable.getMessage());
                });
    }
}
