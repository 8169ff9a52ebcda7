package cn.bralavia.stepearn.base.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.bralavia.stepearn.base.BaseContract;

public abstract class BaseMVPActivity<P extends BaseContract.BasePresenter> extends BaseActivity implements BaseContract.BaseView {

    protected P mPresenter;

    protected abstract P initPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Attached before BaseActivity.onCreate runs initView, which may already use the presenter.
        mPresenter = initPresenter();
        mPresenter.attachView(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }
}
