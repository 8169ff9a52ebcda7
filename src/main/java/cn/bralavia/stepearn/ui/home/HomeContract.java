/*
 * Declares the home screen contract. On the presenter side it covers step uploads through a
 * returned subject, a combined data refresh, claiming target and luck gold rewards, exchanging
 * steps for gold and reloading ads. The view receives the refreshed values, reward results and the
 * ad list.
 */
package cn.bralavia.stepearn.ui.home;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.GlobalBean;
import cn.bralavia.stepearn.model.home.AdBean;
import cn.bralavia.stepearn.model.home.ExchangeGoldBean;
import cn.bralavia.stepearn.model.home.GoldVOBean;
import cn.bralavia.stepearn.model.home.NextTargetRewardBean;
import cn.bralavia.stepearn.model.home.TargetRewardBean;
import cn.bralavia.stepearn.model.home.TargetToastBean;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public interface HomeContract {
    interface Presenter extends BaseContract.BasePresenter<View> {
        /**
         * Callers push String arrays into the returned subject. Each array holds calorie, step,
         * walkTime and distance in that order.
         */
        PublishSubject initPublishSubject();

        void refreshData();

        void receiveTargetReward();

        /**
         * type and luckId are sent back through receiveGoldSuccess so the view can tell which
         * reward was claimed.
         */
        void receiveLuckGold(int type, String luckId);

        void exchangeGold();

        void getAdList();
    }

    interface View extends BaseContract.BaseView {
        /**
         * These parameters follow the order of the presenter's zipped requests. All six are null
         * when the refresh fails.
         */
        void setRefreshData(TargetRewardBean targetRewardBean, NextTargetRewardBean nextTargetRewardBean,
                                            GlobalBean globalBean, List<String> discountTextBeans,ExchangeGoldBean exchangeGoldBean, List<AdBean> adBeans);

        void setReceiveTargetRewardSuccess(TargetToastBean data);

        void receiveGoldSuccess(int type, String luckId, GoldVOBean data);

        void setAdList(List<AdBean> data);
    }
}
