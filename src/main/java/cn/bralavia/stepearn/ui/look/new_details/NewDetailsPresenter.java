/*
 * Drives the news detail screen: it builds a debounced subject that ends a timing task when events
 * go quiet, and it claims the browsing reward. The caller keeps the returned subject and pushes
 * events into it. The subscription made here runs on the main thread and is bound to the view's
 * lifecycle.
 */
package cn.bralavia.stepearn.ui.look.new_details;

import android.annotation.SuppressLint;
import android.os.Handler;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;
import cn.bralavia.stepearn.widget.CircleProgressView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

@SuppressLint("CheckResult")
public class NewDetailsPresenter extends BasePresenter<NewDetailsContract.View> implements NewDetailsContract.Presenter {


    @Override
    public PublishSubject startPublishSubject(Handler handler, Runnable runnable, CircleProgressView circleProgress, Runnable backCall) {
        PublishSubject<String> publishSubject = PublishSubject.create();

        // debounce emits only the latest event once 6 seconds pass with no newer one; for example,
        // events at 0s and 4s give a single emission at 10s.
        publishSubject.debounce(6, TimeUnit.SECONDS)//时间间隔
                .observeOn(AndroidSchedulers.mainThread())//切换到主线程执行
                .compose(mView.bindUntilEvent())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        //6秒内无新事件时回调,并移除计时任务
                        backCall.run();
                        // The callback runs first, and then the pending runnable is removed from
                        // the handler so it no longer fires.
                        handler.removeCallbacks(runnable);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        return publishSubject;
    }

    @Override
    public void receiveBroseNewsReward() {
        // Without a view there is no lifecycle to bind the request to, so the call is skipped.
        if (mView == null) {
            return;
        }
        RetrofitHelper.getInstance().getServer()
                .receiveBroseNewsReward()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    // Responses other than 200 and request errors show nothing to the user; mView
                    // is checked again in case it was cleared after the request started.
                    if (result.getStatus()==200&&mView!=null){
                        mView.showSuccess(result.getErrorMsg());
                        mView.receiveBroseNewsRewardSuccess(result.getData());
                    }
                }, e -> {
                    e.printStackTrace();
                });
    }
}
