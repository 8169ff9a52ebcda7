/*
 * Contract for the news detail screen: the presenter claims a browsing reward and builds a subject
 * that fires a callback once its events stop, and the view receives the reward result.
 */
package cn.bralavia.stepearn.ui.look.new_details;

import android.os.Handler;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.look.ToastBean;
import cn.bralavia.stepearn.widget.CircleProgressView;

import io.reactivex.subjects.PublishSubject;

public interface NewDetailsContract {


    interface View extends BaseContract.BaseView {

        void receiveBroseNewsRewardSuccess(ToastBean data);
    }


    interface Presenter extends BaseContract.BasePresenter<View> {
        /**
         * 获取浏览奖励结果
         */
        void receiveBroseNewsReward();

        PublishSubject startPublishSubject(Handler handler, Runnable runnable, CircleProgressView circleProgress, Runnable backCall);
    }

}
