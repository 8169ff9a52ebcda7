/*
 * Contract for a paged news list: the presenter fetches a page by number, with or without a
 * loading indicator, and the view receives that page number with its items.
 */
package cn.bralavia.stepearn.ui.test.list;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.NewsBean;

import java.util.List;

public interface ListContract {
    interface View extends BaseContract.BaseView {
        void setData(int page, List<NewsBean> lists);
    }


    interface Presenter extends BaseContract.BasePresenter<View> {
        void getList(int page);
        //不带loading请求
        void getListNoLoading(int page);
    }

}
