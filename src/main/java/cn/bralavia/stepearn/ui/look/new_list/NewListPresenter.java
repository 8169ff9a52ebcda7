/*
 * Fetches one page of news for a tab id and passes its elements to the view with the same page
 * number.
 */
package cn.bralavia.stepearn.ui.look.new_list;

import cn.bralavia.stepearn.api.RetrofitHelper;
import cn.bralavia.stepearn.api.RxSchedulers;
import cn.bralavia.stepearn.base.BasePresenter;

public class NewListPresenter extends BasePresenter<NewListContract.View> implements NewListContract.Presenter {

    @Override
    public void getNewsListById(String id, int page) {
        RetrofitHelper.getInstance().getServer()
                .getNewsListById(id,page)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindUntilEvent())
                .subscribe(result -> {
                    mView.showSuccess(result.getErrorMsg());
                    if (result.getStatus() == 200) {
                        mView.setNewsList(page,result.getData().getElements());
                    }
                }, e -> mView.setNewsList(page,null));
    }
}
