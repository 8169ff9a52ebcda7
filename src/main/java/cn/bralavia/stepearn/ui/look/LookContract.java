/*
 * Pairs a view that receives the list of news tabs with a presenter that fetches it.
 */
package cn.bralavia.stepearn.ui.look;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.look.NewsTab;

import java.util.List;

public interface LookContract {



    interface View extends BaseContract.BaseView {

        void setNewsTab(List<NewsTab> data);
    }


    interface Presenter extends BaseContract.BasePresenter<View> {

        void getNewsTab();
    }

}
