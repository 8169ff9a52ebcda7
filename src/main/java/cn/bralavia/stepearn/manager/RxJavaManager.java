package cn.bralavia.stepearn.manager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class RxJavaManager {

    private static final RxJavaManager INSTANCE = new RxJavaManager();

    public static RxJavaManager getInstance() {
        return INSTANCE;
    }

    /**
     * Emits 0, 1, 2 ... on the main thread, the first one period after subscribing, until the
     * observer disposes the Disposable it got in onSubscribe.
     */
    public void doEventByInterval(long periodMs, Observer<? super Long> observer) {
        Observable.interval(periodMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
