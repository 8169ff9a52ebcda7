/*
 * Contract for one page of a news list: the presenter loads a page of items for an id, and the
 * view receives them along with the page number.
 */
package cn.bralavia.stepearn.ui.look.new_list;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.model.look.NewsBean;

import java.util.List;

public interface NewListContract {



    interface View extends BaseContract.BaseView {

        void setNewsList(int page, List<NewsBean.ElementsBean> data);
    }


    interface Presenter extends BaseContract.BasePresenter<View> {
        void getNewsListById(String id, int page);
    }

}
