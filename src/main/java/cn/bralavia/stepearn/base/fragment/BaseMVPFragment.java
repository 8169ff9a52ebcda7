package cn.bralavia.stepearn.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.bralavia.stepearn.base.BaseContract;
import cn.bralavia.stepearn.base.PageStateHelper;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

/**
 * Page of a host that shows and hides its pages: initView runs once the view exists, lazyData
 * when the page is first shown.
 */
public abstract class BaseMVPFragment<P extends BaseContract.BasePresenter> extends Fragment implements BaseContract.BaseView {

    protected P mPresenter;
    protected Activity mActivity;
    /**
     * True until lazyData has run.
     */
    protected boolean isFirstResume = true;

    private PageStateHelper pageState;
    private final PublishSubject<Object> destroyViewEvent = PublishSubject.create();

    protected abstract int getFragmentLayoutID();

    protected abstract P initPresenter();

    protected abstract void initView();

    protected abstract void lazyData();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = requireActivity();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        inflater.inflate(getFragmentLayoutID(), root);
        pageState = new PageStateHelper(root, this::onRetry);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume && !isHidden()) {
            firstShow();
        }
    }

    /**
     * A page shown before it is resumed is left to onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isFirstResume && isResumed()) {
            firstShow();
        }
    }

    private void firstShow() {
        isFirstResume = false;
        lazyData();
    }

    @Override
    public void onDestroyView() {
        destroyViewEvent.onNext(this);
        pageState.closeLoading();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    /**
     * Runs when the failure view's retry button is tapped.
     */
    protected void onRetry() {
    }

    @Override
    public void showLoading() {
        pageState.showLoading();
    }

    public void showPageLoading() {
        pageState.showPageLoading();
    }

    public void closeLoading() {
        pageState.closeLoading();
    }

    @Override
    public void showSuccess(String msg) {
        pageState.showSuccess(msg);
    }

    @Override
    public void showFailed(String msg) {
        pageState.showFailed(msg);
    }

    /**
     * Requests end with the view, since their results go into it.
     */
    @Override
    public <T> ObservableTransformer<T, T> bindUntilEvent() {
        return upstream -> upstream.takeUntil(destroyViewEvent);
    }
}
